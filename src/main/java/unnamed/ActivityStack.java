/*
 * Process-wide registry of live activities, kept in a plain list in the order addActivity was
 * called. Entries arrive only through addActivity and leave through removeActivity or exitApp, so
 * the list reflects only what callers report.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, oldest first.
 */
public class ActivityStack {
    public static ActivityStack instance;
    public final List<Activity> activities = new ArrayList<>();

    /**
     * Only creating the instance is synchronized; the list methods below are not.
     */
    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * No duplicate check is made, so adding the same activity twice keeps two entries.
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The newest activity is the last one added. Returns null when the list is empty.
     */
    public Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Compares exact classes, so a subclass instance does not match. The oldest matching activity
     * is returned.
     */
    public Activity findActivity(Class<?> cls) {
        for (Activity activity : activities) {
            if (activity.getClass() == cls) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every activity, newest first.
     */
    public void exitApp() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
        // The list is emptied at once, without waiting for the finished activities to be
        // destroyed.
        activities.clear();
    }
}
