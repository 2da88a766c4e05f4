/*
 * Runs an in-app Alipay purchase inside an overlay view and polls the server until it confirms
 * payment. startPay stores the item, a Handler and a close listener, then createOrder posts the
 * ware id to the server. OrderRequestCallback reads the new order, PayTaskRunnable calls the
 * Alipay SDK on a new thread, and PayResultRunnable handles the SDK result back on the UI thread.
 * A result status of 9000 shows a blocking loading dialog and starts queryOrder, which
 * QueryRetryRunnable re-runs once a second through the stored Handler. Failure, timeout and
 * confirmed payment all end in dismissView, so startPay must come first.
 */
package com.lz.localgamefylxl.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.VipWaresBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.DisplayUtils;
import unnamed.ApiClient;
import okhttp3.Request;
import unnamed.ToastUtil;

public class AliPayFloatView extends FrameLayout {
    /**
     * Item being bought; startPay sets it, and a null item closes the view at once.
     */
    public VipWaresBean.ItemsBean item;
    public Handler handler;
    /**
     * Notified only when the server reports the order as paid, just before the overlay is removed.
     */
    public CloseListener closeListener;
    public Dialog loadingDialog;
    /**
     * True while a queryOrder request awaits its response; the success and failure callbacks both
     * clear it.
     */
    public boolean querying;
    /**
     * Time the SDK reported status 9000; queryOrder measures its 10 second limit from this value.
     */
    public long lastPayTime;
    /**
     * Poll task that re-runs queryOrder; it is created on the first 9000 result and posted on
     * handler every 1000 ms.
     */
    public Runnable timeoutTask;

    public AliPayFloatView(@NonNull Context context) {
        this(context, null, 0);
    }

    public AliPayFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Tears down all payment UI: the loading dialog, any pending poll, and the host container,
     * which is hidden and emptied, so this view is removed along with its siblings.
     */
    public final void dismissView() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        ViewGroup vg = (ViewGroup) getParent();
        if (vg != null) {
            vg.setVisibility(GONE);
            vg.removeAllViews();
        }
    }

    //创建订单
    public final void createOrder(String waresid) {
        // Asks the server for a new order for this ware id; OrderRequestCallback handles the reply
        // and carries on the rest of the flow.
        HashMap<String, String> params = new HashMap<>();
        params.put("waresid", waresid);
        ApiClient.getInstance().sendRequest(getContext(), "https://api.example//miniapp/com/vip/pay/alipay/createOrder.ashx",
                params, "", new OrderRequestCallback(this));
    }

    /**
     * 显示不可取消的支付加载弹窗
     */
    public final void showLoading() {
        // The dialog is shown before its window is sized and given the loading layout; it fills
        // the width and the screen height, and because it cannot be cancelled, only dismissView
        // closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialog);
        loadingDialog = builder.create();
        loadingDialog.show();
        Window dialogWindow = loadingDialog.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenHeight(getContext()));
        dialogWindow.setContentView(R.layout.view_pay_loading);
        loadingDialog.setCancelable(false);
    }

    //启动支付宝支付流程
    public void startPay(VipWaresBean.ItemsBean item, Handler handler, CloseListener listener) {
        // The handler and listener are stored before the null check, so later polling and teardown
        // can use them.
        this.item = item;
        this.handler = handler;
        this.closeListener = listener;
        if (item == null) {
            dismissView();
            return;
        }
        createOrder(item.getWaresid());
    }

    public final void queryOrder(final String orderId) {
        // Polling gives up 10000 ms after lastPayTime, which is set when the SDK returns 9000.
        // Nothing is rescheduled after this, and the view closes.
        if (System.currentTimeMillis() - lastPayTime > 10000) {
            ToastUtil.show(getContext(), "未查询到支付信息，请联系客服");
            dismissView();
            return;
        }
        // At most one query is in flight at a time. Both callbacks clear the flag; meanwhile the
        // next query is still scheduled.
        if (querying) {
            handler.postDelayed(timeoutTask, 1000);
            return;
        }
        querying = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("orderid", orderId);
        ApiClient.getInstance().sendRequest(getContext(), "https://api.example//miniapp/com/vip/pay/alipay/queryOrder.ashx",
                params, "", new ApiClient.RequestCallback() {
                    @Override
                    public void requestSuccess(String str) throws Exception {
                        querying = false;
                        // An empty body only clears the flag, so the poll already posted simply
                        // tries again.
                        if (TextUtils.isEmpty(str)) {
                            return;
                        }
                        JSONObject json = new JSONObject(str);
                        // A missing paystatus counts as unpaid ("0"); only "1" ends polling, and
                        // dismissView then removes the posted poll.
                        String paystatus = json.has("paystatus") ? json.getString("paystatus") : "0";
                        if ("1".equals(paystatus)) {
                            if (closeListener != null) {
                                closeListener.onClose();
                            }
                            dismissView();
                        }
                    }

                    @Override
                    public void requestFailure(Request r, IOException e) {
                        querying = false;
                    }
                });
        // The next poll is posted right after the request is sent rather than after its reply, so
        // queries run once a second whatever the response time.
        handler.postDelayed(timeoutTask, 1000);
    }

    public interface CloseListener {
        void onClose();
    }

    /**
     * Inner class, so it is built through an AliPayFloatView instance; it copies the three known
     * keys from the SDK result map and leaves them null when the map is null or lacks them.
     */
    public class PayResult {
        public String resultStatus;
        public String result;
        public String memo;

        public PayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        public String getResult() {
            return result;
        }

        public String getResultStatus() {
            return resultStatus;
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

    }
}
