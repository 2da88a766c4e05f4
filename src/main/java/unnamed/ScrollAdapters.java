package unnamed;

import android.widget.ScrollView;

public class ScrollAdapters {
    /**
     * Returns the swipe effect, bound to the scroll view through its adapter.
     */
    public static ScrollDecor wrap(ScrollView scrollView) {
        ScrollViewDecorAdapter adapter = new ScrollViewDecorAdapter(scrollView);
        VerticalTranslateSwipe effect = new VerticalTranslateSwipe(adapter);

        return effect;
    }
}
