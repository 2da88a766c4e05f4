/*
 * Handles the WeChat SDK callback that follows a payment. onCreate hands the launch intent to the
 * SDK, which calls onResp. A successful pay response shows a blocking loading dialog and polls the
 * server about once a second with the order id from extData. Polling stops when the server reports
 * the order paid or when 10 seconds have passed since payStartTime. Every exit goes through
 * dismissAndFinish; a confirmed payment also runs the IndexActivity listeners once each.
 */
package com.lz.fylxl.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.activity.IndexActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ActivityStack;
import unnamed.DisplayUtils;
import unnamed.RewardCallback;
import okhttp3.Request;
import unnamed.ToastUtil;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler{

    public IWXAPI wxApi;
    public Handler handler;
    public Runnable queryRunnable;
    /**
     * True while a query request waits for its reply; queryOrder sets it and either callback
     * clears it.
     */
    public boolean queryRunning;
    /**
     * Polling start time, set in onResp just before the first query; queryOrder measures its
     * 10-second limit from here.
     */
    public long payStartTime;
    public Dialog progressDialog;

    /**
     * The dialog is shown before its window is sized and given a layout. Width -1 is match-parent
     * and the height is the full screen, so the loading view covers the page, and
     * setCancelable(false) stops back press from closing it.
     */
    public final void showPayingDialog(){
        progressDialog = new AlertDialog.Builder(this, R.style.TransparentDialog).create();
        progressDialog.show();
        Window window = progressDialog.getWindow();
        int screenHeight = DisplayUtils.getScreenHeight(this);
        window.setLayout(-1, screenHeight);
        window.setContentView(R.layout.dialog_use_gold_loading);
        progressDialog.setCancelable(false);
    }

    /**
     * The null checks let this run on any path, even before the dialog or handler exist. Removing
     * the runnable stops a scheduled poll from firing after the page closes.
     */
    public final void dismissAndFinish() {
        if (progressDialog != null){
            progressDialog.dismiss();
        }
        if (handler != null){
            if (queryRunnable != null){
                handler.removeCallbacks(queryRunnable);
            }
        }
        finish();
    }

    // 轮询订单支付状态，超过10秒仍未查到则提示并关闭
    public final void queryOrder(String orderId){
        // Example: a call 10001 ms after payStartTime shows the toast and closes. Because polls
        // are spaced 1000 ms apart, roughly ten queries are tried.
        long payTime = System.currentTimeMillis() - payStartTime;
        if (payTime > 10000){
            ToastUtil.show(this, "未查询到支付信息，请联系客服");
            dismissAndFinish();
            return;
        }
        // Only one query request is in flight at a time. Both callbacks clear the flag; meanwhile
        // the next poll is still scheduled.
        if (queryRunning){
            handler.postDelayed(queryRunnable, 1000);
            return;
        }
        queryRunning = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("orderid", orderId);
        ApiClient.getInstance().sendRequest(this, "https://server.example//miniapp/com/vip/pay/wx/queryOrder.ashx",
                params, "", new ApiClient.RequestCallback() {
                    @Override
                    public void requestSuccess(String response) throws Exception {
                        queryRunning = false;
                        if (TextUtils.isEmpty(response)){
                            return;
                        }
                        JSONObject object = new JSONObject(response);
                        // A missing paystatus counts as unpaid, so the reply is dropped and the
                        // already scheduled poll asks again.
                        String payStatus = object.has("paystatus") ? object.getString("paystatus") : "0";
                        if ("1".equals(payStatus)){
                            dismissAndFinish();
                            Activity activity = ActivityStack.getInstance().findActivity(IndexActivity.class);
                            if (activity != null){
                                IndexActivity indexActivity = (IndexActivity) activity;
                                RewardCallback callback = indexActivity.getSuccessCallback();
                                if (callback != null){
                                    callback.onSuccess();
                                    // Each listener is cleared after use, so one payment fires it
                                    // once.
                                    indexActivity.setSuccessCallback(null);
                                }
                                if (indexActivity.payReturnListener != null){
                                    indexActivity.payReturnListener.onReturn();
                                    indexActivity.setPayReturnListener(null);
                                }
                            }
                        }
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
                        // A network failure only releases the flag; the scheduled poll retries
                        // until the time limit.
                        queryRunning = false;
                    }
                });
        // The next poll is queued right after sending, not after the reply, so polls keep a
        // one-second pace however slow the server is.
        handler.postDelayed(queryRunnable, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the SDK result from the intent and calls onReq or onResp on this
        // object.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        int resultType = baseResp.getType();
        // Any response whose type is not 5 closes the page without a message.
        if (resultType != 5){
            dismissAndFinish();
        }else {
            int errCode = baseResp.errCode;
            if (errCode == BaseResp.ErrCode.ERR_OK) {      //支付成功
                showPayingDialog();
                // extData carries the order id; without it there is nothing to poll, so the page
                // closes right after the dialog appears.
                final String extData = ((PayResp) baseResp).extData;
                if (TextUtils.isEmpty(extData)){
                    dismissAndFinish();
                }else {
                    payStartTime = System.currentTimeMillis();
                    if (handler == null){
                        handler = new Handler(Looper.getMainLooper());
                    }
                    // The runnable captures the extData of the response that created it and is
                    // reused by every later poll.
                    if (queryRunnable == null){
                        queryRunnable = new Runnable() {
                            @Override
                            public void run() {
                                queryOrder(extData);
                            }
                        };
                    }
                    queryOrder(extData);
                }
            }else if(errCode == BaseResp.ErrCode.ERR_COMM){
                ToastUtil.show(this, "支付异常，请联系客服");
                dismissAndFinish();
            }else {
                ToastUtil.show(this, "支付失败");
                dismissAndFinish();
            }
        }
    }
}
