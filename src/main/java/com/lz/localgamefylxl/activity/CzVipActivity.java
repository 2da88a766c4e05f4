/*
 * Shows the VIP purchase page: it loads up to three VIP packages into fixed slots, fetches the
 * user's VIP status when logged in with WeChat, and starts a WeChat Pay order for the chosen
 * package. A tap on the open button runs a chain of checks: WeChat installed, a package selected,
 * logged in, and the package buyable. It then creates an order and hands the signed prepay data to
 * the WeChat SDK. The shared fields selectedWaresView, paying and handler tie the click path, the
 * async callbacks and finish together. IndexActivity supplies the confirmation mode and receives
 * the payment-success callback.
 */
package com.lz.localgamefylxl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.ClickBean;
import com.lz.localgamefylxl.bean.UserAccountBean;
import com.lz.localgamefylxl.bean.VipInfoBean;
import com.lz.localgamefylxl.bean.VipWaresBean;
import com.lz.localgamefylxl.bean.WxPayCreateOrderBean;
import com.lz.localgamefylxl.view.CheckBoxView;
import com.lz.localgamefylxl.view.CzVipWaresView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionCallback;
import unnamed.ActivityStack;
import unnamed.ApiClient;
import unnamed.AppFileUtils;
import unnamed.ClickHandler;
import unnamed.DisplayUtils;
import unnamed.FloatViewHelper;
import unnamed.GamePrefs;
import unnamed.LoginCallback;
import unnamed.OnViewClickListener;
import unnamed.PurchaseChecker;
import okhttp3.Request;
import unnamed.ErrorHandler;
import unnamed.RewardCallback;
import unnamed.RewardManager;
import unnamed.StatusBarUtils;
import unnamed.ToastUtil;

/**
 * 充值VIP界面
 */
public class CzVipActivity extends BaseActivity {

    public int statusBarHeight;

    /**
     * Every clickable view on the page shares this listener, so all taps funnel into handleClick
     * and its rapid-click filter.
     */
    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            handleClick(v);
        }
    };

    /**
     * Fixed package slots that loadVipWares fills in list order; the dividers sit before slots 2
     * and 3 and are hidden along with them.
     */
    public CzVipWaresView waresView1, waresView2, waresView3;
    public View divider2, divider3;
    //当前选中的商品
    public CzVipWaresView selectedWaresView;
    //VIP信息文本
    public TextView vipInfoText;
    /**
     * Host for the overlays FloatViewHelper draws here: the WeChat login view and the payment
     * confirmation view.
     */
    public FrameLayout floatLayout;
    //VIP商品
    public List<VipWaresBean.ItemsBean> wares;
    //不需要二次确认的区域
    public LinearLayout notConfirmArea;
    //需要二次确认的区域
    public LinearLayout needConfirmArea;
    /**
     * Read only when entryType is "1"; in that mode payment is refused until it is checked.
     */
    public CheckBoxView xieyiCheckBox;
    //支付流程的入口类型
    public String entryType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_czvip);

        initViews();
    }

    @Override
    public void finish() {
        // Runs before super.finish, so a registered reward callback learns of the purchase while
        // this page is still finishing.
        if (PurchaseChecker.isPurchased(this) && RewardManager.getInstance().getCallback() != null) {
            RewardManager.getInstance().getCallback().onSuccess();
        }
        // Callers that opened this page with request code 1 read the purchase from "paysuccess".
        if (PurchaseChecker.isPurchased(this)) setResult(RESULT_OK, new android.content.Intent().putExtra("paysuccess", true));
        super.finish();

        //移除所有回调
        if (handler != null) {
            // Also cancels a pending 3-second reset of paying, so no delayed task touches this
            // activity after it closes.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public final void initViews() {
        DisplayUtils.setupScreen(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarDarkMode(this, true);
        statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.ll_kefu).setOnClickListener(clickListener);
        vipInfoText = findViewById(R.id.tv_vip_info);
        waresView1 = findViewById(R.id.fl_cz1);
        waresView2 = findViewById(R.id.fl_cz2);
        waresView3 = findViewById(R.id.fl_cz3);
        waresView1.setOnClickListener(clickListener);
        waresView2.setOnClickListener(clickListener);
        waresView3.setOnClickListener(clickListener);

        divider2 = findViewById(R.id.view_cz_jiange2);
        divider3 = findViewById(R.id.view_cz_jiange3);

        findViewById(R.id.tvKaiTong).setOnClickListener(clickListener);
        floatLayout = findViewById(R.id.fl_float);

        // Asynchronous; its callback binds packages into the slot views found just above and may
        // auto-select slot 1.
        loadVipWares();

        notConfirmArea = findViewById(R.id.ll_not_confirm_area);
        TextView huiyuanxieyiTextView = findViewById(R.id.tv_huiyuanxieyi);//会员服务协议
        TextView yonghuxieyiTextView = findViewById(R.id.tv_yonghuxieyi);//用户协议
        huiyuanxieyiTextView.setOnClickListener(clickListener);
        yonghuxieyiTextView.setOnClickListener(clickListener);

        needConfirmArea = findViewById(R.id.ll_need_confirm_area);//会员服务协议
        xieyiCheckBox = findViewById(R.id.cb_xieyi);//是否同意会员服务协议
        TextView huiyuanxieyi2TextView = findViewById(R.id.tv_huiyuanxieyi_confirm);//会员服务协议
        huiyuanxieyi2TextView.setOnClickListener(clickListener);

        //由首页决定是否需要二次确认
        Activity activity = ActivityStack.getInstance().findActivity(IndexActivity.class);
        // If IndexActivity is not on the stack, entryType stays null and the page uses the
        // no-confirmation layout.
        if (activity != null) {
            entryType = ((IndexActivity) activity).getShowPayConfirm();
        }

        if ("1".equals(entryType)) {
            needConfirmArea.setVisibility(View.VISIBLE);
            notConfirmArea.setVisibility(View.GONE);
        } else {
            needConfirmArea.setVisibility(View.GONE);
            notConfirmArea.setVisibility(View.VISIBLE);
        }

        // Only a WeChat-logged-in user has VIP info to query; otherwise the label is set locally
        // without a request.
        if (GamePrefs.getInstance(this).isWxLogin()) {
            loadVipInfo();
        } else {
            vipInfoText.setText("尚未开通");
        }
    }

    public void handleClick(View v) {
        // Drops taps that clickFilter reports as rapid repeats, which also keeps double taps from
        // launching the payment flow twice.
        if (clickFilter.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.ll_kefu) {
            if (!AppFileUtils.isAppInstalled(this, "com.tencent.mm")) {
                ToastUtil.show(this, "您的设备未安装微信客户端");
                return;
            }
            //打开客服
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("OpenWxfk");
            ClickHandler.handle(this, clickBean);
        } else if (id == R.id.fl_cz1) {
            // Swapping slots: with slot 1 selected, tapping slot 2 unchecks slot 1, clears the
            // field, then checks slot 2. Tapping the selected slot again unchecks and rechecks it,
            // so it stays selected.
            if (selectedWaresView != null) {
                deselectWares(selectedWaresView);
            }
            selectWares(waresView1);
        } else if (id == R.id.fl_cz2) {
            if (selectedWaresView != null) {
                deselectWares(selectedWaresView);
            }
            selectWares(waresView2);
        } else if (id == R.id.fl_cz3) {
            if (selectedWaresView != null) {
                deselectWares(selectedWaresView);
            }
            selectWares(waresView3);
        } else if (id == R.id.tv_huiyuanxieyi || id == R.id.tv_huiyuanxieyi_confirm) {
            try {
                ClickBean clickBean = new ClickBean();
                JSONObject config = new JSONObject();
                clickBean.setMethod("WebView");
                // The config is passed to ClickHandler as a JSON string holding the page address
                // under "url".
                config.put("url", "https://app.service.example//miniapp/com/page/vip_fwxy.aspx");
                clickBean.setConfig(config.toString());
                ClickHandler.handle(this, clickBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.tv_yonghuxieyi) {
            try {
                ClickBean clickBean = new ClickBean();
                JSONObject config = new JSONObject();
                clickBean.setMethod("WebViewWithoutParams");
                config.put("url", "file:///android_asset/yonghuxieyi.html");
                clickBean.setConfig(config.toString());
                ClickHandler.handle(this, clickBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.tvKaiTong) {
            //判断是否安装了微信
            if (!AppFileUtils.isAppInstalled(this, "com.tencent.mm")) {
                ToastUtil.show(this, "您的设备未安装微信客户端");
                return;
            }
            //请选择开通VIP的套餐
            if (selectedWaresView == null) {
                // With no package selected, nothing happens and no message is shown.
                return;
            }
            //判断是否需要先登录
            GamePrefs prefs = GamePrefs.getInstance(this);
            if (!prefs.isWxLogin()) {
                // A login overlay appears instead of payment. On login it closes and refreshes the
                // VIP info, but does not resume payment, so the user must tap again.
                FloatViewHelper.showWxLoginView(this, floatLayout, new LoginCallback() {
                    @Override
                    public void onLogin(UserAccountBean userAccountBean) {
                        //登录成功，关闭登录浮层
                        floatLayout.setVisibility(View.GONE);
                        floatLayout.removeAllViews();
                        //刷新会员信息
                        loadVipInfo();
                    }
                });
                return;
            }
            final VipWaresBean.ItemsBean waresItem = selectedWaresView.getWaresBean();
            if (waresItem == null) {
                return;
            }
            //判断是否存在不可开通的情况，进行提示
            String canbuy = waresItem.getCanbuy();
            // Only an explicit "0" blocks purchase; the URL-encoded buymsg is decoded and shown if
            // present.
            if ("0".equals(canbuy)) {
                //不可购买
                String buymsg = waresItem.getBuymsg();
                if (!TextUtils.isEmpty(buymsg)) {
                    ToastUtil.show(URLDecoder.decode(buymsg));
                }
                return;
            }
            //创建订单并调起微信支付
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // paying blocks a second order while a request is in flight or within 3
                    // seconds after a response.
                    if (paying) {
                        //正在支付
                        return;
                    }
                    paying = true;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("waresid", waresItem.getWaresid());
                    //请求支付接口
                    ApiClient.getInstance().sendRequest(CzVipActivity.this,
                            "https://app.service.example//miniapp/com/vip/pay/wx/createOrder.ashx", params, "",
                            new ApiClient.RequestCallback() {
                                @Override
                                public void requestSuccess(String content) throws Exception {
                                    //3秒后才允许再次发起支付
                                    if (handler != null) {
                                        // Scheduled before the response is parsed, so every
                                        // successful response, even an empty or failed one, frees
                                        // the guard after 3000 ms.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                paying = false;
                                            }
                                        }, 3000L);
                                    }
                                    if (TextUtils.isEmpty(content)) {
                                        //返回为空，获取数据失败
                                        return;
                                    }
                                    WxPayCreateOrderBean resultBean = gson.fromJson(content, WxPayCreateOrderBean.class);
                                    if (resultBean == null) {
                                        return;
                                    }
                                    int status = resultBean.getStatus();
                                    if (status == 0) {
                                        //创建订单成功
                                        WxPayCreateOrderBean.OrderDataBean orderData = resultBean.getOrderData();
                                        if (orderData == null) {
                                            return;
                                        }
                                        String appid = orderData.getAppid();
                                        String partnerid = orderData.getPartnerid();
                                        String prepayid = orderData.getPrepayid();
                                        String packageStr = orderData.getPackagevalue();
                                        String noncestr = orderData.getNoncestr();
                                        String timestamp = orderData.getTimestamp();
                                        String sign = orderData.getSign();
                                        String orderid = orderData.getOrderid();
                                        // All eight fields are needed to build a valid PayReq; if
                                        // any is empty, the flow ends without starting payment.
                                        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(partnerid) ||
                                                TextUtils.isEmpty(prepayid) || TextUtils.isEmpty(packageStr) ||
                                                TextUtils.isEmpty(noncestr) || TextUtils.isEmpty(timestamp) ||
                                                TextUtils.isEmpty(sign) || TextUtils.isEmpty(orderid)) {
                                            return;
                                        }
                                        // The app id comes from the order response, so the SDK is
                                        // registered with whatever id the backend returned.
                                        IWXAPI api = WXAPIFactory.createWXAPI(CzVipActivity.this, appid, false);
                                        api.registerApp(appid);
                                        PayReq req = new PayReq();
                                        req.appId = appid;
                                        req.partnerId = partnerid;
                                        // prepayid, package and sign arrive URL-encoded and are
                                        // decoded. The other fields are passed as received.
                                        req.prepayId = URLDecoder.decode(prepayid);
                                        req.packageValue = URLDecoder.decode(packageStr);
                                        req.nonceStr = noncestr;
                                        req.timeStamp = timestamp;
                                        req.sign = URLDecoder.decode(sign);
                                        // The order id travels in extData so it comes back with
                                        // the payment result.
                                        req.extData = orderid;
                                        api.sendReq(req);
                                        //设置支付成功的回调
                                        Activity activity = ActivityStack.getInstance().findActivity(IndexActivity.class);
                                        // The success callback lives on IndexActivity; without it
                                        // on the stack, the order is still sent but this page sets
                                        // no VIP flag.
                                        if (activity != null) {
                                            ((IndexActivity) activity).setSuccessCallback(new RewardCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    // Marks the local VIP flag and closes the page;
                                                    // finish then reports the purchase via RewardManager
                                                    // and the result intent.
                                                    ToastUtil.show("VIP升级成功，已开启无限畅玩");
                                                    //设置已开通VIP
                                                    GamePrefs.getInstance(CzVipActivity.this).setVip(true);
                                                    finish();
                                                }
                                            });
                                        }
                                    } else {
                                        //创建订单失败
                                        ErrorHandler.handle(CzVipActivity.this, content);
                                    }
                                }

                                @Override
                                public void requestFailure(Request request, IOException e) {
                                    // On network failure, the guard is released at once rather
                                    // than after the 3-second delay.
                                    paying = false;
                                }
                            });
                }
            };
            //根据入口类型判断是否需要二次确认
            if ("1".equals(entryType)) {
                //需要二次确认，判断是否同意服务协议，如果未同意提示让用户同意
                if (!xieyiCheckBox.isChecked()) {
                    ToastUtil.show("请先同意会员服务协议");
                    return;
                }
                // Missing price or name become empty strings so the overlay never receives null.
                String nprice = waresItem.getNprice();//价格
                if (TextUtils.isEmpty(nprice)) {
                    nprice = "";
                } else {
                    nprice = URLDecoder.decode(nprice);
                }
                String waresname = waresItem.getWaresname();//商品名称
                if (TextUtils.isEmpty(waresname)) {
                    waresname = "";
                } else {
                    waresname = URLDecoder.decode(waresname);
                }
                FloatViewHelper.showConfirmPay(this, floatLayout, nprice, waresname, new ActionCallback() {
                    @Override
                    public void onAction(Object... args) {
                        //点击确认后，再去支付
                        r.run();
                    }
                });
            } else {
                //不需要二次确认，直接支付
                r.run();
            }
        }
    }

    /**
     * Always paired with deselectWares on the previous slot, which keeps at most one slot checked
     * and selectedWaresView pointing at it.
     */
    public final void selectWares(CzVipWaresView waresView) {
        waresView.setChecked(true);
        selectedWaresView = waresView;
    }

    public final void deselectWares(CzVipWaresView waresView) {
        waresView.setChecked(false);
        selectedWaresView = null;
    }

    /**
     * Set inside the payment Runnable and cleared by the delayed task or by a request failure.
     */
    public boolean paying;//正在支付
    /**
     * Bound to the main looper, so the delayed paying reset runs on the UI thread alongside the
     * click handling that reads it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 刷新VIP的开通和有效期信息
     */
    public final void loadVipInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getUserVipInfo");
        ApiClient.getInstance().sendRequest(this, "https://app.service.example//miniapp/com/vip/vip.ashx", params, "",
                new ApiClient.RequestCallback() {
                    @Override
                    public void requestSuccess(String content) throws Exception {
                        if (TextUtils.isEmpty(content)) {
                            //返回为空，获取数据失败
                            return;
                        }
                        VipInfoBean resultBean = gson.fromJson(content, VipInfoBean.class);
                        int status = resultBean.getStatus();
                        if (status == 0) {
                            //刷新VIP相关信息
                            String isvip = resultBean.getIsvip();
                            // Stores the flag on every status-0 response, so a non-"1" isvip also
                            // clears a previously set local VIP flag.
                            GamePrefs.getInstance(CzVipActivity.this).setVip("1".equals(isvip));
                            //isvip为1表示VIP
                            if ("1".equals(isvip)) {
                                String expire_date = resultBean.getExpire_date();
                                // Dashes in the date become slashes, so YYYY-MM-DD is shown as
                                // YYYY/MM/DD after the prefix.
                                expire_date = expire_date.replaceAll("-", "/");
                                vipInfoText.setText(Html.fromHtml("有效期/" + expire_date));
                            } else {
                                vipInfoText.setText("尚未开通");
                            }
                        } else {
                            ErrorHandler.handle(CzVipActivity.this, content);
                        }
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {

                    }
                });
    }

    /**
     * 获取VIP商品列表
     */
    public final void loadVipWares() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getVipWares");
        ApiClient.getInstance().sendRequest(this, "https://app.service.example//miniapp/com/vip/vip.ashx", params, "",
                new ApiClient.RequestCallback() {
                    @Override
                    public void requestSuccess(String content) throws Exception {
                        if (TextUtils.isEmpty(content)) {
                            //返回为空，获取数据失败
                            return;
                        }
                        VipWaresBean resultBean = gson.fromJson(content, VipWaresBean.class);
                        if (resultBean == null) {
                            return;
                        }
                        int status = resultBean.getStatus();
                        if (status == 0) {
                            wares = resultBean.getItems();
                            // An empty or missing list leaves all three slots as laid out and
                            // selects nothing.
                            if (wares == null || wares.size() <= 0) {
                                return;
                            }
                            // With 1 item, slots 2–3 and both dividers are hidden. With 2, slot 3
                            // and its divider are hidden. With 3 or more, only the first three
                            // items are shown.
                            if (wares.size() == 1) {
                                waresView2.setVisibility(View.GONE);
                                waresView3.setVisibility(View.GONE);
                                divider2.setVisibility(View.GONE);
                                divider3.setVisibility(View.GONE);
                                waresView1.setWaresBean(wares.get(0));
                            } else if (wares.size() == 2) {
                                waresView3.setVisibility(View.GONE);
                                divider3.setVisibility(View.GONE);
                                waresView1.setWaresBean(wares.get(0));
                                waresView2.setWaresBean(wares.get(1));
                            } else {
                                waresView1.setWaresBean(wares.get(0));
                                waresView2.setWaresBean(wares.get(1));
                                waresView3.setWaresBean(wares.get(2));
                            }
                            //有VIP会员商品
                            if (selectedWaresView == null) {
                                //默认选中第一个商品
                                waresView1.performClick();
                            }
                        } else {
                            ErrorHandler.handle(CzVipActivity.this, content);
                        }
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {

                    }
                });
    }
}
