/*
 * Read-only Gson target. bindwx is kept as text rather than a boolean, and absent fields stay
 * null.
 */
package com.lz.localgamefylxl.bean;

/** Answer of UserInfo.ashx. */
public class UserInfoBean {
    private int status;
    private String headurl;
    private String nickname;
    private String bindwx;

    public int getStatus() { return status; }
    public String getHeadurl() { return headurl; }
    public String getNickname() { return nickname; }
    public String getBindwx() { return bindwx; }
}
