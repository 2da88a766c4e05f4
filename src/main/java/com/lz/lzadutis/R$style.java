/*
 * Generated style resource ids, one for the ad loading dialog and one for a progress bar.
 */
package com.lz.lzadutis;

public final class R$style {
  public static final int adLoadingDialog = 0x7f0e016e;

  public static final int lz_appdownloader_style_progress_bar_new = 0x7f0e0173;

  private R$style() {}
}
