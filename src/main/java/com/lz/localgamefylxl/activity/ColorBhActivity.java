/*
 * A five-round reaction-time game. Each round shows a pale panel for a random 1 to 5 seconds, then
 * fills it with a random palette color and times the user's tap. Starting a game first passes a
 * TiliAdManager check on the key "tl_" plus the scene. If that check fails, a float view offers a
 * rewarded ad or VIP, and their success callbacks call handleStartMode. One main-thread Handler
 * drives every delay, and the gameRunning, flashPending and colorShown flags track round state.
 * After five entries in times, the average is shown, a best time is saved and a ranking record is
 * added off the UI thread.
 */
package com.lz.localgamefylxl.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.view.FitSizeView;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import unnamed.ActionCallback;
import unnamed.Analytics;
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
import unnamed.ClickFilter;

public class ColorBhActivity extends BaseActivity {
    /**
     * Holds only the delay last picked. startRound overwrites it each round with 1000 to 5000 ms.
     * It is static, so every instance shares it.
     */
    public static int flashDelay = 3000;
    /**
     * Seven palette colors keyed "1" to "7". showColor picks one at random for each round.
     */
    public static final Map<String, Integer> colorMap = new HashMap<String, Integer>() {
        {
            put("1", Color.parseColor("#89d8bb"));
            put("2", Color.parseColor("#ffac53"));
            put("3", Color.parseColor("#ffe371"));
            put("4", Color.parseColor("#ff8e8e"));
            put("5", Color.parseColor("#c1f139"));
            put("6", Color.parseColor("#ff93d0"));
            put("7", Color.parseColor("#b990fd"));
        }
    };
    public FitSizeView colorView;
    public LinearLayout lostLayout;
    public ImageView okIcon;
    public FrameLayout passLayout;
    public LinearLayout contentRoot;
    public TextView startButton;
    public ImageView clickButton;
    public TextView progressText;
    public TextView totalText;
    public TextView hintTimeText;
    public LinearLayout startHintLayout;
    public LinearLayout playingHintLayout;
    public TextView clickTime1Text;
    public TextView clickTime2Text;
    public TextView clickTime3Text;
    public TextView clickTime4Text;
    public TextView clickTime5Text;
    public TextView countdownText;
    public FrameLayout floatLayout;
    public TextView dayCountText;
    public TextView averageText;
    public ImageView newRecordIcon;
    public String gameScene;
    /**
     * Blocks a second showRewardAd request while one is in progress. The error and success
     * callbacks clear it.
     */
    public boolean adLoading;
    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            handleClick(v);
        }
    };
    /**
     * Every round timer posts to this main-looper handler. handleTap and onDestroy cancel all of
     * its pending callbacks at once with removeCallbacksAndMessages(null).
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * gameRunning is true from startRound until the first tap. flashPending marks the wait before
     * the color, colorShown marks the time after it, and startTime is the elapsedRealtime stamp
     * taken when the color is set.
     */
    public boolean gameRunning;
    public boolean colorShown;
    public boolean flashPending;
    public long startTime;

    /**
     * The 1-based current round. nextRound raises it to 6 after the fifth round, which ends the
     * game.
     */
    public int round = 1;
    /**
     * Holds one millisecond entry per finished round: the reaction time, or 1000 for an early tap.
     */
    public List<Long> times = new ArrayList<>();
/**
 * Copied from gameScene in prepareGame and used as the key for the best time and the ranking
 * records.
 */
public String gameKey = "";

@Override
public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_colorbh);
    initViews();
}


    public void initViews() {
        // getStringExtra returns null when the extra is absent, so the key built in startGame
        // would then read "tl_null".
        gameScene = getIntent().getStringExtra("game_scene");
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.tv_btn_restart).setOnClickListener(clickListener);
        findViewById(R.id.tv_btn_bkindex).setOnClickListener(clickListener);
        colorView = findViewById(R.id.fz_color);
        lostLayout = findViewById(R.id.ll_lost);
        okIcon = findViewById(R.id.iv_ok);
        passLayout = findViewById(R.id.ll_pass_gk);
        passLayout.setVisibility(View.GONE);
        contentRoot = findViewById(R.id.ll_conent_root);
        contentRoot.setVisibility(View.VISIBLE);
        startButton = findViewById(R.id.tv_btn_start);
        clickButton = findViewById(R.id.iv_btn_click);
        startButton.setOnClickListener(clickListener);
        clickButton.setOnClickListener(clickListener);
        progressText = findViewById(R.id.tv_progress);
        totalText = findViewById(R.id.tv_total);
        startHintLayout = findViewById(R.id.ll_gk_txt_js);
        playingHintLayout = findViewById(R.id.ll_gk_txt_gameing);
        startHintLayout.setVisibility(View.VISIBLE);
        playingHintLayout.setVisibility(View.GONE);
        clickTime1Text = findViewById(R.id.tv_click_time1);
        clickTime2Text = findViewById(R.id.tv_click_time2);
        clickTime3Text = findViewById(R.id.tv_click_time3);
        clickTime4Text = findViewById(R.id.tv_click_time4);
        clickTime5Text = findViewById(R.id.tv_click_time5);
        countdownText = findViewById(R.id.tv_djs_time);
        floatLayout = findViewById(R.id.fl_float);
        dayCountText = findViewById(R.id.tv_day_wdxlcs);
        averageText = findViewById(R.id.tv_pass_gk_xlys);
        newRecordIcon = findViewById(R.id.iv_pass_gk_xjl);
        hintTimeText = findViewById(R.id.tv_cktime);
        // A fixed text that nothing else in this class updates.
        hintTimeText.setText("0.29");
        prepareGame();
    }

    public final void handleClick(View v) {
        // Clicks that ClickFilter.isFastClick flags are dropped before any id is checked.
        if (ClickFilter.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back || id == R.id.tv_btn_bkindex) {
            finish();
        }
        if (id == R.id.iv_btn_click) {
            handleTap();
        }
        if (id == R.id.tv_btn_start) {
            // The start button always passes mode 0, so a successful check leads to resetGame and
            // a full new game.
            startGame(0);
        }
        if (id == R.id.tv_btn_restart) {
            // Restart only restores the start-screen layout. A new game still needs the start
            // button, which repeats the TiliAdManager check.
            resetLayout();
        }
    }

    /**
     * Changes visibility only. round, times and the flags are reset by resetGame and startRound.
     */
    public final void resetLayout() {
        startHintLayout.setVisibility(View.VISIBLE);
        playingHintLayout.setVisibility(View.GONE);
        contentRoot.setVisibility(View.VISIBLE);
        passLayout.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
        clickButton.setVisibility(View.GONE);
        colorView.setVisibility(View.GONE);
    }

    public final void prepareGame() {
        startButton.setVisibility(View.VISIBLE);
        gameKey = gameScene;
    }

    public void handleTap() {
        // Only the first tap of a round counts. Clearing gameRunning here ignores further taps
        // until the next startRound.
        if (!gameRunning) return;
        gameRunning = false;
        // For an early tap, this cancels the pending showColor, so the color never appears in that
        // round.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        // Tapping before the color appears counts as a miss
        if (flashPending) {
            showLost();
            return;
        }
        if (colorShown) {
            recordTime();
        }
    }

    public final void startGame(int mode) {
        final String tlKey = "tl_" + gameScene;
        // The game starts at once only when hasTili returns true. Otherwise it waits for
        // the float view's callback and a completed ad or reward.
        if (!TiliAdManager.hasTili(this, tlKey)) {
            // With VIP access the float view has a single action that opens VIP. Success then
            // starts the chosen mode.
            if (TiliAdManager.getAccessType(this, tlKey) == TiliAdManager.AdAccess.VIP) {
                FloatViewHelper.showNoTiliVipView(this, floatLayout, new ActionCallback() {
                    @Override
                    public void onAction(Object... objects) {
                        openVip(ColorBhActivity.this, () -> applyMode(mode));
                    }

                    private void applyMode(int selectedMode) {
                        handleStartMode(selectedMode);
                    }
                });
            } else {
                FloatViewHelper.showNoTiliView(this, floatLayout, new ActionCallback() {
                    @Override
                    public void onAction(Object... objects) {
                        // Callbacks without arguments are ignored. Action 0 plays a rewarded ad,
                        // and any other value goes through openVip.
                        if (objects == null || objects.length <= 0) return;
                        // The cast unboxes an Integer, so an argument of another type throws
                        // ClassCastException.
                        int actionType = (int) objects[0];
                        if (actionType == 0) {
                            showRewardAd(tlKey, ColorBhActivity.this, () -> applyModeAfterAd(mode));
                        } else {
                            openVip(ColorBhActivity.this, () -> applyModeAfterReward(mode));
                        }
                    }

                    private void applyModeAfterAd(int selectedMode) {
                        handleStartMode(selectedMode);
                    }

                    private void applyModeAfterReward(int selectedMode) {
                        handleStartMode(selectedMode);
                    }
                });
            }
        } else {
            handleStartMode(mode);
        }
    }

    public final void handleStartMode(int mode) {
        // Mode 0 and unknown values start a fresh game, while mode 1 only resets the layout. For
        // example, startGame(0) with the check passing goes straight to resetGame.
        switch (mode) {
            case 0:
                resetGame();
                break;
            case 1:
                resetLayout();
                break;
            default:
                resetGame();
                break;
        }
    }

    public final void resetGame() {
        // Clearing times keeps the average limited to this game's five rounds.
        times.clear();
        startHintLayout.setVisibility(View.GONE);
        playingHintLayout.setVisibility(View.VISIBLE);
        round = 1;
        updateRoundText();
        startButton.setVisibility(View.GONE);
        clickButton.setVisibility(View.VISIBLE);
        colorView.setVisibility(View.GONE);
        startRound();
    }

    public final void startRound() {
        gameRunning = true;
        Random random = new Random();
        // nextInt(5) returns 0 to 4, so sec is 1 to 5. A draw of 2 gives a 3000 ms wait before the
        // color.
        int sec = random.nextInt(5) + 1;
        flashDelay = sec * 1000;
        flashPending = true;
        colorView.setVisibility(View.VISIBLE);
        // The waiting color is not one of the colorMap entries, so the switch to the palette color
        // is always a visible change.
        colorView.setBackgroundColor(Color.parseColor("#E2F0FD"));
        handler.postDelayed(()->showColor(), flashDelay);
    }

    public final void showColor() {
        flashPending = false;
        colorShown = true;
        // Shuffling the keys and taking the first picks one of the seven colors with equal chance.
        List<String> keys = new ArrayList<>(colorMap.keySet());
        Collections.shuffle(keys);
        int color = colorMap.get(keys.get(0));
        colorView.setBackgroundColor(color);
        // The stamp is taken right after the color is set, so the reaction time runs from the
        // color change.
        startTime = SystemClock.elapsedRealtime();
    }

    public final void recordTime() {
        gameRunning = false;
        okIcon.setVisibility(View.VISIBLE);
        // elapsedRealtime is monotonic, so wall-clock changes do not skew the result. A tap 350 ms
        // after showColor stores 350, which formatSeconds shows as "0.350".
        long spentTime = SystemClock.elapsedRealtime() - startTime;
        times.add(spentTime);
        // A one-second pause with the OK icon shown comes before the next round. It is posted on
        // the handler, so onDestroy cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                okIcon.setVisibility(View.GONE);
                nextRound();
            }
        }, 1000);
    }

    public final void showLost() {
        // An early tap costs a fixed 1000 ms, which counts toward the average like a real time.
        times.add(1000L);
        lostLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lostLayout.setVisibility(View.GONE);
                nextRound();
            }
        }, 1000);

    }

    public final void nextRound() {
        // The round is raised before the check. After round 5 it becomes 6, so showResult runs
        // instead of another round.
        round += 1;
        colorShown = false;
        updateRoundText();
        if (round <= 5) {
            startRound();
        } else {
            showResult();
        }
    }

    public void showResult() {
        // Usage is consumed only when all five rounds finish. A game left midway consumes nothing.
        TiliAdManager.consumeTili(this, "tl_" + gameScene);
        contentRoot.setVisibility(View.GONE);
        passLayout.setVisibility(View.VISIBLE);
        // Each round adds exactly one entry, so a completed game holds five times for the five
        // text views.
        if (times.size() >= 5) {
            clickTime1Text.setText(formatSeconds(times.get(0)) + "");
            clickTime2Text.setText(formatSeconds(times.get(1)) + "");
            clickTime3Text.setText(formatSeconds(times.get(2)) + "");
            clickTime4Text.setText(formatSeconds(times.get(3)) + "");
            clickTime5Text.setText(formatSeconds(times.get(4)) + "");
        }
        Animation mainAnim = AnimationUtils.loadAnimation(this, R.anim.main_in);
        mainAnim.setAnimationListener(new Animation.AnimationListener() {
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
        passLayout.startAnimation(mainAnim);
        Analytics.getInstance().trackPageView(this);
        long total = 0;
        for (Long value : times) {
            total += value;
        }
        // Integer division truncates. Times of 300, 400, 1000, 350 and 420 total 2470, giving an
        // average of 494.
        long average = total / times.size();
        averageText.setText(formatSeconds(average) + "");
        // A stored best of 0 means no record yet. A lower average beats the record and replaces it
        // under the fixed "3X3" key.
        long best = GamePrefs.getInstance(this).getBestTime(gameKey, "3X3");
        if (best == 0 || average < best) {
            newRecordIcon.setVisibility(View.VISIBLE);
            GamePrefs.getInstance(this).saveBestTime(gameKey, "3X3", average);
        } else {
            newRecordIcon.setVisibility(View.INVISIBLE);
        }
        // The ranking write and read run on BackgroundExecutor, and only the view update goes back
        // to the UI thread. The day count shows how many records getRecords returns for gameKey.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RankingStore.getInstance().addRecord(ColorBhActivity.this, gameKey, average);
                List list = RankingStore.getInstance().getRecords(ColorBhActivity.this, gameKey);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dayCountText.setText(list.size() + "");
                    }
                });
            }
        });

    }

    public final void updateRoundText() {
        progressText.setText(round + "");
        // The total is fixed at 5 to match the round limit in nextRound.
        totalText.setText("5");
    }

    public final String formatSeconds(long millis) {
        // Converts milliseconds to seconds with three decimals, so 494 becomes "0.494".
        // String.format uses the default locale, which may print a comma as the decimal separator.
        return String.format("%.3f", (millis * 1d) / 1000L);
    }


    public void showRewardAd(final String adKey, final Activity activity, final Runnable onDone) {
        // A second call while an ad request is in progress does nothing.
        if (adLoading) return;
        adLoading = true;
        AdPlanManager.getInstance(this).playReward(activity, new AdPlanManager.AdCallback() {
            @Override
            public void onError(AdErrorBean adErrorBean) {
                adLoading = false;
                // Error code -1 gives no toast, and any other error shows the failure toast. The
                // float view stays open, so the user can choose again.
                if (adErrorBean != null && adErrorBean.getErrorCode() != -1) {
                    ToastUtil.show("广告加载失败");
                }
            }

            @Override
            public void onShow(AdShowBean adShowBean) {

            }

            @Override
            public void onSuccess(AdSuccessBean bean) {
                // The float view is closed and the ad key's usage reset and recorded before onDone
                // starts the game. adLoading is cleared only after onDone returns.
                floatLayout.setVisibility(View.GONE);
                floatLayout.removeAllViews();
                TiliAdManager.resetUsage(activity, adKey);
                TiliAdManager.recordAdShown(activity, adKey);
                if (onDone != null) {
                    onDone.run();
                }
                adLoading = false;
                // Ad statistics are reported only when the success bean is non-null.
                if (bean != null) {
                    String codeid = bean.getCodeid();
                    String adtype = bean.getType();
                    int clicNum = bean.getClickCnt();
                    AdStatsReporter.report(activity, adKey, adtype, codeid, clicNum);
                }
            }
        });
    }

    public void openVip(Activity activity, final Runnable onDone) {
        // Only the success callback is handled. It closes and empties the float view before
        // running onDone, which starts the chosen mode.
        RewardManager.getInstance().openVip(new RewardCallback() {
            @Override
            public void onSuccess() {
                floatLayout.setVisibility(View.GONE);
                floatLayout.removeAllViews();
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending showColor or next-round runnable so it cannot touch views after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
