/*
 * Runs a five-round reaction game: each round shows shuffled pairs of shape images, changing about
 * once a second until left and right match, and then times how fast the player taps. A start tap
 * first checks the "tl_" quota through TiliAdManager. When that quota is empty, it offers a
 * rewarded ad or VIP before startGame runs. scheduleRound, posted on the main-thread handler, sets
 * up each round, and the tap handled by onClickRound animates the images and schedules the next
 * one, with stage counting rounds between them. After five rounds showResult averages the recorded
 * times, keeps a best time in GamePrefs and adds a ranking record off the UI thread.
 */
package com.lz.localgamefylxl.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import unnamed.ActionCallback;
import unnamed.AdPlanManager;
import unnamed.AdStatsReporter;
import unnamed.BackgroundExecutor;
import unnamed.FloatViewHelper;
import unnamed.GamePrefs;
import unnamed.OnViewClickListener;
import unnamed.RankingStore;
import unnamed.RewardCallback;
import unnamed.RewardManager;
import unnamed.TiliAdManager;
import unnamed.ToastUtil;
import unnamed.Analytics;
import unnamed.ClickFilter;

public class ColorTxActivity extends BaseActivity {
    /**
     * Routes every registered view to handleClick, which drops taps that ClickFilter reports as
     * too fast.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            handleClick(view);
        }
    };
    private FrameLayout llPassPanel;
    private ImageView ivLeftImg, ivRightImg;
    private TextView tvCountdown;
    private ImageView ivOk ;
    private LinearLayout llLost;
    private FrameLayout flImages;
    private String gameScene;
    private FrameLayout flFloat;
    private TextView btnStart;
    private ImageView ivClickButton;
    private LinearLayout llReadyPanel;
    private LinearLayout llPlayingPanel;
    private TextView tvProgress;
    private TextView tvTotal;
    private LinearLayout llContentRoot;
    private TextView tvClickTime1;
    private TextView tvClickTime2;
    private TextView tvClickTime3;
    private TextView tvClickTime4;
    private TextView tvClickTime5;
    private TextView tvDayRecord;
    private TextView tvPassResult;
    private ImageView ivPassMedal;
    private float leftImageX; // 左图的初始 X 坐标
    private float rightImageX; // 右图的初始 X 坐标
    private float centerX; // 中心位置 X 坐标
    private long startTime; // 匹配图案出现的时间
    /**
     * Stops showRewardAd from starting a second request while one is in flight; it is cleared on
     * both error and success.
     */
    private boolean isAdLoading =false;

    /**
     * Main-looper handler that carries every delayed round start; onDestroy clears all of its
     * pending posts.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 游戏状态
    private int stage = 1; // 游戏阶段(1~6)
    /**
     * Each round ends only on a tap that adds exactly one entry in milliseconds, a miss adding a
     * fixed 1000, so after five rounds it holds five values for showResult.
     */
    private List<Long> clickTimes = new ArrayList<>(); // 记录每轮点击时间
    private boolean isMatched; // 当前轮次是否匹配
    private boolean isRoundActive; // 本轮是否正在进行
    private CountDownTimer countDownTimer;
    private AnimatorSet roundAnimator; // 点击后正在运行的动画

    // 数据结构
    private List<ShapePair> shapeList = new ArrayList<>();
    /**
     * Index in shapeList of the pair on screen; it stays on the matching pair because the timer is
     * cancelled there.
     */
    private int currentIndex = 0;
    /**
     * Number of pairs in the current round, 10 after buildShapeList, which also sets the round's
     * timer length at 1000 ms per pair.
     */
    private int pairCount = 0;
    /**
     * Key under which best times and ranking records are stored; copied from gameScene in
     * showStartScreen.
     */
    private String gameKey="";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colortx);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void initViews() {
        Intent intent = getIntent();
        // Scene name from the launching intent; it forms the "tl_" quota key and, through
        // showStartScreen, gameKey.
        gameScene = intent.getStringExtra("game_scene");
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.tv_btn_restart).setOnClickListener(clickListener);
        findViewById(R.id.tv_btn_bkindex).setOnClickListener(clickListener);

        flImages = (FrameLayout) findViewById(R.id.fl_imgs);
        ivLeftImg = (ImageView) findViewById(R.id.iv_left_img);
        ivRightImg = (ImageView) findViewById(R.id.iv_right_img);
        llLost = (LinearLayout) findViewById(R.id.ll_lost);
        ivOk = (ImageView) findViewById(R.id.iv_ok);
        llPassPanel = (FrameLayout) findViewById(R.id.ll_pass_gk);
        // Starts on the ready layout: result panel hidden, game content and ready text shown,
        // playing text hidden.
        llPassPanel.setVisibility(View.GONE);
        llContentRoot = (LinearLayout) findViewById(R.id.ll_conent_root);
        llContentRoot.setVisibility(View.VISIBLE);
        btnStart = (TextView) findViewById(R.id.tv_btn_start);
        ivClickButton = (ImageView)findViewById(R.id.iv_btn_click);
        btnStart.setOnClickListener(clickListener);
        ivClickButton.setOnClickListener(clickListener);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        llReadyPanel = (LinearLayout) findViewById(R.id.ll_gk_txt_js);
        llPlayingPanel = (LinearLayout) findViewById(R.id.ll_gk_txt_gameing);
        llReadyPanel.setVisibility(View.VISIBLE);
        llPlayingPanel.setVisibility(View.GONE);
        tvClickTime1 = (TextView) findViewById(R.id.tv_click_time1);
        tvClickTime2 = (TextView) findViewById(R.id.tv_click_time2);
        tvClickTime3 = (TextView) findViewById(R.id.tv_click_time3);
        tvClickTime4 = (TextView) findViewById(R.id.tv_click_time4);
        tvClickTime5 = (TextView) findViewById(R.id.tv_click_time5);
        flFloat = (FrameLayout) findViewById(R.id.fl_float);

        tvDayRecord = (TextView) findViewById(R.id.tv_day_wdxlcs);
        tvPassResult = (TextView) findViewById(R.id.tv_pass_gk_xlys);
        ivPassMedal = (ImageView) findViewById(R.id.iv_pass_gk_xjl);
        tvCountdown = (TextView) findViewById(R.id.tv_cktime);
        tvCountdown.setText("0.5");
        // Runs last so gameScene is already read when it becomes gameKey.
        showStartScreen();
    }

    public void handleClick(View view) {
        if(ClickFilter.isFastClick(view))
            return;
        int viewId = view.getId();
        // Back and return-to-index both close the activity; the checks below still run but match
        // no other id.
        if (viewId == R.id.iv_back) {
            finish();
        }else if (viewId == R.id.tv_btn_bkindex) {
            finish();
        }
        if(viewId ==R.id.iv_btn_click){
            onClickRound();
        }
        if (viewId == R.id.tv_btn_start) {
            // Choice 0 means start a game once the quota check passes.
            requestStart(0);
        }else if (viewId == R.id.tv_btn_restart){
            // Restart goes straight to the ready screen without a quota check; a game itself
            // begins only from the start button.
            showRestartPanel();
        }
    }

    private void startGame() {
        // Clearing the times and resetting stage to 1 lets a restarted game begin fresh from round
        // one.
        clickTimes.clear();
        llReadyPanel.setVisibility(View.GONE);
        llPlayingPanel.setVisibility(View.VISIBLE);
        stage = 1;
        updateProgressText();
        btnStart.setVisibility(View.GONE);
        ivClickButton.setVisibility(View.VISIBLE);
        flImages.setVisibility(View.VISIBLE);
        // Posting to the image view defers measuring until layout has run, so the widths and X
        // positions read in measurePositions are real.
        ivLeftImg.post(this::startRoundDelayed);
    }
    private void showStartScreen() {
        btnStart.setVisibility(View.VISIBLE);
        flImages.setVisibility(View.GONE);
        gameKey=gameScene;
    }
    private void showRestartPanel() {
        llReadyPanel.setVisibility(View.VISIBLE);
        llPlayingPanel.setVisibility(View.GONE);
        llContentRoot.setVisibility(View.VISIBLE);
        llPassPanel.setVisibility(View.GONE);
        btnStart.setVisibility(View.VISIBLE);
        ivClickButton.setVisibility(View.GONE);
        flImages.setVisibility(View.GONE);
    }
    private void updateProgressText() {
        tvProgress.setText(""+stage);
        // The total is fixed at five rounds, matching the stage > 5 check in scheduleRound.
        tvTotal.setText("5");
    }
    private void startRoundDelayed() {
        // Positions are recorded once per game, while translations are zero, and reused by every
        // later round's animations.
        measurePositions();
        scheduleRound(300);
    }

    private void scheduleRound(long initialDelay) {
        // Each run either ends the game or sets up one round: it clears the previous round's
        // marks, picks new pairs and starts a timer that shows one pair per tick.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isMatched = false;
                startTime = 0;
                llLost.setVisibility(View.GONE);
                ivOk.setVisibility(View.GONE);
                // stage is incremented when each round starts, so it reaches 6 only after five
                // rounds have run and this call shows the results instead.
                if (stage > 5) {
                    showResult();
                    return;
                }
                resetImages();
                updateProgressText();
                buildShapeList();
                isRoundActive = true;
                // With 10 pairs this is 10000 ms ticking every 1000 ms; onFinish does nothing, so
                // the round then simply waits for a tap.
                int durationMillis = (pairCount * 1000);
                // Any earlier timer is cancelled so two timers never step the same list.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        showNextPair();
                    }

                    @Override
                    public void onFinish() {

                    }
                };
                countDownTimer.start();
                // Incremented after the progress text was drawn, so the text shows the round being
                // played while stage already names the next one.
                stage++;
            }
        }, initialDelay);
    }
    private void showOkAndAdvance() {
        // The images stay centered until resetImages runs in the next round, 1000 ms later.
        ivOk.setVisibility(View.VISIBLE);
        scheduleRound(1000);
    }

    private String formatSeconds(long ms) {
        // Converts milliseconds to seconds with three decimals, e.g. 430 becomes "0.430".
        return String.format("%.3f", ms * 1.0 / 1000);
    }

    public void showResult() {
        // Clears leftover images and translations so a later restart measures from the layout
        // positions.
        resetImages();
        String tiliKey = "tl_"+gameScene;
        // One quota unit is spent per finished game, not when the game starts.
        TiliAdManager.consumeTili(ColorTxActivity.this, tiliKey);
        llContentRoot.setVisibility(View.GONE);
        llPassPanel.setVisibility(View.VISIBLE);
        // The five rows are filled only when five times exist, which the five-round flow provides.
        if(clickTimes.size()>=5){
            tvClickTime1.setText("" + formatSeconds(clickTimes.get(0)));
            tvClickTime2.setText("" + formatSeconds(clickTimes.get(1)));
            tvClickTime3.setText("" + formatSeconds(clickTimes.get(2)));
            tvClickTime4.setText("" + formatSeconds(clickTimes.get(3)));
            tvClickTime5.setText("" + formatSeconds(clickTimes.get(4)));
        }
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.main_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                llPassPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        llPassPanel.startAnimation(animation);
        Analytics.getInstance().trackPageView(this);
        long sum = 0;
        for (Long time : clickTimes) {
            sum += time;
        }
        // Average over all recorded times, e.g. 250, 300, 1000 for a miss, 280 and 320 sum to 2150
        // and give 430 ms; the list is non-empty here because each of the five rounds added one
        // entry.
        final long avgMs = sum / clickTimes.size();
        tvPassResult.setText("" + formatSeconds(avgMs));
        long bestTime = GamePrefs.getInstance(this).getBestTime(gameKey, "3X3");
        // A stored 0 counts as no record yet, so the first finished game always sets the best time
        // and shows the medal; a lower average is better.
        if (bestTime == 0 ||  avgMs< bestTime) {
            ivPassMedal.setVisibility(View.VISIBLE);
            GamePrefs.getInstance(this).saveBestTime(gameKey, "3X3",avgMs);
        } else {
            ivPassMedal.setVisibility(View.INVISIBLE);
        }
        // Ranking storage runs on a background thread and only the view update is posted back to
        // the UI thread; avgMs is final so the runnable can capture it.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RankingStore.getInstance().addRecord(ColorTxActivity.this, gameKey, avgMs);
                final List<?> dayRecords = RankingStore.getInstance().getRecords(ColorTxActivity.this, gameKey);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows how many records the store returns for gameKey after this one was
                        // added.
                        tvDayRecord.setText("" + dayRecords.size());
                    }
                });
            }
        });
    }
    /**
     * Choice 1 shows the restart panel and any other value starts a game; the only shown caller
     * passes 0. With quota left the choice runs at once, otherwise a prompt in flFloat offers a
     * way to continue first.
     */
    private void requestStart(int choice) {
        String tiliKey = "tl_"+gameScene;
        if (TiliAdManager.hasTili(this, tiliKey)) {
            handleStartChoice(choice);
        } else {
            // VIP-only access leaves out the ad option and offers just the purchase.
            if (TiliAdManager.getAccessType(this, tiliKey) == TiliAdManager.AdAccess.VIP) {
                FloatViewHelper.showNoTiliVipView(this, flFloat, new ActionCallback() {
                    @Override
                    public void onAction(Object... objects) {
                        openVip(ColorTxActivity.this, ()->handleChoice(choice));
                    }
                    private void handleChoice(int i) {
                        handleStartChoice(i);
                    }
                });
            } else {
                FloatViewHelper.showNoTiliView(this, flFloat, new ActionCallback() {
                    @Override
                    public void onAction(Object... objects) {
                        // The first argument is the option the user picked. Index 0 shows the ad
                        // through showRewardAd, and any other index opens the VIP purchase.
                        if (objects == null || objects.length <= 0) {
                            return;
                        }
                        // Expects an Integer; any other type would throw on this cast.
                        int selectedIndex = (int) objects[0];
                        if (selectedIndex == 0) {
                            showRewardAd(tiliKey, ColorTxActivity.this, () -> handleChoiceAfterAd(choice));
                        } else {
                            openVip(ColorTxActivity.this, () -> handleChoiceAfterVip(choice));
                        }

                    }
                    private void handleChoiceAfterAd(int i) {
                        handleStartChoice(i);
                    }

                    private void handleChoiceAfterVip(int i) {
                        handleStartChoice(i);
                    }
                });
            }
        }
    }

    public void showRewardAd(String tiliKey, Activity activity, Runnable onDone) {
        // A call while an ad is loading is ignored, so repeated taps cannot request two ads.
        if(isAdLoading)
            return;
        isAdLoading =true;
        AdPlanManager.getInstance(this).playReward(activity, new AdPlanManager.AdCallback() {
            @Override
            public void onShow(AdShowBean adShowBean) {}

            @Override
            public void onError(AdErrorBean adErrorBean) {
                isAdLoading=false;
                if(adErrorBean!=null){
                    // Error code -1 passes silently; any other code shows a failure toast.
                    if (adErrorBean.getErrorCode() != -1) {
                        ToastUtil.show("广告加载失败");
                    }
                }
            }

            @Override
            public void onSuccess(AdSuccessBean adSuccessBean) {
                // Success hides and empties the prompt, resets quota usage for this key and
                // records the showing before onDone runs the chosen action.
                flFloat.setVisibility(View.GONE);
                flFloat.removeAllViews();
                TiliAdManager.resetUsage(activity, tiliKey);
                TiliAdManager.recordAdShown(activity, tiliKey);
                if(onDone!=null){
                    onDone.run();
                }
                // The loading flag is cleared only after onDone has run.
                isAdLoading=false;
                // Stats are reported with the ad's code id, type and click count only when the
                // success bean is present.
                if(adSuccessBean!=null){
                    String codeid = adSuccessBean.getCodeid();
                    String type = adSuccessBean.getType();
                    int clickCnt = adSuccessBean.getClickCnt();
                    AdStatsReporter.report(activity,tiliKey,type,codeid,clickCnt);
                }
            }


        });
    }

    private void handleStartChoice(int choice) {
        if (choice == 1) {
            showRestartPanel();
        } else {
            startGame();
        }
    }

    public void openVip(Activity activity, Runnable callback) {
        RewardManager.getInstance().openVip(new RewardCallback() {
            @Override
            public void onSuccess() {
                // On success the prompt is cleared before the callback runs the chosen action.
                flFloat.setVisibility(View.GONE);
                flFloat.removeAllViews();

                // 执行回调函数
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    // 初始化图片初始位置
    private void measurePositions() {
        // Half the parent's width, in the same parent coordinates as getX; e.g. a parent 1000 px
        // wide gives 500.
        centerX = ((View) ivLeftImg.getParent()).getWidth() / 2f; // 父容器中心位置
        // getX includes translation; it is read while translations are zero, so these are the
        // layout positions.
        leftImageX = ivLeftImg.getX();
        rightImageX = ivRightImg.getX();
    }

    // 处理点击逻辑
    public void onClickRound() {
        // Taps outside an active round, or a second tap in the same round, do nothing because the
        // flag is cleared at once.
        if (!isRoundActive) return;
        isRoundActive = false;

        if (isMatched) {
            // Reaction time from when the matching pair appeared to this tap, e.g. a tap 350 ms
            // after the match records 350.
            long duration = System.currentTimeMillis() - startTime; // 计算点击时间
            clickTimes.add(duration);
            // The images meet in the middle over 500 ms, then the next round starts 1000 ms later.
            animateToCenter(() -> {
                showOkAndAdvance();
            });
        } else {
            // Tapping before a match counts as a miss and records a fixed 1000 ms.
            clickTimes.add(1000L);
            llLost.setVisibility(View.VISIBLE);
            // Stopping the right image's fade keeps it visible during the shake, and cancelling
            // the timer stops new pairs from replacing the images mid-animation.
            ivRightImg.animate().cancel();
            ivRightImg.clearAnimation();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            animateShakeAndReturn(() -> {
                scheduleNextRound();
            });
        }
    }
    private void scheduleNextRound() {
        scheduleRound(1000);
    }

    /**
     * Left image uses shape1 and color1, right uses shape2 and color2; a pair matches only when
     * both shape and color agree, with shapes 1 to 5 and colors 1 to 4 as built by buildShapeList.
     */
    public static class ShapePair {
        public final int shape1, color1, shape2, color2;

        public ShapePair(int shape1, int color1, int shape2, int color2) {
            this.shape1 = shape1;
            this.color1 = color1;
            this.shape2 = shape2;
            this.color2 = color2;
        }
    }

    /**
     * Every pair shares one random left shape and color; the first is an exact match and the other
     * nine pick the right side at random, so each round holds at least one match and could hold
     * more by chance, and the shuffle puts the guaranteed one at any of the 10 positions.
     */
    private void buildShapeList() {
        shapeList.clear();
        currentIndex = 0;
        pairCount = 0;
        Random random = new Random();
        int commonShape = random.nextInt(5) + 1;
        int commonColor = random.nextInt(4) + 1;
        shapeList.add(new ShapePair(commonShape, commonColor, commonShape, commonColor));
        for (int i = 0; i < 9; i++) {
            int otherShape = random.nextInt(5) + 1;
            int otherColor = random.nextInt(4) + 1;
            shapeList.add(new ShapePair(commonShape, commonColor, otherShape, otherColor));
        }
        Collections.shuffle(shapeList);
        pairCount = shapeList.size();
    }

    /**
     * Builds a mipmap name and resolves it at run time, e.g. shape 3 with color 4 gives
     * "shape_3_blue"; a color outside 1 to 4 leaves the color part empty, and getIdentifier
     * returns 0 when no resource has the name.
     */
    private int getShapeResId(int shape, int color) {
        String colorName = "";
        switch (color) {
            case 1: colorName = "darkgreen"; break;
            case 2: colorName = "green"; break;
            case 3: colorName = "red"; break;
            case 4: colorName = "blue"; break;
        }
        return getResources().getIdentifier("shape_" + shape + "_" + colorName, "mipmap", getPackageName());
    }

    private void animateToCenter(Runnable callback) {
        // Left edge that centers an image of this width, with the left image's width used for
        // both; e.g. centerX 500 and width 200 give 400, so a left image at X 100 moves by 300 and
        // a right one at X 700 by -300.
        float targetX = centerX - ivLeftImg.getWidth() / 2f;

        // 定义动画
        ObjectAnimator leftAnimator = ObjectAnimator.ofFloat(ivLeftImg, "translationX", ivLeftImg.getTranslationX(), targetX - leftImageX);
        ObjectAnimator rightAnimator = ObjectAnimator.ofFloat(ivRightImg, "translationX", ivRightImg.getTranslationX(), targetX - rightImageX);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(leftAnimator, rightAnimator);
        animatorSet.setDuration(500); // 动画时长
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束，执行回调操作
                if (callback != null) {
                    callback.run();
                }
            }
        });
        animatorSet.start();
        // Kept so cancelAnimations can stop it if the activity is destroyed mid-round.
        roundAnimator = animatorSet;
    }

    private void animateShakeAndReturn(Runnable callback) {
        // Same center target as in animateToCenter.
        float targetX = centerX - ivLeftImg.getWidth() / 2f;

        // 动画到中间的动画
        ObjectAnimator leftToCenter = ObjectAnimator.ofFloat(ivLeftImg, "translationX", ivLeftImg.getTranslationX(), targetX - leftImageX);
        ObjectAnimator rightToCenter = ObjectAnimator.ofFloat(ivRightImg, "translationX", ivRightImg.getTranslationX(), targetX - rightImageX);

        AnimatorSet centerAnimatorSet = new AnimatorSet();
        centerAnimatorSet.playTogether(leftToCenter, rightToCenter);
        centerAnimatorSet.setDuration(400); // 中间动画时长

        // 颤抖动画
        ObjectAnimator leftShake = ObjectAnimator.ofFloat(ivLeftImg, "translationX", targetX - leftImageX, targetX - leftImageX + 30, targetX - leftImageX - 30, targetX - leftImageX + 20, targetX - leftImageX - 20, targetX - leftImageX);
        ObjectAnimator rightShake = ObjectAnimator.ofFloat(ivRightImg, "translationX", targetX - rightImageX, targetX - rightImageX - 30, targetX - rightImageX + 30, targetX - rightImageX - 20, targetX - rightImageX + 20, targetX - rightImageX);

        AnimatorSet shakeAnimatorSet = new AnimatorSet();
        shakeAnimatorSet.playTogether(leftShake, rightShake);
        shakeAnimatorSet.setDuration(500); // 颤抖动画时长
        shakeAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // 动画到原始位置的动画
        ObjectAnimator leftToOriginal = ObjectAnimator.ofFloat(ivLeftImg, "translationX", targetX - leftImageX, 0);
        ObjectAnimator rightToOriginal = ObjectAnimator.ofFloat(ivRightImg, "translationX", targetX - rightImageX, 0);

        AnimatorSet originalAnimatorSet = new AnimatorSet();
        originalAnimatorSet.playTogether(leftToOriginal, rightToOriginal);
        originalAnimatorSet.setDuration(400); // 原始位置动画时长

        // 组合所有动画
        AnimatorSet finalAnimatorSet = new AnimatorSet();
        // Runs 400 ms to the center, a 500 ms shake and 400 ms back, 1300 ms in total, before the
        // callback schedules the next round.
        finalAnimatorSet.playSequentially(centerAnimatorSet, shakeAnimatorSet, originalAnimatorSet);
        finalAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.run();
                }
            }
        });
        finalAnimatorSet.start();
        roundAnimator = finalAnimatorSet;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so no further tick changes views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        cancelAnimations();
        handler.removeCallbacksAndMessages(null);
    }
    private void cancelAnimations() {
        // Cancelling ends the set, and its end callback posts the next round; onDestroy drops that
        // post with the handler's other callbacks right after.
        if (roundAnimator != null) {
            roundAnimator.cancel();
        }
        // Also stops view animations such as the fade started in showNextPair.
        if (ivLeftImg != null) {
            ivLeftImg.animate().cancel();
            ivLeftImg.clearAnimation();
        }
        if (ivRightImg != null) {
            ivRightImg.animate().cancel();
            ivRightImg.clearAnimation();
        }
    }

    private void resetImages() {
        // Resets translations to the layout positions and clears both drawables so nothing from
        // the last pair shows before the first tick.
        ivLeftImg.setTranslationX(0);
        ivLeftImg.setImageDrawable(null);
        ivRightImg.setTranslationX(0);
        ivRightImg.setImageDrawable(null);
    }

    private void showNextPair() {
        // Ticks past the last pair are ignored.
        if (currentIndex >= pairCount) return;

        ShapePair pair = shapeList.get(currentIndex);
        ivLeftImg.setImageResource(getShapeResId(pair.shape1, pair.color1));
        ivRightImg.setImageResource(getShapeResId(pair.shape2, pair.color2));

        // On a match the timer is cancelled so this pair stays on screen and the time is stamped
        // for onClickRound; currentIndex is not advanced.
        if (pair.shape1 == pair.shape2 && pair.color1 == pair.color2) {
            isMatched = true;
            // Removes a fade left by an earlier pair, which fillAfter holds at zero alpha, so the
            // matching right image shows fully.
            ivRightImg.clearAnimation();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            startTime = System.currentTimeMillis();
        } else {
            // A non-matching right image fades out over the 1000 ms until the next tick.
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(1000);
            fadeOut.setFillAfter(true);
            ivRightImg.startAnimation(fadeOut);
            currentIndex++;
        }
    }
}
