/*
 * Shows a horizontal row of equal-width level items for one game and lets the user jump to a
 * reachable level by tapping it. refresh reads the max, current and front level from LevelConfig.
 * It rebuilds every child when the item count differs from the max level; otherwise it restyles
 * the existing items in place. Each tap on a selectable item saves that level and calls refresh
 * again, which then takes the in-place path.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.LevelConfig;
import unnamed.OnViewClickListener;
import unnamed.RefreshCallback;

/**
 * @description 玩法进度条
 */
public class WanFaLevelProgressView extends FitSizeLinearLayout {
    /**
     * Kept in the same order as the child views; its size is compared with the max level to choose
     * between a full rebuild and an in-place update, so it must change together with addView and
     * removeAllViews.
     */
    public List<WanFaLevelProgressItem> items = new ArrayList<>();

    public WanFaLevelProgressView(Context context) {
        this(context, null);
    }

    public WanFaLevelProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WanFaLevelProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public final void init(Context context) {
        //item允许跑出父控件
        setClipChildren(false);
        setOrientation(HORIZONTAL);
    }

    /**
     * The callback runs synchronously at the end of every call, including the nested call made
     * after a tap.
     */
    public void refresh(String gameId, RefreshCallback callback) {
        int totalLevel = LevelConfig.getMaxLevel(gameId);
        int curLevel = LevelConfig.getLevel(getContext(), gameId);
        int frontLevel = LevelConfig.getFrontLevel(getContext(), gameId);
        // On the first call the list is empty, so a max level of 10 gives 0 != 10 and all 10 items
        // are built from scratch.
        if (items.size() != totalLevel) { //全量刷新
            items.clear();
            removeAllViews();
            for (int level = 0; level < totalLevel; level++) {
                WanFaLevelProgressItem item = new WanFaLevelProgressItem(getContext());
                // Width 0 with weight 1 gives every item an equal share of the row's width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                if (level == 0) {
                    params.leftMargin = 0;
                } else {
                    params.leftMargin = DisplayUtils.dp2px(getContext(),2);
                }
                // Levels are 1-based, so loop index 0 is styled as level 1.
                item.updateLevelStyle(level + 1, curLevel, frontLevel, totalLevel);
                addView(item, params);
                items.add(item);

                int finalLevel = level + 1;
                item.setOnClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        // Ignores the tap when the item count no longer matches the max level
                        // captured when this listener was set.
                        if (items.size() != totalLevel) return;
                        // A level is selectable only if it is not the current one and does not
                        // pass the front level; with curLevel 3 and frontLevel 5, tapping 4 saves
                        // 4, while tapping 3 or 6 does nothing.
                        if (finalLevel != curLevel && finalLevel <= frontLevel) {
                            LevelConfig.saveLevel(getContext(), gameId, finalLevel);
                            refresh(gameId,callback);
                        }
                    }
                });
            }
        }else {//局部刷新
            for (int i = 0; i < totalLevel; i++) {
                WanFaLevelProgressItem item = items.get(i);
                int finalLevel = i + 1;
                item.updateLevelStyle(finalLevel, curLevel, frontLevel, totalLevel);

                // The listener is replaced so it captures the fresh curLevel and frontLevel; the
                // old one would compare against stale values.
                item.setOnClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        if (items.size() != totalLevel) return;
                        if (finalLevel != curLevel && finalLevel <= frontLevel) {
                            LevelConfig.saveLevel(getContext(), gameId, finalLevel);
                            refresh(gameId,callback);
                        }
                    }
                });
            }
        }
        if (callback != null) {
            callback.onComplete();
        }
    }
}
