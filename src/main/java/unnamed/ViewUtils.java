package unnamed;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    /** Shows the container and adds the child to it. */
    public static void addView(ViewGroup container, View child) {
        // Visibility is set before adding, so a container left GONE or INVISIBLE shows the child
        // at once.
        container.setVisibility(View.VISIBLE);
        container.addView(child);
    }

    /** Sets the size on the given params, or on the view's own when they are null. */
    public static void setSize(View view, int width, int height, ViewGroup.LayoutParams params) {
        // With null params the view must already have layout params, or the assignments throw.
        // Passing params lets a view that is not yet attached get its size.
        ViewGroup.LayoutParams lp = params != null ? params : view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }
}
