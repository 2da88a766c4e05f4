/*
 * Read-only Gson target. WXEntryActivity treats status 0 as success and URL-decodes msg before
 * showing it.
 */
package com.lz.localgamefylxl.bean;

/** Answer of UserReg, AutoLogin and LoginWeChat. */
public class UserAccountBean {
    private int status;
    private String msg;
    private String userid;
    private String token;

    public int getStatus() { return status; }
    public String getMsg() { return msg; }
    public String getUserid() { return userid; }
    public String getToken() { return token; }
}
