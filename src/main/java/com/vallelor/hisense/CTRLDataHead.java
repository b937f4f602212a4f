/*
 * Parses a 4-byte control head holding two little-endian 16-bit fields, the control type and then
 * the payload size. Null input or input under 4 bytes resets both fields to unknown and zero.
 */
package com.vallelor.hisense;

public class CTRLDataHead {
	public static final int LEN_HEAD = 4;
	int nCtrlType = AVStreamProto.IOCTRL_TYPE_UNKN;
	int nDataSize = 0;

	private void reset() {
		nCtrlType = AVStreamProto.IOCTRL_TYPE_UNKN;
		nDataSize = 0;
	}

	public int getCtrlType() {
		return nCtrlType;
	}

	public int getDataSize() {
		return nDataSize;
	}

	public void setData(byte[] data) {
		if ((data == null) || (data.length < LEN_HEAD))
			reset();
		else {
			// For example, bytes 0x64 0x00 0x0B 0x00 give type 0x0064 and size 11.
			nCtrlType = (data[0] & 0xFF);
			nCtrlType |= (data[1] & 0xFF) << 8;
			nDataSize = (data[2] & 0xFF);
			nDataSize |= (data[3] & 0xFF) << 8;
		}
	}
}
