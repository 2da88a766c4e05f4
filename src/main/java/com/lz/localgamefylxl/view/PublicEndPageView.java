/*
 * Shows the outcome of a finished run. It lists up to nine per-round times, averages them, updates
 * the stored play statistics and the unlocked level, and picks success or failure styling by
 * comparing the average with the level's target from LevelConfig. showResult is the single entry
 * point; it writes progress through ProgressStore and LevelConfig and also wires the buttons, so
 * each call counts as one more play. The buttons report ActionCallback codes: 0 for either again
 * button, 1 for next level and 2 for back.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.MtypeTjBean;
import com.lz.localgamefylxl.bean.XlResultBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.OnViewClickListener;
import unnamed.LevelConfig;
import unnamed.ActionCallback;
import unnamed.ProgressStore;
import unnamed.TimeFormatter;

public class PublicEndPageView extends FitSizeFrameLayout {

    public TextView passResultText;
    public ImageView starIcon;
    public TextView dayCountText;
    public TextView ruleText;

    public LinearLayout successIcon;
    public LinearLayout failIcon;

    public FitSizeView contentBg;

    /**
     * Nine rows and their texts, kept in the same order so that index i of both lists refers to
     * round i.
     */
    public List<LinearLayout> timeLayouts = new ArrayList<>();
    public List<TextView> timeTexts = new ArrayList<>();

    /**
     * Shown only after a pass below the top level; in every other case againOneBtn appears alone.
     */
    public LinearLayout twoBtnsLayout;
    public TextView againOneBtn;
    public TextView againBtn;
    public TextView nextLevelBtn;
    public TextView backBtn;


    public PublicEndPageView(Context context) {
        this(context, null);
    }

    public PublicEndPageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublicEndPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        setClipChildren(false);
        View childView = View.inflate(context, R.layout.view_public_pass_level, null);
        passResultText = childView.findViewById(R.id.tv_pass_result);
        starIcon = childView.findViewById(R.id.iv_pass_gk_xjl);
        dayCountText = childView.findViewById(R.id.tv_day_wdxlcs);
        ruleText = childView.findViewById(R.id.tv_rule);
        successIcon = childView.findViewById(R.id.ll_top_success_icon);
        failIcon = childView.findViewById(R.id.ll_top_failed_icon);
        contentBg = childView.findViewById(R.id.view_content_bg);
        timeLayouts.add(childView.findViewById(R.id.ll_time1_content));
        timeLayouts.add(childView.findViewById(R.id.ll_time2_content));
        timeLayouts.add(childView.findViewById(R.id.ll_time3_content));
        timeLayouts.add(childView.findViewById(R.id.ll_time4_content));
        timeLayouts.add(childView.findViewById(R.id.ll_time5_content));
        timeLayouts.add(childView.findViewById(R.id.ll_time6_content));
        timeLayouts.add(childView.findViewById(R.id.ll_time7_content));
        timeLayouts.add(childView.findViewById(R.id.ll_time8_content));
        timeLayouts.add(childView.findViewById(R.id.ll_time9_content));

        timeTexts.add(childView.findViewById(R.id.tv_click_time1));
        timeTexts.add(childView.findViewById(R.id.tv_click_time2));
        timeTexts.add(childView.findViewById(R.id.tv_click_time3));
        timeTexts.add(childView.findViewById(R.id.tv_click_time4));
        timeTexts.add(childView.findViewById(R.id.tv_click_time5));
        timeTexts.add(childView.findViewById(R.id.tv_click_time6));
        timeTexts.add(childView.findViewById(R.id.tv_click_time7));
        timeTexts.add(childView.findViewById(R.id.tv_click_time8));
        timeTexts.add(childView.findViewById(R.id.tv_click_time9));

        twoBtnsLayout = childView.findViewById(R.id.ll_two_btns);
        againOneBtn = childView.findViewById(R.id.tv_again_one_btn);
        againBtn = childView.findViewById(R.id.tv_again);
        nextLevelBtn = childView.findViewById(R.id.tv_btn_next_level);
        backBtn = childView.findViewById(R.id.tv_back);
        addView(childView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * xlResultBean must be non-null, but its list may be null or shorter than nine. Returns
     * whether the average met the target.
     */
    public boolean showResult(int level, XlResultBean xlResultBean, ActionCallback listener) {
        String mtype = xlResultBean.getMtype();
        List<Long> listTimeMx = xlResultBean.getListTimeMx();
        // A null list leaves the rows as they were. Otherwise rows past the list size are hidden,
        // and entries beyond nine are averaged but not listed.
        if (listTimeMx != null) {
            for (int i = 0; i < timeLayouts.size(); i++) {
                LinearLayout layout = timeLayouts.get(i);
                TextView time = timeTexts.get(i);
                if (listTimeMx.size() > i) {
                    layout.setVisibility(VISIBLE);
                    time.setText(TimeFormatter.format(listTimeMx.get(i), 3, true));
                } else {
                    layout.setVisibility(GONE);
                }
            }
        }

        // Average per round using integer division, e.g. 300, 450 and 500 ms give 1250 / 3 = 416;
        // a null or empty list gives 0.
        long resultCost = 0;
        if (listTimeMx != null && listTimeMx.size() > 0) {
            long totalTime = 0;
            for (Long l : listTimeMx) {
                totalTime += l;
            }
            resultCost = totalTime / listTimeMx.size();
        }


        passResultText.setText(TimeFormatter.format(resultCost, 3, true) + "s");

        // Every call counts one play and records this average as the last result before the best
        // is compared.
        MtypeTjBean mtypeTjBean = ProgressStore.getInstance(getContext()).getMtypeTjBean(mtype, level);
        mtypeTjBean.setPlaytimes(mtypeTjBean.getPlaytimes() + 1);
        mtypeTjBean.setLast_cj(resultCost);

        // A stored best of 0 or below means no earlier result, so the star shows. An average of 0
        // saved as best is treated the same way on the next run.
        if (mtypeTjBean.getBest_cj() <= 0) {
            //表示首次进入
            mtypeTjBean.setBest_cj(resultCost);
            starIcon.setVisibility(VISIBLE);
        } else {
            // The star needs a strictly lower average; an equal one hides it.
            if (resultCost < mtypeTjBean.getBest_cj()) {
                starIcon.setVisibility(VISIBLE);
            } else {
                starIcon.setVisibility(GONE);
            }
            mtypeTjBean.setBest_cj(Math.min(resultCost, mtypeTjBean.getBest_cj()));
        }

        // The stats are saved first, then the day count is increased and read back, so the shown
        // count includes this play's increment.
        ProgressStore.getInstance(getContext()).saveTjBean(mtype, level, mtypeTjBean);
        ProgressStore.getInstance(getContext()).addDayPlayTimes(mtype, level);
        int dayPlayTimes = ProgressStore.getInstance(getContext()).getDayPlayTimes(mtype, level);
        dayCountText.setText(dayPlayTimes + "");

        long ruleCost = LevelConfig.getTargetResult(mtype, level);
        ruleText.setText(TimeFormatter.format(ruleCost, 3, true) + "s");

        // Lower is better and equality passes: an average of 800 against a target of 800 passes.
        boolean isPassLevel = resultCost <= ruleCost;
        if (isPassLevel) {
            //表示进入下一关
            LevelConfig.saveLevel(getContext(), mtype, Math.min(level + 1, LevelConfig.getMaxLevel(mtype)));
            successIcon.setVisibility(VISIBLE);
            failIcon.setVisibility(GONE);
            contentBg.setBackgroundColor(Color.parseColor("#7bd4b6"));

            // At the top level only the single button is offered, since there is no next level.
            if (level >= LevelConfig.getMaxLevel(mtype)) {
                //表示已到最高级
                againOneBtn.setVisibility(VISIBLE);
                twoBtnsLayout.setVisibility(GONE);
            } else {
                againOneBtn.setVisibility(GONE);
                twoBtnsLayout.setVisibility(VISIBLE);
            }
        } else {
            successIcon.setVisibility(GONE);
            failIcon.setVisibility(VISIBLE);
            contentBg.setBackgroundColor(Color.parseColor("#abbed1"));
            againOneBtn.setVisibility(VISIBLE);
            twoBtnsLayout.setVisibility(GONE);
        }

        // Both again buttons send 0. Listeners are replaced on every call and check for null when
        // tapped.
        againOneBtn.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (listener != null) {
                    listener.onAction(0);
                }
            }
        });
        againBtn.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (listener != null) {
                    listener.onAction(0);
                }
            }
        });
        nextLevelBtn.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (listener != null) {
                    listener.onAction(1);
                }
            }
        });
        backBtn.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (listener != null) {
                    listener.onAction(2);
                }
            }
        });

        return isPassLevel;
    }
}
