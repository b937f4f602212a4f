/* Stand-in for the account sign-in service SDK (com.zalmevik.hitv.hicloud): the reply to appAuth. */
package com.zalmevik.hitv.hicloud.bean.account;

public class AppCodeReply extends ReplyInfo {

    private String code;

    public AppCodeReply(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
