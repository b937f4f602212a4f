/* Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi): the send-message request. */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
