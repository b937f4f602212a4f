/*
 * Parses the 4-byte stream header, a 3-byte little-endian length and a one-byte type; setData
 * needs at least 4 bytes.
 */
package com.p2p.jalnobex;

/**
 * 音视频流数据前的4个字节：后续数据长度（3个字节，小端）和流类型
 */
public class AVStreamIOHead {

	/**
	 * data[0..2]，例如 00 10 00 为 4096
	 */
	int nDataSize = 0;
	/**
	 * data[3]：1视频，2音频，3控制
	 */
	int nStreamIOType = 0;

	public void setData(byte[] data) {
		nDataSize = (data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16;
		nStreamIOType = data[3] & 0xFF;
	}

	public int getStreamIOType() {
		return nStreamIOType;
	}

	public int getDataSize() {
		return nDataSize;
	}
}
