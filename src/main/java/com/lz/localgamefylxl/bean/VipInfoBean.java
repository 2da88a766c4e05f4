/*
 * Read-only Gson target. isvip and expire_date stay as text, so checking VIP state is a string
 * comparison.
 */
package com.lz.localgamefylxl.bean;

/** Answer of getUserVipInfo: isvip "1" is VIP. */
public class VipInfoBean {
    private int status;
    private String isvip;
    private String expire_date;

    public int getStatus() { return status; }
    public String getIsvip() { return isvip; }
    public String getExpire_date() { return expire_date; }
}
