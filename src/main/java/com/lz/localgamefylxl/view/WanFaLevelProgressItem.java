/*
 * Draws one segment of a level progress bar: a Lv label above an indicator whose corners and
 * colors depend on where the level sits among the selected, completed and maximum levels.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lz.localgamefylxl.R;

import unnamed.DisplayUtils;

public class WanFaLevelProgressItem extends FitSizeFrameLayout {
    public TextView levelText;
    public FitSizeView indicator;
    public int cornerRadiusPx;

    public WanFaLevelProgressItem(Context context) {
        this(context, null);
    }

    public WanFaLevelProgressItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WanFaLevelProgressItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        setClipChildren(false);
        // 3 dp converted to pixels, used only for the corners of the first and last segments.
        cornerRadiusPx = DisplayUtils.dp2px(context, 3.0F);

        View view = inflate(context, R.layout.item_wanfa_level_progress, null);
        levelText = view.findViewById(R.id.tv_level);
        indicator = view.findViewById(R.id.view_indicator);

        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Level 1 and maxLevel get the radius in mirrored argument positions and inner levels get
     * none; if maxLevel is 1, only the level-1 branch runs. The selected level wins over completed
     * ones, so with selectLevel 3 and alreadyLevel 4, level 3 is blue and bold, levels 1, 2 and 4
     * use the completed colors, and level 5 the pending ones.
     */
    public void updateLevelStyle(int level, int selectLevel, int alreadyLevel, int maxLevel) {
        levelText.setText("Lv " + level);

        if (level == 1) {
            indicator.setCornerRadii(cornerRadiusPx, 0, 0, cornerRadiusPx);
        } else if (level == maxLevel) {
            indicator.setCornerRadii(0, cornerRadiusPx, cornerRadiusPx, 0);
        } else {
            indicator.setCornerRadius(0);
        }

        //选中
        if (level == selectLevel) {
            // Each branch sets bold, text color and indicator color, so a later call fully
            // replaces the style an earlier call left.
            levelText.getPaint().setFakeBoldText(true);
            levelText.setTextColor(Color.parseColor("#3193f4"));
            indicator.setBackgroundColor(Color.parseColor("#3193f4"));
        } else if (level <= alreadyLevel) {
            //已完成
            levelText.getPaint().setFakeBoldText(false);
            levelText.setTextColor(Color.parseColor("#9fa4b2"));
            indicator.setBackgroundColor(Color.parseColor("#b8dcff"));
        } else {
            //未完成
            levelText.getPaint().setFakeBoldText(false);
            levelText.setTextColor(Color.parseColor("#9fa4b2"));
            indicator.setBackgroundColor(Color.parseColor("#dde1e2"));
        }
    }
}
