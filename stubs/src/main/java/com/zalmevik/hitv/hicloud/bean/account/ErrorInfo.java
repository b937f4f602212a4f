/* Stand-in for the account sign-in service SDK (com.zalmevik.hitv.hicloud): the error part of a reply. */
package com.zalmevik.hitv.hicloud.bean.account;

public class ErrorInfo {

    private String errorCode;
    private String errorName;

    public ErrorInfo(String errorCode, String errorName) {
        this.errorCode = errorCode;
        this.errorName = errorName;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorName() {
        return errorName;
    }
}
