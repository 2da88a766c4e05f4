// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), not the real library.
package com.github.mikephil.charting.data;

public class LineData extends ChartData {
    public LineData(LineDataSet... sets) {
        super(sets);
    }
}
