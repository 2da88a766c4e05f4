/*
 * Generated string resource ids for the default title and content text of a file downloader
 * notification.
 */
package com.lz.lzadutis;

public final class R$string {
  public static final int default_filedownloader_notification_content = 0x7f0d002b;

  public static final int default_filedownloader_notification_title = 0x7f0d002c;

  private R$string() {}
}
