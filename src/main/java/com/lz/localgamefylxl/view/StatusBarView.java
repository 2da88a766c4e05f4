/*
 * A plain View whose height is forced to the status bar height every time layout params are
 * assigned, whatever height the layout requested.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.StatusBarUtils;

public class StatusBarView extends View {
    public StatusBarView(Context context) {
        this(context, null);
    }

    public StatusBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // This writes into the caller's params object before passing it on, so the same object
        // also carries the new height afterwards. Null params would throw NullPointerException
        // here.
        params.height = StatusBarUtils.getStatusBarHeight(getContext());
        super.setLayoutParams(params);
    }

}
