/* Stand-in for the account sign-in service SDK (com.zalmevik.hitv.hicloud): the reply to appAuthSSO (reply 0: an app code, no SSO token). */
package com.zalmevik.hitv.hicloud.bean.account;

public class AppCodeSSO extends ReplyInfo {

    private String code;
    private String token;

    public AppCodeSSO(String code, String token) {
        this.code = code;
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
