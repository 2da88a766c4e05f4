/*
 * A timed view in which the player first taps randomly placed numbers in ascending order and then
 * picks their sum from four options. startGame sets the scoring and time limit from the level,
 * shows a 3-2-1 countdown, and then starts both the once-a-second tick and the first round.
 * nextRound fills the board and installs tap listeners. After the last tap, the answer page
 * appears, and handleAnswer scores the choice and loops back to nextRound after a delay. The
 * canClick flag, the score and the main-thread handler are shared by all of these steps. When
 * elapsedSeconds reaches timeLimit, finishGame cancels every pending post and reports the score to
 * the optional listener.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.XlResultBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.OnViewClickListener;
import unnamed.SoundManager;
import unnamed.XlResultListener;

/**
 * 计算反应
 */
public class JiSuanFanYingView extends FitSizeFrameLayout {

   /**
    * Both the tick handler and updateTimeBar write the remaining seconds here, with an "s" suffix.
    */
   private TextView gameTimeText; //游戏剩余时间
    /**
     * updateTimeBar casts the layout params of both bars to LinearLayout.LayoutParams, so the
     * layout must place both bars in a LinearLayout.
     */
    private View remainingProgressView; //时间进度
    private View elapsedProgressView; //时间进度

    /**
     * Shows "--" until the first scoring event of a game, and the clamped score after that.
     */
    private TextView scoreText;

    private TextView topDes1Text; //描述
    private TextView topDes2Text; //描述

    /**
     * Visible while numbers are being tapped and hidden while the answer page is showing. The two
     * are always swapped together.
     */
    private LinearLayout geziContainer;
    /**
     * Holds the 20 number views in the order initView adds them. Each round, nextRound shuffles
     * the indices 0..19 to choose which views receive numbers.
     */
    private List<FitSizeTextView> geziViews=new ArrayList<>();

    /**
     * The four-option answer page. It is shown only between the last correct tap and the handling
     * of the chosen answer.
     */
    private LinearLayout dtPageLayout;
    private FitSizeFrameLayout answerLayout1;
    private FitSizeFrameLayout answerLayout2;
    private FitSizeFrameLayout answerLayout3;
    private FitSizeFrameLayout answerLayout4;
    private FitSizeTextView answerText1;
    private FitSizeTextView answerText2;
    private FitSizeTextView answerText3;
    private FitSizeTextView answerText4;
    private ImageView answerIcon1;
    private ImageView answerIcon2;
    private ImageView answerIcon3;
    private ImageView answerIcon4;

    private FrameLayout startCountdownLayout;//开始倒计时
    private TextView startCountdownText;//开始倒计时文字

    /**
     * Bound to the main looper, so tick messages and every delayed Runnable run on the UI thread.
     * removeCallbacksAndMessages(null) cancels both kinds at once.
     */
    private Handler handler;

    private int difficulty;//难度
    /**
     * startGame resets this to 0 and nextRound increments it first, so the first round is 1. From
     * round 4 onward, rounds use more numbers and a higher reward.
     */
    private int roundIndex;//当前轮次

    /**
     * Sum of the numbers placed this round. It is compared as a string with the option texts.
     */
    private int currentSum;//当前轮总合
    /**
     * Number of correct taps so far in this round. It also indexes the next expected value in the
     * sorted list.
     */
    private int clickCount;//已经点击数量

    /**
     * Input lock shared by number taps and answer taps. Each handler clears it on entry and sets
     * it again only when the next input is allowed. It stays false during the countdown, during
     * feedback delays and after the game ends.
     */
    private boolean canClick;

    private int score;//当前分数
    private int clickRightScore;//点击一个数字的加分
    private int clickWrongScore;//点击一个数字的扣分
    /**
     * startGame sets this, but nextRound overwrites it at the start of every round based on
     * difficulty and roundIndex.
     */
    private int roundRightScore;//一轮的正确加分
    private int roundWrongScore;//一轮的扣分错误

    /**
     * Length of the game in seconds, counted against elapsedSeconds.
     */
    private int timeLimit;//游戏限时
    private int elapsedSeconds; //当前进行时长(s)-已经用的时间

    public JiSuanFanYingView(Context context) {
        this(context,null);
    }

    public JiSuanFanYingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public JiSuanFanYingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The handler is created before initView so that it exists before any view can post to it.
        handler=new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each message of this kind is one second. It advances elapsedSeconds, refreshes
                // the time text and the bars, and then either re-arms the next tick or ends the
                // game.
                if(msg.what==102){
                    elapsedSeconds++;
                    if(gameTimeText!=null) gameTimeText.setText(Math.max(0,(timeLimit-elapsedSeconds))+"s");
                    updateTimeBar();
                    // Ticks re-arm themselves one at a time. At level 1, for example, the 90th
                    // tick finds elapsedSeconds equal to 90, so it stops the timer and calls
                    // finishGame instead of scheduling another tick.
                    if(elapsedSeconds<timeLimit){
                        scheduleTick();
                    }else{
                        stopTimer();
                        finishGame();
                    }
                }
            }
        };
        initView(context);
    }

    private void initView(Context context) {
        // Lets child views draw outside this view's bounds.
        setClipChildren(false);
        // Inflated without a parent and then added to this view, filling it in both directions.
        View rootView= View.inflate(context, R.layout.view_jisuanfanying,null);

        //游戏时间
        gameTimeText=rootView.findViewById(R.id.tv_game_time);
        remainingProgressView=rootView.findViewById(R.id.view_progress1);
        elapsedProgressView=rootView.findViewById(R.id.view_progress2);

        scoreText=rootView.findViewById(R.id.tv_score);

        topDes1Text=rootView.findViewById(R.id.tv_top_des1);
        topDes2Text=rootView.findViewById(R.id.tv_top_des2);

        geziContainer=rootView.findViewById(R.id.ll_gezi_container);
        // The order of these calls fixes the view at each index from 0 to 19. The casts require
        // these ids to be FitSizeTextView in the layout.
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi1));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi2));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi3));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi4));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi5));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi6));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi7));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi8));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi9));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi10));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi11));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi12));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi13));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi14));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi15));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi16));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi17));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi18));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi19));
        geziViews.add((FitSizeTextView) rootView.findViewById(R.id.tv_gezi20));

        dtPageLayout=rootView.findViewById(R.id.ll_dt_page);
        answerLayout1=rootView.findViewById(R.id.fl_answer1);
        answerLayout2=rootView.findViewById(R.id.fl_answer2);
        answerLayout3=rootView.findViewById(R.id.fl_answer3);
        answerLayout4=rootView.findViewById(R.id.fl_answer4);
        answerText1=rootView.findViewById(R.id.tv_answer1);
        answerText2=rootView.findViewById(R.id.tv_answer2);
        answerText3=rootView.findViewById(R.id.tv_answer3);
        answerText4=rootView.findViewById(R.id.tv_answer4);
        answerIcon1=rootView.findViewById(R.id.iv_answer1);
        answerIcon2=rootView.findViewById(R.id.iv_answer2);
        answerIcon3=rootView.findViewById(R.id.iv_answer3);
        answerIcon4=rootView.findViewById(R.id.iv_answer4);

        // All four options share one listener, and handleClick tells them apart by view id.
        answerLayout1.setOnClickListener(clickListener);
        answerLayout2.setOnClickListener(clickListener);
        answerLayout3.setOnClickListener(clickListener);
        answerLayout4.setOnClickListener(clickListener);

        //开始倒计时
        startCountdownLayout=rootView.findViewById(R.id.fl_start_djs_page);
        startCountdownText=rootView.findViewById(R.id.tv_start_djs);


        addView(rootView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    }

    /**
     * Instance field initializers run after super() and before the constructor body, so this
     * listener is already set when initView registers it.
     */
    private OnViewClickListener clickListener=new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            handleClick(view);
        }
    };
    /**
     * Maps a tapped option to its layout, text and icon. Any other id does nothing.
     */
    private void handleClick(View view){
        int viewId=view.getId();
        if(viewId==R.id.fl_answer1){//选项1
            handleAnswer(answerLayout1,answerText1,answerIcon1);
        }else if(viewId==R.id.fl_answer2){//选项2
            handleAnswer(answerLayout2,answerText2,answerIcon2);
        }else if(viewId==R.id.fl_answer3){//选项3
            handleAnswer(answerLayout3,answerText3,answerIcon3);
        }else if(viewId==R.id.fl_answer4){//选项4
            handleAnswer(answerLayout4,answerText4,answerIcon4);
        }
    }

    private void handleAnswer(FitSizeFrameLayout answerLayout, FitSizeTextView answerTextView, ImageView iconView){
        // Blocks double taps and taps on other options until the next round turns input back on.
        if(!canClick) return;
        canClick=false;
        String answerText=answerTextView.getText().toString().trim();
        // Shared by both outcomes. It swaps the answer page back to the board, clears the board
        // and starts the next round.
        Runnable nextRoundTask=new Runnable() {
            @Override
            public void run() {
                dtPageLayout.setVisibility(GONE);
                geziContainer.setVisibility(VISIBLE);
                resetBoard();
                nextRound();
            }
        };
        // Compares as strings. For a currentSum of 17, "17" must equal the trimmed option text.
        if((""+currentSum).equals(answerText)){//正确
            iconView.setImageResource(R.mipmap.game_jsfx_right);
            answerLayout.setBackgroundColor(Color.parseColor("#b2d7fc"));
            answerTextView.setBackgroundColor(Color.parseColor("#8fe246"));
            SoundManager.getInstance().play(getContext(), R.raw.answer_right);
            score+=roundRightScore;
            // After a correct choice, the next round starts after 500 ms.
            handler.postDelayed(nextRoundTask,500L);
        }else{//错误
            iconView.setImageResource(R.mipmap.game_jsfx_wrong);
            answerLayout.setBackgroundColor(Color.parseColor("#ffc2d3"));
            answerTextView.setBackgroundColor(Color.parseColor("#ff85a7"));
            SoundManager.getInstance().play(getContext(), R.raw.answer_error);
            score+=roundWrongScore;

            //展示答案
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FitSizeFrameLayout rightLayout=null;
                    FitSizeTextView rightTextView=null;
                    ImageView rightIconView=null;
                    if((""+currentSum).equals(answerText1.getText().toString().trim())){
                        rightLayout=answerLayout1;
                        rightTextView=answerText1;
                        rightIconView=answerIcon1;
                    }else if((""+currentSum).equals(answerText2.getText().toString().trim())){
                        rightLayout=answerLayout2;
                        rightTextView=answerText2;
                        rightIconView=answerIcon2;
                    }else if((""+currentSum).equals(answerText3.getText().toString().trim())){
                        rightLayout=answerLayout3;
                        rightTextView=answerText3;
                        rightIconView=answerIcon3;
                    }else if((""+currentSum).equals(answerText4.getText().toString().trim())){
                        rightLayout=answerLayout4;
                        rightTextView=answerText4;
                        rightIconView=answerIcon4;
                    }
                    // If no option text matches the sum, nothing is highlighted, but the round
                    // still advances.
                    if(rightLayout!=null){
                        rightIconView.setImageResource(R.mipmap.game_jsfx_right);
                        rightLayout.setBackgroundColor(Color.parseColor("#b2d7fc"));
                        rightTextView.setBackgroundColor(Color.parseColor("#8fe246"));
                    }
                    handler.postDelayed(nextRoundTask,500L);
                }
            },500L);
        }
        // Runs right away, before the delayed posts. For example, a score of 5 plus
        // roundWrongScore (-8) gives -3, which is clamped to 0.
        if(score<0) score=0;
        scoreText.setTextColor(Color.parseColor("#010204"));
        scoreText.setText(""+score);
    }

    private XlResultListener resultListener;
    /**
     * Reached from the tick when time runs out. Removing every callback also drops any queued
     * nextRoundTask or countdown step, so no round starts after the result is reported. The report
     * is skipped if no listener is set.
     */
    private void finishGame() {
        canClick=false;
        handler.removeCallbacksAndMessages(null);
        if(resultListener!=null){
            XlResultBean resultBean=new XlResultBean();
            resultBean.setMtype("jisuan_fy");
            resultBean.setResult(score);
            resultListener.onResult(resultBean);
        }
    }

    /**
     * Stores the result listener. A null value means finishGame reports nothing.
     */
    public void setOnXlListener(XlResultListener xlListener){
        this.resultListener=xlListener;
    }

    /**
     * The true sum always goes in first. Decoys come from reshuffling numberList in place and
     * summing its first chooseCount entries, and a sum is added only if it is not already an
     * option. For example, with a true sum of 15, a draw of 3, 9 and 4 adds "16", while a draw
     * that totals 15 is skipped. The loop runs until there are four distinct strings, and a final
     * shuffle lets the correct one land in any slot.
     */
    private List<String> buildOptions(ArrayList<Integer> numberList, int chooseCount, int sum){
        List<String> optionList=new ArrayList<>();
        optionList.add(""+sum);
        while(optionList.size()<4){
            Collections.shuffle(numberList);
            int tempSum=0;
            for(int i=0;i<chooseCount;i++){
                tempSum+=numberList.get(i);
            }
            if(!optionList.contains(""+tempSum)) optionList.add(""+tempSum);
        }
        Collections.shuffle(optionList);
        return optionList;
    }

    /**
     * Any level other than 1 to 4 takes the last branch. This method resets the score, the time
     * bar and the board, then starts a countdown of about three seconds before the first round.
     */
    public void startGame(int level) {
        // Taps during the countdown are ignored.
        canClick=false;
        difficulty=level;
        score=0;//当前分数
        clickRightScore=5;//点击一个数字的加分
        clickWrongScore=-3;//点击一个数字的扣分
        roundWrongScore=-8;//一轮的扣分错误
        // Time limits are 90 s for level 1, 80 s for levels 2 and 3, and 70 s otherwise.
        if(level==1){
            roundRightScore=10;//一轮的正确加分
            timeLimit=90;//游戏限时(90s)
        }else if(level==2){
            roundRightScore=10;//一轮的正确加分
            timeLimit=80;//游戏限时(80s)
        }else if(level==3){
            roundRightScore=20;//一轮的正确加分
            timeLimit=80;//游戏限时(80s)
        }else if(level==4){
            roundRightScore=20;//一轮的正确加分
            timeLimit=70;//游戏限时(70s)
        }else{
            roundRightScore=30;//一轮的正确加分
            timeLimit=70;//游戏限时(70s)
        }
        scoreText.setTextColor(Color.parseColor("#818497"));
        scoreText.setText("--");

        // With zero seconds elapsed, the bar weights are timeLimit and 0, so the remaining bar
        // fills the whole width.
        elapsedSeconds=0;
        updateTimeBar();

        topDes1Text.setText("从小到大");
        topDes2Text.setText("依次点击数字");

        resetBoard();
        geziContainer.setVisibility(VISIBLE);
        dtPageLayout.setVisibility(GONE);

        startCountdownLayout.setVisibility(VISIBLE);
        // Zeroed so that the first nextRound makes it 1.
        roundIndex=0;
        startCountdownText.setText("3");
        // Three nested one-second posts show 3, 2 and 1. At the third second, the overlay is
        // hidden and the tick and first round begin. The tick is scheduled first, so the first
        // second is counted one second after the round appears.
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
                                startCountdownLayout.setVisibility(GONE);
                                startCountdownText.setText("");
                                scheduleTick();
                                nextRound();
                            }
                        },1000L);
                    }
                },1000L);
            }
        },1000L);
    }

    /**
     * Clears the text of all 20 number views and the four options, restores their default colors
     * and icons, and zeroes the sum and tap count. The old tap listeners stay in place until
     * nextRound replaces them. Because the views now have empty text, those listeners ignore any
     * taps.
     */
    private void resetBoard(){
        for(int i=0;i<geziViews.size();i++){//格子
            FitSizeTextView tv=geziViews.get(i);
            tv.setText("");
            tv.setTextColor(Color.parseColor("#ffffff"));
            tv.setBackgroundColor(Color.parseColor("#65b0f9"));
        }

        //答题
        answerLayout1.setBackgroundColor(Color.parseColor("#b2d7fc"));
        answerLayout2.setBackgroundColor(Color.parseColor("#b2d7fc"));
        answerLayout3.setBackgroundColor(Color.parseColor("#b2d7fc"));
        answerLayout4.setBackgroundColor(Color.parseColor("#b2d7fc"));
        answerText1.setBackgroundColor(Color.parseColor("#3193f4"));
        answerText2.setBackgroundColor(Color.parseColor("#3193f4"));
        answerText3.setBackgroundColor(Color.parseColor("#3193f4"));
        answerText4.setBackgroundColor(Color.parseColor("#3193f4"));
        answerText1.setText("");
        answerText2.setText("");
        answerText3.setText("");
        answerText4.setText("");
        answerIcon1.setImageDrawable(null);
        answerIcon2.setImageDrawable(null);
        answerIcon3.setImageDrawable(null);
        answerIcon4.setImageDrawable(null);

        currentSum=0;//当前轮总合
        clickCount=0;//已经点击数量
    }

    /**
     * Picks the count and range of numbers from difficulty and roundIndex, places them on random
     * views, builds the options, and installs listeners bound to this round's sorted list. Input
     * is enabled only at the end.
     */
    private void nextRound(){
        roundIndex++;
        int numCount;//随机个数
        int maxNumber;//生成x以内的数字
        // Ranges and counts, for rounds 1 to 3 and then round 4 onward. Level 1: numbers 1..9, 3
        // then 4. Level 2: 1..12, 3 then 4. Level 3: 1..12, 4 then 5. Level 4: 1..15, 4 then 5.
        // Other levels: 1..20, 5 then 6. The reward rises by 10 from round 4, for example from 20
        // to 30 at level 3.
        if(difficulty==1){
            maxNumber=9;
            if(roundIndex>3){
                roundRightScore=20;
                numCount=4;
            }else{
                roundRightScore=10;
                numCount=3;
            }
        }else if(difficulty==2){
            maxNumber=12;
            roundRightScore=10;
            if(roundIndex>3){
                roundRightScore=20;
                numCount=4;
            }else{
                roundRightScore=10;
                numCount=3;
            }
        }else if(difficulty==3){
            maxNumber=12;
            roundRightScore=20;
            if(roundIndex>3){
                numCount=5;
                roundRightScore=30;
            }else{
                numCount=4;
            }
        }else if(difficulty==4){
            maxNumber=15;
            roundRightScore=20;
            if(roundIndex>3){
                numCount=5;
                roundRightScore=30;
            }else{
                numCount=4;
            }
        }else{
            maxNumber=20;
            roundRightScore=30;
            if(roundIndex>3){
                numCount=6;
                roundRightScore=40;
            }else{
                numCount=5;
            }
        }
        // Shuffling 1..maxNumber and taking the first numCount entries gives distinct random
        // numbers.
        ArrayList<Integer> numberList=new ArrayList<>();
        for(int i=1;i<=maxNumber;i++){//生成x以内的数字
            numberList.add(i);
        }
        Collections.shuffle(numberList);

        List<Integer> chooseNumList=new ArrayList<>();
        // numCount must not exceed maxNumber. The largest case here is 6 numbers from 1..20.
        for(int i=0;i< numCount;i++){//随机选择的数字
            chooseNumList.add(numberList.get(i));
        }

        // Taking the first entries of shuffled indices 0..19 puts each number on a different view,
        // so no view holds two numbers.
        List<Integer> chooseIndexList=new ArrayList<>();
        for(int i=0;i<geziViews.size();i++) chooseIndexList.add(i);
        Collections.shuffle(chooseIndexList);

        // For example, placing 7, 2 and 5 makes currentSum 14.
        currentSum=0;
        for(int i=0;i<chooseNumList.size();i++){
            int index=chooseIndexList.get(i);
            FitSizeTextView tv=geziViews.get(index);
            Integer num=chooseNumList.get(i);
            tv.setText(""+num);
            tv.setBackgroundColor(Color.parseColor("#8fe246"));
            currentSum+=num;
        }

        //选项
        List<String> optionList=buildOptions(numberList,numCount,currentSum);
        answerText1.setText(optionList.get(0));
        answerText2.setText(optionList.get(1));
        answerText3.setText(optionList.get(2));
        answerText4.setText(optionList.get(3));

        //已经点击数量
        clickCount=0;
        List<Integer> sortedNumList=new ArrayList<>();
        sortedNumList.addAll(chooseNumList);
        // The chosen numbers are distinct because they come from a shuffled 1..maxNumber list, so
        // sorting gives one unambiguous tap order. For example, 7, 2, 5 must be tapped as 2, 5, 7.
        Collections.sort(sortedNumList);

        //添加点击事件
        for(int i=0;i<geziViews.size();i++){
            // Each listener replaces the one from the previous round and captures this round's
            // sortedNumList.
            FitSizeTextView geziTextView=geziViews.get(i);
            geziTextView.setOnClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Locks input while this tap is judged. Every early return below releases the
                    // lock.
                    if(!canClick) return;
                    canClick=false;
                    String text=geziTextView.getText().toString().trim();
                    // A view holding no number this round does nothing.
                    if(TextUtils.isEmpty(text)){
                        canClick=true;
                        return;
                    }
                    // Once every number has been tapped, further taps are ignored until the answer
                    // page appears.
                    if(clickCount>= sortedNumList.size()){
                        canClick=true;
                        return;
                    }
                    // Taps on values below the next expected one are ignored at no cost. These are
                    // numbers already tapped, which keep their text. For example, with 2, 5, 7 and
                    // one correct tap, 5 is expected: tapping 2 does nothing, tapping 7 costs 3
                    // points, and tapping 5 advances.
                    int currentNum= sortedNumList.get(clickCount);
                    if(currentNum>Integer.parseInt(text)){
                        canClick=true;
                        return;
                    }
                    if((""+currentNum).equals(text)){//正确
                        // A correct tap adds clickRightScore (5) and recolors the view as tapped.
                        clickCount++;
                        score+=clickRightScore;
                        SoundManager.getInstance().play(getContext(),R.raw.answer_right);
                        geziTextView.setTextColor(Color.parseColor("#4fa3f6"));
                        geziTextView.setBackgroundColor(Color.parseColor("#3193f4"));
                    }else{//错误
                        // A wrong tap subtracts 3 points and leaves the view unchanged.
                        score+=clickWrongScore;
                        SoundManager.getInstance().play(getContext(),R.raw.answer_error);
                    }
                    // Clamped at zero after every tap, as in handleAnswer.
                    if(score<0) score=0;
                    scoreText.setTextColor(Color.parseColor("#010204"));
                    scoreText.setText(""+score);

                    // After the last number, input stays locked for 500 ms. Then the prompt
                    // changes, the answer page replaces the board, and answer taps are enabled.
                    if(clickCount>= sortedNumList.size()){//全部数字已点击完
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                topDes1Text.setText("计算");
                                topDes2Text.setText("上一步数字的总和");

                                dtPageLayout.setVisibility(VISIBLE);
                                geziContainer.setVisibility(GONE);

                                canClick=true;
                            }
                        },500L);
                    }else{
                        canClick=true;
                    }
                }
            });
        }
        // Enabled only after the numbers, options and listeners are all in place.
        canClick=true;
    }

    /**
     * Removing any pending tick before queuing a new one keeps at most one tick in the queue, so
     * repeated calls do not make the clock run faster. A null handler makes this a no-op.
     */
    private void scheduleTick() {//安排下一次的进度更新
        if(handler==null) return;
        handler.removeMessages(102);
        handler.sendEmptyMessageDelayed(102,1000);
    }

    /**
     * The two bars split the width by weight: remaining seconds go to remainingProgressView and
     * elapsed seconds to elapsedProgressView. For example, with a 90 s limit after 30 s the weights
     * are 60 and 30, so the remaining bar takes two thirds.
     */
    private void updateTimeBar() {//更新时间进度条
        // Clamped so the weights never go negative if elapsedSeconds runs past timeLimit.
        int leftSeconds=Math.max(0,(timeLimit-elapsedSeconds));
        int passedSeconds=Math.max(0,elapsedSeconds);
        LinearLayout.LayoutParams params;
        params= (LinearLayout.LayoutParams) remainingProgressView.getLayoutParams();
        params.weight=leftSeconds;
        remainingProgressView.setLayoutParams(params);
        params= (LinearLayout.LayoutParams) elapsedProgressView.getLayoutParams();
        params.weight=passedSeconds;
        elapsedProgressView.setLayoutParams(params);
        gameTimeText.setText(""+leftSeconds+"s");
    }

    /**
     * Removes only tick messages. Delayed Runnables, such as round transitions, still run.
     */
    private void stopTimer(){
        if(handler==null) return;
        handler.removeMessages(102);
    }

    /**
     * Cancels every pending tick and delayed Runnable, which stops the timer, the countdown and
     * round transitions. Unlike finishGame, it reports no result.
     */
    public void release(){
        handler.removeCallbacksAndMessages(null);
    }

}
