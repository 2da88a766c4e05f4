/*
 * Opens the game screen that matches the intro activity's mtype and passes it the level currently
 * stored for that mtype. It is the last step of the start flow. StartLevelRunnable runs it
 * directly when the level is unlocked, or hands it to VipUnlockListener to run after an ad or VIP
 * unlock.
 */
package com.lz.localgamefylxl.activity;

import android.content.Intent;

import unnamed.LevelConfig;

public class LaunchLevelRunnable implements Runnable {

    public final StartLevelRunnable startLevel;

    public LaunchLevelRunnable(StartLevelRunnable startLevel) {
        this.startLevel = startLevel;
    }

    @Override
    public void run() {
        // Each listed mtype maps to exactly one activity class; any other mtype leaves intent
        // null.
        Intent intent = null;
        if ("ysbh".equals(startLevel.activity.mtype)) {
            intent = new Intent(startLevel.activity, ColorBhActivity.class);
        } else if ("sxzy".equals(startLevel.activity.mtype)) {
            intent = new Intent(startLevel.activity, SxzyActivity.class);
        } else if ("jsfy".equals(startLevel.activity.mtype)) {
            intent = new Intent(startLevel.activity, JsFyActivity.class);
        } else if ("yshx".equals(startLevel.activity.mtype)) {
            intent = new Intent(startLevel.activity, ColorHxActivity.class);
        } else if ("czys".equals(startLevel.activity.mtype)) {
            intent = new Intent(startLevel.activity, ColorCzActivity.class);
        } else if ("txyd".equals(startLevel.activity.mtype)) {
            intent = new Intent(startLevel.activity, ColorTxActivity.class);
        } else if ("hxzl".equals(startLevel.activity.mtype)) {
            intent = new Intent(startLevel.activity, HxzlActivity.class);
        } else if ("sbkx".equals(startLevel.activity.mtype)) {
            intent = new Intent(startLevel.activity, SbkxActivity.class);
        } else if ("setfg".equals(startLevel.activity.mtype)) {
            intent = new Intent(startLevel.activity, SetActivity.class);
        } else if ("jisuan_fy".equals(startLevel.activity.mtype)) {
            intent = new Intent(startLevel.activity, JiSuanFanYingActivity.class);
        }

        // For an unmatched mtype nothing is launched and no message is shown.
        if (intent == null) {
            return;
        }
        // The level is looked up when the launch runs, not when the intro screen was created.
        intent.putExtra("current_level", LevelConfig.getLevel(startLevel.activity, startLevel.activity.mtype));
        startLevel.activity.startActivity(intent);
    }
}
