/*
 * Defers each subclass's loadData until the fragment is both visible to the user and past
 * onActivityCreated, where the loaded flag is set; onDestroyView clears the flag again. Visibility
 * arrives through setUserVisibleHint, which can run before the flag is set and then does nothing,
 * so onStart replays a true hint to load a fragment that was already visible. The inflated root
 * view is cached and returned on every later onCreateView. Subclasses get the host activity, a
 * Gson instance and a click filter before initViews runs.
 */
package com.lz.localgamefylxl.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lz.localgamefylxl.activity.IndexActivity;

import unnamed.ClickFilter;
import unnamed.DisplayUtils;

public abstract class BaseLazyFragment extends Fragment {
    public View rootView;
    public IndexActivity activity;
    public Gson gson;
    public ClickFilter clickFilter;
    /**
     * 标志位，标志已经初始化完成
     */
    public boolean loaded;

    /**
     * 加载布局id
     */
    public abstract int getLayoutId();

    public abstract void initViews(View view);

    public abstract void loadData();

    @Override
    public void onStart() {
        super.onStart();
        // Covers a hint that was set to true while loaded was still false, so that fragment still
        // loads once it starts.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    /**
     * 对用户可见且初始化完成时加载数据
     */
    public final void lazyLoad() {
        // Visibility alone is not enough: before onActivityCreated, or after onDestroyView, this
        // returns without loading.
        if (!loaded) {
            return;
        }

        loadData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gson = new Gson();
        clickFilter = new ClickFilter();
        initViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loaded = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unload();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any activity other than IndexActivity.
        activity = (IndexActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the first inflated view, so initViews runs again on that same view each time the
        // view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    public final void unload() {
        loaded = false;
    }

    public int dp2px(float v) {
        return DisplayUtils.dp2px(activity, v);
    }
}
