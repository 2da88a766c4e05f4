/*
 * Hosts one level of the "sxzy" game. It reads the level from the intent and wires the game view's
 * results back to itself. On a result it consumes tili and shows the finish page with an
 * ActionHandler that replays or advances. Package-level accessors let ActionHandler,
 * LevelAdvanceTask and the ad classes reach the views and the level. pendingAction runs once when
 * a payment screen returns success.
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
import com.lz.localgamefylxl.view.ScoreEndPageView;
import com.lz.localgamefylxl.view.SxzyView;

import unnamed.OnViewClickListener;
import unnamed.DialogUtils;
import unnamed.LevelConfig;
import unnamed.SoundManager;
import unnamed.TiliAdManager;
import unnamed.XlResultListener;
import unnamed.ClickFilter;

public class SxzyActivity extends BaseActivity implements XlResultListener {

    /**
     * 完成页面
     */
    private ScoreEndPageView finishPage;
    /**
     * 游戏视图
     */
    private SxzyView sxzyView;
    /**
     * 当前关卡
     */
    private int currentLevel;
    /**
     * 浮动View层
     */
    private FrameLayout floatContainer;
    /**
     * 支付成功后执行的事件
     */
    private Runnable pendingAction;
    /**
     * 点击事件
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            SxzyActivity.this.onViewClick(v);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sxzy);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SoundManager.getInstance().release();
        // sxzyView stays null when initViews closed the screen on an invalid level.
        if (sxzyView != null) {
            sxzyView.release();
        }
    }

    /**
     * 初始化信息
     */
    public final void initViews(){
        // Defaults to level 1 when the extra is absent. A value outside 1 to the configured
        // maximum closes the screen before any view is looked up, so every view field stays null.
        currentLevel = getIntent().getIntExtra("current_level", 1);
        if(currentLevel <= 0 || currentLevel > LevelConfig.getMaxLevel("sxzy")){
            finish();
            return;
        }
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_help).setOnClickListener(clickListener);
        floatContainer = findViewById(R.id.fl_float);
        finishPage = findViewById(R.id.view_finish_page);
        finishPage.setVisibility(View.GONE);
        sxzyView = findViewById(R.id.view_sxzy);
        sxzyView.setLevel(currentLevel);
        sxzyView.setOnXlListener(this);
    }

    /**
     * 页面点击事件
     */
    public final void onViewClick(View v){
        // Taps that ClickFilter reports as too fast are dropped before the id is checked.
        if(ClickFilter.isFastClick(v)){
            return;
        }
        int id = v.getId();
        if(id == R.id.iv_back) {
            finish();
        }
        if(id == R.id.iv_help) {
            DialogUtils.showHelp(this, floatContainer,"sxzy");
        }
    }

    @Override
    public void onAction(ActionBean result) {

    }

    @Override
    public void onResult(XlResultBean result) {
        // Tili is consumed on every result, win or lose, before the finish page appears.
        TiliAdManager.consumeTili(SxzyActivity.this, "tl_sxzy");
        // showResult returns whether the level was passed. Only then does the success sound play,
        // but the page becomes visible either way.
        boolean passed = finishPage.showResult(currentLevel, result, new ActionHandler(this));
        if(passed){
            SoundManager.getInstance().playSuccess(this);
        }
        finishPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data there is nothing to read, so any pending action stays stored.
        if(data == null) return;
        // Only request code 1 with RESULT_OK and a true "paysuccess" extra runs the pending
        // action.
        if (requestCode == 1
                && Activity.RESULT_OK == resultCode) {
            boolean flag = data.getBooleanExtra("paysuccess", false);
            if (flag) {
                if (pendingAction != null) {
                    pendingAction.run();
                    // Cleared after running so a later payment result cannot repeat it.
                    pendingAction = null;
                }
            }
        }
    }

    FrameLayout getFloatContainer() {
        return floatContainer;
    }

    int getCurrentLevel() {
        return currentLevel;
    }

    void incrementLevel() {
        // Called by LevelAdvanceTask for code 1, just before the new value is saved and loaded.
        currentLevel++;
    }

    ScoreEndPageView getFinishPage() {
        return finishPage;
    }

    SxzyView getSxzyView() {
        return sxzyView;
    }

    /**
     * Replaces any earlier pending action; onActivityResult runs it at most once.
     */
    public void setPendingAction(Runnable action) {
        this.pendingAction = action;
    }
}
