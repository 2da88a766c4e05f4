/*
 * Reports each vertical scroll position to a single listener and keeps the last one in
 * lastScrollY; setting a new listener replaces the old one, and null stops the reports.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollViewWithListener extends ScrollView {
    public int lastScrollY;
    public OnScrollListener scrollListener;

    public MyScrollViewWithListener(Context context) {
        super(context);
    }

    public MyScrollViewWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollViewWithListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Read after super has applied the scroll, so it equals y.
        lastScrollY = getScrollY();
        if (scrollListener != null) {
            scrollListener.onScroll(lastScrollY);
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }


    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
