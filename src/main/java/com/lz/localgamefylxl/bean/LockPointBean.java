/*
 * Mutable holder for one locked_points item. scene and locktype are read as text, and unlock has a
 * setter so the computed result can be stored on the same object.
 */
package com.lz.localgamefylxl.bean;

/** A locked scene: locktype "1" ad or VIP, "2" VIP only; unlock is computed here. */
public class LockPointBean {
    private String scene;
    private String locktype;
    private boolean unlock;

    public String getScene() { return scene; }
    public void setScene(String scene) { this.scene = scene; }
    public String getLocktype() { return locktype; }
    public void setLocktype(String locktype) { this.locktype = locktype; }
    public boolean isUnlock() { return unlock; }
    public void setUnlock(boolean unlock) { this.unlock = unlock; }
}
