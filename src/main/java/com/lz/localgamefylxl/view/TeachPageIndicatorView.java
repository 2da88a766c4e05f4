/*
 * Draws a row of page dots in an inner horizontal container and marks one of them as current.
 * setTotalPage rebuilds every dot small and grey. setCurPage then returns the previously marked
 * dot to that look and widens and recolors the new one, so setTotalPage must come first or
 * setCurPage returns without effect.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;

/**
 * Describe:教学页面指示页
 */

public class TeachPageIndicatorView extends LinearLayout {

    private List<FitSizeView> dots = new ArrayList<>();
    private LinearLayout dotContainer;
    /**
     * The dot last marked by setCurPage; the next call restores its unselected size, color and
     * margin.
     */
    private FitSizeView currentDot;

    public TeachPageIndicatorView(Context context) {
        this(context, null);
    }

    public TeachPageIndicatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeachPageIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
        dotContainer = new LinearLayout(context);
        dotContainer.setClipChildren(false);
        addView(dotContainer);
    }

    public void setCurPage(int index) {
        // An index past the last dot is ignored, and so is any index when no dots exist yet.
        if (index >= dots.size()) return;
        int unSelectedWidthPx = DisplayUtils.dp2px(getContext(), 9);
        int selectedWidthPx = DisplayUtils.dp2px(getContext(), 18);
        int leftPx = DisplayUtils.dp2px(getContext(), 13);
        if (currentDot != null) {
            currentDot.setBackgroundColor(Color.parseColor("#797979"));
            LinearLayout.LayoutParams currentDotParams = (LayoutParams) currentDot.getLayoutParams();
            currentDotParams.width = unSelectedWidthPx;
            currentDotParams.height = unSelectedWidthPx;
            // Only the first dot has no left margin, matching the spacing setTotalPage gave each
            // dot.
            if (currentDot != dots.get(0)) {
                currentDotParams.leftMargin = leftPx;
            } else {
                currentDotParams.leftMargin = 0;
            }
            currentDot.setLayoutParams(currentDotParams);
        }

        FitSizeView curPageDot = dots.get(index);
        curPageDot.setBackgroundColor(Color.parseColor("#98d600"));
        LinearLayout.LayoutParams curPageDotParams = (LayoutParams) curPageDot.getLayoutParams();
        // The selected dot is 18 dp wide but keeps the 9 dp height, making it a pill instead of a
        // square.
        curPageDotParams.width = selectedWidthPx;
        curPageDotParams.height = unSelectedWidthPx;
        if (index != 0) {
            curPageDotParams.leftMargin = leftPx;
        } else {
            curPageDotParams.leftMargin = 0;
        }
        curPageDot.setLayoutParams(curPageDotParams);
        currentDot = curPageDot;
    }

    public void setTotalPage(int count) {
        dotContainer.removeAllViews();
        dots.clear();
        int unSelectedWidth = DisplayUtils.dp2px(getContext(), 9);
        int selectedWidth = DisplayUtils.dp2px(getContext(), 18);
        int leftPx = DisplayUtils.dp2px(getContext(), 13);
        int radius = DisplayUtils.dp2px(getContext(), unSelectedWidth) / 2;
        for (int i = 0; i < count; i++) {
            FitSizeView dot = new FitSizeView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    unSelectedWidth, unSelectedWidth);
            // Every dot after the first gets a 13 dp left margin, which gives even gaps with none
            // before the first dot.
            if (i > 0) {
                params.leftMargin = leftPx;
            }
            dotContainer.addView(dot, params);
            dot.setBackgroundColor(Color.parseColor("#797979"));
            dot.setCornerRadius(radius);
            dots.add(dot);
        }
    }
}
