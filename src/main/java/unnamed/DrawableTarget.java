/*
 * Callback told when a resource is ready, given a sink that exposes a view and lets it read or
 * replace that view's drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface DrawableTarget<R> {
    boolean onResourceReady(R resource, DrawableSink sink);

    interface DrawableSink {
        void setDrawable(Drawable drawable);

        Drawable getDrawable();

        View getView();
    }
}
