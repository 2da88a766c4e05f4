/*
 * Result of an ad watched to its end. type names the platform and kind, such as type_csj_jlsp or
 * type_gdt_kp. clickCnt stays 0 for the lz splash, which never sets it.
 */
package com.lz.lzadutis.bean;

/** An ad was watched to its end. */
public class AdSuccessBean {
    private String codeid;
    private String type;
    private int clickCnt;

    public String getCodeid() { return codeid; }
    public void setCodeid(String codeid) { this.codeid = codeid; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getClickCnt() { return clickCnt; }
    public void setClickCnt(int clickCnt) { this.clickCnt = clickCnt; }
}
