/* Stand-in for the account sign-in service SDK (com.zalmevik.hitv.hicloud): a signed-in customer's profile. */
package com.zalmevik.hitv.hicloud.bean.account;

public class CustomerInfo extends ReplyInfo {

    private String loginName;
    private String nickName;
    private String mobilePhone;
    private String email;
    private String picUrl;

    public CustomerInfo(String loginName, String nickName, String mobilePhone, String email, String picUrl) {
        this.loginName = loginName;
        this.nickName = nickName;
        this.mobilePhone = mobilePhone;
        this.email = email;
        this.picUrl = picUrl;
    }

    public CustomerInfo(String errorCode, String errorName) {
        super(errorCode, errorName);
    }

    public String getLoginName() {
        return loginName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getEmail() {
        return email;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
