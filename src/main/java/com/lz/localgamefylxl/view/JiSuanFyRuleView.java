/*
 * Two-page help panel for the jisuan_fy item. It inflates its layout, sets the page indicator to
 * two pages and gives the paged scroll view a delegate. Once layout is ready, the delegate wires
 * the page buttons. On each page change it moves the indicator and plays that page's guide clip.
 * Close or "know" hides and empties the parent container and stops the sound.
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
 * Desc:计算反应帮助界面
 */

public class JiSuanFyRuleView extends FitSizeFrameLayout {
    /**
     * Paged scroller holding the two help pages; onViewClick uses it to step pages.
     */
    public PagedHorizontalScrollView scrollView;

    public JiSuanFyRuleView(@NonNull Context context) {
        this(context, null);
    }

    public JiSuanFyRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JiSuanFyRuleView(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View view = View.inflate(context, R.layout.view_rule_jisuanfy, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);

        // Indicator is set to two pages, matching the two page views wired in onLayoutReady.
        final TeachPageIndicatorView indicator = view.findViewById(R.id.pageIndicator);

        indicator.setTotalPage(2);
        scrollView = view.findViewById(R.id.mScrollView);
        scrollView.setDelegate(new PagedHorizontalScrollView.Delegate() {
            @Override
            public void onLayoutReady(PagedHorizontalScrollView pagedView) {
                // Page buttons are wired only after layout, because the page views are fetched
                // from the scroller; indexes 0 and 1 assume at least two pages.
                List<View> pageViews = scrollView.getPageViews();// 获取子View列表
                pageViews.get(0).findViewById(R.id.tv_next_page).setOnClickListener(clickListener);
                pageViews.get(1).findViewById(R.id.tv_last_page).setOnClickListener(clickListener);
                pageViews.get(1).findViewById(R.id.tv_know).setOnClickListener(clickListener);
            }

            @Override
            public void onPageSelected(PagedHorizontalScrollView pagedView, int index) {
                // Page 0 plays the first guide clip, and any other index plays the second.
                indicator.setCurPage(index);
                if(index == 0){
                    SoundManager.getInstance().play(context, R.raw.jisuanfy_guid_voice1,null);
                }else {
                    SoundManager.getInstance().play(context, R.raw.jisuanfy_guid_voice2,null);
                }
            }
        });
        // clickListener is already set here, because field initializers run before the rest of the
        // constructor body.
        view.findViewById(R.id.btn_close).setOnClickListener(clickListener);
    }

    /**
     * 防止用户快速点击，导致多次调用点击事件
     */
    public ClickFilter clickFilter = new ClickFilter();
    /**
     * One listener is shared by every button; it hands off to onViewClick.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick(v);
        }
    };

    public final void onViewClick(View v) {
        // Repeated fast taps are dropped, so one tap cannot close the panel or turn a page twice.
        if (clickFilter.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_close || id == R.id.tv_know) {
            // Hiding and clearing the parent removes this panel too; stopping the sound keeps a
            // guide clip from playing on after it closes.
            ViewGroup group = (ViewGroup) getParent();
            if (group != null) {
                group.setVisibility(View.GONE);
                group.removeAllViews();
            }
            SoundManager.getInstance().stop();
        } else if (id == R.id.tv_last_page) {
            scrollView.previousPage();
        } else if (id == R.id.tv_next_page) {
            scrollView.nextPage();
        }
    }
}
