/*
 * Walks the settings area that opens from the index head. It covers copying the share text, WeChat
 * login and logout through a hand-built auth answer, the re-login forced when the server has
 * deleted the account, the agreement and about pages, feedback, both update paths, and account
 * deletion. Pages are built from the intents their predecessor started, through next(), which also
 * checks each page's class. fresh() reuses StartTest's reset before every test. Tests that change
 * the update config restore the no-update settings in finally.
 */
package com.lz.localgamefylxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lz.fylxl.wxapi.WXEntryActivity;
import com.lz.localgamefylxl.activity.AboutUsActivity;
import com.lz.localgamefylxl.activity.AccountActivity;
import com.lz.localgamefylxl.activity.FanKuiActivity;
import com.lz.localgamefylxl.activity.IndexActivity;
import com.lz.localgamefylxl.activity.SettingActivity;
import com.lz.localgamefylxl.activity.WebViewActivity;
import com.lz.localgamefylxl.activity.ZhuXiaoActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipFile;

import unnamed.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void fresh() throws Exception {
        // Reuses the reset StartTest runs before its own tests, so both classes start from the
        // same state.
        new StartTest().fresh();
    }

    static SettingActivity settings() throws Exception {
        Activity index = StartTest.index();
        index.findViewById(R.id.fl_head).performClick();
        // Clicking the head on the index page starts the settings; the page is built from that
        // intent.
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
    }

    /** Builds the started activity of the given class from what `from` started last. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Robolectric removes the intent from its queue, so each call needs its own new start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the target class first, so a wrong page fails here instead of inside setup.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The Intent WeChat sends to the app's WXEntryActivity after the user allowed the login (see WXApiImplV10.handleIntent). */
    static Intent authAnswer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        // The response fields travel as bundle extras.
        resp.toBundle(bundle);
        // Extras name the WeChat sender and a checksum computed with the SDK's routine for the
        // WeChat package.
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"));
    }

    @Test
    public void headOpensTheSettingsWhoseShareFloatCopiesTheShareText() throws Exception {
        SettingActivity s = settings();
        s.findViewById(R.id.iv_share).performClick();
        s.floatContainer.findViewById(R.id.ll_copy).performClick();
        ClipboardManager clip = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("一起来做反应力训练吧", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    @Test
    public void weChatLoginThroughTheAuthAnswerThenLogout() throws Exception {
        installWeChat();
        SettingActivity s = settings();
        // The first click is refused until the agreement checkbox is ticked.
        s.findViewById(R.id.tv_bottom_login).performClick();
        assertEquals("请先勾选同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.cb_xieyi).performClick();
        Idle.run(600);
        s.findViewById(R.id.tv_bottom_login).performClick();
        // Once agreed, login starts an activity in the com.tencent.mm package.
        assertEquals("com.tencent.mm", shadowOf(s).getNextStartedActivity().getComponent().getPackageName());
        // Delivers code7 as if WeChat had answered; the entry activity exchanges it and then
        // finishes.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, authAnswer("code7")).setup().get();
        assertTrue(Idle.until(() -> text(s, R.id.tv_user_nickname).startsWith("微信用户"), 10000));
        assertTrue(entry.isFinishing());
        assertTrue(StartTest.prefs().isWxLogin());
        assertEquals(View.VISIBLE, s.logoutButton.getVisibility());
        // Logout puts the page back to its not-logged-in nickname and clears the WeChat flag.
        s.logoutButton.performClick();
        assertEquals("未登录", text(s, R.id.tv_user_nickname));
        assertFalse(StartTest.prefs().isWxLogin());
    }

    @Test
    public void theServersLoginAnswerOpensTheIndexLoginPageWhereWeChatLogsInAgain() throws Exception {
        installWeChat();
        IndexActivity index = StartTest.index();
        StartTest.prefs().setWxLogin(true);
        // The user id recorded before WriteOff, to show that re-login yields a different account.
        String deleted = StartTest.prefs().getGamePaltUserId();
        // Deletes the account at the server, so the next request from the settings page gets a
        // login answer.
        StandInServer.call("https://app.example//webservice/account/account.ashx", "action", "WriteOff");
        index.findViewById(R.id.fl_head).performClick();
        SettingActivity s = next(index, SettingActivity.class);
        Intent[] login = new Intent[1];
        assertTrue(Idle.until(() -> (login[0] = shadowOf(s).getNextStartedActivity()) != null, 10000));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(IndexActivity.class.getName(), login[0].getComponent().getClassName());
        // The intent is delivered to the existing index page by hand, as Robolectric does not
        // route it.
        index.onNewIntent(login[0]);
        assertTrue(index.isWxLoginPageShown());
        index.findViewById(R.id.iv_check_box_login).performClick();
        Idle.run(600);
        index.findViewById(R.id.tv_login_index).performClick();
        Robolectric.buildActivity(WXEntryActivity.class, authAnswer("code9")).setup();
        assertTrue(Idle.until(() -> !index.isWxLoginPageShown(), 10000));
        // A new account id shows re-login created a fresh user; UserInfo then reports status 0.
        assertNotEquals(deleted, StartTest.prefs().getGamePaltUserId());
        assertTrue(StandInServer.call("https://app.example//webservice/account/UserInfo.ashx").contains("\"status\": 0"));
    }

    @Test
    public void agreementOpensTheAssetPageAndTheRecordNumberTheBrowser() throws Exception {
        SettingActivity s = settings();
        s.findViewById(R.id.fl_yhxy).performClick();
        WebViewActivity web = next(s, WebViewActivity.class);
        WebView view = web.findViewById(R.id.webview);
        // The agreement is read from the bundled asset, not over the network.
        assertEquals("file:///android_asset/yonghuxieyi.html", shadowOf(view).getLastLoadedUrl());
        s.findViewById(R.id.fl_gywm).performClick();
        AboutUsActivity about = next(s, AboutUsActivity.class);
        about.findViewById(R.id.tv_beian).performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The record number opens the browser through ACTION_VIEW.
        assertEquals("https://beian.miit.gov.cn/", browser.getDataString());
    }

    @Test
    public void feedbackIsCheckedForEmptyInputThenSent() throws Exception {
        SettingActivity s = settings();
        s.findViewById(R.id.fl_fkyj).performClick();
        FanKuiActivity f = next(s, FanKuiActivity.class);
        // Whitespace-only input counts as empty and is refused with a toast.
        f.feedbackEdit.setText("   ");
        f.uploadButton.performClick();
        assertEquals("意见和建议不能为空", ShadowToast.getTextOfLatestToast());
        Idle.run(600);
        f.feedbackEdit.setText("题目再多一些");
        // The counter shows 6 for the six characters typed.
        assertEquals("6", text(f, R.id.tv_text_length));
        f.uploadButton.performClick();
        // A successful upload finishes the page and shows the thanks toast.
        assertTrue(Idle.until(f::isFinishing, 10000));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionAndTheUpdateDialogOpensTheBrowser() throws Exception {
        // Server config offers version 1.0.1 with dloadtype=1 and a URL, against the installed
        // 1.0.0.
        StartTest.config("versionname=1.0.1&url=https%3A%2F%2Fapp.example%2Fnew.apk&note=new&dloadtype=1");
        try {
            SettingActivity s = settings();
            s.findViewById(R.id.fl_gywm).performClick();
            AboutUsActivity about = next(s, AboutUsActivity.class);
            assertEquals("V1.0.0", text(about, R.id.tv_app_version));
            about.findViewById(R.id.fl_check_version).performClick();
            assertTrue(Idle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_verison_startupdate).performClick();
            // With dloadtype 1, the update button hands the URL to the browser.
            assertEquals("https://app.example/new.apk", shadowOf(about).getNextStartedActivity().getDataString());
        } finally {
            // Restores config with no newer version, so later tests see no update dialog.
            StartTest.config("versionname=1.0.0&url=&note=&dloadtype=0");
        }
    }

    @Test
    public void updateByDownloadHandsTheFileToTheInstaller() throws Exception {
        // dloadtype=0 takes the download path instead of the browser.
        StartTest.config("versionname=1.0.1&note=new&dloadtype=0");
        try {
            SettingActivity s = settings();
            s.findViewById(R.id.fl_gywm).performClick();
            AboutUsActivity about = next(s, AboutUsActivity.class);
            about.findViewById(R.id.fl_check_version).performClick();
            assertTrue(Idle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_verison_startupdate).performClick();
            Intent[] install = new Intent[1];
            assertTrue(Idle.until(() -> (install[0] = shadowOf(about).getNextStartedActivity()) != null, 10000));
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertEquals("content://com.lz.fylxl.fileprovider", install[0].getDataString().substring(0, 35));
            File file = new File(about.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), install[0].getData().getLastPathSegment());
            try (ZipFile apk = new ZipFile(file)) {
                // Opening the file as a zip and finding version.txt shows the downloaded bytes
                // form a complete archive.
                assertNotNull(apk.getEntry("version.txt"));
            }
        } finally {
            StartTest.config("versionname=1.0.0&url=&note=&dloadtype=0");
        }
    }

    @Test
    public void accountDeletionRemovesTheAccountAtTheStandIn() throws Exception {
        StartTest.prefs().setWxLogin(true);
        SettingActivity s = settings();
        String user = StartTest.prefs().getGamePaltUserId();
        s.findViewById(R.id.ll_user_editzl).performClick();
        AccountActivity account = next(s, AccountActivity.class);
        // Waits until the account page shows the stored user id and a nickname starting with its
        // default prefix.
        assertTrue(Idle.until(() -> user.equals(text(account, R.id.tv_userid)) && text(account, R.id.et_nickname).startsWith("用户"), 10000));
        account.findViewById(R.id.ll_zhuxiao).performClick();
        ZhuXiaoActivity z = next(account, ZhuXiaoActivity.class);
        z.findViewById(R.id.tv_start_zhuxiao).performClick();
        // Confirms the first dialog; deletion then shows a second dialog, which the next line
        // waits for.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn1).performClick();
        assertTrue(Idle.until(() -> ShadowDialog.getLatestDialog().isShowing(), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn1).performClick();
        assertTrue(z.isFinishing());
        // The deletion page returns RESULT_OK to its caller and clears the WeChat flag.
        assertEquals(Activity.RESULT_OK, shadowOf(z).getResultCode());
        assertFalse(StartTest.prefs().isWxLogin());
        ApiClient api = ApiClient.getInstance();
        // Queries the server with ApiClient's own deviceId and androidId, the identity the app
        // used.
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.start() + "/webservice/account/UserInfo.ashx?deviceid="
                + api.deviceId + "&androidid=" + api.androidId).openConnection();
        // Status 2 is what the server reports for the deleted account.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"status\": 2"));
    }
}
