/*
 * Routes the result page's button actions for SbkxActivity. A replay or next-level choice becomes
 * a LevelUnlockRunnable. That runnable runs at once when TiliAdManager.hasTili reports true for
 * "tl_sbkx"; otherwise it runs only after a reward ad shown through an SbkxRewardCallback.
 */
package com.lz.localgamefylxl.activity;

import unnamed.ActionCallback;
import unnamed.DialogUtils;
import unnamed.TiliAdManager;

public class AdFlowHandler implements ActionCallback {
    public final SbkxActivity activity;

    public AdFlowHandler(SbkxActivity activity) {
        this.activity = activity;
    }

    // 0 replays the level, 1 moves to the next level, 2 leaves the page
    @Override
    public void onAction(Object... objects) {
        if (objects != null && objects.length > 0) {
            // The first argument must be a boxed Integer, or this cast throws; any value other
            // than 0, 1 or 2 is ignored.
            int type = (int) objects[0];
            if (0 == type || 1 == type) {
                LevelUnlockRunnable runnable = new LevelUnlockRunnable(this, type);
                if (TiliAdManager.hasTili(activity, "tl_sbkx")) {
                    runnable.run();
                } else {
                    DialogUtils.showAdDialog(activity, activity.flFloat, "tl_sbkx", new SbkxRewardCallback(this, runnable));
                }
            } else if (2 == type) {
                activity.finish();
            }
        }
    }
}
