/*
 * Scales a TextView for the current screen. Sizes, margins and padding handed to setLayoutParams
 * and setPadding pass through DisplayUtils.fitSize before reaching TextView, and the constructor
 * does the same for padding and for the rounded, stroked or gradient background read from the
 * bg_params XML attributes. The constructor also computes textScale, the screen width over 375 dp
 * in pixels; setTextSize and the initial paint size use it, or a fixed 1.104 factor on a pad. The
 * background field holds one GradientDrawable that the constructor, setBackgroundColor and
 * setCornerRadius all modify, so color and radii set by different calls end up on the same
 * drawable.
 */
package com.lz.localgamefylxl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;

import unnamed.DisplayUtils;

/**
 * TextView that runs sizes, margins, padding and the XML background through DisplayUtils scaling,
 * and enlarges its text on screens wider than the 375 dp base.
 */
@SuppressLint("AppCompatCustomView")
public class FitSizeTextView extends TextView {
    /**
     * Screen width divided by 375 dp in pixels, assigned near the end of the constructor; until
     * then it is 0, so setTextSize calls made earlier apply no scaling.
     */
    public float textScale;
    public FitSizeTextView(Context context) {
        this(context, null);
    }

    public GradientDrawable background;

    @Override
    public void setBackgroundColor(int color) {
        // Reusing the existing drawable keeps any radii and stroke already set;
        // GradientDrawable.setColor switches it to a solid color, replacing an XML gradient.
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
     * Applies the same radius to all four corners, x and y alike. The value is used as given,
     * without DisplayUtils scaling.
     */
    public void setCornerRadius(int cornerRadius) {
        // With no drawable yet, the new one is only stored, not attached; it shows once
        // setBackgroundColor attaches it, which that method does in both branches.
        if (background == null) {
            background = new GradientDrawable();
            background.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        } else {
            background.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
            setBackground(background);
        }
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Width and height are scaled unless the params belong to a weighted LinearLayout child,
        // whose size the weight decides; MATCH_PARENT and WRAP_CONTENT are left as is. Example:
        // width 100 in a FrameLayout becomes fitSize(100), but a LinearLayout child with weight 1
        // keeps 100.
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
        // Margins are scaled only for these three param types; any other type reaches TextView
        // with its margins untouched. The params object is changed in place, so passing the same
        // object in twice scales its values twice.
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

    /**
     * 设置文字描边加粗
     *
     * @param width 描边宽度
     */
    public void setTextBlodLine(float width) {
        // FILL_AND_STROKE draws an outline of the given pixel width around each filled glyph,
        // thickening the text without a bold typeface; invalidate makes the change show on the
        // next draw.
        getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        getPaint().setStrokeWidth(width);
        invalidate();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(DisplayUtils.fitSize(getContext(), left), DisplayUtils.fitSize(getContext(), top), DisplayUtils.fitSize(getContext(), right), DisplayUtils.fitSize(getContext(), bottom));
    }

    @Override
    public void setTextSize(int unit, float size) {
        // A scale of 1 or below leaves the size untouched, so small screens never shrink text.
        // Example: screen width 800 px with 375 dp = 750 px gives textScale about 1.067, turning
        // 15 into 16 on a phone; a pad gets 15 × 1.104 ≈ 16.56 instead.
        if (textScale > 1) {
            if (DisplayUtils.isPad(getContext())) {
                super.setTextSize(unit, size*1.104f);
            } else {
                super.setTextSize(unit, size* textScale);
            }
        } else {
            super.setTextSize(unit, size);
        }
    }

    public FitSizeTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitSizeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each per-corner radius falls back to corner_radius, so one attribute rounds all four
        // corners and a per-corner attribute overrides just its own corner; unset colors are
        // transparent.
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
        // The background is built only when some radius or the stroke width is positive; a
        // background_color given alone, with no radius or stroke, is not applied here.
        if (cornerRadius + strokeWidth + topLeftRadius + topRightRadius + bottomLeftRadius + bottomRightRadius > 0) {
            // An orientation of 0 gives a left-to-right gradient, any other non-negative value
            // top-to-bottom, and the default -1 a solid background_color.
            if (orientationStyle > -1) {
                if (orientationStyle == 0) {
                    background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
                } else {
                    background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
                }
            } else {
                background = new GradientDrawable();
                background.setColor(backgroundColor);
            }
            if (strokeWidth > 0) {
                background.setStroke(DisplayUtils.fitSize(context, strokeWidth), strokeColor);
            }
            // Radii and stroke width are read as pixel dimensions and then also scaled by fitSize.
            // The array holds x and y radius pairs clockwise from top-left, as
            // GradientDrawable.setCornerRadii expects.
            float topLeftPx = DisplayUtils.fitSize(context, topLeftRadius);
            float topRightPx = DisplayUtils.fitSize(context, topRightRadius);
            float bottomLeftPx = DisplayUtils.fitSize(context, bottomLeftRadius);
            float bottomRightPx = DisplayUtils.fitSize(context, bottomRightRadius);

            background.setCornerRadii(new float[]{topLeftPx, topLeftPx, topRightPx, topRightPx, bottomRightPx, bottomRightPx, bottomLeftPx, bottomLeftPx});
            setBackground(background);
        }
        // Feeds the padding TextView took from XML back through the overridden setPadding so it
        // gets scaled.
        setPadding(getPaddingLeft(),getPaddingTop(),getPaddingRight(),getPaddingBottom());
        textScale = DisplayUtils.getScreenWidth(context) * 1f / DisplayUtils.dp2px(context, 375);
        if (textScale > 1f) {
            if (DisplayUtils.isPad(context)) {
                // The paint is resized directly from the size TextView already holds, multiplied
                // by textScale, or by 1.104 on a pad.
                getPaint().setTextSize(getTextSize()*1.104f);
            } else {
                getPaint().setTextSize(getTextSize() * textScale);
            }
        } else {
            getPaint().setTextSize(getTextSize());
        }
    }
}
