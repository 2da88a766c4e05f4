/*
 * Runs a timed colour-word game: each round paints a colour block and shows a colour name. The
 * player taps the right button if the name matches the shown colour and the wrong button
 * otherwise. startLevel shows a 3-2-1 countdown, then resetGame shuffles colorIndices and starts
 * level 1. showNextRound hides the board for 200 ms, picks the colours and enables answering.
 * onAnswer records the reaction time, shows feedback for one second and calls nextLevel, which
 * either starts the next round or sends all the times to the listener. Every delay runs through
 * one main-thread Handler, which release clears.
 */
package com.lz.localgamefylxl.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.ActionBean;
import com.lz.localgamefylxl.bean.XlResultBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.OnViewClickListener;
import unnamed.XlResultListener;

public class YshxView extends FitSizeFrameLayout {
    private FrameLayout colorLayout;//颜色显示背景，回答错误时用于颜色闪烁
    private LinearLayout choiceLayout;//选择对和错按钮
    private LinearLayout countdownLayout;//倒计时显示
    private TextView colorPromptText;//颜色提示
    private FitSizeView maskView;//蒙层
    private LinearLayout lostLayout;//回答错误时显示
    private ImageView wrongButton;//错误选择
    private ImageView rightButton;//正确选择
    private TextView countdownText;//倒计时
    private ImageView okImage;//对错结果图标
    private XlResultListener listener;
    //对错按钮点击监听
    private OnViewClickListener clickListener=new OnViewClickListener() {

        @Override
        public void onViewClick(View v) {
            handleClick(v);
        }
    };
    private TextView startDesText;
    //此handler用于延时调用场景，例如需要在0.2秒后执行某段逻辑
    private Handler handler = new Handler(Looper.getMainLooper());
    //总共的关卡数量
    private int totalLevels=5;
    //最开始的列表是 1，2，3，4，5 在关卡开始时进行打乱，前两个值对应的关卡中颜色与提示文字相同
    private List<Integer> colorIndices = Arrays.asList(1,2,3,4,5);
    /**
     * Counts levels from 1 and is compared with the values in colorIndices. It ends at totalLevels
     * + 1 once the last answer is handled.
     */
    private int currentLevel = 1;
    //数据分析时间记录
    private List<Long> timeList = new ArrayList<>();
    /**
     * Set when a round becomes visible, not when the mask appears, so the recorded time leaves out
     * the 200 ms blank.
     */
    private long startTime;
    /**
     * True only from the moment a round is shown until its first answer, so a second tap on the
     * same round is ignored.
     */
    private boolean answering;
    //颜色映射表 中文对应16进制色号
    private static final Map<String,Integer> colorMap=new HashMap<String,Integer>(){
        {
            put("灰色",Color.parseColor("#C0C9D2"));
            put("红色",Color.parseColor("#FF6E6E"));
            put("紫色",Color.parseColor("#A576F3"));
            put("绿色",Color.parseColor("#41D285"));
            put("蓝色",Color.parseColor("#3193F4"));
            put("粉色",Color.parseColor("#FF93D0"));
            put("橙色",Color.parseColor("#FF9C53"));
            put("黄色",Color.parseColor("#FFE371"));
            put("黑色",Color.parseColor("#494949"));
        }
    };
    /**
     * Holds the keys of colorMap, and both shownColor and promptColor are taken from it, so the
     * colorMap lookups in onAnswer find both names.
     */
    private List<String> colorNames = new ArrayList<>();
    /**
     * 展示的颜色和提示文字
     */
    private String shownColor="";
    private String promptColor="";

    public YshxView(Context context) {
        this(context,null);
    }

    /**
     * 启动关卡
     * @param levels
     */
    public void startLevel(int levels){
        // Each step of the countdown is a nested one-second post, so resetGame runs about three
        // seconds after this call.
        this.totalLevels=levels;
        startDesText.setVisibility(VISIBLE);
        countdownLayout.setVisibility(VISIBLE);
        choiceLayout.setVisibility(GONE);
        colorLayout.setVisibility(GONE);
        maskView.setVisibility(GONE);
        lostLayout.setVisibility(GONE);
        //执行倒计时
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
                        },1000);
                    }
                },1000);
            }
        },1000);

    }

    public YshxView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public YshxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        //允许子视图超出边界绘制
        setClipChildren(false);
        View root=View.inflate(context, R.layout.view_yshx,null);
        maskView=root.findViewById(R.id.fz_zezao);//遮罩
        colorLayout=root.findViewById(R.id.fl_color);//展示颜色
        lostLayout=root.findViewById(R.id.ll_lost);//回答错误时显示
        colorPromptText=root.findViewById(R.id.tvColorPrompt);//展示颜色的文字
        choiceLayout=root.findViewById(R.id.ll_btn_xuanze);//选择正确和错误图标
        rightButton=root.findViewById(R.id.iv_btn_dui);//正确图标
        wrongButton=root.findViewById(R.id.iv_btn_cuo);//错误图标
        rightButton.setOnClickListener(clickListener);
        wrongButton.setOnClickListener(clickListener);
        okImage=root.findViewById(R.id.iv_ok);//对错结果图标
        countdownLayout=root.findViewById(R.id.ll_gk_txt_js);//开始倒计时
        countdownLayout.setVisibility(VISIBLE);
        startDesText=root.findViewById(R.id.tv_start_des);//开始提示
        countdownText=root.findViewById(R.id.tv_start_djs);//倒计时
        startDesText.setVisibility(VISIBLE);
        addView(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 点击事件处理
     * @param v
     */
    private void handleClick(View v) {
        int id = v.getId();
        // The right button reports answer 0 and the wrong button reports answer 1. Any other id is
        // ignored.
        if (id == R.id.iv_btn_dui) {
            onAnswer(0);
        }
        if (id == R.id.iv_btn_cuo) {
            onAnswer(1);
        }
    }

    /**
     * 回答结果
     * @param answer 0：对；1：错
     */
    public void onAnswer(int answer) {
        // An empty shownColor means no round is showing, such as during the countdown, the blank
        // mask or the feedback delay.
        if (!answering || shownColor.length() == 0 || shownColor.length() == 0) {
            return;
        }
        answering = false;
        long spendTime= SystemClock.elapsedRealtime() - startTime;
        boolean correct=false;
        // Answer 1 is correct when the name differs from the colour, and answer 0 is correct when
        // they match. For example, a 红色 block labelled 蓝色 is correct only for answer 1.
        if(answer==1 && !shownColor.equals(promptColor)){
            correct=true;
        }
        if(answer==0 && shownColor.equals(promptColor)){
            correct=true;
        }
        if(correct){
            //回答正确
            okImage.setImageResource(R.mipmap.play_img_right);
            okImage.setVisibility(VISIBLE);
            timeList.add(spendTime);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lostLayout.setVisibility(GONE);
                    okImage.setVisibility(GONE);
                    colorLayout.setVisibility(GONE);
                    nextLevel();
                }
            },1000);
        } else{
            // For example, a wrong answer after 850 ms is stored as 1850 ms.
            timeList.add(spendTime+1000);//多加1秒
            okImage.setImageResource(R.mipmap.play_img_wrong);
            okImage.setVisibility(VISIBLE);
            lostLayout.setVisibility(VISIBLE);
            //定义颜色变化
            int colorFrom = colorMap.get(shownColor);
            int colorTo = colorMap.get(promptColor);
            // The block fades from the shown colour to the colour the prompt names.
            ValueAnimator flashAnimator = ValueAnimator.ofArgb(colorFrom, colorTo);
            flashAnimator.setDuration(300); // 闪烁一次的持续时间
            flashAnimator.setRepeatCount(2); // 重复2次（共闪烁3次）

            flashAnimator.addUpdateListener(animation -> updateFlashColor(animation));

            flashAnimator.start(); // 开始闪烁动画

            // Three 300 ms runs take 900 ms, so the flash ends before this one-second callback,
            // which still cancels the animator before moving on.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lostLayout.setVisibility(GONE);
                    okImage.setVisibility(GONE);
                    colorLayout.setVisibility(GONE);
                    flashAnimator.cancel();
                    nextLevel();
                }
            },1000);
        }
    }

    /**
     * 重新开始整个状态变更值
     */
    private void resetGame() {
        // 重置游戏状态
        Collections.shuffle(colorIndices);
        timeList.clear();
        colorNames.clear();
        colorNames = new ArrayList<>(colorMap.keySet());
        shownColor="";
        promptColor="";
        countdownLayout.setVisibility(GONE);
        currentLevel=1;//定位第一关
        //通知关卡变化
        if(listener!=null){
            ActionBean actionBean=new ActionBean();
            actionBean.setAction("action_start");
            actionBean.setObject(currentLevel);
            listener.onAction(actionBean);
        }
        startDesText.setVisibility(GONE);
        showNextRound();
    }


    private void showNextRound() {
        // 空白屏开始
        maskView.setVisibility(VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //开始时间记录
                startTime=SystemClock.elapsedRealtime();
                // 随机选取颜色
                Collections.shuffle(colorNames);
                //展示的颜色
                shownColor=colorNames.get(0);
                //取到打乱后的前两个索引号
                int index1 = colorIndices.get(0);
                int index2 = colorIndices.get(1);
                // Only levels 1 to 5 can match here. With 5 levels exactly two rounds are forced
                // to match, and later levels of a longer game never are.
                if(index1 == currentLevel || index2== currentLevel){
                    //当前关卡命中索引时，提示文字与颜色相同
                    promptColor=shownColor;
                }else{
                    // The second shuffle picks the name on its own, so it can still equal
                    // shownColor by chance, one time in nine with nine colours.
                    Collections.shuffle(colorNames);
                    promptColor=colorNames.get(0);
                }
                colorLayout.setBackgroundColor(colorMap.get(shownColor));
                maskView.setVisibility(GONE);
                colorLayout.setVisibility(VISIBLE);
                choiceLayout.setVisibility(VISIBLE);
                colorPromptText.setText(promptColor);//展示提示文字
                answering=true;
            }
        },200);
    }

    private void updateFlashColor(ValueAnimator animation) {
        int newColor = (int) animation.getAnimatedValue();
        colorLayout.setBackgroundColor(newColor);

    }

    /**
     * 进入下一关
     */
    private void nextLevel() {
        // Clearing the colours makes onAnswer reject taps until showNextRound picks new ones.
        shownColor="";
        promptColor="";
        currentLevel++;
        choiceLayout.setVisibility(GONE);
        // With totalLevels 5, the answer on level 5 makes currentLevel 6, which fails this test
        // and ends the game.
        if (currentLevel <= totalLevels) {
            //存在下一个关卡
            //通知关卡变化
            if(listener!=null){
                ActionBean actionBean=new ActionBean();
                actionBean.setAction("action_add_progress");
                actionBean.setObject(currentLevel);
                listener.onAction(actionBean);
            }
            showNextRound();
        } else {
            //已经通关
            if(listener!=null){
                XlResultBean resultBean=new XlResultBean();
                resultBean.setMtype("yshx");
                // timeList then holds one entry per level, in milliseconds, with any penalties
                // included.
                resultBean.setListTimeMx(timeList);
                listener.onResult(resultBean);
            }
        }
    }
    public void release() {
        // 清理资源，避免内存泄露
        handler.removeCallbacksAndMessages(null);

    }
    public void setOnXlListener(XlResultListener resultListener){
        this.listener=resultListener;
    }

}
