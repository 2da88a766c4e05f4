/*
 * Shows a one-page rule guide, starts its voice clip as soon as it is built, and on a "know" tap
 * hides and empties the parent container and stops sound.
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

public class YshxRuleView extends FitSizeFrameLayout {

    public YshxRuleView(@NonNull Context context) {
        this(context, null);
    }

    public YshxRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YshxRuleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View mRoot = View.inflate(context, R.layout.view_rule_yshx, null);
        addView(mRoot, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Field initializers run before this constructor body, so closeClickListener is already
        // set here.
        mRoot.findViewById(R.id.tv_know).setOnClickListener(closeClickListener);
        SoundManager.getInstance().play(context, R.raw.yshx_guid_voice, null);
    }

    public OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    };

    public ClickFilter clickGuard = new ClickFilter();


    public final void handleClick(View v) {
        // Returns early when clickGuard.isFastClick reports true for this view.
        if (clickGuard.isFastClick(v)) return;
        if (v.getId() == R.id.tv_know){
            // Emptying the parent also removes this view from it; the cast assumes the parent is a
            // ViewGroup.
            ViewGroup viewGroup = (ViewGroup) getParent();
            if (viewGroup != null){
                viewGroup.setVisibility(GONE);
                viewGroup.removeAllViews();
            }
            SoundManager.getInstance().stop();
        }
    }
}
