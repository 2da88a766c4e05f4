/*
 * Acts on the two buttons of a gate popup for the AdFlowHandler's activity. Choice 0 plays one
 * reward ad through AdPlanManager and ignores repeat taps while it loads. Choice 1 stores a
 * pending action on the activity and opens the czVip purchase through ClickHandler. Both paths
 * pass this object to the helper they create, which gives that helper access to rewardAction and
 * adLoading.
 */
package com.lz.localgamefylxl.activity;

import com.lz.localgamefylxl.bean.ClickBean;

import unnamed.AdPlanManager;
import unnamed.ClickHandler;
import unnamed.ActionCallback;

/**
 * Handles the gate popup choice and runs rewardAction once the ad or payment goes through.
 */
public class SbkxRewardCallback implements ActionCallback {
    public final AdFlowHandler handler;
    public final Runnable rewardAction;
    /**
     * True while a reward ad request is in flight. AdLoadListener clears it on error and on
     * success.
     */
    public boolean adLoading;

    public SbkxRewardCallback(AdFlowHandler handler, Runnable rewardAction) {
        this.handler = handler;
        this.rewardAction = rewardAction;
        adLoading = false;
    }

    // 0 watches a reward ad, 1 opens the VIP purchase
    @Override
    public void onAction(Object... objects) {
        if (objects != null && objects.length > 0) {
            // The first argument must be a boxed Integer, or the cast throws ClassCastException.
            // Values other than 0 and 1 are ignored.
            int choice = (int) objects[0];
            if (0 == choice) {
                // A second tap while an ad is loading is ignored, so only one request is active.
                if (adLoading) {
                    return;
                }
                adLoading = true;
                AdPlanManager.getInstance(handler.activity).playReward(handler.activity, new AdLoadListener(this));
            } else if (1 == choice) {
                // The action is only stored here. It runs later if onActivityResult sees request
                // code 1 with RESULT_OK and paysuccess true.
                handler.activity.setPendingAction(new AdCloseRunnable(this));
                // The VIP path does not check adLoading, so a purchase can start while an ad is
                // still loading.
                ClickBean clickBean = new ClickBean();
                clickBean.setMethod("czVip");
                ClickHandler.handle(handler.activity, clickBean);
            }
        }
    }
}
