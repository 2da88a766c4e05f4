/*
 * Drives the VIP pay panel and the WeChat QR login page under Robolectric against StandInServer.
 * It checks which orders get created, when a payment counts as paid, and what the user sees when
 * something fails. Pay tests build their panel through openPanel, whose success callback is the
 * only writer of paid[0]. Login tests swap the SDK's DiffDevOAuth instance by reflection, so the
 * listener the page registers lands in listener[0] and the test plays the SDK's answers itself.
 * Tests that swap ApiClient's httpClient put the returned client back in finally, and closePages
 * runs after every test.
 */
package com.lz.localgamefylxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lz.fylxl.wxapi.WXPayEntryActivity;
import com.lz.localgamefylxl.activity.IndexActivity;
import com.lz.localgamefylxl.activity.WxQrLoginActivity;
import com.lz.localgamefylxl.bean.UserAccountBean;
import com.lz.localgamefylxl.bean.VipWaresBean;
import com.lz.localgamefylxl.view.AliPayFloatView;
import com.lz.localgamefylxl.view.OrderRequestCallback;
import com.lz.localgamefylxl.view.PayResultRunnable;
import com.lz.localgamefylxl.view.PayTaskRunnable;
import com.lz.localgamefylxl.view.SelectPayTypeFloatView;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import unnamed.ActivityStack;
import unnamed.ApiClient;
import unnamed.GamePrefs;
import unnamed.ViewUtils;

@RunWith(RobolectricTestRunner.class)
public class QrPayTest {
    /**
     * A one-element array so the anonymous listener and the lambdas can write it; JUnit builds a
     * new test instance per test method, so each test starts with false.
     */
    private final boolean[] paid = new boolean[1];
    /**
     * Filled by the proxy in openQrLogin whenever the page calls auth; tests set it back to null
     * so that a later non-null value proves a new auth call happened.
     */
    private final OAuthListener[] listener = new OAuthListener[1];

    @After
    public void closePages() {
        // Runs after every test so that ActivityStack does not hand pages from one test to the
        // next; index() looks IndexActivity up there.
        ActivityStack.getInstance().exitApp();
    }

    /** The launcher, as the pages find it. */
    private static IndexActivity index() {
        Robolectric.buildActivity(IndexActivity.class).setup();
        // Takes the instance from ActivityStack rather than from the controller, so the test holds
        // the page that app code reaches through the stack.
        return (IndexActivity) ActivityStack.getInstance().findActivity(IndexActivity.class);
    }


    /** A signed-in user's pay panel for a ware of the stand-in, in a plain activity. */
    private SelectPayTypeFloatView openPanel(int ware) throws Exception {
        StandInServer.start();
        // Registers the user before the wares are fetched, so the panel acts for a signed-in
        // account.
        StandInServer.call("https://app.example//webservice/base/UserReg.ashx");
        // The ware index picks the item: tests use 0 for a ware that can be bought and 2 for one
        // the panel refuses.
        VipWaresBean wares = new Gson().fromJson(StandInServer.call("https://app.example//miniapp/com/vip/vip.ashx", "action", "getVipWares"), VipWaresBean.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout floats = new FrameLayout(host);
        // The panel sits in a real content view, so later isAttachedToWindow checks can show that
        // it removed itself.
        host.setContentView(floats);
        SelectPayTypeFloatView panel = new SelectPayTypeFloatView(host);
        floats.addView(panel);
        // The main-looper Handler can be replaced later through setData, as the null-handler test
        // does; close() is left empty, so only onPaySuccess is observed.
        panel.setData(wares.getItems().get(ware), new Handler(Looper.getMainLooper()), new SelectPayTypeFloatView.PayTypeListener() {
            @Override
            public void onPaySuccess() {
                paid[0] = true;
            }

            @Override
            public void close() {
            }
        });
        return panel;
    }

    private static String decodeQr(ImageView view) throws Exception {
        // The cast needs the ImageView to hold a BitmapDrawable; any other drawable throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the pixels as ARGB ints in row-major order with stride equal to the width, the
        // layout RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // If no QR code is found in the image, the reader throws and the calling test fails.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void alipayOrderIsCreatedAndReportedUnpaid() throws Exception {
        SelectPayTypeFloatView panel = openPanel(0);
        panel.findViewById(R.id.ll_pay_type_zfb).performClick();
        // Picks the Alipay type and then pays; the order reaches the server, but the payment ends
        // in the failure toast with paid[0] still false.
        panel.findViewById(R.id.btn_go_pay).performClick();
        assertTrue(Idle.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(paid[0]);
    }

    /** A new Alipay order of the stand-in for the panel's ware; its id. */
    private static String alipayOrder(SelectPayTypeFloatView panel) throws Exception {
        // Creates the order at the server directly for the panel's waresid, bypassing the panel's
        // own pay button.
        return new JSONObject(StandInServer.call("https://api.example//miniapp/com/vip/pay/alipay/createOrder.ashx",
                "waresid", panel.waresItem.getWaresid())).getString("orderid");
    }

    /** The panel's Alipay float once the Alipay SDK answers 9000 (paid on its side) for the order. */
    private AliPayFloatView alipayAnsweredPaid(SelectPayTypeFloatView panel, String order) {
        AliPayFloatView ali = new AliPayFloatView(panel.getContext());
        // Shares the panel's handler so the float's polling runs on the main looper; closeListener
        // sets paid[0], so only a confirmed payment flips it.
        ali.handler = panel.handler;
        ali.closeListener = () -> paid[0] = true;
        // Added inside the panel's fl_float, so isAttachedToWindow turns false once the float
        // removes itself.
        ViewUtils.addView((FrameLayout) panel.findViewById(R.id.fl_float), ali);
        // Runs the result chain synchronously with resultStatus 9000 for the order, as if the SDK
        // had just returned.
        new PayResultRunnable(new PayTaskRunnable(new OrderRequestCallback(ali), "", order),
                Collections.singletonMap("resultStatus", "9000")).run();
        return ali;
    }

    @Test
    public void alipayPollingGoesOnPastAStatusAnswerSlowerThanThePoll() throws Exception {
        SelectPayTypeFloatView panel = openPanel(0);
        String order = alipayOrder(panel);
        CountDownLatch release = new CountDownLatch(1);
        // Returns the client it replaces; the finally block puts it back so later tests use the
        // normal client.
        OkHttpClient client = VipTest.holdFirstQuery(release);
        try {
            AliPayFloatView ali = alipayAnsweredPaid(panel, order);
            Idle.run(2000); // the polls of these two seconds find the first query still in flight
            release.countDown();
            // The order is marked paid only after the held first query is released, so paid[0] can
            // only turn true if polling kept going past that late answer.
            StandInServer.post("/__test/pay?order=" + order);
            assertTrue(Idle.until(() -> paid[0], 5000));
            // A confirmed payment must also close the loading dialog, not only call closeListener.
            assertFalse(ali.loadingDialog.isShowing());
        } finally {
            ApiClient.getInstance().httpClient = client;
        }
    }

    @Test
    public void anUnconfirmedAlipayPaymentEndsItsLoadingAfterTenSeconds() throws Exception {
        // Nothing marks this order paid, so every poll answers unpaid until the float gives up.
        SelectPayTypeFloatView panel = openPanel(0);
        AliPayFloatView ali = alipayAnsweredPaid(panel, alipayOrder(panel));
        assertTrue(Idle.until(() -> !ali.loadingDialog.isShowing(), 60000)); // 10 s of wall-clock time
        assertEquals("未查询到支付信息，请联系客服", ShadowToast.getTextOfLatestToast());
        // The float has removed itself from fl_float, yet closeListener was never called.
        assertFalse(ali.isAttachedToWindow());
        assertFalse(paid[0]);
    }

    @Test
    public void withoutAHandlerTheNextWeChatOrderIsStillSent() throws Exception {
        VipTest.installWeChat();
        SelectPayTypeFloatView panel = openPanel(0);
        // Keeps the same ware and listener but clears the handler, so the pay button has to work
        // without one.
        panel.setData(panel.waresItem, null, panel.listener);
        List<String> orders = new CopyOnWriteArrayList<>();
        OkHttpClient client = VipTest.recordOrders(orders::add);
        try {
            panel.findViewById(R.id.btn_go_pay).performClick();
            assertTrue(Idle.until(() -> orders.size() == 1, 10000));
            // Waits 3.5 s of idle time after the first order before the second click.
            Idle.run(3500);
            panel.findViewById(R.id.btn_go_pay).performClick();
            // Each click must reach the server, recorded as exactly two orders.
            assertTrue(Idle.until(() -> orders.size() == 2, 10000));
        } finally {
            ApiClient.getInstance().httpClient = client;
        }
        assertFalse(paid[0]);
    }

    @Test
    public void qrOrderStaysUnpaidUntilTheTestPaysIt() throws Exception {
        SelectPayTypeFloatView panel = openPanel(0);
        // Picks the QR type; the panel then shows a code whose pr query parameter holds the order
        // id.
        panel.findViewById(R.id.ll_pay_type_qr).performClick();
        panel.findViewById(R.id.btn_go_pay).performClick();
        ImageView qr = panel.findViewById(R.id.iv_qrcode);
        assertTrue(Idle.until(() -> qr.getVisibility() == View.VISIBLE, 10000));
        String order = Uri.parse(decodeQr(qr)).getQueryParameter("pr");
        // Three seconds of polling with nothing paid must leave paid[0] false, with tv_msg still
        // showing its deadline text.
        Idle.run(3000);
        assertFalse(paid[0]);
        assertTrue(((TextView) panel.findViewById(R.id.tv_msg)).getText().toString().endsWith("前付款"));
        StandInServer.post("/__test/pay?order=" + order);
        assertTrue(Idle.until(() -> paid[0], 5000));
        // Payment is confirmed only after the order is marked paid at the server; it sets the VIP
        // flag in GamePrefs and detaches the panel.
        assertTrue(GamePrefs.getInstance(panel.getContext()).isVip());
        assertFalse(panel.isAttachedToWindow());
    }

    @Test
    public void qrLoginWithAHandedAnswerLogsIn() throws Exception {
        final UserAccountBean[] login = new UserAccountBean[1];
        // Registers the callback on the IndexActivity found through ActivityStack; the page's
        // login result is delivered there.
        index().setLoginCallback(bean -> login[0] = bean);
        WxQrLoginActivity page = openQrLogin();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 blank PNG stands in for the QR image; the page only has to decode and show it.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        listener[0].onAuthGotQrcode("", png.toByteArray());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_qrcode).getVisibility());
        // WechatAuth_Err_OK with a code starts the code exchange against the server, which ends in
        // the callback with status 0.
        listener[0].onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "code-of-a-scan");
        assertTrue(Idle.until(() -> login[0] != null, 10000));
        assertEquals(0, login[0].getStatus());
        assertTrue(GamePrefs.getInstance(page).isWxLogin());
        assertTrue(page.isFinishing());
    }

    @Test
    public void wechatOrderIsCreatedAndTheReturnIsAwaited() throws Exception {
        // Created before the panel so index.payReturnListener is available to observe.
        IndexActivity index = index();
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Registers a package named com.tencent.mm with the shadow package manager, so the panel
        // takes the WeChat path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        SelectPayTypeFloatView panel = openPanel(0);
        final String[] order = new String[1];
        OkHttpClient client = VipTest.recordOrders(id -> order[0] = id);
        try {
            panel.findViewById(R.id.btn_go_pay).performClick();
            // A set payReturnListener shows the app is waiting for WeChat's return; it does not
            // mean the order is paid.
            assertTrue(Idle.until(() -> index.payReturnListener != null, 10000));
        } finally {
            ApiClient.getInstance().httpClient = client;
        }
        assertFalse(paid[0]);
        // Once the order is paid, WeChat's answer to the pay entry closes the float.
        StandInServer.post("/__test/pay?order=" + order[0]);
        // The pay entry activity receives VipTest.payAnswer for the order, which leads to the
        // panel's onPaySuccess.
        Robolectric.buildActivity(WXPayEntryActivity.class, VipTest.payAnswer(order[0])).setup();
        assertTrue(Idle.until(() -> paid[0], 10000));
    }

    /** The QR login page, its WeChat SDK object being one that hands the test the listener the page gives it. */
    private WxQrLoginActivity openQrLogin() throws Exception {
        StandInServer.start();
        // The field is static, so set() takes null as its target; each call of this helper
        // replaces the instance again.
        Field slot = DiffDevOAuthFactory.class.getDeclaredField("v1Instance");
        slot.setAccessible(true);
        slot.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IDiffDevOAuth.class}, (p, m, a) -> {
            // The sixth argument of auth, index 5, is the listener the page passes.
            if (m.getName().equals("auth")) listener[0] = (OAuthListener) a[5];
            // Methods returning boolean get true and all others get null, which serves void and
            // object returns.
            return m.getReturnType() == boolean.class ? true : null;
        }));
        WxQrLoginActivity page = Robolectric.buildActivity(WxQrLoginActivity.class).setup().get();
        // Fails if the page never calls auth within the bound.
        assertTrue(Idle.until(() -> listener[0] != null, 10000));
        return page;
    }

    @Test
    public void anExpiredQrCodeIsRefreshedByTheRefreshButton() throws Exception {
        WxQrLoginActivity page = openQrLogin();
        OAuthListener first = listener[0];
        // Cleared so that only the auth call made by the refresh button can fill it again.
        listener[0] = null;
        // A timeout ends this QR session and shows the expired message while the refresh button is
        // offered.
        first.onAuthFinish(OAuthErrCode.WechatAuth_Err_Timeout, null);
        assertEquals("二维码已过期，请点击刷新", ((TextView) page.findViewById(R.id.tv_msg)).getText().toString());
        page.findViewById(R.id.iv_refresh_qrcode).performClick();
        assertTrue(Idle.until(() -> listener[0] != null, 10000));
    }

    @Test
    public void aFailedQrCodeRequestShowsItsError() throws Exception {
        // start() returns the server's URL, which the finally block writes back into fylxl.server.
        String server = StandInServer.start();
        // Points fylxl.server at port 1 on localhost so the QR code request fails.
        System.setProperty("fylxl.server", "http://127.0.0.1:1"); // nothing answers there
        try {
            Robolectric.buildActivity(WxQrLoginActivity.class).setup();
            // String.valueOf turns a missing toast into "null", so the lambda never calls
            // startsWith on null.
            assertTrue(Idle.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取授权二维码异常！"), 10000));
        } finally {
            System.setProperty("fylxl.server", server);
        }
    }

    @Test
    public void aFailedSignInAfterTheScanEndsTheLoadingWithAMessage() throws Exception {
        WxQrLoginActivity page = openQrLogin();
        // An error code with no branch of its own.
        listener[0].onAuthFinish(OAuthErrCode.WechatAuth_Err_NormalErr, null);
        assertFalse(page.loadingDialog.isShowing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_refresh_qrcode).getVisibility());
        // The code exchange fails on the network.
        String server = StandInServer.start();
        System.setProperty("fylxl.server", "http://127.0.0.1:1");
        try {
            listener[0].onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "code-of-a-scan");
            assertTrue(Idle.until(() -> !page.loadingDialog.isShowing(), 10000));
            assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("fylxl.server", server);
        }
        // The user info answer has no unionid (an app not bound to an open platform account).
        page.showLoadingDialog();
        // Clears the identical toast left by the network failure, so the next assertion sees a
        // fresh one.
        ShadowToast.reset();
        JSONObject info = new JSONObject("{\"openid\": \"o1\", \"nickname\": \"n\", \"sex\": 1, \"language\": \"zh_CN\", \"city\": \"\","
                + " \"province\": \"\", \"country\": \"CN\", \"headimgurl\": \"\", \"privilege\": []}");
        // Called on a plain thread, off the main looper, as the page's network answers would
        // arrive.
        new Thread(() -> page.handleUserInfo(info)).start();
        assertTrue(Idle.until(() -> !page.loadingDialog.isShowing(), 10000));
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWareThatCannotBeBoughtShowsItsMessageAndOrdersNothing() throws Exception {
        // Ware 2 is the one the panel refuses; it shows a toast, and fl_float stays empty because
        // no pay float was added.
        SelectPayTypeFloatView panel = openPanel(2);
        panel.findViewById(R.id.ll_pay_type_qr).performClick();
        panel.findViewById(R.id.btn_go_pay).performClick();
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((FrameLayout) panel.findViewById(R.id.fl_float)).getChildCount());
    }
}
