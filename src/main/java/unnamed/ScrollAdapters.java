/*
 * Attaches the bounce effect from the over-scroll library to scrolling views. A ScrollView always
 * bounces vertically. A RecyclerView gets an adapter that reports its ends from canScroll checks
 * and is wrapped by the vertical or horizontal decorator, depending on the orientation argument.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import me.everything.android.ui.overscroll.HorizontalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;
import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter;

public class ScrollAdapters {
    public static IOverScrollDecor wrap(ScrollView scrollView) {
        ScrollViewOverScrollDecorAdapter adapter = new ScrollViewOverScrollDecorAdapter(scrollView);
        // The library's ScrollView adapter supplies the start and end checks, so only the vertical
        // decorator is needed.
        return new VerticalOverScrollBounceEffectDecorator(adapter);
    }

    /**
     * Orientation 0 bounces vertically, 1 horizontally.
     */
    public static IOverScrollDecor wrap(final RecyclerView recyclerView, final int orientation) {
        IOverScrollDecoratorAdapter adapter = new IOverScrollDecoratorAdapter() {
            @Override
            public View getView() {
                return recyclerView;
            }

            @Override
            public boolean isInAbsoluteStart() {
                // At the start when the view cannot scroll any further in the negative direction
                // along the chosen axis.
                return orientation == OverScrollDecoratorHelper.ORIENTATION_VERTICAL ? !recyclerView.canScrollVertically(-1) : !recyclerView.canScrollHorizontally(-1);
            }

            @Override
            public boolean isInAbsoluteEnd() {
                // At the end when no further positive scroll is possible along the same axis.
                return orientation == OverScrollDecoratorHelper.ORIENTATION_VERTICAL ? !recyclerView.canScrollVertically(1) : !recyclerView.canScrollHorizontally(1);
            }
        };
        // Any value other than the vertical constant falls through to the horizontal decorator.
        if (orientation == OverScrollDecoratorHelper.ORIENTATION_VERTICAL) {
            return new VerticalOverScrollBounceEffectDecorator(adapter);
        }
        return new HorizontalOverScrollBounceEffectDecorator(adapter);
    }
}
