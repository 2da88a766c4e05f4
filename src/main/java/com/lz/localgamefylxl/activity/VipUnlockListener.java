/*
 * Receives the overlay choice and holds the state both unlock paths share: the level id to mark
 * unlocked, the launch action, and the adLoading guard against overlapping ad requests.
 */
package com.lz.localgamefylxl.activity;

import com.lz.localgamefylxl.bean.ClickBean;

import unnamed.AdPlanManager;
import unnamed.ClickHandler;
import unnamed.ActionCallback;

/**
 * 解锁选择回调：0 看广告，1 开通VIP
 */

public class VipUnlockListener implements ActionCallback {

    public final Runnable onUnlocked;
    public final String levelId;
    /**
     * True while a rewarded ad is in flight. AdRewardCallback resets it on both success and error.
     */
    public boolean adLoading;

    public final StartLevelRunnable startLevel;

    public VipUnlockListener(StartLevelRunnable startLevel, String levelId, Runnable onUnlocked) {
        this.startLevel = startLevel;
        this.levelId = levelId;
        this.onUnlocked = onUnlocked;
        this.adLoading = false;
    }

    @Override
    public void onAction(Object... action) {
        // A null or empty action array is ignored. action[0] must be an Integer, or the cast
        // throws.
        if (action != null && action.length > 0) {
            int type = (Integer) action[0];
            if (type == 0) {
                if (adLoading) {
                    return;
                }
                adLoading = true;
                AdPlanManager.getInstance(startLevel.activity)
                        .playReward(startLevel.activity, new AdRewardCallback(this));
            } else if (type == 1) {
                // Stored before the VIP flow starts, so the activity can run it in
                // onActivityResult once payment succeeds.
                startLevel.activity.setPendingAction(new VipUnlockRunnable(this));

                ClickBean clickBean = new ClickBean();
                clickBean.setMethod("czVip");
                ClickHandler.handle(startLevel.activity, clickBean);
            }
        }
    }
}
