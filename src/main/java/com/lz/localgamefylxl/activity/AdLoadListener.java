/*
 * Handles the reward-ad result for one SbkxRewardCallback. On success it records the ad, closes
 * the overlay, resets the "tl_sbkx" usage, grants the reward and reports stats. On error it only
 * frees the callback for another attempt.
 */
package com.lz.localgamefylxl.activity;

import android.view.View;

import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;

import unnamed.AdPlanManager;
import unnamed.AdStatsReporter;
import unnamed.TiliAdManager;
import unnamed.ToastUtil;

/**
 * Receives the reward-ad outcome for one SbkxRewardCallback.
 */
public class AdLoadListener implements AdPlanManager.AdCallback {
    public final SbkxRewardCallback callback;

    public AdLoadListener(SbkxRewardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onShow(AdShowBean adShowBean) {

    }

    @Override
    public void onError(AdErrorBean adErrorBean) {
        // Clearing adLoading lets the callback request the ad again; a null bean or an error code
        // of -1 clears it without showing a toast.
        callback.adLoading = false;
        if (adErrorBean != null && adErrorBean.getErrorCode() != -1) {
            ToastUtil.show("广告加载失败");
        }
    }

    @Override
    public void onSuccess(AdSuccessBean adSuccessBean) {
        TiliAdManager.recordAdShown(callback.handler.activity, "tl_sbkx");
        callback.handler.activity.flFloat.setVisibility(View.GONE);
        callback.handler.activity.flFloat.removeAllViews();
        TiliAdManager.resetUsage(callback.handler.activity, "tl_sbkx");
        // The reward runs only after the overlay is emptied and usage is reset, and adLoading
        // stays true until the reward action returns.
        callback.rewardAction.run();
        callback.adLoading = false;
        if (adSuccessBean != null) {
            String id = adSuccessBean.getCodeid();
            String type = adSuccessBean.getType();
            int clickCnt = adSuccessBean.getClickCnt();
            AdStatsReporter.report(callback.handler.activity, "tl_sbkx", type, id, clickCnt);
        }
    }
}
