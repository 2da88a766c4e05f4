/*
 * Runs a five-round color reaction game on a 3x3 board. Tapping start first checks stamina through
 * TiliAdManager, offering a VIP or reward-ad route when none is left. Each round writes a color
 * name in the prompt, repaints the nine cells in shuffled colors and times the first tap, adding a
 * penalty for a wrong cell. After the last round, stamina is consumed and the five times and their
 * average are shown. A new best average is saved and gets the trophy, and the average is added to
 * the ranking store on a background thread. The round fields (roundCount, roundTimes,
 * roundStartTime, canClick, answerColor, cells) are shared by the click listeners and the delayed
 * runnables on the main-thread handler.
 */
package com.lz.localgamefylxl.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import unnamed.ActionCallback;
import unnamed.AdPlanManager;
import unnamed.AdStatsReporter;
import unnamed.Analytics;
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

public class ColorCzActivity extends BaseActivity {

    private TextView passXlysText;
    private TextView winCountText;
    private ImageView passTrophyImage;
    private FrameLayout floatLayout;

    private TextView progressText;
    private TextView totalText;
    private TextView promptText;
    private LinearLayout introLayout;
    private LinearLayout gameLayout;
    private LinearLayout contentRoot;
    private FrameLayout startButton;
    private FrameLayout passLayout;
    private TextView cktimeText;
    private FrameLayout gridContainer;
    private TextView clickTime1Text;
    private TextView clickTime2Text;
    private TextView clickTime3Text;
    private TextView clickTime4Text;
    private TextView clickTime5Text;

    /**
     * Read from the "game_scene" intent extra; it forms the stamina key "tl_" + gameScene, and
     * resetBoard copies it into gameKey for best-time and ranking records.
     */
    private String gameScene;

    /**
     * Set while a reward ad request is pending so a second tap can't start another; cleared in
     * both onError and onSuccess.
     */
    private boolean adLoading;

    private String gameKey = "";

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            onButtonClick(v);
        }
    };

    /**
     * Bound to the main looper, so the delayed round steps can touch views; onDestroy drops its
     * pending callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private int gridRows = 3;
    private int gridCols = 3;
    private List<View> gridViews = new ArrayList<>();
    private ValueAnimator anim;
    private List<GridCell> cells = new ArrayList<>();
    /**
     * Name of the color the player must tap this round, compared by equals in showCellResult.
     */
    private String answerColor;
    /**
     * Empty until the first shuffleColors call; afterwards holds the COLOR_MAP names in shuffled
     * order, index-aligned with cells.
     */
    private List<String> colorNames = new ArrayList<>();
    /**
     * One entry per answered round in milliseconds, penalty included; showResults reads the first
     * five and averages the whole list.
     */
    private List<Long> roundTimes = new ArrayList<>();
    private long roundStartTime = 0;
    /**
     * Lets only the first tap of a round count: showCellResult clears it and nextRound sets it
     * again.
     */
    private boolean canClick = true;
    private final int maxRounds = 5;
    private int roundCount = 0;

    /**
     * Nine name-to-color entries. The names are shown in the prompt and the values paint the
     * cells; shuffleColors indexes this list by cell, so the board must have no more cells than
     * entries.
     */
    private static final Map<String, Integer> COLOR_MAP = new HashMap<String, Integer>() {{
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colorcz);
        initViews();
    }

    public void initViews() {
        gameScene = getIntent().getStringExtra("game_scene");

        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.tv_btn_restart).setOnClickListener(clickListener);
        findViewById(R.id.tv_btn_bkindex).setOnClickListener(clickListener);

        passLayout = (FrameLayout) findViewById(R.id.ll_pass_gk);
        passLayout.setVisibility(View.GONE);

        contentRoot = (LinearLayout) findViewById(R.id.ll_conent_root);
        contentRoot.setVisibility(View.VISIBLE);

        startButton = (FrameLayout) findViewById(R.id.fl_btn_start);
        startButton.setOnClickListener(clickListener);

        progressText = (TextView) findViewById(R.id.tv_progress);
        totalText = (TextView) findViewById(R.id.tv_total);
        promptText = (TextView) findViewById(R.id.tvColorPrompt);

        introLayout = (LinearLayout) findViewById(R.id.ll_gk_txt_js);
        gameLayout = (LinearLayout) findViewById(R.id.ll_gk_txt_gameing);

        introLayout.setVisibility(View.VISIBLE);
        gameLayout.setVisibility(View.GONE);

        clickTime1Text = (TextView) findViewById(R.id.tv_click_time1);
        clickTime2Text = (TextView) findViewById(R.id.tv_click_time2);
        clickTime3Text = (TextView) findViewById(R.id.tv_click_time3);
        clickTime4Text = (TextView) findViewById(R.id.tv_click_time4);
        clickTime5Text = (TextView) findViewById(R.id.tv_click_time5);

        floatLayout = (FrameLayout) findViewById(R.id.fl_float);

        winCountText = (TextView) findViewById(R.id.tv_day_wdxlcs);
        passXlysText = (TextView) findViewById(R.id.tv_pass_gk_xlys);
        passTrophyImage = (ImageView) findViewById(R.id.iv_pass_gk_xjl);

        gridContainer = (FrameLayout) findViewById(R.id.ll_gz_list);
        cktimeText = (TextView) findViewById(R.id.tv_cktime);
        cktimeText.setText("0.65");

        // Needs every view looked up above, since it builds the grid and sets gameKey.
        resetBoard();
    }

    private void onButtonClick(View v) {
        // ClickFilter drops repeated taps, so a double tap on start cannot run checkAndStart
        // twice.
        if (ClickFilter.isFastClick(v)) return;

        int id = v.getId();
        if (id == R.id.iv_back || id == R.id.tv_btn_bkindex) {
            finish();
        }
        if (id == R.id.fl_btn_start) {
            // Action 0 makes handleStartChoice begin a new set of rounds once stamina or an unlock
            // allows it.
            checkAndStart(0);
        }
        if (id == R.id.tv_btn_restart) {
            resetToIntro();
        }
    }

    void resetToIntro() {
        introLayout.setVisibility(View.VISIBLE);
        gameLayout.setVisibility(View.GONE);
        contentRoot.setVisibility(View.VISIBLE);
        passLayout.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
        // Rebuilding the grid repaints every cell in the neutral gray, recreates the cells list
        // and restarts the start-button pulse.
        buildGrid();
    }

    /**
     * With stamina for "tl_" + gameScene the game goes straight on; otherwise a float view offers
     * an unlock. Each unlock route calls handleStartChoice with the same action once its callback
     * succeeds. Stamina is not spent here but in showResults.
     */
    void checkAndStart(int action) {
        String key = "tl_" + gameScene;

        if (TiliAdManager.hasTili(this, key)) {
            handleStartChoice(action);
            return;
        }

        TiliAdManager.AdAccess access = TiliAdManager.getAccessType(this, key);

        // For VIP access the float view's action opens the VIP flow, and openVip's success
        // callback hides the float view and continues.
        if (access == TiliAdManager.AdAccess.VIP) {
            FloatViewHelper.showVipUnlockView(this, floatLayout, new ActionCallback() {
                @Override
                public void onAction(Object... objects) {
                    openVip(ColorCzActivity.this, () -> onChoice(action));
                }

                private void onChoice(int v) {
                    handleStartChoice(v);
                }
            });
        } else {
            FloatViewHelper.showNoTiliView(this, floatLayout, new ActionCallback() {
                @Override
                public void onAction(Object... objects) {
                    // objects[0] from the no-stamina view picks the route: 0 plays a reward ad,
                    // any other value goes through openVip. A null or empty array does
                    // nothing.
                    if (objects != null && objects.length > 0) {
                        int type = (int) objects[0];
                        if (type == 0) {
                            showRewardAd(key, ColorCzActivity.this, () -> onRewardChoice(action));
                        } else {
                            openVip(ColorCzActivity.this, () -> onFallbackChoice(action));
                        }
                    }
                }

                private void onRewardChoice(int v) {
                    handleStartChoice(v);
                }

                private void onFallbackChoice(int v) {
                    handleStartChoice(v);
                }
            });
        }
    }

    /**
     * Action 1 returns to the intro screen; any other value starts the rounds.
     */
    private void handleStartChoice(int action) {
        if (action == 1) {
            resetToIntro();
        } else {
            restartRound();
        }
    }

    /**
     * shuffleColors runs before nextRound because colorNames is empty before the first shuffle,
     * and nextRound draws the answer from it; Random.nextInt(0) would throw.
     */
    private void restartRound() {
        startButton.setVisibility(View.GONE);
        roundTimes.clear();
        shuffleColors();
        canClick = true;
        roundCount = 0;
        nextRound();
        introLayout.setVisibility(View.GONE);
        gameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * roundCount counts started rounds. After restartRound sets it to 0, the calls raise it to
     * 1…5; the sixth call sees 5 >= 5, blocks taps and shows results 400 ms later.
     */
    private void nextRound() {
        if (roundCount >= maxRounds) {
            canClick = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showResults();
                }
            }, 400);
            return;
        }
        canClick = true;
        roundCount += 1;
        progressText.setText("" + roundCount);
        totalText.setText("" + maxRounds);

        // The answer is drawn from the list left by the previous shuffle. Every shuffle holds the
        // same nine names, so any of them can be picked before the board is repainted below.
        answerColor = colorNames.get(new Random().nextInt(colorNames.size()));
        promptText.setText(answerColor);

        shuffleColors();
        // Timing starts only after the prompt and cells are repainted, so painting time is not
        // counted.
        roundStartTime = System.currentTimeMillis();
    }

    /**
     * Called once per set of rounds from the delayed runnable in nextRound, after five entries are
     * in roundTimes.
     */
    public void showResults() {
        String key = "tl_" + gameScene;
        // Stamina is charged here, at the end of a completed game, not when starting.
        TiliAdManager.consumeTili(this, key);
        contentRoot.setVisibility(View.GONE);
        passLayout.setVisibility(View.VISIBLE);

        // The five result slots are filled only when all five times exist.
        if (roundTimes.size() >= 5) {
            clickTime1Text.setText("" + formatSeconds(roundTimes.get(0)));
            clickTime2Text.setText("" + formatSeconds(roundTimes.get(1)));
            clickTime3Text.setText("" + formatSeconds(roundTimes.get(2)));
            clickTime4Text.setText("" + formatSeconds(roundTimes.get(3)));
            clickTime5Text.setText("" + formatSeconds(roundTimes.get(4)));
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

        long total = 0;
        for (long t : roundTimes) total += t;
        // Integer average, e.g. 800, 900, 2100 (wrong pick), 700 and 1000 ms total 5500, giving
        // 1100 ms, shown as "1.100".
        final long avg = total / roundTimes.size();
        passXlysText.setText("" + formatSeconds(avg));

        // Only a new best (lower) average is stored and rewarded with the trophy
        long savedBest = GamePrefs.getInstance(this).getBestTime(gameKey, "3X3");
        // A stored 0 counts as no record yet. With a stored 1500 ms, an average of 1320 ms shows
        // the trophy and replaces it, while 1600 ms hides the trophy.
        if (savedBest == 0 || avg < savedBest) {
            passTrophyImage.setVisibility(View.VISIBLE);
            GamePrefs.getInstance(this).saveBestTime(gameKey, "3X3", avg);
        } else {
            passTrophyImage.setVisibility(View.INVISIBLE);
        }

        // The ranking store is written and read off the main thread; runOnUiThread brings the
        // record count back to set the text view.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RankingStore.getInstance().addRecord(ColorCzActivity.this, gameKey, avg);
                final List list = RankingStore.getInstance().getRecords(ColorCzActivity.this, gameKey);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        winCountText.setText("" + list.size());
                    }
                });
            }
        });
    }

    /**
     * Lays out gridRows × gridCols cells inside gridContainer, sizes the start button and starts
     * its color pulse. Cells start gray and unclickable until shuffleColors gives them colors and
     * listeners.
     */
    public void buildGrid() {
        clearGrid();

        introLayout.setVisibility(View.VISIBLE);
        gameLayout.setVisibility(View.GONE);

        int screenW = DisplayUtils.getScreenWidth(this);
        int padding = dpToPx(14);
        int spacing = dpToPx(13 - gridCols);
        // The cell size fills the width between the paddings and gaps. For a 1080 px screen with
        // 42 px padding and 30 px spacing: (1080 − 84 − 60) / 3 = 312, board width 996, side
        // margin 42 + 0 = 42. The half-difference centres any pixels lost to integer division.
        int cellSize = (screenW - 2 * padding - spacing * (gridCols - 1)) / gridCols;
        int boardW = cellSize * gridCols + spacing * (gridCols - 1);
        int sideMargin = padding + (screenW - boardW - 2 * padding) / 2;
        FrameLayout.LayoutParams boardParams = (FrameLayout.LayoutParams) gridContainer.getLayoutParams();
        boardParams.width = boardW;
        boardParams.leftMargin = sideMargin;
        boardParams.rightMargin = sideMargin;
        gridContainer.setLayoutParams(boardParams);

        FrameLayout.LayoutParams startParams = (FrameLayout.LayoutParams) startButton.getLayoutParams();
        if (gridRows == 3) {
            startParams.height = cellSize + 4;
            startParams.width = cellSize + 4;
        } else {
            startParams.width = dpToPx(110);
            startParams.height = dpToPx(110);
        }
        startButton.setLayoutParams(startParams);

        // The previous build's pulse is stopped so only one repaints the start button.
        if (anim != null) anim.cancel();
        anim = ValueAnimator.ofArgb(
                Color.parseColor("#3193f4"),
                Color.parseColor("#8fe246"),
                Color.parseColor("#ff749b"),
                Color.parseColor("#3193f4")
        );
        anim.setDuration(3200);
        // The 3.2 s color cycle repeats forever. applyPulseColor repaints the start button on
        // every frame.
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.addUpdateListener(animation -> applyPulseColor(animation));
        anim.start();

        int step = cellSize + spacing;
        int index = 0;
        for (int row = 0; row < gridRows; ++row) {
            for (int col = 0; col < gridCols; ++col) {
                View cellView;
                // Cell views are inflated once and reused on later builds; only missing ones are
                // inflated.
                if (gridViews.size() > index) {
                    cellView = gridViews.get(index);
                } else {
                    cellView = View.inflate(this, R.layout.view_colorcz_gezi, null);
                    gridViews.add(cellView);
                }
                ++index;

                // The reused view must have no parent when added; clearGrid has already detached
                // all of them with removeAllViews.
                gridContainer.addView(cellView);
                FrameLayout.LayoutParams cellParams = (FrameLayout.LayoutParams) cellView.getLayoutParams();
                cellParams.width = cellSize;
                cellParams.height = cellSize;
                cellParams.leftMargin = col * step;
                cellParams.topMargin = row * step;
                cellView.setLayoutParams(cellParams);
                cellView.setVisibility(View.VISIBLE);
                // shuffleColors makes cells tappable again, since setOnClickListener sets a view
                // clickable.
                cellView.setClickable(false);

                FrameLayout cellContainer = (FrameLayout) cellView.findViewById(R.id.ll_grid_container);
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(Color.parseColor("#E6E9EE"));
                bg.setCornerRadius(DisplayUtils.dp2px(this, getCellCornerDp()));
                cellContainer.setBackground(bg);

                // Each wrapper links a cell view to cells, which shuffleColors walks in the same
                // order the cells were added.
                GridCell cell = new GridCell();
                cell.setRow(0);
                cell.setColumn(0);
                cell.setView(cellView);
                cells.add(cell);
            }
        }
    }

    private void applyPulseColor(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(DisplayUtils.dp2px(this, 15));
        startButton.setBackground(drawable);
    }

    /**
     * Empties cells before the rebuild so cells from the previous build don't stay in the list and
     * get colors.
     */
    private void clearGrid() {
        cells.clear();
        gridContainer.removeAllViews();
        passLayout.setVisibility(View.GONE);
        gridContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Milliseconds to seconds with three decimals, e.g. 1234 → "1.234"; String.format uses the
     * default locale's decimal separator.
     */
    private String formatSeconds(long ms) {
        double s = ms * 1.0 / 1000;
        return String.format("%.3f", s);
    }

    /**
     * Paints cell i with the color of the i-th shuffled name, so each color appears on one cell
     * only. Each listener captures its own cell's name, so a tap reports that cell's color.
     */
    private void shuffleColors() {
        colorNames.clear();
        colorNames = new ArrayList<>(COLOR_MAP.keySet());
        Collections.shuffle(colorNames);

        int idx = 0;
        for (GridCell cell : cells) {
            if (cell == null) continue;
            String name = colorNames.get(idx);
            View v = cell.getView();
            FrameLayout container = (FrameLayout) v.findViewById(R.id.ll_grid_container);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(COLOR_MAP.get(name));
            bg.setCornerRadius(DisplayUtils.dp2px(this, getCellCornerDp()));
            container.setBackground(bg);

            ImageView checkIcon = (ImageView) v.findViewById(R.id.iv_panduan);
            LinearLayout wrongIcon = (LinearLayout) v.findViewById(R.id.ll_grid_lost);
            // Each shuffle replaces the previous listener, so a tap always compares against the
            // current colors.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!canClick){
                        return;
                    }
                    showCellResult(name, checkIcon, wrongIcon);
                }
            });
            ++idx;
        }
    }

    /**
     * Records the round time, shows the right or wrong mark and moves on after one second.
     * canClick is cleared first so no second tap is timed in the same round.
     */
    private void showCellResult(String chosenColor, ImageView checkIcon, LinearLayout wrongIcon) {
        canClick = false;
        long elapsed = System.currentTimeMillis() - roundStartTime;
        checkIcon.setVisibility(View.VISIBLE);
        if (chosenColor.equals(answerColor)) {
            checkIcon.setImageResource(R.mipmap.play_img_right);
        } else {
            // A wrong pick adds a one-second penalty
            elapsed += 1000;
            checkIcon.setImageResource(R.mipmap.play_img_wrong);
            wrongIcon.setVisibility(View.VISIBLE);
        }
        roundTimes.add(elapsed);
        // The mark stays visible for one second; during this delay canClick is false, so taps are
        // ignored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkIcon.setVisibility(View.GONE);
                wrongIcon.setVisibility(View.GONE);
                nextRound();
            }
        }, 1000);
    }

    /**
     * Fixes the board at 3x3, the size used in the "3X3" best-time key in showResults.
     */
    public void resetBoard() {
        gridRows = 3;
        gridCols = 3;
        buildGrid();
        startButton.setVisibility(View.VISIBLE);
        gameKey = gameScene;
    }

    private int dpToPx(float dp) {
        return DisplayUtils.dp2px(this, dp);
    }

    /**
     * On VIP success the float view is hidden and emptied before onDone continues the start flow.
     */
    public void openVip(Activity activity, Runnable onDone) {
        RewardCallback callback = new RewardCallback() {
            @Override
            public void onSuccess() {
                ColorCzActivity.this.floatLayout.setVisibility(View.GONE);
                ColorCzActivity.this.floatLayout.removeAllViews();
                if (onDone != null) onDone.run();
            }
        };
        RewardManager.getInstance().openVip(callback);
    }

    /**
     * A successful ad resets the stamina usage for the key, records the ad, and then runs onDone.
     * Ad statistics are reported afterwards, only when a success bean is given.
     */
    public void showRewardAd(String key, Activity activity, Runnable onDone) {
        if (adLoading) return;
        adLoading = true;
        AdPlanManager.getInstance(this).playReward(activity, new AdPlanManager.AdCallback() {
            @Override
            public void onShow(AdShowBean adShowBean) {
            }

            @Override
            public void onError(AdErrorBean adErrorBean) {
                adLoading = false;
                if (null != adErrorBean) {
                    int errCode = adErrorBean.getErrorCode();
                    // Error code -1 closes without the failure toast; any other code shows it.
                    if (errCode != -1) {
                        ToastUtil.show("广告加载失败");
                    }
                }
            }

            @Override
            public void onSuccess(AdSuccessBean adSuccessBean) {
                ColorCzActivity.this.floatLayout.setVisibility(View.GONE);
                ColorCzActivity.this.floatLayout.removeAllViews();
                TiliAdManager.resetUsage(activity, key);
                TiliAdManager.recordAdShown(activity, key);
                if (onDone != null) onDone.run();
                adLoading = false;

                if (adSuccessBean != null) {
                    String codeId = adSuccessBean.getCodeid();
                    String adType = adSuccessBean.getType();
                    int adCount = adSuccessBean.getClickCnt();
                    AdStatsReporter.report(activity, key, adType, codeId, adCount);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The pulse animator repeats without end, and the handler may still hold nextRound or
     * showResults; both are stopped so neither touches views after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (startButton != null) {
            startButton.animate().cancel();
            startButton.clearAnimation();
        }
        if (anim != null) anim.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Keeps the cell view for shuffleColors; row and column are stored as set in buildGrid.
     */
    private class GridCell {
        private int row;
        private int column;
        private View view;

        public View getView() {
            return view;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public void setColumn(int column) {
            this.column = column;
        }

        public void setView(View view) {
            this.view = view;
        }
    }

    /**
     * Corner radius in dp shrinks as columns grow: 17 − 3 = 14 dp on the 3x3 board.
     */
    public Integer getCellCornerDp() {
        return 17 - gridCols;
    }
}
