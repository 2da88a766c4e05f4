/*
 * A LinearLayout that, while it is being constructed, sets up the hosting activity's screen
 * through DisplayUtils, makes its status bar translucent and calls setStatusBarDarkMode with true.
 * When measured, it grows taller by the status bar height, so content placed below it starts under
 * the bar.
 */
package com.lz.localgamefylxl.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.DisplayUtils;
import unnamed.StatusBarUtils;

public class StatusBarHolderView extends LinearLayout {

    public StatusBarHolderView(Context context) {
        this(context, null);
    }

    public StatusBarHolderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusBarHolderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The cast needs the view to be inflated with an Activity context; any other Context
        // throws ClassCastException here.
        Activity activity = (Activity) context;
        DisplayUtils.setupScreen(activity);
        StatusBarUtils.setTranslucentStatusBar(activity);
        StatusBarUtils.setStatusBarDarkMode(activity, true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // The new height is the status bar height plus DisplayUtils.fitSize of the incoming
        // height. The spec mode is ignored, so only the spec's size value feeds fitSize. The width
        // is kept as given.
        heightSize = StatusBarUtils.getStatusBarHeight(getContext()) + DisplayUtils.fitSize(getContext(), heightSize);
        setMeasuredDimension(widthSize, heightSize);
    }
}
