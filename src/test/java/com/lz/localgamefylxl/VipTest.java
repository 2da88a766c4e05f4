/*
 * Tests buying VIP: reaching CzVipActivity from the index and the settings, the login gate, and
 * paying an order that the server reports as unpaid or paid. Each test starts from StartTest's
 * fresh state and wraps ApiClient's OkHttpClient with interceptors that either read order ids from
 * createOrder answers or hold back the first queryOrder answer. restore puts the original client
 * back after every test. payAnswer builds the Intent the pay entry activity receives after
 * payment, and a test marks an order paid with a POST to /__test/pay, either before or after
 * delivering that Intent.
 */
package com.lz.localgamefylxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lz.fylxl.wxapi.WXPayEntryActivity;
import com.lz.localgamefylxl.activity.ColorTxActivity;
import com.lz.localgamefylxl.activity.CzVipActivity;
import com.lz.localgamefylxl.activity.IndexActivity;
import com.lz.localgamefylxl.activity.SettingActivity;
import com.lz.localgamefylxl.activity.WebViewActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import unnamed.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class VipTest {
    /**
     * The client from before this test's interceptor; restore writes it back so that wrappers do
     * not pile up across tests.
     */
    private OkHttpClient client;
    /**
     * The last order id seen in a createOrder answer; it stays null until an order is created.
     */
    private String order;

    @Before
    public void fresh() throws Exception {
        // Reuses StartTest's reset of the server and the singletons.
        new StartTest().fresh();
        // Reads the order id that the app hands to WeChat's pay request, as WeChat would receive it.
        client = recordOrders(id -> order = id);
    }

    /** Hands each order id that createOrder answers to the sink; returns the client to restore. */
    static OkHttpClient recordOrders(Consumer<String> sink) {
        // Wraps whatever client is current, wrappers included, and returns the client as it was
        // before this wrapper was added.
        OkHttpClient client = ApiClient.getInstance().httpClient;
        ApiClient.getInstance().httpClient = client.newBuilder().addInterceptor(chain -> {
            Response r = chain.proceed(chain.request());
            if (chain.request().url().encodedPath().endsWith("createOrder.ashx")) {
                // Reads at most 4096 bytes without consuming the body, so the app still receives
                // it. The regex keeps the word characters after "orderid": ", so {"orderid": "A1"}
                // yields A1. If the pattern does not match, for instance because the body spans
                // lines, the whole text is passed on unchanged.
                sink.accept(r.peekBody(4096).string().replaceAll(".*\"orderid\": \"(\\w+)\".*", "$1"));
            }
            return r;
        }).build();
        return client;
    }

    /** Holds the answer to the first order status query until the latch opens; returns the client to restore. */
    static OkHttpClient holdFirstQuery(CountDownLatch release) {
        OkHttpClient client = ApiClient.getInstance().httpClient;
        // getAndSet lets only the first queryOrder answer wait, even if queries run on several
        // threads.
        AtomicBoolean first = new AtomicBoolean(true);
        ApiClient.getInstance().httpClient = client.newBuilder().addInterceptor(chain -> {
            Response r = chain.proceed(chain.request());
            if (chain.request().url().encodedPath().endsWith("queryOrder.ashx") && first.getAndSet(false)) {
                try {
                    // The server has already answered; only the hand-over to the app waits, for at
                    // most 30 s. The await result is ignored, so a timeout just lets the answer
                    // through.
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interruption reaches OkHttp as an IOException, so the call fails.
                    throw new IOException(e);
                }
            }
            return r;
        }).build();
        return client;
    }

    @After
    public void restore() {
        ApiClient.getInstance().httpClient = client;
    }

    static CzVipActivity vipPage(Intent intent) throws Exception {
        assertEquals(CzVipActivity.class.getName(), intent.getComponent().getClassName());
        CzVipActivity vip = Robolectric.buildActivity(CzVipActivity.class, intent).setup().get();
        // Waits up to 10000 ms until the wares are loaded and one is selected.
        assertTrue(Idle.until(() -> vip.selectedWaresView != null, 10000));
        return vip;
    }

    static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm with the shadow package manager makes the app
        // see WeChat as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** WeChat logged in and installed; the VIP-locked tile's float → VIP page → agree → pay → confirm. */
    private CzVipActivity payFromTheLockedTile(IndexActivity a) throws Exception {
        // The login flag and the installed package let tvKaiTong go on to the confirm float
        // instead of the login float. The wait at the end holds until the index page has a success
        // callback to run after payment.
        StartTest.prefs().setWxLogin(true);
        installWeChat();
        a.findViewById(R.id.fl_index_txyd).performClick();
        a.floatContainer.findViewById(R.id.ll_czvip).performClick();
        CzVipActivity vip = vipPage(shadowOf(a).getNextStartedActivity());
        vip.findViewById(R.id.cb_xieyi).performClick();
        vip.findViewById(R.id.tvKaiTong).performClick();
        vip.floatLayout.findViewById(R.id.tv_confirm).performClick();
        assertTrue(Idle.until(() -> a.getSuccessCallback() != null, 10000));
        return vip;
    }

    /** The Intent WeChat sends to the app's pay entry after a successful payment (see WXApiImplV10.handleIntent). */
    static Intent payAnswer(String order) {
        PayResp resp = new PayResp();
        // extData carries the order id that recordOrders captured.
        resp.extData = order;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The content, SDK version and package values are used both as extras and as the arguments
        // of the _mmessage_checksum call, so they must stay in step.
        String content = "weixin://sendresp", wechat = "com.tencent.mm";
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x28000000)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, wechat));
    }

    @Test
    public void vipFromTheIndexShowsTheWaresWithTheFirstChosen() throws Exception {
        IndexActivity a = StartTest.index();
        a.findViewById(R.id.index_vip).performClick();
        CzVipActivity vip = vipPage(shadowOf(a).getNextStartedActivity());
        // The first and third wares come from the server's wares answer, the first is selected at
        // the start, and a click moves the selection.
        assertEquals("月度会员", ((TextView) vip.waresView1.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("永久会员", ((TextView) vip.waresView3.findViewById(R.id.tv_name)).getText().toString());
        assertSame(vip.waresView1, vip.selectedWaresView);
        vip.waresView2.performClick();
        assertSame(vip.waresView2, vip.selectedWaresView);
        // The agreement link opens WebViewActivity, whose config extra names the VIP agreement
        // page.
        vip.findViewById(R.id.tv_huiyuanxieyi_confirm).performClick();
        Intent agreement = shadowOf(vip).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getStringExtra("config").contains("vip_fwxy.aspx"));
    }

    @Test
    public void vipFromTheSettings() throws Exception {
        StartTest.index();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_vip_click).performClick();
        assertEquals(CzVipActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notLoggedInWithWeChatShowsTheLoginFloatAndNoOrder() throws Exception {
        IndexActivity a = StartTest.index();
        a.findViewById(R.id.index_vip).performClick();
        CzVipActivity vip = vipPage(shadowOf(a).getNextStartedActivity());
        installWeChat();
        vip.findViewById(R.id.tvKaiTong).performClick();
        // Without the login flag, tvKaiTong shows the login float, and after 1000 ms of idle no
        // createOrder answer has been seen, so order stays null.
        assertTrue(vip.floatLayout.findViewById(R.id.tv_login) != null);
        Idle.run(1000);
        assertNull(order);
    }

    @Test
    public void unpaidOrderGivesNoVip() throws Exception {
        IndexActivity a = StartTest.index();
        CzVipActivity vip = payFromTheLockedTile(a);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, payAnswer(order)).setup().get();
        // The server never marks this order paid, so the entry activity ends with the toast. No
        // VIP is stored, the VIP page stays open and txyd keeps its lock.
        assertTrue(Idle.until(entry::isFinishing, 60000)); // 10 s of wall-clock time
        assertEquals("未查询到支付信息，请联系客服", ShadowToast.getTextOfLatestToast());
        assertFalse(StartTest.prefs().isVip());
        assertFalse(vip.isFinishing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_index_txyd).getVisibility());
    }

    @Test
    public void aStatusAnswerSlowerThanThePollKeepsThePollingGoing() throws Exception {
        IndexActivity a = StartTest.index();
        payFromTheLockedTile(a);
        CountDownLatch release = new CountDownLatch(1);
        // The returned client is not kept; restore still puts back the one saved in fresh, which
        // drops both wrappers.
        holdFirstQuery(release);
        Robolectric.buildActivity(WXPayEntryActivity.class, payAnswer(order)).setup();
        Idle.run(2000); // the polls of these two seconds find the first query still in flight
        release.countDown();
        // The order is paid only after the held answer is released, so VIP must come from a later
        // poll within 5000 ms.
        StandInServer.post("/__test/pay?order=" + order);
        assertTrue(Idle.until(() -> StartTest.prefs().isVip(), 5000));
    }

    @Test
    public void paidOrderGivesVipAndRunsTheCallersAction() throws Exception {
        IndexActivity a = StartTest.index();
        CzVipActivity vip = payFromTheLockedTile(a);
        // Paid before the pay answer arrives, so status queries find it paid. VIP is stored, the
        // VIP page finishes, and the locked tile's callback opens ColorTxActivity with txyd's lock
        // icon hidden.
        StandInServer.post("/__test/pay?order=" + order);
        Robolectric.buildActivity(WXPayEntryActivity.class, payAnswer(order)).setup();
        assertTrue(Idle.until(() -> StartTest.prefs().isVip(), 10000));
        assertTrue(vip.isFinishing());
        Intent game = shadowOf(a).getNextStartedActivity();
        assertEquals(ColorTxActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_index_txyd).getVisibility());
    }
}
