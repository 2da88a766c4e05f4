/*
 * Wraps the ad SDK behind one shared AdManager. getInstance builds it from the app id and app name
 * in AdPreferences, and init configures and starts the SDK. The two load methods check their
 * inputs, create a CountdownTimer and hand the request to SplashLoadCallback or
 * RewardVideoCallback. Failed checks are reported at once through AdCallback.onFailed. The load
 * methods use TTAdSdk.getAdManager(), so they rely on init having run. The loading flag is shared
 * with RewardVideoCallback, which clears it through setLoading, so a new reward load is refused
 * while an earlier one is in flight.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;

public class AdManager {
  /**
   * Filled on the first getInstance call and reused after that.
   */
  public static AdManager instance;
  public String appId;
  public String appName;
  /**
   * True while a reward video request is pending; set by loadRewardVideoAd and cleared by its
   * timeout listener or by RewardVideoCallback through setLoading.
   */
  public boolean loading;
  /**
   * Cached after the first reward load, so every later reward AdSlot carries the same user ID.
   */
  public String userId;

  public AdManager(Context context) {
    appId = AdPreferences.getInstance(context).getCsjAppId();
    appName = AdPreferences.getInstance(context).getAppName();
  }

  /**
   * The first caller's context decides appId and appName; later calls return the same object and
   * ignore their context.
   */
  public static AdManager getInstance(Context context) {
    if (instance == null) {
      instance = new AdManager(context);
    }
    return instance;
  }

  public void init(Context context) {
    // With no app id the SDK is never initialised; the load methods check the same field and
    // report onFailed instead.
    if (TextUtils.isEmpty(appId)) return;
    // The custom controller denies the SDK location and Android ID access, while multi-process
    // support and notifications are switched on.
    TTAdSdk.init(context,
        new TTAdConfig.Builder()
            .appId(appId)
            .appName(appName)
            .titleBarTheme(1)
            .allowShowNotify(true)
            .directDownloadNetworkType()
            .supportMultiProcess(true)
            .customController(new TTCustomController() {
              @Override
              public boolean isCanUseLocation() {
                return false;
              }

              @Override
              public boolean isCanUseAndroidId() {
                return false;
              }
            }).build());
    TTAdSdk.start(new TTAdSdk.Callback() {
      @Override
      public void success() {
      }

      @Override
      public void fail(int i, String s) {
      }
    });
  }

  public void loadSplashAd(Context context, ViewGroup container, String id, int w, int h,
                            AdCallback callback, CountdownTimer callerTimer) {
    // Any missing argument or non-positive size ends the call with onFailed(id), which may receive
    // a null or empty id.
    if (TextUtils.isEmpty(appId) || context == null || container == null
        || TextUtils.isEmpty(id) || w <= 0 || h <= 0) {
      if (callback != null) {
        callback.onFailed(id);
      }
      return;
    }
    // The timer only reports onTimeout; SplashLoadCallback cancels it or checks isTimedOut, so an
    // SDK result that arrives after a timeout is dropped.
    CountdownTimer timeoutTimer = new CountdownTimer(3000, new CountdownTimer.TimeoutListener() {
      @Override
      public void onTimeout() {
        if (callback != null) {
          callback.onTimeout(id);
        }
      }
    });
    TTAdNative ttadNative = TTAdSdk.getAdManager().createAdNative(context);
    // Width and height go in unchanged as the image size and through DisplayUtils.pxToDp as the
    // express view size.
    AdSlot adSlot = new AdSlot.Builder()
        .setCodeId(id)
        .setSupportDeepLink(true)
        .setImageAcceptedSize(w, h)
        .setExpressViewAcceptedSize(DisplayUtils.pxToDp(context, w), DisplayUtils.pxToDp(context, h))
        .setAdLoadType(TTAdLoadType.LOAD)
        .build();
    // The callback keeps the container so it can attach the splash view once rendering succeeds;
    // 2000 is the SDK call's third argument.
    ttadNative.loadSplashAd(adSlot, new SplashLoadCallback(this, callerTimer,
        timeoutTimer, callback, id, container), 2000);
  }

  public void loadRewardVideoAd(Activity activity, String codeId, int orientation,
                                AdCallback callback, CountdownTimer callerTimer) {
    // Only orientation values 1 and 2 pass; no size is taken here because the slot uses the screen
    // size.
    if (TextUtils.isEmpty(appId) || activity == null || TextUtils.isEmpty(codeId)
        || (orientation != 2 && orientation != 1)) {
      if (callback != null) {
        callback.onFailed(codeId);
      }
      return;
    }
    // A second request while one is pending returns without any callback.
    if (loading) return;
    loading = true;
    CountdownTimer timeoutTimer = new CountdownTimer(10000, new CountdownTimer.TimeoutListener() {
      @Override
      public void onTimeout() {
        // Clearing the flag here lets a new request start after a timeout, even if the SDK still
        // answers the old one later.
        loading = false;
        if (callback != null) {
          callback.onTimeout(codeId);
        }
      }
    });
    TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
    // Screen size in pixels is converted with DisplayUtils.pxToDp and used as the express view
    // size.
    int w = DisplayUtils.pxToDp(activity, DisplayUtils.getScreenWidth(activity));
    int h = DisplayUtils.pxToDp(activity, DisplayUtils.getScreenHeight(activity));
    if (TextUtils.isEmpty(userId)) {
      userId = AdPreferences.getInstance(activity).getOrCreateRandomUuid();
    }
    AdSlot adSlot = new AdSlot.Builder()
        .setCodeId(codeId)
        .setSupportDeepLink(true)
        .setExpressViewAcceptedSize(w, h)
        .setUserID(userId)
        .setOrientation(orientation)
        .setAdLoadType(TTAdLoadType.LOAD)
        .build();
    ttAdNative.loadRewardVideoAd(adSlot, new RewardVideoCallback(this, callerTimer, timeoutTimer,
        callback, codeId, activity));
  }

  /**
   * Static setter used by RewardVideoCallback; returns the value it was given.
   */
  public static boolean setLoading(AdManager adManager, boolean loading) {
    adManager.loading = loading;
    return loading;
  }
}
