// Stand-in for the GDT ad platform's loader over the GDT SDK, which is not served: every load fails.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * The GDT platform's loader. Every load fails at once and the caller moves on to the next platform.
 */
public class GdtAdLoader {
    public static GdtAdLoader instance;

    public static GdtAdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new GdtAdLoader();
        }
        return instance;
    }

    public void loadRewardVideoAd(Activity activity, String codeId, AdCallback callback, CountdownTimer callerTimer) {
        if (callback != null) {
            callback.onFailed(codeId);
        }
    }

    public void loadSplashAd(Activity activity, ViewGroup container, String codeId, AdCallback callback, CountdownTimer callerTimer) {
        if (callback != null) {
            callback.onFailed(codeId);
        }
    }
}
