/*
 * Generated ids for two mipmap image resources, held in a class that cannot be instantiated.
 */
package com.lz.lzadutis;

public final class R$mipmap {
  public static final int hand_click_kp = 0x7f0b001e;

  public static final int qq_kp_click = 0x7f0b00b0;

  private R$mipmap() {}
}
