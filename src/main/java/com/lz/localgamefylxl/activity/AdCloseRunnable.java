/*
 * Closes the floating overlay of the callback's activity and then grants the reward: it hides
 * flFloat, removes all its child views and runs the callback's rewardAction.
 */
package com.lz.localgamefylxl.activity;

import android.view.View;

public class AdCloseRunnable implements Runnable {
    public final SbkxRewardCallback callback;

    public AdCloseRunnable(SbkxRewardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.handler.activity.flFloat.setVisibility(View.GONE);
        callback.handler.activity.flFloat.removeAllViews();
        callback.rewardAction.run();
    }
}
