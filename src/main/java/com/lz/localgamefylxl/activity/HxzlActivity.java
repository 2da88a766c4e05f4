/*
 * Runs one level of the hxzl game and handles what follows when it ends. initViews reads the level
 * from the launching intent, wires the back and help buttons and starts HxzlView, which reports
 * back through onResult. onResult consumes tili under "tl_hxzl", then swaps the game view for
 * ScoreEndPageView. The finish page's choice goes to ActionCallback: replay or next level runs
 * LevelUpdateTask at once when hasTili allows it, or else behind an ad dialog where a rewarded ad
 * or the czVip purchase path releases the same task. The purchase path parks the task in
 * pendingAction, and onActivityResult runs it after a successful result with request code 1.
 */
package com.lz.localgamefylxl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.ActionBean;
import com.lz.localgamefylxl.bean.ClickBean;
import com.lz.localgamefylxl.bean.XlResultBean;
import com.lz.localgamefylxl.view.HxzlView;
import com.lz.localgamefylxl.view.ScoreEndPageView;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;

import unnamed.TiliAdManager;
import unnamed.AdPlanManager;
import unnamed.AdStatsReporter;
import unnamed.ClickHandler;
import unnamed.OnViewClickListener;
import unnamed.DialogUtils;
import unnamed.LevelConfig;
import unnamed.SoundManager;
import unnamed.ToastUtil;
import unnamed.XlResultListener;
import unnamed.ClickFilter;

public class HxzlActivity extends BaseActivity implements XlResultListener {

    /**
     * The 1-based level being played; LevelUpdateTask may advance and save it, and onResult hands
     * it to the finish page.
     */
    public int currentLevel;
    public ScoreEndPageView finishPage;
    public HxzlView hxzlView;

    public FrameLayout adContainer;
    /**
     * Task parked by the czVip purchase path until the purchase screen returns; onActivityResult
     * runs it at most once and then clears it.
     */
    public Runnable pendingAction;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hxzl);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // hxzlView stays null when initViews closed the screen on an invalid level.
        if (hxzlView != null) {
            hxzlView.release();
        }
        SoundManager.getInstance().release();
    }

    public final void initViews() {

        // Levels are 1-based. A missing extra means level 1, and a value outside
        // 1..getMaxLevel("hxzl") closes the screen.
        currentLevel = getIntent().getIntExtra("current_level", 1);
        if (currentLevel <= 0 || currentLevel > LevelConfig.getMaxLevel("hxzl")) {
            finish();
            return;
        }

        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_help).setOnClickListener(clickListener);
        adContainer = findViewById(R.id.fl_float);

        finishPage = findViewById(R.id.view_finish_page);
        finishPage.setVisibility(View.GONE);

        hxzlView = findViewById(R.id.view_hxzl);
        // The listener is set before startGame so that the result of this level reaches onResult.
        hxzlView.setOnXlListener(this);
        // 开始游戏
        hxzlView.startGame(currentLevel);
    }

    /**
     * Both buttons go through onViewClicked, so the fast-click filter applies to each of them.
     */
    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            onViewClicked(v);
        }
    };

    public final void onViewClicked(View v) {

        // Clicks that isFastClick flags are dropped before the id is checked.
        if (ClickFilter.isFastClick(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }
        if (id == R.id.iv_help) {
            DialogUtils.showHelp(this, adContainer, "hxzl");
        }
    }

    @Override
    public void onResult(XlResultBean xlResultBean) {
        // Tili is consumed for every finished round, passed or not; a later replay or next-level
        // choice checks the same key through hasTili.
        TiliAdManager.consumeTili(this, "tl_hxzl");
        // 本关完成 显示完成界面
        boolean passed = finishPage.showResult(currentLevel, xlResultBean, new ActionCallback(this));
        // showResult returns whether the round counts as passed, and only then does the success
        // sound play.
        if (passed) {
            SoundManager.getInstance().playSuccess(this);
        }
        finishPage.setVisibility(View.VISIBLE);
        // Only the finish page stays visible until LevelUpdateTask swaps the two views back.
        hxzlView.setVisibility(View.GONE);
    }

    /**
     * Empty, so actions reported by the view are ignored on this screen.
     */
    @Override
    public void onAction(ActionBean actionBean) {

    }

    /**
     * Handles the finish page's choice; it holds the activity explicitly, and its inner classes
     * reach the activity's private members through that reference.
     */
    private static class ActionCallback implements unnamed.ActionCallback {

        private final HxzlActivity activity;

        ActionCallback(HxzlActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAction(Object... callbackArgs) {
            // Null or empty args are ignored; otherwise the first arg must be an Integer option,
            // and any further args are unused.
            if (callbackArgs == null || callbackArgs.length <= 0) {
                return;
            }
            int option = (int) callbackArgs[0];
            // Options 0 and 1 share the tili gate, 2 leaves the screen, and any other value does
            // nothing.
            if (option == 0 || 1 == option) {
                // 加载下一关或者重新加载本关
                // 弹出广告
                Runnable r = new LevelUpdateTask(option);
                // When hasTili reports true for "tl_hxzl", the level loads right away with no
                // dialog.
                if (TiliAdManager.hasTili(activity, "tl_hxzl")) {
                    r.run();
                    return;
                }
                // Otherwise the ad dialog gates the task, and AdGateCallback runs it only after a
                // rewarded ad succeeds or a purchase returns successfully.
                DialogUtils.showAdDialog(activity, activity.getAdContainer(), "tl_hxzl", new AdGateCallback(r));
            } else if (2 == option) {
                // 返回
                activity.finish();
            }
        }

        /**
         * Handles the ad dialog's buttons for one gated task; loading blocks a second reward ad
         * while one is in flight and is cleared on error or after success.
         */
        private class AdGateCallback implements unnamed.ActionCallback {
            private final Runnable continueAction;
            private boolean loading;

            AdGateCallback(Runnable continueAction) {
                this.continueAction = continueAction;
                loading = false;
            }

            @Override
            public void onAction(Object... callbackArgs) {
                if (callbackArgs == null || callbackArgs.length <= 0) {
                    return;
                }
                int option = (int) callbackArgs[0];
                if (option == 0) {
                    // 加载广告，避免重复加载
                    if (loading) {
                        return;
                    }
                    loading = true;
                    AdPlanManager.getInstance(activity).playReward(activity, new AdListener());
                } else if (option == 1) {
                    // 完整版
                    activity.setPendingAction(new AdDismissTask());
                    // The task parked just above is what onActivityResult later runs; ClickHandler
                    // receives a bean whose method is "czVip".
                    ClickBean clickBean = new ClickBean();
                    clickBean.setMethod("czVip");
                    ClickHandler.handle(activity, clickBean);
                }
            }

            private class AdListener implements AdPlanManager.AdCallback {
                @Override
                public void onError(AdErrorBean errorBean) {
                    loading = false;
                    // A null bean or error code -1 passes silently, and any other error shows the
                    // failure toast.
                    if (errorBean != null && errorBean.getErrorCode() != -1) {
                        ToastUtil.show("广告加载失败");
                    }
                }

                @Override
                public void onSuccess(AdSuccessBean successBean) {
                    // Order on reward: record the shown ad, clear and hide the ad container, reset
                    // usage for "tl_hxzl", then load the level.
                    TiliAdManager.recordAdShown(activity, "tl_hxzl");
                    activity.getAdContainer().setVisibility(View.GONE);
                    activity.getAdContainer().removeAllViews();
                    TiliAdManager.resetUsage(activity, "tl_hxzl");
                    continueAction.run();
                    // loading is cleared only after the level has restarted.
                    loading = false;
                    // Stats are reported only when a success bean is present.
                    if (successBean != null) {
                        String codeid = successBean.getCodeid();
                        String type = successBean.getType();
                        int clickCnt = successBean.getClickCnt();
                        AdStatsReporter.report(activity, "tl_hxzl", type, codeid, clickCnt);
                    }
                }
                @Override
                public void onShow(AdShowBean showBean) {
                }
            }

            /**
             * Clears the ad container and loads the level, as the reward path does but without the
             * tili bookkeeping.
             */
            private class AdDismissTask implements Runnable {

                @Override
                public void run() {
                    activity.getAdContainer().setVisibility(View.GONE);
                    activity.getAdContainer().removeAllViews();
                    continueAction.run();
                }
            }
        }

        /**
         * Applies the finish-page option: 0 replays the level, 1 moves to the next one.
         */
        private class LevelUpdateTask implements Runnable {
            private final int option;

            LevelUpdateTask(int option) {
                this.option = option;
            }

            @Override
            public void run() {
                // Example: on level 3, option 1 raises it to 4 and saves 4, while option 0 keeps
                // it and saves 3, so the saved value is always the level about to start.
                if (1 == option) {
                    activity.nextLevel();
                }

                LevelConfig.saveLevel(activity, "hxzl", activity.getCurrentLevel());
                // Swaps the finish page back for the game view before the game restarts.
                activity.getFinishPage().setVisibility(View.GONE);
                activity.getHxzlView().setVisibility(View.VISIBLE);
                activity.getHxzlView().startGame(activity.getCurrentLevel());
            }
        }
    }

    private int getCurrentLevel() {
        return this.currentLevel;
    }

    private void nextLevel() {
        this.currentLevel++;
    }

    private ScoreEndPageView getFinishPage() {
        return this.finishPage;
    }

    private HxzlView getHxzlView() {
        return this.hxzlView;
    }

    private FrameLayout getAdContainer() {
        return this.adContainer;
    }

    public void setPendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored even when it is RESULT_OK, so a parked task stays
        // parked.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 1:
                boolean paySuccess = data.getBooleanExtra("paysuccess", false);
                // Only RESULT_OK together with a true paysuccess extra runs the parked task;
                // clearing it afterwards keeps a later result from running it again.
                if (Activity.RESULT_OK == resultCode && paySuccess) {
                    if (pendingAction != null) {
                        pendingAction.run();
                        pendingAction = null;
                    }
                }
                break;
            default:
                break;
        }
    }
}
