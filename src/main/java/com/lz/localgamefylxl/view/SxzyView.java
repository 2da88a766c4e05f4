/*
 * Runs a 60-second swipe game. After a 3-2-1 countdown started by setLevel, each round shows a
 * random background and one of twelve arrow images, and the background decides which of two
 * directions counts as correct. A touch listener turns a swipe into a direction code and passes
 * the match to judge, which scores it, shows a result icon and schedules the next round a second
 * later; if no swipe comes in time, a timeout task judges the round wrong. All timing runs on one
 * main-looper Handler, where a repeating one-second message drives the clock label and progress
 * bar and ends the game at 60 s by reporting the score to the listener. setLevel starts a game and
 * release drops all pending work.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.XlResultBean;

import unnamed.RandomUtil;
import unnamed.SoundManager;
import unnamed.XlResultListener;

/**
 * Describe:根据背景颜色按箭头所指方向滑动的限时小游戏
 */

public class SxzyView extends FitSizeFrameLayout {

    private TextView gameTimeText;

    private FrameLayout startCountdownPage;
    private TextView startCountdownText;
    private TextView scoreText;

    private View remainingProgressView, elapsedProgressView; // 前者为剩余时长，后者为已进行时长

    private int elapsedSeconds; // 游戏进行时长 总60s
    private XlResultListener xlListener;

    /**
     * Message code for the one-second clock tick; every other code falls to the default branch and
     * is ignored.
     */
    private static final int WHAT_TIME = 102;
    /**
     * Bound to the main looper, so every tick, countdown step, timeout and round task runs on the
     * UI thread and can touch views directly. Removing messages and callbacks from this handler is
     * how rounds are cancelled and the game is ended.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case WHAT_TIME:
                    // Each tick adds one second, and the tick is re-queued only while fewer than
                    // 60 seconds have passed. The 60th tick, about 60 s after startTimer,
                    // therefore ends the game instead of scheduling another tick.
                    elapsedSeconds++;
                    if (gameTimeText != null) {
                        gameTimeText.setText(Math.max(0, TIME_LIMIT - elapsedSeconds) + "s");
                    }
                    updateProgress();
                    if (elapsedSeconds < TIME_LIMIT) {
                        startTimer();
                    } else {
                        stopTimer();
                        finishGame();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Game length in seconds, and also the total of the two progress-bar weights.
     */
    private static final int TIME_LIMIT = 60;
    // 箭头显示的时间
    private long roundTimeoutMillis; // 超时未选方向算错
    private FrameLayout levelContent; // 带箭头背景
    private ImageView arrowIcon, resultIcon;

    /**
     * 期望方向
     * 上1-左3-下2-右4
     */
    private int expectedDirection;
    private boolean isActive; // 是否可以滑动作答
    /**
     * score is the running total shown to the player. judge adds rightScore or wrongScore to it,
     * and setLevel sets wrongScore negative for every level.
     */
    private int score, rightScore, wrongScore, levelThreshold;

    public SxzyView(Context context) {
        this(context, null);
    }

    public SxzyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SxzyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setClipChildren(false);
        View view = View.inflate(context, R.layout.view_sxzy, null);
        gameTimeText = view.findViewById(R.id.tv_game_time);
        remainingProgressView = view.findViewById(R.id.view_progress1);
        elapsedProgressView = view.findViewById(R.id.view_progress2);

        scoreText = view.findViewById(R.id.tv_score);

        startCountdownPage = view.findViewById(R.id.fl_start_djs_page);
        startCountdownText = view.findViewById(R.id.tv_start_djs);

        levelContent = view.findViewById(R.id.fl_level_content);
        levelContent.setOnTouchListener(new OnTouchListener() {

            // Picks the axis with the larger movement, and a tie goes to the vertical axis. Screen
            // y grows downward, so a positive y means 'b'. The char is returned as an int code.
            // Example: (-30, 10) gives 'l'.
            private int getDirection(float x, float y) {
                if (Math.abs(x) > Math.abs(y)) {
                    return (x > 0) ? 'r' : 'l';
                }
                return (y > 0) ? 'b' : 't';
            }

            private float downX, downY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touches are ignored between rounds because judge clears expectedDirection and
                // isActive and nextRound sets them again. A round can therefore be scored at most
                // once.
                if (expectedDirection > 0 && isActive) {
                    float nowX = event.getX();
                    float nowY = event.getY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = nowX;
                            downY = nowY;
                            break;
                        case MotionEvent.ACTION_UP:
                            final float deltaX = nowX - downX;
                            final float deltaY = nowY - downY;
                            // If the movement is 8 px or less on both axes, the touch counts as a
                            // tap and is not judged. The round stays open until a real swipe or
                            // the timeout.
                            if (Math.abs(deltaX) > 8 || Math.abs(deltaY) > 8) {
                                final int dir = getDirection(deltaX, deltaY);
                                // Maps the swipe to the codes that nextRound uses (up 1, down 2,
                                // left 3, right 4) and judges whether it matches. For example, a
                                // left swipe scores as right only when expectedDirection is 3.
                                switch (dir) {
                                    case 'l':
                                        judge(expectedDirection == 3);
                                        break;
                                    case 'r':
                                        judge(expectedDirection == 4);
                                        break;
                                    case 't':
                                        judge(expectedDirection == 1);
                                        break;
                                    case 'b':
                                        judge(expectedDirection == 2);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        default:
                            break;
                    }
                }
                // Returning true for every event, ACTION_DOWN included, keeps this listener
                // receiving the rest of the gesture, so ACTION_UP arrives.
                return true;
            }
        });
        arrowIcon = view.findViewById(R.id.iv_arrow_icon);
        resultIcon = view.findViewById(R.id.iv_result_icon);

        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Kept as a field so judge can remove this same instance before posting it again.
     */
    private Runnable nextRoundTask = new Runnable() {
        @Override
        public void run() {
            nextRound();
        }
    };

    /**
     * Kept as a field so judge can cancel it as soon as the player answers.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // 超时就算答错
            judge(false);
        }
    };

    /**
     * Clears the previous result icon, picks a background and an arrow, sets the expected answer,
     * then opens the round and arms its timeout.
     */
    private void nextRound() {
        resultIcon.setImageDrawable(null);
        resultIcon.setVisibility(GONE);

        // 随机背景
        int bgIndex = RandomUtil.randomInt(0, 1);
        // bgIndex 0 selects one background and any other value selects the second. The same value
        // then decides which answer each arrow case uses.
        if (bgIndex == 0) {
            levelContent.setBackgroundResource(R.mipmap.game_sxzy_blue_bg);
        } else {
            levelContent.setBackgroundResource(R.mipmap.game_sxzy_orange_bg);
        }

        // 随机箭头方向
        int index = RandomUtil.randomInt(1, 12);
        // Each case sets an arrow image and two possible answers: bgIndex 0 takes the first and
        // the other background takes the second. Example: index 1 expects 3 (left) on bgIndex 0
        // and 2 (down) otherwise. An index outside 1–12 leaves expectedDirection at the 0 that
        // judge set, so swipes are ignored and only the timeout closes the round.
        switch (index) {
            case 1:
                arrowIcon.setImageResource(R.mipmap.jt_down_left);
                if (bgIndex == 0) expectedDirection = 3;
                else expectedDirection = 2;
                break;
            case 2:
                arrowIcon.setImageResource(R.mipmap.jt_down_right);
                if (bgIndex == 0) expectedDirection = 4;
                else expectedDirection = 2;
                break;
            case 3:
                arrowIcon.setImageResource(R.mipmap.jt_down_up);
                if (bgIndex == 0) expectedDirection = 1;
                else expectedDirection = 2;
                break;
            case 4:
                arrowIcon.setImageResource(R.mipmap.jt_left_down);
                if (bgIndex == 0) expectedDirection = 2;
                else expectedDirection = 3;
                break;
            case 5:
                arrowIcon.setImageResource(R.mipmap.jt_left_right);
                if (bgIndex == 0) expectedDirection = 4;
                else expectedDirection = 3;
                break;
            case 6:
                arrowIcon.setImageResource(R.mipmap.jt_left_up);
                if (bgIndex == 0) expectedDirection = 1;
                else expectedDirection = 3;
                break;
            case 7:
                arrowIcon.setImageResource(R.mipmap.jt_right_down);
                if (bgIndex == 0) expectedDirection = 2;
                else expectedDirection = 4;
                break;
            case 8:
                arrowIcon.setImageResource(R.mipmap.jt_right_left);
                if (bgIndex == 0) expectedDirection = 3;
                else expectedDirection = 4;
                break;
            case 9:
                arrowIcon.setImageResource(R.mipmap.jt_right_up);
                if (bgIndex == 0) expectedDirection = 1;
                else expectedDirection = 4;
                break;
            case 10:
                arrowIcon.setImageResource(R.mipmap.jt_up_down);
                if (bgIndex == 0) expectedDirection = 2;
                else expectedDirection = 1;
                break;
            case 11:
                arrowIcon.setImageResource(R.mipmap.jt_up_left);
                if (bgIndex == 0) expectedDirection = 3;
                else expectedDirection = 1;
                break;
            case 12:
                arrowIcon.setImageResource(R.mipmap.jt_up_right);
                if (bgIndex == 0) expectedDirection = 4;
                else expectedDirection = 1;
                break;
            default:
                break;
        }

        // Opens the round for swipes and arms the timeout. The per-level delay of 1000–3000 ms is
        // how long the player has to answer.
        isActive = true;
        handler.postDelayed(timeoutTask, roundTimeoutMillis);
    }

    /**
     * @param right true：正确，加分 false：错误，扣分；两种情况游戏都继续
     */
    private void judge(boolean right) {
        handler.removeCallbacks(timeoutTask); // 已作答就取消超时任务
        expectedDirection = 0; // 方向归零，避免重复计算
        isActive = false; // 本轮不再接受滑动
        if (right) {
            score += rightScore;
            // 正确，游戏继续
            // 显示正确图标
            resultIcon.setImageResource(R.mipmap.sxzy_right_icon);
            SoundManager.getInstance().play(getContext(), R.raw.answer_right);
        } else {
            score += wrongScore;
            // 错误，扣分，游戏继续
            // 显示错误图标
            resultIcon.setImageResource(R.mipmap.sxzy_wrong_icon);
            SoundManager.getInstance().play(getContext(), R.raw.answer_error);
        }
        resultIcon.setVisibility(VISIBLE);
        // Clamping after the addition keeps the score at 0 or above. At level 1, a score of 0 plus
        // -5 stays 0, and 5 plus -5 gives 0.
        if (score < 0) {
            score = 0;
        }
        // The first judged answer switches the score from the grey "--" set by setLevel to the
        // dark number color.
        scoreText.setTextColor(Color.parseColor("#010204"));
        scoreText.setText(score + "");
        // 超过一秒再下一轮
        handler.removeCallbacks(nextRoundTask);
        // Removing first keeps only one next round pending. The one-second gap leaves the result
        // icon visible until nextRound hides it.
        handler.postDelayed(nextRoundTask, 1000);
    }

    /**
     * Queues one tick a second from now. Removing first keeps at most one tick pending, so
     * repeated calls never make the clock run faster.
     */
    private void startTimer() {
        if (handler == null) {
            return;
        }
        handler.removeMessages(WHAT_TIME);
        handler.sendEmptyMessageDelayed(WHAT_TIME, 1000);
    }

    private void stopTimer() {
        if (handler == null) {
            return;
        }
        handler.removeMessages(WHAT_TIME);
    }

    private void finishGame() {
        // Clears any pending timeout and next round and closes an open round, so nothing is judged
        // or started after the end. The listener gets the final score, which is never negative.
        handler.removeCallbacksAndMessages(null);
        isActive = false;
        if (xlListener != null) {
            XlResultBean bean = new XlResultBean();
            // Tags the result with this game's type string so the listener can tell which game
            // reported it.
            bean.setMtype("sxzy");
            bean.setResult(score);
            xlListener.onResult(bean);
        }
    }

    public void setOnXlListener(XlResultListener listener) {
        xlListener = listener;
    }

    /**
     * Resets score, clock and board, chooses the scoring and round time for the level, then runs a
     * 3-2-1 countdown before the first round. Levels 1 to 4 each have their own values.
     */
    public void setLevel(int level) {
        isActive = false;
        score = 0;
        if (level == 1) {
            rightScore = 10;
            wrongScore = -5;
            levelThreshold = 80;
            roundTimeoutMillis = 3000;
        } else if (level == 2) {
            rightScore = 20;
            wrongScore = -12;
            levelThreshold = 180;
            roundTimeoutMillis = 2500;
        } else if (level == 3) {
            rightScore = 25;
            wrongScore = -15;
            levelThreshold = 270;
            roundTimeoutMillis = 2000;
        } else if (level == 4) {
            rightScore = 30;
            wrongScore = -20;
            levelThreshold = 400;
            roundTimeoutMillis = 1500;
        } else {
            rightScore = 35;
            wrongScore = -25;
            levelThreshold = 660;
            roundTimeoutMillis = 1000;
        }

        // 重置分数
        scoreText.setTextColor(Color.parseColor("#818497"));
        scoreText.setText("--");
        // 重置进度
        elapsedSeconds = 0;
        // With elapsedSeconds at 0, the bar is all remaining time and the label reads 60s.
        updateProgress();
        resultIcon.setImageDrawable(null);
        resultIcon.setVisibility(GONE);
        expectedDirection = 0;
        levelContent.setBackgroundResource(R.mipmap.game_sxzy_blue_bg);
        arrowIcon.setImageDrawable(null);

        // 开始倒计时
        startCountdownPage.setVisibility(View.VISIBLE);
        startCountdownText.setText("3");
        // Each countdown step is posted 1 s after the previous one. The first round and the clock
        // therefore start about 3 s after setLevel, and the first tick arrives 1 s after that.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCountdownText.setText("2");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCountdownText.setText("1");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startCountdownPage.setVisibility(View.GONE);
                                startCountdownText.setText("");
                                startTimer();
                                nextRound();
                            }
                        }, 1000);
                    }
                }, 1000);
            }
        }, 1000);
    }

    /**
     * Splits the bar by layout weights of remaining and elapsed seconds; at 15 s the weights are
     * 45 and 15, a 3:1 split. Both views must sit in a LinearLayout because their params are cast
     * to LinearLayout.LayoutParams. Math.max keeps the weights from going negative.
     */
    private void updateProgress() {
        int remain = Math.max(0, TIME_LIMIT - elapsedSeconds);
        int elapsed = Math.max(0, elapsedSeconds);

        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) remainingProgressView.getLayoutParams();
        leftParams.weight = remain;
        remainingProgressView.setLayoutParams(leftParams);

        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) elapsedProgressView.getLayoutParams();
        rightParams.weight = elapsed;
        elapsedProgressView.setLayoutParams(rightParams);

        // 更新文本为剩余时间（秒）
        gameTimeText.setText(remain + "s");
    }

    /**
     * Drops every pending tick, countdown step, timeout and next round on the shared handler, so
     * none of them runs after this call. The game stops without reporting a score.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
