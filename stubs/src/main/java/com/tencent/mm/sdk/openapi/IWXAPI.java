/* Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi): the API handle. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
