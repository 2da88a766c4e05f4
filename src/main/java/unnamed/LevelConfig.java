/*
 * TARGETS holds one pass target per level for each game type, in level order. getMaxLevel and
 * getTargetResult read it and clamp their input. getLevel, getFrontLevel and saveLevel keep
 * per-type progress in GamePrefs under the level_ and front_level_ keys, and both read as 1 when
 * nothing is stored.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Levels of each training: the pass target of every level (a score, or a time in ms) and the saved
 * progress, as the current level and the highest level reached.
 */
public class LevelConfig {
    public static final Map<String, long[]> TARGETS = new HashMap<>();

    static {
        TARGETS.put("sxzy", new long[]{80, 180, 270, 400, 660});
        TARGETS.put("hxzl", new long[]{140, 290, 360, 430, 500});
        TARGETS.put("sbkx", new long[]{60, 120, 150, 180, 210});
        TARGETS.put("jisuan_fy", new long[]{80, 120, 200, 260, 360});
        TARGETS.put("ysbh", new long[]{700, 600, 520, 460, 400});
        TARGETS.put("jsfy", new long[]{300, 220, 160, 110, 80});
        TARGETS.put("yshx", new long[]{1500, 1300, 1100, 950, 800});
        TARGETS.put("czys", new long[]{2000, 1700, 1400, 1200, 1000});
        TARGETS.put("txyd", new long[]{1200, 1000, 850, 700, 600});
        TARGETS.put("setfg", new long[]{20000, 40000, 70000, 110000, 160000});
    }

    public static int getMaxLevel(String mtype) {
        long[] targets = TARGETS.get(mtype);
        // An unknown type counts as having a single level.
        return targets == null ? 1 : targets.length;
    }

    public static long getTargetResult(String mtype, int level) {
        long[] targets = TARGETS.get(mtype);
        // The level is clamped into 1..length before indexing: sbkx at level 9 gives 210, and at
        // level 0 gives 60. An unknown type gives 0.
        return targets == null ? 0 : targets[Math.max(1, Math.min(level, targets.length)) - 1];
    }

    public static int getLevel(Context context, String mtype) {
        return GamePrefs.getInstance(context).getInt("level_" + mtype, 1);
    }

    public static int getFrontLevel(Context context, String mtype) {
        return GamePrefs.getInstance(context).getInt("front_level_" + mtype, 1);
    }

    /** Makes level the current one; the highest level reached only goes up. */
    public static void saveLevel(Context context, String mtype, int level) {
        // The front level is written first and never drops: saving level 2 after level 4 was
        // reached keeps front_level at 4 while the current level becomes 2.
        GamePrefs.getInstance(context).saveInt("front_level_" + mtype, Math.max(level, getFrontLevel(context, mtype)));
        GamePrefs.getInstance(context).saveInt("level_" + mtype, level);
    }
}
