/*
 * Adds a getter for the unsigned timestamp to the 16-byte frame header parser.
 */
package com.vallelor.hisense;

import com.p2p.jalnobex.AVFrameHead;

/**
 * 帧数据头，与AVFrameHead相同的16字节格式
 */
public class AVDataHead extends AVFrameHead {

	public long getTimeStamp() {
		return nTimeStamp;
	}
}
