// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), not the real library.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class ChartData {
    protected final List<LineDataSet> dataSets;
    private float xMin, xMax, yMin, yMax;

    public ChartData(LineDataSet... sets) {
        dataSets = Arrays.asList(sets);
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public LineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** Recomputes the value range of all entries. */
    public void notifyDataChanged() {
        // With no entries the old range, or zeros, is kept; real ChartData resets it to
        // ±Float.MAX_VALUE.
        boolean first = true;
        for (LineDataSet set : dataSets) {
            for (Entry e : set.getValues()) {
                xMin = first ? e.getX() : Math.min(xMin, e.getX());
                xMax = first ? e.getX() : Math.max(xMax, e.getX());
                yMin = first ? e.getY() : Math.min(yMin, e.getY());
                yMax = first ? e.getY() : Math.max(yMax, e.getY());
                first = false;
            }
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
