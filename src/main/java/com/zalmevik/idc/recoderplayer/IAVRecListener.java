/*
 * Callbacks that receive LocalMedia's playback status codes and decoded video frames.
 */
package com.zalmevik.idc.recoderplayer;

import android.graphics.Bitmap;

public interface IAVRecListener {
	public void updateAVInfo(int codeInfo, int errCode, String strInfo);
	
	public void updateVFrame(Bitmap bmp);
}
