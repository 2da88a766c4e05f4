/*
 * Draws outlined text by keeping a second TextView, never attached to a parent, whose paint uses
 * stroke style. That view is drawn beneath this view's own text on each frame. The outline view is
 * built from the same attributes, and text, size, color, padding, layout params, measure and
 * layout calls on this view are mirrored to it, so both lay out the same glyphs in the same place.
 * Stroke color and width come from the StrokeTextView styleable attributes.
 */
package com.lz.localgamefylxl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lz.localgamefylxl.R;

@SuppressLint("AppCompatCustomView")
public class StrokeTextView extends FitSizeTextView {
    /**
     * The field is still null while the superclass constructor runs, and that constructor can call
     * the overridden setters such as setText. This is why those overrides check for null.
     */
    public TextView outlineView = null;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The outline copy is built from the same XML attributes, so it starts with the same text,
        // size and font settings. It only renders when onDraw calls it.
        outlineView = new TextView(context, attrs, defStyleAttr);

        applyStrokeAttributes(attrs);
    }

    /**
     * 应用描边的相关属性.
     * 1. 找到XML中关于描边的一些相关的设置
     * 2. 设置描边TextView的TextPaint为STROKE
     */
    @SuppressWarnings("deprecation")
    public final void applyStrokeAttributes(final AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StrokeTextView);

        // If stroke_color is absent, the color falls back to transparent, so the outline stays
        // invisible until a color is supplied.
        final int strokeColor = typedArray.getColor(R.styleable.StrokeTextView_stroke_color,
                getResources().getColor(android.R.color.transparent));
        // If stroke_width is absent, the default of 0.5 is returned unchanged and used as a width
        // in pixels.
        final float strokeWidth = typedArray.getDimension(R.styleable.StrokeTextView_stroke_width, 0.5f);
        typedArray.recycle();

        final TextPaint paint = outlineView.getPaint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        outlineView.setTextColor(strokeColor);
        // Gravity is copied only at this point, so later gravity changes on this view do not reach
        // the outline.
        outlineView.setGravity(getGravity());
    }


    @Override
    public void onDraw(final Canvas canvas) {
        // The outline is drawn first so this view's filled text paints over the inner half of the
        // stroke, leaving only the outer edge showing.
        outlineView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This gives the outline the same bounds as this view.
        outlineView.layout(left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final CharSequence outlineText = outlineView.getText();
        // The text is resynced whenever the two views' texts differ. postInvalidate then schedules
        // a redraw so the new outline text appears.
        if (outlineText == null || !outlineText.equals(getText())) {
            outlineView.setText(getText());
            postInvalidate();
        }
        // The outline is measured with the same specs so its line breaking matches this view's.
        outlineView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Both views end up holding the same params object.
        outlineView.setLayoutParams(params);
    }

    /**
     * 设置外层TextView的颜色.
     *
     * @param color 颜色
     */
    public void setOutlineTextViewColor(String color) {
        try {
            // A null or empty string returns without any change.
            if (TextUtils.isEmpty(color)) {
                return;
            }
            if (outlineView != null) {
                // parseColor accepts forms such as "#FF0000" or "#80FF0000". An unparseable string
                // throws IllegalArgumentException, which is caught here, leaving the previous
                // outline color.
                outlineView.setTextColor(Color.parseColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        try {
            if (outlineView != null) {
                // Matching padding keeps the outline glyphs positioned exactly under the filled
                // ones.
                outlineView.setPadding(left, top, right, bottom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        if (outlineView != null) {
            // The buffer type is not forwarded, so the outline keeps its default buffer type.
            outlineView.setText(text);
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        try {
            if (outlineView != null) {
                // The fill color is also applied to the outline, replacing the stroke color read
                // from the attributes. Call setOutlineTextViewColor afterwards to give the outline
                // its own color.
                outlineView.setTextColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // There is no null check here, so this relies on outlineView already being assigned.
        outlineView.setTextSize(unit, size);
    }
}
