/*
 * Runs the home screen's start-up chain. Once the privacy agreement is accepted, it stores the
 * device id, fetches the remote app config, saves ad-play plans and ad code ids to AdPreferences,
 * shows or skips a splash ad, and then logs in or registers the user. A successful login sets
 * loggedIn, fetches scene configs and, for WeChat-login users, profile and VIP data, and refreshes
 * the lock badges on the six game entries. Clicks on those entries go through runIfUnlocked, which
 * starts the game at once or first asks for a rewarded ad or VIP. After config loads, the activity
 * also observes the process lifecycle, so returning to the foreground after the kp cooldown opens
 * SplashActivity.
 */
package com.lz.localgamefylxl.activity;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.ClickBean;
import com.lz.localgamefylxl.bean.LockPointBean;
import com.lz.localgamefylxl.bean.StartAppConfigBean;
import com.lz.localgamefylxl.bean.TiliBean;
import com.lz.localgamefylxl.bean.TjPointBean;
import com.lz.localgamefylxl.bean.UserAccountBean;
import com.lz.localgamefylxl.bean.UserInfoBean;
import com.lz.localgamefylxl.bean.VipInfoBean;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdPlayDetailBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.bean.Adids;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionCallback;
import android.arch.lifecycle.LifecycleObserver;
import unnamed.AdPlanManager;
import unnamed.AdStatsReporter;
import unnamed.ApiClient;
import unnamed.ErrorHandler;
import unnamed.AppFileUtils;
import unnamed.ActivityStack;
import unnamed.AgreementDialogManager;
import unnamed.AppInitializer;
import unnamed.ClickFilter;
import unnamed.ClickHandler;
import unnamed.DisplayUtils;
import unnamed.FloatViewHelper;
import unnamed.GamePrefs;
import unnamed.ImageLoader;
import unnamed.JsonUtils;
import unnamed.LockChecker;
import unnamed.LoginCallback;
import unnamed.PayReturnListener;
import unnamed.OaidHelper;
import unnamed.OnViewClickListener;
import unnamed.PurchaseChecker;
import okhttp3.Request;
import unnamed.RewardCallback;
import unnamed.RewardManager;
import unnamed.StatusBarUtils;
import unnamed.AdPreferences;
import unnamed.ToastUtil;

/**
 * Observes the process lifecycle only from the point loadAppConfig adds it as an observer after a
 * status-0 config; onDestroy removes it, and onAppForeground and onAppBackground are the handlers
 * it receives.
 */
public class IndexActivity extends BaseActivity implements LifecycleObserver {

    public static final int TRAINING_PAGE = 1, USER_PAGE = 2;

    /**
     * One listener serves the head, the VIP entry and the six game entries, and every click goes
     * through handleClick, which applies the fast-click filter and the login check.
     */
    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            handleClick(v);
        }
    };
    public RewardCallback successCallback;

    public FrameLayout splashContainer;
    public LinearLayout splashAdLayout;
    /**
     * Set in initViews to the screen width plus the status bar height, and passed with
     * screenHeight to the splash ad.
     */
    public int adContainerHeight;
    public int screenWidth, screenHeight;
    /**
     * Set by hideSplash; until then onResume skips checkVersion, so the version check does not run
     * while the splash is still up.
     */
    public boolean splashShown;
    public LoginCallback loginCallback;

    public FrameLayout floatContainer;
    public String shareText;
    public String showPayConfirm;
    /**
     * Becomes true only after a status-0 login or register response; every handleClick branch
     * returns early while it is false, and onResume refreshes the user header only when it is
     * true.
     */
    public boolean loggedIn;
    public ImageView userHeadView;
    public ImageView userVipIcon;
    /**
     * Guards showAdAndRun against starting a second reward ad while one is in progress; it is
     * cleared in both onSuccess and onError.
     */
    public boolean adLoading;
    /**
     * Raw force_active value from the config; setupActivateButton shows the activate button only
     * when this is "1" and the channel id is 1.
     */
    public String forceActive;
    /**
     * Set when the one-second OAID timeout fires first, so a later OAID callback stores the id but
     * skips its own login and loginOrRegister runs only once.
     */
    public boolean oaidTimedOut;
    /**
     * Main-thread handler whose one use here is the delayed OAID timeout, which lets the catch
     * block clear it wholesale.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled from config tj_points and searched by findTjPoint; null until a status-0 config
     * arrives.
     */
    public List<TjPointBean> tjPoints;
    /**
     * Filled from config locked_points and searched by findLockPoint; null until a status-0 config
     * arrives.
     */
    public List<LockPointBean> lockedPoints;
    /**
     * Makes hideSplash run once; it is called from several config, ad and error paths, and a
     * second call returns before restarting the animation or checkVersion.
     */
    public boolean splashAnimating;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
     * the first press is always more than 2000 ms later and shows the toast.
     */
    public long lastBackPressTime = 0;

    /**
     * Epoch seconds recorded when the process went to the background; 0 means no background period
     * is pending for onAppForeground.
     */
    public long backgroundTimeSec;
    /**
     * Cooldown from config kp_cd_sec; a value of 0 or less turns off the splash on return to the
     * foreground.
     */
    public long kpCooldownSec;

    /**
     * Scene list loaded by loadSceneConfigs; null or empty makes findSceneBean and
     * findParentSceneBean return null.
     */
    public List<TiliBean> sceneConfigs;

    /**
     * Requests scene configs after login. On status 0 with a non-empty items array it replaces
     * sceneConfigs; other statuses go to ErrorHandler. An empty body, empty items or a network
     * failure leave the previous list unchanged.
     */
    public final void loadSceneConfigs() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "queryScenesConfig");
        ApiClient.getInstance().sendRequest(this,
                "https://app.example//webservice/config/sceneConfig.ashx",
                params,
                "", new ApiClient.RequestCallback() {
            @Override
            public void requestSuccess(String data) throws Exception {
                if (TextUtils.isEmpty(data)) return;
                JSONObject object = new JSONObject(data);
                int code = JsonUtils.getInt(object, "status", -1);
                if (code == 0) {
                    JSONArray array = JsonUtils.getJsonArray(object, "items");
                    if (array == null || array.length() <= 0) return;
                    // A TypeToken is needed because the list's element type is erased at runtime;
                    // without it Gson could not build TiliBean elements.
                    sceneConfigs = gson.fromJson(array.toString(), new TypeToken<List<TiliBean>>() {
                    }.getType());
                } else {
                    ErrorHandler.handle(IndexActivity.this, data);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }

    /**
     * Measures the screen, updates the launch counters, wires the click listeners, and then holds
     * back the rest of start-up until the privacy policy is agreed.
     */
    public final void initViews() {
        screenWidth = DisplayUtils.getScreenWidth(this);
        screenHeight = DisplayUtils.getScreenHeight(this);
        int statusH = StatusBarUtils.getStatusBarHeight(this);
        // Worked example: a 1080 px wide screen with a 72 px status bar gives adContainerHeight
        // 1152.
        adContainerHeight = DisplayUtils.getScreenWidth(this) + statusH;

        // Clears the stored new-version marker on every start, before any version check runs.
        GamePrefs.getInstance(this).setNewVersion("");

        // The first-launch timestamp is written only when none is stored, so later launches keep
        // the original value.
        if (TextUtils.isEmpty(GamePrefs.getInstance(this).getFirstInTag())) {
            GamePrefs.getInstance(this).setFirstInTag(System.currentTimeMillis() + "");
        }
        // Increments the stored launch counter by one on each creation of this activity.
        int launchTimes = GamePrefs.getInstance(this).getLaunchTimes();
        GamePrefs.getInstance(this).setLaunchTimes(launchTimes + 1);

        splashContainer = findViewById(R.id.splash_container);
        //Splash
        splashAdLayout = findViewById(R.id.ll_splashad);
        // The splash layer starts visible and stays up until hideSplash animates it out after the
        // config or splash-ad result.
        splashAdLayout.setVisibility(View.VISIBLE);
        floatContainer = findViewById(R.id.fl_float);

        FrameLayout headLayout = findViewById(R.id.fl_head);
        headLayout.setOnClickListener(clickListener);
        userHeadView = findViewById(R.id.iv_user_head);
        userVipIcon = findViewById(R.id.iv_user_vip_icon);
        findViewById(R.id.index_vip).setOnClickListener(clickListener);
        findViewById(R.id.fl_index_set).setOnClickListener(clickListener);
        findViewById(R.id.fl_index_czys).setOnClickListener(clickListener);
        findViewById(R.id.fl_index_ysbh).setOnClickListener(clickListener);
        findViewById(R.id.fl_index_jsfy).setOnClickListener(clickListener);
        findViewById(R.id.fl_index_yshx).setOnClickListener(clickListener);
        findViewById(R.id.fl_index_txyd).setOnClickListener(clickListener);

        AdPreferences.getInstance(this).setAppName(getString(R.string.app_name));
        // Before agreement, up to three dialogs can run in a chain. Choice 0 in any of them calls
        // initDeviceAndConfig; choice 1 in the privacy dialog opens the disagree dialog, and
        // choice 1 there opens the quit dialog. Any other choice in the quit dialog does nothing
        // here, so start-up never begins and the splash stays.
        if (!GamePrefs.getInstance(this).isAgreedPolicy()) {
            AgreementDialogManager.getInstance().showPrivacyDialog(this, new ActionCallback() {
                @Override
                public void onAction(Object... args) {
                    // args[0] carries the chosen button index and is cast straight to int, so the
                    // dialog manager must pass an Integer first.
                    int i = (int) args[0];
                    if (i == 0) {
                        initDeviceAndConfig();
                    } else if (1 == i) {
                        //显示不同意政策协议对话框
                        AgreementDialogManager.getInstance().showDisagreeDialog(IndexActivity.this, new ActionCallback() {
                            @Override
                            public void onAction(Object... args) {
                                int i = (int) args[0];
                                if (i == 0) {
                                    initDeviceAndConfig();
                                } else if (1 == i) {
                                    AgreementDialogManager.getInstance().showQuitDialog(IndexActivity.this, new ActionCallback() {
                                        @Override
                                        public void onAction(Object... args) {
                                            int i = (int) args[0];
                                            if (i == 0) {
                                                initDeviceAndConfig();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // With the policy already agreed, the dialogs are skipped and start-up continues at
            // once.
            initDeviceAndConfig();
        }
    }

    /**
     * Saves ANDROID_ID, initializes the shared helpers, and then starts the config request; it
     * must run only after the policy is agreed, which initViews ensures.
     */
    public final void initDeviceAndConfig() {
        GamePrefs.getInstance(IndexActivity.this).setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        //初始化各种工具类
        AppInitializer.init(this);
        loadAppConfig();
    }

    /**
     * Fetches the app config. An empty body, an unparsable body, a non-zero status and a network
     * failure each hide the splash and call loginOrRegister directly. Status 0 instead saves the
     * config, decides on the splash ad, and then logs in either at once or after the OAID step.
     */
    public final void loadAppConfig() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getAppConfig");
        ApiClient.getInstance().sendRequest(this,
                "https://app.example//webservice/config/appConfig.ashx",
                params,
                "", new ApiClient.RequestCallback() {
            @Override
            public void requestSuccess(String data) throws Exception {
                if (TextUtils.isEmpty(data)) {
                    hideSplash();
                    loginOrRegister();
                    return;
                }
                StartAppConfigBean startAppConfigBean = gson.fromJson(data, StartAppConfigBean.class);
                if (null == startAppConfigBean) {
                    hideSplash();
                    loginOrRegister();
                    return;
                }
                int status = startAppConfigBean.getStatus();
                if (status == 0) {
                    //解析配置
                    String aw_plat_cfg = startAppConfigBean.getAw_plat_cfg();
                    String kp_plat_cfg = startAppConfigBean.getKp_plat_cfg();
                    String qp_plat_cfg = startAppConfigBean.getQp_plat_cfg();
                    String cp_plat_cfg = startAppConfigBean.getCp_plat_cfg();
                    String csjAdCodeId = startAppConfigBean.getCsj_aw_codeid();
                    String csjKpCodeId = startAppConfigBean.getCsj_kp_codeid();
                    String csjPopCodeId = startAppConfigBean.getCsj_qp_codeid();
                    String csjCpCodeId = startAppConfigBean.getCsj_cp_codeid();
                    String gdtAdCodeId = startAppConfigBean.getGdt_aw_codeid();
                    String gdtKpCodeId = startAppConfigBean.getGdt_kp_codeid();
                    String gdtPopCodeId = startAppConfigBean.getGdt_qp_codeid();
                    String gdtCpCodeId = startAppConfigBean.getGdt_cp_codeid();
                    String xxlCodeId = startAppConfigBean.getCsj_xxl_codeid();
                    // These fields are read later by setupActivateButton, findTjPoint,
                    // findLockPoint, handleClick (shareText passed to settings) and
                    // getShowPayConfirm.
                    forceActive = startAppConfigBean.getForce_active();
                    tjPoints = startAppConfigBean.getTj_points();
                    lockedPoints = startAppConfigBean.getLocked_points();
                    showPayConfirm = startAppConfigBean.getShow_pay_confirm();
                    shareText = startAppConfigBean.getShare_text();
                    // A missing xxl code id is stored as an empty string rather than null.
                    if (TextUtils.isEmpty(xxlCodeId)) xxlCodeId = "";
                    AdPreferences.getInstance(IndexActivity.this).setCsjXxlId(xxlCodeId);

                    kpCooldownSec = startAppConfigBean.getKp_cd_sec();
                    // The observer is added only on this status-0 path, so foreground and
                    // background tracking, and with it the return splash, begins only after a good
                    // config.
                    ProcessLifecycleOwner.get().getLifecycle().addObserver(IndexActivity.this);

                    // The jl section works like this. The aw config is URL-decoded and parsed as a
                    // JSON array of {plat, cnt} items, and only csj, gdt and lz items are kept.
                    // For example, [{"plat":"csj","cnt":2},{"plat":"x","cnt":1}] becomes
                    // [{"plat":"csj","cnt":2}]. If that filtered string equals the stored jl
                    // config, the saved plan, including play counts, is left alone.
                    if (!TextUtils.isEmpty(aw_plat_cfg)) {
                        JSONArray jlArray = new JSONArray(URLDecoder.decode(aw_plat_cfg));
                        JSONArray jlArray2 = new JSONArray();
                        for (int i = 0; i < jlArray.length(); i++) {
                            JSONObject item = jlArray.getJSONObject(i);
                            String plat = "";
                            if (item.has("plat")) plat = item.getString("plat");
                            if ("csj".equals(plat) || "gdt".equals(plat) || "lz".equals(plat)) {
                                jlArray2.put(item);
                            }
                        }
                        String jlConfigStr = jlArray2.toString();
                        String historyJl = AdPreferences.getInstance(IndexActivity.this).getAdShowJlspConfig();
                        if (TextUtils.isEmpty(historyJl) || !historyJl.equals(jlConfigStr)) {
                            //保存配置信息
                            AdPreferences.getInstance(IndexActivity.this).setAdShowJlspConfig(jlConfigStr);

                            //读取显示配置
                            String showConfig = AdPreferences.getInstance(IndexActivity.this).getAdShowConfig();
                            ArrayList<AdPlayDetailBean> configsJl = null;
                            if (!TextUtils.isEmpty(showConfig)) {
                                configsJl = gson.fromJson(showConfig, new TypeToken<List<AdPlayDetailBean>>() {
                                }.getType());
                            } else {
                                configsJl = new ArrayList<>();
                            }
                            //清除历史
                            if (null != configsJl && configsJl.size() > 0) {
                                // The i-- after a removal makes the loop re-check the element that
                                // shifted into index i. Example: [jl, jl, kp] removes index 0,
                                // then re-checks index 0, removes again, and ends as [kp].
                                for (int i = 0; i < configsJl.size(); i++) {
                                    AdPlayDetailBean detailBean = configsJl.get(i);
                                    if (null != detailBean && "jl".equals(detailBean.getType())) {
                                        configsJl.remove(i);
                                        i--;
                                    }
                                }
                            }

                            // The same decoded array is parsed again, unfiltered. Each csj, gdt or
                            // lz item becomes an entry with target count cnt (0 if missing),
                            // played count 0 and orientation 1; any other plat is dropped.
                            if (!TextUtils.isEmpty(aw_plat_cfg)) {
                                JSONArray array = new JSONArray(URLDecoder.decode(aw_plat_cfg));
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsObj = array.getJSONObject(i);
                                    if (null != jsObj) {
                                        String plat = "";
                                        if (jsObj.has("plat")) plat = jsObj.getString("plat");
                                        int cnt = 0;
                                        if (jsObj.has("cnt")) cnt = jsObj.getInt("cnt");
                                        AdPlayDetailBean detailBean = new AdPlayDetailBean();
                                        detailBean.setTargetPlayCount(cnt);
                                        detailBean.setHasPlayCount(0);
                                        detailBean.setType("jl");
                                        detailBean.setOritation(1);
                                        if ("csj".equals(plat)) {
                                            detailBean.setPlat("plat_csj");
                                            configsJl.add(detailBean);
                                        } else if ("gdt".equals(plat)) {
                                            detailBean.setPlat("plat_gdt");
                                            configsJl.add(detailBean);
                                        } else if ("lz".equals(plat)) {
                                            detailBean.setPlat("plat_lz");
                                            configsJl.add(detailBean);
                                        }
                                    }
                                }
                            }
                            // Writes the merged list back, and the kp, qp and cp sections below
                            // read this updated value before making their own changes.
                            AdPreferences.getInstance(IndexActivity.this).setAdShowConfig(gson.toJson(configsJl));
                        }
                    }

                    //解析配置
                    if (!TextUtils.isEmpty(kp_plat_cfg)) {
                        JSONArray jlArray = new JSONArray(URLDecoder.decode(kp_plat_cfg));
                        JSONArray jlArray2 = new JSONArray();
                        for (int i = 0; i < jlArray.length(); i++) {
                            JSONObject item = jlArray.getJSONObject(i);
                            String plat = "";
                            if (item.has("plat")) plat = item.getString("plat");
                            if ("csj".equals(plat) || "gdt".equals(plat) || "lz".equals(plat)) {
                                jlArray2.put(item);
                            }
                        }
                        String jlConfigStr = jlArray2.toString();
                        String historyJl = AdPreferences.getInstance(IndexActivity.this).getAdShowKpConfig();
                        if (TextUtils.isEmpty(historyJl) || !historyJl.equals(jlConfigStr)) {
                            //保存配置信息
                            AdPreferences.getInstance(IndexActivity.this).setAdShowKpConfig(jlConfigStr);

                            //读取显示配置
                            String showConfig = AdPreferences.getInstance(IndexActivity.this).getAdShowConfig();
                            ArrayList<AdPlayDetailBean> configsJl = null;
                            if (!TextUtils.isEmpty(showConfig)) {
                                configsJl = gson.fromJson(showConfig, new TypeToken<List<AdPlayDetailBean>>() {
                                }.getType());
                            } else {
                                configsJl = new ArrayList<>();
                            }
                            //清除历史
                            if (null != configsJl && configsJl.size() > 0) {
                                for (int i = 0; i < configsJl.size(); i++) {
                                    AdPlayDetailBean detailBean = configsJl.get(i);
                                    if (null != detailBean && "kp".equals(detailBean.getType())) {
                                        configsJl.remove(i);
                                        i--;
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(kp_plat_cfg)) {
                                JSONArray array = new JSONArray(URLDecoder.decode(kp_plat_cfg));
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsObj = array.getJSONObject(i);
                                    if (null != jsObj) {
                                        String plat = "";
                                        if (jsObj.has("plat")) plat = jsObj.getString("plat");
                                        int cnt = 0;
                                        if (jsObj.has("cnt")) cnt = jsObj.getInt("cnt");
                                        AdPlayDetailBean detailBean = new AdPlayDetailBean();
                                        detailBean.setTargetPlayCount(cnt);
                                        detailBean.setHasPlayCount(0);
                                        detailBean.setType("kp");
                                        detailBean.setOritation(1);
                                        if ("csj".equals(plat)) {
                                            detailBean.setPlat("plat_csj");
                                            configsJl.add(detailBean);
                                        } else if ("gdt".equals(plat)) {
                                            detailBean.setPlat("plat_gdt");
                                            configsJl.add(detailBean);
                                        } else if ("lz".equals(plat)) {
                                            detailBean.setPlat("plat_lz");
                                            configsJl.add(detailBean);
                                        }
                                    }
                                }
                            }
                            AdPreferences.getInstance(IndexActivity.this).setAdShowConfig(gson.toJson(configsJl));
                        }
                    }

                    //解析配置
                    if (!TextUtils.isEmpty(qp_plat_cfg)) {
                        JSONArray jlArray = new JSONArray(URLDecoder.decode(qp_plat_cfg));
                        JSONArray jlArray2 = new JSONArray();
                        for (int i = 0; i < jlArray.length(); i++) {
                            JSONObject item = jlArray.getJSONObject(i);
                            String plat = "";
                            if (item.has("plat")) plat = item.getString("plat");
                            if ("csj".equals(plat) || "gdt".equals(plat) || "lz".equals(plat)) {
                                jlArray2.put(item);
                            }
                        }
                        String jlConfigStr = jlArray2.toString();
                        String historyJl = AdPreferences.getInstance(IndexActivity.this).getAdShowQpConfig();
                        if (TextUtils.isEmpty(historyJl) || !historyJl.equals(jlConfigStr)) {
                            //保存配置信息
                            AdPreferences.getInstance(IndexActivity.this).setAdShowQpConfig(jlConfigStr);

                            //读取显示配置
                            String showConfig = AdPreferences.getInstance(IndexActivity.this).getAdShowConfig();
                            ArrayList<AdPlayDetailBean> configsJl = null;
                            if (!TextUtils.isEmpty(showConfig)) {
                                configsJl = gson.fromJson(showConfig, new TypeToken<List<AdPlayDetailBean>>() {
                                }.getType());
                            } else {
                                configsJl = new ArrayList<>();
                            }
                            //清除历史
                            if (null != configsJl && configsJl.size() > 0) {
                                for (int i = 0; i < configsJl.size(); i++) {
                                    AdPlayDetailBean detailBean = configsJl.get(i);
                                    if (null != detailBean && "qp".equals(detailBean.getType())) {
                                        configsJl.remove(i);
                                        i--;
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(qp_plat_cfg)) {
                                JSONArray array = new JSONArray(URLDecoder.decode(qp_plat_cfg));
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsObj = array.getJSONObject(i);
                                    if (null != jsObj) {
                                        String plat = "";
                                        if (jsObj.has("plat")) plat = jsObj.getString("plat");
                                        int cnt = 0;
                                        if (jsObj.has("cnt")) cnt = jsObj.getInt("cnt");
                                        AdPlayDetailBean detailBean = new AdPlayDetailBean();
                                        detailBean.setTargetPlayCount(cnt);
                                        detailBean.setHasPlayCount(0);
                                        detailBean.setType("qp");
                                        detailBean.setOritation(1);
                                        if ("csj".equals(plat)) {
                                            detailBean.setPlat("plat_csj");
                                            configsJl.add(detailBean);
                                        } else if ("gdt".equals(plat)) {
                                            detailBean.setPlat("plat_gdt");
                                            configsJl.add(detailBean);
                                        } else if ("lz".equals(plat)) {
                                            detailBean.setPlat("plat_lz");
                                            configsJl.add(detailBean);
                                        }
                                    }
                                }
                            }
                            AdPreferences.getInstance(IndexActivity.this).setAdShowConfig(gson.toJson(configsJl));
                        }

                    }

                    //解析配置
                    String cpHistoryJl = AdPreferences.getInstance(IndexActivity.this).getAdShowCpConfig();
                    if (TextUtils.isEmpty(cpHistoryJl) || !cpHistoryJl.equals(cp_plat_cfg)) {
                        //保存配置信息
                        AdPreferences.getInstance(IndexActivity.this).setAdShowCpConfig(cp_plat_cfg);

                        //读取显示配置
                        String showConfig = AdPreferences.getInstance(IndexActivity.this).getAdShowConfig();
                        ArrayList<AdPlayDetailBean> configsJl = null;
                        if (!TextUtils.isEmpty(showConfig)) {
                            configsJl = gson.fromJson(showConfig, new TypeToken<List<AdPlayDetailBean>>() {
                            }.getType());
                        } else {
                            configsJl = new ArrayList<>();
                        }
                        //清除历史
                        if (null != configsJl && configsJl.size() > 0) {
                            for (int i = 0; i < configsJl.size(); i++) {
                                AdPlayDetailBean detailBean = configsJl.get(i);
                                if (null != detailBean && "cp".equals(detailBean.getType())) {
                                    configsJl.remove(i);
                                    i--;
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(cp_plat_cfg)) {
                            JSONArray array = new JSONArray(URLDecoder.decode(cp_plat_cfg));
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsObj = array.getJSONObject(i);
                                if (null != jsObj) {
                                    String plat = "";
                                    if (jsObj.has("plat")) plat = jsObj.getString("plat");
                                    int cnt = 0;
                                    if (jsObj.has("cnt")) cnt = jsObj.getInt("cnt");
                                    AdPlayDetailBean detailBean = new AdPlayDetailBean();
                                    detailBean.setTargetPlayCount(cnt);
                                    detailBean.setHasPlayCount(0);
                                    detailBean.setType("cp");
                                    detailBean.setOritation(1);
                                    // Every cp item is added whatever its plat; plat is set only
                                    // for csj or gdt, and lz or any other value leaves it unset.
                                    if ("csj".equals(plat)) {
                                        detailBean.setPlat("plat_csj");
                                    } else if ("gdt".equals(plat)) {
                                        detailBean.setPlat("plat_gdt");
                                    }
                                    configsJl.add(detailBean);
                                }
                            }
                        }
                        AdPreferences.getInstance(IndexActivity.this).setAdShowConfig(gson.toJson(configsJl));
                    }

                    // The eight splash, reward, qp and cp code ids are concatenated into a change
                    // marker, and the xxl id is stored separately above. When the marker differs
                    // from the stored value, the ids are packed into an Adids object and saved as
                    // JSON through setAdShowIds.
                    String historyid = AdPreferences.getInstance(IndexActivity.this).getAdShowIds();
                    String ids = csjAdCodeId + csjKpCodeId + gdtAdCodeId + gdtKpCodeId + csjPopCodeId + csjCpCodeId + gdtPopCodeId + gdtCpCodeId;
                    if (TextUtils.isEmpty(historyid) || !historyid.equals(ids)) {
                        AdPreferences.getInstance(IndexActivity.this).setAdShowIds(ids);
                        Adids adids = new Adids();
                        adids.setCsj_aw_codeid(csjAdCodeId);
                        adids.setCsj_kp_codeid(csjKpCodeId);
                        adids.setGdt_aw_codeid(gdtAdCodeId);
                        adids.setGdt_kp_codeid(gdtKpCodeId);
                        adids.setCsj_qp_codeid(csjPopCodeId);
                        adids.setCsj_cp_codeid(csjCpCodeId);
                        adids.setGdt_qp_codeid(gdtPopCodeId);
                        adids.setGdt_cp_codeid(gdtCpCodeId);
                        AdPreferences.getInstance(IndexActivity.this).setAdShowIds(gson.toJson(adids));
                    }

                    //SplashAd
                    if (PurchaseChecker.isPurchased(IndexActivity.this)) {
                        hideSplash();
                    } else {
                        AdPlanManager.getInstance(IndexActivity.this).showSplash(IndexActivity.this, splashContainer, screenHeight, adContainerHeight, new AdPlanManager.AdCallback() {
                            @Override
                            public void onShow(AdShowBean bean) {
                            }

                            @Override
                            public void onSuccess(AdSuccessBean bean) {
                                hideSplash();
                                if (null != bean) {
                                    String codeId = bean.getCodeid();
                                    String type = bean.getType();
                                    int clickcnt = bean.getClickCnt();
                                    AdStatsReporter.report(IndexActivity.this, "kp1", type, codeId, clickcnt);
                                }
                            }

                            @Override
                            public void onError(AdErrorBean bean) {
                                hideSplash();
                            }
                        });
                    }

                    // With an OAID cert present, a one-second timeout races the OAID callback, and
                    // whichever comes first calls loginOrRegister. Example: OAID at 400 ms removes
                    // the timeout, saves the id and logs in. OAID at 1500 ms finds oaidTimedOut
                    // already true, so it only saves the id.
                    String oaidCert = startAppConfigBean.getOaid_cert();
                    if (!TextUtils.isEmpty(oaidCert)) {
                        try {
                            Runnable timeoutTask = new Runnable() {
                                @Override
                                public void run() {
                                    oaidTimedOut = true;
                                    loginOrRegister();
                                }
                            };
                            mainHandler.postDelayed(timeoutTask, 1000);

                            OaidHelper oaidHelper = new OaidHelper(new OaidHelper.Callback() {
                                @Override
                                public void onOaid(@NonNull String oaid) {
                                    // Removing the timeout here stops it firing after the callback
                                    // has already logged in; if it has already run, this does
                                    // nothing.
                                    mainHandler.removeCallbacks(timeoutTask);
                                    if (!TextUtils.isEmpty(oaid)) {
                                        GamePrefs.getInstance(IndexActivity.this).setOaid(oaid);
                                    }
                                    // Skips the login when the timeout has already started one.
                                    if (!oaidTimedOut) {
                                        loginOrRegister();
                                    }
                                }
                            });
                            // The cert arrives URL-encoded in the config and is decoded before
                            // being passed to the OAID helper.
                            String decodeOaidCert = URLDecoder.decode(oaidCert);
                            oaidHelper.start(IndexActivity.this, decodeOaidCert);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Cancels the pending timeout, the handler's only task, so it cannot
                            // start a second login after this one.
                            mainHandler.removeCallbacksAndMessages(null);
                            loginOrRegister();
                        }
                    } else {
                        // Without a cert there is no OAID step, and login starts at once.
                        loginOrRegister();
                    }
                } else {
                    hideSplash();
                    loginOrRegister();
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                hideSplash();
                loginOrRegister();
            }
        });
    }

    /**
     * Gates a scene behind its lock point. Locktype "1" while locked shows a float view offering a
     * reward ad (choice 0) or VIP (any other choice); locktype "2" while locked offers only VIP.
     * Anything else, or an unlocked point, runs the action at once. A null action is tolerated,
     * but the point returned by LockChecker is used without a null check.
     */
    public final void runIfUnlocked(final String scene, final Runnable action) {
        LockPointBean point = LockChecker.checkLockPoint(scene);
        if ("1".equals(point.getLocktype()) && !point.isUnlock()) {
            final Activity activity = IndexActivity.this;
            FloatViewHelper.showAdLockView(IndexActivity.this, floatContainer, new ActionCallback() {
                @Override
                public void onAction(Object... args) {
                    // A callback with no arguments is ignored, and the float view stays open.
                    if (null == args || args.length <= 0) return;
                    int value = (int) args[0];
                    if (value == 0) {
                        showAdAndRun(scene, activity, () -> runTask(action));
                    } else {
                        showVipGateAndRun(activity, () -> runTask(action));
                    }
                }

                // Null-safe wrapper, so a null action still lets the ad or VIP flow finish.
                private void runTask(Runnable action1) {
                    if (null != action1) action1.run();
                }
            });
        } else if ("2".equals(point.getLocktype()) && !point.isUnlock()) {
            final Activity activity = IndexActivity.this;
            FloatViewHelper.showVipUnlockView(IndexActivity.this, floatContainer, new ActionCallback() {
                @Override
                public void onAction(Object... args) {
                    showVipGateAndRun(activity, () -> runTask(action));
                }

                private void runTask(Runnable action1) {
                    if (null != action1) action1.run();
                }
            });
        } else {
            if (null != action) action.run();
        }
    }

    /**
     * Linear search that returns the first config whose scene equals the key; it returns null for
     * an empty key or when configs are not loaded.
     */
    public TiliBean findSceneBean(String scene) {
        if (TextUtils.isEmpty(scene)) return null;
        if (null == sceneConfigs || sceneConfigs.size() <= 0) return null;
        for (TiliBean bean : sceneConfigs) {
            if (scene.equals(bean.getScene())) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Two passes over the configs: first find the scene's parent_scene, then the config whose
     * scene is that parent. Example: scene "b" with parent "a" returns a's bean. It returns null
     * if "b" is missing, has an empty parent, or no bean has scene "a".
     */
    public TiliBean findParentSceneBean(String scene) {
        if (TextUtils.isEmpty(scene)) return null;
        if (null == sceneConfigs || sceneConfigs.size() <= 0) return null;
        String parentScene = "";
        for (TiliBean bean : sceneConfigs) {
            if (scene.equals(bean.getScene())) {
                parentScene = bean.getParent_scene();
                break;
            }
        }
        if (TextUtils.isEmpty(parentScene)) return null;
        for (TiliBean bean : sceneConfigs) {
            if (parentScene.equals(bean.getScene())) return bean;
        }
        return null;
    }

    /**
     * Returns the first point whose URL-decoded tjpath equals className, skipping points that lack
     * a tjid or path. It returns null when the points are not loaded, className is empty, or
     * ActivityStack has no current activity.
     */
    public TjPointBean findTjPoint(String className) {
        if (null == tjPoints || tjPoints.size() <= 0 || TextUtils.isEmpty(className))
            return null;
        Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
        if (null == currentActivity) return null;
        String currentClassName = currentActivity.getClass().getSimpleName();
        if (TextUtils.isEmpty(currentClassName)) return null;
        for (TjPointBean bean : tjPoints) {
            String tjid = bean.getTjid();
            String tjpath = bean.getTjpath();
            if (TextUtils.isEmpty(tjid) || TextUtils.isEmpty(tjpath)) continue;
            String realTjPath = URLDecoder.decode(tjpath);
            if (className.equals(realTjPath)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Returns the first locked point whose scene equals the key, or null for an empty key or when
     * no locked points came from the config.
     */
    public LockPointBean findLockPoint(String scene) {
        if (TextUtils.isEmpty(scene)) return null;
        if (null == lockedPoints || lockedPoints.size() <= 0) return null;
        for (LockPointBean bean : lockedPoints) {
            if (scene.equals(bean.getScene())) return bean;
        }
        return null;
    }

    /**
     * Reads the overlay's visibility directly, so it reflects whatever showWxLogin and the login
     * callback last set.
     */
    public boolean isWxLoginPageShown() {
        FrameLayout wxLoginPage = findViewById(R.id.fl_wx_login_page);
        return wxLoginPage.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        initViews();
    }

    @Override
    public void onDestroy() {
        // Added as an observer once the config loads; a destroyed page stops observing.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                //超过2秒，提示再次按下退出
                ToastUtil.show(this, "再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
                return true;
            } else {
                //确认退出
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null == intent) return;
        String type = intent.getStringExtra("type");
        if ("login".equals(type)) {
            showWxLogin();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayUtils.setupScreen(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarDarkMode(this, true);

        if (splashShown) {
            checkVersion();
        }
        if (loggedIn) {
            if (!GamePrefs.getInstance(this).isWxLogin()) {
                refreshLockIcons();
                userHeadView.setImageResource(R.mipmap.mine_mrtx);
                userVipIcon.setImageResource(R.mipmap.gn_vip_g);
            } else {
                loadUserInfo();
                loadVipInfo();
            }
        }
    }

    /**
     * Updates each badge in viewIdToScene from its lock point: locktype "1" sets the ad icon, "2"
     * the VIP icon, and any other value keeps the current image. Unlocked badges become INVISIBLE,
     * which keeps their layout space, and locked ones become VISIBLE.
     */
    public final void refreshLockIcons() {
        for (Map.Entry<Integer, String> entry : viewIdToScene.entrySet()) {
            LockPointBean point = LockChecker.checkLockPoint(entry.getValue());
            ImageView imageView = (ImageView) findViewById(entry.getKey());
            if ("1".equals(point.getLocktype())) {
                imageView.setImageResource(R.mipmap.gn_sp_s);
            }
            if ("2".equals(point.getLocktype())) {
                imageView.setImageResource(R.mipmap.gn_vip_s);
            }
            if (point.isUnlock()) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps each badge image id to the scene key that handleClick passes to runIfUnlocked for the
     * matching entry, so the badge and the gate read the same lock point.
     */
    public static final Map<Integer, String> viewIdToScene = new HashMap<Integer, String>() {{
        put(R.id.iv_index_set, "setfg");
        put(R.id.iv_index_ysbh, "ysbh");
        put(R.id.iv_index_jsfy, "jsfy");
        put(R.id.iv_index_yshx, "yshx");
        put(R.id.iv_index_txyd, "txyd");
        put(R.id.iv_index_czys, "czys");
    }};

    /**
     * Opens the VIP flow. On success it closes and clears the float view, refreshes the badges,
     * and then runs the action if one was given.
     */
    public void showVipGateAndRun(final Activity activity, final Runnable action) {
        RewardManager.getInstance().openVip(new RewardCallback() {
            @Override
            public void onSuccess() {
                floatContainer.setVisibility(View.GONE);
                floatContainer.removeAllViews();
                refreshLockIcons();
                if (null != action) action.run();
            }
        });
    }

    /**
     * Plays a reward ad to unlock a scene, with adLoading blocking overlapping requests. On
     * success it closes the float view, saves the scene as unlocked, refreshes the badges, runs
     * the action and reports stats under the scene name. On error it clears the flag and shows a
     * toast unless the error code is -1.
     */
    public void showAdAndRun(String scene, Activity activity, Runnable action) {
        if (adLoading) return;
        adLoading = true;
        AdPlanManager.getInstance(IndexActivity.this).playReward(activity, new AdPlanManager.AdCallback() {
            @Override
            public void onShow(AdShowBean bean) {

            }

            @Override
            public void onSuccess(AdSuccessBean bean) {
                floatContainer.setVisibility(View.GONE);
                floatContainer.removeAllViews();
                // The unlock is saved before refreshLockIcons runs, so the refresh reads the new
                // state.
                GamePrefs.getInstance(activity).setGameUnlocked(scene, true);
                refreshLockIcons();
                if (null != action) action.run();
                adLoading = false;
                if (null != bean) {
                    String codeId = bean.getCodeid();
                    String type = bean.getType();
                    int clickCnt = bean.getClickCnt();
                    AdStatsReporter.report(activity, scene, type, codeId, clickCnt);
                }
            }

            @Override
            public void onError(AdErrorBean bean) {
                adLoading = false;
                if (null != bean && bean.getErrorCode() != -1)
                    ToastUtil.show("广告加载失败");
            }
        });
    }

    /**
     * Shows the login overlay once and resets its checkbox to unchecked. The checkbox toggles its
     * image and a Boolean tag, and the login button reads that tag. Login needs the box checked
     * and WeChat installed; it stores a login callback and then sends the SDK auth request.
     */
    public final void showWxLogin() {
        FrameLayout wxLoginPage = findViewById(R.id.fl_wx_login_page);
        if (wxLoginPage.getVisibility() == View.VISIBLE) return;
        wxLoginPage.setVisibility(View.VISIBLE);
        //设置勾选框
        ImageView checkBox = findViewById(R.id.iv_check_box_login);
        checkBox.setImageResource(R.mipmap.mine_wxz);
        // The tag starts as false so the login button's Boolean cast works before the first
        // toggle.
        checkBox.setTag(false);
        checkBox.setOnClickListener(new OnViewClickListener() {
            // A new listener is created each time the overlay opens, so this flag starts false and
            // matches the tag reset above.
            private boolean checked = false;

            @Override
            public void onViewClick(View v) {
                if (checked) {
                    checkBox.setImageResource(R.mipmap.mine_wxz);
                } else {
                    checkBox.setImageResource(R.mipmap.mine_xz);
                }
                checked = !checked;
                checkBox.setTag(checked);
            }
        });

        //设置隐私政策和用户协议
        TextView yinsiTv = findViewById(R.id.tv_yinsi_login);
        yinsiTv.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Builds a click descriptor that opens the bundled privacy-policy asset in a web
                // view through ClickHandler.
                try {
                    ClickBean clickBean = new ClickBean();
                    JSONObject cObj = new JSONObject();
                    clickBean.setMethod("WebViewWithoutParams");
                    cObj.put("url", "file:///android_asset/yinsizhengce.html");
                    clickBean.setConfig(cObj.toString());
                    ClickHandler.handle(IndexActivity.this, clickBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        TextView xieyiTv = findViewById(R.id.tv_xieyi_login);
        xieyiTv.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Same as the privacy link, but it opens the bundled user-agreement asset.
                try {
                    ClickBean clickBean = new ClickBean();
                    JSONObject cObj = new JSONObject();
                    clickBean.setMethod("WebViewWithoutParams");
                    cObj.put("url", "file:///android_asset/yonghuxieyi.html");
                    clickBean.setConfig(cObj.toString());
                    ClickHandler.handle(IndexActivity.this, clickBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //点击“登录”，调起微信授权
        TextView loginTv = findViewById(R.id.tv_login_index);
        loginTv.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Cast from the tag set above; it is always a Boolean because both the reset and
                // the toggle write one.
                boolean isChecked = (boolean) checkBox.getTag();
                if (!isChecked) {
                    ToastUtil.show(IndexActivity.this, "请先勾选同意用户协议与隐私政策");
                    return;
                }
                //验证微信客户端是否安装了
                boolean isInstalled = AppFileUtils.isAppInstalled(IndexActivity.this, "com.tencent.mm");
                if (!isInstalled) {
                    ToastUtil.show(IndexActivity.this, "您的设备未安装微信客户端");
                    return;
                }
                setLoginCallback(new LoginCallback() {
                    @Override
                    public void onLogin(UserAccountBean bean) {
                        // After authorization the overlay closes. If not yet logged in, it starts
                        // loginOrRegister; otherwise it calls onResume to refetch profile and VIP
                        // data.
                        wxLoginPage.setVisibility(View.GONE);
                        if (!loggedIn) {
                            loginOrRegister();
                        } else {
                            onResume();
                        }
                    }
                });
                // The same app id string is used to create the API object and to register it.
                IWXAPI api = WXAPIFactory.createWXAPI(IndexActivity.this, "YOUR_WECHAT_APP_ID", false);
                api.registerApp("YOUR_WECHAT_APP_ID");
                if (!api.isWXAppInstalled()) {
                    ToastUtil.show(IndexActivity.this, "您的设备未安装微信客户端");
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                // The scope asks for user info, and the state string is echoed back with the auth
                // response.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_login";
                api.sendReq(req);
            }
        });
    }

    /**
     * Shows the activate button only when the manifest meta-data LZ_CHANNEL_ID is 1, forceActive
     * is "1" and the app is not yet activated. Example: channel 1 with "1" shows it; channel 2
     * hides it. Any exception, such as missing meta-data, also hides it.
     */
    public final void setupActivateButton() {
        //激活按钮
        boolean showActivate;
        try {
            android.content.pm.ApplicationInfo ai = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            int channelId = bundle.getInt("LZ_CHANNEL_ID");
            if (channelId == 1) {
                //判断后台是否设置了强制激活使用
                showActivate = "1".equals(forceActive);
            } else {
                showActivate = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showActivate = false;
        }
        final FrameLayout jihuoLayout = findViewById(R.id.fl_jihuo);
        final ImageView jihuoIcon = findViewById(R.id.iv_jihuo);
        if (!GamePrefs.getInstance(this).isActivated() && showActivate) {
            jihuoLayout.setVisibility(View.VISIBLE);

            // Tapping hides the button and saves activated before the ad plays, so the button
            // stays hidden even if the ad fails; a successful ad is reported under "jh".
            jihuoIcon.setOnClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    //隐藏激活视图
                    jihuoLayout.setVisibility(View.GONE);
                    //保存激活状态
                    GamePrefs.getInstance(IndexActivity.this).setActivated(true);
                    //显示激活广告
                    AdPlanManager.getInstance(IndexActivity.this).playReward(IndexActivity.this, new AdPlanManager.AdCallback() {
                        @Override
                        public void onShow(AdShowBean bean) {

                        }

                        @Override
                        public void onSuccess(AdSuccessBean bean) {
                            if (null != bean) {
                                String codeId = bean.getCodeid();
                                String type = bean.getType();
                                int clickCnt = bean.getClickCnt();
                                AdStatsReporter.report(IndexActivity.this, "jh", type, codeId, clickCnt);
                            }
                        }

                        @Override
                        public void onError(AdErrorBean bean) {

                        }
                    });
                }
            });
        } else {
            jihuoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the profile. On status 0 it URL-decodes the head URL and loads it into userHeadView;
     * an empty URL keeps the current image. Other statuses go to ErrorHandler, and network
     * failures are ignored.
     */
    public void loadUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getUserInfo");
        ApiClient.getInstance()
                .sendRequest(this,
                        "https://app.example//webservice/account/UserInfo.ashx",
                        params,
                        "",
                        new ApiClient.RequestCallback() {
                            @Override
                            public void requestSuccess(String data) throws Exception {
                                if (TextUtils.isEmpty(data)) return;
                                UserInfoBean userInfoBean = gson.fromJson(data, UserInfoBean.class);
                                int status = userInfoBean.getStatus();
                                if (status == 0) {
                                    //成功
                                    String headIconUrl = userInfoBean.getHeadurl();
                                    if (!TextUtils.isEmpty(headIconUrl)) {
                                        //urldecode
                                        headIconUrl = URLDecoder.decode(headIconUrl);
                                        ImageLoader.load(IndexActivity.this, userHeadView, headIconUrl);
                                    }
                                } else {
                                    ErrorHandler.handle(IndexActivity.this, data);
                                }
                            }

                            @Override
                            public void requestFailure(Request request, IOException e) {

                            }
                        });
    }

    /**
     * Fetches VIP status. On status 0 it saves the flag, sets the gold or grey VIP icon, and then
     * refreshes the badges with the saved flag in place. Other statuses go to ErrorHandler, and
     * network failures are ignored.
     */
    public void loadVipInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getUserVipInfo");
        ApiClient.getInstance()
                .sendRequest(this,
                        "https://app.example//miniapp/com/vip/vip.ashx",
                        params,
                        "",
                        new ApiClient.RequestCallback() {
                            @Override
                            public void requestSuccess(String data) throws Exception {
                                if (TextUtils.isEmpty(data)) return;
                                VipInfoBean vipInfoBean = gson.fromJson(data, VipInfoBean.class);
                                int status = vipInfoBean.getStatus();
                                if (status == 0) {
                                    //Vip信息
                                    String isVip = vipInfoBean.getIsvip();
                                    GamePrefs.getInstance(IndexActivity.this).setVip("1".equals(isVip));
                                    if ("1".equals(isVip)) {
                                        userVipIcon.setImageResource(R.mipmap.gn_vip_s);
                                    } else {
                                        userVipIcon.setImageResource(R.mipmap.gn_vip_g);
                                    }
                                    refreshLockIcons();
                                } else {
                                    //操作失败
                                    ErrorHandler.handle(IndexActivity.this, data);
                                }
                            }

                            @Override
                            public void requestFailure(Request request, IOException e) {

                            }
                        });
    }

    /**
     * Uses AutoLogin when both a user id and a token are stored, and UserReg otherwise, with no
     * parameters. On status 0 it saves the credentials, sets loggedIn, updates the header and
     * activate button, and loads scene configs. A network failure only shows a toast and does not
     * retry. It can run more than once, for example again after WeChat login.
     */
    public final void loginOrRegister() {
        //本地已有用户Id和token时自动登录，否则注册新用户
        String userId = GamePrefs.getInstance(IndexActivity.this).getGamePaltUserId();
        String token = GamePrefs.getInstance(IndexActivity.this).getGamePaltToken();

        String url = "https://app.example//webservice/base/UserReg.ashx";

        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            url = "https://app.example//webservice/base/AutoLogin.ashx";
        }

        ApiClient.getInstance()
                .sendRequest(this,
                        url,
                        null,
                        "",
                        new ApiClient.RequestCallback() {
                            @Override
                            public void requestSuccess(String data) throws Exception {
                                if (TextUtils.isEmpty(data)) return;
                                UserAccountBean userAccountBean = gson.fromJson(data, UserAccountBean.class);
                                if (null == userAccountBean) return;
                                int status = userAccountBean.getStatus();
                                if (status == 0) {
                                    //注册成功或者登录成功
                                    //缓存用户Id和登录token
                                    String userIdNew = userAccountBean.getUserid();
                                    String tokenNew = userAccountBean.getToken();
                                    if (!TextUtils.isEmpty(userIdNew)) {
                                        GamePrefs.getInstance(IndexActivity.this).setGamePaltUserId(userIdNew);
                                    }
                                    // The token is saved as returned, even when empty, whereas an
                                    // empty user id leaves the stored one in place.
                                    GamePrefs.getInstance(IndexActivity.this).setGamePaltToken(tokenNew);

                                    loggedIn = true;

                                    if (!GamePrefs.getInstance(IndexActivity.this).isWxLogin()) {
                                        refreshLockIcons();
                                        userHeadView.setImageResource(R.mipmap.mine_mrtx);
                                        userVipIcon.setImageResource(R.mipmap.gn_vip_g);
                                    } else {
                                        loadUserInfo();
                                        //vip信息
                                        loadVipInfo();
                                    }
                                    //设置激活按钮是否显示
                                    setupActivateButton();
                                    // Scene configs are requested only after a successful login,
                                    // so findSceneBean returns null before then.
                                    loadSceneConfigs();
                                } else {
                                    ErrorHandler.handle(IndexActivity.this, data);
                                }
                            }

                            @Override
                            public void requestFailure(Request request, IOException e) {
                                ToastUtil.show("请检查当前网络!");
                            }
                        });
    }

    /**
     * Dispatches clicks after ClickFilter drops rapid repeats, and every target requires loggedIn.
     * The head opens settings and the VIP entry opens the VIP flow with an empty callback. The
     * game entries go through runIfUnlocked with the same scene keys as viewIdToScene; a view id
     * matches only one branch, so the later checks fall through harmlessly.
     */
    public final void handleClick(View v) {
        if (ClickFilter.isFastClick(v)) return;
        int viewId = v.getId();
        if (viewId == R.id.fl_head) {
            if (!loggedIn) return;
            Intent intent = new Intent(IndexActivity.this, SettingActivity.class);
            // Passes the share text from the app config to the settings page; it is null if the
            // config never loaded.
            intent.putExtra("share_info", shareText);
            startActivity(intent);
            return;
        }

        if (viewId == R.id.index_vip) {
            if (!loggedIn) return;
            RewardManager.getInstance().openVip(new RewardCallback() {
                @Override
                public void onSuccess() {
                }
            });
            return;
        }

        if (viewId == R.id.fl_index_set) {
            if (!loggedIn) return;
            runIfUnlocked("setfg", () -> openSetActivity("setfg"));
        }

        if (viewId == R.id.fl_index_ysbh) {
            if (!loggedIn) return;
            runIfUnlocked("ysbh", () -> openColorBhActivity("ysbh"));
        }

        if (viewId == R.id.fl_index_czys) {
            if (!loggedIn) return;
            runIfUnlocked("czys", () -> openColorCzActivity("czys"));
        }

        if (viewId == R.id.fl_index_jsfy) {
            if (!loggedIn) return;
            runIfUnlocked("jsfy", () -> openJsFyActivity("jsfy"));
        }

        if (viewId == R.id.fl_index_yshx) {
            if (!loggedIn) return;
            runIfUnlocked("yshx", () -> openColorHxActivity("yshx"));
        }

        if (viewId == R.id.fl_index_txyd) {
            if (!loggedIn) return;
            runIfUnlocked("txyd", () -> openColorTxActivity("txyd"));
        }
    }

    /**
     * Each opener below starts one game activity and passes the scene key as the "game_scene"
     * extra.
     */
    private void openSetActivity(String scene) {
        Intent intent = new Intent(IndexActivity.this, SetActivity.class);
        intent.putExtra("game_scene", scene);
        startActivity(intent);
    }

    private void openColorBhActivity(String scene) {
        Intent intent = new Intent(IndexActivity.this, ColorBhActivity.class);
        intent.putExtra("game_scene", scene);
        startActivity(intent);
    }

    private void openColorCzActivity(String scene) {
        Intent intent = new Intent(IndexActivity.this, ColorCzActivity.class);
        intent.putExtra("game_scene", scene);
        startActivity(intent);
    }

    private void openJsFyActivity(String scene) {
        Intent intent = new Intent(IndexActivity.this, JsFyActivity.class);
        intent.putExtra("game_scene", scene);
        startActivity(intent);
    }

    private void openColorHxActivity(String scene) {
        Intent intent = new Intent(IndexActivity.this, ColorHxActivity.class);
        intent.putExtra("game_scene", scene);
        startActivity(intent);
    }

    private void openColorTxActivity(String scene) {
        Intent intent = new Intent(IndexActivity.this, ColorTxActivity.class);
        intent.putExtra("game_scene", scene);
        startActivity(intent);
    }

    /**
     * 从后台回到前台，且在后台的时间超过开屏冷却时间，要展示开屏广告
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForeground() {
        if (PurchaseChecker.isPurchased(this)) return;
        long currentTimeSec = System.currentTimeMillis() / 1000;
        if (backgroundTimeSec > 0 && kpCooldownSec > 0) {
            if (currentTimeSec >= backgroundTimeSec + kpCooldownSec) {
                startActivity(new Intent(this, SplashActivity.class));
            }
            backgroundTimeSec = 0;
        }
    }

    /**
     * 记录应用进入后台的时间
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackground() {
        // Runs on every process stop and overwrites the previous time, so only the latest
        // background period counts.
        backgroundTimeSec = System.currentTimeMillis() / 1000;
    }

    /**
     * Starts the splash-out animation once and removes the splash views when it ends. splashShown
     * and checkVersion take effect at once, without waiting for the animation to finish.
     */
    public final void hideSplash() {
        if (splashAnimating) return;
        splashAnimating = true;
        Animation splashAnim = AnimationUtils.loadAnimation(IndexActivity.this, R.anim.splash_out);
        splashAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                splashAdLayout.setVisibility(View.GONE);
                splashContainer.removeAllViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        splashAdLayout.startAnimation(splashAnim);
        splashShown = true;

        checkVersion();

    }

    /**
     * One-shot deferred action; callers should check hasPendingAction before runPendingAction,
     * which runs it without a null check.
     */
    public Runnable pendingAction;

    public boolean hasPendingAction() {
        return pendingAction != null;
    }

    public void setPendingAction(Runnable action) {
        pendingAction = action;
    }

    public void runPendingAction() {
        // The field is cleared before running, so an action that sets a new pending action keeps
        // it instead of having it wiped.
        Runnable action = pendingAction;
        pendingAction = null;
        action.run();
    }

    public RewardCallback getSuccessCallback() {
        return successCallback;
    }

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public FrameLayout getFloatContainer() {
        return floatContainer;
    }

    public String getShareText() {
        return shareText;
    }

    /**
     * Raw show_pay_confirm value from the config, returned unparsed; it is null before a status-0
     * config.
     */
    public String getShowPayConfirm() {
        return showPayConfirm;
    }

    public boolean isSplashShown() {
        return splashShown;
    }

    public void setSuccessCallback(RewardCallback callback) {
        successCallback = callback;
    }

    public void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    /**
     * Stored through setPayReturnListener; this class only holds the reference.
     */
    public PayReturnListener payReturnListener;

    public void setPayReturnListener(PayReturnListener listener) {
        payReturnListener = listener;
    }
}
