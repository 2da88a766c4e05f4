/*
 * Presents a purchase sheet for one VIP item, lets the user pick one of three payment paths and
 * starts the chosen one. setData fills in the name and prices and must run before goPay, which
 * does nothing while waresItem is null. Paths 1 and 2 hand off to AliPayFloatView and
 * QrPayFloatView, which are added inside floatContainer. Path 0 asks the server for an order and
 * launches WeChat with it. Each success route ends with dismiss() followed by
 * PayTypeListener.onPaySuccess. The shared handler is passed on to the child views and also delays
 * the reset of the requesting flag.
 */
package com.lz.localgamefylxl.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.activity.IndexActivity;
import com.lz.localgamefylxl.bean.VipWaresBean;
import com.lz.localgamefylxl.bean.WxPayCreateOrderBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import unnamed.ActivityStack;
import unnamed.AppFileUtils;
import unnamed.ClickFilter;
import unnamed.ErrorHandler;
import unnamed.ApiClient;
import okhttp3.Request;
import unnamed.PayReturnListener;
import unnamed.ToastUtil;
import unnamed.ViewUtils;

public class SelectPayTypeFloatView extends FrameLayout {
    /**
     * Set by setData and passed to the QR and AliPay child views. It may be null, in which case
     * requesting is cleared at once after a WeChat order response.
     */
    public Handler handler;
    public VipWaresBean.ItemsBean waresItem;
    public TextView nPriceView;
    public TextView oPriceView;
    public TextView waresNameView;
    /**
     * Holds the raw value given to selectPayType; goPay treats any value other than 1 or 2 as the
     * WeChat path.
     */
    public int payType;
    public View wxOffView;
    public View zfbOffView;
    public View qrOffView;
    public ImageView wxOkView;
    public ImageView zfbOkView;
    public ImageView qrOkView;
    /**
     * True from the moment a WeChat order request is sent until it fails, or shortly after it
     * succeeds; while true, payWithWechat ignores further taps.
     */
    public boolean requesting;
    /**
     * Parent for the QR and AliPay child views that are layered over this sheet.
     */
    public FrameLayout floatContainer;
    public PayTypeListener listener;

    public SelectPayTypeFloatView(@NonNull Context context) {
        this(context, null, 0);
    }

    public SelectPayTypeFloatView(@NonNull Context context, @Nullable AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(getContext(), R.layout.view_float_select_paytype, null);

        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Must exist before the listeners below are attached, because every tap passes through
        // clickGuard; clickListener itself is already non-null here because field initializers run
        // before this constructor body.
        clickGuard = new ClickFilter();

        view.findViewById(R.id.iv_close).setOnClickListener(clickListener);

        nPriceView = findViewById(R.id.tv_nprice);
        oPriceView = findViewById(R.id.tv_oprice);
        waresNameView = findViewById(R.id.tv_waresname);
        // Draws the old price crossed out beside the new one.
        oPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        findViewById(R.id.ll_pay_type_wx).setOnClickListener(clickListener);
        findViewById(R.id.ll_pay_type_zfb).setOnClickListener(clickListener);
        findViewById(R.id.ll_pay_type_qr).setOnClickListener(clickListener);
        wxOffView = findViewById(R.id.v_pay_type_wx_off);
        zfbOffView = findViewById(R.id.v_pay_type_zfb_off);
        qrOffView = findViewById(R.id.v_pay_type_qr_off);
        wxOkView = findViewById(R.id.iv_pay_type_wx_ok);
        zfbOkView = findViewById(R.id.iv_pay_type_zfb_ok);
        qrOkView = findViewById(R.id.iv_pay_type_qr_ok);
        // Starts with path 0 selected so that exactly one indicator is marked before the first
        // tap.
        selectPayType(0);
        findViewById(R.id.btn_go_pay).setOnClickListener(clickListener);

        floatContainer = findViewById(R.id.fl_float);

        WXAPIFactory.createWXAPI(context, "YOUR_APP_ID", false).registerApp("YOUR_APP_ID");
    }

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onPayViewClick(v);
        }
    };
    public ClickFilter clickGuard;

    /**
     * Single dispatcher for every tap; a tap that ClickFilter judges too fast is dropped before
     * any action.
     */
    public final void onPayViewClick(View v) {
        if (clickGuard.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.fl_root || id == R.id.iv_close) {
            // dismiss runs before listener.close, so the sheet is already detached when the
            // listener reacts.
            dismiss();
            if (listener != null) {
                listener.close();
            }
        } else if (id == R.id.ll_pay_type_wx) {
            selectPayType(0);
        } else if (id == R.id.ll_pay_type_zfb) {
            selectPayType(1);
        } else if (id == R.id.ll_pay_type_qr) {
            selectPayType(2);
        } else if (id == R.id.btn_go_pay) {
            goPay();
        }
    }

    /**
     * Hides the parent and removes all of its children, including this view and anything else it
     * holds; does nothing when the view is not attached.
     */
    public final void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.setVisibility(GONE);
            parent.removeAllViews();
        }
    }

    /**
     * Exactly one ok icon is shown with its off overlay hidden, while the other two show their off
     * overlay. Any type other than 1 or 2, such as 5, takes the last branch and marks WeChat while
     * payType keeps 5, which goPay also routes to WeChat.
     */
    public final void selectPayType(int type) {
        payType = type;
        if (type == 1) {
            wxOkView.setVisibility(GONE);
            wxOffView.setVisibility(VISIBLE);

            zfbOkView.setVisibility(VISIBLE);
            zfbOffView.setVisibility(GONE);

            qrOkView.setVisibility(GONE);
            qrOffView.setVisibility(VISIBLE);
        } else if (type == 2) {
            wxOkView.setVisibility(GONE);
            wxOffView.setVisibility(VISIBLE);

            zfbOkView.setVisibility(GONE);
            zfbOffView.setVisibility(VISIBLE);

            qrOkView.setVisibility(VISIBLE);
            qrOffView.setVisibility(GONE);
        } else {
            wxOkView.setVisibility(VISIBLE);
            wxOffView.setVisibility(GONE);

            zfbOkView.setVisibility(GONE);
            zfbOffView.setVisibility(VISIBLE);

            qrOkView.setVisibility(GONE);
            qrOffView.setVisibility(VISIBLE);
        }
    }

    /**
     * All three arguments are stored before the null check, so a null item still replaces the
     * previous handler and listener and then dismisses the sheet.
     */
    public void setData(VipWaresBean.ItemsBean waresItem,
                        Handler handler,
                        PayTypeListener listener) {
        this.waresItem = waresItem;
        this.handler = handler;
        this.listener = listener;

        if (waresItem == null) {
            dismiss();
            return;
        }

        waresItem.getWaresid();
        String wName = waresItem.getWaresname();
        if (TextUtils.isEmpty(wName)) {
            wName = "";
        } else {
            // Each non-empty field is URL-decoded before display; a null or empty field becomes
            // "".
            wName = URLDecoder.decode(wName);
        }

        String nPrice = waresItem.getNprice();
        if (TextUtils.isEmpty(nPrice)) {
            nPrice = "";
        } else {
            nPrice = URLDecoder.decode(nPrice);
        }

        String oPrice = waresItem.getOprice();
        if (TextUtils.isEmpty(oPrice)) {
            oPrice = "";
        } else {
            oPrice = URLDecoder.decode(oPrice);
        }

        nPriceView.setText(nPrice);
        // The ¥ prefix is added even when oPrice is empty, so a missing old price shows just ¥.
        oPriceView.setText("¥" + oPrice);
        waresNameView.setText(wName);
    }

    public Gson gson = new Gson();

    public final void goPay() {
        if (waresItem == null) {
            return;
        }
        // A canbuy of "0" blocks the purchase and shows the URL-decoded buymsg if there is one;
        // any other value, including null, goes on to payment.
        if ("0".equals(waresItem.getCanbuy())) {
            String buyMsg = waresItem.getBuymsg();
            if (!TextUtils.isEmpty(buyMsg)) {
                ToastUtil.show(URLDecoder.decode(buyMsg));
            }
            return;
        }

        if (payType == 1) {
            //支付宝
            showAliPay();
        } else if (payType == 2) {
            //二维码
            showQrPay();
        } else {
            payWithWechat();
        }
    }

    public final void showQrPay() {
        // A new QR view is built on each tap and added to floatContainer after show() is called on
        // it.
        final QrPayFloatView payView = new QrPayFloatView(getContext());
        payView.show(waresItem, handler, new QrPayFloatView.PayListener() {
            @Override
            public void onPaySuccess() {
                dismiss();
                if (listener != null) {
                    listener.onPaySuccess();
                }
            }

            @Override
            public void close() {

            }
        });
        ViewUtils.addView(floatContainer, payView);
    }

    public final void showAliPay() {
        final AliPayFloatView aliPayFloatView = new AliPayFloatView(getContext());
        // Closing the AliPay view dismisses this sheet and then calls listener.onPaySuccess.
        aliPayFloatView.startPay(waresItem, handler, new AliPayFloatView.CloseListener() {
            @Override
            public void onClose() {
                dismiss();
                if (listener != null) {
                    listener.onPaySuccess();
                }
            }
        });
        ViewUtils.addView(floatContainer, aliPayFloatView);
    }

    public final void payWithWechat() {
        // The install check comes before the requesting flag is set, so a missing client never
        // leaves the flag stuck at true.
        if (!AppFileUtils.isAppInstalled(getContext(), "com.tencent.mm")) {
            ToastUtil.show("您的设备未安装微信客户端");
            return;
        }
        if (requesting) {
            return;
        }
        // Set before sending and cleared in both callbacks, so two quick taps produce only one
        // order request.
        requesting = true;
        HashMap<String, String> params = new HashMap<>();
        // waresid is the only parameter sent to create the order.
        params.put("waresid", waresItem.getWaresid());
        ApiClient.getInstance().sendRequest(getContext(),
            "https://app.service-host.example//miniapp/com/vip/pay/wx/createOrder.ashx",
            params,
            "", new ApiClient.RequestCallback() {
                @Override
                public void requestSuccess(String s) throws Exception {
                    // The flag is cleared 3000 ms after a response arrives, not immediately. This
                    // keeps a quick retry from creating a second order while WeChat is opening.
                    // Without a handler it is cleared at once.
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requesting = false;
                            }
                        }, 3000);
                    } else {
                        requesting = false;
                    }
                    // The flag reset is scheduled before these checks, so every early return below
                    // still releases requesting.
                    if (TextUtils.isEmpty(s)) {
                        return;
                    }
                    final WxPayCreateOrderBean wxPayCreateOrderBean =
                        gson.fromJson(s, WxPayCreateOrderBean.class);
                    if (wxPayCreateOrderBean == null) {
                        return;
                    }
                    int status = wxPayCreateOrderBean.getStatus();
                    // Status 0 means an order was created; any other status passes the raw
                    // response to ErrorHandler.
                    if (status == 0) {
                        //获取订单信息
                        WxPayCreateOrderBean.OrderDataBean orderData =
                            wxPayCreateOrderBean.getOrderData();
                        if (orderData == null) {
                            return;
                        }
                        String appId = orderData.getAppid();
                        String partnerId = orderData.getPartnerid();
                        String prePayId = orderData.getPrepayid();
                        String packageValue = orderData.getPackagevalue();
                        String noncestr = orderData.getNoncestr();
                        String time = orderData.getTimestamp();
                        String sign = orderData.getSign();
                        String orderId = orderData.getOrderid();
                        // All eight order fields must be non-empty; if any is missing, the method
                        // returns silently without launching WeChat or showing a message.
                        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(partnerId) ||
                            TextUtils.isEmpty(prePayId) ||
                            TextUtils.isEmpty(packageValue) ||
                            TextUtils.isEmpty(noncestr) || TextUtils.isEmpty(time) ||
                            TextUtils.isEmpty(sign) ||
                            TextUtils.isEmpty(orderId)
                        ) {
                            return;
                        }
                        // Registers with the appId taken from the server response, not with the id
                        // used in the constructor.
                        IWXAPI wxapi = WXAPIFactory.createWXAPI(getContext(), appId, false);
                        wxapi.registerApp(appId);
                        PayReq req = new PayReq();
                        req.appId = appId;
                        req.partnerId = partnerId;
                        // prepayId, packageValue and sign are URL-decoded, while appId, partnerId,
                        // nonceStr and timeStamp are used as received.
                        req.prepayId = URLDecoder.decode(prePayId);
                        req.packageValue = URLDecoder.decode(packageValue);
                        req.nonceStr = noncestr;
                        req.timeStamp = time;
                        req.sign = URLDecoder.decode(sign);
                        // extData carries the server's orderId along with the pay request.
                        req.extData = orderId;
                        wxapi.sendReq(req);

                        // A return listener is installed only when IndexActivity is found on
                        // ActivityStack; if it is not found, this sheet is not dismissed by the
                        // WeChat return.
                        Activity activity =
                            ActivityStack.getInstance().findActivity(IndexActivity.class);
                        if (activity != null) {
                            IndexActivity indexActivity = (IndexActivity) activity;
                            indexActivity.setPayReturnListener(new PayReturnListener() {
                                @Override
                                public void onReturn() {
                                    dismiss();
                                    if (listener != null) {
                                        listener.onPaySuccess();
                                    }
                                }
                            });
                        }
                    } else {
                        ErrorHandler.handle(getContext(), s);
                    }
                }

                @Override
                public void requestFailure(Request response, IOException e) {
                    // A network failure clears the flag at once and shows no message.
                    requesting = false;
                }
            });
    }

    /**
     * Callback to the owner: onPaySuccess follows any completed payment path, and close follows a
     * tap on the close or root view.
     */
    public interface PayTypeListener {
        void onPaySuccess();

        void close();
    }
}
