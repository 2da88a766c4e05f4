/*
 * Read-only Gson target for an own-ad answer. adid and djs are text here, while LzAdShowBean keeps
 * adid as an int, so matching the two needs a conversion.
 */
package com.lz.lzadutis.bean;

/** Answer of the own ad server (ads.ashx). */
public class LzAdCofigBean {
    private int status;
    private String adid;
    private String adpage;
    private String appname;
    private String djs;
    private String kpimg;
    private String tips;

    public int getStatus() { return status; }
    public String getAdid() { return adid; }
    public String getAdpage() { return adpage; }
    public String getAppname() { return appname; }
    public String getDjs() { return djs; }
    public String getKpimg() { return kpimg; }
    public String getTips() { return tips; }
}
