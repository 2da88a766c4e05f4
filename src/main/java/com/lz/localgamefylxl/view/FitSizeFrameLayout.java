/*
 * FrameLayout that passes its sizes, padding, margins, stroke and corner radii through
 * DisplayUtils.fitSize. It can set its width as a fraction of the screen width, with one rate for
 * phones and one for pads, and can draw a rounded, stroked background. The constructor reads
 * bg_params and fit_params, builds the GradientDrawable only when a radius or stroke is set, then
 * sends the XML padding back through the scaling setPadding. setLayoutParams scales whatever
 * params it receives, and onDraw clips to the rounded shape. The later setters reuse the same
 * strokeBackground, so color, radius and stroke changes all apply to one drawable.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lz.localgamefylxl.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;

/**
 * Des:FrameLayout适配尺寸和宽度比例
 */
public class FitSizeFrameLayout extends FrameLayout {

    /**
     * Fractions of the screen width. Values outside (0, 1], including the default 0, leave the
     * width alone.
     */
    public float phoneWidthRate = 0, padWidthRate = 0;
    /**
     * Each corner falls back to cornerRadius when its own attribute is missing. When the
     * background is built, the per-corner values are replaced by their fitSize results, while
     * cornerRadius keeps its attribute value.
     */
    public float cornerRadius, cornerRadiusLeftTop, cornerRadiusRightTop, cornerRadiusRightBottom, cornerRadiusLeftBottom;
    public GradientDrawable strokeBackground;
    public FitSizeFrameLayout(Context context) {
        this(context, null);
    }

    public FitSizeFrameLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitSizeFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.bg_params);
        int backgroundStrokeColor = typedArray.getColor(R.styleable.bg_params_background_stroke_color, getResources().getColor(android.R.color.transparent));
        float backgroundStrokeWidth = typedArray.getDimension(R.styleable.bg_params_background_stroke_width, 0);
        cornerRadius = typedArray.getDimension(R.styleable.bg_params_corner_radius, 0);
        cornerRadiusLeftTop = typedArray.getDimension(R.styleable.bg_params_corner_radius_left_top, cornerRadius);
        cornerRadiusRightTop = typedArray.getDimension(R.styleable.bg_params_corner_radius_right_top, cornerRadius);
        this.cornerRadiusLeftBottom = typedArray.getDimension(R.styleable.bg_params_corner_radius_left_bottom, cornerRadius);
        cornerRadiusRightBottom = typedArray.getDimension(R.styleable.bg_params_corner_radius_right_bottom, cornerRadius);
        int backgroundColor = typedArray.getColor(R.styleable.bg_params_background_color, getResources().getColor(android.R.color.transparent));
        typedArray.recycle();

        typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.fit_params);
        phoneWidthRate = typedArray.getFloat(R.styleable.fit_params_phone_width_rate, 0f);
        padWidthRate = typedArray.getFloat(R.styleable.fit_params_pad_width_rate, 0f);
        typedArray.recycle();

        // The sum is above zero only when some radius or the stroke width is set. Otherwise no
        // drawable is built here and the view keeps any background set elsewhere.
        if (cornerRadius + backgroundStrokeWidth + cornerRadiusLeftTop + cornerRadiusRightTop + this.cornerRadiusLeftBottom + cornerRadiusRightBottom > 0) {
            strokeBackground = new GradientDrawable();
            strokeBackground.setColor(backgroundColor);
            if (backgroundStrokeWidth > 0) {
                strokeBackground.setStroke(DisplayUtils.fitSize(context, backgroundStrokeWidth), backgroundStrokeColor);
            }

            cornerRadiusLeftTop = DisplayUtils.fitSize(context, cornerRadiusLeftTop);
            cornerRadiusRightTop = DisplayUtils.fitSize(context, cornerRadiusRightTop);
            this.cornerRadiusLeftBottom = DisplayUtils.fitSize(context, this.cornerRadiusLeftBottom);
            cornerRadiusRightBottom = DisplayUtils.fitSize(context, cornerRadiusRightBottom);
            // The order is top-left, top-right, bottom-right, bottom-left, with an x and a y
            // radius for each corner.
            strokeBackground.setCornerRadii(new float[]{cornerRadiusLeftTop, cornerRadiusLeftTop, cornerRadiusRightTop, cornerRadiusRightTop, cornerRadiusRightBottom, cornerRadiusRightBottom, this.cornerRadiusLeftBottom, this.cornerRadiusLeftBottom});
            setBackground(strokeBackground);

        }

        // setPadding is overridden to scale, so this line turns the XML padding into scaled
        // padding. Every call scales the values it receives, so callers pass unscaled numbers;
        // passing getPadding values back in scales them twice.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(DisplayUtils.fitSize(getContext(), left), DisplayUtils.fitSize(getContext(), top), DisplayUtils.fitSize(getContext(), right), DisplayUtils.fitSize(getContext(), bottom));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lpp) {
        // Sizes are left alone when a LinearLayout weight is set
        if (!(lpp instanceof LinearLayout.LayoutParams && ((LinearLayout.LayoutParams) lpp).weight != 0)) {
            // Only explicit sizes are scaled. MATCH_PARENT and WRAP_CONTENT are negative flag
            // values and must pass through unchanged.
            if (lpp.width != LayoutParams.MATCH_PARENT && lpp.width != ViewGroup.LayoutParams.WRAP_CONTENT) {//没有配置MATCH_TPARENT之类的
                lpp.width = DisplayUtils.fitSize(getContext(), lpp.width);
            }

            if (lpp.height != LayoutParams.MATCH_PARENT && lpp.height != LayoutParams.WRAP_CONTENT) {
                lpp.height = DisplayUtils.fitSize(getContext(), lpp.height);
            }

            // A valid rate overrides the width just computed. Example: on a phone with screen
            // width 1080 and phoneWidthRate 0.8, the width becomes 864.
            int screenW = DisplayUtils.getScreenWidth(getContext());
            if (DisplayUtils.isPad(getContext())) {
                if (padWidthRate > 0 && padWidthRate <= 1) {
                    lpp.width = (int) (screenW * padWidthRate);
                }
            } else {
                if (phoneWidthRate > 0 && phoneWidthRate <= 1) {
                    lpp.width = (int) (screenW * phoneWidthRate);
                }
            }
        }

        // Margins are scaled for LinearLayout, FrameLayout and RelativeLayout params; other param
        // types go to super unchanged. As with padding, each call scales again, so params read
        // back from this view and set again are scaled a second time.
        if (lpp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lpp;
            lp.leftMargin = DisplayUtils.fitSize(getContext(), lp.leftMargin);
            lp.topMargin = DisplayUtils.fitSize(getContext(), lp.topMargin);
            lp.rightMargin = DisplayUtils.fitSize(getContext(), lp.rightMargin);
            lp.bottomMargin = DisplayUtils.fitSize(getContext(), lp.bottomMargin);
            super.setLayoutParams(lp);
            return;
        }

        if (lpp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lpp;
            lp.leftMargin = DisplayUtils.fitSize(getContext(), lp.leftMargin);
            lp.topMargin = DisplayUtils.fitSize(getContext(), lp.topMargin);
            lp.rightMargin = DisplayUtils.fitSize(getContext(), lp.rightMargin);
            lp.bottomMargin = DisplayUtils.fitSize(getContext(), lp.bottomMargin);
            super.setLayoutParams(lp);
            return;
        }

        if (lpp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lpp;
            lp.leftMargin = DisplayUtils.fitSize(getContext(), lp.leftMargin);
            lp.topMargin = DisplayUtils.fitSize(getContext(), lp.topMargin);
            lp.rightMargin = DisplayUtils.fitSize(getContext(), lp.rightMargin);
            lp.bottomMargin = DisplayUtils.fitSize(getContext(), lp.bottomMargin);
            super.setLayoutParams(lp);
            return;
        }

        super.setLayoutParams(lpp);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Reuses the existing drawable when there is one, so its stroke and radii survive a color
        // change.
        if (strokeBackground==null){
            strokeBackground=new GradientDrawable();
            strokeBackground.setColor(color);
            setBackground(strokeBackground);
        }else{
            strokeBackground.setColor(color);
        }
    }

    public void setCornerRadius(float conerR){
        // The radius is used as given, without fitSize, and the radius fields read by onDraw are
        // not changed.
        if (strokeBackground==null) {
            strokeBackground = new GradientDrawable();
            strokeBackground.setCornerRadii(new float[]{conerR, conerR, conerR, conerR, conerR, conerR, conerR, conerR});
            setBackground(strokeBackground);
        }else{
            strokeBackground.setCornerRadii(new float[]{conerR, conerR, conerR, conerR, conerR, conerR, conerR, conerR});
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs only when clipChildren is true and some radius came from XML. The clip is set after
        // super.onDraw, so it applies to what is drawn next on this canvas, such as the children.
        if (this.getClipChildren()&&(cornerRadius + cornerRadiusLeftTop + cornerRadiusRightTop + this.cornerRadiusLeftBottom + cornerRadiusRightBottom) > 0) {
            Path path = new Path();
            path.reset();
            RectF rectF = new RectF(0, 0, this.getWidth(), this.getHeight());
            path.addRoundRect(rectF, new float[]{cornerRadiusLeftTop, cornerRadiusLeftTop, cornerRadiusRightTop, cornerRadiusRightTop, cornerRadiusRightBottom, cornerRadiusRightBottom, this.cornerRadiusLeftBottom, this.cornerRadiusLeftBottom}, Path.Direction.CW);
            canvas.clipPath(path);
        }
    }

    public void setStroke2(int width, int color) {
        // The width goes through DisplayUtils.dp2px rather than fitSize. A drawable created here
        // has no fill color, only the stroke.
        if (strokeBackground==null){
            strokeBackground=new GradientDrawable();
            strokeBackground.setStroke(DisplayUtils.dp2px(getContext(),width),color);
            setBackground(strokeBackground);
        }else{
            strokeBackground.setStroke(DisplayUtils.dp2px(getContext(),width),color);
        }
    }

    // 获取该FrameLayout下的所有直接子view
    public List getAllChildren() {
        // A new list of the direct children in index order. Later changes to the children do not
        // change it.
        List<View> allChildren=new ArrayList<>();
        for (int i=0;i<this.getChildCount();i++){
            allChildren.add(this.getChildAt(i));
        }
        return allChildren;
    }

    /**
     * Center in the parent's coordinates, truncated to int. Example: left 100 and width 51 give x
     * = 125.
     */
    public Point getFrameCenter(){
        Point point =new Point();
        point.x= (int) (this.getLeft()+this.getWidth()/2.0);
        point.y= (int) (this.getTop()+this.getHeight()/2.0);
        return point;
    }

    /**
     * Bounds in the parent's coordinates, taken from the last layout.
     */
    public Rect getFrameRect(){
        return new Rect(this.getLeft(),this.getTop(),this.getLeft()+this.getWidth(),this.getTop()+this.getHeight());
    }
}
