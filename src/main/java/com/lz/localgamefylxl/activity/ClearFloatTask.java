package com.lz.localgamefylxl.activity;

import android.view.View;

class ClearFloatTask implements Runnable {

    private final RewardCallback callback;

    public ClearFloatTask(RewardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.handler.activity.getFloatContainer().setVisibility(View.GONE);
        callback.handler.activity.getFloatContainer().removeAllViews();
        callback.next.run();
    }
}
