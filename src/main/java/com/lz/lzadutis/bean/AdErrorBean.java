/*
 * Error handed to onError. Only errorCode can be read back. AdPlanManager sets it only to -1, for
 * an early close, and leaves it 0 otherwise.
 */
package com.lz.lzadutis.bean;

/** An ad that failed or closed early (errorCode -1: no toast). */
public class AdErrorBean {
    private String msg;
    private String codeid;
    private int errorCode;

    public void setMsg(String msg) { this.msg = msg; }
    public void setCodeid(String codeid) { this.codeid = codeid; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
}
