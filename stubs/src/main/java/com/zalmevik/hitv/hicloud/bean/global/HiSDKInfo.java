/* Stand-in for the account sign-in service SDK (com.zalmevik.hitv.hicloud): the token a service call is made with. */
package com.zalmevik.hitv.hicloud.bean.global;

public class HiSDKInfo {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
