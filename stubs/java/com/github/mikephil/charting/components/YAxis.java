// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), not the real library.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT
    }
}
