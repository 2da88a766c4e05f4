/*
 * Floating pay panel that shows a ware's prices and asks the server to create a QR-code order. It
 * draws the returned payment link as a QR bitmap, then polls the order once a second until it is
 * paid or expires. show() fills the labels and calls createOrder(); CreateOrderCallback parses the
 * reply and hands the link to QrCodeTask on a background executor, which encodes the bitmap and
 * posts QrCodeShower to the UI thread. QrCodeShower sets expireTime before it starts pollOrder(),
 * because pollOrder() stops once the current time passes expireTime. The shared handler,
 * timeoutTask and querying flag keep to one polling loop with at most one query in flight, and
 * dismiss() cancels the pending poll and empties the parent.
 */
package com.lz.localgamefylxl.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.VipWaresBean;
import com.opensource.svgaplayer.SVGAImageView;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ClickFilter;
import unnamed.DisplayUtils;
import unnamed.ApiClient;
import okhttp3.Request;
import unnamed.JsonUtils;
import unnamed.ErrorHandler;
import unnamed.QrCodeEncoder;
import unnamed.BackgroundExecutor;
import unnamed.ToastUtil;
import unnamed.GamePrefs;

public class QrPayFloatView extends FrameLayout {
    /**
     * Supplied by show(); pollOrder() and dismiss() post to it and remove from it, so show() must
     * run before either of them.
     */
    public Handler handler;
    /**
     * Self-rescheduling poll runnable, created on the first pollOrder() call and reused so that
     * removeCallbacks can cancel the pending post.
     */
    public Runnable timeoutTask;
    /**
     * Wall-clock millis after which polling stops; QrCodeShower sets it to the current time plus
     * the order's expiry minutes.
     */
    public long expireTime;
    /**
     * True while an order query is in flight, so the one-second ticks skip sending another request
     * until the callback clears it.
     */
    public boolean querying;

    /**
     * Host callbacks: onPaySuccess after a paid order is seen, close after the user dismisses the
     * panel.
     */
    public interface PayListener {
        void onPaySuccess();
        void close();
    }
    public PayListener listener;

    public VipWaresBean.ItemsBean item;

    public ClickFilter clickFilter;

    public TextView nPriceView;
    public TextView oPriceView;
    public TextView waresNameView;
    public SVGAImageView loadingView;
    public ImageView qrCodeView;
    public TextView msgView;

    public QrPayFloatView(@NonNull Context context) {
        this(context, null, 0);
    }

    public QrPayFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(getContext(), R.layout.view_float_qr_pay, null);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        clickFilter = new ClickFilter();
        view.findViewById(R.id.iv_close).setOnClickListener(closeClickListener);
        nPriceView = findViewById(R.id.tv_nprice);
        oPriceView = findViewById(R.id.tv_oprice);
        waresNameView = findViewById(R.id.tv_waresname);
        loadingView = findViewById(R.id.svg_loading);
        qrCodeView = findViewById(R.id.iv_qrcode);
        msgView = findViewById(R.id.tv_msg);
        // Stays hidden until QrCodeShower has a bitmap to display.
        qrCodeView.setVisibility(View.GONE);
        oPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 删除线
    }

    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    };

    /**
     * Drops clicks that ClickFilter reports as too fast. For the root or close id it dismisses the
     * panel and then tells the listener close; other ids are ignored.
     */
    public final void handleClick(View v) {
        if (clickFilter.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.fl_root || id == R.id.iv_close) {
            dismiss();
            if (listener != null) {
                listener.close();
            }

        }
    }
    /**
     * Cancels any pending poll before hiding the parent and removing all its children, which
     * detaches this view. The timeoutTask check covers a panel closed before polling began.
     */
    public final void dismiss() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.setVisibility(View.GONE);
            parent.removeAllViews();
        }
    }
    /**
     * Stores item, handler and listener first so that dismiss() and the callbacks can use them; a
     * null item closes the panel at once without calling the listener. Each non-empty text field
     * is URL-decoded and empty ones become empty strings, so a missing original price shows as the
     * currency sign alone.
     */
    public void show(VipWaresBean.ItemsBean item, Handler handler, PayListener listener) {
        this.item = item;
        this.handler = handler;
        this.listener = listener;
        if (item == null) {
            dismiss();
            return;
        }
        String waresid = item.getWaresid();
        String waresname = item.getWaresname();
        if (TextUtils.isEmpty(waresname)) {
            waresname = "";
        } else {
            waresname = URLDecoder.decode(waresname);
        }
        String nprice = item.getNprice();
        if (TextUtils.isEmpty(nprice)) {
            nprice = "";
        } else {
            nprice = URLDecoder.decode(nprice);
        }
        String oprice = item.getOprice();
        if (TextUtils.isEmpty(oprice)) {
            oprice = "";
        } else {
            oprice = URLDecoder.decode(oprice);
        }
        nPriceView.setText(nprice);
        oPriceView.setText("¥" + oprice);
        waresNameView.setText(waresname);
        createOrder(waresid);
    }
    /**
     * Posts the ware id to the create-order endpoint; CreateOrderCallback, which holds this view,
     * handles the reply.
     */
    public final void createOrder(String waresid) {
        HashMap<String, String> data = new HashMap<>();
        data.put("waresid", waresid);
        ApiClient.getInstance().sendRequest(getContext(), "https://app.example//miniapp/com/vip/pay/wx/createOrder_qr.ashx", data, "", new CreateOrderCallback(this));
    }
    /**
     * Shows the text both in the message label and as a toast.
     */
    public final void showMessage(String msg) {
        msgView.setText(msg);
        ToastUtil.show(msg);
    }

    private static class CreateOrderCallback implements ApiClient.RequestCallback {
        private final QrPayFloatView view;

        private CreateOrderCallback(QrPayFloatView view) {
            this.view = view;
        }

        @Override
        public void requestFailure(Request response, IOException exception) {
            // A network failure hides the loading animation and reports the error through
            // showMessage.
            view.loadingView.setVisibility(View.GONE);
            showTip(view, "支付二维码生成异常");
        }

        @Override
        public void requestSuccess(String json) throws Exception {
            if (TextUtils.isEmpty(json)) {
                return;
            }
            JSONObject root = new JSONObject(json);
            // Status 0 means the order was created. A missing status reads as -1 and goes to the
            // error branch, which passes the raw JSON to ErrorHandler.
            int result = JsonUtils.getInt(root, "status", -1);
            if (result == 0) {
                String orderid = JsonUtils.getString(root, "orderid", "");
                String qrcodeUrl = JsonUtils.getString(root, "code_url", "");
                qrcodeUrl = URLDecoder.decode(qrcodeUrl);
                // Validity in minutes defaults to 10 when the reply omits it.
                int expireMin = JsonUtils.getInt(root, "expire_min", 10);
                // An empty link after decoding leaves nothing to encode, so only the message is
                // shown.
                if (TextUtils.isEmpty(qrcodeUrl)) {
                    showTip(view, "支付二维码生成失败");
                } else {
                    // QR encoding runs off the UI thread; the order id travels with the task so
                    // that polling can start afterwards.
                    BackgroundExecutor.execute(new QrCodeTask(this, qrcodeUrl, expireMin, orderid));
                }
            } else {
                view.loadingView.setVisibility(View.GONE);
                ErrorHandler.handle(view.getContext(), json);
            }
        }
    }
    private static class QrCodeTask implements Runnable {
        private final CreateOrderCallback callback;
        private final String qrContent;
        private final int expireMinutes;
        private final String orderId;
        private QrCodeTask(CreateOrderCallback callback, String qrContent, int expireMinutes, String orderId) {
            this.callback = callback;
            this.qrContent = qrContent;
            this.expireMinutes = expireMinutes;
            this.orderId = orderId;
        }
        @Override
        public void run() {
            // The bitmap is 200 dp square, converted to pixels for this screen, and encoded with
            // the highest error-correction level in black on white.
            int qrSize = DisplayUtils.dp2px(callback.view.getContext(), 200.0F);
            Bitmap bitmap = QrCodeEncoder.encode(qrContent, qrSize, qrSize, ErrorCorrectionLevel.H, Color.BLACK, Color.WHITE);
            ((Activity) callback.view.getContext()).runOnUiThread(new QrCodeShower(this, bitmap));
        }
    }
    /**
     * Runs on the UI thread with the encoded bitmap.
     */
    private static class QrCodeShower implements Runnable {
        private final QrCodeTask task;
        private final Bitmap bitmap;
        private QrCodeShower(QrCodeTask task, Bitmap bitmap) {
            this.task = task;
            this.bitmap = bitmap;
        }
        @Override
        public void run() {
            // A null bitmap skips both display and polling; only the loading animation is hidden.
            if (bitmap != null) {
                task.callback.view.qrCodeView.setImageBitmap(bitmap);
                task.callback.view.qrCodeView.setVisibility(View.VISIBLE);
                // 计算过期时间
                task.callback.view.expireTime = System.currentTimeMillis() + task.expireMinutes * 60 * 1000;
                // For example, 10 expiry minutes adds 600000 ms, so an order shown at 14:03
                // displays 14:13 as the pay-before time.
                Date date = new Date(task.callback.view.expireTime);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                String dateStr = format.format(date);
                task.callback.view.msgView.setText(Html.fromHtml("请于 <font color=#ff7678>" + dateStr + "</font> 前付款"));
                // Polling starts only after expireTime is set, since pollOrder() compares the
                // current time against it.
                task.callback.view.pollOrder(task.orderId);
            }
            // Hidden whether or not a bitmap was produced.
            task.callback.view.loadingView.setVisibility(View.GONE);
        }
    }
    // 每秒轮询订单支付状态，直到支付成功或二维码过期
    public final void pollOrder(final String orderId) {
        // The runnable is built once and captures the order id of that first call.
        if (timeoutTask == null) {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    pollOrder(orderId);
                }
            };
        }
        long now = System.currentTimeMillis();
        // Once past expiry the loop ends: the message is shown and nothing is re-posted.
        if (now > expireTime) {
            showMessage("未查询到支付信息，请联系客服");
            return;
        }
        // The next tick is posted before the in-flight check, so the loop keeps ticking every
        // second while a slow query is outstanding; those ticks just return.
        handler.postDelayed(timeoutTask, 1000);
        if (querying) {
            return;
        }
        querying = true;
        HashMap<String, String> data = new HashMap<>();
        data.put("orderid", orderId);
        ApiClient.getInstance().sendRequest(getContext(), "https://app.example//miniapp/com/vip/pay/wx/queryOrder.ashx", data, "", new ApiClient.RequestCallback() {
            @Override
            public void requestSuccess(String json) throws Exception {
                // Cleared on both success and failure so the next tick can query again.
                querying = false;
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                JSONObject root = new JSONObject(json);
                // A missing paystatus counts as unpaid; only the string 1 means paid, and any
                // other value keeps polling.
                String paystatus = root.has("paystatus") ? root.getString("paystatus") : "0";
                if ("1".equals(paystatus)) {
                    // On payment, this marks VIP in GamePrefs, cancels the next tick, closes the
                    // panel and then notifies the listener.
                    GamePrefs.getInstance(getContext()).setVip(true);
                    ToastUtil.show("VIP升级成功，已开启无限畅玩");
                    handler.removeCallbacks(timeoutTask);
                    dismiss();
                    if (listener != null) {
                        listener.onPaySuccess();
                    }
                }
            }

            @Override
            public void requestFailure(Request response, IOException exception) {
                querying = false;
            }
        });
    }

    /**
     * Forwards to the given view's showMessage for the static nested callback.
     */
    private static void showTip(QrPayFloatView view, String s) {
        view.showMessage(s);
    }
}
