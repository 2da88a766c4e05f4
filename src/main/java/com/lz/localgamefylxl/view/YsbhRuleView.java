/*
 * Shows a two-page rule guide in a paged horizontal scroller, with a page indicator and a
 * different voice clip for each page. Buttons on the pages are wired only once the scroller
 * reports its layout is ready, because that is when its page views are read. Next and previous
 * buttons move the scroller. The close and "know" buttons hide and empty the parent container and
 * stop sound.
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

public class YsbhRuleView extends FitSizeFrameLayout {

    /**
     * Set once in the constructor and used by handleClick to move between pages.
     */
    public PagedHorizontalScrollView pagedScrollView;

    public YsbhRuleView(@NonNull Context context) {
        this(context, null);
    }

    public YsbhRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YsbhRuleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View mRoot = View.inflate(context, R.layout.view_rule_ysbh, null);
        addView(mRoot, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TeachPageIndicatorView pageIndicator = mRoot.findViewById(R.id.pageIndicator);
        // The page count of 2 matches the two page indices, 0 and 1, used below.
        pageIndicator.setTotalPage(2);
        pagedScrollView = mRoot.findViewById(R.id.mScrollView);
        pagedScrollView.setDelegate(new PagedHorizontalScrollView.Delegate() {
            @Override
            public void onLayoutReady(PagedHorizontalScrollView pagedHorizontalScrollView) {
                // Expects at least two page views; get(1) would throw if fewer were laid out.
                List<View> pageViews = pagedScrollView.getPageViews();
                pageViews.get(0).findViewById(R.id.tv_next_page).setOnClickListener(clickListener);
                pageViews.get(1).findViewById(R.id.tv_last_page).setOnClickListener(clickListener);
                pageViews.get(1).findViewById(R.id.tv_know).setOnClickListener(clickListener);
            }

            @Override
            public void onPageSelected(PagedHorizontalScrollView pagedHorizontalScrollView, int position) {
                pageIndicator.setCurPage(position);
                // Position 0 plays the first clip and any other position plays the second.
                if (position == 0) {
                    SoundManager.getInstance().play(context,R.raw.ysbh_guid_voice1,null);
                }else{
                    SoundManager.getInstance().play(context,R.raw.ysbh_guid_voice2,null);
                }
            }
        });

        // The close button sits on the root rather than on a page, so it can be wired at once.
        // Field initializers run before this constructor body, so clickListener is already set
        // here.
        mRoot.findViewById(R.id.btn_close).setOnClickListener(clickListener);
    }

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    };

    public ClickFilter clickGuard = new ClickFilter();


    public final void handleClick(View v) {
        // Returns early when clickGuard.isFastClick reports true for this view.
        if (clickGuard.isFastClick(v)) return;
        if (v.getId() == R.id.btn_close || v.getId() == R.id.tv_know){
            // Hiding and emptying the parent also removes this view from it; the cast assumes the
            // parent is a ViewGroup.
            ViewGroup viewGroup = (ViewGroup) getParent();
            if (viewGroup != null){
                viewGroup.setVisibility(GONE);
                viewGroup.removeAllViews();
            }
            SoundManager.getInstance().stop();
        }else if (v.getId() == R.id.tv_last_page){
            pagedScrollView.previousPage();
        }else if (v.getId() == R.id.tv_next_page){
            pagedScrollView.nextPage();
        }

    }
}
