/*
 * Routes the codes sent from the finish page: 0 replays the current level and 1 advances to the
 * next. Both run at once when TiliAdManager.hasTili allows "tl_sxzy"; otherwise they wait behind
 * an ad dialog. Code 2 closes the activity.
 */
package com.lz.localgamefylxl.activity;

import unnamed.DialogUtils;
import unnamed.ActionCallback;
import unnamed.TiliAdManager;

class ActionHandler implements ActionCallback {

    final SxzyActivity activity;

    public ActionHandler(SxzyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(Object... objects) {
        if (objects == null || objects.length <= 0) return;

        // The first argument must be an Integer; any code other than 0, 1 or 2 is ignored.
        int code = (int) objects[0];
        if (code == 0 || 1 == code) {
            Runnable task = new LevelAdvanceTask(this, code);

            if (TiliAdManager.hasTili(activity, "tl_sxzy")) {
                task.run();
            } else {
                DialogUtils.showAdDialog(activity, activity.getFloatContainer(), "tl_sxzy", new SxzyRewardCallback(this, task));
            }
        } else if (2 == code) {
            activity.finish();
        }
    }
}
