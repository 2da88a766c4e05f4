/*
 * Hides and empties the activity's float overlay, then runs the callback's next task, with no tili
 * bookkeeping.
 */
package com.lz.localgamefylxl.activity;

import android.view.View;

class ClearFloatTask implements Runnable {

    private final SxzyRewardCallback callback;

    public ClearFloatTask(SxzyRewardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.handler.activity.getFloatContainer().setVisibility(View.GONE);
        callback.handler.activity.getFloatContainer().removeAllViews();
        callback.next.run();
    }
}
