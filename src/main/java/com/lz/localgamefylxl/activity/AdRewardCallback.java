/*
 * Handles the result of a rewarded ad started from the unlock overlay. On success it marks the
 * level unlocked, hides and empties the activity's overlay container, runs the owner's launch
 * action, and reports ad stats. On error it may show a toast. Both paths reset the owner's
 * adLoading flag so the watch-ad choice works again.
 */
package com.lz.localgamefylxl.activity;

import android.view.View;

import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;

import unnamed.AdPlanManager;
import unnamed.AdStatsReporter;
import unnamed.ToastUtil;
import unnamed.GamePrefs;

public class AdRewardCallback implements AdPlanManager.AdCallback {

    public final VipUnlockListener owner;

    public AdRewardCallback(VipUnlockListener owner) {
        this.owner = owner;
    }

    @Override
    public void onError(AdErrorBean adErrorBean) {
        // Cleared first so a failed ad does not leave the watch-ad choice blocked. A null bean or
        // error code -1 shows no toast.
        owner.adLoading = false;
        if (adErrorBean != null && adErrorBean.getErrorCode() != -1) {
            ToastUtil.show("广告加载失败");
        }
    }

    @Override
    public void onSuccess(AdSuccessBean adSuccessBean) {
        GamePrefs.getInstance(owner.startLevel.activity).setGameUnlocked(owner.levelId, true);
        owner.startLevel.activity.adContainer.setVisibility(View.GONE);
        owner.startLevel.activity.adContainer.removeAllViews();
        owner.onUnlocked.run();
        owner.adLoading = false;

        if (adSuccessBean != null) {
            String codeid = adSuccessBean.getCodeid();
            String type = adSuccessBean.getType();
            int clickCnt = adSuccessBean.getClickCnt();
            AdStatsReporter.report(owner.startLevel.activity, owner.levelId, type, codeid, clickCnt);
        }
    }

    @Override
    public void onShow(AdShowBean adShowBean) {

    }
}
