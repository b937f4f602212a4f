/*
 * A record of an IP, a time held as a double and a user name, each set through its own setter.
 */
package com.zalmevik.snap.entity;

public class UserFootPrintBO {
    private String ip;
    private double time;
    private String userName;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
