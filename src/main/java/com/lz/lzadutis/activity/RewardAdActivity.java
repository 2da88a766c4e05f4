/*
 * Shows a full-screen ad by moving the web view held by the AdController singleton into this
 * activity's container. Before that, it records in AdPreferences, keyed by ad type, the display
 * time and the list of shown ad ids. The intent extras "adid", "appname" and "type" supply those
 * values. A background task deletes files older than one day from the ad directory. The back key
 * cannot close the activity, and on destroy the shared web view is blanked and destroyed through
 * AdController.
 */
package com.lz.lzadutis.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.lzadutis.R$id;
import com.lz.lzadutis.R$layout;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdController;
import unnamed.AdPreferences;
import unnamed.AppFileUtils;
import unnamed.BackgroundExecutor;

public class RewardAdActivity extends AppCompatActivity {

    public FrameLayout container;
    public String adId;
    public String appName;
    /**
     * type is the key for every AdPreferences entry here. Unlike adId and appName, it is not
     * defaulted, so it stays null when the extra is missing.
     */
    public String type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R$layout.activity_reward_video);
        // Delete cached files older than one day
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String path = AppFileUtils.getAdDir(RewardAdActivity.this);
                if (!TextUtils.isEmpty(path)) {
                    File adDir = new File(path);
                    if (adDir.exists() && adDir.isDirectory()) {
                        File[] files = adDir.listFiles();
                        for (File f : files) {
                            if (f.isFile()) {
                                // The threshold is 1000*60*60*24 = 86,400,000 ms. A file last
                                // modified 25 hours ago is deleted, and one modified 23 hours ago
                                // is kept. The result of delete is ignored.
                                if (System.currentTimeMillis() - f.lastModified() > 1000 * 60 * 60 * 24) {
                                    f.delete();
                                }
                            }

                        }
                    }
                }

            }
        });
        adId = getIntent().getStringExtra("adid");
        appName = getIntent().getStringExtra("appname");
        type = getIntent().getStringExtra("type");
        adId = TextUtils.isEmpty(adId) ? "" : adId;
        // The single-argument decode uses the platform default charset, so "My%20Game" becomes "My
        // Game" and "+" also becomes a space.
        appName = TextUtils.isEmpty(appName) ? "" : URLDecoder.decode(appName);
        container = (FrameLayout) findViewById(R$id.fl_container);
        // The show time is recorded even when no adid was supplied.
        AdPreferences.getInstance(this).setLastShowLzadTime(type, System.currentTimeMillis());
        String adIdsJson = AdPreferences.getInstance(this).getShowLzadIds(type);
        List<Integer> adIds = new ArrayList<>();
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(adIdsJson)) {
            // The stored value is a JSON array of ids, for example "[3,7]". Appending adid 12
            // saves "[3,7,12]". Repeated ids are kept as duplicates.
            adIds = gson.fromJson(adIdsJson, new TypeToken<List<Integer>>() {
            }.getType());
        }
        if (!TextUtils.isEmpty(adId)) {
            // adid must be a decimal integer string; anything else makes parseInt throw
            // NumberFormatException, and onCreate fails.
            adIds.add(Integer.parseInt(adId));
            AdPreferences.getInstance(this).setShowLzadIds(type, gson.toJson(adIds));
        }

        if (AdController.getInstance().getWebView() != null) {
            // A View can have only one parent, and addView throws IllegalStateException if the web
            // view is still attached elsewhere, so it is detached first.
            ViewParent parent = AdController.getInstance().getWebView().getParent();
            if (parent != null) {
                ViewGroup vg = (ViewGroup) parent;
                vg.removeView(AdController.getInstance().getWebView());
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(AdController.getInstance().getWebView(), layoutParams);
            if (AdController.getInstance().getCallback() != null) {
                // onShow("0") fires only when a web view was actually attached.
                AdController.getInstance().getCallback().onShow("0");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AdController.getInstance().getWebView() != null) {
            // The page is blanked while the web view still exists. destroyWebView is then called
            // even when getWebView() returned null.
            AdController.getInstance().getWebView().loadUrl("about:blank");
        }
        AdController.getInstance().destroyWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes Back, so the user cannot dismiss the ad with it. Other keys
            // return false without calling super, so the activity's default key handling is
            // skipped for them as well.
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the closing transition; the call has to follow
        // finish to take effect.
        overridePendingTransition(0, 0);
    }
}
