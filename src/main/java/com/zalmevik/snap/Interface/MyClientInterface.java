package com.zalmevik.snap.Interface;

/**
 * <p>Description: [钥匙库通信接口类]</p>
 */
public class MyClientInterface {
    //开启本地客户端
    public static native int StartClient(String addr, int port);

    //发送消息到服务器
    public static native int SendMSG2Server(String msg, String contact);

    //退出客户端
    public static native int EndClient();
}
