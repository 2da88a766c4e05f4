/*
 * Run after consent, it saves the app id and then initializes the ad manager with the application
 * context.
 */
package unnamed;

import android.app.Activity;

/**
 * Sets up the ad stack after consent: the CSJ app id that AdManager reads, then the CSJ SDK. The
 * app name is stored by IndexActivity before the privacy dialog shows.
 */
public class AppInitializer {
    public static final String CSJ_APP_ID = "YOUR_CSJ_APP_ID";

    public static void init(Activity activity) {
        // This must come before the init call, which reads the id.
        AdPreferences.getInstance(activity).setCsjAppId(CSJ_APP_ID);
        AdManager.getInstance(activity).init(activity.getApplicationContext());
    }
}
