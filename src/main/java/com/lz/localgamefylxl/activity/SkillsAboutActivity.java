/*
 * Shows a fixed tips page about reaction training. initViews sets up the screen and status bar and
 * wires the back and start buttons. It then fills each text view with a literal Chinese text,
 * bolding its numbers or key phrases at hard-coded character offsets. Back closes the screen, and
 * start hands IndexActivity.TRAINING_PAGE to NavigationUtil.
 */
package com.lz.localgamefylxl.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lz.localgamefylxl.R;

import unnamed.OnViewClickListener;
import unnamed.DisplayUtils;
import unnamed.NavigationUtil;
import unnamed.ScrollAdapters;
import unnamed.StatusBarUtils;
import unnamed.ClickFilter;

public class SkillsAboutActivity extends BaseActivity {

    public OnViewClickListener clickCallback = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            SkillsAboutActivity.this.onViewClick(view);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_skills);
        initViews();
    }

    public final void initViews() {
        DisplayUtils.setupScreen(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarDarkMode(this, true);

        findViewById(R.id.iv_back).setOnClickListener(clickCallback);
        findViewById(R.id.tv_start_xl).setOnClickListener(clickCallback);

        String topDes = "        研究表明，持续训练反应力可增强网状激活系统功能，长期保持反应灵敏度与精准度。\n        反应力训练的核心是 “针对性强化感官加工→决策判断→动作反馈” 的全流程效率。";
        TextView tvTopDes = findViewById(R.id.tv_top_des);
        // Every span below uses start and end char offsets into the literal, with the end
        // excluded. Editing any text shifts these offsets, and an end beyond the string length
        // makes setSpan throw IndexOutOfBoundsException. Here the eight leading spaces take
        // offsets 0 to 7, so 8 to 10 enlarges the first two characters of the text to 23 dp and
        // bolds them.
        SpannableString span1 = new SpannableString(topDes);
        span1.setSpan(new AbsoluteSizeSpan(DisplayUtils.dp2px(this, 23)), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span1.setSpan(new StyleSpan(Typeface.BOLD), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTopDes.setText(span1);

        String luojiDe1Start = "反应力提升需建立 “肌肉记忆 + 神经反射” 的渐进过程，直接挑战高难度，易因 ";
        String luojiDe1Sign1 = "“频繁失败”";
        String luojiDe1Middle = " 产生挫败感，还可能形成 ";
        String luojiDe1Sign2 = "“求快而忽略精准”";
        String luojiDe1End = " 的错误习惯。";
        TextView tvLuoji1 = findViewById(R.id.tv_luoji_des1);
        // Offsets 9 to 22 run from the opening to the closing quote mark inside luojiDe1Start, so
        // only that quoted phrase is bold; the separately held pieces after it keep the normal
        // style.
        SpannableString span2 = new SpannableString(luojiDe1Start+luojiDe1Sign1+luojiDe1Middle+luojiDe1Sign2+luojiDe1End);
        span2.setSpan(new StyleSpan(Typeface.BOLD), 9, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLuoji1.setText(span2);
        TextView tvJianyi1Sign1 = findViewById(R.id.tv_jianyi1_1);
        String jianyi1 = "视觉 / 听觉类 5 级难度：从难度 1 练到 ";
        String jianyi1Sign1 = "“连续 3 次通关且无错误”";
        String jianyi1End = "再进阶下一级；";
        SpannableString span3 = new SpannableString(jianyi1 + jianyi1Sign1 + jianyi1End);
        // Offset 9 is the digit 5 in jianyi1. Offset 28 is the digit 3 in jianyi1Sign1, which
        // starts at 24 because jianyi1 is 24 chars long.
        span3.setSpan(new StyleSpan(Typeface.BOLD), 9, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span3.setSpan(new StyleSpan(Typeface.BOLD), 28, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvJianyi1Sign1.setText(span3);
        String jianyi12 = "舒尔特 6 级难度：从 3x3→4x4→5x5 逐步突破，每级稳定在 ";
        String jianyi12Sign1 = "“合格时间内且无错点”";
        String jianyi12End = "，再挑战更高规格。";
        TextView tvJianyi1Sign2 = findViewById(R.id.tv_jianyi1_2);
        SpannableString span4 = new SpannableString(jianyi12+jianyi12Sign1+jianyi12End);
        // Offset 4 is the digit 6, and 12 to 23 covers 3x3→4x4→5x5, so the 6 and all three grid
        // sizes are bold.
        span4.setSpan(new StyleSpan(Typeface.BOLD), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span4.setSpan(new StyleSpan(Typeface.BOLD), 12, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvJianyi1Sign2.setText(span4);

        String jianyi2Des = "反应力依赖高度专注，大脑持续处理感官信息 15 分钟后会进入疲劳状态，此时反应速度会下降 20%-30%，继续训练反而会强化 “慢反应” 的神经路径。";
        TextView tvLuoji2Des = findViewById(R.id.tv_luoji_des2);
        SpannableString span5 = new SpannableString(jianyi2Des);
        // 21 to 23 marks 15, and 45 to 52 marks 20%-30%.
        span5.setSpan(new StyleSpan(Typeface.BOLD), 21, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span5.setSpan(new StyleSpan(Typeface.BOLD), 45, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLuoji2Des.setText(span5);

        String jianyi2Tips = "单次训练总时长不超过 20 分钟，每练 2-3 个玩法（或 1 个玩法练 5 次），休息 1-2 分钟（可闭目养神或远眺，放松视觉 / 听觉神经），给大脑留出 “神经记忆巩固” 的时间。";
        TextView jianyi2View = findViewById(R.id.tv_jianyi2);
        SpannableString span6 = new SpannableString(jianyi2Tips);
        // Each span marks one number: 20, 2-3, 1, 5 and 1-2, starting at offsets 11, 20, 30, 37
        // and 45.
        span6.setSpan(new StyleSpan(Typeface.BOLD), 11, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span6.setSpan(new StyleSpan(Typeface.BOLD), 20, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span6.setSpan(new StyleSpan(Typeface.BOLD), 30, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span6.setSpan(new StyleSpan(Typeface.BOLD), 37, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span6.setSpan(new StyleSpan(Typeface.BOLD), 45, 48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        jianyi2View.setText(span6);

        String jianyi3Tips = "若某玩法出现 “错误次数≥2 次”，即使时间达标，也需退回上一级巩固（如图形对应难度 4 错 2 次，回到难度 3 练到无错）。";
        TextView jianyi3View = findViewById(R.id.tv_jianyi3);
        SpannableString span7 = new SpannableString(jianyi3Tips);
        // Marks ≥2 at 12 to 14, then the example's digits 4, 2 and 3 at offsets 43, 47 and 56.
        span7.setSpan(new StyleSpan(Typeface.BOLD), 12, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span7.setSpan(new StyleSpan(Typeface.BOLD), 43, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span7.setSpan(new StyleSpan(Typeface.BOLD), 47, 48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span7.setSpan(new StyleSpan(Typeface.BOLD), 56, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        jianyi3View.setText(span7);

        TextView tvFxxlTips = findViewById(R.id.tv_fxxl_1);
        String fxxlTips1 = "若某玩法总出错（如上下左右错滑、计算反应算错），暂时放弃 “追求速度”，放慢操作节奏，专注 “精准度”（如上下左右难度 3，用 2 秒时间确认 “背景色 + 箭头”，再滑动）；";
        SpannableString span8 = new SpannableString(fxxlTips1);
        // Offsets 60 and 64 are the digits 3 and 2 in the bracketed example; everything before
        // them, including both quoted phrases, keeps the normal style.
        span8.setSpan(new StyleSpan(Typeface.BOLD), 60, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span8.setSpan(new StyleSpan(Typeface.BOLD), 64, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvFxxlTips.setText(span8);
        TextView tvFxxlTips2 = findViewById(R.id.tv_fxxl_2);
        String fxxlTips2 = "连续 3 次无错后，再逐步加快速度（每次加快 0.1 秒），避免 “错了还快” 的恶性循环。";
        SpannableString span9 = new SpannableString(fxxlTips2);
        // Marks the digit 3 at offset 3 and 0.1 at 23 to 26.
        span9.setSpan(new StyleSpan(Typeface.BOLD), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span9.setSpan(new StyleSpan(Typeface.BOLD), 23, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvFxxlTips2.setText(span9);


        String jcxlTips = "避免长期只练一类玩法（如只练视觉类），建议按 “视觉类 2 种 + 听觉类 1 种+ 专注类 1 种” 的搭配训练（如颜色变化 + 听音判断 + 舒尔特）；";
        TextView tvJcxl1 = findViewById(R.id.tv_jcxl_1);
        SpannableString span10 = new SpannableString(jcxlTips);
        // Marks the three counts 2, 1 and 1 inside the quoted mix, at offsets 28, 38 and 47.
        span10.setSpan(new StyleSpan(Typeface.BOLD), 28, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span10.setSpan(new StyleSpan(Typeface.BOLD), 38, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span10.setSpan(new StyleSpan(Typeface.BOLD), 47, 48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvJcxl1.setText(span10);

        ScrollView scrollView = findViewById(R.id.scrollview);
        ScrollAdapters.wrap(scrollView);
    }

    public final void onViewClick(View view) {
        // A click that ClickFilter.isFastClick flags is ignored before any id is checked.
        if (ClickFilter.isFastClick(view)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
            // Returns at once, so a back click never reaches the start branch.
            return;
        }
        if (id == R.id.tv_start_xl) {
            // Passes IndexActivity.TRAINING_PAGE and an empty string to NavigationUtil.startPage.
            NavigationUtil.startPage(SkillsAboutActivity.this, IndexActivity.TRAINING_PAGE, "");
        }
    }
}
