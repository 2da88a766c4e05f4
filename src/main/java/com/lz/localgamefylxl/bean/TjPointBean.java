/*
 * Read-only pair of a tracking id and its path, both kept as text.
 */
package com.lz.localgamefylxl.bean;

/** A tracking point of appConfig.ashx. */
public class TjPointBean {
    private String tjid;
    private String tjpath;

    public String getTjid() { return tjid; }
    public String getTjpath() { return tjpath; }
}
