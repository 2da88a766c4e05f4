/*
 * Runs a timed sorting round: one of four item categories is chosen at random, ten item sounds
 * play in turn, and the player presses green for items of that category and red for the rest.
 * startLevel sets the scoring and time limit from the level, builds and shuffles the question
 * pool, and plays a category prompt whose completion starts the first question. From then on
 * nextQuestion, the timeoutTask runnable and answer pass control to one another through the
 * main-thread handler. They share questionIndex, the awaitingAnswer and timerRunning flags, and
 * the running score. After the last question the score is sent to the listener as a result bean
 * typed "sbkx".
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.XlResultBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.OnViewClickListener;
import unnamed.RandomUtil;
import unnamed.SoundManager;
import unnamed.XlResultListener;

public class SbkxView extends FitSizeFrameLayout {

    public SbkxProgressView progressView;
    public TextView scoreText;
    public ImageView greenButton;
    public ImageView redButton;
    public TextView answerTypeText;

    /**
     * Points added for a correct press and added for a wrong press or timeout; startLevel sets the
     * wrong value to a negative number for every level.
     */
    public int rightScore;
    public int wrongScore;
    /**
     * Milliseconds a question waits for a press before timeoutTask treats it as missed.
     */
    public long questionTimeout;
    public int score;
    /**
     * One-based position of the current question in questionPool; 0 means no question has been
     * shown yet, and a value past the pool size means the round is over.
     */
    public int questionIndex;
    /**
     * True only while a question is open; answer ignores presses when it is false, so a second tap
     * or a tap between questions scores nothing.
     */
    public boolean awaitingAnswer;
    /**
     * Tells timeoutTask whether it fired as a real timeout (true) or was called only to advance to
     * the next question (false).
     */
    public boolean timerRunning;
    /**
     * Category the player must pick out with the green button; it is compared with each item's
     * type.
     */
    public int category;
    public XlResultListener listener;
    /**
     * Bound to the main looper so every delayed step and the view updates it makes run on the UI
     * thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            handleClick(v);
        }
    };
    /**
     * Ten items for the current round, rebuilt by each startLevel call.
     */
    public List<SbkxItem> questionPool = new ArrayList<>();
    /**
     * Each list holds fourteen sound resources, tagged with type 0 to 3; startLevel takes the
     * chosen category from one list and the distractors from the other three.
     */
    public List<SbkxItem> animalItems = new ArrayList<>(Arrays.asList(
            new SbkxItem(0, R.raw.sbkx_dw_banma),
            new SbkxItem(0, R.raw.sbkx_dw_daxiang),
            new SbkxItem(0, R.raw.sbkx_dw_haitun),
            new SbkxItem(0, R.raw.sbkx_dw_huilang),
            new SbkxItem(0, R.raw.sbkx_dw_huli),
            new SbkxItem(0, R.raw.sbkx_dw_kongque),
            new SbkxItem(0, R.raw.sbkx_dw_lanjing),
            new SbkxItem(0, R.raw.sbkx_dw_laohu),
            new SbkxItem(0, R.raw.sbkx_dw_nainiu),
            new SbkxItem(0, R.raw.sbkx_dw_shanyang),
            new SbkxItem(0, R.raw.sbkx_dw_shayu),
            new SbkxItem(0, R.raw.sbkx_dw_shizi),
            new SbkxItem(0, R.raw.sbkx_dw_xuebao),
            new SbkxItem(0, R.raw.sbkx_dw_zongxiong)
    ));

    public List<SbkxItem> flowerItems = new ArrayList<>(Arrays.asList(
            new SbkxItem(1, R.raw.sbkx_hc_baihe),
            new SbkxItem(1, R.raw.sbkx_hc_dujuan),
            new SbkxItem(1, R.raw.sbkx_hc_guihua),
            new SbkxItem(1, R.raw.sbkx_hc_haitang),
            new SbkxItem(1, R.raw.sbkx_hc_hehua),
            new SbkxItem(1, R.raw.sbkx_hc_juhua),
            new SbkxItem(1, R.raw.sbkx_hc_lianhua),
            new SbkxItem(1, R.raw.sbkx_hc_meihua),
            new SbkxItem(1, R.raw.sbkx_hc_moli),
            new SbkxItem(1, R.raw.sbkx_hc_shaoyao),
            new SbkxItem(1, R.raw.sbkx_hc_shuixian),
            new SbkxItem(1, R.raw.sbkx_hc_yinghua),
            new SbkxItem(1, R.raw.sbkx_hc_yueji),
            new SbkxItem(1, R.raw.sbkx_hc_yulan)
    ));

    public List<SbkxItem> vegetableItems = new ArrayList<>(Arrays.asList(
            new SbkxItem(2, R.raw.sbkx_sc_baicai),
            new SbkxItem(2, R.raw.sbkx_sc_fanqie),
            new SbkxItem(2, R.raw.sbkx_sc_hongshu),
            new SbkxItem(2, R.raw.sbkx_sc_huacai),
            new SbkxItem(2, R.raw.sbkx_sc_huangdou),
            new SbkxItem(2, R.raw.sbkx_sc_huanggua),
            new SbkxItem(2, R.raw.sbkx_sc_lajiao),
            new SbkxItem(2, R.raw.sbkx_sc_luobo),
            new SbkxItem(2, R.raw.sbkx_sc_nangua),
            new SbkxItem(2, R.raw.sbkx_sc_qiezi),
            new SbkxItem(2, R.raw.sbkx_sc_tudou),
            new SbkxItem(2, R.raw.sbkx_sc_wandou),
            new SbkxItem(2, R.raw.sbkx_sc_yangcong),
            new SbkxItem(2, R.raw.sbkx_sc_zhusun)
    ));

    public List<SbkxItem> fruitItems = new ArrayList<>(Arrays.asList(
            new SbkxItem(3, R.raw.sbkx_sg_caomei),
            new SbkxItem(3, R.raw.sbkx_sg_chengzi),
            new SbkxItem(3, R.raw.sbkx_sg_juzi),
            new SbkxItem(3, R.raw.sbkx_sg_liulian),
            new SbkxItem(3, R.raw.sbkx_sg_mangguo),
            new SbkxItem(3, R.raw.sbkx_sg_nignmeng),
            new SbkxItem(3, R.raw.sbkx_sg_pingguo),
            new SbkxItem(3, R.raw.sbkx_sg_putao),
            new SbkxItem(3, R.raw.sbkx_sg_shanzhu),
            new SbkxItem(3, R.raw.sbkx_sg_xiangjiao),
            new SbkxItem(3, R.raw.sbkx_sg_xigua),
            new SbkxItem(3, R.raw.sbkx_sg_yali),
            new SbkxItem(3, R.raw.sbkx_sg_yezi),
            new SbkxItem(3, R.raw.sbkx_sg_yingtao)
    ));
    // When the answer time runs out the question counts as wrong; otherwise it just moves on
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // This branch runs whenever no question is open: at the start of a round and after
            // answer has closed a question. Because it returns at once, neither case is scored.
            if (!timerRunning || questionIndex < 1 || questionIndex > questionPool.size()) {
                nextQuestion();
                return;
            }

            // Closes the question first, so a press that arrives during the 700 ms pause is
            // ignored by answer.
            awaitingAnswer = false;
            timerRunning = false;
            // questionIndex is one-based, so the current item sits at index - 1.
            SbkxItem currentItem = questionPool.get(questionIndex - 1);
            if (currentItem.type == category) {
                redButton.setImageResource(R.mipmap.sbkx_wrong);
            } else {
                greenButton.setImageResource(R.mipmap.sbkx_wrong);
            }
            // A timeout costs the same as a wrong press; the score is then clamped at zero, so on
            // level 1 a score of 0 becomes -5 and is reset to 0.
            score = score + wrongScore;
            SoundManager.getInstance().play(getContext(), R.raw.answer_error);
            if (score < 0) score = 0;
            scoreText.setText(score+"");
            // The pause leaves the mark and the error sound in place before the next question
            // resets the buttons.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextQuestion();
                }
            }, 700);
        }
    };

    public SbkxView(Context context) {
        this(context, null);
    }

    public SbkxView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SbkxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOnXlListener(XlResultListener listener) {
        this.listener = listener;
    }

    /**
     * Removes every pending callback on this handler: the timeout, the 700 ms advance and the
     * delayed result delivery. A round cancelled this way never reports a result.
     */
    public void cancelTimers() {
        handler.removeCallbacksAndMessages(null);
    }

    public final void initView(Context context) {
        setClipChildren(false);
        View root = View.inflate(context, R.layout.view_sbkx, null);
        progressView = root.findViewById(R.id.view_progress);
        scoreText = root.findViewById(R.id.tv_score);
        greenButton = root.findViewById(R.id.iv_green_btn);
        redButton = root.findViewById(R.id.iv_red_btn);
        greenButton.setOnClickListener(clickListener);
        redButton.setOnClickListener(clickListener);
        answerTypeText = root.findViewById(R.id.tv_answer_type);
        addView(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void startLevel(int level) {
        // These resets come first, so a round that is restarted cannot score the previous round's
        // open question.
        awaitingAnswer = false;
        timerRunning = false;
        questionIndex = 0;
        progressView.setLevelProgress(0);

        // Higher levels give more points per correct press but take more per mistake and allow
        // less time. Any level other than 1 to 4 uses the level 5 settings.
        if (level == 1) {
            rightScore = 10;
            wrongScore = -5;
            questionTimeout = 3000;
        } else if (level == 2) {
            rightScore = 20;
            wrongScore = -12;
            questionTimeout = 2500;
        } else if (level == 3) {
            rightScore = 25;
            wrongScore = -15;
            questionTimeout = 2000;
        } else if (level == 4) {
            rightScore = 30;
            wrongScore = -20;
            questionTimeout = 1500;
        } else {
            rightScore = 35;
            wrongScore = -25;
            questionTimeout = 1000;
        }

        score = 0;
        scoreText.setText("0");
        greenButton.setImageResource(R.mipmap.sbkx_green_default);
        redButton.setImageResource(R.mipmap.sbkx_red_default);
        // Only the values 0, 1 and 2 pick a specific branch below; any other value falls through
        // to the fourth category.
        category = RandomUtil.randomInt(0, 3);

        List<SbkxItem> sameTypeItems = new ArrayList<>();
        List<SbkxItem> otherTypeItems = new ArrayList<>();
        int titleResId;

        if (category == 0) {
            sameTypeItems.addAll(animalItems);
            otherTypeItems.addAll(flowerItems);
            otherTypeItems.addAll(vegetableItems);
            otherTypeItems.addAll(fruitItems);
            titleResId = R.raw.sbkx_dw;
            answerTypeText.setText("动物");
        } else if (category == 1) {
            sameTypeItems.addAll(flowerItems);
            otherTypeItems.addAll(animalItems);
            otherTypeItems.addAll(vegetableItems);
            otherTypeItems.addAll(fruitItems);
            titleResId = R.raw.sbkx_hc;
            answerTypeText.setText("花草");
        } else if (category == 2) {
            sameTypeItems.addAll(vegetableItems);
            otherTypeItems.addAll(animalItems);
            otherTypeItems.addAll(flowerItems);
            otherTypeItems.addAll(fruitItems);
            titleResId = R.raw.sbkx_sc;
            answerTypeText.setText("蔬菜");
        } else {
            sameTypeItems.addAll(fruitItems);
            otherTypeItems.addAll(animalItems);
            otherTypeItems.addAll(flowerItems);
            otherTypeItems.addAll(vegetableItems);
            titleResId = R.raw.sbkx_sg;
            answerTypeText.setText("水果");
        }

        Collections.shuffle(sameTypeItems);
        Collections.shuffle(otherTypeItems);
        // The pick count is also the offset into the shuffled distractors, so the remaining slots
        // up to ten take distractors 0 onwards. With a count of 4, for example, the pool gets 4
        // same-category items and otherTypeItems 0 to 5.
        int sameTypePickCount = RandomUtil.randomInt(3, 6);

        // Ten questions: some of the chosen category, the rest from the other categories
        questionPool.clear();
        for (int i = 0; i < sameTypePickCount; i++) {
            questionPool.add(sameTypeItems.get(i));
        }
        for (int i = sameTypePickCount; i < 10; i++) {
            questionPool.add(otherTypeItems.get(i - sameTypePickCount));
        }
        // A final shuffle mixes the target items in among the distractors instead of leaving them
        // all at the front.
        Collections.shuffle(questionPool);

        // The first question waits until the category prompt finishes playing.
        SoundManager.getInstance().play(getContext(), titleResId, new SoundManager.OnPlayCompleteListener() {
            @Override
            public void onPlayComplete(int soundId) {
                // Calling timeoutTask while timerRunning is false takes its early branch, which
                // calls nextQuestion and so moves questionIndex from 0 to 1.
                questionIndex = 0;
                timeoutTask.run();
            }
        });
    }

    public final void nextQuestion() {
        questionIndex++;
        // After the tenth question the round ends. The result is delivered a second later, once
        // the last answer's feedback has played.
        if (questionIndex > questionPool.size()) {
            timerRunning = false;
            awaitingAnswer = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        XlResultBean xlResultBean = new XlResultBean();
                        xlResultBean.setMtype("sbkx");
                        xlResultBean.setResult(score);
                        listener.onResult(xlResultBean);
                    }
                }
            }, 1000);
            return;
        }
        // The progress view gets the one-based question number; startLevel reset it to 0.
        progressView.setLevelProgress(questionIndex);
        SbkxItem currentItem = questionPool.get(questionIndex - 1);
        SoundManager.getInstance().play(getContext(), currentItem.resId);
        greenButton.setImageResource(R.mipmap.sbkx_green_default);
        redButton.setImageResource(R.mipmap.sbkx_red_default);
        // Calling startTimer before setting the flags is fine because everything runs on the main
        // thread, so the timeout cannot fire before the flags are set.
        startTimer();
        timerRunning = true;
        awaitingAnswer = true;
    }

    public final void handleClick(View v) {
        int id = v.getId();
        // The green button reports 0 and the red button reports 1; answer compares that value
        // against the current item's category.
        if (id == R.id.iv_green_btn) {
            answer(0);
        } else if (id == R.id.iv_red_btn) {
            answer(1);
        }
    }

    public final void startTimer() {
        // Cancels any timeout still pending, so only one timeout is queued per question.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, questionTimeout);
    }

    public final void answer(int selectedType) {
        // Presses are ignored unless a question is open.
        if (!awaitingAnswer) return;

        awaitingAnswer = false;
        timerRunning = false;
        handler.removeCallbacks(timeoutTask);

        // The timeout is cancelled just above, so a question is scored at most once, either here
        // or in timeoutTask.
        SbkxItem currentItem = questionPool.get(questionIndex - 1);
        // Green is right for items of the chosen category, red for all others
        boolean isCorrectAnswer = currentItem.type == category ? selectedType == 0 : selectedType == 1;

        if (selectedType == 0) {
            if (isCorrectAnswer) {
                greenButton.setImageResource(R.mipmap.sbkx_right);
            } else {
                greenButton.setImageResource(R.mipmap.sbkx_wrong);
            }
        } else {
            if (isCorrectAnswer) {
                redButton.setImageResource(R.mipmap.sbkx_right);
            } else {
                redButton.setImageResource(R.mipmap.sbkx_wrong);
            }
        }

        // The score changes by the level's values. On level 2, for example, a wrong press at 10
        // points gives 10 - 12 = -2, which the clamp below raises to 0.
        if (isCorrectAnswer) {
            score += rightScore;
            SoundManager.getInstance().play(getContext(), R.raw.answer_right);
        } else {
            score += wrongScore;
            SoundManager.getInstance().play(getContext(), R.raw.answer_error);
        }

        if (score < 0) score = 0;
        scoreText.setText(score+"");

        // timerRunning is already false, so timeoutTask takes its early branch and only advances
        // to the next question after the pause.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeoutTask.run();
            }
        }, 700);
    }

    /**
     * An item's category type (0 to 3) paired with the raw sound resource played for it.
     */
    public class SbkxItem {
        public int type;
        public int resId;

        public SbkxItem(int itemType, int itemResId) {
            this.resId = itemResId;
            this.type = itemType;
        }
    }
}
