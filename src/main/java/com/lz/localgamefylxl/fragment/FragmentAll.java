/*
 * A page whose only work is setup. loadData runs the host activity's pending action if there is
 * one. initViews wraps the page's ScrollView with ScrollAdapters.
 */
package com.lz.localgamefylxl.fragment;

import android.view.View;
import android.widget.ScrollView;

import com.lz.localgamefylxl.R;

import unnamed.ScrollAdapters;
import unnamed.OnViewClickListener;

public class FragmentAll extends BaseLazyFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_all;
    }

    @Override
    public void loadData() {
        if (activity.hasPendingAction()) {
            activity.runPendingAction();
        }
    }

    @Override
    public void initViews(View rootView) {
        ScrollView sv = rootView.findViewById(R.id.scrollview);
        ScrollAdapters.wrap(sv);
    }

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            handleClick(v);
        }
    };

    private void handleClick(View v) {
        // Clicks that clickFilter reports as too fast are dropped before the view id is read.
        if (clickFilter.isFastClick(v)) return;

        int id = v.getId();
    }
}
