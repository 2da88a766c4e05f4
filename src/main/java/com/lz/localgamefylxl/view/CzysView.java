/*
 * Runs a timed color-recognition drill on a grid of colored cells: a color name is shown, the
 * player taps the cell of that color, and the reaction time of each tap is recorded.
 * startCountdown builds a 3×3 grid, counts 3-2-1 a second apart and then calls resetGame. Each
 * nextRound picks a target name, reshuffles the cell colors and stamps the start time, and
 * checkAnswer records the tap and schedules the next round a second later. Rounds, timings and the
 * click gate are shared fields, and every delayed step goes through one main-thread Handler.
 * Progress and final times go to the XlResultListener.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import unnamed.OnViewClickListener;
import unnamed.DisplayUtils;
import unnamed.SoundManager;
import unnamed.XlResultListener;

public class CzysView extends FitSizeFrameLayout {
    /**
     * Maps each displayed color name to its fill; its nine entries set how many cells can get
     * distinct colors.
     */
    public static final Map<String, Integer> COLOR_MAP = new HashMap<String, Integer>() {
        {
            put("灰色", Color.parseColor("#C0C9D2"));
            put("红色", Color.parseColor("#FF6E6E"));
            put("紫色", Color.parseColor("#A576F3"));
            put("绿色", Color.parseColor("#41D285"));
            put("蓝色", Color.parseColor("#3193F4"));
            put("粉色", Color.parseColor("#FF93D0"));
            put("橙色", Color.parseColor("#FF9C53"));
            put("黄色", Color.parseColor("#FFE371"));
            put("黑色", Color.parseColor("#494949"));
        }
    };
    public FrameLayout startButton;
    public TextView startDesc;
    public TextView countdownText;
    public TextView colorPrompt;  // 颜色提示文本
    public LinearLayout startHintLayout;
    public LinearLayout gameingLayout;
    public FrameLayout gridList;   //格子父容器

    /**
     * Grid size; startCountdown resets both to 3 before building.
     */
    public int rows = 3;
    public int columns = 3;

    /**
     * Cell views kept across builds and reused by position, so a rebuild inflates only the cells
     * that did not exist before.
     */
    public List<View> gridViews = new ArrayList<>();
    /**
     * Cells of the current build only; clearGrid empties this list while gridViews keeps the
     * views.
     */
    public List<GridCell> gridCells = new ArrayList<>(); // 游戏网格单元格
    /**
     * Rounds started so far, counting from 1 once play begins; it is also the number sent with
     * each progress action.
     */
    public int progress = 0; // 完成数量
    public int totalRounds = 5;
    /**
     * One entry per answered round, in milliseconds, with any wrong-tap penalty added; handed over
     * as the final result.
     */
    public List<Long> reactionTimes = new ArrayList<>(); // 反应时间
    public long roundStartTime = 0; //每轮开始时间
    /**
     * Gate checked by every cell listener: false from a tap until the next round starts, and after
     * the last round.
     */
    public boolean canClick = true; //防止重复点击

    /**
     * Every countdown and round step is posted here, so clearing this handler cancels all of them
     * at once.
     */
    public Handler handler = new Handler(Looper.getMainLooper()); // 主线程Handler

    /**
     * Shuffled color names; nextRound picks the target from it, and assignColors gives the cells
     * its order.
     */
    public List<String> colorNames = new ArrayList<>(); // 颜色值列表

    public String currentColorName; // 当前需要点击的颜色

    public XlResultListener xlListener;
    public OnViewClickListener gridClickListener = new OnViewClickListener() { // 格子点击监听器
        @Override
        public void onViewClick(View v) {
            handleClick(v);
        }

    };

    public CzysView(Context context) {
        this(context, null);
    }

    public CzysView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CzysView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 初始化View
     * @param context 上下文
     */
    public final void initViews(Context context) {
        setClipChildren(false);
        View inflate = View.inflate(context, R.layout.view_czys, null);
        startButton = inflate.findViewById(R.id.fl_btn_start);  //开始按钮
        startDesc = inflate.findViewById(R.id.tv_start_des);    //描述文本
        countdownText = inflate.findViewById(R.id.tv_btn_start_djs);//倒计时文本
        colorPrompt = inflate.findViewById(R.id.tvColorPrompt);  //颜色提示文本
        startHintLayout = inflate.findViewById(R.id.ll_gk_txt_js);
        gameingLayout = inflate.findViewById(R.id.ll_gk_txt_gameing);
        startHintLayout.setVisibility(View.VISIBLE);
        gameingLayout.setVisibility(View.GONE);
        gridList = inflate.findViewById(R.id.ll_gz_list);//格子父容器
        addView(inflate, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public final int dpToPx(float dp) {
        return DisplayUtils.dp2px(getContext(), dp);
    }

    public final void handleClick(View view) {
        int id = view.getId();
    }

    public void startCountdown(int rounds) {
        // rounds is how many taps are scored before the result is sent.
        totalRounds = rounds; //设置总轮数
        // 初始化网格
        rows = 3;
        columns = 3;
        buildGrid();
        // 显示开始按钮
        startButton.setVisibility(View.VISIBLE);
        gameingLayout.setVisibility(View.GONE);
        startHintLayout.setVisibility(View.VISIBLE);
        startDesc.setVisibility(View.VISIBLE);
        countdownText.setText("3");
        // Each step posts the next, so resetGame runs about 3000 ms after this call; clearing the
        // handler in between cancels whichever step is pending.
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
                                countdownText.setText(""); // 清除倒计时文本
                                resetGame();
                            }
                        }, 1_000);
                    }
                }, 1_000);
            }
        }, 1_000);
    }

    /**
     * 停止游戏
     */
    public void stopGame() {
        // 停止游戏，清除倒计时记录
        handler.removeCallbacksAndMessages(null);
        // 停止语音
        SoundManager.getInstance().stop();
    }

    //构建网格 
    public void buildGrid() {
        clearGrid(); // 清除网格
        startHintLayout.setVisibility(View.VISIBLE);
        gameingLayout.setVisibility(View.GONE);

        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        int padding = dpToPx(14); // 内边距 
        // Gaps shrink as columns grow: 13 - columns dp, which is 10 dp for the 3-column grid.
        int margin = dpToPx(13 - columns); //外边距
        // 计算格子大小,其中 columns 是列数
        int totalHorizontalPadding = padding * 2 + (columns - 1) * margin; // 计算总的水平边距
        int spaceWidth = screenWidth - totalHorizontalPadding; // 计算可用宽度
        // Integer division drops the remainder, so the cells can be a few pixels narrower than the
        // space, and realPaddingLeft splits that leftover. Example: with a 1081 px screen, 42 px
        // padding and 30 px margin, the gaps take 144 px, itemSize is 937 / 3 = 312, totalWidth is
        // 996, and the left margin is (1081 - 996 - 84) / 2 + 42 = 42.
        int itemSize = spaceWidth / columns; // 计算每个格子的大小
        //计算实际的总宽度
        int totalWidth = columns * itemSize + (columns - 1) * margin; // 计算总宽度
        //计算出真正的左外边距
        int realPaddingLeft = ((screenWidth - totalWidth) - padding * 2) / 2 + padding;
        // The grid container gets exactly the width of the cells plus gaps, with equal side
        // margins.
        FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) gridList.getLayoutParams();
        flParams.width = totalWidth;
        flParams.leftMargin = realPaddingLeft;
        flParams.rightMargin = realPaddingLeft;
        gridList.setLayoutParams(flParams);
        //开始按钮尺寸
        FrameLayout.LayoutParams bParams = (FrameLayout.LayoutParams) startButton.getLayoutParams();
        // On a 3-row grid the start button covers a cell-sized square 4 px larger than one cell;
        // otherwise it is a fixed 110 dp square.
        if (rows == 3) {
            bParams.width = bParams.height = itemSize + 4;
        } else {
            bParams.width = dpToPx(110);
            bParams.height = dpToPx(110);
        }
        startButton.setLayoutParams(bParams);
        // 设置按钮背景颜色
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#3193f4"));
        shape.setCornerRadius(DisplayUtils.dp2px(getContext(), 15));
        startButton.setBackground(shape);
        // 创建网格单元格   
        int index = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                View inflate;
                // Reuse the view at this position if an earlier build made one; clearGrid has
                // already detached it, so it can be added again.
                if (gridViews.size() > index) {
                    inflate = gridViews.get(index);
                } else {
                    inflate = View.inflate(getContext(), R.layout.view_colorcz_gezi, null);
                    gridViews.add(inflate);
                }
                index++;

                gridList.addView(inflate);
                // Cells are inflated without a parent, so these are the default FrameLayout params
                // that addView assigned. Cells are placed by margins; for example, row 1, column 2
                // sits at left 2 × (itemSize + margin) and top 1 × (itemSize + margin).
                FrameLayout.LayoutParams childParams = (FrameLayout.LayoutParams) inflate.getLayoutParams();
                childParams.width = itemSize;
                childParams.height = itemSize;
                childParams.leftMargin = (itemSize + margin) * col;
                childParams.topMargin = (itemSize + margin) * row;
                inflate.setLayoutParams(childParams);
                //是否显示
                inflate.setVisibility(View.VISIBLE);
                // A reused cell may still show the mark of a tap whose hiding step was dropped.
                inflate.findViewById(R.id.iv_panduan).setVisibility(View.GONE);
                inflate.findViewById(R.id.ll_grid_lost).setVisibility(View.GONE);
                //不响应点击
                inflate.setClickable(false);
                FrameLayout container = inflate.findViewById(R.id.ll_grid_container);
                GradientDrawable drawable = new GradientDrawable();
                // Until play starts, every cell shows the same neutral fill, so no colors are
                // visible during the countdown.
                drawable.setColor(Color.parseColor("#E6E9EE"));
                drawable.setCornerRadius(DisplayUtils.dp2px(getContext(), getRediusSize()));
                container.setBackground(drawable);
                //记录格子
                GridCell cell = new GridCell();
                // A fresh GridCell is recorded on every build; only its view is read back later.
                cell.setState(0);//设置格子状态
                cell.setClicks(0);//设置点击次数
                cell.setView(inflate);
                gridCells.add(cell);
            }
        }
    }

    /**
     * Corner radius in dp, 17 - columns, so 14 dp on the 3-column grid.
     */
    public Integer getRediusSize() {
        int showSize = 17;
        return showSize - columns;
    }

    /**
     * Only the cell list and the attached views are reset; gridViews keeps the views for reuse.
     */
    public final void clearGrid() {
        gridCells.clear();
        gridList.removeAllViews();
        gridList.setVisibility(VISIBLE);
    }

    /**
     * Begins play once the countdown ends: timings and progress restart, and nextRound opens round
     * 1. assignColors runs first so colorNames is filled before nextRound picks a target from it.
     */
    public final void resetGame() {
        startButton.setVisibility(View.GONE);
        // 初始化游戏状态
        // 清空反应时间
        reactionTimes.clear();
        assignColors(); //为每个格子分配颜色
        // 开启游戏
        canClick = true;
        progress = 0;  // 当前进度
        //开启下一轮
        nextRound();
        startHintLayout.setVisibility(View.GONE);
        startDesc.setVisibility(View.GONE);
        gameingLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 为每个格子分配一个不同的颜色
     */
    public final void assignColors() {
        colorNames.clear();
        colorNames = new ArrayList<>(COLOR_MAP.keySet());
        // A fresh shuffle on each call, so the cells change colors every round.
        Collections.shuffle(colorNames); // 随机打乱颜色
        int colorIdx = 0;
        // Each cell takes the next name in order, so the grid must have no more cells than
        // COLOR_MAP has names. With nine names on the 3×3 grid, every color appears exactly once
        // and the target is always on the board.
        for (GridCell cell : gridCells) {
            if (cell == null) {
                continue; // 跳过无效单元格
            }
            String colorName = colorNames.get(colorIdx);
            View child = cell.getView();
            FrameLayout container = child.findViewById(R.id.ll_grid_container);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(COLOR_MAP.get(colorName));
            shape.setCornerRadius(DisplayUtils.dp2px(getContext(), getRediusSize()));
            container.setBackground(shape);

            final ImageView panduanIcon = child.findViewById(R.id.iv_panduan);
            final LinearLayout lostLayout = child.findViewById(R.id.ll_grid_lost);
            // The listener captures this cell's color name and replaces the previous round's
            // listener.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!canClick) {
                        return;
                    }
                    //点击了
                    checkAnswer(colorName, panduanIcon, lostLayout);
                }
            });
            colorIdx++;
        }
    }

    /**
     * Scores one tap. A wrong color adds a 1000 ms penalty, so a wrong tap 650 ms into the round
     * is recorded as 1650. The mark, and for a miss the lost layer, stay up for one second before
     * they are hidden and the next round starts.
     */
    public final void checkAnswer(String colorName, final ImageView panduanIcon, final LinearLayout lostLayout) {
        // Set first, so a second tap during the one-second pause is ignored.
        canClick = false; // 禁止再次点击
        long milliSeconds = System.currentTimeMillis() - roundStartTime; //  当前时间与开始时间的差值
        panduanIcon.setVisibility(VISIBLE);
        if (colorName.equals(currentColorName)) {
            panduanIcon.setImageResource(R.mipmap.play_img_right);
        } else {
            milliSeconds += 1_000;
            panduanIcon.setImageResource(R.mipmap.play_img_wrong);
            lostLayout.setVisibility(VISIBLE);
        }
        reactionTimes.add(milliSeconds); // 记录反应时间
        // 切换到下一轮
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                panduanIcon.setVisibility(GONE);
                lostLayout.setVisibility(GONE);
                nextRound();
            }
        }, 1_000);
    }

    /**
     * 进行下一轮游戏
     */
    public final void nextRound() {
        // progress counts rounds already started, so with 5 rounds the sixth call, made after the
        // fifth answer, reports the five times instead of starting a round.
        if (progress >= totalRounds) {
            // 游戏结束
            canClick = false;
            if (xlListener != null) {
                XlResultBean xlResultBean = new XlResultBean();
                xlResultBean.setMtype("czys");
                xlResultBean.setListTimeMx(reactionTimes);
                xlListener.onResult(xlResultBean);
            }
        } else {
            canClick = true;
            progress++; // 增加已完成轮次
            if (xlListener != null) {
                ActionBean actionBean = new ActionBean();
                actionBean.setAction("action_add_progress");
                actionBean.setObject(progress);
                xlListener.onAction(actionBean);
            }
            // 随机选择一个颜色作为当前提示
            Random random = new Random(); // 生成随机颜色索引
            // The target is picked from the previous shuffle, before assignColors reshuffles; this
            // works because every name still appears on the board.
            currentColorName = colorNames.get(random.nextInt(colorNames.size()));
            colorPrompt.setText(currentColorName); // 设置颜色提示文本
            // 重新分配格子颜色
            assignColors();
            // Stamped after the colors are redrawn, so reaction time counts from when the new
            // board is shown.
            roundStartTime = System.currentTimeMillis(); // 记录开始时间
        }
    }

    /**
     * Receives progress actions and the final result; without a listener, rounds still run but
     * nothing is reported.
     */
    public void setOnXlListener(XlResultListener listener) {
        this.xlListener = listener;
    }

    /**
     * Per-cell record kept in gridCells; only its view is read back, by assignColors.
     */
    public class GridCell {
        public View view;
        public int state;
        public int clicks;

        public View getView() {
            return this.view;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setClicks(int clicks) {
            this.clicks = clicks;
        }

        public void setView(View view) {
            this.view = view;
        }
    }
}
