/*
 * Calls the Alipay SDK's payV2 with the order string off the UI thread, then passes the result map
 * back to the UI thread in a PayResultRunnable.
 */
package com.lz.localgamefylxl.view;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class PayTaskRunnable implements Runnable {
    public final OrderRequestCallback callback;
    public final String orderStr;
    public final String orderId;

    public PayTaskRunnable(OrderRequestCallback callback, String orderStr, String orderId) {
        this.callback = callback;
        this.orderStr = orderStr;
        this.orderId = orderId;
    }

    @Override
    public void run() {
        // The overlay's context must be an Activity, both for the SDK and for runOnUiThread.
        Activity activity = (Activity) callback.owner.getContext();
        PayTask alipay = new PayTask(activity);
        final Map<String, String> pay = alipay.payV2(orderStr, true);
        activity.runOnUiThread(new PayResultRunnable(this, pay));
    }
}
