/*
 * Runs a timed reaction game: after a three-second countdown, each round flashes cards about once
 * per second, each pairing a fixed left shape with a changing right one, and the player must tap
 * the button when both sides match. Rounds are chained on the main-thread handler by
 * scheduleRoundStart, which deals and shuffles the cards, starts a CountDownTimer that calls
 * showNextCard, and reports progress to the listener. onButtonClick records the reaction time, or
 * 1000 ms on a wrong tap, then plays a match or mismatch animation whose end schedules the next
 * round. Once currentLevel passes totalLevels, the collected times go to the result listener, and
 * releaseAnimations stops every pending step.
 */
package com.lz.localgamefylxl.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.ActionBean;
import com.lz.localgamefylxl.bean.XlResultBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import unnamed.OnViewClickListener;
import unnamed.XlResultListener;

public class TxdyView extends FitSizeFrameLayout {

    /**
     * Forwards clicks to onViewClicked; initViews attaches it to the tap button.
     */
    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            onViewClicked(view);
        }
    };

    public FrameLayout imagesLayout;
    public ImageView leftImage;
    public ImageView rightImage;
    public LinearLayout lostLayout;
    public ImageView okImage;
    public ImageView clickButton;
    public LinearLayout startContent;
    public TextView countdownText;

    /**
     * Bound to the main looper so the countdown steps and round starts run on the UI thread, and
     * releaseAnimations can drop them all with one call.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Number of rounds per game; startCountdown overwrites the default of 5.
     */
    public int totalLevels = 5;
    /**
     * 1-based number of the next round to start; scheduleRoundStart increments it right after
     * starting a round, so it reaches totalLevels + 1 after the last one, which ends the game.
     */
    public int currentLevel = 1;
    /**
     * Set by showNextCard when the card on screen has equal sides; decides whether a tap counts as
     * success.
     */
    public boolean matched;
    /**
     * Time in ms when the matching card appeared; the reaction time is measured from it.
     */
    public long startTime;
    /**
     * One entry per tapped round: reaction ms on success, 1000 on failure; cleared at the start of
     * each game.
     */
    public List<Long> timeList = new ArrayList<>();

    public List<Card> cards = new ArrayList<>();
    /**
     * Index into cards of the card currently shown; it stops advancing once the matching card is
     * reached.
     */
    public int cardIndex = 0;
    public int cardCount = 0;
    public CountDownTimer countDownTimer;
    public XlResultListener xlCallback;

    /**
     * True only while a round's cards are playing; onButtonClick clears it first, so a second tap
     * before the next round starts is ignored.
     */
    public boolean playing;
    /**
     * Parent-relative positions cached once per game by cacheImagePositions and used as the base
     * for every card translation.
     */
    public float centerX;
    public float leftStartX;
    public float rightStartX;
    /**
     * The match or mismatch animation started last; releaseAnimations cancels it.
     */
    public AnimatorSet cardAnimator;

    public TxdyView(Context context) {
        this(context, null);
    }

    public TxdyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TxdyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setOnXlListener(XlResultListener callback) {
        this.xlCallback = callback;
    }

    /**
     * Shows 3, 2, 1 at one-second steps, then clears the text and starts the game about three
     * seconds after the call; each step is posted on handler, so releaseAnimations can cancel the
     * chain at any step.
     */
    public void startCountdown(int levels) {
        this.totalLevels = levels;
        startContent.setVisibility(View.VISIBLE);
        clickButton.setVisibility(View.GONE);
        imagesLayout.setVisibility(GONE);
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
                                startNewGame();
                            }
                        }, 1000);
                    }
                }, 1000);
            }
        }, 1000);
    }

    public final void initViews(Context context) {
        setClipChildren(false);
        // Inflated without a parent and then added as a child that fills this view.
        View rootView = inflate(context, R.layout.view_txdy, null);
        imagesLayout = rootView.findViewById(R.id.fl_imgs);
        leftImage = rootView.findViewById(R.id.iv_left_img);
        rightImage = rootView.findViewById(R.id.iv_right_img);
        lostLayout = rootView.findViewById(R.id.ll_lost);
        okImage = rootView.findViewById(R.id.iv_ok);
        clickButton = rootView.findViewById(R.id.iv_btn_click);
        clickButton.setOnClickListener(clickListener);

        startContent = rootView.findViewById(R.id.ll_start_content);
        countdownText = rootView.findViewById(R.id.tv_start_djs);

        addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public final void onViewClicked(View v) {
        if (v.getId() == R.id.iv_btn_click) {
            onButtonClick();
        }
    }

    /**
     * Handles a tap during a round. On a match, the time since the matching card appeared is
     * stored, both cards slide together and the next round follows after the OK mark. Otherwise
     * 1000 ms is stored, the lost layout shows, the card timer stops and the mismatch animation
     * plays before the next round.
     */
    public void onButtonClick() {
        if (!playing) {
            return;
        }
        playing = false;

        if (matched) {
            // Success
            long cost = System.currentTimeMillis() - startTime;
            timeList.add(cost);
            animateMatchedCards(() -> showOkThenNext());
        } else {
            // Failed
            timeList.add(1000L);
            lostLayout.setVisibility(VISIBLE);
            // Cancelling and clearing drops the fade on the right image, so it is visible again
            // for the mismatch animation.
            rightImage.animate().cancel();
            rightImage.clearAnimation();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            animateMismatchedCards(() -> retryAfterDelay());
        }
    }

    /**
     * Slides both images so each one's left edge lands at targetX, centring them over the parent
     * with the left image's width; e.g. parent width 600 and image width 100 give targetX 250, so
     * an image starting at x 50 moves by 200 and one at x 450 by -200. The images stay there until
     * resetImages, and onEnd runs when the 500 ms set ends.
     */
    public final void animateMatchedCards(Runnable onEnd) {
        float targetX = centerX - leftImage.getWidth() / 2f;
        ObjectAnimator left = ObjectAnimator.ofFloat(leftImage, "translationX", leftImage.getTranslationX(), targetX - leftStartX);
        ObjectAnimator right = ObjectAnimator.ofFloat(rightImage, "translationX", rightImage.getTranslationX(), targetX - rightStartX);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(left, right);
        set.setDuration(500);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        cardAnimator = set;
        set.start();
    }

    /**
     * Plays three phases in sequence, about 1300 ms in all: a 400 ms slide to the centre as in
     * animateMatchedCards, a 500 ms shake where the two images move in opposite directions by 30
     * then 20 pixels, and a 400 ms return to translation 0; onEnd runs after the last phase.
     */
    public final void animateMismatchedCards(Runnable onEnd) {
        // 首先移动到中间位置
        float targetX = centerX - leftImage.getWidth() / 2f;
        ObjectAnimator leftMove = ObjectAnimator.ofFloat(leftImage, "translationX", leftImage.getTranslationX(), targetX - leftStartX);
        ObjectAnimator rightMove = ObjectAnimator.ofFloat(rightImage, "translationX", rightImage.getTranslationX(), targetX - rightStartX);
        AnimatorSet moveSet = new AnimatorSet();
        moveSet.playTogether(leftMove, rightMove);
        moveSet.setDuration(400);
        
        // 然后左右抖动
        ObjectAnimator leftShake = ObjectAnimator.ofFloat(leftImage, "translationX",
                targetX - leftStartX, targetX - leftStartX + 30, targetX - leftStartX - 30,
                targetX - leftStartX + 20, targetX - leftStartX - 20, targetX - leftStartX);
        ObjectAnimator rightShake = ObjectAnimator.ofFloat(rightImage, "translationX",
                targetX - rightStartX, targetX - rightStartX - 30, targetX - rightStartX + 30,
                targetX - rightStartX - 20, targetX - rightStartX + 20, targetX - rightStartX);
        AnimatorSet shakeSet = new AnimatorSet();
        shakeSet.playTogether(leftShake, rightShake);
        shakeSet.setDuration(500);
        shakeSet.setInterpolator(new AccelerateDecelerateInterpolator());
        
        // 最后移动回原位置
        ObjectAnimator leftReturn = ObjectAnimator.ofFloat(leftImage, "translationX", targetX - leftStartX, 0f);
        ObjectAnimator rightReturn = ObjectAnimator.ofFloat(rightImage, "translationX", targetX - rightStartX, 0f);
        AnimatorSet returnSet = new AnimatorSet();
        returnSet.playTogether(leftReturn, rightReturn);
        returnSet.setDuration(400);
        
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(moveSet, shakeSet, returnSet);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        cardAnimator = set;
        set.start();
    }

    /**
     * Starts the next round after one second; currentLevel was already advanced when this round
     * began, so the next round is the following level rather than the same one again.
     */
    private void retryAfterDelay() {
        scheduleRoundStart(1000);
    }

    /**
     * Shows the OK mark for one second; scheduleRoundStart hides it when the next round begins.
     */
    private void showOkThenNext() {
        okImage.setVisibility(VISIBLE);
        scheduleRoundStart(1000);
    }

    /**
     * Stops all pending work: view animations on both images, the card animation set, every posted
     * countdown step or round start, and the card timer.
     */
    public void releaseAnimations() {
        if (leftImage != null && leftImage.animate() != null) {
            leftImage.animate().cancel();
            leftImage.clearAnimation();
        }
        if (rightImage != null && rightImage.animate() != null) {
            rightImage.animate().cancel();
            rightImage.clearAnimation();
        }
        // Without its listener, a running card animation cannot start the next round when it ends.
        if (cardAnimator != null) {
            cardAnimator.removeAllListeners();
            cardAnimator.cancel();
        }
        // A null token removes every callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Builds a mipmap name from the shape number and the color code, e.g. shape 3 with color 2
     * gives shape_3_green, and looks it up by name; getIdentifier returns 0 when no resource has
     * that name.
     */
    public final int getShapeResId(int shape, int color) {
        String colorStr;
        switch (color) {
            case 1:
                colorStr = "darkgreen";
                break;
            case 2:
                colorStr = "green";
                break;
            case 3:
                colorStr = "red";
                break;
            case 4:
                colorStr = "blue";
                break;
            default:
                colorStr = "";
                break;
        }

        String resName = "shape_" + shape + "_" + colorStr;
        return getResources().getIdentifier(resName, "mipmap", getContext().getPackageName());
    }

    /**
     * Resets the level and the times, tells the listener the game started at level 1, then defers
     * round setup with post so the images are laid out before their positions are read.
     */
    public final void startNewGame() {
        timeList.clear();
        startContent.setVisibility(GONE);
        currentLevel = 1;
        if (xlCallback != null) {
            ActionBean actionBean = new ActionBean();
            actionBean.setAction("action_start");
            actionBean.setObject(currentLevel);
            xlCallback.onAction(actionBean);
        }
        clickButton.setVisibility(VISIBLE);
        imagesLayout.setVisibility(VISIBLE);
        leftImage.post(() -> prepareAndScheduleRound());
    }

    private void prepareAndScheduleRound() {
        // 提前计算中心位置与原始坐标
        cacheImagePositions();
        scheduleRoundStart(300);
    }

    /**
     * Reads positions once the parent has its width; getX adds the current translation, so the
     * cached values are the untranslated positions only while both translations are 0.
     */
    public final void cacheImagePositions() {
        View parent = (View) leftImage.getParent();
        int parentWidth = parent.getWidth();
        centerX = parentWidth / 2f;
        leftStartX = leftImage.getX();
        rightStartX = rightImage.getX();
    }

    /**
     * Starts a round after delay ms. It first clears the previous round's state; if every level is
     * done, it sends the times with type txyd to the listener and stops. Otherwise it deals the
     * cards and starts a timer of cardCount seconds whose ticks show one card each, e.g. 10 cards
     * give a 10000 ms timer. The progress action reports the level before currentLevel is
     * incremented.
     */
    public final void scheduleRoundStart(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                matched = false;
                startTime = 0L;
                lostLayout.setVisibility(GONE);
                okImage.setVisibility(GONE);

                if (currentLevel > totalLevels) {
                    if (xlCallback != null) {
                        XlResultBean xlResultBean = new XlResultBean();
                        xlResultBean.setMtype("txyd");
                        xlResultBean.setListTimeMx(timeList);
                        xlCallback.onResult(xlResultBean);
                    }
                    return;
                }

                // 重置UI
                resetImages();
                // 生成一轮卡牌并播放
                generateCards();
                playing = true;
                int duration = cardCount * 1000;
                // Cancels the previous timer before replacing it, so only one timer advances the
                // card list.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        showNextCard();
                    }

                    @Override
                    public void onFinish() {
                        // do nothing
                    }
                }.start();

                if (xlCallback != null) {
                    ActionBean actionBean = new ActionBean();
                    actionBean.setAction("action_add_progress");
                    actionBean.setObject(currentLevel);
                    xlCallback.onAction(actionBean);
                }
                currentLevel++;
            }
        }, delay);
    }

    public final void resetImages() {
        // 重置左右图位置与显示
        leftImage.setTranslationX(0);
        leftImage.setImageDrawable(null);
        rightImage.setTranslationX(0);
        rightImage.setImageDrawable(null);
    }

    /**
     * Deals one card whose right side copies the left, then nine with random right sides over 5
     * shapes and 4 colors, and shuffles, so the match can land at any of the ten positions. A
     * random right side equals the left with a chance of 1 in 20, so a round can hold more than
     * one match; showNextCard stops at the first.
     */
    public final void generateCards() {
        cards.clear();
        cardIndex = 0;
        cardCount = 0;
        Random random = new Random();
        int leftShape = random.nextInt(5) + 1;
        int leftColor = random.nextInt(4) + 1;
        // 第一张为相同图案
        cards.add(new Card(leftShape, leftColor, leftShape, leftColor));

        // 其余右侧图案随机
        for (int i = 0; i < 9; i++) {
            int rightShape = random.nextInt(5) + 1;
            int rightColor = random.nextInt(4) + 1;
            cards.add(new Card(leftShape, leftColor, rightShape, rightColor));
        }

        // 打乱卡牌
        Collections.shuffle(cards);
        cardCount = cards.size();
    }

    /**
     * Called on each timer tick. A matching card stops the timer, clears the fade so the right
     * image is fully visible, and starts the reaction clock without advancing cardIndex, so that
     * card stays until tapped. Any other card fades its right image out over one second and
     * advances the index. Past the last card it does nothing.
     */
    public final void showNextCard() {
        if (cardIndex >= cardCount) {
            return;
        }
        Card card = cards.get(cardIndex);
        leftImage.setImageResource(getShapeResId(card.leftShape, card.leftColor));
        rightImage.setImageResource(getShapeResId(card.rightShape, card.rightColor));

        if (card.leftShape == card.rightShape && card.leftColor == card.rightColor) {
            matched = true;
            rightImage.clearAnimation();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            startTime = System.currentTimeMillis();
            return;
        }

        AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
        alpha.setDuration(1000);
        alpha.setFillAfter(true);
        rightImage.startAnimation(alpha);
        cardIndex++;
    }

    /**
     * One card: the left image's shape and color, fixed for the whole round, and the right
     * image's, which may or may not equal them.
     */
    public static class Card {
        public final int leftShape;
        public final int leftColor;
        public final int rightShape;
        public final int rightColor;

        public Card(int leftShape, int leftColor, int rightShape, int rightColor) {
            this.leftShape = leftShape;
            this.leftColor = leftColor;
            this.rightShape = rightShape;
            this.rightColor = rightColor;
        }
    }
}
