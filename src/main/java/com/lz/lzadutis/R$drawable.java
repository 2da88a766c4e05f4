/*
 * Generated integer resource ids for the drawables. Each value is an opaque handle passed to
 * resource APIs, and the private constructor keeps the class a pure constant holder.
 */
package com.lz.lzadutis;

public final class R$drawable {
  public static final int bg_kp_click_tips = 0x7f070064;

  public static final int bg_kp_djs = 0x7f070065;

  public static final int bg_kp_logo = 0x7f070066;

  public static final int lz_appdownloader_action_bg = 0x7f070089;

  public static final int lz_appdownloader_download_progress_bar_horizontal_new = 0x7f07008a;

  public static final int progress_ad_loading = 0x7f07009e;

  public static final int shape_ad_loading = 0x7f0700a8;

  public static final int ttdownloader_icon_download = 0x7f0700c3;

  private R$drawable() {}
}
