/*
 * Reads DisplayMetrics and Configuration from the given context's resources on every call, so
 * results follow configuration changes such as rotation. fitSize builds on getScreenWidth and
 * dp2px to turn a design size into pixels. setupScreen changes the activity window's attributes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.WindowManager;

/**
 * Screen size, dp/sp conversion and design-width scaling: a size from the 375dp design is scaled
 * to the screen width.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10dp at density
        // 2.75 is 27.5, and 27.5 + 0.5 truncates to 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float sp2px(Context context, float sp) {
        // Returned unrounded as a float, unlike dp2px, for callers that set text sizes in pixels.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int pxToDp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int fitSize(Context context, float size) {
        // Scales by the ratio of the screen width to 375dp in pixels. On a 1080 px wide screen at
        // density 3, 375dp is 1125 px, so a size of 100 gives 100 × 1080 / 1125 = 96. The float
        // result is truncated toward zero.
        return (int) (size * getScreenWidth(context) / dp2px(context, 375));
    }

    public static boolean isPad(Context context) {
        // Counts both large and xlarge screens as pads, because the size bucket values rise with
        // screen size.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Lets the window lay out into the display cutout, under the status bar.
     */
    public static void setupScreen(Activity activity) {
        // layoutInDisplayCutoutMode exists from API 28 on; older devices keep the default window
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }
}
