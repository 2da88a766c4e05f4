/*
 * Wraps org.json's opt getters: a missing key, or a value that cannot be converted, gives the
 * default, or null for the array, instead of throwing.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    public static int getInt(JSONObject json, String key, int def) {
        return json.optInt(key, def);
    }

    public static String getString(JSONObject json, String key, String def) {
        return json.optString(key, def);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return json.optJSONArray(key);
    }
}
