/*
 * Carries the code id reported by onShow. It has a setter but no getter.
 */
package com.lz.lzadutis.bean;

/** An ad was shown. */
public class AdShowBean {
    private String codeid;

    public void setCodeid(String codeid) { this.codeid = codeid; }
}
