/*
 * Builds a RecyclerView whose XML background, padding, explicit sizes and margins pass through
 * DisplayUtils.fitSize. The constructor turns the bg_params attributes into a rounded
 * GradientDrawable set as the background, then re-applies the XML padding through the overridden
 * setPadding. setLayoutParams fits sizes and margins each time params are set, and setPadding fits
 * every value it receives.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lz.localgamefylxl.R;

import unnamed.DisplayUtils;

public class FitSizeRecyclerView extends RecyclerView {

    public FitSizeRecyclerView(Context context) {
        this(context, null);
    }

    public FitSizeRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitSizeRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.bg_params);
        int strokeColor = array.getColor(R.styleable.bg_params_background_stroke_color, getResources().getColor(android.R.color.transparent));
        float strokeWidth = array.getDimension(R.styleable.bg_params_background_stroke_width, 0);
        float backgroundCornerAll = array.getDimension(R.styleable.bg_params_corner_radius, 0);
        // Per-corner radii fall back to corner_radius. For example, corner_radius 12px with only
        // right_top set to 0 gives radii 12, 0, 12, 12.
        float backgroundCornerLT = array.getDimension(R.styleable.bg_params_corner_radius_left_top, backgroundCornerAll);
        float backgroundCornerRT = array.getDimension(R.styleable.bg_params_corner_radius_right_top, backgroundCornerAll);
        float backgroundCornerLB = array.getDimension(R.styleable.bg_params_corner_radius_left_bottom, backgroundCornerAll);
        float backgroundCornerRB = array.getDimension(R.styleable.bg_params_corner_radius_right_bottom, backgroundCornerAll);
        int backgroundSolidColor = array.getColor(R.styleable.bg_params_background_color, getResources().getColor(android.R.color.transparent));
        array.recycle();

        // A drawable is made only if some radius or the stroke width is positive. A solid
        // background_color alone is not applied here.
        if (backgroundCornerAll + strokeWidth + backgroundCornerLT + backgroundCornerRT + backgroundCornerLB + backgroundCornerRB > 0) {

            // Held only in a local variable, so later background changes go through the base View
            // methods rather than this drawable.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(backgroundSolidColor);

            if (strokeWidth > 0) {
                drawable.setStroke(DisplayUtils.fitSize(context, strokeWidth), strokeColor);
            }

            backgroundCornerLT = DisplayUtils.fitSize(context, backgroundCornerLT);
            backgroundCornerRT = DisplayUtils.fitSize(context, backgroundCornerRT);
            backgroundCornerLB = DisplayUtils.fitSize(context, backgroundCornerLB);
            backgroundCornerRB = DisplayUtils.fitSize(context, backgroundCornerRB);
            // The eight values are x/y pairs for top-left, top-right, bottom-right and
            // bottom-left, the order GradientDrawable uses.
            drawable.setCornerRadii(new float[]{backgroundCornerLT, backgroundCornerLT, backgroundCornerRT, backgroundCornerRT, backgroundCornerRB, backgroundCornerRB, backgroundCornerLB, backgroundCornerLB});
            setBackground(drawable);
        }

        // Routes the XML padding through the overridden setPadding so it is fitted once. Any later
        // call fits its arguments again, so it must be given unfitted values.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /**
     * A weighted LinearLayout child keeps its width and height, because the weight drives its
     * size. Otherwise only explicit sizes are fitted; MATCH_PARENT and WRAP_CONTENT are flags and
     * stay unchanged. Each call fits again, so passing back params from getLayoutParams() fits
     * them twice.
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

            // Margins are fitted whether or not the view is weighted.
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
            // Other params types, including other MarginLayoutParams subclasses, keep their
            // margins as given.
            super.setLayoutParams(params);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding set from code is fitted here as well, so the values passed in must be unfitted.
        super.setPadding(DisplayUtils.fitSize(getContext(), left),
                DisplayUtils.fitSize(getContext(), top),
                DisplayUtils.fitSize(getContext(), right),
                DisplayUtils.fitSize(getContext(), bottom));
    }
}
