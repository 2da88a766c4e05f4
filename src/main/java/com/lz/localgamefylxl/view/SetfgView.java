/*
 * A number-order grid game: a square grid shows the numbers 1 to N in random order, and the player
 * must touch them in ascending order while a one-second clock runs. startLevel sizes and lays out
 * the cells, deals the numbers faintly, then runs a 3-2-1 countdown on the main-thread handler
 * before resetForCountdown starts the clock and binds a GridTouchListener to each cell. Each press
 * reaches onGridClicked, which checks it against the next expected number, colours the cell and
 * records the gap since the last press. The last correct number stops the clock and hands a result
 * with total time, mean and spread of gaps and error count to the listener.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.XlResultBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.OnViewClickListener;
import unnamed.ClickFilter;
import unnamed.DisplayUtils;
import unnamed.SoundManager;
import unnamed.XlResultListener;

public class SetfgView extends FitSizeFrameLayout {
    /**
     * Repeated clicks that ClickFilter judges too fast are dropped before onViewClick acts on
     * them.
     */
    public ClickFilter clickGuard = new ClickFilter();
    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            SetfgView.this.onViewClick(v);
        }
    };
    /**
     * rows and columns are always set together by startLevel to level + 2, so level 1 gives a 3x3
     * grid.
     */
    public int rows = 3;
    public int columns = 3;
    /**
     * Inflated cell views kept across layouts, so a later grid reuses them in order and inflates
     * only the views it still lacks.
     */
    public List<View> gridViews = new ArrayList<>();
    /**
     * One entry per cell placed by the latest layoutGrid, in row-major order, emptied by
     * clearGrid.
     */
    public List<GridCell> gridCells = new ArrayList<>();
    /**
     * The numbers 1 to rows*columns in random order, dealt to gridCells in list order.
     */
    public List<Integer> shuffledNumbers = new ArrayList<>();
    /**
     * The same numbers in ascending order; the entry at nextIndex is the number the player must
     * press next.
     */
    public List<Integer> sortedNumbers = new ArrayList<>();
    public GridCell selectedCell;
    /**
     * Main-looper handler that carries the clock tick (what 0x66), the countdown steps and the
     * background reset tasks.
     */
    public Handler handler;
    /**
     * Milliseconds between consecutive presses, right or wrong; n presses give n-1 entries.
     */
    public List<Long> intervals = new ArrayList<>();
    /**
     * Time of the previous press in this round, with 0 meaning there has been none yet.
     */
    public long lastClickTime = 0;
    public long elapsedSeconds;

    public XlResultListener xlListener;

    /**
     * Wrong presses in the current round, reset when a round starts.
     */
    public Integer errorCount = 0;

    public Integer nextIndex = 0;// 标记要开始点击的下一个正确编号

    /**
     * True from the end of the countdown, or a restart, until the last correct press; cell touches
     * and the restart text do nothing otherwise.
     */
    public boolean running;

    public TextView timeText;

    public LinearLayout startTipLayout;

    public LinearLayout gameLayout;

    public TextView nextNumberText;

    public FrameLayout gridLayout;

    public TextView rangeText;

    public TextView startHint;
    public FrameLayout startButton;
    public TextView countdownText;
    public TextView restartText;
    public long startTime;
    public long endTime;

    public void setOnXlListener(XlResultListener xlListener) {
        this.xlListener = xlListener;
    }

    public SetfgView(Context context) {
        this(context, null);
    }

    public SetfgView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetfgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        // Each tick adds a second, updates the label and re-arms itself, so the clock keeps
        // running until cancelTick removes the pending message.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0x66) {
                    elapsedSeconds++;
                    String timeFormat = formatTime(elapsedSeconds);
                    if (timeText != null && !TextUtils.isEmpty(timeFormat)) {
                        timeText.setText(timeFormat);
                    }
                    scheduleTick();
                }
            }
        };
    }

    public final int dp(float dp) {
        return DisplayUtils.dp2px(getContext(), dp);
    }

    /**
     * Rebuilds the grid for the current rows and columns: it clears old cells, resets the pre-game
     * panel and clock text, sizes the start button and grid container to the screen width, then
     * places one cell per position with a random blue background and a font size set by column
     * count.
     */
    public void layoutGrid() {
        clearGrid();

        // 调节布局参数
        startTipLayout.setVisibility(VISIBLE);
        gameLayout.setVisibility(GONE);

        timeText.setText("00:00:00");
        restartText.setVisibility(GONE);
        elapsedSeconds = 0;// 重置时间

        // 整个view左右个留一点空隙
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        int side = dp(14);// 左右间距14dp
        // Gaps shrink as columns grow: 3 columns give 10dp and 6 give 7dp.
        int spacing = dp(13 - columns);// 方格间距
        // For example, on a 1080px-wide screen at 3px per dp, side is 42px and 3 columns give 30px
        // spacing, so cellSize is (1080 - 84 - 60) / 3 = 312px.
        int cellSize = (screenWidth - side * 2 - (columns - 1) * spacing) / columns;// 方格宽高

        // 开始游戏按钮大小调节
        FrameLayout.LayoutParams btnParam = (FrameLayout.LayoutParams) startButton.getLayoutParams();
        // Only the 3x3 grid makes the start button match a cell, plus 4px; larger grids use a
        // fixed 110dp square.
        if (rows == 3) {
            btnParam.width = btnParam.height = cellSize + 4;// 跟方格一样
        } else {
            btnParam.width = dp(110);
            btnParam.height = dp(110);
        }
        startButton.setLayoutParams(btnParam);
        GradientDrawable bd = new GradientDrawable();
        bd.setColor(Color.parseColor("#8fe246"));
        bd.setCornerRadius(DisplayUtils.dp2px(getContext(), 15));
        startButton.setBackground(bd);

        int realWidth = columns * cellSize + (columns - 1) * spacing;
        // remain is half of the pixels lost to integer division, added to both margins to centre
        // the grid; the 312px example fills 996px exactly, so remain is 0.
        int remain = (screenWidth - realWidth - side * 2) / 2;// 实际方格开始x值

        FrameLayout.LayoutParams listParam = (FrameLayout.LayoutParams) gridLayout.getLayoutParams();
        listParam.width = realWidth;
        listParam.leftMargin = remain + side;
        listParam.rightMargin = remain + side;

        gridLayout.setLayoutParams(listParam);
        // 调节布局完成

        // 开始按照行列摆放方格
        int cellIndex = 0;// 只要替换gridViews里面的view即可
        for (int i = 0; i < rows; i++) { // 行
            for (int j = 0; j < columns; j++) { // 列
                View vi;
                if (gridViews.size() > cellIndex) {
                    vi = gridViews.get(cellIndex);
                } else {
                    vi = View.inflate(getContext(), R.layout.view_sjzyl_gezi, null);
                    gridViews.add(vi);
                }

                cellIndex++;
                // clearGrid has already removed every view from gridLayout, so a reused view can
                // be added again here.
                gridLayout.addView(vi);

                // The params are read after addView because a view inflated with a null root has
                // none, and addView supplies the FrameLayout defaults that this cast relies on.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vi.getLayoutParams();
                params.width = cellSize;
                params.height = cellSize;
                // All cells share one FrameLayout and are placed only by margins: cell (i, j) sits
                // at ((spacing + cellSize) * j, (spacing + cellSize) * i).
                params.leftMargin = (spacing + cellSize) * j;// 每个方格间距
                params.topMargin = (spacing + cellSize) * i;// 行每个方格间距
                vi.setLayoutParams(params);
                vi.setVisibility(VISIBLE);

                // Presses reach the game only through the touch listener set in bindGridTouch, not
                // through clicks.
                vi.setClickable(false);

                FrameLayout ll_grid_container = vi.findViewById(R.id.ll_grid_container);
                GradientDrawable listBgDrawable = new GradientDrawable();
                listBgDrawable.setColor(Color.parseColor(getGridRandomBgColor()));
                listBgDrawable.setCornerRadius(DisplayUtils.dp2px(getContext(), getRediusSize().intValue()));
                ll_grid_container.setBackground(listBgDrawable);

                TextView grid_sz_view = vi.findViewById(R.id.iv_grid_sz);
                grid_sz_view.setTextColor(Color.parseColor("#ffffff"));
                // The text stays empty until shuffleNumbers deals the numbers.
                grid_sz_view.setText("");
                // Font size steps down with column count: 40sp for 3, 35sp for 4, 23sp for 5 and
                // 6, and 18sp above 6.
                if (columns > 6) {
                    grid_sz_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else if (columns == 3) {
                    grid_sz_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                } else if (columns == 4) {
                    grid_sz_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
                } else {
                    grid_sz_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
                }

                GridCell gridCell = new GridCell();
                // Every cell stores row and column 0; its position lives only in the layout
                // margins and in the list order.
                gridCell.setRow(0);
                gridCell.setColumn(0);
                gridCell.setView(vi);
                gridCells.add(gridCell);
            }
        }
    }

    /**
     * Shuffles a fixed list of four blues and takes the first, so each cell gets its own random
     * shade.
     */
    private String getGridRandomBgColor() {
        List<String> colorList = Arrays.asList("#3193F4", "#459FF7", "#77BCFF", "#65B0F9");
        Collections.shuffle(colorList);
        return colorList.get(0);// 随机取一个颜色
    }

    /**
     * Empties the cell list and the container and stops the clock, but keeps gridViews so the
     * views can be reused.
     */
    public final void clearGrid() {
        gridCells.clear();
        gridLayout.removeAllViews();
        selectedCell = null;
        cancelTick();
        gridLayout.setVisibility(View.VISIBLE);
    }

    // 初始字符不可见
    public final void shuffleNumbers() {
        shuffledNumbers.clear();
        sortedNumbers.clear();

        // 顺序生成1-N的存储，未来打乱的时候使用
        int total = rows * columns;
        for (int i = 1; i <= total; i++) {
            shuffledNumbers.add(i);
            sortedNumbers.add(i);
        }

        // 随机打乱、编号顺序排序
        Collections.shuffle(shuffledNumbers);
        Collections.sort(sortedNumbers);

        // The range label shows the largest number, for example 1~16 for a 4x4 grid.
        rangeText.setText("1~" + sortedNumbers.get(sortedNumbers.size() - 1));

        int cursor = 0;
        for (GridCell gridCell : gridCells) {
            if (gridCell == null) continue;
            View vi = gridCell.getView();
            TextView sz = vi.findViewById(R.id.iv_grid_sz);
            // cursor walks shuffledNumbers in step with gridCells; after layoutGrid both hold
            // rows*columns entries.
            int num = shuffledNumbers.get(cursor++);
            sz.setAlpha(0.15f);
            sz.setText("" + num);
        }
    }

    /**
     * Removing any pending tick first keeps at most one 0x66 message queued, so starting twice
     * cannot make the clock count double.
     */
    public final void scheduleTick() {
        if (handler == null) return;
        handler.removeMessages(0x66);
        handler.sendEmptyMessageDelayed(0x66, 1000);
    }

    public final void cancelTick() {
        if (handler == null) return;
        handler.removeMessages(0x66);
    }

    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits, so 3725 gives
     * 01:02:05; hours above 99 print with all their digits.
     */
    public final String formatTime(long time) {
        long hourCount = time / 3600;
        long minCount = time % 3600 / 60;
        long secondCount = time % 60;
        String hour = hourCount < 10 ? (hourCount == 0 ? "0" + "0" : "0" + String.valueOf(hourCount)) : String.valueOf(hourCount);
        String minute = minCount < 10 ? (minCount == 0 ? "0" + "0" : "0" + String.valueOf(minCount)) : String.valueOf(minCount);
        String second = secondCount < 10 ? (secondCount == 0 ? "0" + "0" : "0" + String.valueOf(secondCount)) : String.valueOf(secondCount);
        return hour + ":" + minute + ":" + second;
    }

    /**
     * 开始游戏 3 2 1，倒计时完成后，游戏开始
     */
    public void startLevel(int level) {
        // Drops the countdown steps of an earlier call, so only this countdown starts the round.
        handler.removeCallbacksAndMessages(null);
        // running stays false through the countdown, so touches and the restart text are ignored
        // until resetForCountdown.
        running = false;
        // Level 1 gives a 3x3 grid, level 2 a 4x4, and so on.
        rows = columns = 2 + level;
        startHint.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
        restartText.setVisibility(GONE);
        elapsedSeconds = 0;
        timeText.setText("00:00:00");
        // layoutGrid must come first so that shuffleNumbers deals to the freshly built cells.
        layoutGrid();
        shuffleNumbers();

        // 倒计时，3 2 1，倒计时完成后，游戏开始
        countdownText.setText("3");
        // Each step posts the next one after 1000 ms, so play starts about three seconds after the
        // call; release also clears this chain.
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
                                resetForCountdown();// 游戏开始
                            }
                        }, 1000);
                    }
                }, 1000);
            }
        }, 1000);
    }

    /**
     * Starts play on the laid-out grid: it clears the gap and error stats, records the start time,
     * sets running, switches to the in-game panel, starts the clock and binds the touch listeners.
     */
    public final void resetForCountdown() {
        intervals.clear();
        lastClickTime = 0;
        errorCount = 0;
        startTime = System.currentTimeMillis();
        running = true;
        startButton.setVisibility(GONE);
        startHint.setVisibility(GONE);
        restartText.setVisibility(VISIBLE);
        startTipLayout.setVisibility(GONE);
        gameLayout.setVisibility(VISIBLE);
        scheduleTick();
        bindGridTouch();
    }

    /**
     * Restart path: it reshuffles the numbers on the existing cells and starts at once, with no
     * countdown and no new layout, so cell sizes stay as they were.
     */
    public final void resetGame() {
        cancelTick();
        elapsedSeconds = 0;
        timeText.setText("00:00:00");
        shuffleNumbers();
        intervals.clear();
        lastClickTime = 0;
        errorCount = 0;
        startTime = System.currentTimeMillis();
        running = true;
        startButton.setVisibility(GONE);
        restartText.setVisibility(VISIBLE);
        startTipLayout.setVisibility(GONE);
        gameLayout.setVisibility(VISIBLE);
        scheduleTick();
        bindGridTouch();
    }

    /**
     * Inflates the game layout, keeps references to its widgets and shows the pre-game panel; only
     * the restart text gets a click listener here.
     */
    public final void initViews(Context context) {
        // Lets child views draw beyond their own bounds instead of being clipped.
        setClipChildren(false);
        View view = View.inflate(context, R.layout.view_setfg, null);
        nextNumberText = view.findViewById(R.id.tv_gameing_nextsz);
        startTipLayout = view.findViewById(R.id.ll_gk_txt_js);
        gameLayout = view.findViewById(R.id.ll_gk_txt_gameing);

        startTipLayout.setVisibility(VISIBLE);
        gameLayout.setVisibility(GONE);

        timeText = view.findViewById(R.id.tv_time);
        restartText = view.findViewById(R.id.tv_gameing_restart);
        restartText.setOnClickListener(clickListener);

        startButton = view.findViewById(R.id.fl_btn_start);
        gridLayout = view.findViewById(R.id.ll_gz_list);
        rangeText = view.findViewById(R.id.tv_sz_fanwei);
        startHint = view.findViewById(R.id.tv_start_des);
        countdownText = view.findViewById(R.id.tv_btn_start_djs);
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * A restart is honoured only during a running round, and only after ClickFilter lets the click
     * through.
     */
    public final void onViewClick(View v) {
        if (clickGuard.isFastClick(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_gameing_restart) {
            if (!running) return;
            resetGame();// 再来一局 重新生成
        }
    }

    /**
     * Corner radius in dp shrinks as columns grow: 14 for 3 columns and 13 for 4.
     */
    public Integer getRediusSize() {
        return 17 - columns;
    }

    /**
     * Makes the numbers fully visible and gives each cell a listener holding its current
     * background for the post-press reset; the expected number goes back to index 0, which holds
     * 1.
     */
    public void bindGridTouch() {
        nextIndex = 0;
        nextNumberText.setText("1");
        for (GridCell gridCell : gridCells) {
            if (gridCell == null) continue;
            View vi = gridCell.getView();
            TextView sz = vi.findViewById(R.id.iv_grid_sz);
            FrameLayout grid_container = vi.findViewById(R.id.ll_grid_container);
            GradientDrawable bd = (GradientDrawable) grid_container.getBackground();
            sz.setAlpha(1);
            vi.setOnTouchListener(new GridTouchListener(this, sz, grid_container, bd));
        }
    }

    public void onGridClicked(TextView sz, FrameLayout grid_container) {
        // The cell's number is read back from its text, because the cell keeps no number of its
        // own.
        Integer sz_num = Integer.valueOf(sz.getText().toString());
        long now = System.currentTimeMillis();
        // The first press only records its time and each later press adds a gap, so a 9-cell round
        // with no errors yields 8 intervals.
        if (lastClickTime > 0) intervals.add(now - lastClickTime);
        lastClickTime = now;

        // Only the number at nextIndex counts, so pressing an already-found number again is an
        // error.
        boolean isCorrect = sz_num.equals(sortedNumbers.get(nextIndex));
        if (isCorrect) {
            // 点击正确的时候
            SoundManager.getInstance().play(getContext(), R.raw.answer_right);
            GradientDrawable bd_curr = new GradientDrawable();
            bd_curr.setColor(Color.parseColor("#8FE246"));
            bd_curr.setCornerRadius(DisplayUtils.dp2px(getContext(), getRediusSize().intValue()));
            grid_container.setBackground(bd_curr);
            // Reaching the last index means every number has been found in order.
            if (nextIndex == sortedNumbers.size() - 1) {// 游戏结束
                running = false;
                cancelTick();

                // 游戏结束，揭晓成绩
                endTime = System.currentTimeMillis();
                long totalTime = Math.max(0, endTime - startTime);
                // Sorting puts the shortest gap first and the longest last for the spread below.
                Collections.sort(intervals);
                long shousu = 0;
                for (Long interval : intervals) {
                    shousu += interval;
                }
                // shousu is the mean gap; gaps of 400, 600 and 800 ms give 600.
                shousu = shousu / intervals.size();
                long cellCount = rows * columns;
                // time_fanying spreads the whole round over the cells: 9000 ms over 9 cells gives
                // 1000.
                long time_fanying = totalTime / cellCount;//反应时间，平均时间
                long bodong = 0;
                long shortestInterval = 0;
                long longestInterval = 0;

                if (intervals.size() > 0) {
                    shortestInterval = intervals.get(0);
                    longestInterval = intervals.get(intervals.size() - 1);
                }
                // bodong is the longest gap minus the shortest, so 800 - 400 = 400 for the gaps
                // above.
                bodong = longestInterval - shortestInterval;

                if (xlListener != null) {
                    XlResultBean bean = new XlResultBean();
                    bean.setMtype("setfg");
                    bean.setSpendTime(totalTime);
                    bean.setTime_fanying(time_fanying);
                    bean.setShousu(shousu);
                    bean.setBodong(bodong);
                    bean.setErrorCnt(errorCount);
                    xlListener.onResult(bean);
                }
                // Returning here leaves nextIndex on the last index, so the next-number label is
                // not advanced past the end.
                return;
            }

            nextIndex++;
            // Shows the player the next number to find.
            nextNumberText.setText("" + sortedNumbers.get(nextIndex));
        } else { // 点击错误的时候
            // A wrong press leaves nextIndex where it was; the red background is undone by the
            // reset that the listener posts on release.
            errorCount++;
            SoundManager.getInstance().play(getContext(), R.raw.answer_error);
            GradientDrawable bd_current_error = new GradientDrawable();
            bd_current_error.setColor(Color.parseColor("#FF749B"));
            bd_current_error.setCornerRadius(DisplayUtils.dp2px(getContext(), getRediusSize().intValue()));
            grid_container.setBackground(bd_current_error);
        }
    }

    /**
     * Wraps one inflated cell view for the game's cell list.
     */
    public class GridCell {
        public View view;
        public int row;
        public int column;

        public View getView() {
            return view;
        }

        public void setRow(int r) {
            row = r;
        }

        public void setColumn(int c) {
            column = c;
        }

        public void setView(View vv) {
            view = vv;
        }
    }

    /**
     * Removes every pending tick, countdown step and background reset posted on the handler, so
     * none of them runs against this view later.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
