/*
 * Runs a five-round colour-matching reaction game: each round paints a panel with one colour from
 * COLOR_MAP and shows a colour name, and the player taps yes if the name matches the colour or no
 * otherwise. Starting goes through tryStart, which checks a per-scene stamina key and, when none
 * is left, offers a rewarded ad or VIP before startGame runs. startGame, prepareRound, checkAnswer
 * and nextRound form the round loop, chained through delayed posts on mainHandler and sharing the
 * choices, currentCount, answerable, showColor, correctColor and times fields. After round five,
 * showResult spends stamina, shows per-round and average times, updates the stored best time and
 * adds a ranking record on a background thread.
 */
package com.lz.localgamefylxl.activity;

import android.animation.ValueAnimator;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdPlanManager;
import unnamed.ActionCallback;
import unnamed.AdStatsReporter;
import unnamed.Analytics;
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

public class ColorHxActivity extends BaseActivity {
    /**
     * Every clickable view registered in initViews routes through this listener to handleClick,
     * which applies the fast-click filter before dispatching by view id.
     */
    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            handleClick(v);
        }
    };
    public String gameName;//游戏场景

    public TextView tvClickTime, tvClickTime2, tvClickTime3, tvClickTime4, tvClickTime5;
    public ImageView ivPassGkXjl;
    public FitSizeView fzZezao;
    public FrameLayout flColor;
    public TextView tvCkTime;
    public LinearLayout llLost;
    public LinearLayout llGkTxtjs;//未开始
    public LinearLayout llGkTxtgameing;//进行中
    public TextView tvDayWdxlcs, tvPassGkXlys;
    /**
     * Carries the 200 ms round-preparation and 1000 ms feedback steps on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageView ivBtnYes, ivBtnNo;
    public ImageView ivJudgeResult;
    public TextView tvColorPrompt;
    public LinearLayout llButtons;
    public LinearLayout llGameRoot;
    public FrameLayout llPassResult;
    public long currentRoundStartTime; // 毫秒（elapsedRealtime）
    public FrameLayout fl_float;
    /**
     * Also keeps repeated taps from starting a second ad request while one is in flight.
     */
    public boolean adLoading; // 激励广告加载中
    public String sceneCode = ""; // 场景

    // 游戏参数
    public List<Integer> choices = Arrays.asList(1, 2, 3, 4, 5);
    /**
     * Round number from 1 to 5; a round whose number equals choices.get(0) or choices.get(1) after
     * the shuffle always shows a prompt naming the shown colour, so at least two of the five
     * rounds match.
     */
    public int currentCount = 1;
    /**
     * True only between the moment a round's colour appears and the first answer, so extra taps
     * during the feedback delay are ignored.
     */
    public boolean answerable;
    /**
     * Each round appends one entry, so after five rounds it holds exactly five; a wrong answer
     * stores the reaction time plus a 1000 ms penalty.
     */
    public List<Long> times = new ArrayList<>(); // 记录每题用时（毫秒）
    /**
     * Refilled with the nine names of COLOR_MAP on every start and reshuffled each round; the
     * first element after a shuffle is the pick.
     */
    public List<String> colorNames = new ArrayList<>();

    /**
     * Name of the colour painted in flColor for the current round; empty between rounds, which
     * checkAnswer treats as not answerable.
     */
    public String showColor = "";
    /**
     * Name shown as the text prompt; the right answer is yes exactly when it equals showColor.
     */
    public String correctColor = "";

    // 颜色映射表
    public static final Map<String, Integer> COLOR_MAP = new HashMap<String, Integer>() {{
        // Each name here is both the prompt text and the key used to paint the panel, so every
        // name drawn from colorNames has a colour.
        put("灰色", Color.parseColor("#C0C9D2"));
        put("红色", Color.parseColor("#FF6E6E"));
        put("紫色", Color.parseColor("#A576F3"));
        put("绿色", Color.parseColor("#41D285"));
        put("蓝色", Color.parseColor("#3193F4"));
        put("粉色", Color.parseColor("#FF93D0"));
        put("橙色", Color.parseColor("#FF9C53"));
        put("黄色", Color.parseColor("#FFE371"));
        put("黑色", Color.parseColor("#494949"));
    }};
    public TextView tvBtnStart;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colorhx);
        initViews();
    }

    public void initViews() {
        // The scene extra becomes sceneCode in showIntro and forms the stamina key "tl_" +
        // gameName, so stamina and saved records are kept per scene.
        gameName = getIntent().getStringExtra("game_scene");

        findViewById(R.id.iv_back).setOnClickListener(clickListener);

        findViewById(R.id.tv_btn_restart).setOnClickListener(clickListener);
        findViewById(R.id.tv_btn_bkindex).setOnClickListener(clickListener);

        fzZezao = findViewById(R.id.fz_zezao);
        flColor = findViewById(R.id.fl_color);
        llLost = findViewById(R.id.ll_lost);
        tvColorPrompt = findViewById(R.id.tvColorPrompt);
        llButtons = findViewById(R.id.ll_btn_xuanze);
        ivBtnYes = findViewById(R.id.iv_btn_dui);
        ivBtnNo = findViewById(R.id.iv_btn_cuo);
        ivBtnYes.setOnClickListener(clickListener);
        ivBtnNo.setOnClickListener(clickListener);
        ivJudgeResult = findViewById(R.id.iv_ok);

        llPassResult = findViewById(R.id.ll_pass_gk);
        // The result page starts hidden; showResult shows it and resetToStart hides it again.
        llPassResult.setVisibility(View.GONE);

        llGameRoot = findViewById(R.id.ll_conent_root);
        llGameRoot.setVisibility(View.VISIBLE);

        tvBtnStart = findViewById(R.id.tv_btn_start);
        tvBtnStart.setOnClickListener(clickListener);

        tvProgress = findViewById(R.id.tv_progress);
        tvTotal = findViewById(R.id.tv_total);

        llGkTxtjs = findViewById(R.id.ll_gk_txt_js);
        llGkTxtgameing = findViewById(R.id.ll_gk_txt_gameing);

        llGkTxtjs.setVisibility(View.VISIBLE);
        llGkTxtgameing.setVisibility(View.GONE);

        // 过关页时间文本（第1~5题）
        tvClickTime = findViewById(R.id.tv_click_time1);
        tvClickTime2 = findViewById(R.id.tv_click_time2);
        tvClickTime3 = findViewById(R.id.tv_click_time3);
        tvClickTime4 = findViewById(R.id.tv_click_time4);
        tvClickTime5 = findViewById(R.id.tv_click_time5);
        fl_float = findViewById(R.id.fl_float);

        tvDayWdxlcs = findViewById(R.id.tv_day_wdxlcs);
        tvPassGkXlys = findViewById(R.id.tv_pass_gk_xlys);
        ivPassGkXjl = findViewById(R.id.iv_pass_gk_xjl);
        tvCkTime = findViewById(R.id.tv_cktime);
        tvCkTime.setText("0.29");

        // Leaves the screen in the not-started state until the start button is tapped.
        showIntro();
    }

    /**
     * 显示游戏介绍（未开始状态）
     */
    public final void showIntro() {
        tvBtnStart.setVisibility(View.VISIBLE);
        llButtons.setVisibility(View.GONE);
        flColor.setVisibility(View.GONE);
        fzZezao.setVisibility(View.GONE);
        llLost.setVisibility(View.GONE);

        sceneCode = gameName; // 场景
    }

    /**
     * 开始游戏：初始化状态并开始第一题。
     */

    // 开始游戏
    public final void startGame() {
        // Picks the two round numbers that will be guaranteed matches, e.g. after shuffling to [4,
        // 2, 5, 1, 3] rounds 4 and 2 show a matching prompt.
        Collections.shuffle(choices);
        times.clear();
        colorNames.clear();

        // Copies the keys into a new list because Collections.shuffle takes a List and the key set
        // is a Set.
        colorNames = new ArrayList<>(COLOR_MAP.keySet());

        showColor = "";
        correctColor = "";
        llGkTxtjs.setVisibility(View.GONE);
        llGkTxtgameing.setVisibility(View.VISIBLE);
        currentCount = 1;
        updateCounters();
        tvBtnStart.setVisibility(View.GONE);
        // Progress reads 1 of 5 before the first round's colour appears.
        prepareRound();
    }

    // 准备回合：第 choices[0]、choices[1] 题的提示文字与颜色一致
    public final void prepareRound() {
        // The cover view stays up for 200 ms before each colour appears.
        fzZezao.setVisibility(View.VISIBLE);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Timing starts when the colour is shown, not when prepareRound is called, so the
                // 200 ms cover delay is not part of the reaction time.
                currentRoundStartTime = SystemClock.elapsedRealtime();
                Collections.shuffle(colorNames);
                showColor = colorNames.get(0);
                if (choices.get(0) == currentCount || choices.get(1) == currentCount) {
                    correctColor = showColor;
                } else {
                    // For the other rounds the prompt is an independent second draw, so it still
                    // equals showColor about one time in nine, and then yes is the right answer.
                    Collections.shuffle(colorNames);
                    correctColor = colorNames.get(0);
                }
                flColor.setBackgroundColor(COLOR_MAP.get(showColor));
                fzZezao.setVisibility(View.GONE);
                flColor.setVisibility(View.VISIBLE);
                llButtons.setVisibility(View.VISIBLE);
                tvColorPrompt.setText(correctColor);
                // Answers are accepted only from here until the first tap reaches checkAnswer.
                answerable = true;
            }
        }, 200);
    }

    public TextView tvProgress;
    public TextView tvTotal;


    // 进入下一回合或显示结果
    public final void nextRound() {
        showColor = "";
        correctColor = "";
        // Rounds 1 to 5 are played; once the count passes 5 the result page is shown instead of
        // another round.
        currentCount++;
        updateCounters();
        llButtons.setVisibility(View.GONE);
        if (currentCount <= 5) {
            prepareRound();
        } else {
            showResult();
        }
    }

    // 更新进度显示
    public final void updateCounters() {
        tvProgress.setText("" + currentCount);
        // The total is fixed at 5 to match the round limit checked in nextRound.
        tvTotal.setText("5");
    }

    // 判断回答：0 表示"对"，1 表示"错"
    public void checkAnswer(int buttonIndex) {
        // Ignores taps before the colour appears, during the feedback second and between rounds.
        if (!answerable || showColor.length() == 0) return;
        // Cleared before the feedback delay so a second tap cannot add another time entry or
        // schedule a second nextRound.
        answerable = false;
        long elapsed = SystemClock.elapsedRealtime() - currentRoundStartTime;

        boolean correct = false;
        // Index 1 is the no button, right when prompt and colour differ; index 0 is yes, right
        // when they are equal.
        if (buttonIndex == 1 && !showColor.equals(correctColor)) {
            correct = true;
        }
        if (buttonIndex == 0 && showColor.equals(correctColor)) {
            correct = true;
        }

        if (correct) {
            ivJudgeResult.setImageResource(R.mipmap.play_img_right);
            ivJudgeResult.setVisibility(View.VISIBLE);
            // Example: a correct tap 850 ms after the colour appeared stores 850, shown later as
            // 0.850.
            times.add(elapsed);

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    llLost.setVisibility(View.GONE);
                    ivJudgeResult.setVisibility(View.GONE);
                    flColor.setVisibility(View.GONE);
                    nextRound();
                }
            }, 1000);
        } else {
            // The same 850 ms tap on a wrong answer stores 1850, which counts toward the average.
            times.add(elapsed + 1000);//额外加时间
            ivJudgeResult.setImageResource(R.mipmap.play_img_wrong);
            ivJudgeResult.setVisibility(View.VISIBLE);
            llLost.setVisibility(View.VISIBLE);

            int startColor = COLOR_MAP.get(showColor);
            int endColor = COLOR_MAP.get(correctColor);

            // Fades the panel from the shown colour to the prompt's colour; a 300 ms duration with
            // two repeats runs three times, about 900 ms, inside the 1000 ms feedback window.
            ValueAnimator colorAnimator = ValueAnimator.ofArgb(startColor, endColor);
            colorAnimator.setDuration(300);
            colorAnimator.setRepeatCount(2);
            colorAnimator.addUpdateListener(animator -> updateBackground(animator));
            colorAnimator.start();

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    llLost.setVisibility(View.GONE);
                    ivJudgeResult.setVisibility(View.GONE);
                    flColor.setVisibility(View.GONE);
                    // Stops any remaining animation before the panel is hidden and the next round
                    // repaints it.
                    colorAnimator.cancel();
                    nextRound();
                }
            }, 1000);
        }
    }

    public final String formatSeconds(long ms) {
        // Converts milliseconds to seconds with three decimals, e.g. 1850 becomes 1.850.
        return String.format("%.3f", (ms * 1.0 / 1000));
    }

    // 显示结果
    public void showResult() {
        // Stamina for this scene is consumed when a game finishes, not when tryStart lets it
        // begin.
        TiliAdManager.consumeTili(this, "tl_" + gameName);
        llGameRoot.setVisibility(View.GONE);
        llPassResult.setVisibility(View.VISIBLE);
        flColor.setVisibility(View.GONE);

        // Fills the five per-round labels in the order the rounds were played.
        if (times.size() >= 5) {
            tvClickTime.setText("" + formatSeconds(times.get(0)));
            tvClickTime2.setText("" + formatSeconds(times.get(1)));
            tvClickTime3.setText("" + formatSeconds(times.get(2)));
            tvClickTime4.setText("" + formatSeconds(times.get(3)));
            tvClickTime5.setText("" + formatSeconds(times.get(4)));
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.main_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llPassResult.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        llPassResult.startAnimation(animation);

        Analytics.getInstance().trackPageView(this);

        //  计算平均用时

        long sum = 0;
        for (long t : times) sum += t;
        // Integer division over the five entries, e.g. 800, 900, 1850, 700 and 750 sum to 5000 and
        // give 1000 ms, shown as 1.000.
        long averageMs = sum / times.size();
        tvPassGkXlys.setText("" + formatSeconds(averageMs));

        // 从 prefs 里取老记录进行判断更新
        long oldBestTime = GamePrefs.getInstance(ColorHxActivity.this).getBestTime(sceneCode, "3X3");
        // A stored best of 0 counts as no record yet; the new-record badge shows only when this
        // average is saved, otherwise it is INVISIBLE so the layout keeps its space.
        if (oldBestTime == 0 || averageMs < oldBestTime) {
            //更新这个场景  最好的成绩时间
            GamePrefs.getInstance(ColorHxActivity.this).saveBestTime(sceneCode, "3X3", averageMs);
            ivPassGkXjl.setVisibility(View.VISIBLE);
        } else {
            ivPassGkXjl.setVisibility(View.INVISIBLE);
        }


        // Ranking storage runs off the main thread and only the count label is posted back through
        // runOnUiThread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 在后台线程执行耗时操作
                RankingStore.getInstance().addRecord(ColorHxActivity.this, sceneCode, averageMs);
                List changeList = RankingStore.getInstance().getRecords(ColorHxActivity.this, sceneCode);
                ColorHxActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 更新UI，显示记录数量
                        tvDayWdxlcs.setText("" + changeList.size());
                    }
                });
            }
        });
    }


    //==================================================

    public final void handleClick(View v) {
        // Taps that ClickFilter reports as too fast are dropped before any action.
        if (ClickFilter.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back || id == R.id.tv_btn_bkindex) finish();
        if (id == R.id.iv_btn_dui) checkAnswer(0);
        if (id == R.id.iv_btn_cuo) checkAnswer(1);
        // Start passes 0, so handleStartChoice runs startGame once stamina allows it.
        if (id == R.id.tv_btn_start) tryStart(0);
        // Restart only returns to the intro screen; the next game still goes through the start
        // button and its stamina check.
        if (id == R.id.tv_btn_restart) resetToStart();
    }

    /**
     * Shared continuation for the direct, after-ad and after-VIP start paths: 1 resets to the
     * intro screen, any other value starts a new game.
     */
    public final void handleStartChoice(int from) {
        if (from == 1) {
            resetToStart();
        } else {
            startGame();
        }
    }

    /**
     * Applies each interpolated ARGB value from the wrong-answer animator to the colour panel.
     */
    private void updateBackground(ValueAnimator animator) {
        flColor.setBackgroundColor((Integer) animator.getAnimatedValue());
    }

    // 检查体力，不足时弹出提示，看广告后继续
    public final void tryStart(int from) {
        // showResult consumes stamina under this same key, so starting and finishing use one
        // per-scene pool.
        String key = "tl_" + gameName;
        if (TiliAdManager.hasTili(this, key)) {
            handleStartChoice(from);
            return;
        }

        // For the VIP access type only the VIP panel is offered, and the start continues only from
        // openVip's success callback.
        if (TiliAdManager.getAccessType(this, key) == TiliAdManager.AdAccess.VIP) {
            FloatViewHelper.showNoTiliVipView(this, fl_float, new ActionCallback() {
                @Override
                public void onAction(Object... params) {
                    openVip(ColorHxActivity.this, () -> handleStartChoice(from));
                }
            });
            return;
        }

        FloatViewHelper.showNoTiliView(this, fl_float, new ActionCallback() {
            @Override
            public void onAction(Object... params) {
                // The panel reports the chosen action as its first parameter; without one nothing
                // happens.
                if (params == null || params.length == 0) {
                    return;
                }
                int action = (int) params[0];
                // Action 0 plays a rewarded ad; any other value opens VIP.
                if (action == 0) {
                    showRewardAd(key, ColorHxActivity.this, () -> proceedAfterReward(from));
                    return;
                }
                openVip(ColorHxActivity.this, () -> handleStartChoice(from));
            }

            private void proceedAfterReward(int from) {
                proceedNow(from);
            }

            private void proceedNow(int from) {
                handleStartChoice(from);
            }
        });
    }

    // 播放激励视频，成功后恢复体力并执行回调
    public void showRewardAd(String key, Activity activity, Runnable callback) {
        // Only one ad request at a time; the flag is cleared in both onError and onSuccess.
        if (adLoading) {
            return;
        }
        adLoading = true;
        AdPlanManager.getInstance(this).playReward(activity, new AdPlanManager.AdCallback() {
            @Override
            public void onError(AdErrorBean bean) {
                adLoading = false;
                // The failure toast is shown only for a non-null bean whose error code is not -1.
                if (bean != null && bean.getErrorCode() != -1) {
                    ToastUtil.show("广告加载失败");
                }
            }

            @Override
            public void onSuccess(AdSuccessBean bean) {
                fl_float.setVisibility(View.GONE);
                fl_float.removeAllViews();
                // Stamina usage for the key is reset and the ad view recorded before the callback
                // continues the start.
                TiliAdManager.resetUsage(activity, key);
                TiliAdManager.recordAdShown(activity, key);
                if (callback != null) {
                    callback.run();
                }
                adLoading = false;
                // Ad statistics are reported only when the success bean is present.
                if (bean != null) {
                    String codeid = bean.getCodeid();
                    String type = bean.getType();
                    int clickCnt = bean.getClickCnt();
                    AdStatsReporter.report(activity, key, type, codeid, clickCnt);
                }
            }

            @Override
            public void onShow(AdShowBean bean) {
            }
        });
    }

    public void openVip(Activity activity, Runnable callback) {
        RewardManager.getInstance().openVip(new RewardCallback() {
            @Override
            public void onSuccess() {
                // On VIP success the no-stamina panel is hidden and cleared before the start
                // continues.
                fl_float.setVisibility(View.GONE);
                fl_float.removeAllViews();
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    public final void resetToStart() {
        // Reshuffles the guaranteed-match rounds; times and the counter are cleared later by
        // startGame.
        Collections.shuffle(choices);
        llGkTxtjs.setVisibility(View.VISIBLE);
        llGkTxtgameing.setVisibility(View.GONE);

        llGameRoot.setVisibility(View.VISIBLE);
        llPassResult.setVisibility(View.GONE);
        flColor.setVisibility(View.GONE);
        fzZezao.setVisibility(View.GONE);
        tvBtnStart.setVisibility(View.VISIBLE);
        llButtons.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending round-preparation and feedback runnables so they cannot touch views after
        // the activity is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
