/*
 * Parses the 4-byte header at the start of a received command buffer into a command type and a
 * payload size, each read as an unsigned little-endian 16-bit value; call setData before the
 * getters.
 */
package com.p2p.jalnobex;

/**
 * 从服务器接收到的数据data[]的前四个字节为命令头：命令类型和数据长度
 */

public class AVIOCtrlHead {

    /**
     * 命令头的长度（4个字节）
     */
    public static final int LEN_HEAD = 4;

    /**
     * data[0],data[1]
     */
    int nIOCtrlType = 0;
    /**
     * data[2],data[3]
     */
    int nIOCtrlDataSize = 0;

    public AVIOCtrlHead() {
    }

    public void setData(byte[] data) {
        // A null or short buffer zeroes both fields instead of leaving the previous values.
        if (data == null || data.length < LEN_HEAD) {
            reset();
            return;
        }

        // Low byte comes first, so bytes 0x34, 0x12 give type 0x1234.
        nIOCtrlType = ((int) data[1] & 0x000000FF) << 8;
        nIOCtrlType |= ((int) data[0] & 0x000000FF);

        nIOCtrlDataSize = ((int) data[3] & 0x000000FF) << 8;
        nIOCtrlDataSize |= ((int) data[2] & 0x000000FF);
    }

    private void reset() {
        nIOCtrlType = 0;
        nIOCtrlDataSize = 0;
    }

    public int getIOCtrlType() {
        return nIOCtrlType;
    }

    /**
     * 获取命令头中两个字节表示的数据长度
     *
     * @return 最长支持64KB
     */
    public int getIOCtrlSize() {
        // The value ranges from 0 to 65535.
        return nIOCtrlDataSize;
    }

}
