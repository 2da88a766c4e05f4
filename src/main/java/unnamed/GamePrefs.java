/*
 * Persists app and game settings in one private SharedPreferences file, with typed getters and
 * setters over fixed keys. A lazily created shared instance sets the static prefs and editor that
 * every method uses. Counters, timers, best times and unlock flags append the stored platform user
 * id to their keys, so setGamePaltUserId changes which entries later reads and writes see. Every
 * save commits synchronously and returns whether the write succeeded. resetTransientState clears
 * the login and VIP flags and resets progress keys for all users.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

public class GamePrefs {

    /**
     * Static, so every GamePrefs object shares them; each constructor call replaces both for all
     * holders.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;

    public static GamePrefs instance;


    public GamePrefs(Context context) {
        prefs = context.getSharedPreferences("sp_kuku_game_plat", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized GamePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new GamePrefs(context);
        }
        return instance;
    }

    /**
     * commit writes on the calling thread and returns false if the write fails; synchronized keeps
     * concurrent put/commit pairs on the shared editor from interleaving.
     */
    public synchronized boolean saveInt(String key, int value) {
        editor.putInt(key, value);
        return editor.commit();
    }

    public synchronized boolean saveLong(String key, long value) {
        editor.putLong(key, value);
        return editor.commit();
    }

    public synchronized boolean saveString(String key, String value) {
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Not synchronized as a whole: each key is committed on its own, and another thread's writes
     * can land between them.
     */
    public void resetTransientState() {
        setWxLogin(false);
        setVip(false);
        // Matching is by substring over every stored key, so entries of all users are reset, not
        // only the current user's.
        Map<String, ?> all = prefs.getAll();
        Set<String> keySet = all.keySet();
        for (String key : keySet) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            // Keys containing switch_yinxiao are set to true, while unlock flags, spent times and
            // counts go back to false or zero.
            if (key.contains("switch_yinxiao")) {
                saveBoolean(key, true);
            }
            if (key.contains("game_unlock_")) {
                saveBoolean(key, false);
            }
            if (key.contains("spenttilitime_")) {
                saveLong(key, 0L);
            }
            if (key.contains("spend_tili_cnt_")) {
                saveInt(key, 0);
            }
            // Needs its own check, since spend_new_person_tili_cnt_ keys do not contain
            // spend_tili_cnt_ and the earlier test misses them.
            if (key.contains("spend_new_person_tili_cnt_")) {
                saveInt(key, 0);
            }
        }
    }

    public synchronized boolean saveBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public void setAndroidId(String androidID) {
        saveString("an_zhuo_id", androidID);
    }

    public void setCompany(String company) {
        saveString("company", company);
    }

    public void setAppName(String appName) {
        saveString("appname", appName);
    }

    public void saveBestTime(String level, String socreKey, long bestScore) {
        // Key example: level "3", socreKey "fast", user id "42" gives bestTime_mil_3_fast42, with
        // no separator before the user id.
        saveLong("bestTime_mil_" + level + "_" + socreKey + getGamePaltUserId(), bestScore);
    }

    public void setFirstInTag(String modelName) {
        saveString("firstintag", modelName);
    }

    public void setAgreedPolicy(boolean agreedPolicy) {
        saveBoolean("xieyi_zhengce", agreedPolicy);
    }

    public void setInstallVersionCode(int currentVersionCode) {
        saveInt("install_version_code", currentVersionCode);
    }

    public void setVip(boolean vip) {
        saveBoolean("is_vip", vip);
    }

    public void setWxLogin(boolean wxLogin) {
        saveBoolean("is_wx_login", wxLogin);
    }

    public void setActivated(boolean activated) {
        saveBoolean("jiHuoStatus", activated);
    }

    public void setLaunchTimes(int launchTimes) {
        saveInt("launchtimestag", launchTimes);
    }

    public void setNewVersion(String newVersion) {
        saveString("new_verison", newVersion);
    }

    public void setOaid(String oaid) {
        saveString("oaid", oaid);
    }

    public void saveNewPersonTiliCount(String newPersonTag, int tiliTag) {
        saveInt("spend_new_person_tili_cnt_" + newPersonTag + getGamePaltUserId(), tiliTag);
    }

    public void saveTiliCount(String tiliTimeTag, int tiliTag) {
        saveInt("spend_tili_cnt_" + tiliTimeTag + getGamePaltUserId(), tiliTag);
    }

    public void saveTiliTime(String tiliTimeTag, long tiliTag) {
        saveLong("spenttilitime_" + tiliTimeTag + getGamePaltUserId(), tiliTag);
    }

    public void setGamePaltToken(String gamePaltToken) {
        saveString("game_palt_token", gamePaltToken);
    }

    public void setGameUnlocked(String token, boolean unlocked) {
        // Unlike the counter keys, an underscore separates token and user id: token "t1", user
        // "42" gives game_unlock_t1_42, which resetTransientState matches by its game_unlock_
        // prefix.
        saveBoolean("game_unlock_" + token + "_" + getGamePaltUserId(), unlocked);
    }

    public void setGamePaltUserId(String gamePaltUserID) {
        saveString("game_palt_userid", gamePaltUserID);
    }

    /**
     * String getters fall back to an empty string when the key is absent; int, long and boolean
     * getters fall back to 0, 0L and false.
     */
    public String getAndroidId() {
        return getString("an_zhuo_id", "");
    }

    public String getCompany() {
        return getString("company", "");
    }

    public String getAppName() {
        return getString("appname", "");
    }

    public long getBestTime(String level, String socreKey) {
        return getLong("bestTime_mil_" + level + "_" + socreKey + getGamePaltUserId(), 0L);
    }

    /**
     * Raw readers behind the typed getters; reading a key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public String getFirstInTag() {
        return getString("firstintag", "");
    }

    public boolean isAgreedPolicy() {
        return getBoolean("xieyi_zhengce", false);
    }

    public int getInstallVersionCode() {
        return getInt("install_version_code", 0);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public boolean isVip() {
        return getBoolean("is_vip", false);
    }

    public boolean isWxLogin() {
        return getBoolean("is_wx_login", false);
    }

    public boolean isActivated() {
        return getBoolean("jiHuoStatus", false);
    }

    public int getLaunchTimes() {
        return getInt("launchtimestag", 0);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String getNewVersion() {
        return getString("new_verison", "");
    }

    public String getOaid() {
        return getString("oaid", "");
    }

    public int getNewPersonTiliCount(String newPersonTag) {
        return getInt("spend_new_person_tili_cnt_" + newPersonTag + getGamePaltUserId(), 0);
    }

    public int getTiliCount(String tiliTimeTag) {
        return getInt("spend_tili_cnt_" + tiliTimeTag + getGamePaltUserId(), 0);
    }

    public long getTiliTime(String tiliTimeTag) {
        return getLong("spenttilitime_" + tiliTimeTag + getGamePaltUserId(), 0L);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public String getGamePaltToken() {
        return getString("game_palt_token", "");
    }

    public boolean isGameUnlocked(String token) {
        return getBoolean("game_unlock_" + token + "_" + getGamePaltUserId(), false);
    }

    /**
     * Read on every scoped key build, so each scoped getter or setter does one extra preferences
     * lookup.
     */
    public String getGamePaltUserId() {
        return getString("game_palt_userid", "");
    }

}
