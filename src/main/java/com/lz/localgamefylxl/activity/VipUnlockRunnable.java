/*
 * Runs after a successful VIP payment: it hides and clears the overlay, then launches the level.
 * Unlike the ad path, it records no unlock in GamePrefs.
 */
package com.lz.localgamefylxl.activity;

import android.view.View;

public class VipUnlockRunnable implements Runnable {

    public final VipUnlockListener owner;

    public VipUnlockRunnable(VipUnlockListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.startLevel.activity.adContainer.setVisibility(View.GONE);
        owner.startLevel.activity.adContainer.removeAllViews();
        owner.onUnlocked.run();
    }
}
