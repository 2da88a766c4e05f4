/*
 * Builds an image view whose XML background, padding, explicit sizes and margins all pass through
 * DisplayUtils.fitSize before the base view uses them. The constructor turns the bg_params
 * attributes into an optional GradientDrawable held in backgroundDrawable, which
 * setBackgroundColor and setCornerRadius later reuse or create. setLayoutParams and setPadding
 * intercept the standard calls, so values reaching the base class have been fitted, including the
 * padding loaded from XML. With keep_width_height_rate set, onMeasure recomputes the one
 * wrap_content side from the bitmap's aspect ratio.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lz.localgamefylxl.R;

import unnamed.DisplayUtils;

/**
 * Image view whose XML sizes, margins, padding and rounded background all go through
 * DisplayUtils.fitSize. keep_width_height_rate can also lock its measured size to the bitmap's
 * aspect ratio.
 */
public class FitSizeImageView extends AppCompatImageView {

    /**
     * Read once from fit_params. When true, onMeasure needs the drawable to be a BitmapDrawable,
     * because it casts getDrawable() without a check.
     */
    public boolean keepWidthHeightRate;
    public GradientDrawable backgroundDrawable;//背景对象

    public FitSizeImageView(Context context) {
        this(context, null);
    }

    public FitSizeImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitSizeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.bg_params);
        int strokeColor = array.getColor(R.styleable.bg_params_background_stroke_color, getResources().getColor(android.R.color.transparent));
        float strokeWidth = array.getDimension(R.styleable.bg_params_background_stroke_width, 0);
        float backgroundCornerAll = array.getDimension(R.styleable.bg_params_corner_radius, 0);
        // Each per-corner radius falls back to corner_radius when its own attribute is absent. For
        // example, corner_radius 10px with only left_top set to 4px gives radii 4, 10, 10, 10.
        float backgroundCornerLT = array.getDimension(R.styleable.bg_params_corner_radius_left_top, backgroundCornerAll);
        float backgroundCornerRT = array.getDimension(R.styleable.bg_params_corner_radius_right_top, backgroundCornerAll);
        float backgroundCornerLB = array.getDimension(R.styleable.bg_params_corner_radius_left_bottom, backgroundCornerAll);
        float backgroundCornerRB = array.getDimension(R.styleable.bg_params_corner_radius_right_bottom, backgroundCornerAll);
        int backgroundSolidColor = array.getColor(R.styleable.bg_params_background_color, getResources().getColor(android.R.color.transparent));
        array.recycle();

        TypedArray fitArray = getContext().obtainStyledAttributes(attrs, R.styleable.fit_params);
        keepWidthHeightRate = fitArray.getBoolean(R.styleable.fit_params_keep_width_height_rate, false);
        fitArray.recycle();

        // A drawable is built only when some radius or the stroke width is positive. A
        // background_color given with no stroke and no radii creates nothing here.
        if (backgroundCornerAll + strokeWidth + backgroundCornerLT + backgroundCornerRT + backgroundCornerLB + backgroundCornerRB > 0) {

            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(backgroundSolidColor);

            if (strokeWidth > 0) {
                backgroundDrawable.setStroke(DisplayUtils.fitSize(context, strokeWidth), strokeColor);
            }

            backgroundCornerLT = DisplayUtils.fitSize(context, backgroundCornerLT);
            backgroundCornerRT = DisplayUtils.fitSize(context, backgroundCornerRT);
            backgroundCornerLB = DisplayUtils.fitSize(context, backgroundCornerLB);
            backgroundCornerRB = DisplayUtils.fitSize(context, backgroundCornerRB);
            // GradientDrawable takes eight values as x/y pairs in the order top-left, top-right,
            // bottom-right, bottom-left, which is why the bottom-left radius comes last.
            backgroundDrawable.setCornerRadii(new float[]{backgroundCornerLT, backgroundCornerLT, backgroundCornerRT, backgroundCornerRT, backgroundCornerRB, backgroundCornerRB, backgroundCornerLB, backgroundCornerLB});
            setBackground(backgroundDrawable);
        }

        // Sends the padding loaded from XML back through the overridden setPadding so that it is
        // fitted. Every later setPadding call fits its arguments again, so callers must pass
        // unfitted values.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //控件需要保持图片宽高比例
        if (keepWidthHeightRate) {

            //图片宽高比例
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            // Width divided by height as a float; a 400x200 bitmap gives 2.0.
            float ratio = (float) (bitmap.getWidth()) * 1.0f / (float) bitmap.getHeight();

            ViewGroup.LayoutParams params = getLayoutParams();
            // Only the wrap_content side is recomputed, from the side the base measure fixed. For
            // example, ratio 2.0 and measured width 300 give height 150. When both sides or
            // neither side is wrap_content, the base result stands.
            if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                int oriWidth = getMeasuredWidth();
                setMeasuredDimension(oriWidth, (int) (oriWidth / ratio));
            } else if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                int oriHeight = getMeasuredHeight();
                setMeasuredDimension((int) (oriHeight * ratio), oriHeight);
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Reuses the XML-built drawable when there is one, so its corners and stroke survive a
        // colour change. Otherwise a plain rectangular GradientDrawable is created and kept for
        // later calls.
        if (backgroundDrawable == null) {
            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(color);
            setBackground(backgroundDrawable);
        } else {
            backgroundDrawable.setColor(color);
        }
    }

    /**
     * Sets one radius on all four corners. Unlike the constructor's radii, this value is not
     * passed through DisplayUtils.fitSize, and a drawable created here has no colour set.
     */
    public void setCornerRadius(int corner) {
        if (backgroundDrawable == null) {
            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setCornerRadii(new float[]{corner, corner, corner, corner, corner, corner, corner, corner});
            setBackground(backgroundDrawable);
        } else {
            backgroundDrawable.setCornerRadii(new float[]{corner, corner, corner, corner, corner, corner, corner, corner});
        }
    }

    /**
     * A LinearLayout child with nonzero weight keeps its width and height as given, since the
     * weight drives its size; for example, width 0 with weight 1 stays 0. Otherwise only explicit
     * sizes are fitted, because MATCH_PARENT and WRAP_CONTENT are negative flags, not pixel sizes.
     * Fitting runs on each call, so re-setting params taken from getLayoutParams() fits them
     * again.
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

            // Margins are fitted for weighted children too, unlike width and height.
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
            // Any other params type, including other MarginLayoutParams subclasses, is passed on
            // with its margins unchanged.
            super.setLayoutParams(params);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(DisplayUtils.fitSize(getContext(), left),
                DisplayUtils.fitSize(getContext(), top),
                DisplayUtils.fitSize(getContext(), right),
                DisplayUtils.fitSize(getContext(), bottom));
    }
}
