/* Stand-in for the account sign-in service SDK (com.zalmevik.hitv.hicloud): one avatar picture on offer. */
package com.zalmevik.hitv.hicloud.bean.account;

public class PicInfo {

    private String picId;
    private String picUrl;

    public PicInfo(String picId, String picUrl) {
        this.picId = picId;
        this.picUrl = picUrl;
    }

    public String getPicId() {
        return picId;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
