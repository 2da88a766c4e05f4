/*
 * Runs a reaction-time test. After a 3-2-1 countdown, each round shows a neutral background, waits
 * a random 1 to 5 seconds, switches to a random color from colorMap, and times how long the user
 * takes to tap the button. A tap before the color appears counts as a miss and is recorded as 1000
 * ms. All delays go through one main-looper Handler, and the flags running, colorPending and
 * waitingForTap decide what a tap means. Round progress and the final list of times go to the
 * XlResultListener.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.ActionBean;
import com.lz.localgamefylxl.bean.XlResultBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import unnamed.OnViewClickListener;
import unnamed.XlResultListener;

public class YsbhView extends FitSizeFrameLayout {

    public LinearLayout startLayout;
    public LinearLayout lostLayout;
    public ImageView okImage;
    public TextView startDesText;
    public TextView countdownText;
    public ImageView clickButton;
    public FitSizeView colorView;

    /**
     * Default only; startGame overwrites it.
     */
    public int totalRounds = 5;
    public int currentRound = 1;
    public Handler handler;
    /**
     * elapsedRealtime at the moment the color appears, and the base for the reaction time.
     */
    public long startTime;
    /**
     * One entry per finished round, in ms. resetGame clears it, and nextRound passes this same
     * list in the result.
     */
    public List<Long> timeRecords = new ArrayList<>();
    /**
     * True from the color appearing until the round ends; a tap in this window is timed.
     */
    public boolean waitingForTap;
    /**
     * True while the neutral background waits for the color; a tap then counts as a miss.
     */
    public boolean colorPending;
    /**
     * Gates onStopTap so only the first tap of a round counts; cleared by the tap itself.
     */
    public boolean running;
    /**
     * Static, so it is shared by all instances; each round overwrites it.
     */
    public static int randomDelay = 3000;
    public XlResultListener xlListener;

    /**
     * The keys are only used to pick a random entry; any key maps to one fill color.
     */
    public static final Map<String, Integer> colorMap = new HashMap<String, Integer>() {{
        put("1", Color.parseColor("#89d8bb"));
        put("2", Color.parseColor("#ffac53"));
        put("3", Color.parseColor("#ffe371"));
        put("4", Color.parseColor("#ff8e8e"));
        put("5", Color.parseColor("#c1f139"));
        put("6", Color.parseColor("#ff93d0"));
        put("7", Color.parseColor("#b990fd"));
    }};

    public YsbhView(Context context) {
        this(context, null);
    }

    public YsbhView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YsbhView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The main looper keeps every posted runnable, which all touch views, on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        initView(context);
    }

    public final void initView(Context context) {
        //item允许跑出父控件
        setClipChildren(false);
        View mRoot = View.inflate(context, R.layout.view_ysbh, null);

        startDesText = mRoot.findViewById(R.id.tv_start_des);
        countdownText = mRoot.findViewById(R.id.tv_start_djs);
        startDesText.setVisibility(VISIBLE);

        clickButton = mRoot.findViewById(R.id.iv_btn_click);
        clickButton.setOnClickListener(clickListener);

        startLayout = mRoot.findViewById(R.id.ll_gk_txt_js);
        startLayout.setVisibility(VISIBLE);
        colorView = mRoot.findViewById(R.id.fz_color);
        lostLayout = mRoot.findViewById(R.id.ll_lost);
        okImage = mRoot.findViewById(R.id.iv_ok);

        addView(mRoot, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 开始游戏
     */
    public void startGame(int totalRounds) {
        // Chains three 1000 ms steps, so resetGame runs about 3 s after this call; cancelPending
        // drops any steps still queued.
        this.totalRounds = totalRounds;
        startLayout.setVisibility(VISIBLE);
        startDesText.setVisibility(VISIBLE);
        clickButton.setVisibility(GONE);
        colorView.setVisibility(GONE);
        countdownText.setText("3");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdownText.setText("2");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        countdownText.setText("1");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                countdownText.setText("");
                                resetGame();
                            }
                        }, 1000);
                    }
                }, 1000);
            }
        }, 1000);
    }


    /**
     * 点击时
     */
    public void onStopTap() {
        // Taps are ignored outside a round, for example during the 1 s feedback after a tap or
        // after the last round.
        if (!running) return;
        running = false;
        if (handler != null) {
            // Clears all pending runnables, including a queued pickColor, so an early tap stops
            // the color from appearing.
            handler.removeCallbacksAndMessages(null);
        }
        if (colorPending) {
            showLostResult();
            return;
        }

        if (waitingForTap) {
            recordTime();
        }
    }

    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            handleClick(v);
        }
    };

    public final void handleClick(View v) {
        if (v.getId() == R.id.iv_btn_click) {
            onStopTap();
        }
    }

    public final void recordTime() {
        running = false;
        okImage.setVisibility(VISIBLE);
        // Example: color shown at 10,000 ms and tap at 10,350 ms gives a 350 ms reaction time.
        long reactionTime = SystemClock.elapsedRealtime() - startTime;
        timeRecords.add(reactionTime);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                okImage.setVisibility(GONE);
                nextRound();
            }
        }, 1000);
    }

    public final void showLostResult() {
        // A miss adds a fixed 1000 ms, so every round contributes exactly one entry.
        timeRecords.add(1000L);
        lostLayout.setVisibility(VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lostLayout.setVisibility(GONE);
                nextRound();
            }
        }, 1000);
    }


    public final void resetGame() {
        timeRecords.clear();
        startLayout.setVisibility(GONE);
        // Starts at round 1, and the action_start event reports that number.
        currentRound = 1;
        if (xlListener != null){
            ActionBean actionBean = new ActionBean();
            actionBean.setAction("action_start");
            actionBean.setObject(currentRound);
            xlListener.onAction(actionBean);
        }
        startDesText.setVisibility(GONE);
        clickButton.setVisibility(VISIBLE);
        colorView.setVisibility(GONE);
        startColorRound();
    }

    public final void startColorRound() {
        running = true;
        Random random = new Random();
        // nextInt(5) yields 0 to 4, so the delay is 1000, 2000, 3000, 4000 or 5000 ms.
        randomDelay = (random.nextInt(5) + 1) * 1000;
        colorPending = true;
        colorView.setVisibility(VISIBLE);
        colorView.setBackgroundColor(Color.parseColor("#E2F0FD"));
        handler.postDelayed(() -> pickColor(), randomDelay);
    }

    public final void nextRound() {
        // With totalRounds 5, finishing round 5 makes currentRound 6 and the result is sent
        // instead of starting another round.
        currentRound++;
        waitingForTap = false;
        if (currentRound <= totalRounds) {
            if (xlListener != null){
                ActionBean actionBean = new ActionBean();
                actionBean.setAction("action_add_progress");
                actionBean.setObject(currentRound);
                xlListener.onAction(actionBean);
            }
            startColorRound();
        } else {
            // No further round starts, so running stays false and later taps do nothing.
            if (xlListener != null) {
                XlResultBean xlResultBean = new XlResultBean();
                xlResultBean.setMtype("ysbh");
                xlResultBean.setListTimeMx(timeRecords);
                xlListener.onResult(xlResultBean);
            }
        }
    }


    public final void pickColor() {
        colorPending = false;
        waitingForTap = true;
        // Shuffling the keys and taking the first gives each color an equal chance.
        List<String> list = new ArrayList<>(colorMap.keySet());
        Collections.shuffle(list);

        String colorKey = list.get(0);
        int color = colorMap.get(colorKey);
        colorView.setBackgroundColor(color);
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Removes every queued countdown step, color switch and feedback step.
     */
    public void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }

    public void setOnXlListener(XlResultListener listener) {
        this.xlListener = listener;
    }


}
