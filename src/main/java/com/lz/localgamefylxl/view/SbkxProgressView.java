/*
 * Ten-segment level progress bar with a text counter, inflated from a layout into this fit-size
 * frame. initView collects the segment views in order, so index i stands for level i+1, and
 * setLevelProgress recolors them and rewrites the counter.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lz.localgamefylxl.R;

import java.util.ArrayList;
import java.util.List;

public class SbkxProgressView extends FitSizeFrameLayout {
    public TextView levelText;
    // 闯关进度条
    public List<FitSizeView> pbViews = new ArrayList<>();

    public SbkxProgressView(Context context) {
        this(context, null);
    }

    public SbkxProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SbkxProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        // Children are not clipped, so segments or text may draw past this view's bounds.
        setClipChildren(false);
        View view = View.inflate(context, R.layout.view_sbkx_progress, null);
        pbViews.add((FitSizeView) view.findViewById(R.id.view_pb1));
        pbViews.add((FitSizeView) view.findViewById(R.id.view_pb2));
        pbViews.add((FitSizeView) view.findViewById(R.id.view_pb3));
        pbViews.add((FitSizeView) view.findViewById(R.id.view_pb4));
        pbViews.add((FitSizeView) view.findViewById(R.id.view_pb5));
        pbViews.add((FitSizeView) view.findViewById(R.id.view_pb6));
        pbViews.add((FitSizeView) view.findViewById(R.id.view_pb7));
        pbViews.add((FitSizeView) view.findViewById(R.id.view_pb8));
        pbViews.add((FitSizeView) view.findViewById(R.id.view_pb9));
        pbViews.add((FitSizeView) view.findViewById(R.id.view_pb10));
        levelText = view.findViewById(R.id.tv_pb);
        // Placeholder counter until setLevelProgress is called.
        levelText.setText("06/10");
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
    /**
     * Pads single digits with a zero, e.g. 3 gives 03/10, and colors the first level segments blue
     * and the rest grey, so level 3 fills indices 0 to 2. A level of 0 leaves all segments grey; a
     * level above 10 colors all ten while the text shows the raw number.
     */
    public void setLevelProgress(int level) {
        if (level < 10) {
            levelText.setText("0" + level + "/10");
        } else {
            levelText.setText(level + "/10");
        }
        for (int i = 0; i < pbViews.size(); i++) {
            FitSizeView pbView = pbViews.get(i);
            if (i < level) {
                pbView.setBackgroundColor(Color.parseColor("#65b0f9"));
            } else {
                pbView.setBackgroundColor(Color.parseColor("#dde2eb"));
            }
        }
    }
}
