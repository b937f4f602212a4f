/*
 * Keeps one static callback and passes each received message string to it; setCallBack must be
 * called before receivedMsg.
 */
package com.zalmevik.snap.Interface;

import com.zalmevik.snap.wifi.CallBackInterface;

public class CallBackFun {
	private static CallBackInterface callback;
	public static void setCallBack(CallBackInterface cb) {
		callback = cb;
		}
	public static void receivedMsg(String msg) {
		callback.notifyReceivedMsg(msg);
	}
}
