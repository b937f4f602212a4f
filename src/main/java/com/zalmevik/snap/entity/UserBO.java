package com.zalmevik.snap.entity;

/**
 * A user record of nine private fields, each written by its own setter with no getters; atime,
 * ctime and mtime are doubles, favicon and loginCount ints, and email, id, ip and mobile strings.
 */
public class UserBO {
    private double atime;
    private double ctime;
    private String email;
    private int favicon;
    private String id;
    private String ip;
    private int loginCount;
    private String mobile;
    private double mtime;

    public void setAtime(double atime) {
        this.atime = atime;
    }

    public void setCtime(double ctime) {
        this.ctime = ctime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFavicon(int favicon) {
        this.favicon = favicon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMtime(double mtime) {
        this.mtime = mtime;
    }
}
