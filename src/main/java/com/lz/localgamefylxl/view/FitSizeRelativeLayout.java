/*
 * Builds a relative layout whose XML background, padding, explicit sizes and margins pass through
 * DisplayUtils.fitSize. The constructor builds an optional rounded GradientDrawable from bg_params
 * and sets it as the background, then re-applies the XML padding through the overridden
 * setPadding. setLayoutParams fits sizes and margins on every call, and setPadding fits every
 * value it is given.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lz.localgamefylxl.R;

import unnamed.DisplayUtils;

public class FitSizeRelativeLayout extends RelativeLayout {

    public FitSizeRelativeLayout(Context context) {
        this(context, null);
    }

    public FitSizeRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitSizeRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //背景定义
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.bg_params);
        int strokeColor = array.getColor(R.styleable.bg_params_background_stroke_color, getResources().getColor(android.R.color.transparent));
        float strokeWidth = array.getDimension(R.styleable.bg_params_background_stroke_width, 0);
        float backgroundCornerAll = array.getDimension(R.styleable.bg_params_corner_radius, 0);
        // Each corner falls back to corner_radius when its own attribute is missing. For example,
        // corner_radius 6px with left_bottom set to 20px gives radii 6, 6, 20, 6.
        float backgroundCornerLT = array.getDimension(R.styleable.bg_params_corner_radius_left_top, backgroundCornerAll);
        float backgroundCornerRT = array.getDimension(R.styleable.bg_params_corner_radius_right_top, backgroundCornerAll);
        float backgroundCornerLB = array.getDimension(R.styleable.bg_params_corner_radius_left_bottom, backgroundCornerAll);
        float backgroundCornerRB = array.getDimension(R.styleable.bg_params_corner_radius_right_bottom, backgroundCornerAll);
        int backgroundSolidColor = array.getColor(R.styleable.bg_params_background_color, getResources().getColor(android.R.color.transparent));
        array.recycle();

        // Only a positive radius or stroke width builds the drawable. background_color with
        // nothing else set leaves the default background.
        if (backgroundCornerAll + strokeWidth + backgroundCornerLT + backgroundCornerRT + backgroundCornerLB + backgroundCornerRB > 0) {

            // Kept as a local variable, so later background calls use the base View behaviour
            // instead of updating this drawable.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(backgroundSolidColor);

            if (strokeWidth > 0) {
                drawable.setStroke(DisplayUtils.fitSize(context, strokeWidth), strokeColor);
            }

            backgroundCornerLT = DisplayUtils.fitSize(context, backgroundCornerLT);
            backgroundCornerRT = DisplayUtils.fitSize(context, backgroundCornerRT);
            backgroundCornerLB = DisplayUtils.fitSize(context, backgroundCornerLB);
            backgroundCornerRB = DisplayUtils.fitSize(context, backgroundCornerRB);
            // GradientDrawable reads x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left.
            drawable.setCornerRadii(new float[]{backgroundCornerLT, backgroundCornerLT, backgroundCornerRT, backgroundCornerRT, backgroundCornerRB, backgroundCornerRB, backgroundCornerLB, backgroundCornerLB});
            setBackground(drawable);
        }

        // Passes the XML padding through the overridden setPadding so it is fitted. Later calls
        // fit again, so they must use unfitted values.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /**
     * A weighted LinearLayout child keeps its width and height, since the weight drives that size.
     * Explicit sizes are fitted, while the MATCH_PARENT and WRAP_CONTENT flags pass unchanged.
     * Fitting runs on each call, so re-set params are fitted again.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        //区分是否是设置了weight的LinearLayout子控件
        boolean isChild = (params instanceof LinearLayout.LayoutParams) && ((LinearLayout.LayoutParams) params).weight != 0;

        //当控件为设计界面中的控件时，进行尺寸的适配
        if (!isChild) {

            //适配宽
            if (params.width != ViewGroup.LayoutParams.MATCH_PARENT && params.width != ViewGroup.LayoutParams.WRAP_CONTENT)
                params.width = DisplayUtils.fitSize(getContext(), params.width);

            //适配高
            if (params.height != ViewGroup.LayoutParams.MATCH_PARENT && params.height != ViewGroup.LayoutParams.WRAP_CONTENT)
                params.height = DisplayUtils.fitSize(getContext(), params.height);
        }

        //针对不同的子控件进行margin信息的适配
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) params;

            // Margins are fitted even for weighted children.
            lParams.leftMargin = DisplayUtils.fitSize(getContext(), lParams.leftMargin);
            lParams.topMargin = DisplayUtils.fitSize(getContext(), lParams.topMargin);
            lParams.rightMargin = DisplayUtils.fitSize(getContext(), lParams.rightMargin);
            lParams.bottomMargin = DisplayUtils.fitSize(getContext(), lParams.bottomMargin);

            super.setLayoutParams(lParams);
        } else if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) params;

            lParams.leftMargin = DisplayUtils.fitSize(getContext(), lParams.leftMargin);
            lParams.topMargin = DisplayUtils.fitSize(getContext(), lParams.topMargin);
            lParams.rightMargin = DisplayUtils.fitSize(getContext(), lParams.rightMargin);
            lParams.bottomMargin = DisplayUtils.fitSize(getContext(), lParams.bottomMargin);

            super.setLayoutParams(lParams);
        } else if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) params;

            lParams.leftMargin = DisplayUtils.fitSize(getContext(), lParams.leftMargin);
            lParams.topMargin = DisplayUtils.fitSize(getContext(), lParams.topMargin);
            lParams.rightMargin = DisplayUtils.fitSize(getContext(), lParams.rightMargin);
            lParams.bottomMargin = DisplayUtils.fitSize(getContext(), lParams.bottomMargin);

            super.setLayoutParams(lParams);
        } else {
            // Params of any other type, including other MarginLayoutParams subclasses, keep their
            // margins as given.
            super.setLayoutParams(params);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Every padding value set from code is fitted too, so callers pass unfitted values.
        super.setPadding(DisplayUtils.fitSize(getContext(), left),
                DisplayUtils.fitSize(getContext(), top),
                DisplayUtils.fitSize(getContext(), right),
                DisplayUtils.fitSize(getContext(), bottom));
    }
}
