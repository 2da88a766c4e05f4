/*
 * Builds a parameter map for one of two server actions, an ad record or a named event. It hands
 * the map to the shared ApiClient, which sends it asynchronously to the same endpoint. No callback
 * is passed, so the server's reply is not used.
 */
package unnamed;

import android.app.Activity;

import java.util.HashMap;

/**
 * Reports a shown ad, or a counted event, to the ad server.
 */
public class AdStatsReporter {
    public static final String URL = "https://ad.example/ads/ads.ashx";

    /**
     * clickCnt is sent as its decimal string, so 3 becomes "3".
     */
    public static void report(Activity activity, String scene, String adType, String codeId, int clickCnt) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "addAdRecord");
        params.put("scene", scene);
        params.put("adtype", adType);
        params.put("codeid", codeId);
        params.put("clickcnt", String.valueOf(clickCnt));
        ApiClient.getInstance().requestAsync(activity, URL, params, null);
    }

    public static void reportEvent(Activity activity, String event, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "addEvent");
        params.put("event", event);
        params.put("value", value);
        ApiClient.getInstance().requestAsync(activity, URL, params, null);
    }
}
