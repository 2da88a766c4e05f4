/*
 * Handles the server's reply to order creation. An empty body, a non-zero status, or a missing
 * order id or order string closes the overlay. A good reply starts the Alipay SDK on a new thread
 * through PayTaskRunnable.
 */
package com.lz.localgamefylxl.view;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URLDecoder;

import org.json.JSONObject;

import unnamed.ApiClient;
import okhttp3.Request;
import unnamed.JsonUtils;
import unnamed.ErrorHandler;
import unnamed.ToastUtil;

public class OrderRequestCallback implements ApiClient.RequestCallback {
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
        // A missing status reads as -1, so it goes to ErrorHandler like any other failure code.
        int status = JsonUtils.getInt(json, "status", -1);
        if (status == 0) {
            String orderId = json.has("orderid") ? json.getString("orderid") : "";
            String orderStr = json.has("orderStr") ? json.getString("orderStr") : "";
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(orderStr)) {
                ToastUtil.show("支付订单创建失败，请稍后再试");
                owner.dismissView();
                return;
            }
            // The order string arrives URL-encoded and is decoded before it is passed to the SDK.
            orderStr = URLDecoder.decode(orderStr);
            PayTaskRunnable runnable = new PayTaskRunnable(this, orderStr, orderId);
            new Thread(runnable).start();
        } else {
            ErrorHandler.handle(owner.getContext(), str);
            owner.dismissView();
        }
    }

    @Override
    public void requestFailure(Request r, IOException e) {
        //订单创建失败
        owner.dismissView();
    }
}
