/*
 * Shows the end-of-round screen for a finished result and updates the stored statistics for that
 * result type and level. showResult bumps the play count, last score and best score in the stored
 * stats bean, then updates the daily count and shows the average score and the target score. When
 * the score meets the target it saves the next level as reached. It then shows the matching
 * success or failure icons and buttons and connects the buttons to the caller's callback. The
 * return value reports whether the target was met.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.MtypeTjBean;
import com.lz.localgamefylxl.bean.XlResultBean;

import unnamed.OnViewClickListener;
import unnamed.LevelConfig;
import unnamed.ActionCallback;
import unnamed.ProgressStore;

public class ScoreEndPageView extends FitSizeFrameLayout {

    public TextView scoreText;
    public ImageView bestIcon;
    public TextView dailyCountText;
    public TextView ruleText;
    public TextView highScoreText;
    public TextView averageScoreText;
    public LinearLayout successIcons;
    public LinearLayout failedIcons;
    public LinearLayout twoButtons;
    public TextView againOneButton;
    public TextView againButton;
    public TextView nextLevelButton;
    public TextView backButton;

    public ScoreEndPageView(Context context) {
        this(context, null);
    }

    public ScoreEndPageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreEndPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        setClipChildren(false);
        View root = View.inflate(context, R.layout.view_sxzy_pass_level, null);
        scoreText = root.findViewById(R.id.tv_pass_result);
        bestIcon = root.findViewById(R.id.iv_pass_gk_xjl);
        dailyCountText = root.findViewById(R.id.tv_day_wdxlcs);
        ruleText = root.findViewById(R.id.tv_rule);
        highScoreText = root.findViewById(R.id.tv_high_score);
        averageScoreText = root.findViewById(R.id.tv_pj_score);
        successIcons = root.findViewById(R.id.ll_top_success_icon);
        failedIcons = root.findViewById(R.id.ll_top_failed_icon);
        twoButtons = root.findViewById(R.id.ll_two_btns);
        againOneButton = root.findViewById(R.id.tv_again_one_btn);
        againButton = root.findViewById(R.id.tv_again);
        nextLevelButton = root.findViewById(R.id.tv_btn_next_level);
        backButton = root.findViewById(R.id.tv_back);
        addView(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Returns true when the score reaches the level's target. The buttons call the callback with 0
     * to play again, 1 to go to the next level and 2 to go back.
     */
    public boolean showResult(final int level, XlResultBean xlResultBean, final ActionCallback listener) {
        String mtype = xlResultBean.getMtype();
        int score = xlResultBean.getResult();
        scoreText.setText(score+"");
        MtypeTjBean tjBean = ProgressStore.getInstance(getContext()).getMtypeTjBean(mtype, level);
        tjBean.setPlaytimes(tjBean.getPlaytimes() + 1);
        tjBean.setLast_cj(score);
        // A stored best of zero or less counts as no best yet: the score is saved as the best and
        // the best icon is shown, even when the score is 0.
        if (tjBean.getBest_cj() <= 0) {
            tjBean.setBest_cj(score);
            bestIcon.setVisibility(View.VISIBLE);
        } else {
            // The icon appears only for a strict improvement; equalling the old best hides it.
            if (score > tjBean.getBest_cj()) {
                bestIcon.setVisibility(View.VISIBLE);
            } else {
                bestIcon.setVisibility(View.GONE);
            }
            tjBean.setBest_cj(Math.max(score, tjBean.getBest_cj()));
        }
        // The stats bean is saved before the later reads, so the play count and best score read
        // after this point include this round.
        ProgressStore.getInstance(getContext()).saveTjBean(mtype, level, tjBean);
        highScoreText.setText(tjBean.getBest_cj() + "分");
        // The play count is read before the daily counter is bumped, and it is the divisor for the
        // average below.
        int playTimes = ProgressStore.getInstance(getContext()).getPlayTimes(mtype, level);
        ProgressStore.getInstance(getContext()).addDayPlayTimes(mtype, level);
        int dailyCount = ProgressStore.getInstance(getContext()).getDayPlayTimes(mtype, level);
        long totalScore = ProgressStore.getInstance(getContext()).getTotalScore(mtype, level, score);
        dailyCountText.setText(dailyCount+"");
        // With a zero play count or total the average label is left as it was. Otherwise integer
        // division drops the remainder, so a total of 250 over 4 plays shows 62.
        if (playTimes > 0 && totalScore > 0) {
            long averageScore = totalScore / playTimes;
            averageScoreText.setText(averageScore + "分");
        }
        long targetScore = LevelConfig.getTargetResult(mtype, level);
        ruleText.setText(targetScore + "分");
        // Meeting the target exactly counts as a pass.
        boolean passed = score >= targetScore;
        if (passed) {
            // The saved level is clamped at the maximum, so passing the top level saves that level
            // again rather than one past it.
            int nextLevel = Math.min(level + 1, LevelConfig.getMaxLevel(mtype));
            LevelConfig.saveLevel(getContext(), mtype, nextLevel);
            successIcons.setVisibility(View.VISIBLE);
            failedIcons.setVisibility(View.GONE);
            // The top level has no next level, so it gets a single replay button instead of the
            // replay and next-level pair.
            if (level >= LevelConfig.getMaxLevel(mtype)) {
                againOneButton.setVisibility(View.VISIBLE);
                twoButtons.setVisibility(View.GONE);
            } else {
                againOneButton.setVisibility(View.GONE);
                twoButtons.setVisibility(View.VISIBLE);
            }
        } else {
            successIcons.setVisibility(View.GONE);
            failedIcons.setVisibility(View.VISIBLE);
            againOneButton.setVisibility(View.VISIBLE);
            twoButtons.setVisibility(View.GONE);
        }

        // 0: play again, 1: next level, 2: back
        againOneButton.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null) listener.onAction(0);
            }
        });
        againButton.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null) listener.onAction(0);
            }
        });
        nextLevelButton.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null) listener.onAction(1);
            }
        });
        backButton.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null) listener.onAction(2);
            }
        });
        // Each showResult call sets the button listeners again, replacing those from the previous
        // call, so the buttons always use the latest callback.
        return passed;
    }
}
