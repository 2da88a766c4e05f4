/*
 * Reloads the game after a finish-page choice and saves the level under "sxzy". For example, at
 * level 3, code 1 saves and loads level 4, while code 0 reloads level 3.
 */
package com.lz.localgamefylxl.activity;

import android.view.View;

import unnamed.LevelConfig;

class LevelAdvanceTask implements Runnable {
    private final ActionHandler handler;
    private final int code;

    public LevelAdvanceTask(ActionHandler handler, int code) {
        this.handler = handler;
        this.code = code;
    }

    @Override
    public void run() {
        if (1 == code) {
            handler.activity.incrementLevel();
        }
        LevelConfig.saveLevel(handler.activity, "sxzy", handler.activity.getCurrentLevel());
        // The finish page is hidden before the view is reset so the new level is what the player
        // sees.
        handler.activity.getFinishPage().setVisibility(View.GONE);
        handler.activity.getSxzyView().setLevel(handler.activity.getCurrentLevel());
    }
}
