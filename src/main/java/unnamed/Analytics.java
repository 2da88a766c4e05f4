/*
 * A single shared instance writes the simple class name of each activity given to trackPageView to
 * the debug log.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * Page events of the games, written to the log.
 */
public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void trackPageView(Activity activity) {
        Log.d("Analytics", activity.getClass().getSimpleName());
    }
}
