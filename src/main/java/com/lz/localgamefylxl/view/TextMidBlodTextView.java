/*
 * A text view that thickens every glyph by switching its own paint to fill-and-stroke with a 0.7
 * pixel stroke just before each draw.
 */
package com.lz.localgamefylxl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

@SuppressLint("AppCompatCustomView")
public class TextMidBlodTextView extends FitSizeTextView {
    public TextMidBlodTextView(Context context) {
        super(context);
    }

    public TextMidBlodTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextMidBlodTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The paint is changed in place, so anything else using getPaint() after the first draw
        // also sees the fill-and-stroke style and stroke width.
        getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        getPaint().setStrokeWidth(0.7f);
        super.onDraw(canvas);
    }
}
