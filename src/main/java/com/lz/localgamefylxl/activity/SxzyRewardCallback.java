/*
 * Handles the same two choices as SbkxRewardCallback, for an ActionHandler's activity. Choice 0
 * plays a reward ad with an AdListener and a one-request guard. Choice 1 stores a ClearFloatTask
 * as the pending action and opens czVip.
 */
package com.lz.localgamefylxl.activity;

import com.lz.localgamefylxl.bean.ClickBean;

import unnamed.AdPlanManager;
import unnamed.ClickHandler;
import unnamed.ActionCallback;

class SxzyRewardCallback implements ActionCallback {
    final ActionHandler handler;
    final Runnable next;
    /**
     * Set when a reward request starts and never cleared in this class; only the AdListener that
     * is given this object can reset it.
     */
    boolean adLoading;

    public SxzyRewardCallback(ActionHandler handler, Runnable next) {
        this.handler = handler;
        this.next = next;
        adLoading = false;
    }

    @Override
    public void onAction(Object... objects) {
        if (objects == null || objects.length <= 0) return;
        int type = (int) objects[0];
        if (type == 0) {
            if (adLoading) return;
            adLoading = true;
            AdPlanManager.getInstance(handler.activity).playReward(handler.activity, new AdListener(this));
        } else if (type == 1) {
            handler.activity.setPendingAction(new ClearFloatTask(this));
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("czVip");
            ClickHandler.handle(handler.activity, clickBean);
        }
    }
}
