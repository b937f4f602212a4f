/* Stand-in for the account sign-in service SDK (com.zalmevik.hitv.hicloud): the avatar pictures on offer. */
package com.zalmevik.hitv.hicloud.bean.account;

import java.util.List;

public class PicList extends ReplyInfo {

    private List<PicInfo> picInfoList;

    public PicList(List<PicInfo> picInfoList) {
        this.picInfoList = picInfoList;
    }

    public List<PicInfo> getPicInfoList() {
        return picInfoList;
    }
}
