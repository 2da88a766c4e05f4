/*
 * Fills an end page with the current result and the best result, and forwards taps on two controls
 * to a callback. Both values are formatted as seconds when mtype is "0" and shown as plain numbers
 * otherwise. showResult may be called repeatedly; each call rewrites the texts and replaces both
 * click listeners.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;

import unnamed.OnViewClickListener;
import unnamed.ActionCallback;
import unnamed.TimeFormatter;

public class MrtzEndPageView extends FitSizeFrameLayout {

    public TextView topTitleText;
    public TextView passResultText;
    public TextView passScoreText;

    public TextView allBestValueText;
    public TextView allBestDescText;

    public LinearLayout rankLayout;
    public TextView mrzlButton;


    public MrtzEndPageView(Context context) {
        this(context, null);
    }

    public MrtzEndPageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MrtzEndPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout without a parent, caches its views and attaches it at full size;
     * showResult depends on these fields.
     */
    public final void initView(Context context) {
        setClipChildren(false);
        View childView = View.inflate(context, R.layout.view_mrtz_pass_level, null);
        topTitleText = childView.findViewById(R.id.tv_top_bcdf);
        passResultText = childView.findViewById(R.id.tv_pass_result);
        passScoreText = childView.findViewById(R.id.tv_pass_result_fen);
        allBestValueText = childView.findViewById(R.id.tv_all_best);
        allBestDescText = childView.findViewById(R.id.tv_all_best_des);
        rankLayout = childView.findViewById(R.id.ll_go_rank);
        mrzlButton = childView.findViewById(R.id.tv_mrzl);
        addView(childView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }


    public void showResult(String mtype, long currentTimeMs, long timeBestMs, ActionCallback listener) {
        // A negative best value marks the result as invalid: a fixed message is shown and the
        // value text is cleared.
        if (timeBestMs < 0) {
            allBestDescText.setText("未在24点前完成，本次成绩无效");
            allBestValueText.setText("");
        } else {
            allBestDescText.setText("全网最佳: ");
            // The best value's format follows the same mtype rule as the current result below.
            if ("0".equals(mtype)) {
                allBestValueText.setText(TimeFormatter.format(timeBestMs, 3, true) + "s");
            } else {
                allBestValueText.setText(timeBestMs + "分");
            }
        }

        // For mtype "0", currentTimeMs is formatted as a time and the extra label is hidden. For
        // any other mtype the same argument is printed as a raw number with the label shown.
        if ("0".equals(mtype)) {
            topTitleText.setText("本次成绩");
            passResultText.setText(TimeFormatter.format(currentTimeMs, 3, true) + "s");
            passScoreText.setVisibility(GONE);
        } else {
            topTitleText.setText("本次得分");
            passResultText.setText(currentTimeMs + "");
            passScoreText.setVisibility(VISIBLE);
        }
        // Callback codes are 0 for the rank area and 1 for the other button. The listener is
        // checked at click time, so with null both taps do nothing.
        rankLayout.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (listener != null) {
                    listener.onAction(0);
                }
            }
        });
        mrzlButton.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (listener != null) {
                    listener.onAction(1);
                }
            }
        });
    }
}
