/*
 * Runs a false-start reaction test. A start press plays a timed command sequence, and the
 * gyroscope supplies samples while the state is ready or go. The result is the time from the go
 * signal to the first sample that crosses a threshold derived from the sensitivity setting.
 * startRun first spends a stamina unit; without one it opens the ad/VIP dialog and calls itself
 * again once that succeeds. It then chains three delayed runnables on the main-looper handler that
 * move the state 1→2→3 and back to 0. The sensor callback writes the samples, startMarker and
 * moveStartTimeMillis, and the go step writes signalMarker and signalTimeMillis. The final step
 * reads them all to plot the curve, show a time or a false start, and keep the best time in
 * preferences.
 */
package com.lz.localgamefylxl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.ClickBean;
import com.lz.localgamefylxl.view.FitSizeTextView;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.StatusBarUtils;
import unnamed.GamePrefs;
import unnamed.ToastUtil;
import unnamed.OnViewClickListener;
import unnamed.ActionCallback;
import unnamed.SoundManager;
import unnamed.AdStatsReporter;
import unnamed.TiliAdManager;
import unnamed.ScrollAdapters;
import unnamed.DialogUtils;
import unnamed.ClickHandler;
import unnamed.AdPlanManager;
import unnamed.ClickFilter;

/**
 * 抢跑反应检测界面
 */
public class QpfyjcActivity extends BaseActivity implements SensorEventListener {

    /**
     * Overlay container passed to the help and ad dialogs; it is hidden and emptied once an ad
     * reward or a VIP payment lets the run go ahead.
     */
    public FrameLayout mFlFloat;

    public LineChart chart;
    /**
     * Created by the first plotSamples call from initViews. Later plotSamples calls and the marker
     * renderer's drawHighlighted reuse this same set, so it must exist before any run finishes.
     */
    public LineDataSet dataSet;
    // 0 空闲，1 各就位，2 预备，3 跑
    public int state = 0;
    /**
     * Sensitivity 0–100 taken from the SeekBar. It multiplies every raw sample in onSensorChanged
     * and, through updateThreshold, also moves the threshold those samples are compared against.
     */
    public int lmdValue = 50;
    public int gjgwCount = 3; // 1-15
    public int ybCount = 2;   // 1-4
    /**
     * Curve of the current run, cleared in startRun and appended only by onSensorChanged. Indices
     * run 0, 1, 2, … so the last element's index equals the sample count minus one.
     */
    public List<SpeedSample> samples;
    /**
     * Bound to the main looper so the timed steps of a run update views on the UI thread;
     * onDestroy removes every callback still pending on it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public FitSizeTextView tvStartBottom;

    /**
     * Resume step saved before the VIP purchase opens; onActivityResult runs it once after a
     * successful payment and then clears it.
     */
    public Runnable pendingAction;

    public TextView tvBestHistory;
    public TextView tvTime, tvTimeDes;
    public TextView tvTimeS;
    public TextView tvQiangpao;


    // 各就位时长TextView
    public TextView tvGjgw;
    // 各就位时长加按钮
    public ImageView ivGjgwUp;
    // 各就位时长减按钮
    public ImageView ivGjgwDown;

    // 预备TextView
    public TextView tvYb;
    // 预备加按钮
    public ImageView ivYbUp;
    // 预备减按钮
    public ImageView ivYbDown;

    // 灵敏度 SeekBar 与文本
    public SeekBar seekLmd;
    public TextView tvLmd;

    public SensorManager sensorManager;
    // 采样点结构
    public class SpeedSample {
        /**
         * Largest absolute gyroscope axis value multiplied by the sensitivity, as computed in
         * onSensorChanged.
         */
        public float magnitude;
        /**
         * Sample position used as the chart X value and as the marker position; float because
         * chart entries and marker coordinates are float.
         */
        public float index;
    }

    // 事件标记
    public float startMarker = -1f;   // 起跑（自定义事件）
    /**
     * Stays -1 when no sample existed yet at the go signal, and then no go line or label is drawn.
     */
    public float signalMarker = -1f;  // 发令时最后一个采样点
    public float threshold = 10f;     // 起跑阈值（实时可由灵敏度映射）
    /**
     * A value of -1 means the event has not happened in this run; the result step computes a time
     * only when both timestamps are set.
     */
    public long signalTimeMillis = -1;       // 发令时间戳
    public long moveStartTimeMillis = -1;    // 起跑(移动)时间戳

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qpfyjc);
        initViews();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only gyroscope events are used. Samples are kept only in state 2 or 3, so movement
        // during ready, before go, is recorded too. That is what lets a start before the signal
        // show up as a negative reaction time.
        if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
            return;
        }
        if (state != 2 && state != 3) {
            return;
        }

        // 取三轴绝对值的最大值作为强度
        float ax = event.values[0];
        float ay = event.values[1];
        float az = event.values[2];
        float m = Math.max(Math.abs(ax), Math.max(Math.abs(ay), Math.abs(az)));

        // 根据灵敏度放大原始曲线
        int mul = Math.max(1, lmdValue);
        m = m * mul;

        SpeedSample sp = new SpeedSample();
        sp.magnitude = m;
        // Indices continue from the last sample so they stay consecutive; the first sample of a
        // run gets 0 because startRun clears the list.
        if (samples.size() <= 0) {
            sp.index = 0;
        } else {
            sp.index = samples.get(samples.size() - 1).index + 1.0f;
        }

        // 首次超过阈值时记录起跑点
        if (m >= threshold && startMarker < 0) {
            startMarker = sp.index;
            moveStartTimeMillis = System.currentTimeMillis();
        }

        samples.add(sp);
    }

    public final void initViews() {

        // Screen setup and status-bar styling are applied before any view lookup.
        DisplayUtils.setupScreen(QpfyjcActivity.this);

        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarDarkMode(this, true);

        findViewById(R.id.iv_back).setOnClickListener(clickListener);

        mFlFloat = findViewById(R.id.fl_float);

        findViewById(R.id.iv_help).setOnClickListener(clickListener);

        tvBestHistory = findViewById(R.id.tv_best_history);
        // tv_time、tv_time_s、tv_time_des、tv_qiangpao 初始化
        tvTime = findViewById(R.id.tv_time);
        tvTime.setText("--");
        tvTimeS = findViewById(R.id.tv_time_s);
        tvTimeS.setVisibility(View.GONE);
        tvTimeDes = findViewById(R.id.tv_time_des);
        tvTimeDes.setText("反应时间");
        tvTimeDes.setVisibility(View.VISIBLE);
        tvQiangpao = findViewById(R.id.tv_qiangpao);
        tvQiangpao.setVisibility(View.GONE);

        // 显示最佳成绩
        long best_history = GamePrefs.getInstance(QpfyjcActivity.this).getLong("qpfyjc_best_history",
                0);
        // The best time is stored in milliseconds and shown in seconds, e.g. 250 becomes 0.25s; a
        // stored 0 means there is no record yet.
        if (best_history > 0) {
            tvBestHistory.setText("历史最佳成绩：" + best_history * 1.0f / 1000 + "s");
        } else {
            tvBestHistory.setText("历史最佳成绩：--");
        }

        // 读取保存的设置
        lmdValue = GamePrefs.getInstance(QpfyjcActivity.this).getInt("qpfyjc_lmd",
                50);
        gjgwCount = GamePrefs.getInstance(QpfyjcActivity.this).getInt("qpfyjc_gjgw",
                3);
        ybCount = GamePrefs.getInstance(QpfyjcActivity.this).getInt("qpfyjc_yb",
                2);

        tvLmd = findViewById(R.id.tv_lmd);
        seekLmd = findViewById(R.id.seek_lmd);
        seekLmd.setProgress(lmdValue);
        seekLmd.setEnabled(true);
        tvLmd.setText(lmdValue + "");
        // 初始阈值
        updateThreshold(lmdValue);
        // Every progress change, whether from the user or not, is saved and re-maps the threshold.
        // startRun disables the bar, so the threshold stays fixed while a run compares samples.
        seekLmd.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lmdValue = progress;
                GamePrefs.getInstance(QpfyjcActivity.this).saveInt("qpfyjc_lmd",
                        progress);
                tvLmd.setText(progress + "");
                updateThreshold(lmdValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // 各就位时长TextView
        tvGjgw = findViewById(R.id.tv_gjgw);
        tvGjgw.setText(gjgwCount + "");
        // 各就位时长加按钮
        ivGjgwUp = findViewById(R.id.iv_gjgw_up);
        // 各就位时长减按钮
        ivGjgwDown = findViewById(R.id.iv_gjgw_down);

        // The plus and minus arrows go through the shared click listener, where the idle-state
        // check and the bounds are applied.
        ivGjgwUp.setOnClickListener(clickListener);
        ivGjgwDown.setOnClickListener(clickListener);

        // 预备TextView
        tvYb = findViewById(R.id.tv_yb);
        tvYb.setText(ybCount + "");
        // 预备加按钮
        ivYbUp = findViewById(R.id.iv_yb_up);
        // 预备减按钮
        ivYbDown = findViewById(R.id.iv_yb_down);

        ivYbUp.setOnClickListener(clickListener);
        ivYbDown.setOnClickListener(clickListener);


        // 底部按钮TextView
        tvStartBottom = findViewById(R.id.tv_bottom_btn);

        tvStartBottom.setText("开始");
        // State 0 is idle; the setting buttons and startRun only act while it holds.
        state = 0;

        tvStartBottom.setOnClickListener(clickListener);
        tvStartBottom.setBackgroundColor(Color.parseColor("#3193f4"));

        // 初始化按钮显示
        updateButtons();

        ScrollAdapters.wrap(findViewById(R.id.scrollview));


        // 图表
        chart = findViewById(R.id.chart);
        chart.setNoDataText("");
        chart.getDescription().setEnabled(false);
        chart.setDragEnabled(false);//禁止拖动
        chart.setDoubleTapToZoomEnabled(false);//禁止双击放大
        // With touch fully off, the chart is display-only and no user highlight can replace the
        // one plotSamples sets.
        chart.setTouchEnabled(false);//禁止所有触摸
        chart.getLegend().setEnabled(false);
        chart.setDrawBorders(true);//边框线
        chart.setBorderColor(Color.parseColor("#3193f4"));
        chart.setBorderWidth(0.6f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false); // x轴
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisLineColor(Color.parseColor("#3193f4"));
        xAxis.setAxisLineWidth(1f);
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.parseColor("#788391"));

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(true); // y轴
        leftAxis.setGridDashedLine(new DashPathEffect(new float[] {

                        DisplayUtils.dp2px(QpfyjcActivity.this,1), DisplayUtils.dp2px(QpfyjcActivity.this,2)                },

                0.f));
        leftAxis.setDrawAxisLine(false);
        leftAxis.setAxisLineColor(Color.parseColor("#3193f4"));
        leftAxis.setAxisLineWidth(1f);
        leftAxis.setGridLineWidth(0.5f);
        leftAxis.setGridColor(Color.parseColor("#3193f4"));
        leftAxis.setTextColor(Color.parseColor("#a5a6ad"));
        leftAxis.setTextSize(12f);

        // 初始示例数据
        samples = new ArrayList<>();
        // Six placeholder points (index 0–5, heights 1–6) make the first plotSamples call take its
        // creation branch and build dataSet. Every later call then takes the update branch that
        // installs the marker renderer.
        for (int i=0;i<6;i++){
            SpeedSample sp = new SpeedSample();
            sp.index = i;
            sp.magnitude = i + 1;
            samples.add(sp);
        }

        plotSamples(samples);

        sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
        // 得到陀螺仪传感器
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // Without a gyroscope no listener is registered. Runs then collect no samples and record
        // no move time, so each one ends with the failed-start text and the chart is left
        // unchanged.
        if (gyroscope != null) {
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Switches each arrow to its off image at its bound: 1 and 15 for the set phase, 1 and 4 for
     * ready. These match the limits onViewClicked enforces.
     */
    public final void updateButtons() {
        if (gjgwCount <= 1) {
            ivGjgwDown.setImageResource(R.mipmap.ysjc_btn_downoff);
        } else {
            ivGjgwDown.setImageResource(R.mipmap.ysjc_btn_downon);
        }
        if (gjgwCount >= 15) {
            ivGjgwUp.setImageResource(R.mipmap.ysjc_btn_upoff);
        } else {
            ivGjgwUp.setImageResource(R.mipmap.ysjc_btn_upon);
        }

        if (ybCount <= 1) {
            ivYbDown.setImageResource(R.mipmap.ysjc_btn_downoff);
        } else {
            ivYbDown.setImageResource(R.mipmap.ysjc_btn_downon);
        }
        if (ybCount >= 4) {
            ivYbUp.setImageResource(R.mipmap.ysjc_btn_upoff);
        } else {
            ivYbUp.setImageResource(R.mipmap.ysjc_btn_upon);
        }
    }

    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            QpfyjcActivity.this.onViewClicked(view);
        }
    };

    public final void onViewClicked(View view) {

        // Clicks that ClickFilter rejects as too fast are dropped before any case runs.
        if(ClickFilter.isFastClick(view))return;

        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_help:

                DialogUtils.showHelp(QpfyjcActivity.this, mFlFloat, "qpjc");

                break;

            case R.id.iv_gjgw_up: {
                // Settings cannot change during a run. Inside the bound, the value is stepped,
                // shown, saved and the arrow images refreshed; the other three arrow cases follow
                // the same pattern.
                if (state != 0) return;
                if (gjgwCount >= 15) return;
                gjgwCount += 1;
                tvGjgw.setText(gjgwCount + "");
                GamePrefs.getInstance(QpfyjcActivity.this).saveInt("qpfyjc_gjgw",
                        gjgwCount);
                updateButtons();
                break;
            }
            case R.id.iv_gjgw_down: {
                if (state != 0) return;
                if (gjgwCount <= 1) return;
                gjgwCount -= 1;
                tvGjgw.setText(gjgwCount + "");
                GamePrefs.getInstance(QpfyjcActivity.this).saveInt("qpfyjc_gjgw",
                        gjgwCount);
                updateButtons();
                break;
            }
            case R.id.iv_yb_up: {
                if (state != 0) return;
                if (ybCount >= 4) return;
                ybCount += 1;
                tvYb.setText(ybCount + "");
                GamePrefs.getInstance(QpfyjcActivity.this).saveInt("qpfyjc_yb",
                        ybCount);
                updateButtons();
                break;
            }
            case R.id.iv_yb_down: {
                if (state != 0) return;
                if (ybCount <= 1) return;
                ybCount -= 1;
                tvYb.setText(ybCount + "");
                GamePrefs.getInstance(QpfyjcActivity.this).saveInt("qpfyjc_yb",
                        ybCount);
                updateButtons();
                break;
            }
            case R.id.tv_bottom_btn: {

                // 开始
                startRun();

                break;
            }
        }
    }

    public final void startRun() {

        // The stamina check comes before the state check. With no stamina the ad/VIP dialog opens
        // instead; only with stamina does the idle check decide whether a new run begins.
        if(!TiliAdManager.hasTili(QpfyjcActivity.this,"tl_qpjc")){

            DialogUtils.showAdDialog(QpfyjcActivity.this, mFlFloat, "tl_qpjc", new ActionCallback() {

                // Stops a second tap on the reward option from requesting another ad while one is
                // loading; it is reset on error and after success.
                public boolean adLoading = false;

                @Override
                public void onAction(Object... objects) {

                    // The dialog passes the chosen option as its first argument: 0 plays a reward
                    // ad, 1 goes to the VIP purchase.
                    if (objects == null || objects.length <= 0)
                        return;

                    int choice = (int)objects[0];

                    if(choice==0){

                        if (adLoading) return;

                        adLoading = true;

                        AdPlanManager.getInstance(QpfyjcActivity.this).playReward(QpfyjcActivity.this,new AdPlanManager.AdCallback(){


                            @Override
                            public void onShow(AdShowBean adShowBean) {

                            }

                            @Override
                            public void onError(AdErrorBean adErrorBean) {

                                adLoading = false;
                                // An error code of -1 shows no toast; any other error shows the
                                // load-failed message.
                                if(adErrorBean!=null && adErrorBean.getErrorCode() != -1){
                                    ToastUtil.show("广告加载失败");
                                }

                            }

                            @Override
                            public void onSuccess(AdSuccessBean adSuccessBean) {

                                TiliAdManager.recordAdShown(QpfyjcActivity.this,"tl_qpjc");
                                mFlFloat.setVisibility(View.GONE);
                                mFlFloat.removeAllViews();

                                // Usage is reset and the overlay closed before startRun is called
                                // again. The stamina check then passes on re-entry, and the run
                                // starts at once if the state is idle.
                                TiliAdManager.resetUsage(QpfyjcActivity.this,"tl_qpjc");

                                // 重新开始
                                startRun();
                                adLoading = false;

                                if(adSuccessBean!=null) {

                                    String codeid = adSuccessBean.getCodeid();
                                    String ad_type = adSuccessBean.getType();
                                    int clickCnt = adSuccessBean.getClickCnt();

                                    AdStatsReporter.report(QpfyjcActivity.this, "tl_qpjc", ad_type, codeid, clickCnt);
                                }

                            }
                        });

                    }else if(choice==1){

                        // The resume step is stored before the purchase flow starts, because its
                        // result arrives later in onActivityResult, which runs the step only after
                        // a successful payment.
                        setPendingAction(new Runnable() {
                            @Override
                            public void run() {
                                mFlFloat.setVisibility(View.GONE);

                                mFlFloat.removeAllViews();

                                // 重新开始
                                startRun();
                            }
                        });

                        ClickBean mClickBean = new ClickBean();
                        mClickBean.setMethod("czVip");

                        ClickHandler.handle(QpfyjcActivity.this,mClickBean);
                    }


                }
            });

            return;
        }if(state !=0)return;
        // A unit is consumed only once the run is sure to start. Everything the sensor callback
        // and the result step read is then reset, and the SeekBar is locked.
        TiliAdManager.consumeTili(QpfyjcActivity.this,"tl_qpjc");
        samples.clear();
        seekLmd.setEnabled(false);
        startMarker = -1;
        signalMarker = -1;
        moveStartTimeMillis = -1;
        signalTimeMillis = -1;
        // State 1 is the set phase; onSensorChanged still ignores events here, so movement before
        // ready is not recorded.
        state = 1;

        SoundManager.getInstance().play(QpfyjcActivity.this,R.raw.gjw);

        tvStartBottom.setText("各就位");
        tvStartBottom.setBackgroundColor(Color.parseColor("#3193f4"));
        // Ready follows after gjgwCount seconds, e.g. a setting of 3 gives 3000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvStartBottom.setText("预备");
                tvStartBottom.setBackgroundColor(Color.parseColor("#3193f4"));
                state = 2;
                SoundManager.getInstance().play(QpfyjcActivity.this,R.raw.yb);
                // Random delay before go, between 0.5 and ybCount seconds. With ybCount 2, random
                // 0 gives 500 ms and random near 1 gives almost 2000 ms; with ybCount 1 the range
                // is 500–1000 ms.
                int wait_ms = (int) ((Math.random() * (ybCount * 1.0f - 0.5f) + 0.5) * 1000.0);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The go timestamp and the last sample index are taken in the same step,
                        // so the chart's go line matches the time used for the reaction. With no
                        // samples yet, signalMarker stays -1.
                        signalTimeMillis = System.currentTimeMillis();
                        if (samples.size() > 0){
                            signalMarker = samples.get(samples.size()-1).index;
                        }

                        tvStartBottom.setText("跑！");
                        tvStartBottom.setBackgroundColor(Color.parseColor("#7bc743"));
                        state = 3;
                        SoundManager.getInstance().play(QpfyjcActivity.this,R.raw.qs);

                        // The result step runs 1500 ms after go; samples arriving in that window
                        // still count, since the state is 3.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Going back to idle stops onSensorChanged from adding samples and
                                // lets settings and start work again.
                                state = 0;

                                seekLmd.setEnabled(true);

                                tvStartBottom.setText("开始");
                                tvStartBottom.setBackgroundColor(Color.parseColor("#3193f4"));

                                plotSamples(samples);
                                long best_history = GamePrefs.getInstance(QpfyjcActivity.this).getLong("qpfyjc_best_history",
                                        0);
                                // Both timestamps are needed; a missing move time means no sample
                                // ever reached the threshold.
                                if (moveStartTimeMillis >= 0 && signalTimeMillis >= 0) {
                                    // Example: go at 10000 ms and first crossing at 10230 ms give
                                    // 230 ms, shown as 0.23. A crossing during ready gives a
                                    // negative value.
                                    long reaction_ms = moveStartTimeMillis - signalTimeMillis;
                                    tvTime.setText((reaction_ms * 1.0f/1000) + "");
                                    tvTimeS.setVisibility(View.VISIBLE);
                                    // A negative value means the threshold was crossed before go.
                                    // The false-start label replaces the description, and the best
                                    // time is only redisplayed, never updated.
                                    if (reaction_ms < 0) {
                                        if (best_history > 0) {
                                            tvBestHistory.setText("历史最佳成绩：" + best_history * 1.0f/1000 + "s");
                                        } else {
                                            tvBestHistory.setText("历史最佳成绩：--");
                                        }
                                        tvTimeDes.setVisibility(View.GONE);
                                        tvQiangpao.setVisibility(View.VISIBLE);
                                    } else {
                                        if (reaction_ms == 0) {
                                            // A 0 ms result is raised to 1 because a stored 0 is
                                            // read back as "no record".
                                            reaction_ms = 1;
                                        }

                                        // Keeps the old best when one exists and is equal or
                                        // faster; otherwise this time becomes the displayed and
                                        // saved best.
                                        if (best_history > 0 && best_history <= reaction_ms) {
                                            tvBestHistory.setText("历史最佳成绩：" + best_history * 1.0f/1000 + "s");
                                        } else {
                                            tvBestHistory.setText("历史最佳成绩：" + reaction_ms * 1.0f/1000 + "s");
                                            GamePrefs.getInstance(QpfyjcActivity.this).saveLong("qpfyjc_best_history",
                                                    reaction_ms);
                                        }
                                        tvTimeDes.setVisibility(View.VISIBLE);
                                        tvTimeDes.setText("反应时间");
                                        tvQiangpao.setVisibility(View.GONE);
                                    }
                                } else {
                                    // No crossing at all: the time shows "--" and the description
                                    // reports a failed start.
                                    if (best_history > 0) {
                                        tvBestHistory.setText("历史最佳成绩：" + best_history * 1.0f/1000 + "s");
                                    } else {
                                        tvBestHistory.setText("历史最佳成绩：--");
                                    }
                                    tvTime.setText("--");
                                    tvTimeS.setVisibility(View.GONE);
                                    tvTimeDes.setVisibility(View.VISIBLE);
                                    tvTimeDes.setText("起跑失败");
                                    tvQiangpao.setVisibility(View.GONE);
                                }
                            }
                        }, 1500);
                    }
                }, wait_ms);
            }
        }, gjgwCount * 1000);
    }

    // 自定义渲染器：在发令和起跑位置画线并标注
    public class SignalMarkerRenderer extends LineChartRenderer {
        /**
         * The paints are reused across draws; color, size, width and dash are set again before
         * each use.
         */
        public Paint linePaint = new Paint();
        public Paint textPaint = new Paint();
        /**
         * Marker X positions in chart values, i.e. sample indices; -1 hides that marker.
         */
        public float signalX = -1f;
        public float startX = -1f;

        public SignalMarkerRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
            super(chart, animator, viewPortHandler);
        }

        /**
         * plotSamples calls this right after installing the renderer, passing signalMarker and
         * startMarker.
         */
        public void setMarkers(float signal, float start) {
            this.signalX = signal;
            this.startX = start;
        }

        @Override
        public void drawExtras(Canvas c) {
            // The labels are drawn after the base extras, centered horizontally over each marker's
            // pixel X and placed just above the content area.
            super.drawExtras(c);
            // 发令标签
            if (signalX >= 0) {
                ChartData data = mChart.getLineData();
                if (data != null && data.getDataSetCount() != 0) {
                    LineDataSet set = (LineDataSet) data.getDataSetByIndex(0);

                    Transformer trans = mChart.getTransformer(set.getAxisDependency());

                    // pointValuesToPixel converts the pair in place, so pts[0] becomes the screen
                    // X of that sample index; the Y of 0 is not used.
                    float[] pts = new float[]{signalX, 0};
                    trans.pointValuesToPixel(pts);
                    float xPixel = pts[0];

                    textPaint.setColor(Color.parseColor("#6dd561"));
                    textPaint.setTextSize(DisplayUtils.sp2px(QpfyjcActivity.this, 12.0f));
                    String text = "发令";
                    final float padding = DisplayUtils.sp2px(QpfyjcActivity.this,5f);
                    float textWidth = textPaint.measureText(text);
                    // 放在图表上方居中显示
                    c.drawText(text, xPixel - textWidth / 2f, mViewPortHandler.contentTop() - padding, textPaint);
                }
            }
            // 起跑标签
            if (startX >= 0) {
                ChartData data = mChart.getLineData();
                if (data != null && data.getDataSetCount() != 0) {
                    LineDataSet set = (LineDataSet) data.getDataSetByIndex(0);
                    Transformer trans = mChart.getTransformer(set.getAxisDependency());
                    float[] pts = new float[]{startX, 0};
                    trans.pointValuesToPixel(pts);
                    float xPixel = pts[0];

                    textPaint.setColor(Color.parseColor("#ff85a7"));
                    textPaint.setTextSize(DisplayUtils.sp2px(QpfyjcActivity.this, 12.0f));
                    String text = "起跑";
                    final float padding = DisplayUtils.sp2px(QpfyjcActivity.this,5f);
                    float textWidth = textPaint.measureText(text);
                    c.drawText(text, xPixel - textWidth / 2f, mViewPortHandler.contentTop() - padding, textPaint);
                }
            }
        }

        /**
         * Replaces the normal highlight drawing: instead of marking the highlighted entry, it
         * draws full-height dashed vertical lines at the go and start markers. It takes the axis
         * dependency from the outer dataSet field, so that set must already exist.
         */
        @Override
        public void drawHighlighted(Canvas c, Highlight[] indices) {
            if (signalX >= 0) {
                Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
                float[] pts = new float[]{signalX, 0};
                trans.pointValuesToPixel(pts);
                float xPixel = pts[0];
                linePaint.setColor(Color.parseColor("#6dd561"));
                linePaint.setStrokeWidth(3f);
                linePaint.setPathEffect(new DashPathEffect(new float[] { DisplayUtils.dp2px(QpfyjcActivity.this,3),
                        DisplayUtils.dp2px(QpfyjcActivity.this,3) }, 0.f));
                c.drawLine(xPixel, mViewPortHandler.contentTop(), xPixel, mViewPortHandler.contentBottom(), linePaint);
            }
            if (startX >= 0) {
                Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
                float[] pts = new float[]{startX, 0};
                trans.pointValuesToPixel(pts);
                float xPixel = pts[0];
                linePaint.setColor(Color.parseColor("#ff85a7"));
                linePaint.setStrokeWidth(3f);
                linePaint.setPathEffect(new DashPathEffect(new float[] { DisplayUtils.dp2px(QpfyjcActivity.this,3),
                        DisplayUtils.dp2px(QpfyjcActivity.this,3) }, 0.f));
                c.drawLine(xPixel, mViewPortHandler.contentTop(), xPixel, mViewPortHandler.contentBottom(), linePaint);
            }
        }
    }

    public final void plotSamples(List<SpeedSample> samples) {
        // A null or empty list leaves the chart exactly as it was, placeholder or previous result
        // included.
        if (samples != null && samples.size() > 0) {
            // 映射 index 到 X 轴（完整显示采样点数量）
            float startX = samples.get(0).index;
            float endX = samples.get(samples.size() - 1).index;
            XAxis xAxis = chart.getXAxis();
            // The X range is pinned to the first and last index so the whole run fills the width;
            // the formatter returns empty labels.
            xAxis.setAxisMinimum(startX);
            xAxis.setAxisMaximum(endX);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // 不显示 X 轴标签
                    return "";
                }
            });

            // 生成 Entry，Y 轴基于样本强度
            ArrayList<Entry> values = new ArrayList<>();
            float maxY = 0f, minY = 0f;
            // Each sample becomes one entry with its index as X and its magnitude as Y.
            for (SpeedSample sp : samples) {
                maxY = Math.max(maxY, sp.magnitude);
                minY = Math.min(minY, sp.magnitude);
                values.add(new Entry(sp.index, sp.magnitude));
            }

            // Existing data means this is a result plot. A new marker renderer is installed with
            // the current markers, and the entries in the existing set are replaced. Change
            // notices then go from set to data to chart, followed by a one-second X animation.
            if (chart.getData() != null &&
                    chart.getData().getDataSetCount() > 0) {

                SignalMarkerRenderer renderer = new SignalMarkerRenderer(chart, chart.getAnimator(), chart.getViewPortHandler());
                chart.setRenderer(renderer);
                renderer.setMarkers(signalMarker, startMarker);

                // The chart calls drawHighlighted only while a highlight is present, and that is
                // where this renderer draws the marker lines.
                chart.highlightValue(new Highlight(2,0,0));

                dataSet.setEntries(values);
                dataSet.notifyDataSetChanged();
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
                chart.animateX(1000);
            } else {

                // 准备数据
                dataSet = new LineDataSet(values, "DataSet");
                dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                dataSet.setDrawCircles(false);
                dataSet.setHighLightColor(Color.RED);
                dataSet.setDrawValues(false);
                dataSet.setColor(Color.parseColor("#ff85a7"));
                dataSet.setLineWidth(2f);

                dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

                // 设置数据
                LineData data = new LineData(dataSet);

                chart.setData(data);
            }

        }
    }

    // 根据灵敏度映射阈值
    public final void updateThreshold(int lmd) {
        // Maps sensitivity to threshold in two linear pieces: 50 gives 10, 100 gives 16 and 0
        // gives 7. So 75 gives 10 + 25/50·6 = 13, and 25 gives 10 − 25/50·3 = 8.5.
        if (lmd == 50) {
            threshold = 10f;
        } else if (lmd > 50) {
            threshold = 10f + (lmd - 50) * 1.0f / 50f * (16f - 10f);
        } else {
            threshold = 10f - (50 - lmd) * 1.0f / 50f * (10f - 7f);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(data==null){
            return;
        }

        boolean paysuccess = false;
        // Only request code 1 with RESULT_OK and a true paysuccess extra runs the saved step, and
        // clearing it afterwards makes it fire once.
        if (1 == requestCode && -1 == resultCode) {
            paysuccess = data.getBooleanExtra("paysuccess", false);

            if(paysuccess){
                if(pendingAction!=null) {
                    pendingAction.run();
                    pendingAction = null;
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases sounds, stops sensor events and removes every pending timed step, so no run
        // step or sample touches views after destruction.
        SoundManager.getInstance().release();
        sensorManager.unregisterListener(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stores the resume step that onActivityResult runs after a successful payment.
     */
    public void setPendingAction(Runnable runnable) {
        pendingAction = runnable;
    }
}
