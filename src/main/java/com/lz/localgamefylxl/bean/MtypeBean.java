/*
 * Plain data holder for one mtype entry. It has fifteen private fields, and each getter or setter
 * reads or writes its field directly, with no checks, defaults or derived values. The String
 * fields stay null and the int fields stay 0 until they are set, so an unset int cannot be told
 * apart from a stored 0.
 */
package com.lz.localgamefylxl.bean;

public class MtypeBean {

    private String all_game_des;
    /**
     * The three icon_skillN ints and the three skillN strings share the suffixes 1 to 3. Nothing
     * in the class links them, so callers must keep each numbered pair in step.
     */
    private int icon_skill1;
    private int icon_skill2;
    private int icon_skill3;
    /**
     * The img_icon_ fields are plain ints that are never checked here. An unset one reads as 0.
     */
    private int img_icon_all_game;
    private int img_icon_detail;
    private int img_icon_tz;
    /**
     * A field with the same name and type appears in MtypeTjBean and XlResultBean.
     */
    private String mtype;
    private String name;
    private String skill1;
    private String skill2;
    private String skill3;
    private String tag;
    private String tz_des;
    private String xlyl;

    public String getAll_game_des() {
        return all_game_des;
    }

    public int getIcon_skill1() {
        return icon_skill1;
    }

    public int getIcon_skill2() {
        return icon_skill2;
    }

    public int getIcon_skill3() {
        return icon_skill3;
    }

    public int getImg_icon_all_game() {
        return img_icon_all_game;
    }

    public int getImg_icon_detail() {
        return img_icon_detail;
    }

    public int getImg_icon_tz() {
        return img_icon_tz;
    }

    public String getMtype() {
        return mtype;
    }

    public String getName() {
        return name;
    }

    public String getSkill1() {
        return skill1;
    }

    public String getSkill2() {
        return skill2;
    }

    public String getSkill3() {
        return skill3;
    }

    public String getTag() {
        return tag;
    }

    public String getTz_des() {
        return tz_des;
    }

    public String getXlyl() {
        return xlyl;
    }

    public void setAll_game_des(String all_game_des) {
        this.all_game_des = all_game_des;
    }

    public void setIcon_skill1(int icon_skill1) {
        this.icon_skill1 = icon_skill1;
    }

    public void setIcon_skill2(int icon_skill2) {
        this.icon_skill2 = icon_skill2;
    }

    public void setIcon_skill3(int icon_skill3) {
        this.icon_skill3 = icon_skill3;
    }

    public void setImg_icon_all_game(int img_icon_all_game) {
        this.img_icon_all_game = img_icon_all_game;
    }

    public void setImg_icon_detail(int img_icon_detail) {
        this.img_icon_detail = img_icon_detail;
    }

    public void setImg_icon_tz(int img_icon_tz) {
        this.img_icon_tz = img_icon_tz;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSkill1(String skill1) {
        this.skill1 = skill1;
    }

    public void setSkill2(String skill2) {
        this.skill2 = skill2;
    }

    public void setSkill3(String skill3) {
        this.skill3 = skill3;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTz_des(String tz_des) {
        this.tz_des = tz_des;
    }

    public void setXlyl(String xlyl) {
        this.xlyl = xlyl;
    }
}
