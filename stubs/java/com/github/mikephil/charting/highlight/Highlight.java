// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), not the real library.
package com.github.mikephil.charting.highlight;

public class Highlight {
    /**
     * Arguments are dropped.
     */
    public Highlight(float x, int dataSetIndex, int stackIndex) {
    }
}
