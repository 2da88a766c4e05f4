/*
 * Scales a plain View for the current screen: values passed to setLayoutParams and setPadding go
 * through DisplayUtils.fitSize, and the constructor builds a rounded, stroked or gradient
 * background from the bg_params attributes with its radii and stroke scaled the same way, then
 * rescales the XML padding. The background field holds the one GradientDrawable that the
 * constructor and the color and radius setters all change, so a color set after a radius keeps the
 * radius. The runtime radius setters take pixels and skip fitSize.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lz.localgamefylxl.R;

import unnamed.DisplayUtils;

/**
 * View that runs sizes, margins, padding and the XML background through DisplayUtils scaling. It
 * has no text scaling.
 */
public class FitSizeView extends View {
    public FitSizeView(Context context) {
        this(context, null);
    }

    /**
     * Null until the XML asks for a radius or stroke or one of the setters creates it.
     */
    public GradientDrawable background;

    @Override
    public void setBackgroundColor(int color) {
        // Keeps the existing drawable so earlier radii and stroke survive; setColor makes it
        // solid, dropping any gradient from XML.
        if (background == null) {
            background = new GradientDrawable();
            background.setColor(color);
            setBackground(background);
        } else {
            background.setColor(color);
            setBackground(background);
        }
    }

    /**
     * Sets one radius on every corner for both x and y, without DisplayUtils scaling.
     */
    public void setCornerRadius(int cornerRadius) {
        // A newly created drawable is stored but not yet set as the background; setBackgroundColor
        // or setCornerRadii attaches it later.
        if (background == null) {
            background = new GradientDrawable();
            background.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        } else {
            background.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
            setBackground(background);
        }
    }

    /** Radii in px, clockwise from the top-left corner. */
    public void setCornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        // Unlike setCornerRadius, this always attaches the drawable, so radii alone take effect
        // even with no color set. Each corner gets equal x and y radius. Example: (8, 8, 0, 0)
        // rounds only the top edge.
        if (background == null) {
            background = new GradientDrawable();
        }
        background.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        setBackground(background);
    }

    public void setCornerColor(int cornerRadius, int color) {
        // Radius goes first because setCornerRadius on a fresh view only stores the drawable; the
        // following setBackgroundColor colors it and attaches it.
        setCornerRadius(cornerRadius);
        setBackgroundColor(color);
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // A LinearLayout child with a non-zero weight keeps its width and height, since the weight
        // sizes it; elsewhere any size other than MATCH_PARENT or WRAP_CONTENT is scaled. Example:
        // width 50 in a RelativeLayout becomes fitSize(50); the same width with weight 1 stays 50.
        boolean isFit = false;
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) params;
            if (linearLayoutParams.weight == 0) {
                isFit = true;
            }
        } else {
            isFit = true;
        }
        if (isFit) {
            if (params.width != ViewGroup.LayoutParams.MATCH_PARENT && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.width = DisplayUtils.fitSize(getContext(), params.width);
            }
            if (params.height != ViewGroup.LayoutParams.MATCH_PARENT && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.height = DisplayUtils.fitSize(getContext(), params.height);
            }
        }
        // These three types are matched separately because none is a subclass of another; params
        // of any other type keep their margins. The params object is modified in place, so handing
        // the same one in twice scales it twice.
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) params;
            linearLayoutParams.leftMargin = DisplayUtils.fitSize(getContext(), linearLayoutParams.leftMargin);
            linearLayoutParams.topMargin = DisplayUtils.fitSize(getContext(), linearLayoutParams.topMargin);
            linearLayoutParams.rightMargin = DisplayUtils.fitSize(getContext(), linearLayoutParams.rightMargin);
            linearLayoutParams.bottomMargin = DisplayUtils.fitSize(getContext(), linearLayoutParams.bottomMargin);
            super.setLayoutParams(linearLayoutParams);
        } else if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) params;
            frameLayoutParams.leftMargin = DisplayUtils.fitSize(getContext(), frameLayoutParams.leftMargin);
            frameLayoutParams.topMargin = DisplayUtils.fitSize(getContext(), frameLayoutParams.topMargin);
            frameLayoutParams.rightMargin = DisplayUtils.fitSize(getContext(), frameLayoutParams.rightMargin);
            frameLayoutParams.bottomMargin = DisplayUtils.fitSize(getContext(), frameLayoutParams.bottomMargin);
            super.setLayoutParams(frameLayoutParams);
        } else if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;
            relativeLayoutParams.leftMargin = DisplayUtils.fitSize(getContext(), relativeLayoutParams.leftMargin);
            relativeLayoutParams.topMargin = DisplayUtils.fitSize(getContext(), relativeLayoutParams.topMargin);
            relativeLayoutParams.rightMargin = DisplayUtils.fitSize(getContext(), relativeLayoutParams.rightMargin);
            relativeLayoutParams.bottomMargin = DisplayUtils.fitSize(getContext(), relativeLayoutParams.bottomMargin);
            super.setLayoutParams(relativeLayoutParams);
        } else {
            super.setLayoutParams(params);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Also reached from the constructor with the padding View read from XML, which is how that
        // padding gets scaled.
        super.setPadding(DisplayUtils.fitSize(getContext(), left), DisplayUtils.fitSize(getContext(), top), DisplayUtils.fitSize(getContext(), right), DisplayUtils.fitSize(getContext(), bottom));
    }


    public FitSizeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitSizeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Per-corner radii default to corner_radius, so one attribute rounds all corners and each
        // corner attribute overrides its own; unset colors are transparent.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.bg_params);
        int strokeColor = typedArray.getColor(R.styleable.bg_params_background_stroke_color, getResources().getColor(android.R.color.transparent));
        float strokeWidth = typedArray.getDimension(R.styleable.bg_params_background_stroke_width, 0);
        float topLeftRadius;
        float topRightRadius;
        float bottomLeftRadius;
        float bottomRightRadius;
        float cornerRadius = typedArray.getDimension(R.styleable.bg_params_corner_radius, 0);
        topLeftRadius = typedArray.getDimension(R.styleable.bg_params_corner_radius_left_top, cornerRadius);
        topRightRadius = typedArray.getDimension(R.styleable.bg_params_corner_radius_right_top, cornerRadius);
        bottomLeftRadius = typedArray.getDimension(R.styleable.bg_params_corner_radius_left_bottom, cornerRadius);
        bottomRightRadius = typedArray.getDimension(R.styleable.bg_params_corner_radius_right_bottom, cornerRadius);
        int backgroundColor = typedArray.getColor(R.styleable.bg_params_background_color, getResources().getColor(android.R.color.transparent));
        int startColor = typedArray.getColor(R.styleable.bg_params_background_start_color, getResources().getColor(android.R.color.transparent));
        int endColor = typedArray.getColor(R.styleable.bg_params_background_end_color, getResources().getColor(android.R.color.transparent));
        Integer orientationStyle = typedArray.getInteger(R.styleable.bg_params_background_color_orientation, -1);
        typedArray.recycle();
        // No background is made unless a radius or the stroke width is above zero, so
        // background_color alone is not applied by this code.
        if (cornerRadius + strokeWidth + topLeftRadius + topRightRadius + bottomLeftRadius + bottomRightRadius > 0) {
            // Orientation 0 is left-to-right, 1 top-to-bottom, any other non-negative value
            // bottom-to-top; -1, the default, means a solid background_color.
            if (orientationStyle > -1) {
                if (orientationStyle == 0) {
                    background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
                } else if (orientationStyle == 1) {
                    background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
                } else {
                    background = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{startColor, endColor});
                }
            } else {
                background = new GradientDrawable();
                background.setColor(backgroundColor);
            }
            if (strokeWidth > 0) {
                background.setStroke(DisplayUtils.fitSize(context, strokeWidth), strokeColor);
            }
            // Dimensions come in as pixels and are scaled again by fitSize; the eight values are
            // x/y pairs clockwise from top-left.
            float topLeftPx = DisplayUtils.fitSize(context, topLeftRadius);
            float topRightPx = DisplayUtils.fitSize(context, topRightRadius);
            float bottomLeftPx = DisplayUtils.fitSize(context, bottomLeftRadius);
            float bottomRightPx = DisplayUtils.fitSize(context, bottomRightRadius);

            background.setCornerRadii(new float[]{topLeftPx, topLeftPx, topRightPx, topRightPx, bottomRightPx, bottomRightPx, bottomLeftPx, bottomLeftPx});
            setBackground(background);
        }
        setPadding(getPaddingLeft(),getPaddingTop(),getPaddingRight(),getPaddingBottom());
    }
}
