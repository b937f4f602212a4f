/*
 * Parses the 16-byte little-endian header that comes before each audio/video frame into fields
 * read through getters; setData needs at least 16 bytes and overwrites every field.
 */
package com.p2p.jalnobex;

/**
 * 每帧音视频数据前的16个字节（小端）：编码ID(2)、在线人数(1)、帧标志(1)、宽(2)、高(2)、数据长度(4)、时间戳(4)
 */
public class AVFrameHead {

	int nCodecID = 0;
	int nOnlineNum = 0;
	int nFlag = 0;
	int nWidth = 0;
	int nHeight = 0;
	int nDataSize = 0;
	protected long nTimeStamp = 0;

	public void setData(byte[] data) {
		nCodecID = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
		nOnlineNum = data[2] & 0xFF;
		nFlag = data[3] & 0xFF;
		nWidth = (data[4] & 0xFF) | (data[5] & 0xFF) << 8;
		nHeight = (data[6] & 0xFF) | (data[7] & 0xFF) << 8;
		nDataSize = (data[8] & 0xFF) | (data[9] & 0xFF) << 8 | (data[10] & 0xFF) << 16 | (data[11] & 0xFF) << 24;
		// The final mask with 0xFFFFFFFFL keeps the timestamp unsigned: bytes FF FF FF FF give
		// 4294967295, not -1.
		nTimeStamp = ((data[12] & 0xFF) | (data[13] & 0xFF) << 8 | (data[14] & 0xFF) << 16 | (data[15] & 0xFF) << 24) & 0xFFFFFFFFL;
	}

	public int getCodecID() {
		return nCodecID;
	}

	public int getOnlineNum() {
		return nOnlineNum;
	}

	/**
	 * 0为I帧，1为P帧
	 */
	public int getFlag() {
		return nFlag;
	}

	public int getWidth() {
		return nWidth;
	}

	public int getHeight() {
		return nHeight;
	}

	public int getDataSize() {
		return nDataSize;
	}
}
