/*
 * Puts a float view into a game's FrameLayout container. showHelp maps a game type id to its rule
 * view and adds it through ViewUtils.addView, which also makes the container visible. showAdDialog
 * asks TiliAdManager what access the scene key allows, picks one of two FloatViewHelper floats and
 * hands it the caller's callback unchanged.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.lz.localgamefylxl.view.CzysRuleView;
import com.lz.localgamefylxl.view.HxzlRuleView;
import com.lz.localgamefylxl.view.JiSuanFyRuleView;
import com.lz.localgamefylxl.view.JsfyRuleView;
import com.lz.localgamefylxl.view.SbkxRuleView;
import com.lz.localgamefylxl.view.SetfgRuleView;
import com.lz.localgamefylxl.view.SxzyRuleView;
import com.lz.localgamefylxl.view.TxdyRuleView;
import com.lz.localgamefylxl.view.YsbhRuleView;
import com.lz.localgamefylxl.view.YshxRuleView;

/**
 * Floats in a game's container: the rule page of a game type, and the ad gate whose callback gets
 * 0 (watch an ad) or 1 (VIP).
 */
public class DialogUtils {

    /** Nothing shows for a type without a rule page, or while the container holds a float. */
    public static void showHelp(Activity activity, FrameLayout container, String mtype) {
        // The child-count check keeps floats from stacking: while any view is in the container,
        // another call does nothing. The caller must remove the current float before the next one
        // can show.
        if (activity == null || container == null || container.getChildCount() > 0 || mtype == null) {
            return;
        }
        View view;
        switch (mtype) {
            case "ysbh": view = new YsbhRuleView(activity); break;
            case "yshx": view = new YshxRuleView(activity); break;
            case "czys": view = new CzysRuleView(activity); break;
            case "jsfy": view = new JsfyRuleView(activity); break;
            case "txyd": view = new TxdyRuleView(activity); break;
            case "hxzl": view = new HxzlRuleView(activity); break;
            case "sbkx": view = new SbkxRuleView(activity); break;
            case "setfg": view = new SetfgRuleView(activity); break;
            case "sxzy": view = new SxzyRuleView(activity); break;
            case "jisuan_fy": view = new JiSuanFyRuleView(activity); break;
            // An id that matches no case returns before addView, so the container's children and
            // visibility stay as they were.
            default: return;
        }
        ViewUtils.addView(container, view);
    }

    /** The VIP-only float once the scene's ads are used up, else the ad-or-VIP float. */
    public static void showAdDialog(Activity activity, FrameLayout container, String key, ActionCallback callback) {
        // Only the VIP answer picks the VIP-only float; every other access value from
        // TiliAdManager falls through to the ad-or-VIP float.
        if (TiliAdManager.getAccessType(activity, key) == TiliAdManager.AdAccess.VIP) {
            FloatViewHelper.showNoTiliVipView(activity, container, callback);
        } else {
            FloatViewHelper.showNoTiliView(activity, container, callback);
        }
    }
}
