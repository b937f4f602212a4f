/*
 * Static bridge between the recorder and the UI thread. The recorder calls forward to Mp4Recoder,
 * and the playback calls are native. LocalAVGetAVData and LocalAVGetFileInfo wrap their arguments
 * in Messages and post them to the single Handler stored by SetHandler. With no handler set, both
 * methods only log, and the data is dropped.
 */
package com.vallelor.hisense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Static bridge to the recorder; the playback calls that only LocalMedia makes stay native.
 */
public class jni_recoder {

	/**
	 * Shared by every caller; SetHandler replaces it.
	 */
	private static Handler mAVHandler = null;
	private static final String TAG = "ValleLor";

	// 1.初始化录制视频的编码器格式 和 视频的宽高fps
	/*
	 * width 视频宽
	 * 
	 * height 视频高
	 * 
	 * fps 帧率
	 * 
	 * codec 编码格式
	 */
	public static int ConfigRecoderVideo(int width, int height,
			double fps, String codec) { return Mp4Recoder.ConfigRecoderVideo(width, height, fps, codec); }

	public static int ConfigRecoderAudio(int channels, long sampleRate,
			int sampleFmt, int desLayout) { return Mp4Recoder.ConfigRecoderAudio(channels, sampleRate, sampleFmt, desLayout); }

	public static int InitRecoder(String out_filename) { return Mp4Recoder.InitRecoder(out_filename); }

	public static int WriteRecFrame(byte[] data, long size,
			int frameFlag) { return Mp4Recoder.WriteRecFrame(data, size, frameFlag); }

	public static int WriteRecAudio(byte[] data, long size) { return Mp4Recoder.WriteRecAudio(data, size); }

	public native static int WriteRecoderFrame(String data, long size,
			int frameFlag);

	public native static int WriteRecoderAudio(String data, long size);

	public static int CloseRecoder(String out_filename) { return Mp4Recoder.CloseRecoder(out_filename); }

	public native static int StartProcess();

	public native static int CloseProcess();

	public native static int AVStop(String out_filename);

	public native static int AVPause(String out_filename);

	public native static int AVPlay(String out_filename);

	public native static int AVDoPlay(String out_filename);

	public native static int AVPlayNext(String out_filename);

	public native static int AVPlayLast(String out_filename);

	public native static int AVPlayNextFrame(String out_filename);

	public native static int AVPlayLastFrame(String out_filename);

	public native static int AVSeek(String out_filename, int percent);

	public static void LocalAVGetAVData(byte[] acVideoData, int VideoFrameSize,
			int type) {
		Message msg = new Message();
		Bundle b = new Bundle();
		// Copies the frame so the Bundle holds its own array, even when no handler is set.
		byte[] tempData = new byte[VideoFrameSize];
		System.arraycopy(acVideoData, 0, tempData, 0, VideoFrameSize);
		// Read once into a local, so the null check and sendMessage see the same handler even if
		// SetHandler runs in between.
		Handler handler = mAVHandler;
		if (handler == null)
			Log.i(TAG, "AVPlayBack handler is null");
		else {
			Log.i(TAG, "callback type is:" + type);
			b.putByteArray("Data", tempData);
			b.putInt("DataSize", VideoFrameSize);
			// The what-code is the type passed in; no mapping is applied.
			msg.what = type;
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	public static void LocalAVGetFileInfo(int fps, int framecount, int type) {
		Message msg = new Message();
		Bundle b = new Bundle();
		Handler handler = mAVHandler;
		if (handler == null)
			Log.i(TAG, "AVPlayBack handler is null");
		else {
			// Type 0 posts a Stop message and type 1 posts FrameInfo; any other type posts
			// nothing.
			switch (type) {
			case 0:
				b.putString("PlayStatus", "STOP");
				msg.what = RecPlayerMsg.RecPlayerMsg_Stop;
				msg.setData(b);
				handler.sendMessage(msg);
				break;
			case 1:
				// TotalTime is whole seconds, truncated, so 450 or 460 frames at 15 fps both give
				// "30". An fps of 0 throws ArithmeticException.
				String sTime = Integer.toString(framecount / fps);
				String sFps = Integer.toString(fps);
				b.putString("TotalTime", sTime);
				b.putString("FPS", sFps);
				msg.what = RecPlayerMsg.RecPlayerMsg_FrameInfo;
				msg.setData(b);
				handler.sendMessage(msg);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Passing null makes later callbacks only log.
	 */
	public static void SetHandler(Handler mHandler) {
		jni_recoder.mAVHandler = mHandler;
	}

	public static void test(byte[] data, int type) {
	}
}
