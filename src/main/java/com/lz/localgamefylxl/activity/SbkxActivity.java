/*
 * Hosts one play level. onCreate reads and checks the level, binds the views and starts SbkxView.
 * Each result from the view consumes a "tl_sbkx" use and shows ScoreEndPageView, with an
 * AdFlowHandler for its buttons. The replay and next-level actions reach back into the public
 * fields level, finishPage, sbkxView and flFloat. A VIP purchase returns through onActivityResult
 * to run pendingAction.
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
import com.lz.localgamefylxl.bean.XlResultBean;
import com.lz.localgamefylxl.view.SbkxView;
import com.lz.localgamefylxl.view.ScoreEndPageView;

import unnamed.OnViewClickListener;
import unnamed.LevelConfig;
import unnamed.DialogUtils;
import unnamed.TiliAdManager;
import unnamed.SoundManager;
import unnamed.XlResultListener;
import unnamed.ClickFilter;

public class SbkxActivity extends BaseActivity implements XlResultListener {

    public ScoreEndPageView finishPage;
    public SbkxView sbkxView;
    /**
     * Overlay container shared by the help and ad dialogs; AdCloseRunnable and AdLoadListener hide
     * it and remove its children when they finish.
     */
    public FrameLayout flFloat;

    /**
     * Current level, checked against the range 1 to LevelConfig.getMaxLevel("sbkx") when read from
     * the intent; LevelUnlockRunnable raises it for the next level.
     */
    public int level;
    /**
     * Set by SbkxRewardCallback when the VIP option is chosen. It runs at most once, on a successful
     * payment result, and is then cleared.
     */
    public Runnable pendingAction;

    /**
     * One listener shared by the back and help buttons; it forwards every click to onViewClick.
     */
    public OnViewClickListener clickCallback = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            SbkxActivity.this.onViewClick(view);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sbkx);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SoundManager.getInstance().release();
        // Stops the view's timers so they do not keep firing after the activity is gone. sbkxView
        // stays null when initViews closed the screen on an invalid level.
        if (sbkxView != null) {
            sbkxView.cancelTimers();
        }
    }

    public final void initViews() {
        Intent intent = getIntent();
        level = intent.getIntExtra("current_level", 1);
        // An out-of-range level closes the screen before any view is bound, so all the view fields
        // stay null.
        if (level <= 0 || level > LevelConfig.getMaxLevel("sbkx")) {
            finish();
            return;
        }

        findViewById(R.id.iv_back).setOnClickListener(clickCallback);
        findViewById(R.id.iv_help).setOnClickListener(clickCallback);
        flFloat = findViewById(R.id.fl_float);
        finishPage = findViewById(R.id.view_finish_page);
        finishPage.setVisibility(View.GONE);
        sbkxView = findViewById(R.id.view_sbkx);
        sbkxView.setOnXlListener(this);
        sbkxView.startLevel(level);
    }

    public final void onViewClick(View view) {
        if (ClickFilter.isFastClick(view)) {
            return;
        }
        int id = view.getId();
        // There is no return after finish, but the two ids differ, so at most one branch runs.
        if (id == R.id.iv_back) {
            finish();
        }
        if (id == R.id.iv_help) {
            DialogUtils.showHelp(this, flFloat, "sbkx");
        }
    }

    @Override
    public void onAction(ActionBean actionBean) {

    }

    @Override
    public void onResult(XlResultBean xlResultBean) {
        // A "tl_sbkx" use is consumed on every result, whether or not the level was passed.
        TiliAdManager.consumeTili(this, "tl_sbkx");
        // showResult returns whether the level was passed, and the new AdFlowHandler receives the
        // page's button actions.
        boolean isPass = finishPage.showResult(level, xlResultBean, new AdFlowHandler(this));
        if (isPass) {
            SoundManager.getInstance().playSuccess(this);
        }
        finishPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // Runs the pending action once the VIP purchase page reports a successful payment
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            // A missing paysuccess extra counts as failure and leaves pendingAction set for a
            // later result.
            boolean success = data.getBooleanExtra("paysuccess", false);
            if (success && pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }
        }
    }

    public void setPendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }
}
