/*
 * Runs a five-round timing game in which the player taps to stop a five-second countdown as close
 * to zero as they can. Each round's remaining time is recorded, and the average becomes the score.
 * handleTap acts on the stage: stage 0 goes through tryStart, which checks stamina for the "tl_"
 * plus scene key and, when there is none, offers a reward ad or the VIP flow before startGame;
 * stage 1 records the round; stage 2 starts the next countdown. Steps hand off through delayed
 * main-thread posts while canClick blocks taps, and after the fifth record showResult scores,
 * stores and ranks the run.
 */
package com.lz.localgamefylxl.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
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
import java.util.List;

import unnamed.AdPlanManager;
import unnamed.ActionCallback;
import unnamed.Analytics;
import unnamed.AdStatsReporter;
import unnamed.BackgroundExecutor;
import unnamed.DisplayUtils;
import unnamed.FloatViewHelper;
import unnamed.GamePrefs;
import unnamed.OnViewClickListener;
import unnamed.RankingStore;
import unnamed.RewardCallback;
import unnamed.RewardManager;
import unnamed.TiliAdManager;
import unnamed.ToastUtil;
import unnamed.ClickFilter;

public class JsFyActivity extends BaseActivity {
    public TextView progressText;
    public TextView totalText;
    public TextView clockText;
    public LinearLayout contentRoot;
    public FrameLayout float_layout;
    public LinearLayout playingTextLayout; 
    public LinearLayout readyTextLayout;
    public LinearLayout lostLayout;
    public FrameLayout passLayout;
    public TextView clickTimeText1;
    public TextView clickTimeText2;
    public TextView clickTimeText3;
    public TextView clickTimeText4;
    public TextView clickTimeText5;
    public TextView dayRecordText;
    public TextView passRecordText;
    public ImageView newRecordIcon;

    public TextView clickButton;
    public TextView countdownText;

    /**
     * Held so that a tap, a new countdown or onDestroy can cancel the running timer before it
     * ticks again.
     */
    public CountDownTimer countDownTimer;
    /**
     * Gate for handleTap; it is false during the 200 ms and 1000 ms delayed hand-offs so that
     * extra taps cannot record twice or start overlapping rounds.
     */
    public boolean canClick;
    /**
     * True from startCountdown until the round is recorded or onFinish runs; recordRound uses it
     * to tell a tap in time from a tap after the countdown ran out.
     */
    public boolean timerRunning = false;
    /**
     * Taken from SystemClock.elapsedRealtime, a monotonic clock, so the remaining time is measured
     * the same way as the countdown.
     */
    public long startTime;
    /**
     * Static, so every instance shares it; it sets both the CountDownTimer length and the base
     * that elapsed time is subtracted from.
     */
    public static int countdownMillis = 5000;

    /**
     * All listeners set in initViews route through this one object, so every button passes the
     * fast-click filter in handleViewClick.
     */
    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            handleViewClick(view);
        }
    };

    /**
     * Bound to the main looper so the delayed runnables can touch views directly.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs from 1 to 6; recordRound raises it after each record, and reaching 6 ends the game.
     */
    public int round = 1;
    /**
     * Remaining milliseconds per round, in play order; startGame clears it.
     */
    public List<Long> timeRecords = new ArrayList<>();

    /**
     * 0 is ready to start, 1 is a countdown in progress, 2 is waiting for the next round;
     * handleTap and updateButton both switch on it.
     */
    public int stage = 0;
    /**
     * Read from the "game_scene" intent extra; it forms the stamina key and, through resetState,
     * the key for the best time and the ranking store.
     */
    public String gameScene;

    // 游戏key
    public String gameKey = "";

    /**
     * 初始化视图和数据
     */
    public void initViews() {
        // This must be read before resetState at the end of this method, because resetState copies
        // it into gameKey.
        gameScene = getIntent().getStringExtra("game_scene");
        // 初始化所有控件
        View backBtn = findViewById(R.id.iv_back);
        backBtn.setOnClickListener(clickListener);

        findViewById(R.id.tv_btn_restart).setOnClickListener(clickListener);
        findViewById(R.id.tv_btn_bkindex).setOnClickListener(clickListener);

        lostLayout = (LinearLayout) findViewById(R.id.ll_lost);

        passLayout = (FrameLayout) findViewById(R.id.ll_pass_gk);
        passLayout.setVisibility(View.GONE);

        contentRoot = (LinearLayout) findViewById(R.id.ll_conent_root);
        contentRoot.setVisibility(View.VISIBLE);

        clickButton = (TextView) findViewById(R.id.tv_btn_click);
        clickButton.setOnClickListener(clickListener);

        progressText = (TextView) findViewById(R.id.tv_progress);
        totalText = (TextView) findViewById(R.id.tv_total);

        readyTextLayout = (LinearLayout) findViewById(R.id.ll_gk_txt_js);
        playingTextLayout = (LinearLayout) findViewById(R.id.ll_gk_txt_gameing);
        readyTextLayout.setVisibility(View.VISIBLE);
        playingTextLayout.setVisibility(View.GONE);

        clickTimeText1 = (TextView) findViewById(R.id.tv_click_time1);
        clickTimeText2 = (TextView) findViewById(R.id.tv_click_time2);
        clickTimeText3 = (TextView) findViewById(R.id.tv_click_time3);
        clickTimeText4 = (TextView) findViewById(R.id.tv_click_time4);
        clickTimeText5 = (TextView) findViewById(R.id.tv_click_time5);

        countdownText = (TextView) findViewById(R.id.tv_djs_time);

        float_layout = (FrameLayout) findViewById(R.id.fl_float);

        dayRecordText = (TextView) findViewById(R.id.tv_day_wdxlcs);
        passRecordText = (TextView) findViewById(R.id.tv_pass_gk_xlys);

        newRecordIcon = (ImageView) findViewById(R.id.iv_pass_gk_xjl);

        clockText = (TextView) findViewById(R.id.tv_cktime);
        clockText.setText("0.19");

        // Puts the button in its start look and opens the tap gate, so the first tap reaches
        // tryStart.
        resetState();
    } 
    /**
     * 点击事件处理 根据游戏阶段执行不同逻辑
     */
    public void handleTap() {
        // Taps made while a delayed step is pending are dropped here.
        if (!canClick) return;

        // Each stage hands control to a method that changes the stage later, after its own delay,
        // so one tap moves the game forward by one step.
        if (stage == 1) {
            recordRound();
        } else if (stage == 2) {
            prepareNextRound();
        } else {
            tryStart(0);
        }
    }

    /**
     * 按钮点击事件分发 统一处理各按钮点击     */
    public final void handleViewClick(View view) {
        // The id checks below are separate ifs, but the three ids differ, so each view triggers at
        // most one action.
        if (ClickFilter.isFastClick(view)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_back || id == R.id.tv_btn_bkindex) { 
            finish();
        }
        if (id == R.id.tv_btn_click) {  
            handleTap();
        }
        if (id == R.id.tv_btn_restart) { 
            resetGame();
        }
    }

    /**
     * 展示游戏结果，消耗体力并保存成绩
     */
    public void showResult() {
        // Stamina is consumed only here, once a full run is finished; tryStart only checks it.
        String sceneKey = "tl_" +gameScene;
        TiliAdManager.consumeTili(this, sceneKey);

        contentRoot.setVisibility(View.GONE);
        passLayout.setVisibility(View.VISIBLE);

        // 得到游戏耗时
        long totalTimeMillis = 0;
        // recordRound calls this method once round passes 5, after five records have been added
        // since startGame cleared the list, so all five slots are filled.
        if (timeRecords.size() >= 5) {
            clickTimeText1.setText(formatTime(timeRecords.get(0)) + "");
            clickTimeText2.setText(formatTime(timeRecords.get(1)) + "");
            clickTimeText3.setText(formatTime(timeRecords.get(2)) + "");
            clickTimeText4.setText(formatTime(timeRecords.get(3)) + "");
            clickTimeText5.setText(formatTime(timeRecords.get(4)) + "");
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.main_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                passLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        passLayout.startAnimation(animation);

        Analytics.getInstance().trackPageView(this);

        for (long time : timeRecords) {
            totalTimeMillis += time;
        }
        // Lower is better, since each entry is the time left on the clock. For example, records of
        // 190, 250, 1000, 0 and 300 total 1740, which gives an average of 348 and a display of
        // "0.348".
        final long averageTimeMillis = totalTimeMillis / timeRecords.size();
        passRecordText.setText(formatTime(averageTimeMillis) + "");

        long bestTime = GamePrefs.getInstance(this).getBestTime(gameKey, "3X3");
        // A stored value of 0 is treated as having no best yet, so the first finished run always
        // sets the record.
        if (bestTime == 0 || averageTimeMillis < bestTime) {
            newRecordIcon.setVisibility(View.VISIBLE);
            GamePrefs.getInstance(this).saveBestTime(gameKey, "3X3", averageTimeMillis);
        } else {
            newRecordIcon.setVisibility(View.INVISIBLE);
        }

        // The ranking write and read run off the UI thread; the count of stored records is then
        // posted back to the main thread for display.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RankingStore.getInstance().addRecord(JsFyActivity.this, gameKey, averageTimeMillis);
                final List<?> historicalRecords =
                        RankingStore.getInstance().getRecords(JsFyActivity.this, gameKey);
                JsFyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dayRecordText.setText(historicalRecords.size() + "");
                    }
                });
            }
        });
    }

    /**
     * 记录当前回合点击成绩
     */
    public final void recordRound() {
        // Blocks further taps at once, so a double tap cannot add two records for one round.
        canClick = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        long timeMillis;
        if (timerRunning) {
            // For example, a tap 4810 ms after startTime leaves 5000 − 4810 = 190 ms, shown as
            // "0.190". If the timer has overrun but onFinish has not run yet, the value is clamped
            // to 0.
            long elapsedMillis = SystemClock.elapsedRealtime() - startTime;
            timeMillis = countdownMillis - elapsedMillis;
            if (timeMillis < 0) timeMillis = 0;
            countdownText.setText(formatTime(timeMillis));
            lostLayout.setVisibility(View.INVISIBLE);
        } else {
            // Once onFinish has cleared timerRunning, a late tap scores a fixed 1000 ms and shows
            // the lost panel.
            timeMillis = 1000;
            lostLayout.setVisibility(View.VISIBLE);
        }
        timeRecords.add(timeMillis);
        timerRunning = false;

        // The one-second pause keeps the result on screen before the game moves on; canClick stays
        // false until the runnable decides between the next round and the results.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lostLayout.setVisibility(View.INVISIBLE);
                round++;
                if (round > 5) {
                    showResult();
                } else {
                    stage = 2;
                    updateButton();
                    canClick = true;
                }
            }
        }, 1000);
    }

    /**
     * 开始游戏逻辑
     */
    public final void startGame() {
        // Records from an earlier run are cleared here, not in resetGame, so each scored run
        // begins from an empty list.
        timeRecords.clear();
        stage = 1;
        canClick = false;
        updateButton();

        // The 200 ms delay shows the "点击" button before the playing layout and the first countdown
        // appear.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readyTextLayout.setVisibility(View.GONE);
                playingTextLayout.setVisibility(View.VISIBLE);
                round = 1;
                updateRoundText();
                countdownText.setText("5.000");
                countdownText.setTextColor(Color.parseColor("#3193f4"));
                // toPx converts dp to pixels, and the size is then set in raw pixels, so the text
                // scales with screen density.
                countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toPx(50));
                startCountdown();
            }
        }, 200);
    }

    /**
     * 启动游戏倒计时
     */
    public final void startCountdown() {
        // Taps open only once timing starts, so a tap always has a valid startTime to measure
        // from.
        canClick = true;
        timerRunning = true;
        startTime = SystemClock.elapsedRealtime();

        // Cancels any earlier timer so two timers never write to countdownText together.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Ticks every 10 ms only refresh the display; the recorded time comes from startTime, not
        // from these ticks.
        countDownTimer = new CountDownTimer(countdownMillis, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                double seconds = millisUntilFinished / 1000.0;
                countdownText.setText(String.format("%.3f", seconds));
            }
            @Override
            public void onFinish() {
                countdownText.setText("0.000");
                // Clearing the flag makes a later tap count as a miss in recordRound.
                timerRunning = false;
            }
        }.start();
    }

    /**
     * 准备下一局，重置状态
     */
    public final void prepareNextRound() {
        // Closes the tap gate for the 200 ms before the next countdown; startCountdown opens it
        // again.
        canClick = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // round was already raised by recordRound, so this shows the number of the coming
                // round.
                updateRoundText();
                stage = 1;
                updateButton();
                startCountdown();
            }
        }, 200);
    }

    /**
     * 更新当前回合显示文字
     */
    public final void updateRoundText() {
        progressText.setText(round + "");
        totalText.setText("5");
    }

    /**
     * 根据游戏阶段更新按钮颜色及文字     */
    public final void updateButton() {
        GradientDrawable drawable = new GradientDrawable();
        // Stages 0 and 2 share the green colour; any other stage value leaves the text unchanged
        // and the fill without a colour.
        switch (stage) {
            case 2:
                drawable.setColor(Color.parseColor("#7dd4b1"));
                clickButton.setText("下一题");
                break;
            case 0:
                drawable.setColor(Color.parseColor("#7dd4b1"));
                clickButton.setText("开始");
                break;
            case 1:
                drawable.setColor(Color.parseColor("#3094f4"));
                clickButton.setText("点击");
                break;
        }
        drawable.setCornerRadius(DisplayUtils.dp2px(this, 65));
        clickButton.setBackground(drawable);
    }

    /**
     * 尝试开始游戏，检查体力，不足时通过广告或会员解锁
     */
    public final void tryStart(int action) {
        // The same key format is used in showResult, so the stamina checked here is the stamina
        // consumed at the end of a run.
        String sceneKey = "tl_" + gameScene;

        // With stamina available the game starts at once; otherwise an overlay in float_layout
        // collects the choice, and the start runs only from the ad or VIP success callback.
        if (TiliAdManager.hasTili(this, sceneKey)) {
            onStartAction(action);
        } else if (TiliAdManager.getAccessType(this, sceneKey) == TiliAdManager.AdAccess.VIP) {
            // In VIP-only mode the overlay's action leads straight to the VIP flow, and the game
            // starts after it succeeds.
            FloatViewHelper.showVipUnlockView(this, float_layout, new ActionCallback() {
                @Override
                public void onAction(Object... objects) {
                    openVip(JsFyActivity.this,
                            () -> startAt(action) );
                }

                private void startAt(int action) {
                    onStartAction(action);
                }
            });
        } else {
            FloatViewHelper.showNoTiliView(this, float_layout, new ActionCallback() {
                @Override
                public void onAction(Object... objects) {
                    // objects[0] is cast to int. A value of 0 plays a reward ad through showAd
                    // with the scene key, and any other value goes through openVip.
                    if (objects == null || objects.length <= 0) return;
                    int type = (int) objects[0];
                    switch (type) {
                        case 0:
                            showAd(sceneKey, JsFyActivity.this,
                                    () -> startAt(action));
                            break;
                        default:
                            openVip(JsFyActivity.this,
                                    () -> startAt(action));
                    }
                }

                private void startAt(int action) {
                    onStartAction(action);
                }
            });
        }
    }

    /**
     * 重置游戏状态，更新 UI 
     */
    public final void resetState() {
        // Sets the same stage, button and tap gate as the end of resetGame, but leaves the views
        // as laid out, which fits the first setup from initViews.
        stage = 0;
        updateButton();
        canClick = true;

        // gameKey takes the scene name, so best times and rankings are stored per scene.
        gameKey = gameScene;
    }

    /**
     * 展示广告，通过 AdManager 播放奖励广告
     */
    public boolean adLoading;
    /**
     * adLoading is an instance flag that stops a second reward request while one is in progress;
     * both onError and onSuccess clear it.
     */
    public void showAd(String showTagKey, Activity showActivity, Runnable onDone) {
        if (adLoading){
            return;
        }
        adLoading = true;
        AdPlanManager.getInstance(this).playReward(showActivity, new AdPlanManager.AdCallback() {
            @Override
            public void onError(AdErrorBean adErrorBean) {
                 
                adLoading = false;
                if(adErrorBean != null){
                    // Errors with code -1 end without a toast; any other error code shows
                    // "广告加载失败".
                    if (!(adErrorBean.getErrorCode() == -1)){
                        ToastUtil.show("广告加载失败");
                    }
                }
            }

            @Override
            public void onSuccess(AdSuccessBean adSuccessBean) {
                // The overlay is hidden and emptied first, so the game that onDone starts is not
                // covered by it.
                float_layout.setVisibility(View.GONE);
                float_layout.removeAllViews();
                // Usage is reset and the shown ad recorded before onDone runs, so onDone sees the
                // updated state.
                TiliAdManager.resetUsage(showActivity, showTagKey);
                
                TiliAdManager.recordAdShown(showActivity, showTagKey);
                if (onDone != null){onDone.run();}
                // The flag is still set while onDone runs, so any showAd call made from onDone
                // returns at once.
                adLoading = false;

                // Ad statistics are reported only when the callback supplies a bean, and after the
                // game has already been started.
                if (null != adSuccessBean) {
                    String codeId = adSuccessBean.getCodeid();
                    int clickNum  = adSuccessBean.getClickCnt();
                    String type   = adSuccessBean.getType();
                    AdStatsReporter.report(showActivity, showTagKey, type, codeId, clickNum);
                }
            }

            @Override
            public void onShow(AdShowBean adShowBean) {
                 
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jsfy);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks so they do not write to a destroyed layout.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Passing null removes every pending runnable on this handler, so no delayed round step or
        // result screen runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 重置游戏界面      */
    public final void resetGame() {

        // Returns from the results screen to the ready screen without using stamina; stamina is
        // checked again when the next run starts from stage 0.
        contentRoot.setVisibility(View.VISIBLE);  
        passLayout.setVisibility(View.GONE);   
        readyTextLayout.setVisibility(View.VISIBLE); 
        playingTextLayout.setVisibility(View.GONE);  
        countdownText.setText("5");  
        countdownText.setTextColor(Color.parseColor("#e8e9ec"));
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toPx(75));
        // timeRecords and round are left as they are here; startGame resets them when the next run
        // begins.
        stage = 0;
        updateButton();  
        canClick = true;
    }

    /**
     * 根据动作类型进入 游戏或重新开始    */
    public final void onStartAction(int action) {
        // Action 1 only resets the screen; any other value starts a run. tryStart is called with 0
        // from handleTap.
        if (action == 1) {
            resetGame();
        } else {
            startGame();
        }
    }
     
    public final int toPx(float value) {
        return DisplayUtils.dp2px(this, value);
    }

    /**
     * 毫秒转秒字符串（保留三位小数）
     */
    public final String formatTime(long times){
         // For example, 348 ms becomes 0.348 and is formatted as "0.348", with three decimals to
         // match the countdown display.
         double times2 = (times * 1.0) /1000;
         return  String.format("%.3f",times2);
    }

    /**
     * 奖励流程成功后关闭浮层并执行回调
     */
    public void openVip(Activity activity,Runnable runnable){
                    // Only onSuccess is handled, so float_layout is cleared and the runnable runs
                    // only when the reward manager reports success.
                    RewardManager.getInstance().openVip(new RewardCallback() {
                        @Override public void onSuccess() {
                            float_layout.setVisibility(View.GONE);
                            float_layout.removeAllViews();
                            if (runnable!=null)
                            runnable.run();
                        }
                    });
        }
}
