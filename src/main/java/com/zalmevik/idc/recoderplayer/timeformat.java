/*
 * Formats a millisecond count as minutes and seconds, adding hours from 3600 seconds up; 3725000
 * gives 01:02:05.
 */
package com.zalmevik.idc.recoderplayer;

/**
 * 毫秒数转为播放时间文字："mm:ss"，满一小时为"HH:mm:ss"
 */
public class timeformat {

	private int mMs;

	public timeformat(int ms) {
		mMs = ms;
	}

	public String formatetime() {
		int sec = mMs / 1000;
		if (sec >= 3600)
			return String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
		return String.format("%02d:%02d", sec / 60, sec % 60);
	}
}
