/*
 * Read-only Gson target for one scene's allowance. Every count and day value, such as max_ad_times
 * or tl_reset_day, is kept as a String. Callers must therefore parse it and handle null when the
 * key is absent.
 */
package com.lz.localgamefylxl.bean;

/** Play allowance of one scene (sceneConfig.ashx items). */
public class TiliBean {
    private String scene;
    private String parent_scene;
    private String max_ad_times;
    private String no_ad_days;
    private String day_max_ad_times;
    private String tl_num;
    private String tl_num_zs;
    private String tl_reset_day;

    public String getScene() { return scene; }
    public String getParent_scene() { return parent_scene; }
    public String getMax_ad_times() { return max_ad_times; }
    public String getNo_ad_days() { return no_ad_days; }
    public String getDay_max_ad_times() { return day_max_ad_times; }
    public String getTl_num() { return tl_num; }
    public String getTl_num_zs() { return tl_num_zs; }
    public String getTl_reset_day() { return tl_reset_day; }
}
