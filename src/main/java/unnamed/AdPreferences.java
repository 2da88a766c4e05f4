/*
 * Keeps ad settings, app ids, a per-install random id and per-type show records in one private
 * SharedPreferences file. getInstance lazily builds a single shared object, but the prefs and
 * editor fields are static, so any constructor call rebinds them for every holder. All getters
 * read through prefs. All setters go through the synchronized put methods, which commit at once
 * and report success, though the set methods drop that result.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Random;

public class AdPreferences {

    public static AdPreferences instance = null;
    /**
     * Shared editor, reused for every write rather than opened per call; this is why the put
     * methods are synchronized.
     */
    public static SharedPreferences.Editor editor;
    public static SharedPreferences prefs;

    /**
     * Each call overwrites the static prefs and editor, so the most recently constructed object
     * decides which context's storage all instances use.
     */
    public AdPreferences(Context context) {
        prefs = context.getSharedPreferences("sp_kuku_game_plat", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Synchronized so concurrent first callers get one instance; the context is used only on the
     * first call and ignored afterwards.
     */
    public static synchronized AdPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AdPreferences(context);
        }
        return instance;
    }

    public String getAdShowConfig() {
        return getString("ad_show_config", "");
    }

    public String getAdShowIds() {
        return getString("ad_show_ids", "");
    }

    public String getAdShowJlspConfig() {
        return getString("ad_show_jlsp_config_release", "");
    }

    public String getAdShowQpConfig() {
        return getString("ad_show_qp_config_release", "");
    }

    public String getAdShowKpConfig() {
        return getString("ad_show_kp_config_release", "");
    }

    public String getAdShowCpConfig() {
        return getString("ad_show_cp_config_release", "");
    }

    public String getAppName() {
        return getString("appname", "");
    }

    public String getCsjAppId() {
        return getString("csjappid", "");
    }

    public String getGdtAppId() {
        return getString("gdtappid", "");
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * On a missing or empty stored value a new id is made and saved, e.g. "r_" plus 16 letters
     * such as "r_abcdefghiabcdefg", so later calls return that same id.
     */
    public String getOrCreateRandomUuid() {
        String uuid = getString("lz_ad_random_uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = "r_" + randomString(16);
            saveRandomUuid(uuid);
        }
        return uuid;
    }

    public String getShowLzadOaid() {
        return getString("show_lzad_oaid", "");
    }

    /**
     * Keys are made per ad type (jl, qp, kp) by a suffix. A null type becomes the literal suffix
     * "null".
     */
    public String getShowLzadIds(String type) {
        return getString("show_lzad_ids_" + type, "");
    }

    /**
     * Zero means no time was ever stored for this ad type.
     */
    public long getLastShowLzadTime(String type) {
        return getLong("last_show_lzad_time_" + type, 0L);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * commit writes synchronously and returns false if the write fails; the lock keeps one put's
     * edit and commit from interleaving with another's on the shared editor.
     */
    public synchronized boolean putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public synchronized boolean putLong(String key, long value) {
        editor.putLong(key, value);
        return editor.commit();
    }

    public synchronized boolean putString(String key, String value) {
        editor.putString(key, value);
        return editor.commit();
    }

    public void setAdShowConfig(String config) {
        putString("ad_show_config", config);
    }

    public void setAdShowIds(String configIds) {
        putString("ad_show_ids", configIds);
    }

    public void setAdShowJlspConfig(String configJlsp) {
        putString("ad_show_jlsp_config_release", configJlsp);
    }

    public void setAdShowQpConfig(String configQp) {
        putString("ad_show_qp_config_release", configQp);
    }

    public void setAdShowKpConfig(String configKp) {
        putString("ad_show_kp_config_release", configKp);
    }

    public void setAdShowCpConfig(String configCp) {
        putString("ad_show_cp_config_release", configCp);
    }

    public void setAppName(String appName) {
        putString("appname", appName);
    }

    public void setCanUploadOcpc(boolean success) {
        putBoolean("canuploadocpc", success);
    }

    public void setCsjAppId(String csjAppId) {
        putString("csjappid", csjAppId);
    }

    public void setCsjXxlId(String id) {
        putString("csj_xxl_id", id);
    }

    public void setGdtAppId(String gdtAppId) {
        putString("gdtappid", gdtAppId);
    }

    /**
     * 保存随机uuid
     */
    public final void saveRandomUuid(String uuid) {
        putString("lz_ad_random_uuid", uuid);
    }

    /**
     * Builds the key the same way as getShowLzadIds, so the same type string must be used to read
     * the value back.
     */
    public void setShowLzadIds(String type, String showLzadIds) {
        putString("show_lzad_ids_" + type, showLzadIds);
    }

    /**
     * Same key scheme as getLastShowLzadTime; storing 0 makes the time read as never stored.
     */
    public void setLastShowLzadTime(String type, long time) {
        putLong("last_show_lzad_time_" + type, time);
    }

    // Random string of lowercase letters 'a' to 'i'.
    public static String randomString(int length) {
        // A length of zero gives an empty string, and a negative length throws
        // NegativeArraySizeException here.
        char[] buf = new char[length];
        Random random = new Random();
        for (int i = 0; i < length; ++i) {
            // nextInt(9) gives 0 to 8, so a draw of 8 yields 105, the letter 'i'.
            buf[i] = (char) (97 + random.nextInt(9));
        }
        return new String(buf);
    }

}
