/*
 * Holds the generated integer resource id of the transparent color, in a class whose private
 * constructor prevents instances.
 */
package com.lz.lzadutis;

public final class R$color {
  public static final int transparent = 0x7f05005c;

  private R$color() {}
}
