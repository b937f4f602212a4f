/*
 * Shared integer constants for the stream protocol: stream types, codec ids, audio channel, rate
 * and bit-width indexes, frame flags and control codes. AVPlayBackCtrl sends the playback control
 * codes through P2PSendCtrl. AVRecoder compares the codec ids to decide what to write, and
 * CTRLDataHead starts from IOCTRL_TYPE_UNKN.
 */
package com.vallelor.hisense;

public class AVStreamProto {
	public static final int SIO_TYPE_UNKN = 0;
	public static final int SIO_TYPE_VIDEO = 1;
	public static final int SIO_TYPE_AUDIO = 2;
	public static final int SIO_TYPE_IOCTRL = 3;

	public static final int CODECID_UNKN = 0;
	public static final int CODECID_V_MJPEG = 1;
	public static final int CODECID_V_MPEG4 = 2;
	public static final int CODECID_V_H264 = 3;

	/**
	 * The audio codec ids are distinct from the video ids 0 to 3.
	 */
	public static final int CODECID_A_PCM = 1279;
	public static final int CODECID_A_ADPCM = 1280;
	public static final int CODECID_A_SPEEX = 1281;
	public static final int CODECID_A_AMR = 1282;
	public static final int CODECID_A_AAC = 1283;
	public static final int CODECID_A_G711 = 1284;

	public static final int ACHANNEL_MONO = 0;
	public static final int ACHANNEL_STERO = 1;

	/**
	 * These are indexes 0 to 8, not hertz; AVRecoder passes 8000 directly rather than using them.
	 */
	public static final int ASAMPLE_RATE_8K = 0;
	public static final int ASAMPLE_RATE_11K = 1;
	public static final int ASAMPLE_RATE_12K = 2;
	public static final int ASAMPLE_RATE_16K = 3;
	public static final int ASAMPLE_RATE_22K = 4;
	public static final int ASAMPLE_RATE_24K = 5;
	public static final int ASAMPLE_RATE_32K = 6;
	public static final int ASAMPLE_RATE_44K = 7;
	public static final int ASAMPLE_RATE_48K = 8;

	public static final int ADATABITS_8 = 0;
	public static final int ADATABITS_16 = 1;

	/**
	 * CTRLDataHead decodes the control type as a 16-bit value, and every code here fits in that
	 * range.
	 */
	public static final int IOCTRL_TYPE_UNKN = 0x0000;
	public static final int IOCTRL_TYPE_VIDEO_START = 0x0001;
	public static final int IOCTRL_TYPE_VIDEO_STOP = 0x0002;

	public static final int IOCTRL_TYPE_AUDIO_START = 0x0003;
	public static final int IOCTRL_TYPE_AUDIO_STOP = 0x0004;

	public static final int VFRAME_FLAG_I = 0;
	public static final int VFRAME_FLAG_P = 1;
	public static final int VFRAME_FLAG_B = 2;

	/* SPEAKER ------------ */
	public static final int IOCTRL_TYPE_SPEAKERSTART = 0x0050;
	public static final int IOCTRL_TYPE_SPEAKERSTOP = 0x0051;

	public static final int IOCTRL_TYPE_VIDEO_HDTV = 0x0052;
	public static final int IOCTRL_TYPE_VIDEO_SMOOTH = 0x0053;

	public static final int IOCTRL_TYPE_SET_VIDEOMODE_Flip = 0x0054;
	public static final int IOCTRL_TYPE_SET_VIDEOMODE_notFlip = 0x0055;
	public static final int IOCTRL_TYPE_SET_MOTIONDETECT = 0x0056;

	/**
	 * The codes are not contiguous: playback uses 0x0064 to 0x0067 and 0x0075 to 0x0079, and
	 * version handling uses 0x0070 to 0x0071. START is sent by AVPlay, AVPlayLast and AVPlayNext,
	 * and PLUG by AVSeek.
	 */
	public static final int IOCTRL_TYPE_START_PLAYBACK = 0x0064;
	public static final int IOCTRL_TYPE_PAUSE_PLAYBACK = 0x0065;
	public static final int IOCTRL_TYPE_PLUG_PLAYBACK = 0x0066;
	public static final int IOCTRL_TYPE_STOP_PLAYBACK = 0x0067;
	public static final int IOCTRL_TYPE_FORWARD_PLAYBACK = 0x0075;
	public static final int IOCTRL_TYPE_BACK_PLAYBACK = 0x0076;
	public static final int IOCTRL_TYPE_PLAYING_PLAYBACK = 0x0077;
	public static final int IOCTRL_TYPE_RECOVER_PLAYBACK = 0x0078;
	public static final int IOCTRL_TYPE_OVER_PLAYBACK = 0x0079;
	public static final int IOCTRL_TYPE_GET_VERSION = 0x0070;
	public static final int IOCTRL_TYPE_NEED_UPDATE = 0x0071;
}
