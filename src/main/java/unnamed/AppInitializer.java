package unnamed;

import android.app.Activity;

import com.lz.localgamefylxl.R;

/**
 * Sets up the ad stack at start: the CSJ app id and the app name that AdManager reads, then the
 * CSJ SDK.
 */
public class AppInitializer {
    public static final String CSJ_APP_ID = "YOUR_CSJ_APP_ID";

    public static void init(Activity activity) {
        AdPreferences.getInstance(activity).setCsjAppId(CSJ_APP_ID);
        AdPreferences.getInstance(activity).setAppName(activity.getString(R.string.app_name));
        AdManager.getInstance(activity).init(activity.getApplicationContext());
    }
}
