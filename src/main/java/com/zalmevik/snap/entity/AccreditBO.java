/*
 * Holds authorization details, an accredit value, token, url and user name, written through
 * setters; the class has no getters.
 */
package com.zalmevik.snap.entity;

public class AccreditBO {
    private String accredit;
    private String token;
    private String url;
    private String userName;

    public void setAccredit(String accredit) {
        this.accredit = accredit;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
