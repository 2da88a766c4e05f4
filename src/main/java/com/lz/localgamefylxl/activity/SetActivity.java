/*
 * Runs a timed number-order tapping drill: it lays out a rows-by-columns grid of tiles, deals the
 * numbers 1 to rows*columns onto them in random order, and times the player tapping them in
 * ascending order. Choosing a size option calls refreshOption, which runs buildGrid and then
 * shuffleNumbers. Starting goes through startGame's stamina check into startNewGame or
 * restartWithGrid. Each of those ends in bindCellTouch, whose listeners feed onCellTapped until
 * onGameFinished computes the statistics, stores records and posts the time to a server. The round
 * state is shared through fields: cells, sortedNumbers, currentIndex, stepTimes, running and the
 * two timestamps. timerHandler drives the on-screen clock with message 102 and a practice tick
 * with message 101.
 */
package com.lz.localgamefylxl.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.view.SelectOptionView;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ActionCallback;
import unnamed.AdPlanManager;
import unnamed.AdStatsReporter;
import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.BackgroundExecutor;
import unnamed.DisplayUtils;
import unnamed.FloatViewHelper;
import unnamed.GamePrefs;
import unnamed.JsonUtils;
import unnamed.OnViewClickListener;
import unnamed.RankingStore;
import okhttp3.Request;
import unnamed.SoundManager;
import unnamed.RewardCallback;
import unnamed.RewardManager;
import unnamed.TiliAdManager;
import unnamed.ToastUtil;
import unnamed.ClickFilter;

/**
 * 专注力训练页面
 * 流程：
 * 1. 进入后显示游戏说明（ll_gk_txt_js），隐藏游戏中区域
 * 2. 点击"开始"按钮，检查体力：
 *    - 有体力：直接开始游戏
 *    - VIP：显示 VIP 无体力弹窗，回调后播放激励视频再开始游戏
 *    - 其他：显示无体力弹窗，根据选择播放对应广告再开始游戏
 * 3. 按顺序点完所有数字后结算成绩并消耗体力
 * 4. 点击"再来一局"，同样走体力检查，通过后重建格子并开始计时
 * 5. 点击"返回"或"返回首页"，直接 finish()
 */
public class SetActivity extends BaseActivity {

    // 标记游戏是否正在进行（进入页面时为 false，开始游戏后为 true）
    private boolean running;
    // 过关层、开始按钮
    private FrameLayout passLayout, startButton;
    // 主体内容区域
    private LinearLayout contentRoot;
    // 计时文字
    private TextView timeView;
    // 游戏中重来按钮
    private TextView restartView;
    // 选项下拉开关
    private LinearLayout selectInputLayout;
    // 游戏说明层区域（ll_gk_txt_js）
    private LinearLayout introLayout;
    // 游戏进行中区域（ll_gk_txt_gameing）
    private LinearLayout gameLayout;
    // 我的最佳、全网最佳、平均成绩、训练次数、下一个数字
    private TextView myBestView, bestTimeView, avgTimeView, playCountView, nextNumberView;

    // 过关结算：用时、平均每格用时、平均点击间隔、间隔波动、错误数
    private TextView xlysView, fyView, ssView, bdView, cwView;
    // 新纪录标识
    private ImageView newRecordImage;
    // 广告容器（fl_float）
    private FrameLayout adContainer;
    // 广告加载中标记
    private boolean adLoading;

    // 格子容器
    private FrameLayout gridContainer;
    // 数字范围、时间提示
    private TextView rangeView, ckTimeView;
    /**
     * Row that shows the time hint taken from timeLimitOptions; refreshOption hides it when the
     * option key falls outside that list.
     */
    private LinearLayout ckTimeLayout;
    /**
     * The chosen size option. Its key (for example "5") selects the time hint, and its value (for
     * example "5x5") sets rows, columns and gameKey. It is null only until initOptions selects the
     * first option view.
     */
    private SelectOptionView  selectedOption;

    /**
     * One single-entry map per "key:value" pair parsed in initOptions, kept in the order of the
     * configuration string.
     */
    private List<Map<String, String>> optionMaps;

    /**
     * Dropdown list that holds the option views; onGridClick toggles it and a selection closes it
     * after 300 ms.
     */
    private LinearLayout optionsContainer;

    /**
     * Read from the "game_scene" intent extra. It prefixes both the stamina name ("tl_" +
     * gameScene) and gameKey, so each scene keeps its own stamina and records.
     */
    private String gameScene;

    //按钮点击监听
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            // Every button shares this listener; onGridClick drops rapid repeats and then
            // dispatches on the view id.
            onGridClick(view);
        }
    };

    //行数
    private int rows = 3;
    //列数
    private int columns = 3;

    //格子视图缓存
    private List<View> gridViews = new ArrayList<>();
    //开始按钮的变色动画
    private ValueAnimator animator;
    //时间提示选项
     private List<String > timeLimitOptions = Arrays.asList("9","15","29","36","60","120");
    //游戏的格子
    private List<GridCell> cells = new ArrayList<>();
    //乱序的
    private List<Integer> shuffledNumbers = new ArrayList<>();


    //正序的
    private List<Integer> sortedNumbers = new ArrayList<>();


    //当前点记的按钮
    private GridCell currentCell;
    //当前的下标
    private Integer currentIndex = 0;

    /*游戏结束行为记录 START*/
    //点击间隔时间
    private List<Long> stepTimes = new ArrayList<>();
    //上一次点击格子的时间
    private long lastStepTime = 0;
    //点击错误的
    private Integer errorCount = 0;
    /*游戏结束行为记录 END*/

    //成绩存储用的游戏标识
    private String gameKey = "";
    //游戏界面显示的秒数
    private long elapsedSeconds;

    /**
     * 格子
     */
    class GridCell{
        private int index;

        private int state;
        /**
         * The inflated tile; getView is how bindCellTouch and shuffleNumbers reach each tile's
         * text and background.
         */
        private View view;

        public View getView() {
            return view;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setView(View view) {
            this.view = view;
        }
    }



    /**
     * 刷新配置
     */
    public void refreshOption(){
        // Nothing happens until an option is selected; initOptions selects the first child before
        // its first call here.
        if(null != selectedOption){
            String size = selectedOption.getSelectData().getValue();
            //size  格式3x3 .....
            String[] sizes = size.split("x");
            rows = Integer.parseInt(sizes[0]);
            columns = Integer.parseInt(sizes[1]);
            // buildGrid must come first because it recreates cells, and shuffleNumbers then writes
            // one number into each of those cells by position.
            buildGrid();//重新构建格子布局
            shuffleNumbers();//随机打散数字

            int key = Integer.parseInt(selectedOption.getSelectData().getKey());
            // Keys 3 to 8 map to indexes 0 to 5 of timeLimitOptions; for example key "5" gives
            // index 2 and the hint "29".
            int index = key - 3;

            if(index < 0 || index >=timeLimitOptions.size()){
                ckTimeLayout.setVisibility(View.GONE);
            }else{
                ckTimeLayout.setVisibility(View.VISIBLE);
                ckTimeView.setText("" + timeLimitOptions.get(index));
            }
            startButton.setVisibility(View.VISIBLE);
            // Records and best times are stored under this key, for example gameScene + "4x4", so
            // each grid size keeps separate results.
            gameKey = gameScene + selectedOption.getSelectData().getValue();
        }
    }



    /**
     * 构建视图
     */
    public void buildGrid(){
        // Clears cells and the container's children and stops the clock. The gridViews cache is
        // kept, so inflated tiles are reused instead of being inflated again.
        resetGameView();
        //第一层显示，第二层隐藏
        introLayout.setVisibility(View.VISIBLE);
        gameLayout.setVisibility(View.GONE);
        //显示初始时间
        timeView.setText("00:00:00");
        restartView.setVisibility(View.GONE);
        //重置秒数
        elapsedSeconds = 0;

        //设置格子布局
        //获取屏幕宽度
        int width = DisplayUtils.getScreenWidth(this);
        //外边距
        int cellPadding = toPx(14f);

        //格子间隔
        int spacing = toPx(13 - columns);

        // Worked example with a 1080 px screen at density 3 and 3 columns: cellPadding = 42 and
        // spacing = toPx(10) = 30, so cellSize = (1080 - 84 - 60) / 3 = 312. The spacing shrinks
        // as columns grow; 8 columns give 5 dp.
        final int cellSize = ((width - 2* cellPadding) - ((columns - 1) * spacing)) / columns;

        // Recomputed from the truncated cellSize so that the pixels lost to integer division are
        // split evenly into startW. With the numbers above, gridWidth = 996, startW = 0 and
        // gridLeft = 42.
        int gridWidth = columns * cellSize + ((columns - 1) * spacing);
        int startW = (width - gridWidth - 2 * cellPadding) / 2;
        int gridLeft = startW + cellPadding;

        //设置container大小
        FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams)gridContainer.getLayoutParams();//获取ll_grid的params
        containerLayoutParams.width = gridWidth;//设置宽度
        containerLayoutParams.leftMargin = gridLeft;//设置左边距
        containerLayoutParams.rightMargin = gridLeft;//设置右边距
        gridContainer.setLayoutParams(containerLayoutParams);//重新设置


        FrameLayout.LayoutParams startBtnLayoutParams = (FrameLayout.LayoutParams)startButton.getLayoutParams();

        //3行时，开始按钮的宽高比一个格子大4
        if(rows == 3){
            startBtnLayoutParams.width = startBtnLayoutParams.height = cellSize + 4;
        }else{//其他情况，高度和宽度写死
            startBtnLayoutParams.width = toPx(110f);
            startBtnLayoutParams.height = toPx(110f);
        }
        startButton.setLayoutParams(startBtnLayoutParams);

        //初始化开始遮罩颜色，先停掉上一次构建的动画
        if (animator != null) animator.cancel();
        // Fades from the first color to the second and back over 2400 ms and repeats without end.
        // The previous animator is cancelled just above, and onDestroy cancels the current one, so
        // only one ever runs.
        animator = ValueAnimator.ofArgb(
                Color.parseColor("#3193f4"),
                Color.parseColor("#8fe246"),
                Color.parseColor("#3193f4")
        );

        animator.setDuration(2400);
        animator.setRepeatCount(ValueAnimator.INFINITE);

        // Each animation frame repaints the start button through applyAnimatedColor.
        animator.addUpdateListener(anim ->
                applyAnimatedColor(anim)
        );

        animator.start();
        // Tiles are visited row by row, so the tile at row i, column j is number i * columns + j
        // in both gridViews and cells.
        int gridIndex = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {

                // Reuses the cached view at this position or inflates a new one. The cache only
                // grows: after an 8x8 grid, a 3x3 grid still keeps 64 views but adds only the
                // first 9.
                View cell = (gridViews.size() > gridIndex) ? gridViews.get(gridIndex) : View.inflate(SetActivity.this, R.layout.view_sjzyl_gezi, null);

                if(gridViews.size() <= gridIndex){
                    gridViews.add(cell);
                }

                gridIndex ++;

                // resetGameView removed every child beforehand, so a reused view has no parent
                // when it is added here.
                gridContainer.addView(cell);

                // A view inflated with a null root has no layout params, so addView gives it the
                // container's default FrameLayout params, which makes this cast hold.
                FrameLayout.LayoutParams cellParams = (FrameLayout.LayoutParams) cell.getLayoutParams();

                cellParams.width = cellSize;
                cellParams.height = cellSize;

                // Tiles are placed by absolute margins inside the FrameLayout. With a cell size of
                // 312 and spacing of 30, row 1, column 2 sits at left 684, top 342.
                cellParams.leftMargin = j * (cellSize + spacing);
                cellParams.topMargin = i * (cellSize + spacing);

                cell.setLayoutParams(cellParams);

                cell.setVisibility(View.VISIBLE);
                // Tiles are not clickable; input comes only from the touch listener that
                // bindCellTouch attaches, and that listener ignores touches until running is true.
                cell.setClickable(false); // 是否可点击

                FrameLayout ll_grid_container = cell.findViewById(R.id.ll_grid_container);

                // Each tile independently gets one of four fixed colors, with a corner radius of
                // 17 - columns dp.
                String rgb = pickRandomColor();
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Color.parseColor(rgb+""));
                drawable.setCornerRadius(DisplayUtils.dp2px(this,getCellRadius()));
                ll_grid_container.setBackground(drawable);
                //拿到当前组件的field
                TextView fields = cell.findViewById(R.id.iv_grid_sz);
                //字体颜色
                fields.setTextColor(Color.parseColor("#ffffff"));
                // The text starts empty; shuffleNumbers fills in the numbers.
                fields.setText("");
                // Text size steps down as the grid widens: 3 columns → 40 sp, 4 → 35 sp, 5 or 6 →
                // 23 sp, 7 or 8 → 18 sp.
                if(columns > 6){
                    fields.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }else if(columns == 3){
                    fields.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                }else if(columns == 4){
                    fields.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
                }else{
                    fields.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
                }

                // A new wrapper is created on every build and appended in the same row-major
                // order, so cells.get(k) wraps the k-th tile added above.
                GridCell mCell = new GridCell();
                mCell.setIndex(0);
                mCell.setState(0);
                mCell.setView(cell);
                cells.add(mCell);
            }
        }
    }

    /**
     * ofArgb yields an interpolated ARGB int, so the cast to int holds. A fresh drawable with a 15
     * dp radius is built for every frame.
     */
    private void applyAnimatedColor(ValueAnimator animator) {
        int color = (int) animator.getAnimatedValue();

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(DisplayUtils.dp2px(SetActivity.this,15));

        startButton.setBackground(drawable);
    }

    private String pickRandomColor(){
        // Arrays.asList allows element swaps, so shuffling works. Taking the first element after a
        // shuffle picks each of the four colors with equal chance.
        List<String> colors = Arrays.asList( "#3193F4", "#459FF7", "#77BCFF", "#65B0F9");
        Collections.shuffle(colors);
        return colors.get(0);
    }

    /**
     * 根据列数算出格子的圆角
     * @return
     */
    public Integer getCellRadius(){
        // Corner radius in dp, for example 14 for 3 columns and 9 for 8 columns; buildGrid and
        // onCellTapped both use it, so highlights keep the same shape as the tiles.
        return 17 - columns;
    }


    /**
     * Points the expected number back at the first entry of sortedNumbers and shows "1" as the
     * next target. It then replaces each tile's touch listener, so listeners from a previous round
     * do not stack.
     */
    public void bindCellTouch(){
        currentIndex = 0;
        nextNumberView.setText("1");
       for(GridCell cell: cells){
           if(cell == null){
               continue;
           }
            View v = cell.getView();
            TextView tvf = v.findViewById(R.id.iv_grid_sz);
            FrameLayout cellContainer = v.findViewById(R.id.ll_grid_container);
            //设置背景图
            GradientDrawable normal = (GradientDrawable) cellContainer.getBackground();
            // Brings the numbers back to full opacity; shuffleNumbers dimmed them to 0.15, which
            // keeps them faint until a round starts.
            tvf.setAlpha(1f);
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Before a start and after onGameFinished, the touch is not consumed and
                    // nothing is scored.
                    if(!running){
                        return false;
                    }
                    switch (motionEvent.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            // A tap is judged on finger-down, so the green or red highlight
                            // appears immediately.
                            onCellTapped(tvf,cellContainer);
                            break;
                        // On release, the background captured when this listener was bound (the
                        // one buildGrid set) is put back 100 ms later. Posting it through
                        // timerHandler lets onDestroy cancel it.
                        case MotionEvent.ACTION_UP:
                            // 手指放开时恢复背景
                            timerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cellContainer.setBackground(normal);
                                }
                            },100L);
                            break;
                    }
                    // Consuming every event while running keeps this view receiving the rest of
                    // the gesture, including ACTION_UP.
                    return true;
                }
            });
        }
    }

    /**
     * 组建随机乱序数字
     */
    private void shuffleNumbers() {
       // Refills both lists with 1 to rows * columns. The shuffled copy is dealt onto the tiles
       // and the ascending copy is the order the player must follow.
       shuffledNumbers.clear();
       sortedNumbers.clear();

        int total = rows * columns;

        for (int i = 1; i <= total ; i++) {
            shuffledNumbers.add(i);
            sortedNumbers.add(i);
        }

        Collections.shuffle(shuffledNumbers);//洗牌
        Collections.sort(sortedNumbers); //排序

       // Shows the number range, for example "1~25" for a 5x5 grid.
       rangeView.setText("1~"+sortedNumbers.get(sortedNumbers.size() - 1));

        // Pairs the k-th cell with the k-th shuffled number. Both lists hold rows * columns
        // entries after buildGrid has run with the same dimensions, so rIndex stays in range.
        int rIndex = 0;
       for (GridCell cell: cells){
           if(cell == null){
               continue;
           }
           View v = cell.getView();
           TextView tvf = v.findViewById(R.id.iv_grid_sz);
           tvf.setAlpha(0.15f);
           tvf.setText(""+shuffledNumbers.get(rIndex));
           rIndex++;
       }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        // Must run after setContentView, because initViews looks up views in that layout and
        // initOptions builds the first grid straight away.
        initViews();
    }

    public void initViews(){
        gameScene = getIntent().getStringExtra("game_scene");

        //返回按钮
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        //再来一局、返回首页
        findViewById(R.id.tv_btn_restart).setOnClickListener(clickListener);
        findViewById(R.id.tv_btn_bkindex).setOnClickListener(clickListener);


        //时间文字
        timeView = findViewById(R.id.tv_time);
        //刷新按钮
        restartView = findViewById(R.id.tv_gameing_restart);
        restartView.setOnClickListener(clickListener);
        //过关页面图层
        passLayout = findViewById(R.id.ll_pass_gk);
        // The result layer stays hidden until onGameFinished shows it.
        passLayout.setVisibility(View.GONE);
        //总主体
        contentRoot = findViewById(R.id.ll_conent_root);
        contentRoot.setVisibility(View.VISIBLE);
        //开始
        startButton = findViewById(R.id.fl_btn_start);
        startButton.setOnClickListener(clickListener);

        // 选项下拉开关
        selectInputLayout = findViewById(R.id.ll_select_input);
        selectInputLayout.setOnClickListener(clickListener);

        nextNumberView = (TextView) findViewById(R.id.tv_gameing_nextsz);

        introLayout = findViewById(R.id.ll_gk_txt_js);
        gameLayout = findViewById(R.id.ll_gk_txt_gameing);
        introLayout.setVisibility(View.VISIBLE);
        gameLayout.setVisibility(View.GONE);
        adContainer = findViewById(R.id.fl_float);

        xlysView = findViewById(R.id.tv_pass_gk_xlys);
        fyView = findViewById(R.id.tv_pass_gk_fy);
        ssView = findViewById(R.id.tv_pass_gk_ss);
        bdView = findViewById(R.id.tv_pass_gk_bd);
        cwView = findViewById(R.id.tv_pass_gk_cw);

        myBestView = findViewById(R.id.tv_pass_gk_wdzj);
        bestTimeView = findViewById(R.id.tv_pass_gk_qwzj);
        avgTimeView = findViewById(R.id.tv_day_wdpjcj);
        playCountView = findViewById(R.id.tv_day_wdxlcs);
        newRecordImage = findViewById(R.id.iv_pass_gk_xjl);

        gridContainer = findViewById(R.id.ll_gz_list);

        rangeView = findViewById(R.id.tv_sz_fanwei);

        ckTimeLayout = findViewById(R.id.ll_cktime);

        ckTimeView = findViewById(R.id.tv_cktime);
        // Runs last because refreshOption, reached through initOptions, needs the views found
        // above, such as gridContainer, rangeView, ckTimeLayout and startButton.
        initOptions();
    }

    public void initOptions(){
        optionsContainer = findViewById(R.id.ll_select_mtype);
        TextView txtView = findViewById(R.id.tv_xzjg_txt);
        optionMaps = new ArrayList<>();
        // Pairs are separated by ";" and written as key:size. Keys 3 to 8 become time-hint indexes
        // 0 to 5 in refreshOption.
        String examData = "3:3x3;4:4x4;5:5x5;6:6x6;7:7x7;8:8x8";//创建数据
        String[] papers = examData.split(";");//拆分
        for (String paper1 : papers) {
            paper1= paper1.trim();
            // An entry without ":" returns from the whole method, so no option views are added and
            // no option is selected.
            if(!paper1.contains(":")){
                return;
            }
            String[] paperInfo = paper1.split(":");
            String key = paperInfo[0];
            String value = paperInfo[1];
            Map<String, String> map1 = new HashMap<>();
            map1.put(key,value);
            optionMaps.add(map1);
        }
        for(Map<String,String> op : optionMaps){
            for(Map.Entry<String, String> entry : op.entrySet()){
                // One option view per map entry; selectedOption later reads the key and value back
                // through getSelectData.
                SelectOptionView optionView = new SelectOptionView(this,entry);
                optionView.setOptionSelectListener(new SelectOptionView.OptionSelectListener() {
                    @Override
                    public void onOptionSelected(boolean isSelected) {
                        if(null != selectedOption){
                            //关闭上一个选中的效果
                            selectedOption.setSelectedState(false);
                        }
                        selectedOption = optionView;
                        //改变当前选项
                        selectedOption.setSelectedState(true);
                        // Posting through timerHandler lets onDestroy's removeCallbacksAndMessages
                        // drop this delayed close if the screen is gone.
                        timerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                               //弹窗关闭
                                optionsContainer.setVisibility(View.GONE);
                                ImageView imageView = findViewById(R.id.iv_btn_updown);
                                imageView.setImageResource(R.mipmap.play_top_down);
                                txtView.setText(highlightSpan(selectedOption.getSelectData().getValue(),"x","#98d600"));
                                refreshOption();
                            }
                        },300);
                    }
                });
                optionsContainer.addView(optionView);
            }
        }
        // The first option, 3x3, is the default; refreshOption then builds its grid before the
        // user does anything.
        selectedOption = (SelectOptionView) optionsContainer.getChildAt(0);
        selectedOption.setSelectedState(true);
        txtView.setText(highlightSpan(selectedOption.getSelectData().getValue(),"x","#98d600"));
        refreshOption();

    }

    /**
     * Surrounds every occurrence of keyword with spaces and styles only the first one. For example
     * "4x4" becomes "4 x 4", and index 2 is colored and set to 14 dip (the true flag means dip).
     * The text must contain the keyword, otherwise start is -1 and setSpan throws.
     */
    public SpannableString highlightSpan(
            String text, String keyword, String colorHex
    ) {
        //manually add whitespace around the String"x"
        String withSpaces = text.replace(keyword, " " + keyword + " ");

        //get the first index of the String"x"
        int start = withSpaces.indexOf(keyword);

        //set the styling
        SpannableString ss = new SpannableString(withSpaces);

        ss.setSpan(
                new ForegroundColorSpan(Color.parseColor(colorHex)),
                start, start+keyword.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        ss.setSpan(
                new AbsoluteSizeSpan(14, true),
                start, start+keyword.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return ss;
    }

    private void onGridClick(View view){
        // Rapid repeat taps on the same view are dropped before any action runs.
        if(ClickFilter.isFastClick(view)){
            return;
        }
        int id = view.getId();
        // finish() does not return, but none of the later id checks can match these two ids.
        if(id == R.id.iv_back || id == R.id.tv_btn_bkindex){
            this.finish();
        }

        // Type 0 starts on the grid that refreshOption already built and shuffled.
        if (id == R.id.fl_btn_start) {
            startGame(0);
            return;
        }

        // The "play again" button on the result layer uses type 1, which rebuilds the grid first.
        if(id == R.id.tv_btn_restart){
            startGame(1);
            return;
        }

        // The in-game restart skips the stamina check and reshuffles without rebuilding the tiles.
        if(id == R.id.tv_gameing_restart){
            restartGame();
            return;
        }

        // Toggles the option list and swaps the arrow icon to match.
        if(id == R.id.ll_select_input){
            ImageView imageView = findViewById(R.id.iv_btn_updown);
            if(optionsContainer.getVisibility() == View.VISIBLE){
                optionsContainer.setVisibility(View.GONE);
                imageView.setImageResource(R.mipmap.play_top_down);
            }else{
                optionsContainer.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.mipmap.play_top_up);
            }
            return;
        }

    }

    /**
     * 开始游戏前检查体力
     * @param type 0=开始，1=重来
     */
    public void startGame(int type) {
        // The same name is passed to consumeTili in onGameFinished and to the reset in showAdThen,
        // so all three act on one counter per scene.
        String tiliName = "tl_" + gameScene;
        // 1. 检查体力
        if (!TiliAdManager.hasTili(this, tiliName)) {
            TiliAdManager.AdAccess adAccess = TiliAdManager.getAccessType(this, tiliName);
            // For this access type, any action on the dialog opens the VIP flow, and the round
            // starts only when RewardCallback.onSuccess fires.
            if (adAccess == TiliAdManager.AdAccess.VIP) {
                // VIP 用户体力耗尽，用激励视频
                FloatViewHelper.showNoTiliVipView(this, adContainer, new ActionCallback() {
                    @Override
                    public void onAction(Object... args) {
                        openVip(SetActivity.this,
                                () -> handleStart(type));
                    }
                });
                return;
            } else {
                // 弹出无体力对话框，按选择播放对应广告
                FloatViewHelper.showNoTiliView(this, adContainer, new ActionCallback() {
                    @Override
                    public void onAction(Object... args) {
                        // Callbacks that carry no arguments are ignored, so the dialog can close
                        // without starting a round.
                        if (args == null || args.length <= 0) {
                            return;
                        }
                        // args[0] must be an Integer. 0 plays showAdThen, which also resets
                        // stamina usage. Any other value opens the VIP purchase only.
                        if((int) args[0] == 0){
                            showAdThen(tiliName, SetActivity.this,
                                    () -> handleStart(type));
                        }else{
                            openVip(SetActivity.this,
                                    () -> handleStart(type));
                        }
                    }
                });
                return;
            }
        }
        // 2. 体力充足，直接开始
        handleStart(type);
    }

    /**
     * 根据类型启动游戏
     * @param type 0=开始，1=重来
     */
    private void handleStart(int type) {
        // Type 1 rebuilds and reshuffles the grid from the current option; any other value reuses
        // the grid that is already shown.
        if (type == 1) {
            restartWithGrid();
        } else {
            startNewGame();
        }
    }


    /**
     * Assumes refreshOption or buildGrid has already laid out and shuffled the tiles and zeroed
     * elapsedSeconds; this method only resets the round counters and reveals the numbers.
     */
    private void startNewGame() {
        //复位变量和存储
        stepTimes.clear();
        lastStepTime = 0;
        errorCount = 0;

        // roundStartTime is the round start. finishTime is set at the end in onGameFinished.
        roundStartTime = System.currentTimeMillis();
        // This flag gates the touch listeners; onGameFinished and resetGameView clear it again.
        running = true;

        startButton.setVisibility(View.GONE);
        restartView.setVisibility(View.VISIBLE);

        //设置游戏层显示
        introLayout.setVisibility(View.GONE);
        gameLayout.setVisibility(View.VISIBLE);
        // Sets timerActive and schedules the first 102 message, which advances the on-screen clock
        // once per second.
        startTimeUpdates();
        bindCellTouch();
    }

    /**
     * buildGrid inside this method also zeroes elapsedSeconds, clears running and shows the intro
     * layer. The steps after it then switch back to the game layer and start the round.
     */
    private void restartWithGrid() {
        contentRoot.setVisibility(View.VISIBLE);
        passLayout.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        restartView.setVisibility(View.VISIBLE);
        timeView.setText("00:00:00");

        //重建格子布局，使游戏的格子参数和当前的select一致
        buildGrid();

        //执行乱序
        shuffleNumbers();

        //复位变量和存储
        stepTimes.clear();
        lastStepTime = 0;
        errorCount = 0;

            //记录时间
        roundStartTime = System.currentTimeMillis();

        running = true;
        startButton.setVisibility(View.GONE);
        restartView.setVisibility(View.VISIBLE);

        //设置游戏层显示
        introLayout.setVisibility(View.GONE);
        gameLayout.setVisibility(View.VISIBLE);
        startTimeUpdates();
        bindCellTouch();

    }

    /**
     * Converts dp to whole pixels through DisplayUtils; buildGrid uses it for padding, spacing and
     * the start button size.
     */
    private int toPx(float dp) {
        return DisplayUtils.dp2px(this,dp);
    }

    /**
     * 点击卡片
     * @param tvf
     */
    public void onCellTapped(TextView tvf,FrameLayout cellContainer) {
        // The number is read back from the tile's text, which shuffleNumbers set, so it always
        // parses.
        Integer clickNumber = Integer.valueOf(tvf.getText().toString());

        long stepTime = System.currentTimeMillis();

        // The first tap of a round only records its time. Every later tap, right or wrong, adds
        // its gap: taps at 1000, 1600 and 2500 ms give stepTimes [600, 900].
        if(lastStepTime > 0){
            stepTimes.add(stepTime - lastStepTime);
        }

        lastStepTime = stepTime;

        // Compares against the number expected at currentIndex. A correct tile turns green until
        // the ACTION_UP restore.
        if (clickNumber == sortedNumbers.get(currentIndex)) {  // 正确
            Analytics.getInstance().trackPageView(SetActivity.this);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#8FE246"));
            drawable.setCornerRadius(DisplayUtils.dp2px(this,getCellRadius()));
            cellContainer.setBackground(drawable);

            //游戏结束
            if(currentIndex == sortedNumbers.size() - 1){
                onGameFinished();//游戏结束操作
                return;
            }
            currentIndex ++;

            nextNumberView.setText(""+sortedNumbers.get(currentIndex));
        }else{  //错误
            // A wrong tap counts an error but leaves the target unchanged. Tapping an already
            // cleared number again is also wrong, because the target has moved on.
            errorCount ++;
            Analytics.getInstance().trackPageView(SetActivity.this);
            //点击错误的格子
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#FF749B"));
            drawable.setCornerRadius(DisplayUtils.dp2px(this,getCellRadius()));
            cellContainer.setBackground(drawable);
        }
    }

    /**
     * 游戏完成
     */
    public void onGameFinished() {
        //消耗计数
        TiliAdManager.consumeTili(SetActivity.this,"tl_" + gameScene);
        //标记游戏未开始
        running = false;


        /*游戏层隐藏 START*/
        //游戏结束记录时间
        finishTime = System.currentTimeMillis();

        // Stops the clock messages; the next line clears timerActive so that onResume does not
        // restart them.
        stopTimeUpdates();
        timerActive = false;
        //隐藏主体
        contentRoot.setVisibility(View.GONE);
        //显示过关层
        passLayout.setVisibility(View.VISIBLE);
        // Hides the in-game restart so a finished round cannot be reshuffled from the result
        // layer.
        restartView.setVisibility(View.GONE);
        //过关动画--》第二层布局
        final Animation fightAni = AnimationUtils.loadAnimation(this, R.anim.main_in);
        //动画监听
        fightAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The result layer was already made visible before the animation started; this
                // only keeps it visible when the animation ends.
                passLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //启动显示上场动画
        passLayout.startAnimation(fightAni);


        /*数据处理*/
        Analytics.getInstance().trackPageView(SetActivity.this);
        // The option key, for example "4", stored with gameKey as the best-time slot and sent to
        // the server as leveltype.
        String mtypeKey = selectedOption.getSelectData().getKey();
        // Every result field shows "0" first; the background task and the server reply overwrite
        // some of them later.
        xlysView.setText("0");
        fyView.setText("0");
        ssView.setText("0");
        bdView.setText("0");
        cwView.setText("0");
        myBestView.setText("0");
        bestTimeView.setText("0");
        avgTimeView.setText("0");
        playCountView.setText("0");
        long mybest = 0;

        // passTime is in milliseconds. When the end time is not after the start, the stored best
        // is overwritten with 0.
        if(finishTime > 0 && finishTime > roundStartTime){
            //我的最佳成绩
            mybest = GamePrefs.getInstance(this).getBestTime(gameKey,mtypeKey);
            // Elapsed wall-clock milliseconds, for example 25340 - 10000 = 15340, which shows as
            // "15.340". Time spent paused counts here but not in the on-screen clock.
            final long passTime = finishTime - roundStartTime;
            // The ranking store is read and written off the main thread, and the results are
            // applied back on the UI thread.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    RankingStore.getInstance().addRecord(SetActivity.this, gameKey, passTime);
                    List<Long> list1 = RankingStore.getInstance().getRecords(SetActivity.this, gameKey);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Average of all stored records for gameKey plus the count. For
                            // example [15340, 12000] gives 13670, shown as "13.670", and the count
                            // "2".
                            if(list1.size() > 0){
                                long totalTime = 0;
                                for(Long time : list1){
                                    totalTime += time;
                                }
                                long average = totalTime / list1.size();
                                avgTimeView.setText(formatSeconds(average));

                                playCountView.setText(""+list1.size());
                            }
                        }
                    });
                }
            });

            // After sorting, the first gap is the fastest and the last the slowest. A finished
            // round has at least rows * columns taps, so at least rows * columns - 1 gaps are
            // recorded.
            Collections.sort(stepTimes);
            long totalTime = 0;
            for(Long time : stepTimes){
                totalTime += time;
            }
            // Mean gap between taps; for example [600, 900] gives 750, shown as "0.750".
            long average = totalTime / stepTimes.size();
            // Time per tile; for example 15340 / 9 = 1704, shown as "1.704".
            long fy = (passTime/(rows * columns));
            long ss = 0;
            long bd = 0;
            // Spread between the slowest and fastest gap; for example 900 - 600 = 300.
            if(stepTimes.size() > 0){
               ss = stepTimes.get(0);
               bd = stepTimes.get(stepTimes.size() - 1);
               bd = bd - ss;
            }

            fyView.setText(formatSeconds(fy));
            ssView.setText(formatSeconds(average));
            bdView.setText(formatSeconds(bd));
            cwView.setText(""+errorCount);

            //判断最优成绩
            if(mybest == 0 || passTime < mybest){
                newRecordImage.setVisibility(View.VISIBLE);
                xlysView.setText(formatSeconds(passTime));
                myBestView.setText(formatSeconds(passTime));
                GamePrefs.getInstance(this).saveBestTime(gameKey,mtypeKey,passTime);
            }else{
                newRecordImage.setVisibility(View.INVISIBLE);
                xlysView.setText(formatSeconds(passTime));
                myBestView.setText(formatSeconds(mybest));
            }
            //发送请求更新全局最快成绩
            Map<String,String > params = new HashMap<>();
            params.put("mtype",gameKey);
            params.put("leveltype",mtypeKey);
            params.put("action","updateUserLevel");
            params.put("millsec",""+passTime);
            ApiClient.getInstance().sendRequest(SetActivity.this, "https://api.example//miniapp/zylfg/zylfg.ashx", params, "", new ApiClient.RequestCallback() {
                @Override
                public void requestSuccess(String result) throws Exception{
                    // An empty reply leaves the overall-best field at "0".
                    if(TextUtils.isEmpty(result)){
                        return;
                    }
                    JSONObject jsonObj = new JSONObject(result);
                    //成功的时候
                    int status = JsonUtils.getInt(jsonObj, "status", -1);
                    if(status == 0){
                        //最新最好成绩
                        String newTime = JsonUtils.getString(jsonObj, "best_time", "");
                        // If the server has no best yet, or reports "0", this round's time is
                        // shown as the overall best.
                        if(TextUtils.isEmpty(newTime) || "0".equals(newTime)){
                            bestTimeView.setText(formatSeconds(passTime));
                            return;
                        }

                        /**
                         * 当前的时间，和回显的最佳成绩，比较2个数最小的，作为最全局最新成绩
                         。
                         * Long类型取最小
                         */
                        long shownBest = passTime;
                        // Shows the smaller of this round and the server's best; for example 15340
                        // against 14000 shows "14.000". A non-numeric value makes parseLong throw
                        // out of requestSuccess.
                        if(passTime > Long.parseLong(newTime)){
                            shownBest = Long.parseLong(newTime);
                        }
                        bestTimeView.setText(formatSeconds(shownBest));
                    }
                }

                @Override
                public void requestFailure(Request request, IOException e) {

                }
            });
        }else{
            newRecordImage.setVisibility(View.VISIBLE);
            xlysView.setText("0");

            myBestView.setText("0");
            GamePrefs.getInstance(this).saveBestTime(gameKey,mtypeKey,0);
        }
    }

    public void showAdThen(String tiliName  ,Activity act, Runnable onReward) {
        // A second request while one is pending returns at once and never calls onReward.
        if (adLoading) {
            return;
        }
        adLoading = true;
       AdPlanManager.getInstance(this).playReward(act, new AdPlanManager.AdCallback() {
            @Override
            public void onShow(AdShowBean adShowBean) {
            }

            @Override
            public void onError(AdErrorBean adErrorBean) {
                adLoading = false;
                // The flag is cleared on every error; an error code of -1 clears it without a
                // toast.
                if (adErrorBean != null && adErrorBean.getErrorCode() != -1){
                    ToastUtil.show("广告加载失败");
                }
            }

            @Override
            public void onSuccess(AdSuccessBean adSuccessBean) {
                // 清理容器，防止宿主组件残留在容器中
                adContainer.setVisibility(View.GONE);
                // Clears the stamina dialog from the container before the round starts.
                adContainer.removeAllViews();
                // 重置对应类型体力计数
                TiliAdManager.resetUsage(act, tiliName);
                // Stamina usage is reset first, so the round started by onReward can be played.
                TiliAdManager.recordAdShown(act, tiliName);
                if (onReward != null) {
                    // Runs handleStart with the type that startGame captured.
                    onReward.run();
                }
                adLoading = false;
                if (adSuccessBean != null) {
                    String cid = adSuccessBean.getCodeid();
                    String adtype = adSuccessBean.getType();
                    int clickCnt = adSuccessBean.getClickCnt();
                    // Reports the ad type, code id and click count under this scene's stamina
                    // name.
                    AdStatsReporter.report(act, tiliName, adtype , cid, clickCnt);
                }
            }
        });
    }

    /**
     * onReward runs only from the success callback; no other path starts the round.
     */
    public void openVip(Activity act, Runnable onReward) {
        RewardManager.getInstance().openVip(new RewardCallback() {
            @Override
            public void onSuccess() {
                // 清理容器，防止宿主组件残留在容器中
                adContainer.setVisibility(View.GONE);
                adContainer.removeAllViews();
                if (onReward != null) {
                    onReward.run();
                }
            }

        });
    }



    @Override
    public void onResume() {
        super.onResume();
        // The practice tick (message 101) is rescheduled on every resume, replacing any pending
        // one.
        startTickTimer();
        // The on-screen clock resumes only if a round was running. elapsedSeconds kept its value,
        // so the paused time is left out of the displayed clock.
        if(timerActive){
            startTimeUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both message chains; timerActive is left as it is so that onResume knows whether
        // to resume the clock.
        stopTickTimer();
        stopTimeUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops any view animation on the start button; the color cycle is held in animator and is
        // cancelled separately below.
        if (startButton != null) {
            startButton.animate().cancel();
            startButton.clearAnimation();
        }
        if (animator != null) {
            animator.cancel();
        }
        SoundManager.getInstance().release();
        //移除所有消息
        if (timerHandler != null) {
            // Passing null removes every pending message and runnable, including delayed
            // background restores and the delayed option close.
            timerHandler.removeCallbacksAndMessages(null);
        }
    }



    //时间触发器
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // The chain continues only while timerActive is set and fewer than
                // timeLimitSeconds * 1000 ms have passed since tickStartTime; otherwise it stops
                // until startTickTimer schedules it again.
                case 101: // 时间消耗
                    long now = System.currentTimeMillis();
                    if (timerActive && (now - tickStartTime) < timeLimitSeconds * 1000) {
                        tickCount++;
                        //秒数
                        timerHandler.sendEmptyMessageDelayed(101, 1000);
                        // Every 30 counts one event is reported and 30 is taken off, so tickCount
                        // stays below 30; for example 30 reports and becomes 0.
                        if (tickCount % 30 == 0) {
                            tickCount -= 30;
                            //练习30s
                            AdStatsReporter.reportEvent(SetActivity.this, "sjjzxl", "30");
                        }
                    }
                    break;

                // Each message adds one second and schedules the next through startTimeUpdates,
                // whose removeMessages keeps at most one 102 message pending.
                case 102: // 更新时间显示
                    elapsedSeconds++;
                    //刷新时间
                    String text = formatTime(elapsedSeconds);
                    if(null != timeView && !TextUtils.isEmpty(text)){
                        timeView.setText(text);
                    }
                    startTimeUpdates();   // 调度下一次递增
                    break;
            }
        }
    };

    //练习计时是否生效
    private boolean  timerActive;
    //练习计时秒数
    private int tickCount;
    //练习计时开始时间
    private long tickStartTime;



    //时间限制单位（秒）
    private int timeLimitSeconds = 8;
    private void startTickTimer() {
        if(timerHandler == null){
            return;
        }
        // 1000ms后发送101消息
        timerHandler.removeMessages(101);

        // Earlier 101 messages are removed just above, so repeated resumes do not start parallel
        // tick chains.
        timerHandler.sendEmptyMessageDelayed(101,1000);
    }

    private void stopTickTimer(){
        if(timerHandler == null){
            return;
        }
        timerHandler.removeMessages(101);
    }

    /**
     * 秒数格式化为 时:分:秒
     * @param m
     * @return
     */
    private String formatTime(long m) {
        // 转换为时、分、秒
        long hours = m / 3600;
        // Worked example: 3725 s gives 1 hour, 2 minutes and 5 seconds, which formats as
        // "01:02:05".
        long minutes = (m % 3600) / 60;
        long remainingSeconds = m % 60;
        // Each part is padded to two digits: 0 gives "00", 1 to 9 give "0" + n, and 10 or more
        // print as is, so hours past 99 print in full.
        return (hours < 10?  hours == 0? "0" + 0 + "":"0" + String.valueOf(hours): String.valueOf(hours))
                + ":"
                + (minutes < 10?  minutes == 0? "0" + 0 + "":"0" + String.valueOf(minutes): String.valueOf(minutes))
                + ":"
                + (remainingSeconds < 10?  remainingSeconds == 0? "0" + 0 + "":"0" + String.valueOf(remainingSeconds): String.valueOf(remainingSeconds))
        ;
    }


    private void startTimeUpdates() {
        if(timerHandler == null){
            return;
        }
        // 1000ms后发送102消息，刷新计时
        timerHandler.removeMessages(102);
        // Marks a running round so that onResume restarts the clock; onGameFinished and
        // resetGameView clear it.
        timerActive = true;

        timerHandler.sendEmptyMessageDelayed(102,1000);
    }

    private void stopTimeUpdates(){
        if(timerHandler == null){
            return;
        }
        // Only removes pending clock messages; callers that end a round clear timerActive
        // themselves.
        timerHandler.removeMessages(102);
    }

    /**
     * 格式化时间成秒
     * @param millis
     * @return
     */
    private String formatSeconds(long millis){
        // Converts milliseconds to seconds with three decimals, for example 1704 to "1.704".
        // String.format uses the default locale, so some locales print a comma instead of a dot.
        double seconds = millis * 1.0 / 1000d;
        return String.format("%.3f",seconds);
    }

    private void resetGameView() {
        // Both cells and the container are emptied, so buildGrid appends a full new set of tiles
        // without duplicates.
        cells.clear();
        gridContainer.removeAllViews();
        currentCell = null;
        stopTimeUpdates();
        //隐藏结果提示页面
        passLayout.setVisibility(View.GONE);
        // The option selector is shown again so the size can be changed between rounds.
        selectInputLayout.setVisibility(View.VISIBLE);
        gridContainer.setVisibility(View.VISIBLE);

        // Clearing both flags makes the tiles ignore touches and keeps onResume from restarting
        // the clock until a new round starts.
        timerActive = false;
        running = false;
    }

    /**
     * Uses no stamina check and consumes nothing until onGameFinished. Tile layout and colors are
     * kept, and bindCellTouch replaces the touch listeners.
     */
    private void restartGame(){
        // 不重建格子：计时归零、重新打乱数字、记录开始时间、显示游戏区域
        stopTimeUpdates();
        //游戏状态画面
        contentRoot.setVisibility(View.VISIBLE);
        passLayout.setVisibility(View.GONE);
        timeView.setText("00:00:00");
        // The clock restarts from zero here, because buildGrid, which normally zeroes it, is
        // skipped.
        elapsedSeconds = 0;

        //执行乱序
        shuffleNumbers();

        //复位变量和存储
        stepTimes.clear();
        lastStepTime = 0;
        errorCount = 0;

        // Restamps the start, so passTime in onGameFinished measures only this attempt.
        roundStartTime = System.currentTimeMillis();

        running = true;
        startButton.setVisibility(View.GONE);
        restartView.setVisibility(View.VISIBLE);

        //设置游戏层显示
        introLayout.setVisibility(View.GONE);
        gameLayout.setVisibility(View.VISIBLE);
        startTimeUpdates();
        bindCellTouch();
    }

    //游戏结束时间
    private long finishTime;
    //游戏开始时间
    private long roundStartTime;
}
