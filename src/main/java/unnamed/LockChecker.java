/*
 * Decides whether a scene is unlocked, starting from unlocked and locking only when the
 * IndexActivity found on the activity stack reports a lock point for the scene. Lock type "2"
 * unlocks only after a purchase. Type "1" also unlocks when GamePrefs records the scene as
 * unlocked.
 */
package unnamed;

import android.text.TextUtils;

import com.lz.localgamefylxl.activity.IndexActivity;
import com.lz.localgamefylxl.bean.LockPointBean;

public class LockChecker {
    /**
     * 检测当前点是否被锁住的
     */
    public static LockPointBean checkLockPoint(String scene) {
        LockPointBean lockPointBean = new LockPointBean();
        lockPointBean.setScene(scene);
        lockPointBean.setUnlock(true);

        // With no IndexActivity on the stack, there is nothing to consult and the scene stays
        // unlocked.
        IndexActivity activity = (IndexActivity) ActivityStack.getInstance().findActivity(IndexActivity.class);
        if (activity == null) {
            return lockPointBean;
        }

        if (TextUtils.isEmpty(scene)) {
            return lockPointBean;
        }

        // 判断是否有拦截点
        LockPointBean lockBean = activity.findLockPoint(scene);
        if (lockBean == null) {
            return lockPointBean;
        }

        String lockType = lockBean.getLocktype();
        // The type is copied even when it is neither "1" nor "2"; in that case unlock stays true.
        lockPointBean.setLocktype(lockType);
        if ("2".equals(lockType)) {
            if (PurchaseChecker.isPurchased(activity)) {
                lockPointBean.setUnlock(true);
            } else {
                lockPointBean.setUnlock(false);
            }
        }
        if ("1".equals(lockType)) {
            if (PurchaseChecker.isPurchased(activity)) {
                lockPointBean.setUnlock(true);
            } else {
                lockPointBean.setUnlock(GamePrefs.getInstance(activity).isGameUnlocked(scene));
            }
        }

        return lockPointBean;
    }

    /** The id a scene's unlock is stored under (GamePrefs.setGameUnlocked / isGameUnlocked): the scene. */
    public static String getLockPointId(String scene) {
        return scene;
    }
}
