/*
 * Shows the intro screen for one training mode, chosen by the mtype intent extra, and starts that
 * mode when its button is tapped. initViews fills the header, skill and description views from the
 * mode's MtypeBean and labels the start button by lock state. onResume refreshes the level
 * progress view and, once that completes, fills in the target and best results. Starting goes
 * through StartLevelRunnable, gated here by a lock check that may first ask for VIP payment or a
 * rewarded ad. The VIP flow returns to this screen through pendingAction, which onActivityResult
 * runs once on success.
 */
package com.lz.localgamefylxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.ClickBean;
import com.lz.localgamefylxl.bean.LockPointBean;
import com.lz.localgamefylxl.bean.MtypeBean;
import com.lz.localgamefylxl.view.WanFaLevelProgressView;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;

import unnamed.AdPlanManager;
import unnamed.AdStatsReporter;
import unnamed.OnViewClickListener;
import unnamed.ClickHandler;
import unnamed.DisplayUtils;
import unnamed.DialogUtils;
import unnamed.LevelConfig;
import unnamed.LockChecker;
import unnamed.MtypeHelper;
import unnamed.ProgressStore;
import unnamed.RefreshCallback;
import unnamed.ScrollAdapters;
import unnamed.SoundManager;
import unnamed.StatusBarUtils;
import unnamed.TimeFormatter;
import unnamed.ToastUtil;
import unnamed.GamePrefs;
import unnamed.ClickFilter;

public class WanFaIntroActivity extends BaseActivity {
    /**
     * Mode key from the launching intent; labels, result formats and the launched activity are all
     * chosen from it.
     */
    public String mtype;
    /**
     * Overlay container shared with the unlock helpers, which hide it and remove its children once
     * a level is unlocked.
     */
    public FrameLayout adContainer;

    public TextView levelText, resultText;
    public TextView bestLevelText, bestResultText;
    public TextView ggbzDesText, bestResultDesText;

    public TextView startButton;
    /**
     * Action to run after VIP payment succeeds. It is set by the start button or the overlay
     * listener, and run and cleared in onActivityResult.
     */
    public Runnable pendingAction;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wanfa_intro);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared sound player when this screen is destroyed.
        SoundManager.getInstance().release();
    }

    public WanFaLevelProgressView levelProgress;

    @Override
    public void onResume() {
        super.onResume();

        // Results are filled in the refresh callback, so they are rebuilt each time the screen
        // resumes, for example after returning from a level.
        levelProgress.refresh(mtype, new RefreshCallback() {
            @Override
            public void onComplete() {
                // Both level labels show the same current level; only the result values differ.
                int cur_level = LevelConfig.getLevel(WanFaIntroActivity.this, mtype);
                levelText.setText("Lv " + cur_level);
                bestLevelText.setText("Lv " + cur_level);

                long cj = LevelConfig.getTargetResult(mtype, cur_level);
                // Best result stored for this mode at the current level. A value of 0 or less
                // means none yet and is shown as --.
                long best_cj = ProgressStore.getInstance(WanFaIntroActivity.this).getMtypeTjBean(mtype, cur_level)
                        .getBest_cj();
                // These four modes show results as points. All other modes show times formatted by
                // TimeFormatter with arguments 3 and true, followed by s.
                if ("sxzy".equals(mtype) || "hxzl".equals(mtype) || "sbkx".equals(mtype) || "jisuan_fy".equals(mtype)) {
                    resultText.setText(cj + "分");
                    if (best_cj > 0) {
                        bestResultText.setText(best_cj + "分");
                    } else {
                        bestResultText.setText("--");
                    }
                } else {
                    resultText.setText(TimeFormatter.format(cj, 3, true) + "s");
                    if (best_cj > 0) {
                        bestResultText.setText(TimeFormatter.format(best_cj, 3, true) + "s");
                    } else {
                        bestResultText.setText("--");
                    }
                }
            }
        });


    }

    private void initViews() {
        DisplayUtils.setupScreen(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarDarkMode(this, true);


        // The whole screen depends on the mode key, so an empty extra finishes the activity.
        mtype = getIntent().getStringExtra("mtype");
        if (TextUtils.isEmpty(mtype)) {
            finish();
        }

        adContainer = findViewById(R.id.fl_float);

        findViewById(R.id.iv_back).setOnClickListener(clickListener);

        levelProgress = findViewById(R.id.view_level_progress);

        MtypeBean mTypeBean = MtypeHelper.getMtypeBean(mtype);

        ((ImageView) findViewById(R.id.iv_top_icon)).setImageResource(mTypeBean.getImg_icon_detail());
        ((TextView) findViewById(R.id.tv_top_name)).setText(mTypeBean.getName());
        ((TextView) findViewById(R.id.tv_top_des)).setText(mTypeBean.getAll_game_des());

        ImageView iv_skill1 = findViewById(R.id.iv_skill1);
        ImageView iv_skill2 = findViewById(R.id.iv_skill2);
        ImageView iv_skill3 = findViewById(R.id.iv_skill3);
        iv_skill1.setImageResource(mTypeBean.getIcon_skill1());
        iv_skill2.setImageResource(mTypeBean.getIcon_skill2());
        iv_skill3.setImageResource(mTypeBean.getIcon_skill3());

        TextView tv_skill1 = findViewById(R.id.tv_skill1);
        TextView tv_skill2 = findViewById(R.id.tv_skill2);
        TextView tv_skill3 = findViewById(R.id.tv_skill3);
        tv_skill1.setText(mTypeBean.getSkill1());
        tv_skill2.setText(mTypeBean.getSkill2());
        tv_skill3.setText(mTypeBean.getSkill3());

        ((TextView) findViewById(R.id.tv_xlyl)).setText(mTypeBean.getXlyl());

        startButton = findViewById(R.id.tv_start_xl);
        // The button text follows the lock state: unlocked, lock type "2" (VIP), or any other lock
        // type (ad).
        LockPointBean lockPointBean = LockChecker.checkLockPoint(mtype);
        if (lockPointBean.isUnlock()) {
            startButton.setText("开始训练");
        } else if ("2".equals(lockPointBean.getLocktype())) {
            startButton.setText("升级VIP开始训练");
        } else {
            startButton.setText("看广告解锁开始训练");
        }
        startButton.setOnClickListener(clickListener);

        findViewById(R.id.ll_intro).setOnClickListener(clickListener);


        levelText = findViewById(R.id.tv_level_ggbz);
        resultText = findViewById(R.id.tv_result_ggbz);

        bestLevelText = findViewById(R.id.tv_level_best_result);
        bestResultText = findViewById(R.id.tv_best_result);
        ggbzDesText = findViewById(R.id.tv_ggbz_des);
        bestResultDesText = findViewById(R.id.tv_best_result_des);
        // Uses the same scored-mode list as onResume, so points get a ≥ label. setfg and the
        // averaged-time modes get ≤ labels, and only the averaged-time modes show the extra
        // description.
        if ("sxzy".equals(mtype) || "hxzl".equals(mtype) || "sbkx".equals(mtype) || "jisuan_fy".equals(mtype)) {
            ggbzDesText.setText("得分 ≥ ");
            bestResultDesText.setVisibility(View.GONE);
        } else if ("setfg".equals(mtype)) {
            ggbzDesText.setText("用时 ≤ ");
            bestResultDesText.setVisibility(View.GONE);
        } else {
            ggbzDesText.setText("平均用时 ≤ ");
            bestResultDesText.setVisibility(View.VISIBLE);
        }
        ScrollAdapters.wrap(findViewById(R.id.scrollview));
    }

    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            // Clicks that ClickFilter reports as too fast are dropped before any branch runs.
            if (ClickFilter.isFastClick(v)) {
                return;
            }
            if (id == R.id.iv_back) {
                finish();

            } else if (id == R.id.tv_start_xl) {
                Runnable startAction = new StartLevelRunnable(WanFaIntroActivity.this);

                // The lock state is checked again at tap time because it may have changed since
                // initViews set the label.
                LockPointBean lockPointBean = LockChecker.checkLockPoint(mtype);
                if (lockPointBean.isUnlock()) {
                    startAction.run();
                } else if ("2".equals(lockPointBean.getLocktype())) {
                    // The VIP path defers the start. This runnable waits in pendingAction until
                    // onActivityResult reports a successful payment, then relabels the button and
                    // starts the level.
                    setPendingAction(new Runnable() {
                        @Override
                        public void run() {
                            startButton.setText("开始训练");
                            startAction.run();
                        }
                    });
                    ClickBean clickBean = new ClickBean();
                    clickBean.setMethod("czVip");
                    ClickHandler.handle(WanFaIntroActivity.this, clickBean);
                } else {
                    // Captured once so the success callback unlocks and reports under the same
                    // lock point id.
                    String lockPointId = LockChecker.getLockPointId(mtype);
                    AdPlanManager.getInstance(WanFaIntroActivity.this)
                            .playReward(WanFaIntroActivity.this, new AdPlanManager.AdCallback() {
                                @Override
                                public void onError(AdErrorBean adErrorBean) {
                                    // A null bean or error code -1 shows no toast.
                                    if (adErrorBean != null && adErrorBean.getErrorCode() != -1) {
                                        ToastUtil.show("广告加载失败");
                                    }
                                }

                                @Override
                                public void onSuccess(AdSuccessBean adSuccessBean) {
                                    // The unlock is saved under the lock point id before the start
                                    // action runs its own lock check.
                                    GamePrefs.getInstance(WanFaIntroActivity.this).setGameUnlocked(lockPointId, true);
                                    startButton.setText("开始训练");
                                    startAction.run();

                                    // Stats are reported only when the ad returns a success bean.
                                    if (adSuccessBean != null) {
                                        String cid = adSuccessBean.getCodeid();
                                        String type = adSuccessBean.getType();
                                        int clickCnt = adSuccessBean.getClickCnt();
                                        AdStatsReporter.report(WanFaIntroActivity.this, lockPointId, type, cid, clickCnt);
                                    }
                                }

                                @Override
                                public void onShow(AdShowBean adShowBean) {
                                }
                            });
                }

            } else if (id == R.id.ll_intro) {
                if (TextUtils.isEmpty(mtype)) {
                    return;
                }
                // Help is shown in the same overlay container that the unlock flow uses.
                DialogUtils.showHelp(WanFaIntroActivity.this, adContainer, mtype);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry no Intent are ignored.
        if (data == null) {
            return;
        }
        // Only request code 1 with RESULT_OK and a true paysuccess extra runs the pending action.
        // It is cleared afterwards, so it runs at most once.
        if (1 == requestCode && RESULT_OK == resultCode) {
            boolean payTag = data.getBooleanExtra("paysuccess", false);
            if (payTag) {
                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                }
            }
        }
    }

    /**
     * Replaces any earlier pending action; only the latest caller's action is left to run after
     * payment.
     */
    public void setPendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }
}
