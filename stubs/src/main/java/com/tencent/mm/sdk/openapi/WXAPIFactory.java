/* Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi): makes the API handle; it accepts every call as sent and keeps the last of each for a test to read. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static String lastRegisteredAppId;
    public static SendMessageToWX.Req lastSentReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                lastRegisteredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                lastSentReq = req;
                return true;
            }
        };
    }
}
