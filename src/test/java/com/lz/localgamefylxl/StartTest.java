/*
 * Drives the start page, IndexActivity, end to end under Robolectric against StandInServer. It
 * covers the first-start privacy dialogs, login, locked game tiles, reward and splash ad pages,
 * the update dialog, activation, back-key exit and the splash shown after a return from the
 * background. fresh clears the singletons' instance fields before each test. Tests that change the
 * server's config through config restore the default in a finally block, because one server
 * process and its config serve the whole run. prefs, index and config are static so that VipTest
 * can reuse them.
 */
package com.lz.localgamefylxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Intent;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lz.localgamefylxl.activity.ColorHxActivity;
import com.lz.localgamefylxl.activity.CzVipActivity;
import com.lz.localgamefylxl.activity.IndexActivity;
import com.lz.localgamefylxl.activity.SplashActivity;
import com.lz.localgamefylxl.utils.html.HtmlTextUtil;
import com.lz.lzadutis.activity.RewardAdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.net.URLEncoder;


import unnamed.ActivityStack;
import unnamed.AdController;
import unnamed.AdManager;
import unnamed.AdPlanManager;
import unnamed.AdPreferences;
import unnamed.AgreementDialogManager;
import unnamed.GamePrefs;
import unnamed.RewardManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void fresh() throws Exception {
        // Makes sure the server and the hosts property exist before any singleton is rebuilt.
        StandInServer.start();
        // Static singletons outlive a test in the same JVM; clearing them keeps the next
        // getInstance from handing back state left by an earlier test.
        GamePrefs.instance = null;
        AdPreferences.instance = null;
        ActivityStack.instance = null;
        AgreementDialogManager.instance = null;
        AdPlanManager.instance = null;
        AdManager.instance = null;
        AdController.instance = null;
        RewardManager.instance = null;
    }

    static GamePrefs prefs() {
        // Always bound to the current test's application.
        return GamePrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A later start: policy agreed before, logged in, splash gone. */
    static IndexActivity index() throws Exception {
        // Setting the agreement first skips the privacy dialog, so setup goes straight to login
        // and the splash.
        prefs().setAgreedPolicy(true);
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Fails the test unless both login and a hidden splash ad layout are reached within 20000
        // ms.
        assertTrue(Idle.until(() -> a.loggedIn && a.splashAdLayout.getVisibility() == View.GONE, 20000));
        return a;
    }

    /** Sets keys of the stand-in's app config or version answer. */
    static void config(String query) throws Exception {
        // The query is sent as given, so values must already be URL-encoded, as callers do with
        // URLEncoder; post fails unless the server answers 200.
        StandInServer.post("/__test/config?" + query);
    }

    static int visibility(IndexActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void firstStartAgreesRegistersShowsLockedTilesAndLogsInAgainOnTheNextStart() throws Exception {
        // Fresh prefs hold no agreement, so setup shows the privacy dialog.
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        String appName = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        assertTrue(((TextView) privacy.findViewById(R.id.tv_des)).getText().toString().contains("感谢您安装使用" + appName + "！"));
        // The first tv_know click comes before fl_status is clicked and must leave the dialog
        // showing. After fl_status and 600 ms of idle, the same click closes it.
        privacy.findViewById(R.id.tv_know).performClick();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.fl_status).performClick();
        Idle.run(600);
        privacy.findViewById(R.id.tv_know).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(Idle.until(() -> a.loggedIn && a.splashAdLayout.getVisibility() == View.GONE, 20000));
        String user = prefs().getGamePaltUserId();
        assertFalse(user.isEmpty());
        // Under the default config that the other tests restore, yshx and txyd show their lock
        // icons and ysbh's stays INVISIBLE.
        assertEquals(View.VISIBLE, visibility(a, R.id.iv_index_yshx));
        assertEquals(View.VISIBLE, visibility(a, R.id.iv_index_txyd));
        assertEquals(View.INVISIBLE, visibility(a, R.id.iv_index_ysbh));

        // index builds a second activity in the same JVM with the stored prefs, and the user id
        // must not change across the two starts.
        IndexActivity next = index();
        assertTrue(next.loggedIn);
        assertEquals(user, prefs().getGamePaltUserId());
    }

    @Test
    public void disagreeingTwiceQuits() {
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Three dialogs follow each other, and each is read with getLatestDialog. The third
        // tv_noagree click finishes the activity, and the agreement stays false.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_noagree).performClick();
        Dialog disagree = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", ((TextView) disagree.findViewById(R.id.tv_title)).getText().toString());
        disagree.findViewById(R.id.tv_noagree).performClick();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals("亲，要不再想想", ((TextView) quit.findViewById(R.id.tv_title)).getText().toString());
        quit.findViewById(R.id.tv_noagree).performClick();
        assertTrue(a.isFinishing());
        assertFalse(prefs().isAgreedPolicy());
    }

    @Test
    public void adLockedTileUnlocksAfterTheRewardAdAndOpensTheGame() throws Exception {
        IndexActivity a = index();
        // The tile tap fills floatContainer. fl_more_chance then starts the reward ad, whose end
        // must unlock yshx and start ColorHxActivity with game_scene "yshx".
        a.findViewById(R.id.fl_index_yshx).performClick();
        a.floatContainer.findViewById(R.id.fl_more_chance).performClick();
        assertTrue(Idle.until(() -> prefs().isGameUnlocked("yshx"), 20000));
        Intent game = shadowOf(a).getNextStartedActivity();
        assertEquals(ColorHxActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("yshx", game.getStringExtra("game_scene"));
        assertEquals(View.INVISIBLE, visibility(a, R.id.iv_index_yshx));
        assertEquals(View.GONE, a.floatContainer.getVisibility());
    }

    @Test
    public void rewardAdOfTheOwnPlatformEndsThroughItsPagesBridgeCall() throws Exception {
        // Lists only the "lz" platform, so the ad comes from the page the app loads in
        // AdController's WebView. The finally block restores the default order, csj then lz.
        config("aw_plat_cfg=" + URLEncoder.encode("[{\"plat\":\"lz\",\"cnt\":1}]", "UTF-8"));
        try {
            IndexActivity a = index();
            a.findViewById(R.id.fl_index_yshx).performClick();
            a.floatContainer.findViewById(R.id.fl_more_chance).performClick();
            WebView[] page = new WebView[1];
            // Polls for up to 2000 ms, catching the WebView in page[0] once it exists and has
            // loaded a URL.
            assertTrue(Idle.until(() -> (page[0] = AdController.getInstance().getWebView()) != null
                    && shadowOf(page[0]).getLastLoadedUrl() != null, 2000));
            String url = shadowOf(page[0]).getLastLoadedUrl();
            // Fetches the same page straight from the server, using the part of the URL from
            // "ads/" on, to check that it holds the bridge call that closes the ad with reward=1.
            String html = new String(new URL(StandInServer.start() + "/" + url.substring(url.indexOf("ads/"))).openStream().readAllBytes(), "UTF-8");
            assertTrue(html.contains("LDJSBridge.call(\"close\", \"reward=1\")"));
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page[0].getSettings().getMixedContentMode());
            WebViewClient client = shadowOf(page[0]).getWebViewClient();
            // The first onPageFinished starts RewardAdActivity; building it from that Intent lets
            // the test check later that the bridge finishes it.
            client.onPageFinished(page[0], url);
            RewardAdActivity ad = Robolectric.buildActivity(RewardAdActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
            client.onPageFinished(page[0], url); // a redirect finishes the page again
            assertNull(shadowOf(a).getNextStartedActivity());
            // After loading another site, the bridge call must be ignored. Once the ad URL is
            // loaded again, the same call finishes the ad, unlocks yshx and starts the game.
            page[0].loadUrl("https://other.example/"); // a call from a page of another site does nothing
            client.shouldOverrideUrlLoading(page[0], "ldjsbridge://close?reward=1");
            assertFalse(ad.isFinishing());
            page[0].loadUrl(url);
            client.shouldOverrideUrlLoading(page[0], "ldjsbridge://close?reward=1");
            assertTrue(ad.isFinishing());
            assertTrue(prefs().isGameUnlocked("yshx"));
            assertEquals(ColorHxActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } finally {
            config("aw_plat_cfg=" + URLEncoder.encode("[{\"plat\":\"csj\",\"cnt\":1},{\"plat\":\"lz\",\"cnt\":1}]", "UTF-8"));
        }
    }

    @Test
    public void rewardAdPageThatDoesNotFinishLoadingHandsOverToTheNextPlatform() throws Exception {
        // "lz" comes first and "csj" second, so csj is the platform that takes over.
        config("aw_plat_cfg=" + URLEncoder.encode("[{\"plat\":\"lz\",\"cnt\":1},{\"plat\":\"csj\",\"cnt\":1}]", "UTF-8"));
        try {
            IndexActivity a = index();
            a.findViewById(R.id.fl_index_yshx).performClick();
            a.floatContainer.findViewById(R.id.fl_more_chance).performClick();
            // The own platform's page never finishes loading here; after its 3 s the next platform shows its ad.
            assertTrue(Idle.until(() -> prefs().isGameUnlocked("yshx"), 10000));
            assertEquals(ColorHxActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } finally {
            config("aw_plat_cfg=" + URLEncoder.encode("[{\"plat\":\"csj\",\"cnt\":1},{\"plat\":\"lz\",\"cnt\":1}]", "UTF-8"));
        }
    }

    @Test
    public void splashAdsPageClosesOnlyThroughTheBridgeOfItsOwnPage() throws Exception {
        // Ad 1 was shown today, so the splash shows ad 2, which has no looping tip animation to run the clock on.
        AdPreferences.getInstance(RuntimeEnvironment.getApplication()).setShowLzadIds("kp", "[1]");
        AdPreferences.getInstance(RuntimeEnvironment.getApplication()).setLastShowLzadTime("kp", System.currentTimeMillis());
        prefs().setAgreedPolicy(true);
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        View[] ad = new View[1];
        // Waits for the splash ad view to appear in splashContainer; clicking it opens the page in
        // its web_float WebView.
        assertTrue(Idle.until(() -> (ad[0] = a.splashContainer.findViewById(R.id.fl_ad_kp)) != null, 20000));
        ad[0].performClick();
        WebView page = ad[0].findViewById(R.id.web_float);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The origin rule matches the reward test: only the bridge call made while the page's own
        // URL is loaded hides the WebView.
        client.onPageFinished(page, url);
        assertEquals(View.VISIBLE, page.getVisibility());
        page.loadUrl("https://other.example/"); // a call from a page of another site does nothing
        client.shouldOverrideUrlLoading(page, "ldjsbridge://close?reward=1");
        assertEquals(View.VISIBLE, page.getVisibility());
        page.loadUrl(url);
        client.shouldOverrideUrlLoading(page, "ldjsbridge://close?reward=1");
        assertEquals(View.GONE, page.getVisibility());
    }

    @Test
    public void vipLockedTilesShowTheirIconAndLeadToTheVipPage() throws Exception {
        // Locks setfg and txyd with type 2. iv_index_set must show, and the txyd float's ll_czvip
        // must lead to CzVipActivity without unlocking the game.
        config("locked_points=" + URLEncoder.encode("[{\"scene\":\"setfg\",\"locktype\":\"2\"},{\"scene\":\"txyd\",\"locktype\":\"2\"}]", "UTF-8"));
        try {
            IndexActivity a = index();
            assertEquals(View.VISIBLE, visibility(a, R.id.iv_index_set));
            a.findViewById(R.id.fl_index_txyd).performClick();
            a.floatContainer.findViewById(R.id.ll_czvip).performClick();
            assertEquals(CzVipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertFalse(prefs().isGameUnlocked("txyd"));
        } finally {
            config("locked_points=" + URLEncoder.encode("[{\"scene\":\"yshx\",\"locktype\":\"1\"},{\"scene\":\"txyd\",\"locktype\":\"2\"}]", "UTF-8"));
        }
    }

    @Test
    public void updateDialogWhenTheVersionCheckSaysSo() throws Exception {
        // The version answer forces an update to 1.0.1, with notes holding one [URL]...[/URL]
        // block. The dialog must show that block as the clickable text "notes" starting at index
        // 7, just after the 7 characters of "notes: ".
        config("forceupdate=1&versionname=1.0.1&url=https%3A%2F%2Fapp.example%2Fapp.apk&note="
                + URLEncoder.encode("notes: [URL]{\"text\":\"notes\",\"url\":\"https://app.example/n\"}[/URL]", "UTF-8"));
        try {
            index();
            assertTrue(Idle.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(update.isShowing());
            Spanned notes = (Spanned) ((TextView) update.findViewById(R.id.tv_verison_check_releasenotes)).getText();
            assertEquals("notes: notes", notes.toString());
            assertEquals(7, notes.getSpanStart(notes.getSpans(0, notes.length(), HtmlTextUtil.ClickableUrlSpan.class)[0]));
            // Cancelling closes the dialog even though the update is forced, and the offered
            // version is stored in prefs.
            update.findViewById(R.id.tv_verison_quxiao).performClick();
            assertFalse(update.isShowing());
            assertEquals("1.0.1", prefs().getNewVersion());
        } finally {
            config("forceupdate=0&versionname=1.0.0&url=&note=");
        }
    }

    @Test
    public void activationButtonOnChannelOneWhenTheConfigForcesIt() throws Exception {
        // With force_active=1, fl_jihuo shows; tapping iv_jihuo hides it and marks the app
        // activated in prefs.
        config("force_active=1");
        try {
            IndexActivity a = index();
            assertEquals(View.VISIBLE, visibility(a, R.id.fl_jihuo));
            a.findViewById(R.id.iv_jihuo).performClick();
            assertEquals(View.GONE, visibility(a, R.id.fl_jihuo));
            assertTrue(prefs().isActivated());
        } finally {
            config("force_active=0");
        }
    }

    @Test
    public void backPressedTwiceExits() throws Exception {
        IndexActivity a = index();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press keeps the page open; a second press, with no idle in between,
        // finishes it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backFromTheBackgroundAfterTheCoolDownOpensTheSplash() throws Exception {
        // Cooldown of 2 s. A return right after going to the background opens nothing, while a
        // real 3100 ms sleep is longer than the cooldown, so the next ON_START opens
        // SplashActivity.
        config("kp_cd_sec=2");
        try {
            prefs().setAgreedPolicy(true);
            ActivityController<IndexActivity> page = Robolectric.buildActivity(IndexActivity.class).setup();
            IndexActivity a = page.get();
            assertTrue(Idle.until(() -> a.loggedIn && a.splashAdLayout.getVisibility() == View.GONE, 20000));
            // Drives the process lifecycle directly through its LifecycleRegistry. ON_RESUME comes
            // first so that ON_STOP and ON_START are real state changes.
            LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
            process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            process.handleLifecycleEvent(Lifecycle.Event.ON_START);
            assertNull(shadowOf(a).getNextStartedActivity());
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            Thread.sleep(3100);
            process.handleLifecycleEvent(Lifecycle.Event.ON_START);
            assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

            // The page recreated (as on rotation) opens it once; the old one no longer does.
            IndexActivity b = page.recreate().get();
            assertTrue(Idle.until(() -> b.loggedIn && b.splashAdLayout.getVisibility() == View.GONE, 20000));
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            Thread.sleep(3100);
            process.handleLifecycleEvent(Lifecycle.Event.ON_START);
            assertEquals(SplashActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
            // The second read must be empty, so this return opened the splash only once.
            assertNull(shadowOf(b).getNextStartedActivity());
        } finally {
            config("kp_cd_sec=0");
        }
    }

    @Test
    public void aRecreatedStartPageReadsTheLocksOfItsOwnConfig() throws Exception {
        prefs().setAgreedPolicy(true);
        ActivityController<IndexActivity> page = Robolectric.buildActivity(IndexActivity.class).setup();
        IndexActivity a = page.get();
        assertTrue(Idle.until(() -> a.loggedIn && a.splashAdLayout.getVisibility() == View.GONE, 20000));
        // The config changes after page a has started, so the recreated page b must read the new
        // locks: setfg locked, and yshx's lock icon INVISIBLE.
        config("locked_points=" + URLEncoder.encode("[{\"scene\":\"setfg\",\"locktype\":\"2\"}]", "UTF-8"));
        try {
            IndexActivity b = page.recreate().get();
            assertTrue(Idle.until(() -> b.loggedIn && b.splashAdLayout.getVisibility() == View.GONE, 20000));
            assertEquals(View.VISIBLE, visibility(b, R.id.iv_index_set));
            assertEquals(View.INVISIBLE, visibility(b, R.id.iv_index_yshx));
        } finally {
            config("locked_points=" + URLEncoder.encode("[{\"scene\":\"yshx\",\"locktype\":\"1\"},{\"scene\":\"txyd\",\"locktype\":\"2\"}]", "UTF-8"));
        }
    }
}
