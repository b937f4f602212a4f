/*
 * DeviceIO connects to a remote device by UID over a PPPP session, receives its video, audio and
 * control streams on separate threads, and sends it control commands. connectDev opens the session
 * and starts four threads. The video and audio receivers read a 4-byte stream head and then the
 * body on channels 1 and 2, and the control receiver does the same on channel 4. A playback thread
 * drains audio frames that the audio receiver queues in m_fifoAudio. Decoded H.264 pictures and
 * status codes reach registered IAVRecListener objects on the receiving thread, and raw frames go
 * to an AVRecoder. initAll is expected before connectDev, and disconnDev clears the running flags,
 * closes the session and joins each thread.
 */
package com.zalmevik.idc.recoderplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.decoder.util.AdpcmCodec;
import com.decoder.util.H264Codec;
import com.vallelor.hisense.AVDataHead;
import com.vallelor.hisense.AVRecoder;
import com.vallelor.hisense.AVStreamHead;
import com.vallelor.hisense.CTRLDataHead;
import com.vallelor.hisense.IP2PInterface;
import com.p2p.jalnobex.FIFO;
import com.p2p.jalnobex.PPPP_APIs;
import com.p2p.jalnobex.st_PPPP_Session;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;

import org.zalmevik.audioCodec.g711;

/**
 * Implements IP2PInterface so that other code can send control commands through P2PSendCtrl.
 */
public class DeviceIO implements IP2PInterface{
	static FileOutputStream out = null;

	public static final int MAX_SIZE_BUF = 64 * 1024;
	public static final int CODE_INFO_CONNECTING = 1;
	public static final int CODE_INFO_CONNECT_FAIL = 2;
	public static final int CODE_INFO_PPPP_CHECK_OK = 3;
	public static final int CODE_INFO_AV_ONLINENUM = 4;
	String mDevUID = "";
	/**
	 * Session handle from PPPP_Connect; a negative value means not connected, and startVideo,
	 * stopVideo, startAudio, stopAudio and the recording commands return -5000 without sending
	 * while it is negative.
	 */
	public int m_handleSession = -1;
	/**
	 * Volatile because the video, audio and playback threads poll it from their own loops;
	 * disconnDev clears it to make them leave those loops.
	 */
	volatile boolean m_bRunning = false;
	/**
	 * Separate flag for the control thread, so its loop can be stopped independently of the media
	 * threads.
	 */
	volatile boolean m_bCtrlRunning = false;

	
	// //////////////////////////////////////////////// 以下是音频播放相关的变量定义
	private static int m_nInitH264Decoder = -1;
	/**
	 * Static, so it is shared by all DeviceIO instances: while one instance holds the AudioTrack,
	 * initAudioDev on any other instance returns false.
	 */
	private static boolean m_bInitAudio = false;
	private AudioTrack m_AudioTrack = null;
	// //////////////////////////////////////////////// 以下是Audio PCM 流保存
	public String m_pcmAudioFile = "";
	// //////////////////////////////////////////////// 以下是回调通知
	private LinkedList<IAVRecListener> m_listener = new LinkedList<IAVRecListener>();
	private ThreadRecvVideoData m_ThreadRecvVideoData = null;
	private ThreadRecvAudioData m_ThreadRecvAudioData = null;
	private ThreadRecvCtrlAVData m_threadRecvCtrlAVData = null;
	private ThreadPlayAudio m_threadPlayAudio = null;
	// //////////////////////////////////////////////// 以下是音讯帧数据通过FIFO缓存，之后有专门的线程解析
	private FIFO m_fifoAudio = new FIFO();
	/**
	 * G.711 decoder used by the playback thread for codec 1284.
	 */
	private g711 mG711 = new g711();
	
	/**
	 * Receives each audio frame (flag 0) and video frame (flag 1) exactly as read from the wire,
	 * 16-byte frame head included.
	 */
	private AVRecoder mAVRecoder = new AVRecoder();
	private String filename = "";
	// 是否录像
	private boolean RecodeFlag = false;
	/**
	 * Sets the flag and logs it; RecordStart and RecordClose call it around the recorder calls.
	 */
	public void SetRecodeFlag(boolean recflag){
		this.RecodeFlag = recflag;
		Log.i("IDCXXX","DeviceIO recode flag is "+recflag);
	}
	
	
	
	public DeviceIO() {
	}

	public DeviceIO(String sUID) {
		this.setData(sUID);
	}

	public void setData(String sUID) {
		mDevUID = sUID;
	}

	private boolean isNullField(String s) {
		return ((s == null) || (s.length() == 0));
	}

	/**
	 * Little-endian encoding of an int, low byte first: 24 gives {24, 0, 0, 0}.
	 */
	public static final byte[] intToByteArray_Little(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8),
				(byte) (value >>> 16), (byte) (value >>> 24) };
	}

	/**
	 * Opens a streaming AudioTrack with the smallest buffer the platform reports and starts
	 * playback; it returns false when the device is already open, when the buffer-size query
	 * fails, or when the constructor rejects the arguments.
	 */
	public synchronized boolean initAudioDev(int nSampleRate, int nChannel,
			int nBits) {
		if (!m_bInitAudio) {
			// nChannel 1 selects stereo and any other value mono; nBits 1 selects 16-bit PCM and
			// any other value 8-bit, so the playback thread's call (8000, 0, 1) opens 8 kHz mono
			// 16-bit output.
			int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			if (nChannel == 1)
				channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			if (nBits != 1)
				audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			int mMinBufSize = AudioTrack.getMinBufferSize(nSampleRate,
					channelConfig, audioFormat);
			System.out.println("--audio, mMinBufSize=" + mMinBufSize);
			if (mMinBufSize == AudioTrack.ERROR_BAD_VALUE
					|| mMinBufSize == AudioTrack.ERROR) {
				return false;
			}
			try {
				m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						nSampleRate, channelConfig, audioFormat, mMinBufSize,
						AudioTrack.MODE_STREAM);
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
				return false;
			}

			// Playback starts here; the playback thread calls play again after a successful open.
			m_AudioTrack.play();
			m_bInitAudio = true;
			return true;
		} else
			return false;
	}

	/**
	 * Stops and releases the track and nulls it, so myDoAudioData returns early until the device
	 * is opened again.
	 */
	public synchronized void deinitAudioDev() {
		if (m_bInitAudio) {
			if (m_AudioTrack != null) {
				m_AudioTrack.stop();
				m_AudioTrack.release();
				m_AudioTrack = null;
			}
			m_bInitAudio = false;
		}
	}

	/**
	 * Initializes the PPPP library with a fixed parameter string and opens the shared H.264
	 * decoder. Only the PPPP result is returned; a decoder failure shows up only as a negative
	 * m_nInitH264Decoder, which makes the video thread drop H.264 frames.
	 */
	public static int initAll() {
		// PPPP_Initialize
		String strPara = "AACCEIAFKDNKHMNDEFCJFLBAGAMIDJMOCNBJBECHFPMIPILBGHACGKOGCCKHMNOBAEJPLADGKEIIAMDMJGJNIPEIMELOAEGFBLDHGOANJKLK";
		int nRet = PPPP_APIs.PPPP_Initialize(strPara.getBytes());
		m_nInitH264Decoder = H264Codec.InitCodec((byte) 1);
		return nRet;
	}

	/**
	 * Releases the PPPP library and the H.264 decoder; m_nInitH264Decoder keeps its old value.
	 */
	public static int deinitAll() {
		// PPPP_DeInitialize
		int nRet = PPPP_APIs.PPPP_DeInitialize();
		H264Codec.UninitCodec();
		return nRet;
	}

	/**
	 * Null and already registered listeners are ignored, so each listener is called once per
	 * event.
	 */
	public void regAVListener(IAVRecListener listener) {
		synchronized (m_listener) {
			if ((listener != null) && !m_listener.contains(listener))
				m_listener.addLast(listener);
		}
	}

	/**
	 * Removes the first entry that is the same object (identity, not equals).
	 */
	public void unregAVListener(IAVRecListener listener) {
		synchronized (m_listener) {
			if ((listener != null) && !m_listener.isEmpty()) {
				for (int i = 0; i < m_listener.size(); i++) {
					if (m_listener.get(i) == listener) {
						m_listener.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Listeners are called while the list lock is held, on whichever receiving thread produced the
	 * event.
	 */
	private void updateAVListenerInfo(int codeInfo, int errCode, String strInfo) {
		synchronized (m_listener) {
			for (int i = 0; i < m_listener.size(); i++) {
				IAVRecListener curListener = m_listener.get(i);
				curListener.updateAVInfo(codeInfo, errCode, strInfo);
			}
		}
	}

	/**
	 * The same Bitmap object is passed again for each later frame of the same size, so its pixels
	 * change after the callback returns.
	 */
	private void updateAVListenerVFrame(Bitmap bmp) {
		synchronized (m_listener) {
			for (int i = 0; i < m_listener.size(); i++) {
				IAVRecListener curListener = m_listener.get(i);
				curListener.updateVFrame(bmp);
			}
		}
	}

	/**
	 * Size of the control thread's receive buffer; stream heads announcing more than this are
	 * rejected.
	 */
	public static final int CTRL_MAX_SIZE_BUF = 8092;
	/**
	 * Channel numbers passed to PPPP_Read and PPPP_Write.
	 */
	public static final byte CHANNEL_DATA_VIDEO = 1;
	public static final byte CHANNEL_DATA_AUDIO = 2;
	public static final byte CHANNEL_DATA_SPEAK = 3;
	public static final byte CHANNEL_IOCTRL = 4;

	/**
	 * Builds one control packet and writes it to channel 4 of the given session; it returns -5000
	 * for a negative size or type, otherwise the PPPP_Write result.
	 */
	public int sendIOCtrl(int handleSession, int nIOCtrlType, byte[] pIOData,
			int nIODataSize) {
		

		Log.i("IDCXXX", "handleSession is "+handleSession+",nIOCtrlType is "+nIOCtrlType);
 		
		
		int ret = -5000;
		if ((nIODataSize < 0) || (nIOCtrlType < 0))
			return ret;
		// Packet layout: 4-byte length word, 2-byte type, 2-byte data size, data, then 12 zero
		// bytes; with no data and type 1 this gives 20 bytes: 16, 0, 0, 3, 1, 0, and zeros.
		int nSize = 4 + 4 + nIODataSize + 12;

		byte[] packet = new byte[nSize];
		Arrays.fill(packet, (byte) 0);
		byte[] byt = null;
		int nOffset = 0;
		// The length word counts the data plus 16 bytes; with 8 data bytes it holds 24, and the
		// packet is 28 bytes long.
		byt = intToByteArray_Little(nIODataSize + 12 + 4);
		System.arraycopy(byt, 0, packet, nOffset, 4);
		// the last length byte carries the packet type
		packet[3] = (byte) 0x03;
		nOffset += 4;

		// Type written low byte first; only the low 16 bits are kept.
		packet[nOffset] = (byte) nIOCtrlType;
		nOffset += 1;
		packet[nOffset] = (byte) (nIOCtrlType >>> 8);
		nOffset += 1;

		// Without data the size field stays zero even when nIODataSize is positive; the bytes
		// after the type are then all zero.
		if (pIOData != null) {
			packet[nOffset] = (byte) nIODataSize;
			nOffset += 1;
			packet[nOffset] = (byte) (nIODataSize >>> 8);
			nOffset += 1;

			// pIOData must hold at least nIODataSize bytes, otherwise System.arraycopy throws
			// IndexOutOfBoundsException.
			System.arraycopy(pIOData, 0, packet, nOffset, nIODataSize);
		}
		ret = PPPP_APIs.PPPP_Write(handleSession, CHANNEL_IOCTRL, packet, nSize);
		return ret;
	}

	@Override
	public int P2PSendCtrl(int handlesession, int ctrltype, byte[] data, int datasize) {
		// The handlesession argument is ignored; the packet always goes to this object's current
		// session.
		return sendIOCtrl(m_handleSession, ctrltype, data, datasize);
	}
	
	
	/**
	 * Reflects only whether a handle is held, not whether the link is still alive.
	 */
	public boolean isConnected() {
		return (m_handleSession >= 0);
	}

	/**
	 * Synchronized so that when several receiving threads time out on the same handle, only the
	 * first closes and reconnects. Later callers see a handle that differs from theirs and just
	 * report whether the new one is valid.
	 */
	private synchronized boolean reconnectSession(int hSession) {
		// After disconnDev has cleared the flag, no reconnect is attempted and the caller's loop
		// ends.
		if (!m_bRunning)
			return false;
		if (hSession == m_handleSession) {
			PPPP_APIs.PPPP_Close(hSession);
			m_handleSession = PPPP_APIs.PPPP_Connect(mDevUID, (byte) 1, 0);
		}
		return m_handleSession >= 0;
	}

	public String RecVersion(Context mContext) {

		// Version name obtained through AVRecoder for the given context.
		String version = AVRecoder.getAppVersionName(mContext);
		Log.i("IDCXXX", version);
		return version;

	}

	/**
	 * Recording size is fixed at 640 by 480 whatever size the video thread decodes.
	 */
	public void RecordStart(String filename) {
		Log.i("IDCXXX", "Recode start..........");
		SetRecodeFlag(true);
		mAVRecoder.RecStart(filename, 640, 480, 10);
	}

	/**
	 * Clears the flag before closing the recorder file.
	 */
	public void RecordClose(String filename) {
		Log.i("IDCXXX", "Recode close..........");
		SetRecodeFlag(false);
		mAVRecoder.RecClose(filename);

	}

	/**
	 * Returns -5000 for an empty UID, the negative PPPP_Connect result on failure, and 0 once the
	 * threads are running. An existing session is reused; listeners get CONNECTING and, on
	 * failure, CONNECT_FAIL with the error code.
	 */
	public int connectDev() {
		int ret = -5000;
		if (isNullField(mDevUID))
			return ret;
		if (m_handleSession < 0) {
			updateAVListenerInfo(CODE_INFO_CONNECTING, 0, null);
			m_handleSession = PPPP_APIs.PPPP_Connect(mDevUID, (byte) 1, 0);
			if (m_handleSession < 0) {
				updateAVListenerInfo(CODE_INFO_CONNECT_FAIL, m_handleSession,
						null);
			}
		}

		if (m_handleSession < 0)
			return m_handleSession;

		st_PPPP_Session SInfo = new st_PPPP_Session();
		// A successful check reports the session mode to listeners; mode 0 is logged as P2P and
		// any other mode as relay.
		if (PPPP_APIs.PPPP_Check(m_handleSession, SInfo) == 0) {
			String sessionInfo = String.format(
					"  ----Session Ready: -%s----",
					SInfo.getMode() == 0 ? "P2P" : "RLY");
			System.out.println(sessionInfo);
			updateAVListenerInfo(CODE_INFO_PPPP_CHECK_OK, SInfo.getMode(),
					null);
		}
		// ///////////////////////////////////////////////////////////////////
		// Создать дополнительную нить для кадров IO для подключения видео
		// ///////////////////////////////////////////////////////////////////
		if (m_ThreadRecvVideoData == null) {
			// The flag is set before start so the new thread's first loop check does not end it at
			// once.
			m_bRunning = true;
			m_ThreadRecvVideoData = new ThreadRecvVideoData();
			m_ThreadRecvVideoData.start();
		}
		// ///////////////////////////////////////////////////////////////////
		// 启动音频数据服务器监听线程
		// ///////////////////////////////////////////////////////////////////
		if (m_ThreadRecvAudioData == null) {
			m_bRunning = true;
			m_ThreadRecvAudioData = new ThreadRecvAudioData();
			m_ThreadRecvAudioData.start();
		}
		// ///////////////////////////////////////////////////////////////////
		// 启动控制数据服务器监听线程
		// ///////////////////////////////////////////////////////////////////
		if (m_threadRecvCtrlAVData == null) {
			// Each thread is started only if its reference is null, so calling connectDev twice
			// does not start duplicates.
			m_bCtrlRunning = true;
			m_threadRecvCtrlAVData = new ThreadRecvCtrlAVData();
			m_threadRecvCtrlAVData.start();
		}
		// ///////////////////////////////////////////////////////////////////
		// 启动音频解码播放线程
		// ///////////////////////////////////////////////////////////////////
		if (m_threadPlayAudio == null) {
			m_bRunning = true;
			m_threadPlayAudio = new ThreadPlayAudio();
			m_threadPlayAudio.start();
		}

		return 0;
	}

	/**
	 * Clears both running flags first so each thread leaves its loop after its current read. It
	 * then sends stop audio (4) and stop video (2), waits 20 ms, and closes the session, which the
	 * read loops treat as code -14. It returns the PPPP_Close result, or -5000 when no session was
	 * open.
	 */
	public int disconnDev() {
		int nRet = -5000;
		m_bRunning = false;
		m_bCtrlRunning=false;
		if (m_handleSession >= 0) {
			// ////////////////////////////////////////////////////////////////关掉音频，视频
			sendIOCtrl(m_handleSession, 4, null, 0); // stop audio
			sendIOCtrl(m_handleSession, 2, null, 0); // stop video

			// ------------通知线程结束
			try {
				// The pause gives the stop commands time to be written before the session is
				// closed.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// ////////////////////////////////////////////////////////////////
			nRet = PPPP_APIs.PPPP_Close(m_handleSession);
			m_handleSession = -1;
		}
		// Joining before clearing the reference ensures connectDev cannot start a second receiver
		// while the old one is still reading.
		if (m_ThreadRecvVideoData != null && m_ThreadRecvVideoData.isAlive()) {
			try {
				m_ThreadRecvVideoData.join(); // 等待线程结束
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Nulling each reference lets the next connectDev start fresh threads.
		m_ThreadRecvVideoData = null;

		// 关掉音频线程
		if (m_ThreadRecvAudioData != null && m_ThreadRecvAudioData.isAlive()) {
			try {
				m_ThreadRecvAudioData.join(); // 等待线程结束
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		m_ThreadRecvAudioData = null;

		// 关掉控制信号线程
		if (m_threadRecvCtrlAVData != null && m_threadRecvCtrlAVData.isAlive()) {
			try {
				m_threadRecvCtrlAVData.join(); // 等待线程结束
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		m_threadRecvCtrlAVData = null;

		// 关掉音频播放线程
		if (m_threadPlayAudio != null && m_threadPlayAudio.isAlive()) {
			try {
				m_threadPlayAudio.join(); // 等待线程结束
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		m_threadPlayAudio = null;
		// ////////////////////////////////////////////////////////////////

		return nRet;
	}

	/**
	 * Command codes used by this class: 1 start video, 2 stop video, 3 start audio, 4 stop audio.
	 */
	public int startVideo() {
		int nRet = -5000;
		if (m_handleSession >= 0) {
			nRet = sendIOCtrl(m_handleSession, 1, // start video
					null, 0);
		}
		return nRet;
	}

	public int stopVideo() {
		int nRet = -5000;
		if (m_handleSession >= 0) {
			nRet = sendIOCtrl(m_handleSession, 2, // stop video
					null, 0);
		}
		return nRet;
	}

	// ////////////////////////////////////////////////////////////////// 以下是控制录像
	public int cmdRecVideo() {
		// Command 89 asks the device to start its own recording and 90 to stop it; neither touches
		// the local AVRecoder.
		int nRet = -5000;
		if (m_handleSession >= 0) {
			nRet = sendIOCtrl(m_handleSession,
					89, null, 0); // start device recording
		}
		return nRet;
	}

	public int cmdstopRecVideo() {
		int nRet = -5000;
		if (m_handleSession >= 0) {
			nRet = sendIOCtrl(m_handleSession,
					90, null, 0); // stop device recording
		}
		return nRet;
	}

	/**
	 * Starts the playback thread when none exists, but that thread's loop runs only while
	 * m_bRunning is true.
	 */
	public int startAudio() {
		int nRet = -5000;
		if (m_handleSession >= 0) {
			if (m_threadPlayAudio == null) {
				m_threadPlayAudio = new ThreadPlayAudio();
				m_threadPlayAudio.start();
			}
			nRet = sendIOCtrl(m_handleSession, 3, // start audio
					null, 0);
		}
		return nRet;
	}

	public int stopAudio() {
		int nRet = -5000;
		if (m_handleSession >= 0) {
			nRet = sendIOCtrl(m_handleSession, 4, // stop audio
					null, 0);
		}
		return nRet;
	}

	/**
	 * Drains m_fifoAudio, removes each frame's 16-byte head, decodes by codec ID and writes the
	 * PCM to the AudioTrack, which it opens on the first frame and closes on exit.
	 */
	class ThreadPlayAudio extends Thread {
		/**
		 * Block sizes: 160 coded bytes become 640 PCM bytes for ADPCM and 320 for G.711; pRaw
		 * holds at most 25600 / 640 = 40 ADPCM blocks.
		 */
		public static final int MAX_AUDIOBUF = 25600;
		public static final int ADPCM_ENCODE_BYTE_SIZE = 160;
		public static final int ADPCM_DECODE_BYTE_SIZE = 640;
		public static final int G711_ENCODE_BYTE_SIZE = 160;
		public static final int G711_DECODE_BYTE_SIZE = 320;
		byte[] pRaw = new byte[MAX_AUDIOBUF];
		byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];
		AVDataHead stFrameHead = new AVDataHead();

		@Override
		public void run() {
			byte[] bs = new byte[1];
			// Local to run, so the audio device is opened once per run of this thread.
			boolean bFirst = true;
			// Frames left over from an earlier run are discarded before playback starts.
			m_fifoAudio.removeAll();
			bs[0] = 0;

			// An empty FIFO is polled every 20 ms rather than waited on.
			while (m_bRunning) {
				if (m_fifoAudio.isEmpty()) {
					// ////////////////////////
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.i("VideoTimeDelay", "begin loop : isEmpty");
					// ///////////////////////
					continue;
				}
				// ////////////////////////////////////////////////////
				byte[] audioData = m_fifoAudio.removeHead();
				// The FIFO may return null; such entries are skipped.
				if (audioData != null) {
					if (bFirst) {
						bFirst = false;
						boolean bRet = initAudioDev(8000, 0, 1);
						if (bRet)
							m_AudioTrack.play();
						System.out.println("--initAudioDev(.)=" + bRet);
					}

					int nAudioDataSize = m_fifoAudio.getSize();

					// /////////////////////////////////////////////////////
					if (audioData.length < 16)
						continue;
					// Frames shorter than the 16-byte head are skipped; the head supplies the
					// codec ID before the payload is shifted over it.
					stFrameHead.setData(audioData);

					// strip the 16-byte frame head
					nAudioDataSize = audioData.length - 16;
					System.arraycopy(audioData, 16,
							audioData, 0, nAudioDataSize);
					myDoAudioData(m_handleSession, stFrameHead.getCodecID(),
							audioData, nAudioDataSize);

					Log.i("VideoTimeDelay", "begin loop : audio");
				}
			}
			// Runs once the loop ends, so the device is released with the thread.
			deinitAudioDev();
			System.out.println("---ThreadPlayAudio is exit.");
		}

		/**
		 * Decodes one payload into pRaw and writes it to the track; unknown codec IDs and a closed
		 * track are ignored.
		 */
		private void myDoAudioData(int handleSession, int nCodecID,
				byte[] bytAudioData, int nAudioDataSize) {
			int nSize = 0;
			if (m_AudioTrack == null)
				return;

			switch (nCodecID) {
			case 1280: // ADPCM, sampleRate=8k, channel=1, bit=16
				// Decodes whole 160-byte blocks up to pRaw's capacity; a 480-byte payload gives 3
				// blocks and 1920 PCM bytes, and a trailing part shorter than 160 bytes is
				// dropped.
				for (int i = 0; i < nAudioDataSize / ADPCM_ENCODE_BYTE_SIZE
						&& nSize + ADPCM_DECODE_BYTE_SIZE <= pRaw.length; i++) {
					int leftSize = nAudioDataSize - i * ADPCM_ENCODE_BYTE_SIZE;
					// After the first block, the remaining data is shifted left by 160 each pass,
					// so every block is decoded from offset 0.
					System.arraycopy(bytAudioData, i > 0 ? ADPCM_ENCODE_BYTE_SIZE : 0,
							bytAudioData, 0, leftSize);
					AdpcmCodec.decode(bytAudioData, ADPCM_ENCODE_BYTE_SIZE,
							bufTmp);
					System.arraycopy(bufTmp, 0, pRaw, nSize,
							ADPCM_DECODE_BYTE_SIZE);
					nSize += ADPCM_DECODE_BYTE_SIZE;
				}

				m_AudioTrack.write(pRaw, 0, nSize);
				break;
			case 1284: // G711
				// The decoder returns the PCM byte count; nothing is written when it is zero or
				// negative.
				int nSize1 = mG711.g711Decode(pRaw, bytAudioData, nAudioDataSize);
				 if(nSize1>0){
				 m_AudioTrack.write(pRaw, 0, nSize1);
				 }
				Log.i("IDCXXX",
						nSize1 + "=mG711.g711Decode(pRaw, bytAudioData, nAudioDataSize);"
								+ "nAudioDataSize = " + nAudioDataSize);
				Log.i("IDCXXX", "m_AudioTrack.write.......");
				break;
			}
		}

	}

	/**
	 * Reads audio frames from channel 2, reports the online count about once a second, and hands
	 * type-2 frames to the recorder and the playback FIFO.
	 */
	class ThreadRecvAudioData extends Thread {
		public static final int MAX_FRAMEBUF = 2000000;
		byte[] pAVData = new byte[MAX_SIZE_BUF];
		int[] nRecvSize = new int[1];
		int nCurStreamIOType = 0;
		int nRet = 0;
		AVStreamHead pStreamIOHead = new AVStreamHead();
		AVDataHead stFrameHead = new AVDataHead();

		@Override
		public void run() {
			super.run();

			// Start of the one-second window for online-count reports.
			long tick1 = System.currentTimeMillis();
			while (true) {
				// 接收StreamIOHead, =IOType, nStreamDataSize

				nRecvSize[0] = 4;
				// The handle is captured so reconnectSession can tell whether another thread has
				// already replaced it.
				int hSession = m_handleSession;
				// First read asks for the 4-byte stream head; nRecvSize is an in/out count.
				nRet = PPPP_APIs.PPPP_Read(hSession,
						CHANNEL_DATA_AUDIO, pAVData, nRecvSize, -1);
				
				
				// Only a timeout on the head read tries a reconnect; a failed reconnect, a remote
				// close (-12), or a local close (-14) ends the thread.
				if (nRet == -13) {
					System.out.println("ThreadRecvIOCtrl: Session TimeOUT!");
					if (reconnectSession(hSession))
						continue;
			
					break;
				} else if (nRet == -12) {
					System.out
							.println("ThreadRecvIOCtrl: Session Remote Close!");
					break;
				} else if (nRet == -14) {
					System.out
							.println("ThreadRecvIOCtrl: myself called PPPP_Close!");
					break;
				} else if (nRecvSize[0] > 0) {
					pStreamIOHead.setData(pAVData);
					nCurStreamIOType = pStreamIOHead.getStreamIOType();
					nRecvSize[0] = pStreamIOHead.getDataSize();
					// Rejects sizes that would overflow the 64 KB buffer; the thread stops instead
					// of resynchronizing.
					if (nRecvSize[0] < 0 || nRecvSize[0] > pAVData.length) {
						System.out.println("ThreadRecvIOCtrl: invalid data size " + nRecvSize[0]);
						break;
					}
					// 接收StreamData
					nRet = PPPP_APIs.PPPP_Read(m_handleSession,	CHANNEL_DATA_AUDIO, pAVData, nRecvSize, -1);

					if (nRet == -13) {
						System.out
								.println("ThreadRecvIOCtrl: Session TimeOUT!");
						break;
					} else if (nRet == -12) {
						System.out
								.println("ThreadRecvIOCtrl: Session Remote Close!");
						break;
					} else if (nRet == -14) {
						System.out
								.println("ThreadRecvIOCtrl: myself called PPPP_Close!");
						break;
					} else if (nRecvSize[0] > 0) {
						///////////////////////////////////////////////////////////显示在线数,隔一秒取一次
						long tick2 = System.currentTimeMillis();
						// Sampled only when more than 1000 ms have passed, so listeners get at
						// most one count per second from this thread.
						if (tick2 - tick1 > 1000) {
							tick1 = tick2;
							stFrameHead.setData(pAVData);
							int nOnlineNum = stFrameHead.getOnlineNum();
							updateAVListenerInfo(CODE_INFO_AV_ONLINENUM,
									nOnlineNum, null);
						}
						///////////////////////////////////////////////////////////
						
						
						stFrameHead.setData(pAVData);
						Log.i("IDCXXX","testStamp audio is :"+stFrameHead.getTimeStamp());
						
						

						if (nRecvSize[0] >= MAX_SIZE_BUF) {
							System.out
									.println("====nRecvSize>64*1024, nCurStreamIOType="
											+ nCurStreamIOType);
						}

						// The whole frame, head included, is queued; the playback thread removes
						// the head.
						if (nCurStreamIOType == 2) { // audio frame
							myDoRecAudioData(pAVData,nRecvSize[0]);
							m_fifoAudio.addLast(pAVData, nRecvSize[0]);							
						}
					}
				}
				if (!m_bRunning)
					break;
			} // end_While
			System.out.println("---ThreadRecvVideoData is exit.");
		}
		
		private void myDoRecAudioData(byte[] pAVData, int nAVDataSize) {
			Log.i("IDCXXX", "myDoRecAudioData");
			mAVRecoder.RecAVData(pAVData, nAVDataSize, 0);
		}
	}

	/**
	 * Reads control messages from channel 4 with the same head-then-body scheme and acts on GPS
	 * and stop notifications.
	 */
	class ThreadRecvCtrlAVData extends Thread {

		byte[] pCtrlAVData = new byte[CTRL_MAX_SIZE_BUF];
		int[] nCtrlRecvSize = new int[1];
		int nCtrlCurStreamIOType = 0;
		int nCtrlRet = 0;
		AVStreamHead pCtrlStreamIOHead = new AVStreamHead();
		CTRLDataHead mCTRLDataHead = new CTRLDataHead();

		@Override
		public void run() {
			super.run();

			while (true) {
				// 接收StreamIOHead, =IOType, nStreamDataSize

				nCtrlRecvSize[0] = 4;
				int hSession = m_handleSession;
				// Passes 1000 as the timeout, where the media threads pass -1.
				nCtrlRet = PPPP_APIs.PPPP_Read(hSession,	CHANNEL_IOCTRL, pCtrlAVData, nCtrlRecvSize,1000);
				if (nCtrlRet == -13) {
					System.out.println("ThreadRecvIOCtrl: Session TimeOUT!");
					if (reconnectSession(hSession))
						continue;

					break;
				} else if (nCtrlRet == -12) {
					System.out
							.println("ThreadRecvIOCtrl: Session Remote Close!");
					break;
				} else if (nCtrlRet == -14) {
					System.out
							.println("ThreadRecvIOCtrl: myself called PPPP_Close!");
					break;
				} else if (nCtrlRecvSize[0] > 0) {
					pCtrlStreamIOHead.setData(pCtrlAVData);
					nCtrlCurStreamIOType = pCtrlStreamIOHead.getStreamIOType();
					nCtrlRecvSize[0] = pCtrlStreamIOHead.getDataSize();
					// Heads announcing more than CTRL_MAX_SIZE_BUF bytes end the thread.
					if (nCtrlRecvSize[0] < 0 || nCtrlRecvSize[0] > pCtrlAVData.length) {
						System.out.println("ThreadRecvIOCtrl: invalid data size " + nCtrlRecvSize[0]);
						break;
					}
					// 接收StreamData
					nCtrlRet = PPPP_APIs.PPPP_Read(m_handleSession,	CHANNEL_IOCTRL, pCtrlAVData, nCtrlRecvSize, 1000);
					if (nCtrlRet == -13) {
						System.out
								.println("ThreadRecvIOCtrl: Session TimeOUT!");
						break;
					} else if (nCtrlRet == -12) {
						System.out
								.println("ThreadRecvIOCtrl: Session Remote Close!");
						break;
					} else if (nCtrlRet == -14) {
						System.out
								.println("ThreadRecvIOCtrl: myself called PPPP_Close!");
						break;
					} else if (nCtrlRecvSize[0] > 0) {
						if (nCtrlRecvSize[0] >= CTRL_MAX_SIZE_BUF) {
							System.out.println("====nCtrlRecvSize>64*1024, nCtrlCurStreamIOType="
									+ nCtrlCurStreamIOType);
						}
						if (nCtrlCurStreamIOType == 3) { // control data
							myCtrlData(m_handleSession, pCtrlAVData,nCtrlRecvSize[0]);
						}
					}
				}
				if (!m_bCtrlRunning)
					break;
			} // end_While
			System.out.println("---ThreadRecvVideoData is exit.");
		}

		/**
		 * The control head gives the type and a data size; the payload follows a 4-byte head.
		 */
		private void myCtrlData(int m_handleSession, byte[] pCtrlAVData,
				int nAVDataSize) {
			mCTRLDataHead.setData(pCtrlAVData);
			int ndatasize = mCTRLDataHead.getDataSize();
			switch (mCTRLDataHead.getCtrlType()) {
			case 100: // stop video
				// Type 100 becomes listener code 1001 with text STOP.
				updateAVListenerInfo(1001, 0, "STOP");
				break;
			case 121: // GPS
				// Type 121 is ignored unless the message has more than the head and a positive
				// data size.
				if (nAVDataSize < 4 || nAVDataSize > pCtrlAVData.length || ndatasize < 1)
					break;
				// strip the 4-byte control head
				System.arraycopy(pCtrlAVData, 4,
						pCtrlAVData, 0, nAVDataSize - 4);
				// The string is built from the whole buffer, stale bytes included, using the
				// platform default charset, and is then cut to its useful length.
				String data1 = new String(pCtrlAVData);
				// 将无效的区域去掉
				data1 = data1.substring(0, Math.min(ndatasize - 1, data1.length()));
				// Keeps ndatasize - 1 characters, so a data size of 20 yields 19; listeners get it
				// under code 1002.
				updateAVListenerInfo(1002, 0, data1);
				break;
			}

		}

	}

	/**
	 * Reads video frames from channel 1, records them, decodes H.264 to RGB565 and passes each
	 * picture to listeners.
	 */
	class ThreadRecvVideoData extends Thread {
		// room for a 1080p frame in RGB565 (1088 coded lines)
		public static final int MAX_FRAMEBUF = 1920 * 1088 * 2;
		/**
		 * Receive buffer; frame heads announcing more than 64 KB are rejected.
		 */
		byte[] pAVData = new byte[MAX_SIZE_BUF];
		int[] nRecvSize = new int[1];
		int nCurStreamIOType = 0;
		int nRet = 0;
		AVStreamHead pStreamIOHead = new AVStreamHead();
		AVDataHead stFrameHead = new AVDataHead();
		/**
		 * Stays true until a frame with flag 0 arrives, so decoding starts at a key frame.
		 */
		boolean bFirstFrame_video = true;
		// ///////////////////////////////////////
		int out_4para[] = new int[4];
		/**
		 * Decoder output, sized by MAX_FRAMEBUF; decoded pictures must fit in it.
		 */
		byte out_bmp565[] = new byte[MAX_FRAMEBUF];
		// ////////////////////////////////////////////
		int bmpWidth = 0;
		int bmpHeight = 0;
		int bmpSizeInBytes = 0;
		/**
		 * Placeholder until the first decoded picture reports its size.
		 */
		Bitmap bmpLast =  Bitmap.createBitmap(1280, 720, Bitmap.Config.RGB_565);
		
		byte bmpBuff[] = new byte[MAX_FRAMEBUF];
		ByteBuffer bytBuffer = ByteBuffer.wrap(bmpBuff);

		@Override
		public void run() {
			super.run();
			long tick1 = System.currentTimeMillis();
			while (true) {

				// 接收StreamIOHead, =IOType, nStreamDataSize
				nRecvSize[0] = 4;
				// Captured for reconnectSession's same-handle check, as in the audio thread.
				int hSession = m_handleSession;
				nRet = PPPP_APIs.PPPP_Read(hSession, CHANNEL_DATA_VIDEO, pAVData, nRecvSize, -1);
				if (nRet == -13) {
					System.out.println("ThreadRecvIOCtrl: Session TimeOUT!");
					if (reconnectSession(hSession))
						continue;
					break;
				} else if (nRet == -12) {
					System.out
							.println("ThreadRecvIOCtrl: Session Remote Close!");
					break;
				} else if (nRet == -14) {
					System.out
							.println("ThreadRecvIOCtrl: myself called PPPP_Close!");
					break;
				} else if (nRecvSize[0] > 0) {
					pStreamIOHead.setData(pAVData);
					nCurStreamIOType = pStreamIOHead.getStreamIOType();
					nRecvSize[0] = pStreamIOHead.getDataSize();
					if (nRecvSize[0] < 0 || nRecvSize[0] > pAVData.length) {
						System.out.println("ThreadRecvIOCtrl: invalid data size " + nRecvSize[0]);
						break;
					}
					// 接收StreamData
					nRet = PPPP_APIs.PPPP_Read(m_handleSession, CHANNEL_DATA_VIDEO, pAVData, nRecvSize, -1);
					if (nRet == -13) {
						System.out
								.println("ThreadRecvIOCtrl: Session TimeOUT!");

						break;
					} else if (nRet == -12) {
						System.out
								.println("ThreadRecvIOCtrl: Session Remote Close!");
						break;
					} else if (nRet == -14) {
						System.out
								.println("ThreadRecvIOCtrl: myself called PPPP_Close!");
						break;
					} else if (nRecvSize[0] > 0) {
						///////////////////////////////////////////////////////////显示在线数,隔一秒取一次
						long tick2 = System.currentTimeMillis();
						if (tick2 - tick1 > 1000) {
							tick1 = tick2;
							stFrameHead.setData(pAVData);
							int nOnlineNum = stFrameHead.getOnlineNum();
							updateAVListenerInfo(CODE_INFO_AV_ONLINENUM,
									nOnlineNum, null);
						}
						///////////////////////////////////////////////////////////
						stFrameHead.setData(pAVData);
						Log.i("IDCXXX","testStamp video is :"+stFrameHead.getTimeStamp());

						

						if (nRecvSize[0] >= MAX_SIZE_BUF) {
							System.out
									.println("====nRecvSize>64*1024, nCurStreamIOType="
											+ nCurStreamIOType);
						}
						// Only type-1 frames are recorded and decoded.
						if (nCurStreamIOType == 1) { // 获取接受的视频
							myDoRecVideoData(m_handleSession, pAVData, nRecvSize[0]);
							myDoVideoData(m_handleSession, pAVData, nRecvSize[0]);
						}// 过滤非视频数据
					}
				}
				if (!m_bRunning)
					break;
			} // end_While

			System.out.println("---ThreadRecvVideoData is exit.");
		}

		/**
		 * Flag 1 marks video for the recorder.
		 */
		private void myDoRecVideoData(int handleSession, byte[] pAVData,
				int nRecvSize2) {
			mAVRecoder.RecAVData(pAVData, nRecvSize2, 1);
		}

		/**
		 * Only codec 3 is handled; other codec IDs are dropped without notice.
		 */
		private void myDoVideoData(int handleSession, byte[] pAVData,
				int videoDataSize) {

			stFrameHead.setData(pAVData);
			switch (stFrameHead.getCodecID()) {

			case 3: // H264
				// Without a decoder from initAll, every frame is dropped.
				if (DeviceIO.m_nInitH264Decoder < 0)
					return;
				// wait for a key frame first
				if (bFirstFrame_video && stFrameHead.getFlag() != 0)
					break;
				bFirstFrame_video = false;

				// Rejects payloads shorter than the head, and the frame size is clamped to the
				// bytes actually received.
				if (videoDataSize < 16 || videoDataSize > pAVData.length)
					break;
				int nFrameSize = stFrameHead.getDataSize();
				if (nFrameSize > videoDataSize - 16)
					nFrameSize = videoDataSize - 16;
				// strip the 16-byte frame head
				System.arraycopy(pAVData, 16, pAVData, 0,
						videoDataSize - 16);
				// A frame may need several decoder calls; each call returns the bytes it consumed,
				// and a negative result or a stop request ends the loop.
				while (nFrameSize > 0) {

					// //////////////////////////
					int consumed_bytes = H264Codec.H264Decode(out_bmp565, pAVData,
							nFrameSize, out_4para);
					// //////////////////////////
					if (consumed_bytes >= 0 && m_bRunning) {
						// out_4para[0] > 0 means a picture was produced; out_4para[2] and
						// out_4para[3] hold its width and height.
						if (out_4para[0] > 0) {
	
							// A new width triggers a resize; a picture of the same width but a
							// different height does not.
							if ((out_4para[2] > 0) && (out_4para[2] != bmpWidth)) {
								// On a resize after the first picture, the same data is decoded
								// again.
								if (bmpWidth != 0) {
									H264Codec.H264Decode(out_bmp565, pAVData,
											nFrameSize, out_4para);
								}
								bmpWidth = out_4para[2];
								bmpHeight = out_4para[3];
								// RGB565 uses 2 bytes per pixel: 1280 by 720 gives 1843200 bytes,
								// within the 4177920-byte MAX_FRAMEBUF.
								bmpSizeInBytes = bmpWidth * bmpHeight * 2;

								System.out.println("bmpWidth: " + bmpWidth
										+ ", bmpHeight=" + bmpHeight
										+ ", bmpSizeInBytes="
										+ bmpSizeInBytes);
								bmpLast = null;
							
								// A new Bitmap is made per size change; listeners holding the old
								// one keep its last picture.
								bmpLast = Bitmap.createBitmap(bmpWidth,	bmpHeight, Bitmap.Config.RGB_565);
								bytBuffer = ByteBuffer.wrap(out_bmp565, 0,
										bmpSizeInBytes);
								// ///////////////////
							}

							// Copies the picture before the buffer is rewound and loaded into the
							// shared bitmap.
							System.arraycopy(out_bmp565, 0, bmpBuff, 0,	bmpSizeInBytes);
							bytBuffer.rewind();
							bmpLast.copyPixelsFromBuffer(bytBuffer);

							
							// Listeners get the bitmap and then code 1007 for each decoded
							// picture.
							updateAVListenerVFrame(bmpLast);
							updateAVListenerInfo(1007,0, null);
							
						}
					} else {
						break;
					}

					// Unconsumed bytes are moved to the front so the next call starts at offset 0.
					nFrameSize -= consumed_bytes;
					if (nFrameSize > 0)
						System.arraycopy(pAVData, consumed_bytes, pAVData, 0,
								nFrameSize);
					else
						break;
				} // end_While
				break;
			} // endSwitch

		}
	}
}
