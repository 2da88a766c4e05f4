/*
 * Handles the server reply to a splash ("kp") ad request started by AdController.requestKpAd.
 * After checking the caller's countdown and the 3000 ms request timeout, a status 0 reply is
 * turned into a view in the given container: the ad image, a countdown label, an optional tip with
 * a looping hand animation, and a transparent WebView for the ad page. It records the show in
 * AdPreferences and on the server. The ad closes through the callback when a one-second ticker
 * reaches zero or the label is tapped. A tap on the ad loads the page and leaves a runnable in
 * AdController.pendingRunnable that hides the page and resumes the ticker.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.localgamefylxl.R;
import com.lz.lzadutis.bean.LzAdCofigBean;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class KpAdCallback implements ApiClient.RequestCallback {
    /**
     * Set once the ad page has finished loading; later taps then only pause the ticker and show
     * the page again.
     */
    public boolean pageStarted;
    /**
     * True while the ad page is loading after a tap, so further taps do not start a second load.
     * Cleared when the page finishes.
     */
    public boolean skipped;

    private final AdController adController;
    /**
     * The caller's timer, which may be null; it is cancelled here once a reply arrives in time.
     */
    private final CountdownTimer countdown;
    /**
     * The 3000 ms timer from requestKpAd. Once it has fired, its listener has already reported
     * onTimeout and cleared kpRequesting.
     */
    private final CountdownTimer timeout;
    private final ViewGroup container;
    private final Context context;
    private final AdCallback callback;

    @Override
    public void requestSuccess(String s) throws Exception {
        // A reply after the caller's timer expired is dropped, but kpRequesting is still cleared
        // so a new request can start.
        if(countdown!=null){
            if(countdown.isTimedOut()){
                adController.kpRequesting = false;
                return;
            }
            countdown.cancel();
        }

        if (timeout.isTimedOut()) {
            return;
        }
        timeout.cancel();

        // Cleared before parsing, so a new splash request is allowed whether or not an ad ends up
        // shown.
        adController.kpRequesting = false;
        final LzAdCofigBean bean = adController.gson.fromJson(s, LzAdCofigBean.class);
        if(bean.getStatus()==0) {
            // The container is emptied first; the animation loop below keeps running only while
            // the container holds children.
            container.removeAllViews();

            final int statusHeight = adController.getStatusBarHeight(context);
            final int screenWidth = adController.getScreenWidth(context);

            View view = View.inflate(context, R.layout.view_kp, null);

            LinearLayout ll_djs = view.findViewById(R.id.ll_djs);
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ll_djs.getLayoutParams();
            // Places the countdown label below the status bar plus 10 dp, e.g. 24 px + 20 px = 44
            // px at density 2.
            layoutParams.topMargin = statusHeight + adController.dpToPx(context, 10);
            ll_djs.setLayoutParams(layoutParams);

            final TextView tv_djs = view.findViewById(R.id.tv_djs);

            String djs = bean.getDjs();
            final int countdownSeconds;
            // The countdown length comes from the reply's djs field in whole seconds, 5 when
            // empty. A non-number makes Integer.parseInt throw out of requestSuccess.
            if (!TextUtils.isEmpty(djs)) {
                countdownSeconds = Integer.parseInt(djs);
            } else {
                countdownSeconds = 5;
            }
            tv_djs.setText(countdownSeconds + "s");

            final ImageView kpImageView = view.findViewById(R.id.iv_kp);

            String kpimg = bean.getKpimg();
            //开屏图片
            if (!TextUtils.isEmpty(kpimg)) {
                // Integer.MIN_VALUE for both sizes asks Glide for the image at its original size;
                // animated images are set to loop forever.
                Glide.with(context).load(URLDecoder.decode(kpimg)).into(new SimpleTarget<GlideDrawable>(Integer.MIN_VALUE, Integer.MIN_VALUE){
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> target) {
                        if (resource.isAnimated()) {
                            resource.setLoopCount(-1);
                            resource.start();
                        }
                        kpImageView.setImageDrawable(resource);

                        int height = resource.getIntrinsicHeight();
                        int width = resource.getIntrinsicWidth();
                        // Width is set to the screen width and height is scaled to keep the aspect
                        // ratio. A 720×1280 image on a 1080 px screen gets 1280*1080/720 = 1920
                        // px; multiplying before dividing keeps the fraction from being lost
                        // early.
                        if (height > 0 && width > 0) {
                            final FrameLayout.LayoutParams imgParams = (FrameLayout.LayoutParams) kpImageView.getLayoutParams();
                            imgParams.width = screenWidth;
                            imgParams.height = height * screenWidth / width;
                            kpImageView.setLayoutParams(imgParams);
                        }
                    }
                });
            }

            final FrameLayout fl_click_tip = view.findViewById(R.id.fl_click_tip);
            final TextView tv_click_tip = view.findViewById(R.id.tv_click_tip);
            String tips = bean.getTips();
            int horizontalMargin = 0;

            //点击提示
            if (TextUtils.isEmpty(tips)) {
                fl_click_tip.setVisibility(View.GONE);
            } else {
                fl_click_tip.setVisibility(View.VISIBLE);
                tv_click_tip.setText(URLDecoder.decode(tips));
                horizontalMargin = (int) (screenWidth * 0.18);

                final LinearLayout.LayoutParams tipsParams = (LinearLayout.LayoutParams)fl_click_tip.getLayoutParams();
                tipsParams.leftMargin = tipsParams.rightMargin = horizontalMargin;
                fl_click_tip.setLayoutParams(tipsParams);

                final ImageView ivHand = view.findViewById(R.id.iv_hand);
                final ImageView ivQQ = view.findViewById(R.id.iv_qq);




                // Every step lasts 500/4*5 = 625 ms in integer arithmetic, and the four phases
                // below run one after another, so one cycle takes 2.5 s.
                AnimatorSet animatorSet = new AnimatorSet();


                // Phase 1: the hand moves 15 dp left and 20 dp up together.
                ObjectAnimator outAnim = ObjectAnimator.ofFloat(ivHand, "translationX", 0,-adController.dpToPx(context, 15));
                outAnim.setDuration(500/4*5);
                ObjectAnimator outAnim2 = ObjectAnimator.ofFloat(ivHand, "translationY", 0,-adController.dpToPx(context, 20));
                outAnim2.setDuration(500/4*5);
                AnimatorSet animOut = new AnimatorSet();
                animOut.playTogether(outAnim,outAnim2);


                // Phase 2: it drifts to 20 dp left and 15 dp up while shrinking to 0.9.
                ObjectAnimator centerAnim = ObjectAnimator.ofFloat(ivHand, "translationX", -adController.dpToPx(context, 15),-adController.dpToPx(context, 20));
                centerAnim.setDuration(500/4*5);
                ObjectAnimator centerAnim2 = ObjectAnimator.ofFloat(ivHand, "translationY", -adController.dpToPx(context, 20),-adController.dpToPx(context, 15));
                centerAnim2.setDuration(500/4*5);

                ObjectAnimator scaleAnim1 = ObjectAnimator.ofFloat(ivHand,"scaleX",1f, 0.9f);
                scaleAnim1.setDuration(500/4*5);

                ObjectAnimator scaleAnim2 = ObjectAnimator.ofFloat(ivHand,"scaleY", 1f, 0.9f);
                scaleAnim2.setDuration(500/4*5);

                AnimatorSet animCenter = new AnimatorSet();
                animCenter.playTogether(centerAnim,centerAnim2,scaleAnim1,scaleAnim2);


                // Phase 3: the hand moves back and grows to full size while ivQQ fades in and
                // grows to 1.5.
                ObjectAnimator inAnim = ObjectAnimator.ofFloat(ivHand, "translationX", -adController.dpToPx(context, 20),-adController.dpToPx(context, 15));
                inAnim.setDuration(500/4*5);
                ObjectAnimator inAnim2 = ObjectAnimator.ofFloat(ivHand, "translationY", -adController.dpToPx(context, 15),-adController.dpToPx(context, 20));
                inAnim2.setDuration(500/4*5);


                ObjectAnimator inAnim3 = ObjectAnimator.ofFloat(ivHand, "scaleX", 0.9f,1f);
                inAnim3.setDuration(500/4*5);
                ObjectAnimator inAnim4 = ObjectAnimator.ofFloat(ivHand, "scaleY", 0.9f,1f);
                inAnim4.setDuration(500/4*5);

                ObjectAnimator inAnim5 = ObjectAnimator.ofFloat(ivQQ, "alpha", 0f,1f);
                inAnim5.setDuration(500/4*5);
                ObjectAnimator inAnim6 = ObjectAnimator.ofFloat(ivQQ, "scaleX", 1f,1.5f);
                inAnim6.setDuration(500/4*5);
                ObjectAnimator inAnim7 = ObjectAnimator.ofFloat(ivQQ, "scaleY", 1f,1.5f);
                inAnim7.setDuration(500/4*5);

                AnimatorSet animIn = new AnimatorSet();
                animIn.playTogether(inAnim,inAnim2,inAnim3,inAnim4,inAnim5,inAnim6,inAnim7);


                // Phase 4: the hand returns to its start while ivQQ fades out, growing to 2.
                ObjectAnimator outAnim3 = ObjectAnimator.ofFloat(ivHand, "translationX", -adController.dpToPx(context, 15),0);
                outAnim3.setDuration(500/4*5);
                ObjectAnimator outAnim4 = ObjectAnimator.ofFloat(ivHand, "translationY", -adController.dpToPx(context, 20),0);
                outAnim4.setDuration(500/4*5);
                ObjectAnimator outAnim5 = ObjectAnimator.ofFloat(ivQQ, "alpha", 1f,0f);
                outAnim5.setDuration(500/4*5);
                ObjectAnimator outAnim6 = ObjectAnimator.ofFloat(ivQQ, "scaleX", 1.5f,2f);
                outAnim6.setDuration(500/4*5);
                ObjectAnimator outAnim7 = ObjectAnimator.ofFloat(ivQQ, "scaleY", 1.5f,2f);
                outAnim7.setDuration(500/4*5);

                AnimatorSet animOut2 = new AnimatorSet();
                animOut2.playTogether(outAnim3,outAnim4,outAnim5,outAnim6,outAnim7);

                animatorSet.playSequentially(animOut,animCenter,animIn,animOut2);






                // Restarts the cycle at each end while the container still has children, so the
                // loop stops once the container is empty.
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if(container!=null && container.getChildCount()>0){
                            animatorSet.start();
                        }
                    }
                });
                animatorSet.start();
            }

            container.addView(view);


            // onShow is reported only after the view is in the container.
            if (callback != null) {
                //显示广告
                callback.onShow("0");
            }

            // The served app name is kept on the controller, readable through getAppName.
            adController.appName = bean.getAppname();

            String adId = bean.getAdid();
            //上报已展示
            adController.reportAdShow(context, adId);

            // The show time and the appended id list feed the day-scoped history that the next
            // requestKpAd sends. An empty ad id is not appended, and a non-numeric one makes
            // Integer.parseInt throw.
            AdPreferences.getInstance(context).setLastShowLzadTime("kp", System.currentTimeMillis());

            String oldIds = AdPreferences.getInstance(context).getShowLzadIds("kp");
            List<Integer> adIdList = new ArrayList<Integer>();
            Gson gson = new Gson();

            if(!TextUtils.isEmpty(oldIds)){
                adIdList = gson.fromJson(oldIds,new TypeToken<List<Integer>>(){}.getType());
            }

            if (!TextUtils.isEmpty(adId)) {
                adIdList.add(Integer.parseInt(adId));
                AdPreferences.getInstance(context).setShowLzadIds("kp", gson.toJson(adIdList));
            }

            // The ticker and all countdown pausing run through this main-thread handler;
            // removeCallbacksAndMessages(null) on it is what pauses the countdown.
            final Handler handler = new Handler(Looper.getMainLooper());

            // tickCount lives in the runnable, so when the runnable is posted again it continues
            // from the same count rather than restarting.
            final Runnable r = new Runnable() {
                private int tickCount;
                @Override
                public void run() {
                    int tickCount = ++this.tickCount;
                    // With 5 seconds the label shows 4s, 3s, 2s, 1s and then 0s. At 0s
                    // onClose(true) is reported and the controller reset, both only when a
                    // callback exists; earlier ticks re-post themselves one second later.
                    final int remain = countdownSeconds - tickCount;
                    tv_djs.setText(remain + "s");
                    if (remain <= 0) {
                        if (callback!=null) {
                            callback.onClose(true,"0");
                            adController.reset();
                        }
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            };
            handler.postDelayed(r, 1000);

            String adPage = bean.getAdpage();
            //广告内容
            final WebView floatWebView = view.findViewById(R.id.web_float);
            // Colour 0 plus background alpha 0 make the page WebView transparent over the splash.
            floatWebView.setBackgroundColor(0);
            floatWebView.getBackground().setAlpha(0);

            // Tapping the countdown stops the ticker and closes with false, where the ticker sends
            // true on reaching zero.
            ll_djs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeCallbacksAndMessages(null);
                    if (callback!=null) {
                        callback.onClose(false,"0");
                        adController.reset();
                    }
                }
            });

            FrameLayout fl_ad_kp = view.findViewById(R.id.fl_ad_kp);
            fl_ad_kp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After a finished load, a tap just pauses the ticker and shows the page
                    // again. Before that, the first tap starts the load and later taps are ignored
                    // while skipped is set.
                    if (pageStarted) {
                        handler.removeCallbacksAndMessages(null);
                        floatWebView.setVisibility(View.VISIBLE);
                    } else {
                        if (skipped) {
                            return;
                        }
                        skipped = true;


                        // An empty page URL leaves skipped set, so later taps do nothing either.
                        if (!TextUtils.isEmpty(adPage)) {
                            // Same WebView settings as AdController.showAdPage: file access off,
                            // three interfaces removed, JavaScript and DOM storage on, no cache,
                            // mixed content refused.
                            WebSettings webSettings = floatWebView.getSettings();

                            ApiClient.getInstance().appendUserAgentTag(floatWebView);
                            webSettings.setSavePassword(false);
                            webSettings.setAllowFileAccess(false);
                            webSettings.setAllowFileAccessFromFileURLs(false);
                            webSettings.setAllowUniversalAccessFromFileURLs(false);
                            floatWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                            floatWebView.removeJavascriptInterface("accessibility");
                            floatWebView.removeJavascriptInterface("accessibilityTraversal");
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
                            try {
                                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // getActivity casts the context given to requestKpAd, so the bridge
                            // needs that context to be an Activity.
                            final JsBridge bridge = new JsBridge(floatWebView, new ActivityInterface() {
                                @Override
                                public Activity getActivity() {
                                    return (Activity) context;
                                }

                                @Override
                                public Context getContext() {
                                    return context.getApplicationContext();
                                }
                            }, "LzBridgeConfig.json");

                            floatWebView.setWebChromeClient(new WebChromeClient(){
                                @Nullable
                                @Override
                                public Bitmap getDefaultVideoPoster() {
                                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                                }
                            });
                            floatWebView.setWebViewClient(new WebViewClient(){
                                // Shadows the outer pageStarted; this one only decides whether the
                                // bridge is injected for the page that just finished.
                                private boolean pageStarted;

                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    super.onPageStarted(view, url, favicon);
                                    pageStarted = true;
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
                                    if(pageStarted) {
                                        bridge.inject();
                                        bridge.dispatchEvent("LDJSBridgeServiceReady");
                                    }
                                    pageStarted = false;

                                    // Marks the page as loaded, allows taps again, pauses the
                                    // ticker and shows the page; until this point the countdown
                                    // keeps running.
                                    KpAdCallback.this.pageStarted = true;
                                    KpAdCallback.this.skipped = false;
                                    handler.removeCallbacksAndMessages(null);
                                    floatWebView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                                    // Any SSL error cancels the load.
                                    handler.cancel();
                                }
                            });

                            // The stored page URL is decoded, passed through ApiClient.buildUrl
                            // and given to the bridge before loading.
                            String url = ApiClient.getInstance().buildUrl(context, URLDecoder.decode(adPage),null);
                            bridge.pageUrl = url;
                            floatWebView.loadUrl(url);

                            // Exposed through AdController.getPendingRunnable. Running it hides
                            // the page, clears the handler so only one copy of the ticker is
                            // queued, and resumes the countdown one second later from its current
                            // count.
                            adController.pendingRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    floatWebView.setVisibility(View.GONE);
                                    if (handler != null && r != null) {
                                        handler.removeCallbacksAndMessages(null);
                                        handler.postDelayed(r, 1000);
                                    }
                                }
                            };
                        }
                    }
                }
            });
        }else{
            // A non-zero status fails with the raw reply appended to the code "0".
            if(callback!=null){
                callback.onFailed("0"+s);
            }
        }
    }

    @Override
    public void requestFailure(Request request, IOException e) {
        // Only the local timeout is consulted here. If it already fired, its listener has reported
        // and cleared kpRequesting; otherwise it is cancelled and the failure reported with code
        // "0".
        if(timeout.isTimedOut()){
            return;
        }
        timeout.cancel();

        adController.kpRequesting = false;
        if (callback!=null) {
            callback.onFailed("0");
        }
    }

    /**
     * Built by requestKpAd with the controller, both timers and the target container; countdown
     * may be null.
     */
    public KpAdCallback(AdController adController, CountdownTimer countdown, CountdownTimer timeout, ViewGroup container, Context context, AdCallback callback) {
        this.adController = adController;
        this.countdown = countdown;
        this.timeout = timeout;
        this.container = container;
        this.context = context;
        this.callback = callback;
    }
}
