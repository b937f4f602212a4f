/*
 * Receives text messages as strings; WifiUtil.setCallBack hands an implementation to CallBackFun.
 */
package com.zalmevik.snap.wifi;

public interface CallBackInterface {
	public void notifyReceivedMsg(String msg);
}
