/*
 * Records an audio and video stream to a file through jni_recoder. RecStart configures x264 video
 * and the audio format, opens the output file and starts one writer thread. RecAVData tags each
 * frame with a type byte and queues it in a shared FIFO. The writer thread drains the FIFO, drops
 * the tag and the 16-byte frame head, and writes H.264 video or audio payloads. RecClose clears
 * the loop flag, joins the thread and only then closes the file.
 */
package com.vallelor.hisense;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import com.p2p.jalnobex.FIFO;

public class AVRecoder {
	private String Tag = "IDCXXX";
	private AVDataHead mVDataHead = new AVDataHead();
	private AVDataHead mADataHead = new AVDataHead();
	public int Audiotype = 0;
	public int VideoType = 1;
	public boolean m_Recording = true;
	// 音視頻 編碼後一路送過來
	private FIFO mRecfifoAllData = new FIFO();
	private FIFO mRecfifoAudio = new FIFO();
	private FIFO mRecfifoVideo = new FIFO();
	/**
	 * Volatile, so the writer loop sees the false written by RecClose.
	 */
	private volatile boolean WriteAllDataFlag = false;
	/**
	 * Non-null while a writer runs. RecStart checks it, so repeated starts reuse one thread.
	 */
	private ThreadWriteAllData m_ThreadWriteAllData = null;
	private boolean mFirstFrame = true;

	/**
	 * Returns "" if the name is null or empty, or if any exception is thrown, for example when
	 * context is null.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	class ThreadWriteAllData extends Thread {
		public void run() {
			// Clears anything queued before the thread started, so frames sent before RecStart are
			// dropped.
			mRecfifoAllData.removeAll();
			byte[] rawDataByte = null;
			byte WriteCode = 0;
			// Polls every 20 ms while the queue is empty. The flag is checked only after each
			// pass.
			do {
				if (mRecfifoAllData.isEmpty()) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					rawDataByte = mRecfifoAllData.removeHead();
					if (rawDataByte != null) {
						WriteCode = rawDataByte[0];
						// Shifts the entry left by one to drop the tag. A 101-byte entry [1,
						// d0..d99] becomes d0..d99 with nLen 100.
						System.arraycopy(rawDataByte, 1, rawDataByte, 0,
								rawDataByte.length - 1);
						doData(rawDataByte, rawDataByte.length - 1, WriteCode);
					}
				}
			} while (WriteAllDataFlag == true);
			// Entries still queued when the flag turns false are discarded, not written.
			mRecfifoAllData.removeAll();
		}

	}

	public void RecStart(String filepath) {
		// Fixed defaults of 640x480 at 15 fps. The audio arguments are the ones the five-argument
		// overload uses for G711.
		int width = 640;
		int height = 480;
		int fps = 15;
		double fpsTemp = -1;
		Log.i(Tag, "RecStart...");
		// 1.视频配置
		// 1.1初始化视频的编码格式
		String codec = "x264";
		// 1.2初始化视频的宽高、帧率
		fpsTemp = Double.valueOf(fps);
		jni_recoder.ConfigRecoderVideo(width, height, fpsTemp, codec);

		// 2.音频配置
		jni_recoder.ConfigRecoderAudio(1, 8000L, 16, 6);
		jni_recoder.InitRecoder(filepath);
		m_Recording = true;
		if (m_ThreadWriteAllData == null) {
			WriteAllDataFlag = true;
			m_ThreadWriteAllData = new ThreadWriteAllData();
			m_ThreadWriteAllData.start();
		}
	}

	public void RecStart(String filepath, int width, int height, int fps) {
		double fpsTemp = -1;
		Log.i(Tag, "RecStart...");
		// 1.视频配置
		// 1.1初始化视频的编码格式
		String codec = "x264";
		// 1.2初始化视频的宽高、帧率
		fpsTemp = Double.valueOf(fps);
		jni_recoder.ConfigRecoderVideo(width, height, fpsTemp, codec);

		// 2.音频配置
		jni_recoder.ConfigRecoderAudio(1, 8000L, 16, 1);
		jni_recoder.InitRecoder(filepath);
		m_Recording = true;
		if (m_ThreadWriteAllData == null) {
			WriteAllDataFlag = true;
			m_ThreadWriteAllData = new ThreadWriteAllData();
			m_ThreadWriteAllData.start();
		}
	}

	public void RecStart(String filepath, int width, int height, int fps,
			int Audiocodecid) {
		double fpsTemp = -1;
		Log.i(Tag, "RecStart...");
		// 1.视频配置
		// 1.1初始化视频的编码格式
		String codec = "x264";
		// 1.2初始化视频的宽高、帧率
		fpsTemp = Double.valueOf(fps);
		jni_recoder.ConfigRecoderVideo(width, height, fpsTemp, codec);

		// 2.按音频编码配置音频
		switch (Audiocodecid) {
		case AVStreamProto.CODECID_A_G711:
			jni_recoder.ConfigRecoderAudio(1, 8000L, 16, 6);
			break;
		case AVStreamProto.CODECID_A_PCM:
		case AVStreamProto.CODECID_A_ADPCM:
			jni_recoder.ConfigRecoderAudio(1, 8000L, 16, 1);
			break;
		default:
			break;
		}

		jni_recoder.InitRecoder(filepath);
		m_Recording = true;
		if (m_ThreadWriteAllData == null) {
			WriteAllDataFlag = true;
			m_ThreadWriteAllData = new ThreadWriteAllData();
			m_ThreadWriteAllData.start();
		}
	}

	/**
	 * The writer thread is joined, so it has finished its current frame before CloseRecoder
	 * runs.
	 */
	public void RecClose(String filepath) {
		Log.i(Tag, "RecClose...");
		if (m_ThreadWriteAllData != null) {
			WriteAllDataFlag = false;
			try {
				m_ThreadWriteAllData.join();
			} catch (InterruptedException e) {
				// Re-asserts the interrupt status, which join cleared when it threw.
				Thread.currentThread().interrupt();
			}
			// Cleared so that the next RecStart starts a fresh writer thread.
			m_ThreadWriteAllData = null;
		}
		jni_recoder.CloseRecoder(filepath);
	}

	/**
	 * Type is narrowed to one byte and later compared with VideoType (1) and Audiotype (0).
	 * DataLength must not exceed DataByte.length, or arraycopy throws.
	 */
	public void RecAVData(byte[] DataByte, int DataLength, int Type) {
		byte[] RawDataByte = new byte[DataLength + 1];
		RawDataByte[0] = (byte) Type;
		System.arraycopy(DataByte, 0, RawDataByte, 1, DataLength);
		mRecfifoAllData.addLast(RawDataByte, DataLength + 1);
	}

	/**
	 * The first 16 bytes are the head, parsed by AVDataHead, and everything after it is the
	 * payload. For nLen 116, the 100-byte payload is shifted to the front and written with length
	 * 100. Video frames with a codec other than H.264 are only logged. An entry shorter than 16
	 * bytes makes arraycopy throw.
	 */
	private void doData(byte[] data, int nLen, int DataType) {
		int flags = 0;
		if (VideoType == DataType) {
			byte[] buf = new byte[nLen];
			System.arraycopy(data, 0, buf, 0, nLen);
			mVDataHead.setData(buf);
			// The head's flag is passed to WriteRecFrame alongside the video payload.
			flags = mVDataHead.getFlag();
			switch (mVDataHead.getCodecID()) {
			case AVStreamProto.CODECID_V_H264:
				System.arraycopy(buf, 16, buf, 0, buf.length - 16);// 去掉头
				jni_recoder.WriteRecFrame(buf, buf.length - 16, flags);
				break;
			default:
				Log.i(Tag, "getCodecID is:" + mVDataHead.getCodecID());
				break;
			}
		} else if (Audiotype == DataType) {
			byte[] buf = new byte[nLen];
			System.arraycopy(data, 0, buf, 0, nLen);
			mADataHead.setData(buf);
			switch (mADataHead.getCodecID()) {
			case AVStreamProto.CODECID_A_G711:
			case AVStreamProto.CODECID_A_PCM:
			case AVStreamProto.CODECID_A_ADPCM:
				System.arraycopy(buf, 16, buf, 0, buf.length - 16);// 去掉头
				jni_recoder.WriteRecAudio(buf, buf.length - 16);
				break;
			// The head is stripped here too, so only the payload is written.
			default:
				Log.i(Tag, "default :::::CODECID is " + mADataHead.getCodecID());
				System.arraycopy(buf, 16, buf, 0, buf.length - 16);// 去掉头
				jni_recoder.WriteRecAudio(buf, buf.length - 16);
				break;
			}

		}
	}

}
