/*
 * Routes touches on one grid cell to SetfgView. While a round is running, a press is judged as a
 * pick, and the release schedules a background reset 100 ms later through the view's handler.
 */
package com.lz.localgamefylxl.view;

import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 方格触摸监听：按下时判定点击，抬起后恢复背景
 */
public class GridTouchListener implements View.OnTouchListener {
    public final SetfgView setfgView;
    public final TextView textView;
    public final FrameLayout container;
    /**
     * The drawable the cell had when the listener was bound. onGridClicked swaps in a green or red
     * one, and BackgroundResetTask puts this one back.
     */
    public final GradientDrawable background;

    public GridTouchListener(SetfgView setfgView, TextView textView, FrameLayout container, GradientDrawable background) {
        this.setfgView = setfgView;
        this.textView = textView;
        this.container = container;
        this.background = background;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // After the final correct pick sets running to false, the matching UP lands here and is
        // ignored, so that last cell keeps its green background.
        if (!setfgView.running) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setfgView.onGridClicked(textView, container);
                break;
            case MotionEvent.ACTION_UP:
                setfgView.handler.postDelayed(new BackgroundResetTask(this), 100);
                break;
        }
        // Consuming the DOWN is what lets this view receive the UP of the same gesture.
        return true;
    }
}
