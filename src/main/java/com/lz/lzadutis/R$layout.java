/*
 * Generated layout resource ids; RewardAdActivity passes activity_reward_video to setContentView.
 */
package com.lz.lzadutis;

public final class R$layout {
  public static final int activity_reward_video = 0x7f0a0027;

  public static final int dialog_ad_loading = 0x7f0a002d;

  public static final int view_kp = 0x7f0a0052;

  public static final int view_lzad_download_notify = 0x7f0a0055;

  private R$layout() {}
}
