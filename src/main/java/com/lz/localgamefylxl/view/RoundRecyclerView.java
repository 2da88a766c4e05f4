/*
 * Clips its drawing to a rounded rectangle whose corner radii are set through setRoundRadius or
 * setCornerRadii and kept in cornerRadii. Each change calls invalidate, and onDraw rebuilds the
 * clip path from the current size, scroll offset and radii before letting the list draw.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class RoundRecyclerView extends FitSizeRecyclerView {
    public Path clipPath = new Path();
    public RectF clipRect = new RectF();
    /**
     * Eight values, x then y radius for each corner clockwise from top-left; all zero means square
     * corners.
     */
    public float[] cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

    public RoundRecyclerView(Context context) {
        super(context, null);
    }

    public RoundRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoundRadius(float radius) {
        radius = radius > 0 ? radius : 0;
        setCornerRadii(radius, radius, radius, radius);
    }

    public void setCornerRadii(float topLeft, float topRight,float bottomRight,float bottomLeft) {
        // Negative radii become 0. Example: setCornerRadii(12, 12, -4, 0) rounds only the top two
        // corners.
        cornerRadii[0]= topLeft>0?topLeft:0;
        cornerRadii[1]= topLeft>0?topLeft:0;
        cornerRadii[2]= topRight>0?topRight:0;
        cornerRadii[3]= topRight>0?topRight:0;
        cornerRadii[4]= bottomRight>0?bottomRight:0;
        cornerRadii[5]= bottomRight>0?bottomRight:0;
        cornerRadii[6]= bottomLeft>0?bottomLeft:0;
        cornerRadii[7]= bottomLeft>0?bottomLeft:0;
        invalidate();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // The canvas is already offset by the scroll, so the clip rect starts at scrollX and scrollY
        // to stay over the visible area.
        int left = getScrollX();
        int top = getScrollY();
        // Reset each frame because addRoundRect appends to whatever the path already holds.
        clipPath.reset();
        clipRect.set(left, top, getWidth() + left, top + getHeight());
        clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

}
