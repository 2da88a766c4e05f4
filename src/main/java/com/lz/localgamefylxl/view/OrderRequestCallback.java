package com.lz.localgamefylxl.view;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URLDecoder;

import org.json.JSONObject;

import unnamed.HttpClient;
import unnamed.HttpResponse;
import unnamed.JsonUtil;
import unnamed.ResponseHelper;
import unnamed.ToastUtils;

/**
 * Handles the createOrder response. A usable order starts the Alipay SDK on a background thread.
 * Anything else closes the payment view.
 */
public class OrderRequestCallback implements HttpClient.HttpCallback {
    public final AliPayFloatView owner;

    public OrderRequestCallback(AliPayFloatView owner) {
        this.owner = owner;
    }

    @Override
    public void requestSuccess(String str) throws Exception {
        if (TextUtils.isEmpty(str)) {
            owner.dismissView();
            return;
        }
        JSONObject json = new JSONObject(str);
        // A status of 0 means the order was created. A missing status reads as -1 and is treated
        // as a failure.
        int status = JsonUtil.getInt(json, "status", -1);
        if (status == 0) {
            String orderId = json.has("orderid") ? json.getString("orderid") : "";
            String orderStr = json.has("orderStr") ? json.getString("orderStr") : "";
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(orderStr)) {
                ToastUtils.showMessage("支付订单创建失败，请稍后再试");
                owner.dismissView();
                return;
            }
            // orderStr arrives URL-encoded and is decoded before it is passed to payV2.
            orderStr = URLDecoder.decode(orderStr);
            PayTaskRunnable runnable = new PayTaskRunnable(this, orderStr, orderId);
            // payV2 blocks, so it runs off the main thread.
            new Thread(runnable).start();
        } else {
            ResponseHelper.handleFailure(owner.getContext(), str, true);
            owner.dismissView();
        }
    }

    @Override
    public void requestFailure(HttpResponse r, IOException e) {
        //订单创建失败
        owner.dismissView();
    }
}
