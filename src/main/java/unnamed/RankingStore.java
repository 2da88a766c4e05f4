/*
 * Each game key holds one string in the ranking_store prefs. addRecord reads today's list through
 * getRecords, appends the new value and commits the rewritten string. Both methods lock the
 * singleton, so two adds do not lose each other's value. Values keep the order they were added in
 * and are not sorted.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Today's results of each game, kept as "date:v1,v2,..." per game key; another day's list reads
 * as empty and is replaced by the next record.
 */
public class RankingStore {
    private static final RankingStore instance = new RankingStore();

    public static RankingStore getInstance() {
        return instance;
    }

    public synchronized void addRecord(Context context, String key, long value) {
        List<Long> list = getRecords(context, key);
        StringBuilder sb = new StringBuilder(today()).append(':');
        for (Long v : list) sb.append(v).append(',');
        prefs(context).edit().putString(key, sb.append(value).toString()).commit();
    }

    public synchronized List<Long> getRecords(Context context, String key) {
        List<Long> list = new ArrayList<>();
        // A missing key gives "", which splits into a single part, so the list stays empty.
        String[] parts = prefs(context).getString(key, "").split(":");
        if (parts.length == 2 && parts[0].equals(today())) {
            // A stored "date:5,7" whose date is today yields [5, 7].
            for (String v : parts[1].split(",")) list.add(Long.parseLong(v));
        }
        return list;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ranking_store", Context.MODE_PRIVATE);
    }

    private static String today() {
        // Uses the default zone, so "today" follows the local calendar. Locale.US keeps the digits
        // ASCII, so the stored date compares equal on later reads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
