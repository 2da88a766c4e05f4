package unnamed;

import java.util.Locale;

public class TimeFormatter {

    /**
     * Milliseconds as seconds with the given decimals, e.g. 1234 → "1.234". Without keepZeros the
     * trailing zeros are dropped.
     */
    public static String format(long millis, int decimals, boolean keepZeros) {
        String s = String.format(Locale.US, "%." + decimals + "f", millis / 1000d);
        // Zeros are stripped only when there is a decimal point. 1500 ms with 3 decimals is
        // "1.500" and becomes "1.5"; 2000 ms drops the point too and becomes "2". With 0 decimals,
        // "20" keeps its zero.
        return keepZeros || !s.contains(".") ? s : s.replaceAll("\\.?0+$", "");
    }
}
