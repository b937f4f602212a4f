/*
 * Callback that AVPlayBackCtrl uses to send a control code with its payload.
 */
package com.vallelor.hisense;

public abstract interface IP2PInterface {
	public abstract int P2PSendCtrl(int FrameType, int controlCode,
			byte[] sMsg, int nMsgSize);
}
