// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), not the real library.
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

/** Maps values into the content area: the data's x and y range fill it. */
public class Transformer {
    private final LineChart chart;

    public Transformer(LineChart chart) {
        this.chart = chart;
    }

    /** Turns (x, y) value pairs into pixel pairs in place. */
    public void pointValuesToPixel(float[] pts) {
        LineData d = chart.getLineData();
        ViewPortHandler v = chart.getViewPortHandler();
        // Range comes from all data, not the axis min and max, and zoom or pan is ignored.
        float dx = d.getXMax() - d.getXMin();
        float dy = d.getYMax() - d.getYMin();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = v.contentLeft() + (pts[i] - d.getXMin()) / (dx == 0 ? 1 : dx)
                    * (v.contentRight() - v.contentLeft());
            pts[i + 1] = v.contentBottom() - (pts[i + 1] - d.getYMin()) / (dy == 0 ? 1 : dy)
                    * (v.contentBottom() - v.contentTop());
        }
    }
}
