// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), not the real library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** A plain chart view: draws its data's lines, then the renderer's extras and highlight, then the border. */
public class LineChart extends View {
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final ChartAnimator animator = new ChartAnimator();
    private final Transformer transformer = new Transformer(this);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final Paint borderPaint = new Paint();
    private LineChartRenderer renderer = new LineChartRenderer(this, animator, viewPortHandler);
    private LineData data;
    private Highlight highlight;
    private boolean drawBorders;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Content inset is a fixed 20 dp on every side, where the real chart sizes it from axes,
        // legend and labels.
        viewPortHandler.setChartDimens(w, h, 20 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas c) {
        // With no data nothing is drawn, so the no-data text set below never shows.
        if (data == null) return;
        renderer.drawData(c);
        renderer.drawExtras(c);
        if (highlight != null) renderer.drawHighlighted(c, new Highlight[]{highlight});
        if (drawBorders) {
            c.drawRect(viewPortHandler.contentLeft(), viewPortHandler.contentTop(),
                    viewPortHandler.contentRight(), viewPortHandler.contentBottom(), borderPaint);
        }
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public LineData getLineData() {
        return data;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * Redraws at once with no animation.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void highlightValue(Highlight highlight) {
        this.highlight = highlight;
        invalidate();
    }

    public void setRenderer(LineChartRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Same transformer for every axis.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return transformer;
    }

    public ChartAnimator getAnimator() {
        return animator;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
    }

    /**
     * Touch, drag and zoom settings are ignored; the view handles no gestures.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    /** Width in dp. */
    public void setBorderWidth(float width) {
        borderPaint.setStrokeWidth(width * getResources().getDisplayMetrics().density);
    }
}
