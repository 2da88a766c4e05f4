/*
 * Puts back the grid cell background that its GridTouchListener captured, when the handler runs
 * this task after a delay.
 */
package com.lz.localgamefylxl.view;

public class BackgroundResetTask implements Runnable {
    public final GridTouchListener gridTouchListener;

    public BackgroundResetTask(GridTouchListener gridTouchListener) {
        this.gridTouchListener = gridTouchListener;
    }

    @Override
    public void run() {
        gridTouchListener.container.setBackground(gridTouchListener.background);
    }
}
