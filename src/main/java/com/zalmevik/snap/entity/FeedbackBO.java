/*
 * A feedback record of ten private fields, written through one setter each with no getters; ctime
 * and mtime are doubles, the other eight strings.
 */
package com.zalmevik.snap.entity;

public class FeedbackBO {
    private String contactPerson;
    private double ctime;
    private String desp;
    private String id;
    private double mtime;
    private String phone;
    private String rpymsg;
    private String stat;
    private String title;
    private String user;

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public void setCtime(double ctime) {
        this.ctime = ctime;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMtime(double mtime) {
        this.mtime = mtime;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRpymsg(String rpymsg) {
        this.rpymsg = rpymsg;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
