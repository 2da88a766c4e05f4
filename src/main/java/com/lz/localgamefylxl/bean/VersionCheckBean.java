/*
 * Read-only Gson target for the version check. forceupdate and dloadtype are text flags, not
 * booleans, so callers compare strings. Absent fields stay null, and status defaults to 0.
 */
package com.lz.localgamefylxl.bean;

/** Answer of VersionCheck.ashx. */
public class VersionCheckBean {
    private int status;
    private String versionname;
    private String forceupdate;
    private String note;
    private String url;
    private String dloadtype;

    public int getStatus() { return status; }
    public String getVersionname() { return versionname; }
    public String getForceupdate() { return forceupdate; }
    public String getNote() { return note; }
    public String getUrl() { return url; }
    public String getDloadtype() { return dloadtype; }
}
