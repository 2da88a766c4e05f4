/*
 * Runs a timed round: a 3-2-1 countdown, then two pages of twelve tiles, each highlighted in turn
 * with its sound, then a score report. One main-thread Handler and the sound player's completion
 * listeners chain the steps: intro sounds start timeoutTask, timeoutTask scores the current tile
 * and schedules showNextItem, and showNextItem highlights the next tile and schedules timeoutTask
 * again after timeLimit. Tapping a mismatched tile scores right and tapping a matching one scores
 * wrong; an untapped tile is scored by judgeAnswer when time runs out. The answering flag and
 * currentIndex let only the highlighted, still-open tile accept a tap.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.XlResultBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ActionCallback;
import unnamed.RandomUtil;
import unnamed.SoundManager;
import unnamed.XlResultListener;

public class HxzlView extends FitSizeFrameLayout {
    public LinearLayout startPage;        //开始界面
    public TextView startCountdownText;   //开始倒计时
    public LinearLayout pageOne;          //第一页题目页面
    public LinearLayout pageTwo;          //第二页题目页面
    public TextView scoreText;            //成绩显示
    /**
     * The twelve on-screen tiles, reused for page two, so valid indices are 0 to 11.
     */
    public List<HxzlItem> items = new ArrayList<>();
    /**
     * Holds 24 entries: 0 to 11 for page one and 12 to 23 for page two.
     */
    public List<Integer> answers = new ArrayList<>();  //答案信息[1同类，0不同类]
    public int score;                     //当前成绩
    public int correctScore;              //回答正确时的加分
    /**
     * This value is negative and is added to the score, which is then floored at 0.
     */
    public int wrongScore;                //回答错误时的减分
    /**
     * Set to -1 before the first tile of a page; showNextItem increments it before use.
     */
    public int currentIndex;              //当前进行到第几题
    public Handler handler = new Handler(Looper.getMainLooper());  //计时器
    public long timeLimit;                //回答时限（规定时间内未回答按照默认情况处理）
    public boolean answering;             //是否可以做答
    public XlResultListener xlListener;   //结算结果

    public HxzlView(Context context) {
        this(context, null);
    }

    public HxzlView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HxzlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        setClipChildren(false);
        View rootView = View.inflate(context, R.layout.view_hxzl, null);
        startPage = rootView.findViewById(R.id.ll_start_page);
        startCountdownText = rootView.findViewById(R.id.tv_start_djs);
        pageOne = rootView.findViewById(R.id.ll_page_one);
        pageTwo = rootView.findViewById(R.id.ll_page_two);
        scoreText = rootView.findViewById(R.id.tv_score);
        // The order here sets the question order: index 0 is the first tile highlighted.
        items.add((HxzlItem) rootView.findViewById(R.id.view_item_hxzl1));
        items.add((HxzlItem) rootView.findViewById(R.id.view_item_hxzl2));
        items.add((HxzlItem) rootView.findViewById(R.id.view_item_hxzl3));
        items.add((HxzlItem) rootView.findViewById(R.id.view_item_hxzl4));
        items.add((HxzlItem) rootView.findViewById(R.id.view_item_hxzl5));
        items.add((HxzlItem) rootView.findViewById(R.id.view_item_hxzl6));
        items.add((HxzlItem) rootView.findViewById(R.id.view_item_hxzl7));
        items.add((HxzlItem) rootView.findViewById(R.id.view_item_hxzl8));
        items.add((HxzlItem) rootView.findViewById(R.id.view_item_hxzl9));
        items.add((HxzlItem) rootView.findViewById(R.id.view_item_hxzl10));
        items.add((HxzlItem) rootView.findViewById(R.id.view_item_hxzl11));
        items.add((HxzlItem) rootView.findViewById(R.id.view_item_hxzl12));
        addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setOnXlListener(XlResultListener listener) {
        this.xlListener = listener;
    }

    /**
     * 初始化游戏界面、游戏难度、题目
     */
    public void startGame(int gameLevel) {
        // Dropping every pending callback and the intro sound first keeps a countdown, timeout or
        // sound-complete callback from an earlier game from firing into this one.
        answering = false;
        handler.removeCallbacksAndMessages(null);
        SoundManager.getInstance().stop();
        pageOne.setVisibility(GONE);
        pageTwo.setVisibility(GONE);
        // Set to -1 so that the first showNextItem lands on tile 0.
        currentIndex = -1;
        score = 0;
        scoreText.setText(score + "");

        //根据关卡等级来设定一些信息
        if (gameLevel == 1) {
            // Higher levels pay more per right answer, cost more per wrong one and give less time.
            // For example, level 2 is +20, -12 and 2500 ms, and any level other than 1 to 4 uses
            // the level-5 row.
            correctScore = 10;
            wrongScore = -5;
            timeLimit = 3000;
        } else if (gameLevel == 2) {
            correctScore = 20;
            wrongScore = -12;
            timeLimit = 2500;
        } else if (gameLevel == 3) {
            correctScore = 25;
            wrongScore = -15;
            timeLimit = 2000;
        } else if (gameLevel == 4) {
            correctScore = 30;
            wrongScore = -20;
            timeLimit = 1500;
        } else {
            correctScore = 35;
            wrongScore = -25;
            timeLimit = 1000;
        }

        //随机生成答案信息[每页12题，其中4到6个1，其余为0]
        answers.clear();
        // Each page gets this many 1s (matching tiles) followed by 0s up to twelve entries, and is
        // then shuffled so the matching tiles land in random positions.
        int pageOneMatches = RandomUtil.randomInt(4, 6);
        int pageTwoMatches = RandomUtil.randomInt(4, 6);
        List<Integer> pageOneAnswers = new ArrayList<>();
        List<Integer> pageTwoAnswers = new ArrayList<>();
        for (int i = 0; i < pageOneMatches; i++) {
            pageOneAnswers.add(1);
        }
        for (int i = pageOneMatches; i < 12; i++) {
            pageOneAnswers.add(0);
        }
        Collections.shuffle(pageOneAnswers);
        for (int i = 0; i < pageTwoMatches; i++) {
            pageTwoAnswers.add(1);
        }
        for (int i = pageTwoMatches; i < 12; i++) {
            pageTwoAnswers.add(0);
        }
        Collections.shuffle(pageTwoAnswers);
        answers.addAll(pageOneAnswers);
        answers.addAll(pageTwoAnswers);

        //配置第一页的题目
        for (int i = 0; i < 12; i++) {
            final int index = i;
            final HxzlItem item = items.get(i);
            final Integer type = answers.get(i);
            // Binds tile i to answers[i]. The callback captures index and type so that a tap can
            // check it is on the current tile and be scored by type.
            item.setupItem(i, type, new ActionCallback() {
                @Override
                public void onAction(Object... position) {
                    // The tap is ignored unless taps are open and this tile is the highlighted
                    // one.
                    if (!answering || currentIndex != index) {
                        //游戏已经结束了，或者点击的不是当前题
                        return;
                    }
                    answering = false;
                    // Cancels the pending timeout so the time limit cannot score this tile a
                    // second time.
                    handler.removeCallbacks(timeoutTask);
                    // Type 0 means the sound did not match the picture, so tapping is right and
                    // tapping a matching tile is wrong. For example, at level 1 with a score of 0,
                    // a wrong tap gives -5, which is floored to 0.
                    if (type == 0) {
                        item.setAnswerStatus(1);
                        score += correctScore;
                    } else {
                        item.setAnswerStatus(2);
                        score += wrongScore;
                    }
                    if (score < 0) {
                        score = 0;
                    }
                    scoreText.setText(score + "");
                    // After 700 ms timeoutTask runs; judgeAnswer returns 0 for this already-marked
                    // tile, so no score is added, and the next tile is scheduled another 700 ms
                    // later.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            timeoutTask.run();
                        }
                    }, 700);
                }
            });
        }

        //倒计时
        startPage.setVisibility(VISIBLE);
        // Each countdown step posts the next one a second later on the same handler, so
        // removeCallbacksAndMessages in startGame cancels the countdown at whichever step is
        // pending.
        startCountdownText.setText("3");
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
                                startPage.setVisibility(GONE);
                                startCountdownText.setText("");
                                pageOne.setVisibility(VISIBLE);
                                pageTwo.setVisibility(GONE);
                                //播放第一次的语音
                                SoundManager.getInstance().play(getContext(), R.raw.hxzl_intro1, new SoundManager.OnPlayCompleteListener() {
                                    @Override
                                    public void onPlayComplete(int soundId) {
                                        SoundManager.getInstance().play(getContext(), R.raw.hxzl_intro2, new SoundManager.OnPlayCompleteListener() {
                                            @Override
                                            public void onPlayComplete(int soundId) {
                                                currentIndex = -1;
                                                timeoutTask.run();
                                            }
                                        });
                                    }
                                });
                            }
                        }, 1000);
                    }
                }, 1000);
            }
        }, 1000);
    }


    public final void showNextItem() {
        currentIndex++;
        if (currentIndex < items.size()) {
            // Highlights the tile and plays its sound; scheduleTimeout then gives the player
            // timeLimit ms, and taps are opened only after that.
            items.get(currentIndex).setAnswerStatus(0);
            scheduleTimeout();
            answering = true;
        } else {
            // All twelve tiles of this page are done. After a one-second pause, either page two
            // starts or the round ends.
            answering = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If page one is still visible, page two has not been played yet; otherwise
                    // both pages are done.
                    if (pageOne.getVisibility() == VISIBLE) {
                        pageOne.setVisibility(GONE);
                        pageTwo.setVisibility(VISIBLE);
                        currentIndex = -1;
                        //配置第二页的题目
                        for (int i = 12; i < 24; i++) {
                            // Uses the same wiring as page one, but tiles 0 to 11 take answers 12
                            // to 23 and show labels 13 to 24. The index stays 0 to 11 so that it
                            // can be compared with currentIndex.
                            final int index = i - 12;
                            final HxzlItem item = items.get(i - 12);
                            final Integer type = answers.get(i);
                            item.setupItem(i, type, new ActionCallback() {
                                @Override
                                public void onAction(Object... position) {
                                    if (!answering || currentIndex != index) {
                                        //游戏已经结束了，或者点击的不是当前题
                                        return;
                                    }
                                    answering = false;
                                    handler.removeCallbacks(timeoutTask);
                                    if (type == 0) {
                                        item.setAnswerStatus(1);
                                        score += correctScore;
                                    } else {
                                        item.setAnswerStatus(2);
                                        score += wrongScore;
                                    }
                                    if (score < 0) {
                                        score = 0;
                                    }
                                    scoreText.setText(score + "");
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            timeoutTask.run();
                                        }
                                    }, 700);
                                }
                            });
                        }
                        // Page two starts from tile 0 once this sound ends.
                        SoundManager.getInstance().play(getContext(), R.raw.hxzl_intro3, new SoundManager.OnPlayCompleteListener() {
                            @Override
                            public void onPlayComplete(int soundId) {
                                currentIndex = -1;
                                timeoutTask.run();
                            }
                        });
                    } else {
                        // With no listener set, the round ends without reporting the score.
                        if (xlListener != null) {
                            //游戏已经结束
                            XlResultBean resultBean = new XlResultBean();
                            resultBean.setMtype("hxzl");
                            resultBean.setResult(score);
                            xlListener.onResult(resultBean);
                        }
                    }
                }
            }, 1000);
        }
    }

    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Only a real tile is scored; at -1, the start of a page, the task just advances.
            if (currentIndex >= 0 && currentIndex < items.size()) {
                answering = false;
                HxzlItem item = items.get(currentIndex);
                // judgeAnswer returns 0 for a tile that was already tapped, so only an untapped
                // tile changes the score here.
                int judge = item.judgeAnswer();
                if (judge == 1) {
                    score += correctScore;
                } else if (judge == 2) {
                    score += wrongScore;
                }
                if (score < 0) {
                    score = 0;
                }
                scoreText.setText(score + "");
                // A 700 ms pause shows the tile's result before the next tile is highlighted.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNextItem();
                    }
                }, 700);
            } else {
                showNextItem();
            }
        }
    };

    public final void scheduleTimeout() {
        // Removing the task first leaves at most one timeout pending.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeLimit);
    }

    public void release() {
        // Clears every countdown, timeout and advance task posted on this handler, so none of them
        // runs after this call.
        handler.removeCallbacksAndMessages(null);
    }


}
