/*
 * Starts a level after a second lock check. An unlocked level launches at once; a locked one shows
 * an overlay offering an ad or VIP, and the launch waits in the listener.
 */
package com.lz.localgamefylxl.activity;

import unnamed.FloatViewHelper;
import unnamed.LockChecker;

/**
 * 解锁跟广告
 */

public class StartLevelRunnable implements Runnable {

    public final WanFaIntroActivity activity;

    public StartLevelRunnable(WanFaIntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Runnable launchLevel = new LaunchLevelRunnable(this);

        // The lock check uses the lock point id derived from mtype, not mtype itself as the
        // activity does.
        String levelId = LockChecker.getLockPointId(activity.mtype);
        boolean unlockLevel = LockChecker.checkLockPoint(levelId).isUnlock();
        if (unlockLevel) {
            launchLevel.run();
            return;
        }

        //未解锁时在浮层中选择看广告或开通VIP
        FloatViewHelper.showAdLockView(activity, activity.adContainer, new VipUnlockListener(this, levelId, launchLevel));
    }
}
