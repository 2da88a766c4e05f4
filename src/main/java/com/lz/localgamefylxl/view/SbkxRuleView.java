/*
 * Rule panel that inflates its layout, starts a guide voice clip through SoundManager as soon as
 * it is constructed, and closes when the acknowledge button is tapped. Closing hides and empties
 * the parent container, then stops the sound.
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

public class SbkxRuleView extends FitSizeFrameLayout {
    public SbkxRuleView(@NonNull Context context) {
        this(context, null, 0);
    }

    public SbkxRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SbkxRuleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, R.layout.view_rule_sbkx, null);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.findViewById(R.id.tv_know).setOnClickListener(closeClickListener);
        // The clip starts at construction rather than on attach, so creating this view plays it.
        SoundManager.getInstance().play(context, R.raw.sbkx_guid_voice, null);
    }

    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    };
    /**
     * The field initializer runs before the constructor body, so clickFilter exists before any
     * listener can fire.
     */
    public ClickFilter clickFilter = new ClickFilter();

    /**
     * Fast repeat taps are dropped. Only the acknowledge button closes the panel, and stopping
     * SoundManager ends the guide clip even if it has not finished.
     */
    public final void handleClick(View v) {
        if (clickFilter.isFastClick(v)) {
            return;
        }
        if (v.getId() == R.id.tv_know) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.setVisibility(View.GONE);
                parent.removeAllViews();
            }
            SoundManager.getInstance().stop();
        }
    }
}
