/*
 * Keeps one peer-to-peer session to a camera, found by its UID, and turns that session's channels
 * into listener callbacks and local audio playback. The static initAll sets up the PPPP library,
 * the H264 decoder and the shared recorder, and it must run before connectDev or startSpeaker.
 * connectDev opens a session and starts reader threads that share m_handleSession and the running
 * flags. ThreadRecvDevInfo reads IOCTRL replies, forwards them and reconnects when the session
 * drops. ThreadRecvAVData paces and decodes H264 frames into one reused RGB565 Bitmap, while
 * ThreadRecvAudioData fills m_fifoAudio, which ThreadPlayAudio drains into an AudioTrack.
 * disconnDev clears the flags, sends stop commands, closes the session and joins every thread.
 */
package com.jalnobex.sample;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.P2PCam.VideoActivity;
import com.decoder.util.AdpcmCodec;
import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.entity.UpgradeInfo;
import com.vallelor.hisense.AVRecoder;
import com.p2p.jalnobex.AVFrameHead;
import com.p2p.jalnobex.AVIOCtrlHead;
import com.p2p.jalnobex.AVStreamIOHead;
import com.p2p.jalnobex.FIFO;
import com.p2p.jalnobex.PPPP_APIs;
import com.p2p.jalnobex.st_PPPP_NetInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

import org.apache.http.client.ClientProtocolException;
import org.zalmevik.audioCodec.g711;
import org.json.JSONException;

public class P2PDev
{
	public final static String TAG = "P2PDev";
	
	/**
	 * Camera UID handed to PPPP_Connect; while it is null or empty, connectDev returns -5000
	 * without trying to connect.
	 */
	String mDevUID = "";
	/**
	 * Session handle: -1 means no session, and other negative values are error codes from
	 * PPPP_Connect. disconnDev sets it back to -1, and so does the device-info thread when it sees
	 * the session drop, which also makes isConnected return false.
	 */
	public int m_handleSession = -1;
	/**
	 * Loop condition shared by the AV reader, the audio reader and the playback thread; disconnDev
	 * clears it, and all of them then leave their loops.
	 */
	volatile boolean m_bRunning = false;
	volatile boolean m_bUpdateRunning = false;
	/**
	 * Loop condition of ThreadRecvDevInfo; it is cleared by disconnDev, after three failed
	 * reconnects, or when a body read returns -1.
	 */
	volatile boolean m_bDevInfoRunning = false;
	/**
	 * Created by initAudioDev and released by deinitAudioDev, both synchronized on this instance.
	 */
	private AudioTrack m_AudioTrack = null;
	
	public String m_pcmAudioFile = "";
	
	//数据流通道类型
	public final static byte	CHANNEL_DATA_VIDEO		= 0x01; //视频数据通道
	public final static byte	CHANNEL_DATA_AUDIO_LISTEN= 0x02; //音频数据通道(监听)
	public final static byte	CHANNEL_DATA_AUDIO_SPEAK= 0x03; //音频数据通道(对讲)
	/**
	 * All channel bytes are passed straight to PPPP_Read, PPPP_Write and PPPP_Check_Buffer; the
	 * IOCTRL channel carries outgoing sendIOCtrl commands and the replies read by
	 * ThreadRecvDevInfo.
	 */
	public final static byte	CHANNEL_IOCTRL			= 0x04; //IOCTRL通道
	
	
	// 当前设备上下线状态
	public final static int CODE_INFO_CONNECTING			= 1; // 正在连接中......
	/**
	 * Status codes go to listeners as codeInfo. Raw IOCTRL reply types and 157 are sent through
	 * the same argument, so a listener has to tell them apart by value alone.
	 */
	public final static int CODE_INFO_CONNECT_FAIL			= 2; // 连接失败。
	public final static int CODE_INFO_PPPP_CHECK_OK			= 3; // 连接成功，密码验证成功。
	public final static int CODE_INFO_AV_ONLINENUM			= 4; // 已连接的客户端数量...
	public final static int CODE_INFO_UPDATE_STATUS			= 5; // 获取摄像头升级状态
	public final static int CODE_INFO_DEV_STATUS			= 6; // 网络状态
	public final static int CODE_INFO_UPGRADE_STATUS		= 7; // 升级状态
	public final static int CODE_INFO_START_PLAY			= 8; // 连接成功，密码验证成功,开始分配空间并获取音视频数据
	
	
	/**
	 * Each reader thread allocates its own receive buffer of this size, so three buffers are live
	 * while a session runs.
	 */
	public final static int MAX_SIZE_BUF = 2764800;
	
	private static int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION; //MicType: MIC, VOICE_COMMUNICATION...
	private static int sampleRateInHz = 8000;
	private static int channelConfig = AudioFormat.CHANNEL_IN_MONO; //单通道 
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	
	/**
	 * Static, so it is shared by every P2PDev; initAll creates it and startSpeaker dereferences
	 * it, so startSpeaker needs initAll first.
	 */
	private static ExtAudioRecorder mExtAudioRecorder=null;
	/**
	 * Stays -1 until initAll runs; myDoVideoData drops every H264 frame while it is negative.
	 */
	private static int m_nInitH264Decoder = -1;
	/**
	 * Static, so initAudioDev opens at most one AudioTrack across all instances until
	 * deinitAudioDev clears it.
	 */
	private static boolean m_bInitAudio = false;
	
	/**
	 * Set by detectP2P and initAll and cleared by deinitAll; initAll returns at once while it is
	 * true, so the library is initialized only once per cycle.
	 */
	public static boolean isP2PReady=false;
	private AVRecoder mAVRecoder;
	public P2PDev(){}
	public P2PDev(String sUID)
	{
		setData(sUID);
	}
	/**
	 * While true, both reader threads hand each frame to mAVRecoder, so setmAVRecoder must be
	 * called before startRecord.
	 */
	private boolean isRecord=false;
	
	public void startRecord()
	{
		isRecord=true;
	}
	
	public void endRecord()
	{
		isRecord=false;
	}
	
	public void setmAVRecoder(AVRecoder mAVRecoder){this.mAVRecoder=mAVRecoder;}
	public void setPcmFilePath(String path){
	}
	public void setData(String sUID)
	{
		mDevUID = sUID;
	}
	
	private boolean isNullField(String str)
	{
		if (str == null || str.length() == 0)
		{
			return true;
		}
		
		return false;
	}
	
    /**
     * Puts the least significant byte first; for example, 0x01020304 gives {0x04, 0x03, 0x02,
     * 0x01}.
     */
    public final static byte[] intToByteArray_Little(int value) 
    {   
            return new byte[] {   
                        (byte)value,  
                        (byte)(value >>> 8),  
                        (byte)(value >>> 16),  
                        (byte)(value >>> 24)
            };  
    } 

	

	
	/**
	 * 设置音频设备
	 * @param sampleRateInHz 采样频率
	 * @param channel 1为双通道，其他为单通道
	 * @param dataBit 1为16bit，其他为8bit
	 * @return
	 */
	synchronized public boolean initAudioDev(int sampleRateInHz, int channel, int dataBit)
	{
		boolean ret = false;
		
		// A second call while a track is open returns false and leaves the existing track in
		// place.
		if (m_bInitAudio)
		{
			return false;
		}

		int channelConfig;
		// Maps the caller's flag: 1 gives stereo output, and any other value gives mono.
		if (channel == 1)
		{
			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		}
		else
		{
			channelConfig = AudioFormat.CHANNEL_OUT_MONO;
		}
		
		int audioFormat;
		if (dataBit == 1)
		{
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		}
		else
		{
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
		}
		//音频回放参数2
		int mMinBufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat); //计算最小缓冲区		
	
		System.out.println("--audio, mMinBufSize=" + mMinBufSize);
		// On a bad buffer size it returns before creating a track, so m_bInitAudio stays false and
		// a later call can try again.
		if (mMinBufSize == AudioTrack.ERROR_BAD_VALUE || mMinBufSize == AudioTrack.ERROR)
		{
			return false;
		}

		try
		{
			// The track is always created at 8000 Hz; the sampleRateInHz argument only feeds the
			// buffer-size query above.
			m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, channelConfig, audioFormat, mMinBufSize, AudioTrack.MODE_STREAM);
		} 
		catch (IllegalArgumentException iae) 
		{
			iae.printStackTrace();
			return false;
		}
		//音频回放参数3
		m_AudioTrack.play();
		// This flag is set only after play() has been called on a track that was built without
		// error.
		m_bInitAudio = true;
		ret = true;		
		
		return ret;
	}
	
	synchronized public void deinitAudioDev()
	{
		// Stops and releases the track and clears the flag, so the next initAudioDev builds a
		// fresh one.
		if (m_bInitAudio)
		{
			if (m_AudioTrack != null)
			{
				m_AudioTrack.stop();
				m_AudioTrack.release();
				m_AudioTrack = null;
			}
			m_bInitAudio = false;
		}
	}
	
	public static boolean detectP2P()
	{
		st_PPPP_NetInfo NetInfo = new st_PPPP_NetInfo();
		PPPP_APIs.PPPP_NetworkDetect(NetInfo, 0);
		// The network counts as ready only when the internet, host-resolved and server-hello flags
		// all equal 1.
		if((NetInfo.getbFlagInternet()==1)&&(NetInfo.getbFlagHostResolved()==1)&&(NetInfo.getbFlagServerHello()==1))
		{
			isP2PReady=true;
		}
		else
		{
			isP2PReady=false;
		}
		
		return isP2PReady;
		
	}
	
	public static int initAll()
	{
		int nRet = 0;
		
		if (isP2PReady) return nRet;
		String strPara = "AACCEIAHKBMDHIMFEMDJFHANHNINDBMKCLFOAPHOEEJCLOKKGAANGEPNDGKEMOLIEIJCLDHGPJMLEPHPILMAIIEGNBKABJHMAEHCDMEGJCPNAEHJEP";
		
		// The init string is handed over as its bytes in the default charset. The result is
		// returned to the caller, but the steps below run whatever it is.
		nRet = PPPP_APIs.PPPP_Initialize(strPara.getBytes());
		
		
		VideoActivity.codecInit();
		// Marks the decoder as ready, which lets myDoVideoData start decoding H264.
		m_nInitH264Decoder = 1;
		
		mExtAudioRecorder = new ExtAudioRecorder();
		
		
		st_PPPP_NetInfo NetInfo = new st_PPPP_NetInfo();
		PPPP_APIs.PPPP_NetworkDetect(NetInfo, 0);
		// Probes once before the loop and checks up to three times, probing again after each
		// failed check. If none of the checks passes, isP2PReady stays false but nRet is still
		// returned.
		for(int i=0;i<3;i++)
		{
			if((NetInfo.getbFlagInternet()==1)&&(NetInfo.getbFlagHostResolved()==1)&&(NetInfo.getbFlagServerHello()==1))
			{
				// Setting i to 3 ends the loop after the first check that passes.
				i=3;
				isP2PReady=true;
			}
			else
			{
				PPPP_APIs.PPPP_NetworkDetect(NetInfo, 0);
			}
			
		}
		
		return nRet;
	}
	
	public static int deinitAll()
	{
		int nRet = 0;
		nRet = PPPP_APIs.PPPP_DeInitialize();

		VideoActivity.codecDeAlloc();
		// Clearing the flag lets a later initAll run the full setup again.
		isP2PReady = false;
		return nRet;
	}
	
	
	//媒体数据监听
	private LinkedList<IAVListener> m_listener = new LinkedList<IAVListener>();
	/**
	 * Null and already-registered listeners are ignored, and callbacks reach listeners in the
	 * order they were added.
	 */
	public void regAVListener(IAVListener listener)
	{
		synchronized (m_listener)
		{
			if (listener != null && !m_listener.contains(listener))
			{
				m_listener.addLast(listener);
			}
		}
	}
	
	/**
	 * Matches by reference and removes only the first match.
	 */
	public void unregAVListener(IAVListener listener)
	{
		synchronized (m_listener)
		{
			if (listener != null && !m_listener.isEmpty())
			{
				for (int i=0; i<m_listener.size(); i++)
				{
					if (m_listener.get(i) == listener)
					{
						m_listener.remove(i);
						break;
					}					
				}
			}
		}
	}
	
	/**
	 * Runs on the calling thread, usually a reader thread, while holding the m_listener lock, so a
	 * reg or unreg call from another thread waits until delivery finishes.
	 */
	private void updateAVListenerInfo(int codeInfo, int errCode, String strInfo)
	{
		synchronized (m_listener)
		{
			for (int i=0; i<m_listener.size(); i++)
			{
				IAVListener curListener = m_listener.get(i);
				curListener.updateAVInfo(codeInfo, errCode, strInfo);
			}
		}
	}
	
	/**
	 * Every call passes the same Bitmap object, which the next decoded frame overwrites.
	 */
	private void updateAVListenerVFrame(Bitmap bmp)
	{
		synchronized (m_listener)
		{
			for (int i=0; i<m_listener.size(); i++)
			{
				IAVListener curListener = m_listener.get(i);
				curListener.updateVFrame(bmp);
			}
		}
	}

	
	/**
	 * Set on the first valid 4-byte video header, so CODE_INFO_PPPP_CHECK_OK reaches listeners
	 * only once per instance.
	 */
	private boolean isCheckedOK = false;
	/**
	 * Opens a mono 16-bit track, writes the buffer, then stops and releases it. This only happens
	 * when no track is open; otherwise the call does nothing.
	 */
	public void PlayPcmAudio(byte[] pIOData, int nIODataSize)
	{
		if (m_AudioTrack == null)
		{
			initAudioDev(8000, 0, 1);
			m_AudioTrack.write(pIOData, 0, nIODataSize);
			m_AudioTrack.stop();
			m_AudioTrack.release();
			m_AudioTrack = null;
			m_bInitAudio = false;
		}		
	}
	/**
	 * 语音对讲
	 * @param handleSession session handle
	 * @param nEncodeType 音频编码方式
	 * @param nOnlineNum 音视频通道当前已连接客户端数量
	 * @param timeStamp 时间戳
	 * @param pIOData 数据缓冲区
	 * @param nIODataSize 数据大小
	 * @return <0 是错误代码
	 */
	public int sendAudioSpeakerData(int handleSession, int nEncodeType, int nOnlineNum, long timeStamp, byte[] pIOData, int nIODataSize)
	{
		// Only codec IDs 1280 and 1284 are sent, the same IDs that myDoAudioData decodes as ADPCM
		// and G711; any other ID returns -5000.
		if (nEncodeType == 1280
				|| nEncodeType == 1284)
		{
			int[] wsize = new int[1];
			// Packet layout: a 20-byte header plus the payload. Bytes 0-2 hold payload+16 in
			// little-endian order, byte 3 is the stream type 0x02, bytes 4-5 the encode type, byte
			// 6 the online count, bytes 12-15 the payload size and bytes 16-19 the low 32 bits of
			// the timestamp. For 320 bytes of payload, nSize is 340 and bytes 0-2 are 0x50, 0x01,
			// 0x00.
			int nSize = nIODataSize + 20;
			int nRet = 0;
			byte[] packet = new byte[nSize];
			Arrays.fill(packet, (byte)0);
			
			byte[] byt1 = intToByteArray_Little(nIODataSize + 16);
			// Only three length bytes are copied, so byte 3 is free for the type and the length
			// field holds 24 bits.
			System.arraycopy(byt1, 0, packet, 0, 3);
			
			packet[3] = 0x02;
			//encode type
			packet[4] = (byte)nEncodeType;
			packet[5] = (byte)(nEncodeType>>8); 
			packet[6] = (byte)(nOnlineNum);
			packet[7] = 0;

			//time stamp
			if (pIOData != null)
			{
				// When pIOData is null, the size fields stay zero but nSize bytes, all zero past
				// the header, are still written.
				packet[12] = (byte)nIODataSize;
				packet[13] = (byte)(nIODataSize>>>8);
				packet[14] = (byte)(nIODataSize>>>16);
				packet[15] = (byte)(nIODataSize>>>24);			
				packet[16] = (byte)timeStamp;
				packet[17] = (byte)(timeStamp>>>8);
				packet[18] = (byte)(timeStamp>>>16);
				packet[19] = (byte)(timeStamp>>>24);
				System.arraycopy(pIOData, 0, packet, 20, nIODataSize);
			}
			
			//发送
			nRet = PPPP_APIs.PPPP_Check_Buffer(handleSession, P2PDev.CHANNEL_DATA_AUDIO_SPEAK, wsize, null);
			if (nRet == -13)
			{
				disconnDev();
				Log.i(TAG, "sendAudioSpeakerData, Session TimeOUT!!\n");
			}            		            		
			else if (nRet == -12)
			{
				disconnDev();
				Log.i(TAG, "sendAudioSpeakerData, Session Remote Close!!\n");
			}
			else if (nRet == -11)
			{
				disconnDev();
				Log.i(TAG, "sendAudioSpeakerData, invalid session handle!!\n");
			}
			// Backpressure: more than 64 KiB queued gives a 10 ms pause, and more than 128 KiB
			// makes both checks pass, for 110 ms in total.
			if (wsize[0] > 64*1024)
			{
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (wsize[0] > 128*1024)
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			nRet = PPPP_APIs.PPPP_Write(handleSession, P2PDev.CHANNEL_DATA_AUDIO_SPEAK, packet, nSize);
			return nRet;
		}
		
		return -5000;
	}
	/**
	 * 发送IO数据
	 * @param handleSession
	 * @param nIOCtrlType
	 * @param pIOData 如果数据为空，表示后面存的数据为空
	 * @param nIODataSize 数据大小
	 * @return <0表示错误，==0表示成功
	 */
	public int sendIOCtrl(int handleSession, int nIOCtrlType, byte[] pIOData, int nIODataSize)
	{
		Log.i("P2PDev", String.format("handleSession:%s nIOCtrlType:%s ", handleSession,nIOCtrlType));
		int nSize = 0;
		int nRet = -5000; // -5000为错误状态
		// Negative sizes or types return -5000 before anything is written.
		if (nIODataSize < 0 || nIOCtrlType < 0)
		{
			return nRet;
		}
		
		// Header layout: bytes 0-2 hold 4+payload in little-endian order, byte 3 the channel tag
		// 0x03, bytes 4-5 the type and bytes 6-7 the payload size. For type 1 with no data, the 8
		// bytes are {04,00,00,03,01,00,00,00}.
		nSize = 8 + nIODataSize;
		byte[] packet = new byte[nSize];
		Arrays.fill(packet, (byte)0);
		
		byte[] byt = intToByteArray_Little(4 + nIODataSize);
		// All four bytes are copied and byte 3 is then overwritten, so only the low 24 bits of the
		// length survive.
		System.arraycopy(byt, 0, packet, 0, 4);
		
		packet[3] = 0x03;
		//Type
		packet[4] = (byte)nIOCtrlType;
		packet[5] = (byte)(nIOCtrlType>>>8); 
		
		if (pIOData != null)
		{
			// The payload size field is only 16 bits, and it is filled only when data is present.
			packet[6] = (byte)nIODataSize;
			packet[7] = (byte)(nIODataSize>>>8);
			System.arraycopy(pIOData, 0, packet, 8, nIODataSize);
		}
		
		nRet = PPPP_APIs.PPPP_Write(handleSession, P2PDev.CHANNEL_IOCTRL, packet, nSize);
		
		return nRet;
	}
	
	public boolean isConnected()
	{
		// Checks only the handle; after the device-info thread marks a dropped session with -1,
		// this returns false even while reconnection is still being tried.
		if (m_handleSession >= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Kept so that a reconnect started from ThreadRecvDevInfo restores the same choice of streams.
	 */
	private boolean mIsStartVideo = false;
	/**
	 * Returns -5000 for an empty UID, the negative library code when the connection fails, and 0
	 * otherwise. isFirst controls whether a failure is reported, so reconnect attempts, which pass
	 * false, stay quiet until the thread reports the final failure.
	 */
	public int connectDev(boolean isStartVideo, boolean isFirst)
	{
		mIsStartVideo = isStartVideo;
		if (isNullField(mDevUID))
		{
			return -5000;
		}
		
		// An open session is reused, and only threads that are not yet running are started, so
		// calling again does not start duplicate threads.
		if (m_handleSession < 0)
		{
			updateAVListenerInfo(P2PDev.CODE_INFO_CONNECTING, 0, null);
			m_handleSession = PPPP_APIs.PPPP_Connect(mDevUID, (byte)1, 0);
			Log.i(TAG, "PPPP_Connect: m_handleSession=" + m_handleSession);
			if (m_handleSession < 0 && isFirst)
			{
				updateAVListenerInfo(P2PDev.CODE_INFO_CONNECT_FAIL, m_handleSession, null);
			}			
		}

		if (m_handleSession < 0)
		{
			return m_handleSession;
		}
		// The device-info thread starts for every session, with or without video.
		if (m_threadRecvDevInfo == null)
		{
			Log.i(TAG, "start m_threadRecvDevInfo thread!");
			m_bDevInfoRunning = true;
			m_threadRecvDevInfo = new ThreadRecvDevInfo();
			m_threadRecvDevInfo.start();
		}
		
		// Both readers run on m_bRunning, and the start commands are sent on every call with
		// isStartVideo, reconnects included.
		if (isStartVideo)
		{
			if (m_threadRecvAudioData==null) {
				m_bRunning = true;
				m_threadRecvAudioData=new ThreadRecvAudioData();
				m_threadRecvAudioData.start();
			}
			if (m_threadRecvAVData == null)
			{
				m_bRunning = true;
				m_threadRecvAVData = new ThreadRecvAVData();
				m_threadRecvAVData.start();
			}
			sendIOCtrl(m_handleSession, 1, null, 0); // 开始视频
			sendIOCtrl(m_handleSession, 3, null, 0); // 开始音频
		}
		
		return 0;
	}
	
	/**
	 * Order matters: the flags are cleared first so that the loops end, the stop commands go out
	 * while the handle is still valid, the session is closed, and only then are the threads
	 * joined. Returns the PPPP_Close result, or -5000 when no session was open.
	 */
	public int disconnDev()
	{
		int nRet = -5000;
		
		m_bRunning = false;
		m_bUpdateRunning = false;
		m_bDevInfoRunning = false;
		Log.i(TAG, "disconnDev");
		if (m_handleSession >= 0)
		{
			try {
				// Sends 4 and 2, the codes that stopAudio and stopVideo send, with 100 ms between
				// them; it then sends 81, the code stopSpeaker sends, when the recorder exists.
				sendIOCtrl(m_handleSession, 4, null, 0);
				Thread.sleep(100);
				sendIOCtrl(m_handleSession, 2, null, 0);
				if (mExtAudioRecorder!=null) {
					
					Thread.sleep(100);
					sendIOCtrl(m_handleSession, 81, null, 0);
					mExtAudioRecorder.stop();
					
				}
				
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			nRet = PPPP_APIs.PPPP_Close(m_handleSession);
			// The handle is reset before the joins, and reader loops keep using this field until
			// they see their flag cleared.
			m_handleSession = -1;
		}

		// Each thread reference is nulled after its join, so a later connectDev will create new
		// threads.
		if (m_threadRecvAVData != null && m_threadRecvAVData.isAlive())
		{
			try {
				m_threadRecvAVData.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		m_threadRecvAVData = null;
		
		
		if (m_threadRecvAudioData != null && m_threadRecvAudioData.isAlive())
		{
			try {
				m_threadRecvAudioData.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		m_threadRecvAudioData = null;
		
		if (m_threadRecvDevInfo != null && m_threadRecvDevInfo.isAlive())
		{
			try {
				m_threadRecvDevInfo.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		m_threadRecvDevInfo = null;
		
		if (m_threadPlayAudio != null && m_threadPlayAudio.isAlive())
		{
			try {
				m_threadPlayAudio.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		m_threadPlayAudio = null;

		return nRet;
	}
	/**
	 * Sends command 80, starts the shared recorder with this instance, and makes sure playback
	 * runs. It needs initAll to have created mExtAudioRecorder.
	 */
	public boolean startSpeaker()
	{
		sendIOCtrl(m_handleSession, 80, null, 0);
		
		boolean ret = mExtAudioRecorder.start(this);
		if (m_threadPlayAudio == null)
		{
			m_threadPlayAudio = new ThreadPlayAudio();
			m_threadPlayAudio.start();
		}		
		
		return ret;
	}
	/**
	 * Besides stopping capture, this also stops and joins the playback thread, so received audio
	 * goes silent as well.
	 */
	public void stopSpeaker()
	{   
		sendIOCtrl(m_handleSession, 81, null, 0);
		if (mExtAudioRecorder!=null) {
			mExtAudioRecorder.stop();
		}
		if (m_threadPlayAudio!=null) {
			m_threadPlayAudio.stopPlay();
			m_threadPlayAudio=null;
		}
	}
	/**
	 * The playback thread is started before command 3 is sent, so its FIFO reset at startup
	 * happens before requested audio comes in. Returns -5000 when there is no session.
	 */
	public int startAudio() 
	{
		int nRet = -5000;
		
		if (m_handleSession >= 0)
		{
			if (m_threadPlayAudio == null)
			{
				m_threadPlayAudio = new ThreadPlayAudio();
				m_threadPlayAudio.start();
			}		
			nRet = sendIOCtrl(m_handleSession, 3, null, 0);			
		}
		
		return nRet;
	}
	
	public int stopAudio() 
	{
		int nRet = -5000;
		
		if (m_handleSession >= 0)
		{
			// stopPlay joins the playback thread, so this call blocks until the thread has
			// released the AudioTrack.
			nRet = sendIOCtrl(m_handleSession, 4, null, 0);
			if (m_threadPlayAudio != null)
			{
				m_threadPlayAudio.stopPlay();
				m_threadPlayAudio = null;
			}
		}
		
		return nRet;
	}
	
	/**
	 * Like the quality setters below, it sends a fixed IOCTRL code with no payload, and only when
	 * a session exists; otherwise it returns -5000.
	 */
	public int startVideo()
	{
		int nRet = -5000;
		
		if (m_handleSession >= 0)
		{
			nRet = sendIOCtrl(m_handleSession, 1, null, 0);			
		}
		
		return nRet;
	}
	
	public int stopVideo()
	{
		int nRet = -5000;
		
		if (m_handleSession >= 0)
		{
			nRet = sendIOCtrl(m_handleSession, 2, null, 0);			
		}
		
		return nRet;
	}
	
	public int setVideoQulityHDTV()
	{
		int nRet = -5000;
		
		if (m_handleSession >= 0)
		{
			nRet = sendIOCtrl(m_handleSession, 82, null, 0);			
		}
		
		return nRet;
	}
	
	public int setVideoQulityCOMMON()
	{
		int nRet = -5000;
		
		if (m_handleSession >= 0)
		{
			nRet = sendIOCtrl(m_handleSession, 88, null, 0);			
		}
		
		return nRet;
	}
	
	public int setVideoQulitySMOOTH()
	{
		int nRet = -5000;
		
		if (m_handleSession >= 0)
		{
			nRet = sendIOCtrl(m_handleSession, 83, null, 0);			
		}
		
		return nRet;
	}
	
	//--------------------------------------------------------------------
	// 接收音视频数据Thread
	//--------------------------------------------------------------------
	//证明是否是第一帧视频
	boolean bFirstFrame_video = true;
		
	/**
	 * Static and protected; this class only ever sets it to true, so across all instances only the
	 * first frame decoded while recording becomes a thumbnail.
	 */
	protected static  boolean  isPic=false;
	private long frameNum=0;
	private long curframeNum=0;
	private long timeMiliSecond = 0;
	/**
	 * Reads the video channel in two steps: a 4-byte stream header, then a body of the size that
	 * header gives. Audio bodies found here go to the FIFO, and video bodies are paced and then
	 * decoded.
	 */
	class ThreadRecvAVData extends Thread 
    {
		public final static int MAX_FRAMEBUF = 2000000;
    	
		byte[] pAVData = new byte[MAX_SIZE_BUF];
		int[] nRecvSize = new int[1];
		int nCurStreamIOType = 0;
		int nRet = 0;
		AVStreamIOHead pStreamIOHead = new AVStreamIOHead();
		AVFrameHead stFrameHead = new AVFrameHead();
		
		int[] out_4para = new int[4];
		/**
		 * out_bmp565 receives the decoder's RGB565 output; bmpBuff holds a copy of the last frame.
		 */
		byte[] out_bmp565 = new byte[MAX_FRAMEBUF];
		
		//视频帧的宽，初始为0
		int bmpWidth = 0;
		//视频帧的高， 初始为0
		int bmpHeight = 0;
		int bmpSizeInBytes = 0;
		
		byte[] bmpBuff = new byte[MAX_FRAMEBUF];
		Bitmap bmpLast = null;
		ByteBuffer bytBuffer = ByteBuffer.wrap(bmpBuff);
		
		@Override
        public void run() 
        {
			super.run();

			long tick1 = System.currentTimeMillis();
			long tick2 = 0;
			int nOnlineNum = 0;
			
			do
			{	
				// Start time of this pass, used below to pace video frames.
				Date d1= new Date(System.currentTimeMillis());
				
				// Asks for just the 4-byte header, with a 640 ms timeout; the pass goes on only
				// when exactly 4 bytes arrive without error.
				nRecvSize[0] = 4;
				nRet = PPPP_APIs.PPPP_Read(m_handleSession, P2PDev.CHANNEL_DATA_VIDEO, pAVData, nRecvSize, 640);
				
				if (nRecvSize[0] == 4 && nRet == 0)
				{
					if (isCheckedOK == false)
					{
						updateAVListenerInfo(P2PDev.CODE_INFO_PPPP_CHECK_OK, 0, null);
						isCheckedOK = true;
					}
					
					pStreamIOHead.setData(pAVData);
					nCurStreamIOType = pStreamIOHead.getStreamIOType();
					// The body size from the header replaces the requested size, and negative
					// sizes restart the loop.
					nRecvSize[0] = pStreamIOHead.getDataSize();
					if (nRecvSize[0] < 0)
					{
						continue;
					}
					int mRecvSizeGiven = nRecvSize[0];
					
					// Bodies larger than MAX_FRAMEBUF are read away in MAX_FRAMEBUF-sized requests
					// until the announced size is used up or a read fails. If the last read filled
					// a whole chunk, the frame is skipped; otherwise the last read size is used in
					// the check below.
					if (nRecvSize[0] > MAX_FRAMEBUF)
					{
						do
						{
							nRecvSize[0] = MAX_FRAMEBUF;
							nRet = PPPP_APIs.PPPP_Read(m_handleSession, P2PDev.CHANNEL_DATA_VIDEO, pAVData, nRecvSize, 40);
							mRecvSizeGiven -= nRecvSize[0];
						}
						while (mRecvSizeGiven > 0 && nRet == 0);
						
						if (nRecvSize[0] >= MAX_FRAMEBUF)
						{
							continue;
						}
						else if (mRecvSizeGiven > 0)
						{
							mRecvSizeGiven = nRecvSize[0];
						}
					}
					else
					{						
						// Timeout -1 is passed for the body read.
						nRet = PPPP_APIs.PPPP_Read(m_handleSession, P2PDev.CHANNEL_DATA_VIDEO, pAVData, nRecvSize, -1);						
					}

					// Only bodies read in full are handled.
					if (nRecvSize[0] == mRecvSizeGiven)
					{
						if (nRecvSize[0] > 0)
						{
							tick2 = System.currentTimeMillis();
							// About once a second, the online count from the frame head is
							// reported as CODE_INFO_AV_ONLINENUM.
							if (tick2 - tick1 > 1000)
							{
								tick1 = tick2;
								stFrameHead.setData(pAVData);
								nOnlineNum = stFrameHead.getOnlineNum();
								updateAVListenerInfo(P2PDev.CODE_INFO_AV_ONLINENUM, nOnlineNum, null);
							}
							
							if (nRecvSize[0] < MAX_FRAMEBUF)
							{
								if (nCurStreamIOType == 2) // 音频数据
								{						
									m_fifoAudio.addLast(pAVData, nRecvSize[0]);
								}
								else if (nCurStreamIOType == 1) // 视频数据
								{
									// A leading byte of -27 is reported as 0xFFFFFFE5, which is
									// -27 as an int. The thread then returns without clearing
									// m_bRunning, and its reference stays set, so connectDev will
									// not restart it before disconnDev.
									if (pAVData[0] == -27) {
										
										updateAVListenerInfo(P2PDev.CODE_INFO_AV_ONLINENUM,0xFFFFFFE5, "");
										return;
									}
									if (isRecord) {
										mAVRecoder.RecAVData(pAVData, nRecvSize[0], 1);
									}
									Date d2 = new Date(System.currentTimeMillis());
									Long diff=d2.getTime()-d1.getTime();
									
									// Pacing: each pass lasts at least sleepTime ms. That is 60 by
									// default, 90 when the frame is wider than 640, and 20 when
									// more than 50000 bytes wait in the read buffer, which
									// overrides 90. For example, a 1280-wide frame with 10000
									// bytes waiting after 15 ms sleeps 75 ms.
									int sleepTime=60;
									

										int[] buffer_size = new int[1];
										PPPP_APIs.PPPP_Check_Buffer(m_handleSession,(byte)P2PDev.CHANNEL_DATA_VIDEO, null, buffer_size);
										
											if (bmpWidth>640) {
												sleepTime=90;
												}
											if (buffer_size[0] > 50000) {
												sleepTime = 20;
											}
											if (diff >= 0 && diff < sleepTime) {
												try {
													Thread.sleep(sleepTime - diff);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
									
									myDoVideoData(m_handleSession, pAVData, nRecvSize[0]);
								}
							}
						}						
					}
				}				
			}
			while (m_bRunning);
			
			pAVData = null;
			out_bmp565 = null;
			
			bmpLast = null;
			bmpBuff = null;
			bytBuffer.clear();
			
			System.out.println("---ThreadRecvVideoData is exit.");
		}
		
		/**
		 * Only codec ID 3 (H264) is decoded; other IDs are ignored.
		 */
		private void myDoVideoData(int handleSession, byte[] pAVData, int nAVDataSize)
		{		
			stFrameHead.setData(pAVData);
			switch (stFrameHead.getCodecID())
			{
			case 3: // H264
				bmpSizeInBytes = 0;
				if (m_nInitH264Decoder < 0){
					break;
				}
				int flag=stFrameHead.getFlag();
				// 第一帧必须是flag为0的帧
				if ((!bFirstFrame_video || flag == 0) == false)
				{
					break;
				}
				bFirstFrame_video = false;
				
				
				int nFrameSize = stFrameHead.getDataSize();
				// The frame starts with a 16-byte head, and the payload size it declares must fit
				// inside what was received.
				if (nAVDataSize < 16 || nFrameSize < 0 || nFrameSize > nAVDataSize - 16)
				{
					break;
				}
				
				// Frames whose width differs from PlayActivity.m_monitor_view_Width are not
				// decoded; listeners get code 157 with the width as text.
				if (stFrameHead.getWidth()!=PlayActivity.m_monitor_view_Width) {
					Log.e(TAG, "width:"+stFrameHead.getWidth()+",height:"+stFrameHead.getHeight()+"PlayActivity.m_monitor_view_Width:"+PlayActivity.m_monitor_view_Width );
					
					updateAVListenerInfo(157, 0, String.valueOf(stFrameHead.getWidth()));
					break;
				}
				
				
				// A size change resets the decoder and reallocates the Bitmap. If the frame that
				// brings the change does not have flag 0, decoding waits for the next frame that
				// does.
				if ((bmpWidth != stFrameHead.getWidth() || bmpHeight != stFrameHead.getHeight()) 
						&& stFrameHead.getWidth()>0 && stFrameHead.getHeight()>0)
				{
					VideoActivity.codecDeAlloc();
					VideoActivity.codecInit();
					bmpWidth = stFrameHead.getWidth();
					bmpHeight = stFrameHead.getHeight();
					
					if (bmpLast != null) {
						bmpLast.recycle();
						bmpLast = null;
					}
					bmpLast = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.RGB_565);
					if (flag != 0) {
						bFirstFrame_video = true;
						break;
					}
				}
				
				// Moves the payload to index 0, because the decoder reads from the start of the
				// array.
				System.arraycopy(pAVData, 16, pAVData, 0, nAVDataSize - 16);
								
				// RGB565 uses 2 bytes per pixel: 1280x720 needs 1843200 bytes and fits, while
				// 1920x1080 needs 4147200, is over MAX_FRAMEBUF and is skipped.
				bmpSizeInBytes = bmpWidth * bmpHeight * 2; //16bit
				if (bmpSizeInBytes <= 0 || bmpSizeInBytes > out_bmp565.length || bmpSizeInBytes > bmpBuff.length || bmpLast == null)
				{
					break;
				}
				
				// A positive return means out_bmp565 holds a whole frame; only bmpSizeInBytes of
				// it are wrapped and copied into the Bitmap.
				if (VideoActivity.frameDecodeFast(pAVData, nFrameSize, out_bmp565) > 0)
				{
					bytBuffer = ByteBuffer.wrap(out_bmp565, 0, bmpSizeInBytes);
					
					System.arraycopy(out_bmp565, 0, bmpBuff, 0, bmpSizeInBytes);
					
					bytBuffer.rewind();
					bmpLast.copyPixelsFromBuffer(bytBuffer);		
					
					if (flag!=0) {
						PlayActivity.setLastPic(bmpLast);
					}

						// While recording, the first decoded frame is scaled to 153x86 to make the
						// thumbnail.
						if (isPic==false&&isRecord) {
									
							Matrix matrix=new Matrix();
							matrix.postScale((float)153/bmpWidth,(float)86/bmpHeight);
							PlayActivity.firstPic=Bitmap.createBitmap(bmpLast, 0, 0, bmpWidth,bmpHeight,matrix,true);
							isPic=true;
						}
					updateAVListenerVFrame(bmpLast);
				}
				break;
			default:
				break;
			}
		}
    }
	
	
	//--------------------------------------------------------------------
	// 接收音频数据Thread
	//--------------------------------------------------------------------
	private FIFO m_fifoAudio = new FIFO();
	/**
	 * Reads the listen channel the same two-step way, but with a 40 ms header timeout, and it goes
	 * on whenever any bytes arrive. Only stream type 2 is queued for playback.
	 */
	class ThreadRecvAudioData extends Thread 
    {
		public final static int MAX_FRAMEBUF = 2000000;
    	
		byte[] pAVData = new byte[MAX_SIZE_BUF]; 
		int[] nRecvSize = new int[1];
		int nCurStreamIOType = 0;
		int nRet = 0;
		AVStreamIOHead pStreamIOHead = new AVStreamIOHead();
		AVFrameHead stFrameHead = new AVFrameHead();
		
		//证明是否是第一帧视频
		boolean bFirstFrame_video = true;

		
		int[] out_4para = new int[4];
		byte[] out_bmp565 = new byte[MAX_FRAMEBUF];
		
		
		//视频帧的宽， 初始为0
		int bmpWidth = 0;
		//视频帧的高， 初始为0
		int bmpHeight = 0;
		int bmpSizeInBytes = 0;
		
		byte[] bmpBuff = new byte[MAX_FRAMEBUF];
		ByteBuffer bytBuffer = ByteBuffer.wrap(bmpBuff);
		
		@Override
        public void run() 
        {
			super.run();

			long tick1 = System.currentTimeMillis();
			long tick2 = 0;
			int nOnlineNum = 0;
			
			do
			{	

				
				nRecvSize[0] = 4;
				nRet = PPPP_APIs.PPPP_Read(m_handleSession, P2PDev.CHANNEL_DATA_AUDIO_LISTEN, pAVData, nRecvSize, 40);

				
				
				if (nRecvSize[0] > 0)
				{
					pStreamIOHead.setData(pAVData);
					nCurStreamIOType = pStreamIOHead.getStreamIOType();
					nRecvSize[0] = pStreamIOHead.getDataSize();
					
					// Sizes below zero or above the buffer skip the body read, and the loop tries
					// again.
					if (nRecvSize[0] < 0 || nRecvSize[0] > pAVData.length)
					{
						continue;
					}
					nRet = PPPP_APIs.PPPP_Read(m_handleSession, P2PDev.CHANNEL_DATA_AUDIO_LISTEN, pAVData, nRecvSize, -1);
				
					if (nRecvSize[0] > 0)
					{
						tick2 = System.currentTimeMillis();
						if (tick2 - tick1 > 1000)
						{
							tick1 = tick2;
							stFrameHead.setData(pAVData);
							nOnlineNum = stFrameHead.getOnlineNum();
							updateAVListenerInfo(P2PDev.CODE_INFO_AV_ONLINENUM, nOnlineNum, null);
						}
						// This only logs; the frame is still handled.
						if(nRecvSize[0] >= MAX_SIZE_BUF)
						{
							System.out.println("====nRecvSize>64*1024, nCurStreamIOType=" + nCurStreamIOType);
						}
						
						if (nCurStreamIOType == 2) // 音频数据
						{
							if (isRecord) {
								// Audio is recorded with the last argument 0, while video uses 1.
								mAVRecoder.RecAVData(pAVData, nRecvSize[0], 0);
							}
							m_fifoAudio.addLast(pAVData, nRecvSize[0]);
						}
						
		
						
					}
				}		
			}
			while (m_bRunning);
			System.out.println("---ThreadRecvAudioData is exit.");
		}		
    }
	
	/**
	 * One decoder instance, used by the playback thread.
	 */
	private g711 mG711 = new g711();
	//--------------------------------------------------------------------
	// 音频回放Thread
	//--------------------------------------------------------------------
	class ThreadPlayAudio extends Thread
	{
		/**
		 * An ADPCM block of 160 bytes decodes to 640 PCM bytes, and G711 doubles 160 bytes into
		 * 320.
		 */
		public static final int ADPCM_ENCODE_BYTE_SIZE = 160;
		public static final int ADPCM_DECODE_BYTE_SIZE = 640;
		public static final int G711_ENCODE_BYTE_SIZE = 160;
		public static final int G711_DECODE_BYTE_SIZE = 320;
		/**
		 * Caps the PCM written per frame: at most 40 ADPCM blocks, or 12800 G711 input bytes.
		 */
		public final static int MAX_AUDIOBUF = 25600;
		
		byte[] pRaw = new byte[MAX_AUDIOBUF];
		byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];
				
		AVFrameHead stFrameHead = new AVFrameHead();
			
		/**
		 * Cleared by stopPlay; the loop also ends when m_bRunning is cleared.
		 */
		boolean bPlaying = false;
		public void run()
		{
			boolean bFirst = true;
			bPlaying = true;
			
			// Empties the FIFO at startup so that audio queued before playback began is never
			// played.
			m_fifoAudio.removeAll();
			byte[] bytAudioData = new byte[1];			
			while (m_bRunning && bPlaying)
			{				
				// Polls an empty FIFO every 20 ms instead of blocking on it.
				if (m_fifoAudio.isEmpty())
				{
					try 
					{
						Thread.sleep(20);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					continue;
				}
				
				bytAudioData =  m_fifoAudio.removeHead();
				if (bytAudioData != null)
				{
					// The audio device is opened lazily, on the first non-null frame.
					if (bFirst)
					{
						bFirst = false;
						boolean bRet = initAudioDev(8000, 0, 1);
						if (bRet)
						{
							m_AudioTrack.play();
						}
						System.out.println("--initAudioDev(.)=" + bRet);
					}			
					
					// Frames shorter than the 16-byte head are skipped.
					if (bytAudioData.length < 16)
					{
						continue;
					}
					stFrameHead.setData(bytAudioData);
					
					int nAudioDataSize = bytAudioData.length - 16;
					// The head is moved out so that the codec data starts at index 0.
					System.arraycopy(bytAudioData, 16, bytAudioData, 0, nAudioDataSize);
					// 缓存过多时丢弃部分音频数据
					if(m_fifoAudio.getSize()>=5000 && m_fifoAudio.getSize()>16000)
					{
						for(int i=0; i<6; i++)
						{
							m_fifoAudio.removeHead();
						}
					}
					
						// The codec ID from the frame head selects the decoder.
						myDoAudioData(m_handleSession, stFrameHead.getCodecID(), bytAudioData, nAudioDataSize);
						
					
				}
			}
			
			// The track is released however the loop ends.
			deinitAudioDev();
			System.out.println("---ThreadPlayAudio is exit.");
		}
		
		/**
		 * Blocks until run returns. It must not be called from the playback thread itself, because
		 * join would never return.
		 */
		public void stopPlay()
		{
			bPlaying = false;
			
			if (this.isAlive())
			{
				try 
				{
					this.join();
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		private void myDoAudioData(int handleSession, int nCodecID, byte[] bytAudioData, int nAudioDataSize)
		{
			int i = 0;
			int nLeft = 0;
			int nSize = 0;
			switch (nCodecID)
			{
			// Raw PCM is copied straight through, capped at 25600 bytes.
			case 1279:
				nSize = Math.min(nAudioDataSize, pRaw.length);
				System.arraycopy(bytAudioData, 0, pRaw, 0, nSize);
				m_AudioTrack.write(pRaw, 0, nSize);
				break;
			case 1280:
				nSize = 0;
				// Each pass shifts the remaining input left by 160 bytes, so the block to decode
				// always starts at index 0. For 480 input bytes, three blocks give 1920 PCM bytes;
				// trailing bytes under 160 are dropped.
				for (i=0; i<(nAudioDataSize/ADPCM_ENCODE_BYTE_SIZE) && nSize + ADPCM_DECODE_BYTE_SIZE <= pRaw.length; i++)
				{
					nLeft = nAudioDataSize - i*ADPCM_ENCODE_BYTE_SIZE;
					System.arraycopy(bytAudioData, i == 0 ? 0 : ADPCM_ENCODE_BYTE_SIZE, bytAudioData, 0, nLeft);
					
					//ADPCM Codec
					AdpcmCodec.decode(bytAudioData, ADPCM_ENCODE_BYTE_SIZE, bufTmp);
					System.arraycopy(bufTmp, 0, pRaw, nSize, ADPCM_DECODE_BYTE_SIZE);
					nSize += ADPCM_DECODE_BYTE_SIZE;
				}
				m_AudioTrack.write(pRaw, 0, nSize);
				break;
				
			case 1284:
				// Input is capped at 25600*160/320 = 12800 bytes, so the doubled output fits pRaw.
				nSize =  mG711.g711Decode(pRaw, bytAudioData, Math.min(nAudioDataSize, pRaw.length * G711_ENCODE_BYTE_SIZE / G711_DECODE_BYTE_SIZE));
				if (nSize > 0)
				{
					m_AudioTrack.write(pRaw, 0, nSize);
				}			
				break;
			default:
				break;
			}
		}
	}
	

	//--------------------------------------------------------------------
	// 接收设备信息数据
	//--------------------------------------------------------------------
	class ThreadRecvDevInfo extends Thread 
    {
		public final static int MAX_FRAMEBUF = 2000000;
    	
		/**
		 * Holds both the 4-byte stream header and the IOCTRL body that follows it.
		 */
		byte[] DevInfoData = new byte[MAX_SIZE_BUF]; 
		int[] dRecvSize = new int[1];
		int dCurStreamIOType = 0;
		int nRet = 0;
		
		AVStreamIOHead pStreamIOHead = new AVStreamIOHead();
		AVIOCtrlHead stIOHead = new AVIOCtrlHead();
		
		@Override
        public void run() 
        {
			super.run();
			
			do
			{	
				dRecvSize[0] = 4;
				// Header read with a 40 ms timeout, so the loop checks its flag often.
				nRet = PPPP_APIs.PPPP_Read(m_handleSession, P2PDev.CHANNEL_IOCTRL, DevInfoData, dRecvSize, 40);
				// 会话断开时尝试重连
				if(nRet == -13 || nRet == -12 || nRet == -14){
					System.out.println("ThreadRecvDevInfo: Session TimeOUT! nRet:"+nRet);
					m_handleSession = -1;
					for (int i = 0; i < 3; i++) {
						if (m_bDevInfoRunning) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							// Stops retrying as soon as disconnDev clears the flag.
							break;
						}
						
						int res=connectDev(mIsStartVideo, false);
						Log.i(TAG, "try connect i:"+i+" connectDev res:"+res);
						if (res >= 0) {
							break;
						} else {
							if (i==2) {
								updateAVListenerInfo(CODE_INFO_CONNECT_FAIL,m_handleSession,null);
								m_bDevInfoRunning=false;
							}
						}
					}
					
				}
				if (dRecvSize[0] > 0)
				{
					pStreamIOHead.setData(DevInfoData);
					Log.i(TAG, "DevInfoData.length" + DevInfoData.length +" nRecvSize:"+dRecvSize[0]);
					dCurStreamIOType = pStreamIOHead.getStreamIOType();
					// The body size from the header replaces the requested size and must fit
					// DevInfoData.
					dRecvSize[0] = pStreamIOHead.getDataSize();
					if (dRecvSize[0] < 0 || dRecvSize[0] > DevInfoData.length)
					{
						continue;
					}
					nRet = PPPP_APIs.PPPP_Read(m_handleSession, P2PDev.CHANNEL_IOCTRL, DevInfoData, dRecvSize, -1);
					// -1 ends the thread after this packet has been handled.
					if(nRet == -1)
					{
						m_bDevInfoRunning = false;
				
					}
					
					Log.i(TAG, "-------ThreadRecvDevInfo nRet:"+nRet+"--------wgy ");
					if (dRecvSize[0] > 0)
					{
						stIOHead.setData(DevInfoData);
						Log.i(TAG, "------ThreadRecvDevInfo - stIOHead.getIOCtrlType():" + stIOHead.getIOCtrlType()+"--------");
						int nIOCtrlSize = stIOHead.getIOCtrlSize();
						// The IOCTRL head takes 4 bytes, so its payload must fit in what remains;
						// for 20 bytes received, the payload can be at most 16.
						if (nIOCtrlSize <= 0 || nIOCtrlSize > dRecvSize[0] - 4)
						{
							continue;
						}
						byte[] myDataStr = new byte[stIOHead.getIOCtrlSize()];
						System.arraycopy(DevInfoData, 4, myDataStr, 0, stIOHead.getIOCtrlSize());
						// A first payload byte of -27 is reported as 0xFFFFFFE5 with the reply
						// type instead of being parsed.
						if(myDataStr[0] == -27){
							updateAVListenerInfo(stIOHead.getIOCtrlType(),0xFFFFFFE5, "");
						}else{
						
							// Each reply is forwarded with its type as codeInfo. Most cases pass
							// the signed first payload byte as errCode and the whole payload,
							// decoded as UTF-8, as strInfo.
							switch (stIOHead.getIOCtrlType()) {
							
							case 86:
							case 146:
							case 149:
							case 155:
								if (stIOHead.getIOCtrlSize() > 0) {
									try {
										int res = myDataStr[0];
										String feedback = new String(myDataStr,"UTF-8"); // 反馈
										Log.i(TAG, "网络设置:"+res);
										updateAVListenerInfo(stIOHead.getIOCtrlType(), res, feedback);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (IOException e) {  
										e.printStackTrace();  
									}
								}								
								break;
								
							case 98:
							case 111:
							case 113:
							case 115:
							case 145:
							case 147:
							case 153:
							case 157:
							case 161:
								if (stIOHead.getIOCtrlSize() > 0) {
									try {
										int res = myDataStr[0];
										String feedback = new String(myDataStr,"UTF-8"); // 反馈
										Log.i(TAG, "ThreadRecvDevInfo feedback:"+feedback);
										updateAVListenerInfo(stIOHead.getIOCtrlType(), res, feedback);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								break;
							case 87:
								if (stIOHead.getIOCtrlSize() > 0) {
									try {
										
										String devInfo = new String(myDataStr,"UTF-8"); // 反馈
										// For type 87 errCode is always 0, and the text is the
										// whole payload.
										updateAVListenerInfo(stIOHead.getIOCtrlType(), 0, devInfo);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}								
								break;
							case 148:
							case 156:
							case 158:
							case 159:
								if (stIOHead.getIOCtrlSize() > 0) {
									try {
										
										String sdInfo = new String(myDataStr,"UTF-8"); // 反馈
										int res = myDataStr[0];
										Log.i(TAG, sdInfo);
										Log.i("设置返回状态", myDataStr[0]+"");
										updateAVListenerInfo(stIOHead.getIOCtrlType(), res, sdInfo);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}	
								break;
							case 112://获取版本信息
								if (stIOHead.getIOCtrlSize() > 0) {
									try {
										
										String ver_mac = new String(myDataStr,"UTF-8"); // 反馈
										Log.i(TAG, "ThreadRecvDevInfo GET_VERSION:"+ver_mac);
										// Fields are separated by "##", and curversion[0] is the
										// part before the first separator.
										String[] curversion=ver_mac.split("##");
										
										// The cloud check runs on this thread, so other IOCTRL
										// replies wait until it returns.
										UpgradeInfo updateInfo=InterfaceToCloud.getInstance().checkCamNewVersion(ver_mac);
										//1 表示需要更新，0 表示不需要更新
										if(updateInfo.getIsNeedUpgrade() == 1){
											
			
											// Sends download URL, MD5, file size, current version,
											// new version and description, joined with "##"; with
											// no upgrade, only current version, new version and
											// description. Other values of getIsNeedUpgrade send
											// nothing.
											String fileInfo=updateInfo.getmDownLoadUrl().get(0)+"##"+updateInfo.getMd5().get(0)+"##"
													+updateInfo.getmFileSize().get(0)+"##"
													+curversion[0]+"##"
													+updateInfo.getmUpgradeVer()+"##"+updateInfo.getVersionDes();
									
											Log.i(TAG, "update file info: " + fileInfo);
											
											updateAVListenerInfo(stIOHead.getIOCtrlType(), updateInfo.getIsNeedUpgrade(), fileInfo);
										}
										else if(updateInfo.getIsNeedUpgrade() == 0){
											
											String fileInfo=curversion[0]+"##"+updateInfo.getmUpgradeVer()+"##"+updateInfo.getVersionDes();
											updateAVListenerInfo(stIOHead.getIOCtrlType(), updateInfo.getIsNeedUpgrade(), fileInfo);
										}
									} catch (UnsupportedEncodingException ex){  
										ex.printStackTrace();
									} catch (PackageManager.NameNotFoundException e) {
	
										e.printStackTrace();
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									} 
								}
								break;
							case 99:
							case 150:
							case 151:
							case 152:
							case 154:
								if (stIOHead.getIOCtrlSize() > 0) {
									try {
										
										String net = new String(myDataStr,"UTF-8"); // 反馈
										int res = myDataStr[0];
										updateAVListenerInfo(stIOHead.getIOCtrlType(), res, net);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} 
								}	
								
								break;
							case 144:
								Log.i(TAG, "app与摄像头建立连接失败");
								// Only the first payload byte is passed on, with no text.
								updateAVListenerInfo(144, myDataStr[0], null);
								break;
							default:
								break;
							}
						}
					}					
				}
				
				
				
			}
			while (m_bDevInfoRunning);
			System.out.println("---ThreadRecvDevInfo is exit. m_bDevInfoRunning:"+m_bDevInfoRunning+"nRet:"+nRet);
		}		
    }
	
	private ThreadRecvAVData m_threadRecvVideoData = null;
	/**
	 * A non-null reference means the thread was started and not yet joined; connectDev and
	 * disconnDev use these references to avoid duplicates and to decide what to join.
	 */
	private ThreadRecvAudioData m_threadRecvAudioData=null;
	private ThreadRecvAVData m_threadRecvAVData = null;
	private ThreadPlayAudio m_threadPlayAudio = null;
	private ThreadRecvDevInfo m_threadRecvDevInfo = null;
}
