/*
 * Shows a rule panel and starts its voice guide as soon as the view is constructed. Tapping
 * tv_know hides and empties the parent container, which detaches this view, and then stops
 * SoundManager.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lz.localgamefylxl.R;

import unnamed.ClickFilter;
import unnamed.SoundManager;

/**
 * 设置反应力游戏规则view
 */
public class SetfgRuleView extends FitSizeFrameLayout {
    public SetfgRuleView(@NonNull Context context) {
        this(context, null, 0);
    }

    public SetfgRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetfgRuleView(@NonNull Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View view = View.inflate(context, R.layout.view_rule_setfg, null);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.findViewById(R.id.tv_know).setOnClickListener(clickListener);

        // Playback starts in the constructor, so merely creating the view starts the voice.
        SoundManager.getInstance().play(context, R.raw.setfg_guid_voice, null);
    }

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onKnowClick(v);
        }
    };
    public ClickFilter clickGuard = new ClickFilter();


    public final void onKnowClick(View v) {
        // Repeated fast taps are dropped by ClickFilter.
        if (clickGuard.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_know) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.setVisibility(GONE);
                parent.removeAllViews();
            }
            // The sound is stopped even when the view has no parent.
            SoundManager.getInstance().stop();
        }
    }
}
