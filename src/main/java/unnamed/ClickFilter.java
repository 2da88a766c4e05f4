/*
 * Static state shared by all views keeps the last accepted view and the time it was clicked.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops a second click on the same view within 500 ms.
 */
public class ClickFilter {
    private static int lastView;
    private static long lastTime;

    public static boolean isFastClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // Example: after an accepted click at 1000 ms, the same view at 1300 ms is dropped, and
        // dropped clicks leave lastTime unchanged.
        if (System.identityHashCode(view) == lastView && now - lastTime < 500) {
            return true;
        }
        lastView = System.identityHashCode(view);
        lastTime = now;
        return false;
    }
}
