/*
 * Status bar helpers for reading its height, making it transparent with content drawn underneath,
 * and switching to dark icons. setStatusBarDarkMode chooses the route. On Android 6.0 and later it
 * uses the standard light-status-bar flag. Otherwise it uses vendor window flags reached by
 * reflection in setMiuiDarkStatusBarIcon or setMeizuDarkStatusBarIcon, with RomUtils deciding
 * which one. The reflection routes catch and print any exception, so where those fields are absent
 * they change nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // 获得状态栏高度
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Stays 0 when the platform dimension is not found.
        int height = 0;
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        // Where isFlyme4 is true the looked-up value is doubled, e.g. 24 px becomes 48.
        if (isFlyme4()) {
            height *= 2;
        }
        return height;
    }

    public static boolean isFlyme4() {
        // Only release 4.4.4 qualifies; the incremental build string is checked when non-empty,
        // otherwise the display string.
        if ("4.4.4".equals(Build.VERSION.RELEASE)) {
            String incremental = Build.VERSION.INCREMENTAL;
            String display = Build.DISPLAY;
            if (!TextUtils.isEmpty(incremental)) {
                return incremental.contains("Flyme_OS_4");
            }
            return display.contains("Flyme OS 4");
        }
        return false;
    }

    /**
     * 设置状态栏全透明
     *
     * @param activity 需要设置的activity
     */
    public static void setTranslucentStatusBar(Activity activity) {
        final Window window = activity.getWindow();
        // Drawing the system bar background and clearing the translucent flag are what let
        // setStatusBarColor take effect; the colour is fully transparent.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // LAYOUT_FULLSCREEN lets the layout extend under the status bar, and LAYOUT_STABLE keeps
        // the reported insets steady when bars change.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); // 透明色制造全屏效果
        // The content frame's first child stops fitting system windows so it starts under the bar;
        // insets are re-requested so the change applies now.
        ViewGroup mContentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
            ViewCompat.requestApplyInsets(mChildView);
        }
    }

    /**
     * 设置状态栏为浅色模式（深色图标），仅 Android6.0 及以上生效
     *
     * @param activity 需要设置的activity
     */
    public static void setLightStatusBar(Activity activity) {
        // Below API 23 nothing happens; setSystemUiVisibility replaces earlier flags, leaving only
        // fullscreen layout and light status bar set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            // 设置状态栏深色图标并全屏布局
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    // 修改 flyme 状态栏字体颜色
    public static void setMeizuDarkStatusBarIcon(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Both fields are read by reflection; if either is missing, the exception is printed
            // and the window is left unchanged.
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // darkFlag is static, hence the null target; meizuFlags is read from this window's
            // LayoutParams.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Setting or clearing only that bit keeps the other flags in meizuFlags; the changed
            // params are written back with setAttributes.
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 修改 MIUI 状态栏字体颜色
    public static void setMiuiDarkStatusBarIcon(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            Class<?> clazz = activity.getWindow().getClass();

            // The flag constant comes from a LayoutParams class loaded by name; a missing class,
            // field or method ends in the catch.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setStatusBarDarkMode(Activity act, boolean dark) {
        // Only dark mode is handled; passing false returns without restoring light icons.
        if (!dark) {
            return;
        }
        // On API 23+ the standard flag is used, and the bar background flags are set first when
        // RomUtils.isMiui() is true. Below API 23, dark icons are set only when isMiui() or
        // isFlyme() is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (RomUtils.isMiui()) {
                Window window = act.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            setStatusBarDarkModeByType(act, 2);//Android6.0 及以上设置状态栏字体颜色为深色模式
        } else if (RomUtils.isMiui()) {
            setStatusBarDarkModeByType(act, 0);//MIUI 深色状态
        } else if (RomUtils.isFlyme()) {
            setStatusBarDarkModeByType(act, 1);//flyme 深色状态
        }
    }

    /**
     * 0 calls setMiuiDarkStatusBarIcon, 1 calls setMeizuDarkStatusBarIcon and 2 calls
     * setLightStatusBar; any other value does nothing.
     */
    public static void setStatusBarDarkModeByType(Activity activity, int type) {
        if (type == 0) {
            setMiuiDarkStatusBarIcon(activity, true);
        } else if (type == 1) {
            setMeizuDarkStatusBarIcon(activity, true);
        } else if (type == 2) {
            setLightStatusBar(activity);
        }
    }

}
