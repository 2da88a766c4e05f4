/*
 * Shifts epoch milliseconds by the default zone's offset at that instant before dividing by the
 * 86400000 ms of a day, so day numbers and their differences follow local midnights.
 */
package unnamed;

import java.util.TimeZone;

/**
 * Calendar days in the local time zone, for epoch milliseconds.
 */
public class DayDiffUtils {

    public static long dayOf(long time) {
        return (time + TimeZone.getDefault().getOffset(time)) / 86400000L;
    }

    public static boolean isSameDay(long time1, long time2) {
        return dayOf(time1) == dayOf(time2);
    }

    public static int daysBetween(long from, long to) {
        return (int) (dayOf(to) - dayOf(from));
    }
}
