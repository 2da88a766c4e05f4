/*
 * Exposes methods to page script through @JavascriptInterface: one reports network connectivity of
 * the held activity as 1 or 0, the other returns an empty string.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.JavascriptInterface;

public class NetworkStatusBridge {
    public Activity activity;

    public NetworkStatusBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public int getNetworkStatus() {
        // A null activity yields 0 without querying the system service.
        if (activity != null) {
            NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // No active network (null) or a network that is not connected both give 0.
            return info != null && info.isConnected() ? 1 : 0;
        }
        return 0;
    }

    @JavascriptInterface
    public String getAppLocalData(String type) {
        return "";
    }

}
