/*
 * Generated integer ids for views in the layouts, used with findViewById to reach views after a
 * layout is inflated. The private constructor keeps the class from being instantiated. Only
 * fl_container is looked up by the activity code in this document.
 */
package com.lz.lzadutis;

public final class R$id {
  public static final int fl_ad_kp = 0x7f080078;

  public static final int fl_click_tip = 0x7f08007d;

  /**
   * RewardAdActivity casts the view with this id to FrameLayout and fills it with the ad web view,
   * so the view carrying this id in activity_reward_video must be a FrameLayout.
   */
  public static final int fl_container = 0x7f08007f;

  public static final int iv_hand = 0x7f0800cb;

  public static final int iv_kp = 0x7f0800d8;

  public static final int iv_qq = 0x7f0800e9;

  public static final int ll_djs = 0x7f08010f;

  public static final int pb_load = 0x7f08014c;

  public static final int tt_appdownloader_action = 0x7f0801a4;

  public static final int tt_appdownloader_desc = 0x7f0801a5;

  public static final int tt_appdownloader_download_progress_new = 0x7f0801a7;

  public static final int tt_appdownloader_download_size = 0x7f0801a8;

  public static final int tt_appdownloader_download_status = 0x7f0801a9;

  public static final int tt_appdownloader_download_success = 0x7f0801aa;

  public static final int tt_appdownloader_download_success_size = 0x7f0801ab;

  public static final int tt_appdownloader_download_success_status = 0x7f0801ac;

  public static final int tt_appdownloader_download_text = 0x7f0801ad;

  public static final int tt_appdownloader_icon = 0x7f0801ae;

  public static final int tt_appdownloader_root = 0x7f0801af;

  /**
   * Ids in this file are referenced only through their names; code must not rely on their numeric
   * values.
   */
  public static final int tv_click_tip = 0x7f0801c8;

  public static final int tv_djs = 0x7f0801cd;

  public static final int tv_load_dialog = 0x7f0801d9;

  public static final int web_float = 0x7f080222;

  private R$id() {}
}
