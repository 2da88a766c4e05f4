/*
 * Restarts or advances the level in SbkxActivity: it raises level for action 1, saves it under
 * "sbkx", hides the result page and starts that level in the view.
 */
package com.lz.localgamefylxl.activity;

import android.view.View;

import unnamed.LevelConfig;

public class LevelUnlockRunnable implements Runnable {
    public final int action;
    public final AdFlowHandler handler;

    public LevelUnlockRunnable(AdFlowHandler handler, int action) {
        this.handler = handler;
        this.action = action;
    }

    @Override
    public void run() {
        if (1 == action) {
            // Example: at level 3, action 1 saves and starts level 4, while action 0 saves and
            // restarts level 3.
            handler.activity.level += 1;
        }
        LevelConfig.saveLevel(handler.activity, "sbkx", handler.activity.level);
        handler.activity.finishPage.setVisibility(View.GONE);
        handler.activity.sbkxView.startLevel(handler.activity.level);
    }
}
