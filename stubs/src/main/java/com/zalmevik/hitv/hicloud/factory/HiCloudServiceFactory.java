/* Stand-in for the account sign-in service SDK (com.zalmevik.hitv.hicloud): hands out the account service. */
package com.zalmevik.hitv.hicloud.factory;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;

public class HiCloudServiceFactory {

    public static HiCloudAccountService getHiCloudAccountService(HiSDKInfo info) {
        return new HiCloudAccountService(info);
    }
}
