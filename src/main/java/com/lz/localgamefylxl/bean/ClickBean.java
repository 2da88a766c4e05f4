/*
 * Plain mutable carrier handed to ClickHandler.handle. The reward callbacks fill only method, with
 * czVip, and leave config and url null.
 */
package com.lz.localgamefylxl.bean;

/** A click action: method to run, its config as JSON text, and a URL. */
public class ClickBean {
    private String method;
    private String config;
    private String url;

    public String getMethod() { return method; }
    public void setMethod(String method) { this.method = method; }
    public String getConfig() { return config; }
    public void setConfig(String config) { this.config = config; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
