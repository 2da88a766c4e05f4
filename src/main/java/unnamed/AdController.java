/*
 * Fetches and shows two kinds of served ads. requestAd asks the ad endpoint for a reward or "qp"
 * ad; on success, showAdPage loads the returned page in a shared WebView and opens
 * RewardAdActivity once the page finishes. requestKpAd sends the splash ("kp") request and hands
 * the reply to KpAdCallback, which builds the splash view. Both requests send the same history
 * payload, built from today's stored ad ids in AdPreferences. One lazily created instance holds
 * the state these paths share: the busy flags, the WebView, the callback, the app name and the
 * pending runnable.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.lzadutis.activity.RewardAdActivity;
import com.lz.lzadutis.bean.LzAdCofigBean;
import com.lz.lzadutis.bean.LzAdShowBean;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONObject;

public class AdController {
    /**
     * Callback of the ad currently loaded in webView. showAdPage sets it, destroyWebView clears
     * it, and getCallback reads it back.
     */
    public AdCallback callback;
    /**
     * Single shared instance, created on the first getInstance call.
     */
    public static AdController instance;
    public Gson gson = new Gson();
    /**
     * Set by KpAdCallback when a splash ad page is opened; running it hides that page and restarts
     * the splash countdown. reset clears it.
     */
    public Runnable pendingRunnable;
    /**
     * App name from the last served ad. showAdPage and KpAdCallback write it; reset and
     * destroyWebView empty it.
     */
    public String appName;

    public final String adUrl = "https://ad.example/ads/ads.ashx";
    /**
     * True while a requestAd call waits for its answer. Further requestAd calls return at once,
     * with no callback, until the response handlers or the 3000 ms timeout clear it.
     */
    public boolean requesting;
    /**
     * Same guard for requestKpAd; KpAdCallback or the splash request timeout clears it.
     */
    public boolean kpRequesting;
    /**
     * Reused by showAdPage across calls. destroyWebView releases it and sets it to null, so the
     * next showAdPage builds a new one.
     */
    public WebView webView;

    /**
     * Creates the instance on first use and returns the same one afterwards.
     */
    public static AdController getInstance() {
        if(instance==null) {
            instance = new AdController();
        }
        return instance;
    }

    /**
     * 激励广告
     */
    public void requestAd(final Activity activity, final String type, final AdCallback callback, final CountdownTimer timer) {
        // A second call while one is in flight is dropped silently.
        if(requesting) {
            return;
        }
        requesting = true;

        // If this 3000 ms timer fires first, it reports onTimeout and clears the busy flag. The
        // response handlers then return without touching the callback.
        final CountdownTimer timeout = new CountdownTimer(3000, new CountdownTimer.TimeoutListener() {
            @Override
            public void onTimeout() {
                if (callback != null) {
                    callback.onTimeout("0");
                }
                requesting = false;
            }
        });

        //时间间隔
        long lastShowTime = AdPreferences.getInstance(activity).getLastShowLzadTime(type);
        // Stored ids are kept per type for one day. When the last show time is not on today's
        // date, the list is emptied, so the history sent below covers only today.
        if (!DayDiffUtils.isSameDay(System.currentTimeMillis(), lastShowTime)) {
            AdPreferences.getInstance(activity).setShowLzadIds(type,"");
        }

        // lately collects the last three stored ids in order; summary holds one entry per distinct
        // id with the number of times it appears.
        final List<Integer> lately = new ArrayList<>();
        List<LzAdShowBean> summary = new ArrayList<>();
        String oldAdIds = AdPreferences.getInstance(activity).getShowLzadIds(type);
        if (!TextUtils.isEmpty(oldAdIds)) {
            List<Integer> adIds = gson.fromJson(oldAdIds, new TypeToken<List<Integer>>(){}.getType());

            for (int i=0; i<adIds.size(); i++) {
                int adId = adIds.get(i);
                LzAdShowBean showBean = null;

                if (summary.size() > 0) {
                    for (LzAdShowBean bean : summary) {
                        if (bean.getAdid()==adId) {
                            showBean = bean;
                            break;
                        }
                    }
                }

                // The first sighting of an id adds an entry with count 1; a repeat increments that
                // entry's count.
                if (showBean == null) {
                    showBean = new LzAdShowBean();
                    showBean.setAdid(adId);
                    showBean.setCnt(1);
                    summary.add(showBean);
                } else {
                    showBean.setCnt(showBean.getCnt()+1);
                }

                //只记录最近三次
                if (adIds.size()>=3) {
                    // The target index moves forward each time an id is added. With 5 stored ids
                    // the test first matches i == 2, then 3, then 4, so indexes 2–4 are kept. For
                    // [7,7,9,3] this gives lately [7,9,3] and summary 7×2, 9×1, 3×1.
                    if (i == adIds.size()+lately.size()-3) {
                        lately.add(adId);
                    }
                } else {
                    lately.add(adId);
                }

            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // Both lists go into the object as JSON strings, not as nested arrays. A failure here
            // is only printed, leaving whatever keys were already put.
            jsonObject.put("summary", gson.toJson(summary));
            jsonObject.put("lately", gson.toJson(lately));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String adrec = jsonObject.toString();

        HashMap<String, String> params = new HashMap<>();
        // Type "qp" selects its own action; every other type is sent with the reward-ad action.
        if ("qp".equals(type)) {
            params.put("action", "getMatchAd_qp");
        } else {
            params.put("action", "getMatchAd_jl");
        }
        // The JSON text is URL-encoded before it goes into the request parameters.
        params.put("adrec", URLEncoder.encode(adrec));

        ApiClient.getInstance().requestAsync(activity, adUrl, params, new ApiClient.RequestCallback() {
            @Override
            public void requestSuccess(String s) throws Exception {
                // If the caller's own timer has already expired, the result is dropped and only
                // the busy flag is cleared.
                if (timer!=null && timer.isTimedOut()) {
                    requesting = false;
                    return;
                }

                // If the local timeout fired, its listener has already cleared requesting and
                // reported onTimeout, so nothing more is done.
                if (timeout.isTimedOut()) {
                    return;
                }
                timeout.cancel();

                requesting = false;
                LzAdCofigBean bean = gson.fromJson(s, LzAdCofigBean.class);
                // Status 0 means an ad was matched. Any other status fails with the raw response
                // appended to the code "0".
                if (bean.getStatus()==0) {
                    showAdPage(activity, type, bean, callback, timer);
                } else {
                    if(callback!=null){
                        callback.onFailed("0"+s);
                    }
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // Same order as on success: caller's timer first, then the local timeout, then the
                // failure report.
                if (timer!=null && timer.isTimedOut()) {
                    requesting = false;
                    return;
                }

                if (timeout.isTimedOut()) {
                    return;
                }
                timeout.cancel();

                requesting = false;
                if(callback!=null){
                    callback.onFailed("0");
                }
            }
        });
    }

    /**
     * 开屏广告
     */
    public void requestKpAd(final Context context, final ViewGroup container, final AdCallback callback, final CountdownTimer timer) {
        if(kpRequesting) {
            return;
        }
        kpRequesting = true;

        final CountdownTimer timeout = new CountdownTimer(3000, new CountdownTimer.TimeoutListener() {
            @Override
            public void onTimeout() {
                if (callback != null) {
                    callback.onTimeout("0");
                }
                kpRequesting = false;
            }
        });

        // The splash path uses the fixed type "kp" and builds the same day-scoped history payload
        // as requestAd.
        String type = "kp";
        long lastShowTime = AdPreferences.getInstance(context).getLastShowLzadTime(type);
        if (!DayDiffUtils.isSameDay(System.currentTimeMillis(), lastShowTime)) {
            AdPreferences.getInstance(context).setShowLzadIds(type,"");
        }

        final List<Integer> lately = new ArrayList<>();
        List<LzAdShowBean> summary = new ArrayList<>();
        String oldAdIds = AdPreferences.getInstance(context).getShowLzadIds(type);
        if (!TextUtils.isEmpty(oldAdIds)) {
            List<Integer> adIds = gson.fromJson(oldAdIds, new TypeToken<List<Integer>>(){}.getType());

            for (int i=0; i<adIds.size(); i++) {
                int adId = adIds.get(i);
                LzAdShowBean showBean = null;

                if (summary.size() > 0) {
                    for (LzAdShowBean bean : summary) {
                        if (bean.getAdid()==adId) {
                            showBean = bean;
                            break;
                        }
                    }
                }

                if (showBean == null) {
                    showBean = new LzAdShowBean();
                    showBean.setAdid(adId);
                    showBean.setCnt(1);
                    summary.add(showBean);
                } else {
                    showBean.setCnt(showBean.getCnt()+1);
                }

                //只记录最近三次
                if (adIds.size()>=3) {
                    if (i == adIds.size()+lately.size()-3) {
                        lately.add(adId);
                    }
                } else {
                    lately.add(adId);
                }

            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("summary", gson.toJson(summary));
            jsonObject.put("lately", gson.toJson(lately));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String adrec = jsonObject.toString();

        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getMatchAd_kp");
        params.put("adrec", URLEncoder.encode(adrec));

        // KpAdCallback receives both timers and clears kpRequesting itself once the reply is
        // handled.
        ApiClient.getInstance().requestAsync(context, adUrl, params, new KpAdCallback(this,timer,timeout,container,context,callback));
    }

    /**
     * Scales by display density and truncates; at density 2.75, 10 dp gives 27 px.
     */
    public final int dpToPx(Context context, int value) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (value * density);
    }

    /**
     * Does nothing when no WebView exists. Otherwise it also drops the stored callback and app
     * name, so the next ad starts empty.
     */
    public void destroyWebView() {
        if (webView == null) {
            return;
        }

        appName = "";
        callback = null;

        webView.destroy();

        // The destroyed view is detached from whatever ViewGroup holds it and the field is
        // cleared, so showAdPage creates a fresh one next time.
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView = null;
    }

    /**
     * Drops the pending splash runnable and the app name; the WebView and callback are left as
     * they are.
     */
    public final void reset() {
        pendingRunnable = null;
        appName = "";
    }

    /**
     * Reads the platform status_bar_height dimension, giving 0 if it is not found. The value is
     * doubled when isFlymeOs4 is true, e.g. 24 px becomes 48.
     */
    public final int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        if (isFlymeOs4()) {
            result *= 2;
        }

        return result;
    }

    public final int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * True only on release 4.4.4, and only when the incremental build string contains the marker
     * checked here. If the incremental string is empty, the display string is checked instead.
     */
    public final boolean isFlymeOs4() {
        boolean result = false;
        if ("4.4.4".equals(Build.VERSION.RELEASE)) {
            String buildIncremental = Build.VERSION.INCREMENTAL;
            String buildDisplay = Build.DISPLAY;
            if (!TextUtils.isEmpty(buildIncremental)) {
                if (buildIncremental.contains("Flyme_OS_4")) {
                    result = true;
                }
            } else if (buildDisplay.contains("Flyme OS 4")){
                result = true;
            }
        }
        return result;
    }

    /**
     * Needs an activity, a bean, and a non-empty ad id and page URL; otherwise it reports onFailed
     * at once and loads nothing.
     */
    public final void showAdPage(final Activity activity, final String type, final LzAdCofigBean bean, final AdCallback callback, final CountdownTimer timer) {
        if (activity==null || bean==null) {
            //直接回调
            if (callback != null) {
                callback.onFailed("0");
            }
            return;
        }

        final String adId = bean.getAdid();
        String adPage = bean.getAdpage();
        appName = bean.getAppname();
        if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(adPage)) {
            //直接回调
            if (callback != null) {
                callback.onFailed("0");
            }
            return;
        }

        // The page URL arrives URL-encoded in the response and is decoded before use.
        adPage = URLDecoder.decode(adPage);

        if (webView == null) {
            webView = new WebView(activity);
        }

        // Kept on the controller so it can be read through getCallback until destroyWebView clears
        // it.
        this.callback = callback;

        // A separate 3000 ms timer bounds the page load. When it fires, the page is blanked, the
        // WebView destroyed, and onTimeout reported to the callback passed in.
        final CountdownTimer timeout = new CountdownTimer(3000, new CountdownTimer.TimeoutListener() {
            @Override
            public void onTimeout() {
                //关闭加载的广告
                if (webView != null) {
                    webView.loadUrl("about:blank");
                    //销毁webview
                    destroyWebView();
                }
                if (callback != null) {
                    callback.onTimeout("0");
                }
            }
        });

        WebSettings webSettings = webView.getSettings();

        // File access is turned off and the three named JavaScript interfaces are removed before
        // JavaScript is enabled. DOM storage, autoplay without a user gesture and uncached loading
        // are set for the ad page.
        ApiClient.getInstance().appendUserAgentTag(webView);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setSaveFormData(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setTextZoom(100);

        // Mixed http content is refused; an Exception while setting this is only printed and setup
        // continues.
        try {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Bridge for pages that call back into the app. Its activity is the one owning the view
        // the WebView is attached to at that moment, falling back to the activity that asked for
        // the ad.
        final JsBridge bridge = new JsBridge(webView, new ActivityInterface() {
            @Override
            public Activity getActivity() {
                ViewParent parent = webView.getParent();
                if(parent!=null && parent instanceof ViewGroup){
                    Context context = ((ViewGroup) parent).getContext();
                    if(context!=null && context instanceof Activity){
                        return (Activity) context;
                    }
                }

                return activity;
            }

            @Override
            public Context getContext() {
                return activity.getApplicationContext();
            }
        }, "LzBridgeConfig.json");

        // A blank 1×1 bitmap serves as the poster for videos that have none.
        webView.setWebChromeClient(new WebChromeClient(){
            @Nullable
            @Override
            public Bitmap getDefaultVideoPoster() {
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            // pageStarted marks that a new navigation began, so the bridge is injected once per
            // loaded page. adStarted keeps this client from opening RewardAdActivity twice; a new
            // client, and so a fresh flag, is set on every showAdPage call.
            private boolean pageStarted;
            private boolean adStarted;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageStarted = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigations to ldjsbridge URLs are messages for the bridge and are consumed
                // instead of loaded.
                if (url.startsWith("ldjsbridge")) {
                    bridge.handleUrl(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // A finish after the caller's timer expired is ignored; otherwise that timer is
                // cancelled so it cannot fire later.
                if(timer!=null){
                    if(timer.isTimedOut()){
                        return;
                    }
                    timer.cancel();
                }

                // If the page finished after the local timeout already fired, it is blanked and
                // the WebView destroyed instead of being shown.
                if(timeout.isTimedOut() && webView!=null){
                    webView.loadUrl("about:blank");
                    //销毁webview
                    destroyWebView();
                    return;
                }
                timeout.cancel();

                if(pageStarted) {
                    bridge.inject();
                    bridge.dispatchEvent("LDJSBridgeServiceReady");
                }
                // Cleared so that a finish without a new start, e.g. after a redirect, does not
                // inject the bridge again.
                pageStarted = false;

                //重定向或再次导航时不再重复打开广告页
                if (adStarted) {
                    return;
                }
                adStarted = true;
                // The ad screen opens with no transition animation and receives the ad id, app
                // name and type as extras.
                Intent intent = new Intent(activity, RewardAdActivity.class);
                intent.putExtra("adid", adId);
                intent.putExtra("appname", appName);
                intent.putExtra("type", type);
                activity.startActivity(intent);
                activity.overridePendingTransition(0,0);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load.
                handler.cancel();
            }
        });



        // The decoded page URL goes through ApiClient.buildUrl, and the bridge is given the
        // resulting URL before loading starts.
        String url = ApiClient.getInstance().buildUrl(activity,adPage,null);
        bridge.pageUrl = url;
        webView.loadUrl(url);
    }

    /**
     * Sends a show report for the ad id with a null callback, so the reply is ignored. An empty id
     * or null context sends nothing.
     */
    public final void reportAdShow(Context context, String adId) {
        if (TextUtils.isEmpty(adId) || context == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("action", "addAdTj");
        params.put("adid", adId);
        params.put("codetype", "3");
        params.put("atype", "0");
        ApiClient.getInstance().requestAsync(context, adUrl, params, null);
    }

    public AdCallback getCallback() {
        return callback;
    }

    public WebView getWebView() {
        return webView;
    }

    public Runnable getPendingRunnable() {
        return pendingRunnable;
    }

    public String getAppName() {
        return appName;
    }
}
