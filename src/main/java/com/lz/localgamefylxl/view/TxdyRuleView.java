/*
 * Shows a two-page rule guide in a paged horizontal scroll view, with a dot indicator and a voice
 * clip for each page. The buttons on the pages move between pages, while the close and "know"
 * buttons hide and empty the parent container and stop the sound. The page buttons are wired only
 * once the pager reports its layout ready, because the page views are read from the pager there.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.view.PagedHorizontalScrollView.PagedHorizontalScrollView;

import java.util.List;

import unnamed.ClickFilter;
import unnamed.SoundManager;

/**
 * Describe:游戏规则说明页
 */

public class TxdyRuleView extends FitSizeFrameLayout {

    private PagedHorizontalScrollView pager;

    public TxdyRuleView(@NonNull Context context) {
        this(context, null, 0);
    }

    public TxdyRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TxdyRuleView(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, R.layout.view_rule_txdy, null);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        final TeachPageIndicatorView pageIndicator = view.findViewById(R.id.pageIndicator);
        // Two dots, matching the two pages read in onLayoutReady.
        pageIndicator.setTotalPage(2);

        pager = view.findViewById(R.id.mScrollView);
        pager.setDelegate(new PagedHorizontalScrollView.Delegate() {

            @Override
            public void onLayoutReady(PagedHorizontalScrollView mScrollView) {
                // Expects at least two page views: page 0 holds the next button, and page 1 holds
                // the back and "know" buttons.
                List<View> pageViews = pager.getPageViews();
                View nextPageBtn = pageViews.get(0).findViewById(R.id.tv_next_page);
                nextPageBtn.setOnClickListener(clickListener);
                View lastPageBtn = pageViews.get(1).findViewById(R.id.tv_last_page);
                lastPageBtn.setOnClickListener(clickListener);
                View know = pageViews.get(1).findViewById(R.id.tv_know);
                know.setOnClickListener(clickListener);
            }

            @Override
            public void onPageSelected(PagedHorizontalScrollView mScrollView, int index) {
                // Each selection moves the indicator and plays that page's clip. Index 0 gets the
                // first clip and any other index gets the second.
                pageIndicator.setCurPage(index);
                if (index == 0) {
                    SoundManager.getInstance().play(context, R.raw.txdy_guid_voice1, null);
                } else {
                    SoundManager.getInstance().play(context, R.raw.txdy_guid_voice2, null);
                }
            }
        });

        view.findViewById(R.id.btn_close).setOnClickListener(clickListener);
    }

    private ClickFilter clickGuard = new ClickFilter();
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it to the close button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One ClickFilter serves all four buttons, and a click it reports as fast is dropped.
            if (clickGuard.isFastClick(v)) return;
            int id = v.getId();
            if (id == R.id.btn_close || id == R.id.tv_know) {
                // Closing hides the parent and removes all of its children, this view included,
                // rather than removing only this view. Stopping the sound cuts off any guide clip
                // that is still playing.
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.setVisibility(GONE);
                    parent.removeAllViews();
                }
                SoundManager.getInstance().stop();
            } else if (id == R.id.tv_next_page) {
                pager.nextPage();
            } else if (id == R.id.tv_last_page) {
                pager.previousPage();
            }
        }
    };
}
