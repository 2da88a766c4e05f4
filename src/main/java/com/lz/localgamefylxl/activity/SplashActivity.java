/*
 * Shows a full-screen splash ad and closes itself once the ad reports success or error. onCreate
 * sizes the ad area and hands the container to AdPlanManager. Either outcome plays the splash_out
 * animation, and when it ends the ad views are cleared and the activity finishes. On success, the
 * ad's type, code id and click count are also reported.
 */
package com.lz.localgamefylxl.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lz.localgamefylxl.R;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;

import unnamed.AdPlanManager;
import unnamed.AdStatsReporter;
import unnamed.DisplayUtils;
import unnamed.StatusBarUtils;

public class SplashActivity extends BaseActivity {

    public int adHeight;
    public int adWidth;

    public FrameLayout splashContainer;
    public LinearLayout splashAdLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        DisplayUtils.setupScreen(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarDarkMode(this, true);

        int screenWidth = DisplayUtils.getScreenWidth(this);
        int screenHeight = DisplayUtils.getScreenHeight(this);
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);

        adWidth = screenWidth;
        // The height is the screen height plus the status bar height. For example, a 1080x2160
        // screen with a 72-pixel status bar gives a 1080x2232 ad area.
        adHeight = screenHeight + statusBarHeight;

        splashContainer = (FrameLayout) findViewById(R.id.splash_container);
        splashAdLayout = (LinearLayout) findViewById(R.id.ll_splashad);

        AdPlanManager.getInstance(this).showSplash(this, splashContainer, adWidth, adHeight, new AdPlanManager.AdCallback() {
            @Override
            public void onShow(AdShowBean adShowBean) {

            }

            // The exit animation starts before the report runs. The activity stays alive until the
            // animation ends, so the report still has a live context.
            @Override
            public void onSuccess(AdSuccessBean adSuccessBean) {
                //退出页面
                startExitAnimation();

                //添加开屏广告点击次数
                if (adSuccessBean != null) {
                    String codeid = adSuccessBean.getCodeid();
                    String type = adSuccessBean.getType();
                    int clickCnt = adSuccessBean.getClickCnt();
                    AdStatsReporter.report(SplashActivity.this, "kp2", type, codeid, clickCnt);
                }
            }

            @Override
            public void onError(AdErrorBean adErrorBean) {
                //退出页面
                startExitAnimation();
            }
        });

    }

    public final void startExitAnimation() {
        Animation animation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The views are removed only once the animation has ended, and the activity closes
                // last.
                splashAdLayout.setVisibility(View.GONE);
                if (splashContainer != null) {
                    splashContainer.removeAllViews();
                }
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        splashAdLayout.startAnimation(animation);
    }

    @Override
    public void finish() {
        // Asks for no window transition on close, so the splash_out animation is the only exit
        // effect.
        overridePendingTransition(0, 0);
        super.finish();
    }

}
