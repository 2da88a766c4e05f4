/*
 * Mutable pair in which cnt counts the shows of the ad whose numeric adid it carries.
 */
package com.lz.lzadutis.bean;

/** Shows of one own ad today. */
public class LzAdShowBean {
    private int adid;
    private int cnt;

    public int getAdid() { return adid; }
    public void setAdid(int adid) { this.adid = adid; }
    public int getCnt() { return cnt; }
    public void setCnt(int cnt) { this.cnt = cnt; }
}
