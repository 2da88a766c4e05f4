/*
 * Shows the end-of-round result screen for one level of one mtype and records the run. showResult
 * updates local statistics through ProgressStore: play count, last time, best time, pass count and
 * total time. It compares the spent time with LevelConfig's target to decide pass or fail, then
 * switches the icons, background and buttons. Finally it binds the buttons to ActionCallback codes
 * and posts the time to the server, whose reply fills the world-best field. The constructor calls
 * initViews first so that every view field is set before showResult runs.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.MtypeTjBean;
import com.lz.localgamefylxl.bean.XlResultBean;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.OnViewClickListener;
import unnamed.ApiClient;
import okhttp3.Request;
import unnamed.JsonUtils;
import unnamed.LevelConfig;
import unnamed.ActionCallback;
import unnamed.ProgressStore;
import unnamed.TimeFormatter;

/**
 *
 * 显示成功失败
 */
public class SetEndPageView extends FitSizeFrameLayout {
    public TextView resultText;
    public ImageView newRecordIcon;
    public TextView playCountText;
    public TextView avgText;
    public TextView ruleText;
    public LinearLayout successIcon;
    public LinearLayout failedIcon;
    public FitSizeView contentBg;
    public TextView fanyingText;
    public TextView shousuText;
    public TextView bodongText;
    public TextView errorCountText;
    public TextView worldBestText;
    public TextView myBestText;
    /**
     * Shown only after passing a level below the maximum; in every other case againOneBtn is shown
     * instead.
     */
    public LinearLayout twoButtons;
    public TextView againOneBtn;
    public TextView againBtn;
    public TextView nextLevelBtn;
    public TextView backBtn;

    public SetEndPageView(Context context) {
        this(context, null);
    }

    public SetEndPageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetEndPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        // Lets child views draw outside this view's bounds.
        setClipChildren(false);
        View view = View.inflate(context, R.layout.view_setfg_pass_level, null);
        resultText = view.findViewById(R.id.tv_pass_result);
        newRecordIcon = view.findViewById(R.id.iv_pass_gk_xjl);
        playCountText = view.findViewById(R.id.tv_day_wdxlcs);
        avgText = view.findViewById(R.id.tv_day_wdpjcj);
        ruleText = view.findViewById(R.id.tv_rule);

        successIcon = view.findViewById(R.id.ll_top_success_icon);
        failedIcon = view.findViewById(R.id.ll_top_failed_icon);
        contentBg = view.findViewById(R.id.view_content_bg);

        fanyingText = view.findViewById(R.id.tv_pass_gk_fy);
        bodongText = view.findViewById(R.id.tv_pass_gk_bd);
        myBestText = view.findViewById(R.id.tv_pass_gk_wdzj);
        shousuText = view.findViewById(R.id.tv_pass_gk_ss);
        errorCountText = view.findViewById(R.id.tv_pass_gk_cw);
        worldBestText = view.findViewById(R.id.tv_pass_gk_qwzj);

        twoButtons = view.findViewById(R.id.ll_two_btns);
        againOneBtn = view.findViewById(R.id.tv_again_one_btn);
        againBtn = view.findViewById(R.id.tv_again);
        nextLevelBtn = view.findViewById(R.id.tv_btn_next_level);
        backBtn = view.findViewById(R.id.tv_back);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * resultBean and the stats bean returned by ProgressStore are dereferenced at once, so both
     * must be non-null. The returned pass flag is decided from local data only; the server
     * callback only changes worldBestText.
     */
    public boolean showResult(int index, final XlResultBean resultBean,
                              final ActionCallback listener) {
        String mtype = resultBean.getMtype();
        long spendTimeInMill = resultBean.getSpendTime();
        resultText.setText(TimeFormatter.format(spendTimeInMill, 3, true));

        final MtypeTjBean mtypeTjBean =
            ProgressStore.getInstance(getContext()).getMtypeTjBean(mtype, index);
        //更新成绩
        mtypeTjBean.setPlaytimes(mtypeTjBean.getPlaytimes() + 1);
        mtypeTjBean.setLast_cj(spendTimeInMill);
        // A best of 0 or less means no record yet, so the first run always counts as a new record.
        if (mtypeTjBean.getBest_cj() <= 0) {
            mtypeTjBean.setBest_cj(spendTimeInMill);
            newRecordIcon.setVisibility(VISIBLE);
        } else {
            // Only a strictly faster run is a record. With best 5000 and spend 4800, the icon
            // shows and best becomes 4800; with spend 5000, the icon hides and best stays 5000.
            if (spendTimeInMill < mtypeTjBean.getBest_cj()) {
                //记录
                newRecordIcon.setVisibility(VISIBLE);
            } else {
                newRecordIcon.setVisibility(GONE);
            }
            mtypeTjBean.setBest_cj(Math.min(spendTimeInMill, mtypeTjBean.getBest_cj()));
        }
        // The updated stats are saved before the pass count and total time are read back below.
        ProgressStore.getInstance(getContext()).saveTjBean(mtype, index, mtypeTjBean);

        //标记是否通关
        ProgressStore.getInstance(getContext()).markPassed(mtype, index);

        //关卡通关次数更新
        int count = ProgressStore.getInstance(getContext()).getPassCount(mtype, index);

        //累计时间更新
        long totalMills = ProgressStore.getInstance(getContext()).addTotalTime(mtype,
            index, spendTimeInMill);

        playCountText.setText(count + "");

        if (count > 0 && totalMills > 0) {
            // Integer division: a total of 10000 over 3 runs gives 3333. When count or total is 0,
            // avgText keeps its previous text.
            long avgMills = totalMills / count;
            avgText.setText(TimeFormatter.format(avgMills, 3, true));
        }

        long timeLimit = LevelConfig.getTargetResult(mtype, index);
        ruleText.setText("≤" + TimeFormatter.format(timeLimit, 3, true) + "s");

        // A time equal to the limit passes: with limit 3000 and spend 3000, pass is true.
        boolean pass = spendTimeInMill <= timeLimit;

        if (pass) {
            //保存当前关卡
            int nextLevel = Math.min(index + 1, LevelConfig.getMaxLevel(mtype));
            // The saved level is clamped to the maximum. With max 10, index 4 saves 5, and index
            // 10 saves 10.
            LevelConfig.saveLevel(getContext(), mtype, nextLevel);

            successIcon.setVisibility(VISIBLE);
            failedIcon.setVisibility(GONE);
            contentBg.setBackgroundColor(Color.parseColor("#7bd4b6"));
            // On the final level there is no next level, so only the single retry button is shown.
            if (index >= LevelConfig.getMaxLevel(mtype)) {
                //最后一关
                againOneBtn.setVisibility(VISIBLE);
                twoButtons.setVisibility(GONE);
            } else {
                //不是最后一关
                againOneBtn.setVisibility(GONE);
                twoButtons.setVisibility(VISIBLE);
            }
        } else {
            successIcon.setVisibility(GONE);
            failedIcon.setVisibility(VISIBLE);
            contentBg.setBackgroundColor(Color.parseColor("#abbed1"));
            againOneBtn.setVisibility(VISIBLE);
            twoButtons.setVisibility(GONE);
        }

        // Action codes are 0 for retry, 1 for next level and 2 for back; againOneBtn and againBtn
        // both send 0. Each showResult call replaces these listeners.
        againOneBtn.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null) {
                    listener.onAction(0);
                }
            }
        });
        againBtn.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null) {
                    listener.onAction(0);
                }
            }
        });
        nextLevelBtn.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null) {
                    listener.onAction(1);
                }
            }
        });
        backBtn.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null) {
                    listener.onAction(2);
                }
            }
        });

        long fanyingMill = resultBean.getTime_fanying();
        fanyingText.setText(TimeFormatter.format(fanyingMill, 3, true));
        long shousuMill = resultBean.getShousu();
        shousuText.setText(TimeFormatter.format(shousuMill, 3, true));
        long bodongMill = resultBean.getBodong();
        bodongText.setText(TimeFormatter.format(bodongMill, 3, true));
        errorCountText.setText("" + resultBean.getErrorCnt());

        //显示我的最佳成绩
        myBestText.setText(
            TimeFormatter.format(Math.min(spendTimeInMill, mtypeTjBean.getBest_cj()), 3, true));
        //显示世界最佳和保存世界最佳
        HashMap<String, String> params = new HashMap<>();
        // Reports this run's time for the level to the server; leveltype is the index sent as
        // text.
        params.put("mtype", mtype);
        params.put("leveltype", index + "");
        params.put("action", "updateUserLevel");
        params.put("millsec", spendTimeInMill + "");
        ApiClient.getInstance().sendRequest(getContext(),
            "https://app.service-host.example//miniapp/zylfg/zylfg.ashx", params,
            "", new ApiClient.RequestCallback() {
                @Override
                public void requestSuccess(String s) throws Exception {
                    if (TextUtils.isEmpty(s)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(s);
                    int status =
                        JsonUtils.getInt(jsonObject, "status", -1);
                    if (status == 0) {
                        String worldBest = JsonUtils.getString(jsonObject, "best_time", "");
                        // An empty or "0" best_time shows this run's time. Otherwise the smaller
                        // value is shown: server 4200 and spend 3900 show 3900.
                        if (!TextUtils.isEmpty(worldBest) && !"0".equals(worldBest)) {
                            // A non-numeric best_time makes Long.parseLong throw out of
                            // requestSuccess.
                            long worldBestSpend = spendTimeInMill > Long.parseLong(worldBest) ? Long.parseLong(worldBest) : spendTimeInMill;
                            worldBestText.setText(
                                TimeFormatter.format(worldBestSpend, 3,
                                    true));
                        } else {
                            worldBestText.setText(
                                TimeFormatter.format(spendTimeInMill, 3,
                                    true));
                        }
                    }
                }

                // A failed request is ignored, and worldBestText keeps whatever it showed before.
                @Override
                public void requestFailure(Request response, IOException e) {

                }
            });
        return pass;
    }


}
