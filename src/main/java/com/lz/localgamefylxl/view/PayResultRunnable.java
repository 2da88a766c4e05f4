/*
 * Runs on the UI thread with the SDK's result map and either starts polling the server for
 * confirmation or closes the overlay with a failure message.
 */
package com.lz.localgamefylxl.view;

import android.text.TextUtils;

import java.util.Map;

import unnamed.ToastUtil;

public class PayResultRunnable implements Runnable {
    public final PayTaskRunnable task;
    public final Map resultMap;

    public PayResultRunnable(PayTaskRunnable task, Map resultMap) {
        this.task = task;
        this.resultMap = resultMap;
    }

    @Override
    public void run() {
        AliPayFloatView.PayResult payResult = task.callback.owner.new PayResult(resultMap);
        String resultInfo = payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            task.callback.owner.showLoading();
            task.callback.owner.lastPayTime = System.currentTimeMillis();
            // The poll task is created once and reused, so a later 9000 result keeps the same task
            // that dismissView removes.
            if (task.callback.owner.timeoutTask == null) {
                task.callback.owner.timeoutTask = new QueryRetryRunnable(this);
            }
            task.callback.owner.queryOrder(task.orderId);
        } else {
            ToastUtil.show("支付失败");
            task.callback.owner.dismissView();
        }
    }
}
