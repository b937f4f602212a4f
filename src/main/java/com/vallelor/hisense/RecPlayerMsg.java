/*
 * Message what-codes that jni_recoder posts to its Handler for stream data, stop and file info.
 */
package com.vallelor.hisense;

public class RecPlayerMsg {

	public static int RecPlayerMsg_AudioData = 0x00;
	public static int RecPlayerMsg_VideoPFrame = 0x01;
	public static int RecPlayerMsg_VideoIFrame = 0x02;
	public static int RecPlayerMsg_Stop = 0x03;
	public static int RecPlayerMsg_FrameInfo = 0x04;

}
