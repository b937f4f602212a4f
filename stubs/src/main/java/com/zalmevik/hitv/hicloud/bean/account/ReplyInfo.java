/* Stand-in for the account sign-in service SDK (com.zalmevik.hitv.hicloud): a reply; 0 is success, 1 failure with an error. */
package com.zalmevik.hitv.hicloud.bean.account;

public class ReplyInfo {

    private int reply;
    private ErrorInfo error;

    public ReplyInfo() {
    }

    public ReplyInfo(String errorCode, String errorName) {
        reply = 1;
        error = new ErrorInfo(errorCode, errorName);
    }

    public int getReply() {
        return reply;
    }

    public ErrorInfo getError() {
        return error;
    }
}
