/*
 * Both checks read build constants: MIUI by the manufacturer name, Flyme by the display build
 * string, with case ignored in both.
 */
package unnamed;

import android.os.Build;

public class RomUtils {

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        return Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
