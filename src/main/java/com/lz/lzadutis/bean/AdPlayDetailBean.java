/*
 * One plan entry. Gson writes it whole into AdPreferences, so the field names, oritation spelling
 * included, are the saved keys. In the default plan, type is jl, kp, qp or cp and plat is
 * plat_csj, plat_gdt or plat_lz. hasPlayCount rises toward targetPlayCount until a rotation reset.
 */
package com.lz.lzadutis.bean;

/** One step of the ad rotation, kept as JSON. */
public class AdPlayDetailBean {
    private String type;
    private String plat;
    private int oritation;
    private int targetPlayCount;
    private int hasPlayCount;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getPlat() { return plat; }
    public void setPlat(String plat) { this.plat = plat; }
    public int getOritation() { return oritation; }
    public void setOritation(int oritation) { this.oritation = oritation; }
    public int getTargetPlayCount() { return targetPlayCount; }
    public void setTargetPlayCount(int targetPlayCount) { this.targetPlayCount = targetPlayCount; }
    public int getHasPlayCount() { return hasPlayCount; }
    public void setHasPlayCount(int hasPlayCount) { this.hasPlayCount = hasPlayCount; }
}
