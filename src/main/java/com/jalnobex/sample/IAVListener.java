package com.jalnobex.sample;

import android.graphics.Bitmap;

/**
 * Receives video frames as bitmaps and audio information tagged with a session string.
 */
public interface IAVListener {
	//bmp is VideoFrame data
	void updateVFrame(Bitmap bmp);
	//audio infomation
	void updateAVInfo(int av_type, int grade, String session);
}
