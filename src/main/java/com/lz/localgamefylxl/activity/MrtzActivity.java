/*
 * Hosts one daily-challenge game picked by the "mtype" intent extra. initViews builds the matching
 * game view into the container, registers this activity as its listener and starts it with a fixed
 * argument: 7 for the games whose total progress label also shows 7, and 3 for the rest. While the
 * game runs, onAction moves the on-screen round counter for the counted games. When it ends,
 * onResult turns the XlResultBean into a flag and a time or score, uploads it if the day has not
 * changed since startTime, and shows the end page. onDestroy stops whichever game view was
 * created.
 */
package com.lz.localgamefylxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.ActionBean;
import com.lz.localgamefylxl.bean.XlResultBean;
import com.lz.localgamefylxl.view.CzysView;
import com.lz.localgamefylxl.view.HxzlView;
import com.lz.localgamefylxl.view.JiSuanFanYingView;
import com.lz.localgamefylxl.view.JsfyView;
import com.lz.localgamefylxl.view.MrtzEndPageView;
import com.lz.localgamefylxl.view.SbkxView;
import com.lz.localgamefylxl.view.SetfgView;
import com.lz.localgamefylxl.view.SxzyView;
import com.lz.localgamefylxl.view.TxdyView;
import com.lz.localgamefylxl.view.YsbhView;
import com.lz.localgamefylxl.view.YshxView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.OnViewClickListener;
import unnamed.ApiClient;
import unnamed.ActionCallback;
import unnamed.SoundManager;
import unnamed.ToastUtil;
import unnamed.XlResultListener;
import okhttp3.Request;
import unnamed.ErrorHandler;
import unnamed.MtypeHelper;
import unnamed.DayDiffUtils;
import unnamed.JsonUtils;
import unnamed.DialogUtils;
import unnamed.ClickFilter;

/**
 * 每日挑战
 */
public class MrtzActivity extends BaseActivity implements XlResultListener {

    /**
     * Passed to DialogUtils.showHelp together with mtype when the help icon is tapped.
     */
    public FrameLayout floatContainer;

    // 进度相关
    public LinearLayout progressContent;
    public TextView currentProgress;
    public TextView totalProgress;
    /**
     * Wall-clock time when initViews ran. onResult compares it with the current time so that a
     * game finished on a later day is not uploaded.
     */
    public long startTime;

    // 结束页
    public MrtzEndPageView finishPageView;

    /**
     * Game key from the launching intent. It selects the game view, the title, the help content
     * and how onResult reads the result.
     */
    public String mtype;

    // 游戏相关View
    public YsbhView ysbhView;
    /**
     * Together with ysbhView above, at most one of these is set: the one matching mtype. onDestroy
     * and onAction test them for null to learn which game is running.
     */
    public SxzyView sxzyView;
    public JsfyView jsfyView;
    public YshxView yshxView;
    public CzysView czysView;
    public TxdyView txdyView;
    public HxzlView hxzlView;
    public SbkxView sbkxView;
    public SetfgView setfgView;
    public JiSuanFanYingView jiSuanFanYingView;

    /**
     * Bound to the main looper. onDestroy drops all of its pending callbacks and messages.
     */
    public Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Shared by the back and help icons; it forwards to handleClick.
     */
    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            handleClick(v);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mrtz);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SoundManager.getInstance().release();
        handler.removeCallbacksAndMessages(null);
        // Each game view is stopped through its own cleanup call, so timers or animations it
        // scheduled do not keep running after the activity is destroyed.
        if (ysbhView != null) {
            ysbhView.cancelPending();
        }
        if (sxzyView != null) {
            sxzyView.release();
        }
        if (jsfyView != null) {
            jsfyView.cancelAll();
        }
        if (yshxView != null) {
            yshxView.release();
        }
        if (czysView != null) {
            czysView.stopGame();
        }
        if (txdyView != null) {
            txdyView.releaseAnimations();
        }
        if (hxzlView != null) {
            hxzlView.release();
        }
        if (sbkxView != null) {
            sbkxView.cancelTimers();
        }
        if (setfgView != null) {
            setfgView.release();
            // SoundManager is released only when the setfg game was running.
            SoundManager.getInstance().release();
        }
        if (jiSuanFanYingView != null) {
            jiSuanFanYingView.release();
        }
    }

    public void initViews() {
        mtype = getIntent().getStringExtra("mtype");
        if (TextUtils.isEmpty(mtype)) {
            finish();
        }
        startTime = System.currentTimeMillis();
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_help).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(MtypeHelper.getMtypeBean(mtype).getName());
        floatContainer = findViewById(R.id.fl_float);

        progressContent = findViewById(R.id.ll_progress_content);
        currentProgress = findViewById(R.id.tv_current_progress);
        totalProgress = findViewById(R.id.tv_total_progress);
        // The progress counter stays hidden until onAction receives the first start or progress
        // event. It begins at "1".
        progressContent.setVisibility(View.GONE);
        currentProgress.setText("1");

        FrameLayout gameContainer = findViewById(R.id.fl_container);
        // Only one branch can match. For the five games started with 7, the total label is set to
        // that same 7. An mtype that matches no branch leaves the container empty.
        if ("ysbh".equals(mtype)) {
            ysbhView = new YsbhView(this);
            gameContainer.addView(ysbhView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            totalProgress.setText(7 + "");
            ysbhView.setOnXlListener(this);
            ysbhView.startGame(7);
        } else if ("sxzy".equals(mtype)) {
            sxzyView = new SxzyView(this);
            gameContainer.addView(sxzyView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            sxzyView.setOnXlListener(this);
            sxzyView.setLevel(3);
        } else if ("jsfy".equals(mtype)) {
            totalProgress.setText(7 + "");
            jsfyView = new JsfyView(this);
            gameContainer.addView(jsfyView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            jsfyView.setOnXlListener(this);
            jsfyView.startCountdownAnimation(7);
        } else if ("yshx".equals(mtype)) {
            totalProgress.setText(7 + "");
            yshxView = new YshxView(this);
            gameContainer.addView(yshxView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            yshxView.setOnXlListener(this);
            yshxView.startLevel(7);
        } else if ("czys".equals(mtype)) {
            totalProgress.setText(7 + "");
            czysView = new CzysView(this);
            gameContainer.addView(czysView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            czysView.setOnXlListener(this);
            czysView.startCountdown(7);
        } else if ("txyd".equals(mtype)) {
            totalProgress.setText(7 + "");
            txdyView = new TxdyView(this);
            gameContainer.addView(txdyView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            txdyView.setOnXlListener(this);
            txdyView.startCountdown(7);
        } else if ("hxzl".equals(mtype)) {
            hxzlView = new HxzlView(this);
            gameContainer.addView(hxzlView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            hxzlView.setOnXlListener(this);
            hxzlView.startGame(3);
        } else if ("sbkx".equals(mtype)) {
            sbkxView = new SbkxView(this);
            gameContainer.addView(sbkxView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            sbkxView.setOnXlListener(this);
            sbkxView.startLevel(3);
        }else if ("setfg".equals(mtype)){
            setfgView = new SetfgView(this);
            gameContainer.addView(setfgView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            setfgView.setOnXlListener(this);
            setfgView.startLevel(3);
        }else if ("jisuan_fy".equals(mtype)){
            jiSuanFanYingView = new JiSuanFanYingView(this);
            gameContainer.addView(jiSuanFanYingView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            jiSuanFanYingView.setOnXlListener(this);
            jiSuanFanYingView.startGame(3);
        }



        // Kept hidden until onResult makes it visible.
        finishPageView = findViewById(R.id.view_finish_page);
        finishPageView.setVisibility(View.GONE);
    }


    /**
     * ClickFilter.isFastClick drops rapid repeat taps. The help dialog is only shown when mtype is
     * non-empty.
     */
    public final void handleClick(View v) {
        if (ClickFilter.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }
        if (id == R.id.iv_help) {
            if (TextUtils.isEmpty(mtype)) {
                return;
            }
            DialogUtils.showHelp(this, floatContainer, mtype);
        }

    }


    @Override
    public void onResult(XlResultBean result) {
        SoundManager.getInstance().playSuccess(this);
        finishPageView.setVisibility(View.VISIBLE);
        // flag and spendTime are what the end page displays. For sxzy, hxzl, sbkx and jisuan_fy,
        // flag becomes "1" and the value is result.getResult(). For setfg, flag stays "0" and the
        // value is getSpendTime(). For every other game, flag stays "0" and the value is the mean
        // of the per-round times.
        String flag = "0";
        long spendTime = 0;
        if ("sxzy".equals(mtype) || "hxzl".equals(mtype) || "sbkx".equals(mtype) || "jisuan_fy".equals(mtype)) {
            flag = "1";
            spendTime = result.getResult();
        }else if("setfg".equals(mtype)){//只显示用时，flag为0
            spendTime = result.getSpendTime();
        } else {
            //只有耗时设置为flag为0，其他分数，flag都为1
            List<Long> listTimeMx = result.getListTimeMx();
            if (listTimeMx != null && listTimeMx.size() > 0) {
                for (Long aLong : listTimeMx) {
                    spendTime += aLong;
                }
                // This is long division, so it truncates. For example, rounds of 300, 410 and 520
                // sum to 1230, which gives 410. A null or empty list leaves spendTime at 0.
                spendTime = spendTime / listTimeMx.size();
            }
        }

        // These are copied into locals so the anonymous callbacks below can capture them.
        String finalFlag = flag;
        long finalSpendTime = spendTime;

        // Only a result finished on the same calendar day it started is sent. Otherwise the end
        // page is filled locally, with -1 where the server value would go.
        if (DayDiffUtils.isSameDay(System.currentTimeMillis(), startTime)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "updateMrtzSuccess");
            params.put("mtype", mtype);
            // cj carries the same time or score that the end page shows.
            params.put("cj", spendTime + "");
            ApiClient.getInstance().sendRequest(this, "https://app.example//miniapp/fylxl/fylxl.ashx", params, "", new ApiClient.RequestCallback() {
                @Override
                public void requestSuccess(String result) throws Exception {
                    JSONObject object = new JSONObject(result);
                    // A status of 0 means success. qwzj_cj defaults to "0" when missing and is
                    // handed to the end page as a long.
                    if (JsonUtils.getInt(object, "status", -1) == 0) {
                        String qwzjCj = JsonUtils.getString(object, "qwzj_cj", 0 + "");
                        finishPageView.showResult(finalFlag, finalSpendTime, Long.parseLong(qwzjCj), new ActionCallback() {
                            @Override
                            public void onAction(Object... objects) {
                                if (objects != null && objects.length > 0) {
                                    // The first argument is an index. 0 opens RankActivity on top
                                    // of this activity, 1 closes this activity, and any other
                                    // value does nothing.
                                    int index = (int) objects[0];
                                    if (index == 0) {
                                        //去查看荣誉榜
                                        Intent it = new Intent(MrtzActivity.this, RankActivity.class);
                                        startActivity(it);
                                    } else if (1 == index) {
                                        finish();
                                    }
                                }
                            }
                        });
                    } else {
                        // For a non-zero status the end page is already visible, but showResult is
                        // not called.
                        ErrorHandler.handle(MrtzActivity.this, result);
                    }

                }

                @Override
                public void requestFailure(Request request, IOException e) {
                    // On a network failure only a toast appears, and the end page gets no result.
                    ToastUtil.show("请检查当前网络");
                }
            });

        } else {
            // The button handling matches the uploaded case.
            finishPageView.showResult(finalFlag, finalSpendTime, -1L, new ActionCallback() {
                @Override
                public void onAction(Object... objects) {
                    if (objects != null && objects.length > 0) {
                        int index = (int) objects[0];
                        if (index == 0) {
                            //去查看荣誉榜
                            Intent it = new Intent(MrtzActivity.this, RankActivity.class);
                            startActivity(it);
                        } else if (1 == index) {
                            finish();
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onAction(ActionBean bean) {
        if (bean == null) return;
        String action = bean.getAction();
        // Both events carry the current round as an Integer in getObject(). The counter is shown
        // only for the five games started with a total of 7.
        if ("action_start".equals(action) || "action_add_progress".equals(action)) {
            if (ysbhView != null || jsfyView != null || yshxView != null || czysView != null || txdyView != null) {
                progressContent.setVisibility(View.VISIBLE);
                int progress = (int) bean.getObject();
                currentProgress.setText(progress + "");
            }
        }
    }
}
