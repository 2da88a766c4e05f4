/*
 * Shows the rules screen for the color game, plays its voice guide as soon as the view is built,
 * and closes when the know button is tapped. Closing hides and empties the parent container and
 * stops the sound.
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

public class CzysRuleView extends FitSizeFrameLayout {
    /**
     * Taps that it flags as fast repeats are ignored by onKnowClick.
     */
    public ClickFilter clickGuard = new ClickFilter();
    public View.OnClickListener tvKnowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onKnowClick(v);
        }
    };

    public CzysRuleView(@NonNull Context context) {
        this(context, null);
    }

    public CzysRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CzysRuleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, R.layout.view_rule_czys, null);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.findViewById(R.id.tv_know).setOnClickListener(tvKnowListener);
        // Playback starts in the constructor, so inflating this view from XML also starts the
        // voice.
        SoundManager.getInstance().play(context, R.raw.czys_guid_voice, null);
    }

    public final void onKnowClick(View v) {
        if (clickGuard.isFastClick(v)) {
            return;
        }
        int vid = v.getId();
        if (vid == R.id.tv_know) {
            // Removing all of the parent's children also removes this view.
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.setVisibility(GONE);
                parent.removeAllViews();
            }
            SoundManager.getInstance().stop();
        }
    }
}
