package com.zalmevik.snap.Interface;

import standin.myclientinterface.MyClientLibrary;

/**
 * <p>Description: [钥匙库通信接口类]</p>
 */
public class MyClientInterface {
    //开启本地客户端
    public static int StartClient(String addr, int port) { return MyClientLibrary.StartClient(addr, port); }

    //发送消息到服务器
    public static int SendMSG2Server(String msg, String contact) { return MyClientLibrary.SendMSG2Server(msg, contact); }

    //退出客户端
    public static int EndClient() { return MyClientLibrary.EndClient(); }
}
