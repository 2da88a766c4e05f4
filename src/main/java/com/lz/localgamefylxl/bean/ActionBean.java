/*
 * Mutable carrier with plain getters and setters. object is typed Object, so the reader has to
 * cast it to whatever the sender stored.
 */
package com.lz.localgamefylxl.bean;

/** Event a game view sends to its host: action name and a value (the level). */
public class ActionBean {
    private String action;
    private Object object;

    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }
}
