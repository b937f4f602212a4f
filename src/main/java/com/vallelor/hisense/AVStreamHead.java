package com.vallelor.hisense;

import com.p2p.jalnobex.AVStreamIOHead;

/**
 * 流数据头，与AVStreamIOHead相同的4字节格式
 */
public class AVStreamHead extends AVStreamIOHead {
}
