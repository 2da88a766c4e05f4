package com.lz.localgamefylxl.activity;

import unnamed.DialogUtils;
import unnamed.PassLevelListener;
import unnamed.TiliAdManager;

class ActionHandler implements PassLevelListener {

    final SxzyActivity activity;

    public ActionHandler(SxzyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Object... objects) {
        if (objects == null || objects.length <= 0) return;

        int code = (int) objects[0];
        if (code == 0 || 1 == code) {
            Runnable task = new LevelAdvanceTask(this, code);

            if (TiliAdManager.hasTili(activity, "tl_sxzy")) {
                task.run();
            } else {
                DialogUtils.showRewardGate(activity, activity.getFloatContainer(), "tl_sxzy", new RewardCallback(this, task));
            }
        } else if (2 == code) {
            activity.finish();
        }
    }
}
