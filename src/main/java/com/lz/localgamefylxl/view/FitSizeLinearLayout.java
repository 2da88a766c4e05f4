/*
 * Builds a linear layout that fits background, padding, sizes and margins through
 * DisplayUtils.fitSize, and can also take its width as a fraction of the screen width. The
 * constructor reads the corner radii into public fields and fits the four per-corner ones when it
 * builds the rounded GradientDrawable. onDraw reuses those fields to clip the children to the same
 * rounded shape. setLayoutParams first fits explicit sizes, then lets phone_width_rate or
 * pad_width_rate replace the width, then fits the margins before passing the params on. Helpers
 * report the child list, the frame centre and the frame rectangle in parent coordinates.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lz.localgamefylxl.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;

public class FitSizeLinearLayout extends LinearLayout {

    public GradientDrawable backgroundDrawable;//背景对象

    /**
     * Both rates take effect in setLayoutParams only when they lie in (0, 1]; the default 0 leaves
     * the width alone.
     */
    public float phoneWidthRate;//控件在手机上宽的比例
    public float padWidthRate;//控件在平板上宽的比例

    /**
     * The four per-corner radii are replaced by fitted values only when the constructor builds the
     * background drawable. The constructor never fits cornerRadius itself.
     */
    public float cornerRadius,//圆角大小-EQUALS
            cornerRadiusLeftTop,//圆角大小-LT
            cornerRadiusRightTop,//圆角大小-RT
            cornerRadiusLeftBottom,//圆角大小-LB
            cornerRadiusRightBottom;//圆角大小-RB

    public FitSizeLinearLayout(Context context) {
        this(context, null);
    }

    public FitSizeLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitSizeLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.bg_params);
        int strokeColor = array.getColor(R.styleable.bg_params_background_stroke_color, getResources().getColor(android.R.color.transparent));
        float strokeWidth = array.getDimension(R.styleable.bg_params_background_stroke_width, 0);
        cornerRadius = array.getDimension(R.styleable.bg_params_corner_radius, 0);
        cornerRadiusLeftTop = array.getDimension(R.styleable.bg_params_corner_radius_left_top, cornerRadius);
        cornerRadiusRightTop = array.getDimension(R.styleable.bg_params_corner_radius_right_top, cornerRadius);
        cornerRadiusLeftBottom = array.getDimension(R.styleable.bg_params_corner_radius_left_bottom, cornerRadius);
        cornerRadiusRightBottom = array.getDimension(R.styleable.bg_params_corner_radius_right_bottom, cornerRadius);
        int backgroundSolidColor = array.getColor(R.styleable.bg_params_background_color, getResources().getColor(android.R.color.transparent));
        array.recycle();

        TypedArray fitArray = getContext().obtainStyledAttributes(attrs, R.styleable.fit_params);
        phoneWidthRate = fitArray.getFloat(R.styleable.fit_params_phone_width_rate, 0);
        padWidthRate = fitArray.getFloat(R.styleable.fit_params_pad_width_rate, 0);
        fitArray.recycle();

        // Stroke width counts toward building the drawable but not toward the clip in onDraw. A
        // stroke with zero radii therefore gives a square bordered background and no clipping.
        if (cornerRadius + strokeWidth + cornerRadiusLeftTop + cornerRadiusRightTop + cornerRadiusLeftBottom + cornerRadiusRightBottom > 0) {

            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(backgroundSolidColor);

            if (strokeWidth > 0) {
                backgroundDrawable.setStroke(DisplayUtils.fitSize(context, strokeWidth), strokeColor);
            }

            cornerRadiusLeftTop = DisplayUtils.fitSize(context, cornerRadiusLeftTop);
            cornerRadiusRightTop = DisplayUtils.fitSize(context, cornerRadiusRightTop);
            cornerRadiusLeftBottom = DisplayUtils.fitSize(context, cornerRadiusLeftBottom);
            cornerRadiusRightBottom = DisplayUtils.fitSize(context, cornerRadiusRightBottom);
            // These are x/y pairs in the order top-left, top-right, bottom-right, bottom-left, as
            // GradientDrawable expects.
            backgroundDrawable.setCornerRadii(new float[]{cornerRadiusLeftTop, cornerRadiusLeftTop, cornerRadiusRightTop, cornerRadiusRightTop, cornerRadiusRightBottom, cornerRadiusRightBottom, cornerRadiusLeftBottom, cornerRadiusLeftBottom});
            setBackground(backgroundDrawable);
        }

        // Sends the XML padding back through the overridden setPadding so it is fitted. Later
        // calls must pass unfitted values, because each call fits again.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public List getAllChildren() {
        // Returns a snapshot of the children in index order; children added or removed later are
        // not reflected in the returned list.
        List list = new ArrayList();
        for (int i = 0; i < getChildCount(); i++) {
            list.add(getChildAt(i));
        }
        return list;
    }


    public Point getFrameCenter() {
        Point point = new Point();

        // Centre in the parent's coordinates, truncated by the int cast: left 100 and width 51
        // give x 125.
        point.x = (int) (getLeft() + getWidth() / 2.0);
        point.y = (int) (getTop() + getHeight() / 2.0);

        return point;
    }


    public Rect getFrameRect() {
        // Equivalent to left, top, right, bottom in the parent. The values are only meaningful
        // after layout has set the position and size.
        return new Rect(getLeft(), getTop(), getLeft() + getWidth(), getTop() + getHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // getClipChildren is true unless it is turned off, so clipping is on by default.
        if (getClipChildren()) {
            //圆角范围确定
            if (cornerRadius + cornerRadiusLeftTop + cornerRadiusRightTop + cornerRadiusLeftBottom + cornerRadiusRightBottom > 0) {
                // Clipping after super.onDraw leaves this view's own drawing unclipped, but limits
                // the children, which are drawn afterwards on the same canvas.
                Path path = new Path();

                path.reset();
                RectF rect = new RectF(0, 0, getWidth(), getHeight());
                float[] radius = new float[]{cornerRadiusLeftTop, cornerRadiusLeftTop, cornerRadiusRightTop, cornerRadiusRightTop, cornerRadiusRightBottom, cornerRadiusRightBottom, cornerRadiusLeftBottom, cornerRadiusLeftBottom};
                path.addRoundRect(rect, radius, Path.Direction.CW);

                canvas.clipPath(path);
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (backgroundDrawable == null) {
            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(color);
            setBackground(backgroundDrawable);
        } else {
            backgroundDrawable.setColor(color);
        }
    }

    /**
     * Changes only the drawable. The corner fields read by onDraw keep their constructor values,
     * and this radius is used without fitSize.
     */
    public void setCornerRadius(float corner) {
        if (backgroundDrawable == null) {
            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setCornerRadii(new float[]{corner, corner, corner, corner, corner, corner, corner, corner});
            setBackground(backgroundDrawable);
        } else {
            backgroundDrawable.setCornerRadii(new float[]{corner, corner, corner, corner, corner, corner, corner, corner});
        }
    }

    /**
     * A weighted LinearLayout child keeps its width and height, because the weight drives its
     * size; for example, width 0 with weight 1 stays 0. Otherwise explicit sizes are fitted, and
     * the MATCH_PARENT and WRAP_CONTENT flags are left as they are. Each call fits again, so
     * re-set params are fitted twice.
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

            //按屏幕宽度的比例设置宽
            int screenWidth = DisplayUtils.getScreenWidth(getContext());

            // The screen-width rate overrides any width set above, including MATCH_PARENT and
            // WRAP_CONTENT; for example, a 1080-pixel screen with rate 0.8 gives width 864. isPad
            // picks which rate applies.
            if (DisplayUtils.isPad(getContext())) {
                if (padWidthRate > 0 && padWidthRate <= 1)
                    params.width = (int) (screenWidth * padWidthRate);
            } else {
                if (phoneWidthRate > 0 && phoneWidthRate <= 1)
                    params.width = (int) (screenWidth * phoneWidthRate);
            }
        }

        //针对不同的子控件进行margin信息的适配
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) params;

            // Margins are fitted for weighted children too.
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
            // Any other params type, including other MarginLayoutParams subclasses, keeps its
            // margins as given.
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
