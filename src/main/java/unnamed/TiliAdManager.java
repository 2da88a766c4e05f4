/*
 * Keeps per-scene usage counters in GamePrefs and decides from the scene configuration held by the
 * running IndexActivity whether a scene is free, capped or still usable. A scene with a parent
 * scene is redirected, by recursion, to the parent, so related scenes share one set of counters.
 * recordAdShown feeds the total and daily counts that getAccessType compares against the
 * configured caps. consumeTili, getRemainingTili, hasTili and resetUsage share a gifted count and
 * a regular count per scene, plus the time of the last regular use. A purchase or a missing
 * IndexActivity skips all counting.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lz.localgamefylxl.activity.IndexActivity;
import com.lz.localgamefylxl.bean.TiliBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TiliAdManager {

    /**
     * Increments the lifetime count and the daily count for the scene; nothing is stored for a
     * purchase, a missing IndexActivity or an unknown scene.
     */
    public static void recordAdShown(Context context, String sceneId) {
        if (context == null) {
            return;
        }
        
        if (PurchaseChecker.isPurchased(context)) {
            return;
        }
        
        Activity activity = ActivityStack.getInstance().findActivity(IndexActivity.class);
        if (activity == null) {
            return;
        }
        IndexActivity mainActivity = (IndexActivity) activity;
        // a scene that refers to another scene shares that scene's counters
        TiliBean parentSceneBean = mainActivity.findParentSceneBean(sceneId);
        if (parentSceneBean != null && !TextUtils.isEmpty(parentSceneBean.getScene())) {
            recordAdShown(context, parentSceneBean.getScene());
            return;
        }
        TiliBean sceneBean = mainActivity.findSceneBean(sceneId);
        if (sceneBean == null) {
            return;
        }

        String totalKey = "totalAdTimesKey_" + sceneId;
        int total = GamePrefs.getInstance(context).getInt(totalKey, 0);
        total += 1;
        GamePrefs.getInstance(context).saveInt(totalKey, total);
        
        String todayKey = "todayAdTimesKey_" + sceneId;
        String todayDateKey = "todayAdTimesDateKey_" + sceneId;
        int todayAdTimes = GamePrefs.getInstance(context).getInt(todayKey, 0);
        String todayAdTimesDate = GamePrefs.getInstance(context).getString(todayDateKey, "");
        String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // An empty stored date counts as today. Example: 3 shows stored for an earlier day make
        // the first show today store 1, not 4.
        if (TextUtils.isEmpty(todayAdTimesDate) || todayDate.equals(todayAdTimesDate)) {
            todayAdTimes += 1;
        } else {
            todayAdTimes = 1;
        }
        
        GamePrefs.getInstance(context).saveInt(todayKey, todayAdTimes);
        // The date is rewritten on every call so the next call can tell whether the day changed.
        GamePrefs.getInstance(context).saveString(todayDateKey, todayDate);
    }
    
    /**
     * Checks run in order: lifetime cap, no-ad period after first launch, daily cap; the first one
     * that holds returns VIP, and AD_VIP is returned only when none holds.
     */
    public static AdAccess getAccessType(Context context, String sceneId) {
        if (context == null) {
            return AdAccess.FREE;
        }
        
        if (PurchaseChecker.isPurchased(context)) {
            return AdAccess.FREE;
        }
        
        Activity activity = ActivityStack.getInstance().findActivity(IndexActivity.class);
        if (activity == null) {
            return AdAccess.FREE;
        }
        IndexActivity mainActivity = (IndexActivity) activity;
        TiliBean parentSceneBean = mainActivity.findParentSceneBean(sceneId);
        if (parentSceneBean != null && !TextUtils.isEmpty(parentSceneBean.getScene())) {
            return getAccessType(context, parentSceneBean.getScene());
        }
        TiliBean sceneBean = mainActivity.findSceneBean(sceneId);
        if (sceneBean == null) {
            return AdAccess.FREE;
        }

        String totalKey = "totalAdTimesKey_" + sceneId;
        int total = GamePrefs.getInstance(context).getInt(totalKey, 0);
        
        String maxUsage = sceneBean.getMax_ad_times();
        if (!TextUtils.isEmpty(maxUsage)) {
            int maxUsageCount = Integer.parseInt(maxUsage);
            // A negative cap disables the check; a cap of 0 always returns VIP, since any total is
            // at least 0.
            if (maxUsageCount >= 0 && total >= maxUsageCount) {
                return AdAccess.VIP;
            }
        }
        
        String noAdMaxDay = sceneBean.getNo_ad_days();
        if (!TextUtils.isEmpty(noAdMaxDay)) {
            int noAdDay = Integer.parseInt(noAdMaxDay);
            if (noAdDay > 0) {
                String firstInTag = GamePrefs.getInstance(context).getFirstInTag();
                // The first-in tag is read as epoch milliseconds.
                Date firstInDate = new Date(Long.parseLong(firstInTag));
    
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(firstInDate);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // The period ends at local midnight. Example: first launch at 15:00 with
                // no_ad_days 2 gives VIP until midnight two days later.
                calendar.add(Calendar.DAY_OF_YEAR, noAdDay);
                Date dueDate = calendar.getTime();
                if (new Date().compareTo(dueDate) < 0) {
                    return AdAccess.VIP;
                }
            }
        }

        String todayKey = "todayAdTimesKey_" + sceneId;
        String todayDateKey = "todayAdTimesDateKey_" + sceneId;
        int todayAdTimes = GamePrefs.getInstance(context).getInt(todayKey, 0);
        String todayAdTimesDate = GamePrefs.getInstance(context).getString(todayDateKey, "");
        String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A count stored for an earlier day is treated as 0, without writing anything back.
        if (TextUtils.isEmpty(todayAdTimesDate) || todayDate.equals(todayAdTimesDate)) {
            
        } else {
            todayAdTimes = 0;
        }
        
        String maxTodayUsage = sceneBean.getDay_max_ad_times();
        if (!TextUtils.isEmpty(maxTodayUsage)) {
            int maxTodayUsageCount = Integer.parseInt(maxTodayUsage);
            if (maxTodayUsageCount >= 0 && todayAdTimes >= maxTodayUsageCount) {
                return AdAccess.VIP;
            }
        }
        
        return AdAccess.AD_VIP;
    }
    
    /**
     * Zeroes only the regular count, leaving the gifted count unchanged, and does not check for a
     * purchase; any non-null parent redirects here, whereas recordAdShown also needs a non-empty
     * parent scene.
     */
    public static void resetUsage(Context context, String sceneId) {
        Activity activity = ActivityStack.getInstance().findActivity(IndexActivity.class);
        if (activity == null) {
            return;
        }
        IndexActivity mainActivity = (IndexActivity) activity;
        TiliBean parentSceneBean = mainActivity.findParentSceneBean(sceneId);
        if (parentSceneBean != null) {
            resetUsage(context, parentSceneBean.getScene());
            return;
        }
        GamePrefs.getInstance(context).saveTiliCount(sceneId, 0);
    }
    
    public static void consumeTili(Context context, String sceneId) {
        if (PurchaseChecker.isPurchased(context)) {
            return;
        }
        Activity activity = ActivityStack.getInstance().findActivity(IndexActivity.class);
        if (activity == null) {
            return;
        }
        IndexActivity mainActivity = (IndexActivity) activity;
        TiliBean parentSceneBean = mainActivity.findParentSceneBean(sceneId);
        if (parentSceneBean != null) {
            consumeTili(context, parentSceneBean.getScene());
            return;
        }
        TiliBean sceneBean = mainActivity.findSceneBean(sceneId);

        int maxZs = 0;
        // The gifted limit applies only when all three fields are set; otherwise it stays 0 and
        // every use goes to the regular count.
        if (sceneBean != null && !TextUtils.isEmpty(sceneBean.getTl_num()) && !TextUtils.isEmpty(sceneBean.getTl_num_zs()) && !TextUtils.isEmpty(sceneBean.getTl_reset_day())) {
            maxZs = Integer.parseInt(sceneBean.getTl_num_zs());
        }
        int newPersonCount = GamePrefs.getInstance(context).getNewPersonTiliCount(sceneId);
        
        // the gifted amount is used up before the regular one
        if (newPersonCount < maxZs) {
            GamePrefs.getInstance(context).saveNewPersonTiliCount(sceneId, newPersonCount + 1);
            return;
        }
        GamePrefs.getInstance(context).saveTiliCount(sceneId, GamePrefs.getInstance(context).getTiliCount(sceneId) + 1);
        // Only regular uses record a time, so hasTili measures the reset period from the last
        // regular use.
        GamePrefs.getInstance(context).saveTiliTime(sceneId, System.currentTimeMillis());
    }
    
    public static int getRemainingTili(Context context, String sceneId) {
        // Without an IndexActivity or a complete configuration, 3 regular uses and no gifted ones
        // are allowed.
        int maxCount = 3;
        int maxZs = 0;
        Activity activity = ActivityStack.getInstance().findActivity(IndexActivity.class);
        if (activity != null) {
            IndexActivity mainActivity = (IndexActivity) activity;
            TiliBean parentSceneBean = mainActivity.findParentSceneBean(sceneId);
            if (parentSceneBean != null) {
                return getRemainingTili(context, parentSceneBean.getScene());
            }
            TiliBean sceneBean = mainActivity.findSceneBean(sceneId);
            if (sceneBean != null && !TextUtils.isEmpty(sceneBean.getTl_num()) && !TextUtils.isEmpty(sceneBean.getTl_num_zs()) && !TextUtils.isEmpty(sceneBean.getTl_reset_day())) {
                maxCount = Integer.parseInt(sceneBean.getTl_num());
                maxZs = Integer.parseInt(sceneBean.getTl_num_zs());
            }
        }
        
        int used = GamePrefs.getInstance(context).getNewPersonTiliCount(sceneId);
        used += GamePrefs.getInstance(context).getTiliCount(sceneId);
        // Example: tl_num 5 and tl_num_zs 2 with 2 gifted and 4 regular uses leave 1; any negative
        // result is clamped to 0.
        int leftCount = maxCount + maxZs - used;
        if (leftCount <= 0) {
            leftCount = 0;
        }

        return leftCount;
    }
    
    /**
     * Returns true for a purchase or when no IndexActivity is found; a scene without a complete
     * configuration falls back to getRemainingTili.
     */
    public static boolean hasTili(Context context, String sceneId) {
        if (PurchaseChecker.isPurchased(context)) {
            return true;
        }
        Activity activity = ActivityStack.getInstance().findActivity(IndexActivity.class);
        if (activity == null) {
            return true;
        }
        IndexActivity mainActivity = (IndexActivity) activity;
        TiliBean parentSceneBean = mainActivity.findParentSceneBean(sceneId);
        if (parentSceneBean != null) {
            return hasTili(context, parentSceneBean.getScene());
        }
        TiliBean sceneBean = mainActivity.findSceneBean(sceneId);
        if (sceneBean != null && !TextUtils.isEmpty(sceneBean.getTl_num()) && !TextUtils.isEmpty(sceneBean.getTl_num_zs()) && !TextUtils.isEmpty(sceneBean.getTl_reset_day())) {
            int maxCount = Integer.parseInt(sceneBean.getTl_num());
            int maxZs = Integer.parseInt(sceneBean.getTl_num_zs());
            int days = Integer.parseInt(sceneBean.getTl_reset_day());
            int days1 = DayDiffUtils.daysBetween(GamePrefs.getInstance(context).getTiliTime(sceneId), System.currentTimeMillis());
            // the used count is reset once the configured number of days has passed
            if (days1 >= days) {
                // Only the regular count is cleared; the gifted count carries over.
                GamePrefs.getInstance(context).saveTiliCount(sceneId, 0);
                return true;
            }
            
            int useCount = GamePrefs.getInstance(context).getTiliCount(sceneId);
            int newPersonCount = GamePrefs.getInstance(context).getNewPersonTiliCount(sceneId);
            // The gifted count is capped at tl_num_zs. Example: tl_num 3, tl_num_zs 1, 3 regular
            // and 1 gifted gives 4 >= 4, so false.
            int zsUseCount = newPersonCount >= maxZs ? maxZs : newPersonCount;
            // A tl_num of 0 or less never reports the scene as used up.
            if (maxCount > 0 && useCount + zsUseCount >= maxCount + maxZs) {
                 return false;
            }
            return true;
        }
        int remain = getRemainingTili(context, sceneId);
        if (remain <= 0) {
            return false;
        }

        return true;
    }
    
    /**
     * Result of getAccessType: FREE when no checks run, VIP when a cap or the no-ad period
     * applies, AD_VIP otherwise.
     */
    public enum AdAccess {
        FREE,
        AD_VIP,
        VIP
    }
}
