/* Stand-in for the account sign-in service SDK (com.zalmevik.hitv.hicloud): the reply to register and signon. */
package com.zalmevik.hitv.hicloud.bean.account;

public class SignonReplyInfo extends ReplyInfo {

    private String token;
    private int customerId;

    public SignonReplyInfo(String token, int customerId) {
        this.token = token;
        this.customerId = customerId;
    }

    public SignonReplyInfo(String errorCode, String errorName) {
        super(errorCode, errorName);
    }

    public String getToken() {
        return token;
    }

    public int getCustomerId() {
        return customerId;
    }
}
