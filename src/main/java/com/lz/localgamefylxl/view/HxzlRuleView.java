/*
 * A two-page how-to-play panel held in a paged horizontal scroller, with a page indicator and
 * buttons to move between pages or close. Button listeners are attached only once the scroller
 * reports its layout is ready, because the page views are read from it. Each page change updates
 * the indicator and plays that page's guide voice. All buttons share one click handler, which
 * drops rapid repeat clicks before acting.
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

public class HxzlRuleView extends FitSizeFrameLayout {
    public PagedHorizontalScrollView pagedScrollView;
    public OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    };
    public ClickFilter clickFilter=new ClickFilter();

    public HxzlRuleView(@NonNull Context context) {
        this(context, null, 0);
    }

    public HxzlRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HxzlRuleView(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = View.inflate(context, R.layout.view_rule_hxzl, null);
        addView(rootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        final TeachPageIndicatorView indicator = rootView.findViewById(R.id.pageIndicator);
        // This must agree with the page views read below, which uses page 0 and page 1.
        indicator.setTotalPage(2);
        pagedScrollView = rootView.findViewById(R.id.mScrollView);
        pagedScrollView.setDelegate(new PagedHorizontalScrollView.Delegate() {
            @Override
            public void onLayoutReady(PagedHorizontalScrollView pagedHorizontalScrollView) {
                // This runs after the scroller has laid out its pages. The lookups expect the next
                // button on the first page, and the back and know buttons on the second.
                List<View> pageViews = pagedScrollView.getPageViews();
                pageViews.get(0).findViewById(R.id.tv_next_page).setOnClickListener(clickListener);
                pageViews.get(1).findViewById(R.id.tv_last_page).setOnClickListener(clickListener);
                pageViews.get(1).findViewById(R.id.tv_know).setOnClickListener(clickListener);
            }

            @Override
            public void onPageSelected(PagedHorizontalScrollView pagedHorizontalScrollView, int curPage) {
                indicator.setCurPage(curPage);
                // Page 0 plays the first guide voice; every other page plays the second.
                if (curPage == 0) {
                    SoundManager.getInstance().play(context, R.raw.hxzl_guid_voice1, null);
                } else {
                    SoundManager.getInstance().play(context, R.raw.hxzl_guid_voice2, null);
                }
            }
        });
        rootView.findViewById(R.id.btn_close).setOnClickListener(clickListener);
    }


    public final void handleClick(View v) {
        if(clickFilter.isFastClick(v)){
            return;
        }
        int id = v.getId();
        // Closing hides the parent and removes all of its children, which detaches this panel
        // itself, and then stops any guide voice still playing.
        if (id == R.id.btn_close || id == R.id.tv_know) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.setVisibility(GONE);
                parent.removeAllViews();
            }
            SoundManager.getInstance().stop();
        } else if (id == R.id.tv_last_page) {
            pagedScrollView.previousPage();
        } else if (id == R.id.tv_next_page) {
            pagedScrollView.nextPage();
        }
    }
}
