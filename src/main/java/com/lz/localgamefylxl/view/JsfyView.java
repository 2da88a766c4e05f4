/*
 * Runs a timed click test of up to maxCount rounds. startCountdownAnimation shows a 3-2-1 lead-in,
 * then resetGame starts the first 5-second countdown, and each press of the button stops it and
 * stores a value in timeList. The fields running, timing, state and progress are shared by the
 * click path, the CountDownTimer callbacks and the runnables posted on the main-looper handler,
 * and running gates every press. In state 1 a press ends the current countdown through cancelStep,
 * and in state 2 a press starts the next one through retryLevel. Between rounds the listener gets
 * progress actions, and after the last round it gets an XlResultBean holding the collected list.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.ActionBean;
import com.lz.localgamefylxl.bean.XlResultBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.OnViewClickListener;
import unnamed.DisplayUtils;
import unnamed.XlResultListener;

public class JsfyView extends FitSizeFrameLayout {

    /**
     * Elapsed-realtime timestamp taken when the current countdown starts; cancelStep subtracts it
     * to find how far the countdown got.
     */
    public long startTimeMs;

    /**
     * Gates onActionClick. It is false during the 3-second lead-in, the 200 ms before a round
     * starts, the 1-second pause after a stop and after the last round, so presses at those times
     * are ignored.
     */
    public boolean running;
    /**
     * True only while the CountDownTimer is counting; onFinish clears it, and cancelStep then
     * treats the press as late.
     */
    public boolean timing = false;

    /**
     * Shown for one second when the press comes after the countdown has already reached zero.
     */
    public LinearLayout lostLayout;


    /**
     * Number of rounds before the result is sent; startCountdownAnimation overwrites it.
     */
    public int maxCount = 5;
    /**
     * Round number starting at 1; cancelStep increments it and the run ends once it exceeds
     * maxCount.
     */
    public int progress = 1;

    /**
     * 1:表示可点击，等待用户给指令
     * 2：表示再来一次
     */
    public int state = 1;

    public TextView clickButton;

    public LinearLayout gkTxtLayout;
    public TextView djsTimeText;
    public LinearLayout gameContent;
    public LinearLayout startContent;
    public TextView startDjsText;

    //记录时间的list
    public List<Long> timeList = new ArrayList<>();

    //适用于反应时间测试倒计时的倒计时
    public CountDownTimer countDownTimer;

    /**
     * Receives progress actions and the final result; every use checks for null, so the view also
     * runs without one.
     */
    public XlResultListener xlListener;

    public JsfyView(Context context) {
        this(context, null);
    }

    public JsfyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JsfyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Routes clicks to handleViewClick; initView attaches it only to the click button.
     */
    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            handleViewClick(view);
        }
    };

    public final void handleViewClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_btn_click) {
            //表示点击了按钮
            onActionClick();
        }
    }

    /**
     * Inflates the layout without a parent, caches the child views and attaches the tree at full
     * size; every other method uses these fields, so this must run first.
     */
    public final void initView(Context context) {
        setClipChildren(false);
        View childView = View.inflate(context, R.layout.view_jsfy, null);
        lostLayout = childView.findViewById(R.id.ll_lost);
        clickButton = childView.findViewById(R.id.tv_btn_click);
        clickButton.setOnClickListener(clickListener);
        gkTxtLayout = childView.findViewById(R.id.ll_gk_txt_js);
        gkTxtLayout.setVisibility(VISIBLE);
        djsTimeText = childView.findViewById(R.id.tv_djs_time);
        gameContent = childView.findViewById(R.id.ll_game_content);


        startContent = childView.findViewById(R.id.ll_start_content);
        startDjsText = childView.findViewById(R.id.tv_start_djs);

        addView(childView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Length of each countdown in ms, and also the base from which cancelStep computes the stored
     * value.
     */
    public static int TOTAL_COUNTDOWN_MS = 5000;

    /**
     * 点击按钮
     * 1：中止计时
     * 2：记录时间耗时
     * 3：重新开启一次任务，此时任务的状态为2
     */
    public void onActionClick() {
        // Ignores presses while a transition is pending, so a double tap cannot stop a round twice
        // or skip one.
        if (!running) {
            return;
        }

        if (state == 1) {
            cancelStep();
        } else if (state == 2) {
            retryLevel();
        }
    }

    /**
     * 第一步操作
     * 开启计时的，取消了，记录耗时
     * 没开启的，记录耗时为1s
     * 等待1s后，切好状态或结束
     */
    public final void cancelStep() {
        running = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Fixed value stored when the countdown already ran out (timing is false).
        long spendTime = 1000;
        //在计时中
        if (timing) {
            // Stores the time still left, not the time used: a press 1200 ms after start gives
            // 5000 - 1200 = 3800, shown as 3.800. The value is clamped at 0 for a press that lands
            // after zero but before onFinish has cleared timing.
            long currTimeMs = (SystemClock.elapsedRealtime() - startTimeMs);
            spendTime = (TOTAL_COUNTDOWN_MS - currTimeMs);
            if (spendTime < 0) {
                spendTime = 0;
            }
            djsTimeText.setText(formatTime(spendTime));
            lostLayout.setVisibility(INVISIBLE);
        } else {
            lostLayout.setVisibility(VISIBLE);
        }
        // One entry per round in order, so after maxCount rounds the list holds maxCount entries.
        timeList.add(spendTime);
        timing = false;
        // Pauses one second with running false so the shown value stays visible, then either
        // finishes the run or moves to state 2.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lostLayout.setVisibility(INVISIBLE);
                progress++;

                // With maxCount 5, the fifth stop raises progress to 6 and ends the run; running
                // stays false, so no later press is handled.
                if (progress > maxCount) {
                    //记录测试结果，提示测试结束
                    if (xlListener != null) {
                        XlResultBean xlResultBean = new XlResultBean();
                        xlResultBean.setMtype("jsfy");
                        xlResultBean.setListTimeMx(timeList);
                        xlListener.onResult(xlResultBean);
                    }
                } else {
                    if (xlListener != null) {
                        ActionBean actionBean = new ActionBean();
                        actionBean.setAction("action_add_progress");
                        actionBean.setObject(progress);
                        xlListener.onAction(actionBean);
                    }

                    // Switches the button to state 2 before running is set, so a press is accepted
                    // only after the style has changed.
                    state = 2;
                    updateButtonStyle();
                    //开始新一轮的训练（第二步，进入等待状态）
                    running = true;
                }
            }
        }, 1000);
    }

    /**
     * Main-looper handler, so every delayed step runs on the UI thread, and cancelAll can drop all
     * of them at once.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Converts milliseconds to seconds with three decimals, e.g. 3800 becomes 3.800.
     */
    public final String formatTime(long millisecondsTime) {
        return String.format("%.3f", 1.0 * millisecondsTime / 1000);
    }

    /**
     * Stops the countdown and drops every pending runnable, including the lead-in chain and round
     * transitions, so no queued step touches the view afterwards.
     */
    public void cancelAll() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Blocks presses for 200 ms, then returns to state 1 and starts a fresh countdown.
     */
    public final void retryLevel() {
        running = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                state = 1;

                updateButtonStyle();
                startCountdown();
            }
        }, 200);
    }

    public final void startCountdown() {
        // Sets both flags itself and cancels any older timer, so only one timer at a time writes
        // to djsTimeText.
        timing = true;
        running = true;
        startTimeMs = SystemClock.elapsedRealtime();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Updates the text every 10 ms with the remaining time. onFinish writes 0.000 and clears
        // timing, so a later press is stored as the 1000 ms default.
        countDownTimer = new CountDownTimer(TOTAL_COUNTDOWN_MS, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                djsTimeText.setText(String.format("%.3f", millisUntilFinished / 1000.0));
            }

            @Override
            public void onFinish() {
                djsTimeText.setText("0.000");
                timing = false;
            }
        }.start();
    }


    /**
     * Builds a new rounded background on each call, with color and label chosen by state; any
     * state other than 1 or 2 gets only the corner radius.
     */
    public final void updateButtonStyle() {
        GradientDrawable shape = new GradientDrawable();
        switch (state) {
            case 1:
                shape.setColor(Color.parseColor("#3094f4"));
                clickButton.setText("点击");
                break;
            case 2:
                shape.setColor(Color.parseColor("#7dd4b1"));
                clickButton.setText("下一题");
                break;
        }
        shape.setCornerRadius(DisplayUtils.dp2px(getContext(), 65f));
        clickButton.setBackground(shape);
    }


    /**
     * Entry point: stores the round count, shows the start panel, then chains three 1-second steps
     * (3 at once, 2 after one second, 1 after two) before showing the game and calling resetGame
     * three seconds in.
     */
    public void startCountdownAnimation(int maxCount) {
        this.maxCount = maxCount;
        gameContent.setVisibility(View.GONE);
        startContent.setVisibility(View.VISIBLE);
        gkTxtLayout.setVisibility(VISIBLE);
        //开始3,2,1的倒计时
        startDjsText.setText("3");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDjsText.setText("2");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startDjsText.setText("1");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startDjsText.setText("");
                                gameContent.setVisibility(View.VISIBLE);
                                startContent.setVisibility(View.GONE);
                                resetGame();
                            }
                        }, 1000);
                    }
                }, 1000);

            }
        }, 1000);
    }

    /**
     * Clears earlier results and blocks presses; after 200 ms it sets progress to 1, sends
     * action_start, restores the countdown text and starts round one.
     */
    public final void resetGame() {
        timeList.clear();
        state = 1;
        running = false;
        updateButtonStyle();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gkTxtLayout.setVisibility(View.GONE);
                progress = 1;
                if (xlListener != null) {
                    ActionBean actionBean = new ActionBean();
                    actionBean.setAction("action_start");
                    actionBean.setObject(progress);
                    xlListener.onAction(actionBean);
                }

                djsTimeText.setText("5.000");
                djsTimeText.setTextColor(Color.parseColor("#3193f4"));
                djsTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
                startCountdown();
            }
        }, 200);
    }

    public void setOnXlListener(XlResultListener xlListener) {
        this.xlListener = xlListener;
    }
}
