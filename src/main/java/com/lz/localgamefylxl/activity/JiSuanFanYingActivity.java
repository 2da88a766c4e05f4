/*
 * Runs one level of the jisuan_fy game and handles what follows when it ends. initViews takes the
 * level from the launching intent, hooks up the back and help buttons and starts
 * JiSuanFanYingView, which reports through onResult. onResult consumes tili under "tl_jisuan_fy"
 * and shows ScoreEndPageView. The finish page's choice reaches ActionCallback: replay or next
 * level runs LevelUpdateTask directly when hasTili allows it, or else through an ad dialog where a
 * rewarded ad or the czVip purchase path releases that task. For the purchase path the task waits
 * in pendingAction until onActivityResult sees a successful result with request code 1.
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
import com.lz.localgamefylxl.view.JiSuanFanYingView;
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

/**
 * 计算反应Activity
 */
public class JiSuanFanYingActivity extends BaseActivity implements XlResultListener {

    /**
     * The 1-based level in play; LevelUpdateTask may advance it and saves it, and onResult passes
     * it to the finish page.
     */
    public int currentLevel;
    public ScoreEndPageView finishPage;
    public JiSuanFanYingView calcView;

    public FrameLayout adContainer;
    /**
     * Task set by the czVip purchase path and run at most once by onActivityResult, which then
     * clears it.
     */
    public Runnable pendingAction;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jisuanfanying);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SoundManager.getInstance().release();
        // calcView stays null when initViews closed the screen on an invalid level.
        if (calcView != null) {
            calcView.release();
        }
    }

    public final void initViews() {

        // Levels are 1-based. A missing extra means level 1, and a value outside
        // 1..getMaxLevel("jisuan_fy") closes the screen.
        currentLevel = getIntent().getIntExtra("current_level", 1);
        if (currentLevel <= 0 || currentLevel > LevelConfig.getMaxLevel("jisuan_fy")) {
            finish();
            return;
        }

        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_help).setOnClickListener(clickListener);
        adContainer = findViewById(R.id.fl_float);

        finishPage = findViewById(R.id.view_finish_page);
        finishPage.setVisibility(View.GONE);

        calcView = findViewById(R.id.view_jisuanfanying);
        // The listener is registered before startGame so that this level's result reaches
        // onResult.
        calcView.setOnXlListener(this);

        // 开始游戏
        calcView.startGame(currentLevel);
    }

    /**
     * Both buttons route through onViewClicked, so the fast-click filter covers each of them.
     */
    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            onViewClicked(v);
        }
    };

    public final void onViewClicked(View v) {

        // A click that isFastClick flags is dropped before its id is read.
        if (ClickFilter.isFastClick(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }
        if (id == R.id.iv_help) {
            DialogUtils.showHelp(this, adContainer, "jisuan_fy");
        }
    }

    @Override
    public void onResult(XlResultBean xlResultBean) {
        // Tili is consumed for each finished round whatever its outcome; the replay and next-level
        // choices check the same key through hasTili.
        TiliAdManager.consumeTili(this, "tl_jisuan_fy");
        // 本关完成 显示完成界面
        boolean passed = finishPage.showResult(currentLevel, xlResultBean, new ActionCallback(this));
        // showResult reports whether the round counts as passed, and the success sound plays only
        // in that case.
        if (passed) {
            SoundManager.getInstance().playSuccess(this);
        }
        finishPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAction(ActionBean actionBean) {

    }

    /**
     * Handles the finish page's choice; the activity is held explicitly, and the inner classes use
     * that reference for its private accessors.
     */
    private static class ActionCallback implements unnamed.ActionCallback {

        private final JiSuanFanYingActivity activity;

        ActionCallback(JiSuanFanYingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAction(Object... callbackArgs) {
            // Null or empty args are ignored; otherwise the first arg must be an Integer option,
            // and later args are unused.
            if (callbackArgs == null || callbackArgs.length <= 0) {
                return;
            }
            int option = (int) callbackArgs[0];
            // Options 0 and 1 go through the tili gate, 2 closes the screen, and other values do
            // nothing.
            if (option == 0 || 1 == option) {
                // 加载下一关或者重新加载本关
                // 弹出广告
                Runnable r = new LevelUpdateTask(option);
                // When hasTili reports true for "tl_jisuan_fy", the level loads at once with no
                // dialog.
                if (TiliAdManager.hasTili(activity, "tl_jisuan_fy")) {
                    r.run();
                    return;
                }
                // Otherwise the task waits behind the ad dialog until a rewarded ad succeeds or a
                // purchase returns successfully.
                DialogUtils.showAdDialog(activity, activity.getAdContainer(), "tl_jisuan_fy", new AdGateCallback(r));
            } else if (2 == option) {
                // 返回
                activity.finish();
            }
        }

        /**
         * Handles the ad dialog's buttons for one gated task; loading keeps a second reward ad
         * from starting while one is pending and is reset on error or after success.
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
                    // The task stored just above is what onActivityResult runs later; ClickHandler
                    // gets a bean whose method is "czVip".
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
                    // Order on reward: record the shown ad, hide and empty the ad container, reset
                    // usage for "tl_jisuan_fy", then load the level.
                    TiliAdManager.recordAdShown(activity, "tl_jisuan_fy");
                    activity.getAdContainer().setVisibility(View.GONE);
                    activity.getAdContainer().removeAllViews();
                    TiliAdManager.resetUsage(activity, "tl_jisuan_fy");
                    continueAction.run();
                    // loading is reset only once the level has restarted.
                    loading = false;
                    // Stats are sent only when a success bean is present.
                    if (successBean != null) {
                        String codeid = successBean.getCodeid();
                        String type = successBean.getType();
                        int clickCnt = successBean.getClickCnt();
                        AdStatsReporter.report(activity, "tl_jisuan_fy", type, codeid, clickCnt);
                    }
                }
                @Override
                public void onShow(AdShowBean showBean) {
                }
            }

            /**
             * Clears the ad container and loads the level, like the reward path but with no tili
             * bookkeeping.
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
                // Example: on level 5, option 1 raises it to 6 and saves 6, while option 0 saves
                // 5, so the stored value is the level about to start.
                if (1 == option) {
                    activity.nextLevel();
                }

                LevelConfig.saveLevel(activity, "jisuan_fy", activity.getCurrentLevel());
                // Hides the finish page before the calculation game restarts at the saved level.
                activity.getFinishPage().setVisibility(View.GONE);
                activity.getCalcView().startGame(activity.getCurrentLevel());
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

    private JiSuanFanYingView getCalcView() {
        return this.calcView;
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
                // Only RESULT_OK together with a true paysuccess extra runs the parked task, and
                // clearing it afterwards keeps a repeated result from running it twice.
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
