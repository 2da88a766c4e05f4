/*
 * Shows a two-page rules panel inside a paged horizontal scroll view, with a page indicator and a
 * guide voice for each page. Once the scroll view reports its pages are built, their buttons are
 * wired to onRuleClick, which steps between pages or closes the panel. Closing hides and empties
 * the parent container and stops the sound. Each page selection updates the indicator and plays
 * that page's voice.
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

public class SxzyRuleView extends FitSizeFrameLayout {

    /**
     * One listener is shared by the close button and the three page buttons, and onRuleClick tells
     * them apart by view id.
     */
    public OnClickListener mClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            onRuleClick(view);
        }
    };
    public ClickFilter clickGuard = new ClickFilter();
    public PagedHorizontalScrollView scrollView;

    public SxzyRuleView(@NonNull Context context) {
        this(context, null, 0);
    }

    public SxzyRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SxzyRuleView(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final View v = View.inflate(context, R.layout.view_rule_sxzy, null);
        addView(v, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        final TeachPageIndicatorView pageIndicator = v.findViewById(R.id.pageIndicator);
        //设置页面指示器的页面数
        pageIndicator.setTotalPage(2);
        scrollView = v.findViewById(R.id.mScrollView);
        // The page buttons can be looked up only after the scroll view has built its page views,
        // which is why they are wired in this callback.
        scrollView.setDelegate(new PagedHorizontalScrollView.Delegate() {
            @Override
            public void onLayoutReady(PagedHorizontalScrollView pagedHorizontalScrollView) {
                List<View> views = scrollView.getPageViews();
                // Page 0 holds the next button; page 1 holds the back button and the confirm
                // button.
                views.get(0).findViewById(R.id.tv_next_page).setOnClickListener(mClick);
                views.get(1).findViewById(R.id.tv_last_page).setOnClickListener(mClick);
                views.get(1).findViewById(R.id.tv_know).setOnClickListener(mClick);
            }

            @Override
            public void onPageSelected(PagedHorizontalScrollView pagedHorizontalScrollView, int page) {
                pageIndicator.setCurPage(page);
                // Page 0 plays the first voice, and any other page plays the second.
                if (page == 0) {
                    SoundManager.getInstance().play(context, R.raw.sxzy_guid_voice1, null);
                } else {
                    SoundManager.getInstance().play(context, R.raw.sxzy_guid_voice2, null);
                }
            }
        });

        v.findViewById(R.id.btn_close).setOnClickListener(mClick);
    }

    public final void onRuleClick(View v) {
        if (clickGuard.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_close || id == R.id.tv_know) {
            // Closing acts on the parent: it is hidden and all its children, this view included,
            // are removed.
            ViewGroup viewGroup = (ViewGroup) getParent();
            if (viewGroup != null) {
                viewGroup.setVisibility(GONE);
                viewGroup.removeAllViews();
            }
            // Stopping sound cuts off any guide voice that is still playing.
            SoundManager.getInstance().stop();
        } else if (id == R.id.tv_last_page) {
            scrollView.previousPage();
        } else if (id == R.id.tv_next_page) {
            scrollView.nextPage();
        }
    }
}
