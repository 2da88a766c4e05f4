// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), not the real library.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/** Draws each data set as straight lines between its points. */
public class LineChartRenderer {
    protected LineChart mChart;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Straight segments only, whatever the mode, and no animation phase.
     */
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            List<Entry> values = set.getValues();
            float[] pts = new float[values.size() * 2];
            for (int j = 0; j < values.size(); j++) {
                pts[2 * j] = values.get(j).getX();
                pts[2 * j + 1] = values.get(j).getY();
            }
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * mChart.getResources().getDisplayMetrics().density);
            for (int j = 2; j < pts.length; j += 2) {
                c.drawLine(pts[j - 2], pts[j - 1], pts[j], pts[j + 1], paint);
            }
        }
    }

    /**
     * Draws no circles, unlike the real renderer.
     */
    public void drawExtras(Canvas c) {
    }

    /**
     * Draws no highlight line.
     */
    public void drawHighlighted(Canvas c, Highlight[] indices) {
    }
}
