/*
 * Keeps everything in the private SharedPreferences file progress_store, under keys made of a
 * prefix, the mtype and the level, so each type-and-level pair has its own values. The statistics
 * bean is stored as Gson JSON. Counters go through add, which reads, sums and commits under the
 * instance lock. The day counter's key holds today's date, so each day starts from 0.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lz.localgamefylxl.bean.MtypeTjBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Training statistics per game type and level: the MtypeTjBean as JSON, plus pass count, total
 * time, total score and today's plays.
 */
public class ProgressStore {
    private static ProgressStore instance;
    private final SharedPreferences sp;

    private ProgressStore(Context context) {
        // Holding the application context keeps the singleton from holding on to the first
        // caller's activity.
        sp = context.getApplicationContext().getSharedPreferences("progress_store", Context.MODE_PRIVATE);
    }

    public static synchronized ProgressStore getInstance(Context context) {
        if (instance == null) instance = new ProgressStore(context);
        return instance;
    }

    public MtypeTjBean getMtypeTjBean(String mtype, int level) {
        return new Gson().fromJson(sp.getString("tj_" + mtype + "_" + level, "{}"), MtypeTjBean.class);
    }

    public void saveTjBean(String mtype, int level, MtypeTjBean bean) {
        // commit writes to disk before returning, on the calling thread.
        sp.edit().putString("tj_" + mtype + "_" + level, new Gson().toJson(bean)).commit();
    }

    public int getPlayTimes(String mtype, int level) {
        return getMtypeTjBean(mtype, level).getPlaytimes();
    }

    public void markPassed(String mtype, int level) {
        add("pass_" + mtype + "_" + level, 1);
    }

    public int getPassCount(String mtype, int level) {
        // Stored as a long by add and narrowed to int when read.
        return (int) sp.getLong("pass_" + mtype + "_" + level, 0);
    }

    public long addTotalTime(String mtype, int level, long millis) {
        return add("time_" + mtype + "_" + level, millis);
    }

    /** Adds this score and returns the total. */
    public long getTotalScore(String mtype, int level, int score) {
        // Each call adds score to the stored total before returning it; passing 0 reads the total
        // without changing it.
        return add("score_" + mtype + "_" + level, score);
    }

    public void addDayPlayTimes(String mtype, int level) {
        add(dayKey(mtype, level), 1);
    }

    public int getDayPlayTimes(String mtype, int level) {
        return (int) sp.getLong(dayKey(mtype, level), 0);
    }

    /**
     * synchronized makes the read, add and write of a key one step for threads sharing this
     * instance, so two concurrent adds of 1 end at +2.
     */
    private synchronized long add(String key, long value) {
        long sum = sp.getLong(key, 0) + value;
        sp.edit().putLong(key, sum).commit();
        return sum;
    }

    private static String dayKey(String mtype, int level) {
        // The date uses the default time zone, and the US locale keeps its digits ASCII. Keys look
        // like day_yyyyMMdd_sxzy_3 with that day's digits filled in.
        return "day_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "_" + mtype + "_" + level;
    }
}
