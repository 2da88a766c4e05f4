/*
 * Handles the outcome of the ad shown when "tl_sxzy" has no tili. On success it records the view,
 * clears the float overlay, resets usage, runs the callback's deferred task and reports stats. On
 * error it only clears the loading flag.
 */
package com.lz.localgamefylxl.activity;

import android.view.View;

import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;

import unnamed.AdStatsReporter;
import unnamed.AdPlanManager;
import unnamed.TiliAdManager;
import unnamed.ToastUtil;

class AdListener implements AdPlanManager.AdCallback {
    private final SxzyRewardCallback callback;

    public AdListener(SxzyRewardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onShow(AdShowBean bean) {

    }

    @Override
    public void onSuccess(AdSuccessBean bean) {
        TiliAdManager.recordAdShown(callback.handler.activity, "tl_sxzy");
        callback.handler.activity.getFloatContainer().setVisibility(View.GONE);
        callback.handler.activity.getFloatContainer().removeAllViews();
        TiliAdManager.resetUsage(callback.handler.activity, "tl_sxzy");
        callback.next.run();
        callback.adLoading = false;
        // By this point the deferred task has already run, so a missing bean skips only the stats
        // report.
        if (bean != null) {
            String adId = bean.getCodeid();
            String type = bean.getType();
            int clickCnt = bean.getClickCnt();
            AdStatsReporter.report(callback.handler.activity, "tl_sxzy", type, adId, clickCnt);
        }
    }

    @Override
    public void onError(AdErrorBean bean) {
        callback.adLoading = false;
        // A null bean or error code -1 clears the loading flag without showing the failure toast.
        if (bean != null && bean.getErrorCode() != -1) {
            ToastUtil.show("广告加载失败");
        }
    }
}
