/*
 * Plays recorded media that the native jni_recoder layer delivers as Handler messages. RecHandler
 * copies audio frames and flag-prefixed video frames into buffer queues. ThreadGetAVData moves
 * them one frame at a time into play queues and pauses or resumes the native reader to keep the
 * buffers bounded. ThreadPlayAudio and ThreadPlayVideo drain the play queues into an AudioTrack
 * and into an RGB_565 Bitmap that is passed to listeners. The flags set by the public control
 * methods are polled by all three worker threads, so the call order is initAll, ConnectLocalMedia,
 * play and the other transport calls, then DisConnectLocalMedia and deinitAll.
 */
package com.zalmevik.idc.recoderplayer;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.P2PCam.VideoActivity;
import com.decoder.util.AdpcmCodec;
import com.decoder.util.H264Codec;
import com.vallelor.hisense.AVDataHead;
import com.vallelor.hisense.AVStreamHead;
import com.vallelor.hisense.jni_recoder;
import com.p2p.jalnobex.FIFO;

import java.nio.ByteBuffer;
import java.util.LinkedList;

import org.zalmevik.audioCodec.g711;

public class LocalMedia {
	private String Tag = "IDCXXX"; 
	/**
	 * Also serves as the lock for every listener add, remove and notify.
	 */
	private LinkedList<IAVRecListener> m_avlistener = new LinkedList<IAVRecListener>();    
	/**
	 * Holds the H264Codec.InitCodec result; it stays -1 until initAll runs, and any negative value
	 * makes LocalDoVideoData drop every frame.
	 */
	private static int m_nInitH264Decoder  = -1;
	/**
	 * Static, so a single flag covers every LocalMedia instance; initAudioDev sets it and
	 * deinitAudioDev clears it.
	 */
	private static boolean m_bInitAudio = false;
    /**
     * While true, the video thread discards frames until one arrives with flag byte 0; play, stop,
     * next, last and the end-of-file check set it back to true.
     */
    boolean bFirstFrame_video = true;
    
    /**
     * Gates both play threads; stop, pause, DisConnectLocalMedia and the video thread's
     * end-of-file check clear it.
     */
    private boolean m_bRunning = false;
    /**
     * Play queues: filled only by ThreadGetAVData and drained by the two play threads.
     */
    private FIFO m_FiFoAudio = new FIFO();
    
    private FIFO m_FiFoVideo = new FIFO();
    /**
     * Buffer queues: filled by RecHandler on the handler's thread and drained by ThreadGetAVData.
     */
    private FIFO m_FiFoAudioBuffer = new FIFO();
    private FIFO m_FiFoVideoBuffer = new FIFO();
    
    private AudioTrack m_AudioTrack = null;
    private g711 mG711 = new g711();
    private ThreadPlayAudio m_threadPlayAudio = null;
    private ThreadPlayVideo m_threadPlayVideo = null;
    private ThreadGetAVData m_ThreadGetAVData = null;
    /**
     * Volatile because three worker threads poll it as their loop condition.
     */
    private volatile boolean m_bExitThreads = false;
    /**
     * Replaced by the FPS value from a media-info message; it is used only to turn total time into
     * VideoTotalFrame.
     */
    private int VideoFps = 15;
    private boolean m_isPause = false;
    private int DataVideoIsNull = 0;
    /**
     * Remembers whether ThreadGetAVData has paused the native reader, so AVPause and AVDoPlay are
     * issued only on a change of state.
     */
    private boolean BufferIsFullAndIsPause = false;
    /**
     * Placeholder until a media-info message arrives; the video thread reports "STOP" once
     * VideoPlayedFrame reaches it.
     */
    private long VideoTotalFrame = 10000;
    private long VideoPlayedFrame = 0;
    
    /**
     * Capacity of the video work buffers; it also caps width*height*2 for a decoded frame.
     */
    public static final int MAX_FRAMEBUF = 2000000;
    public LocalMedia(){
    	
    }
    
    /**
     * Starts the native process and the three worker threads; a thread already held is not started
     * again, so a second call adds no threads.
     */
    public int ConnectLocalMedia(){
    	
    	//local media
		jni_recoder.StartProcess();
		// Must be cleared before the threads start, or their loops would exit immediately after an
		// earlier disconnect.
		m_bExitThreads = false;
		
		if(m_threadPlayAudio == null){
			m_threadPlayAudio = new ThreadPlayAudio();
			m_threadPlayAudio.start();
		}
		
		if(m_threadPlayVideo == null){
			m_threadPlayVideo = new ThreadPlayVideo();
			m_threadPlayVideo.start();
		}

		if(m_ThreadGetAVData == null){
			m_ThreadGetAVData = new ThreadGetAVData();
			m_ThreadGetAVData.start();
		}	
    	
    	return 0;
    }
    
    public int DisConnectLocalMedia(){
    	
    	// Idles the play threads before the exit flag is raised and the queues are cleared.
    	m_bRunning = false;
    	
    	//local media
    	jni_recoder.CloseProcess();
    	m_bExitThreads = true;
    	
    	this.m_FiFoAudioBuffer.removeAll();
    	this.m_FiFoVideoBuffer.removeAll();
    	
		// The threads are never interrupted, so each join waits until that loop next checks
		// m_bExitThreads, at most one sleep of up to about 100 ms.
		if(m_threadPlayAudio != null){
			if(m_threadPlayAudio.isAlive()){
				try {
					m_threadPlayAudio.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		m_threadPlayAudio = null;
		// The device is released only after the audio thread has ended, because that thread writes
		// to m_AudioTrack.
		deinitAudioDev();
		
		if(m_threadPlayVideo != null){
			if(m_threadPlayVideo.isAlive()){
				try {
					m_threadPlayVideo.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		m_threadPlayVideo = null;
		
		if(m_ThreadGetAVData != null){
			if(m_ThreadGetAVData.isAlive()){
				try {
					m_ThreadGetAVData.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		m_ThreadGetAVData = null;	
		
    	return 0;
    }
    
    /**
     * Clears all four queues so no frame from an earlier file is played, and resets the played
     * count that drives end-of-file detection.
     */
    public void play(String filename){
    	m_FiFoVideoBuffer.removeAll();
    	m_FiFoAudioBuffer.removeAll();
    	m_FiFoVideo.removeAll();
    	m_FiFoAudio.removeAll();
    	m_isPause = false;
    	m_bRunning = true;
        bFirstFrame_video = true;
    	VideoPlayedFrame = 0;
    	jni_recoder.AVPlay(filename);
    }
    
    /**
     * Clears the queues and stops both play threads; the audio thread then releases the device on
     * its next idle pass.
     */
    public void stop(String filename){
    	m_FiFoVideoBuffer.removeAll();
    	m_FiFoAudioBuffer.removeAll();
    	m_FiFoVideo.removeAll();
    	m_FiFoAudio.removeAll();
    	m_isPause = false;
    	m_bRunning = false;
        bFirstFrame_video = true;
    	jni_recoder.AVStop(filename);
    }
    /**
     * Keeps the queues, so redo resumes with the frames already buffered.
     */
    public void pause(String filename){
    	m_isPause = true;
    	m_bRunning = false;
    	jni_recoder.AVPause(filename);
    }   
    public void redo(String filename){
    	m_isPause = false;
    	m_bRunning = true;
    	jni_recoder.AVDoPlay(filename);
    }
    public void seek(String filename, int percent){
		m_FiFoVideoBuffer.removeAll();
		m_FiFoAudioBuffer.removeAll();
		m_FiFoVideo.removeAll();
		m_FiFoAudio.removeAll();
    	m_isPause = false;
    	m_bRunning = true;
    	// Estimates the new position from the frame total: with VideoTotalFrame 1800 and percent
    	// 50, VideoPlayedFrame becomes 900.
    	VideoPlayedFrame = VideoTotalFrame * percent / 100;
    	jni_recoder.AVSeek(filename,percent);
    }
    public void next(String filename){
    	m_FiFoVideoBuffer.removeAll();
    	m_FiFoAudioBuffer.removeAll();
    	m_FiFoVideo.removeAll();
    	m_FiFoAudio.removeAll();
    	m_isPause = false;
    	m_bRunning = true;
    	bFirstFrame_video = true;
    	VideoPlayedFrame = 0;
    	jni_recoder.AVPlayNext(filename);
    }
    public void last(String filename){
    	m_FiFoVideoBuffer.removeAll();
    	m_FiFoAudioBuffer.removeAll();
    	m_FiFoVideo.removeAll();
    	m_FiFoAudio.removeAll();
    	m_isPause = false;
    	m_bRunning = true;
    	bFirstFrame_video = true;
    	VideoPlayedFrame = 0;
    	jni_recoder.AVPlayLast(filename);
	}
    
    /**
     * Must run before playback: the decoder result gates every video decode, and the handler is
     * where the native layer posts its frames.
     */
    public int initAll(){
    	final int nRet = 0; 
    	
    	//初始化H264解码器
		m_nInitH264Decoder = H264Codec.InitCodec((byte)1);
		
		//init local
		mRecHandler = new RecHandler();
		jni_recoder.SetHandler(mRecHandler);

    	return nRet;
    }
    
    public int deinitAll(){
    	final int nRet = 0;
    	
		// Unregistering the handler first stops further native callbacks from reaching a decoder
		// that is about to be released.
		mRecHandler = null;
		jni_recoder.SetHandler(mRecHandler);
		
		H264Codec.UninitCodec();
    	
    	return nRet;
    }
    
    /**
     * Ignores null, and ignores a listener that is already registered (compared with equals).
     */
    public void regAVListener(IAVRecListener listener)
	{
		synchronized(m_avlistener)
		{
			if (listener == null)
			{
				return;
			}
			
			if (m_avlistener.contains(listener))
			{
				return;
			}
			
			m_avlistener.addLast(listener);
		}
		return;
	}

/**
 * Removes the first entry that is the same object (compared with ==); a listener that is not
 * registered is ignored.
 */
public void unregAVListener(IAVRecListener listener)
{
	synchronized(m_avlistener)
	{
		if (listener == null || m_avlistener.isEmpty())
		{
			return;
		}
		for (int i = 0; i < m_avlistener.size(); i++)
		{
			if (m_avlistener.get(i) == listener)
			{
				m_avlistener.remove(i);
				return;
			}
		}
	}
}

/**
 * Runs on the calling thread, either the video thread or the handler's thread, while the list lock
 * is held, so each listener must return quickly.
 */
private void updateAVListenerInfo(int codeInfo, int errCode, String strInfo)
{
	synchronized(m_avlistener)
	{
		for (int i = 0; i < m_avlistener.size(); i++)
		{
			IAVRecListener curListener = m_avlistener.get(i);
			curListener.updateAVInfo(codeInfo, errCode, strInfo);
		}
	}
	return;
}

/**
 * Passes the same Bitmap object for every frame; it is overwritten by the next frame and recycled
 * when the frame size changes.
 */
private void updateAVListenerVFrame(Bitmap bmp)
{
	synchronized(m_avlistener)
	{
		for (int i = 0; i < m_avlistener.size(); i++)
		{
			IAVRecListener curListener = m_avlistener.get(i);
			curListener.updateVFrame(bmp);
		}
	}
	return;
}

    //add audio stream moden for initiating sound card
    public synchronized boolean initAudioDev(int sampleRateInHz, int channel, int dataBit )
    {
    	// Creates and starts a streaming AudioTrack and returns true only if this call created it;
    	// if the device is already up it returns false without changes.
    	boolean bRet = false;
    	
    	if (m_bInitAudio == false)
        {
    		int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    		
    		// A channel value of 1 selects stereo and any other value selects mono; a dataBit
    		// value of 1 selects 16-bit PCM and any other value selects 8-bit.
    		if(channel == 1){
    			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    		}else{
    			channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    		}
    		
    		int audioFormat = AudioFormat.ENCODING_PCM_8BIT;

    		if(dataBit == 1){
    			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    		}else{
    			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
    		}
    		
            // The platform minimum is used as the track's buffer size, so each write blocks until
            // the track has room.
            int mMinBufSize = AudioTrack.getMinBufferSize(sampleRateInHz,channelConfig,audioFormat); 
            System.out.println("--audio, mMinBufSize="+ mMinBufSize);
            // A bad parameter combination is reported as an error code, and the method returns
            // false without creating a track.
            if (mMinBufSize == AudioTrack.ERROR_BAD_VALUE || mMinBufSize == AudioTrack.ERROR)
            {
                return (bRet == true);
            }
            
            try
            {
	            m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,                    
	                                          sampleRateInHz,
	                                          channelConfig,
	                                          audioFormat,
	                                          mMinBufSize,
	                                          AudioTrack.MODE_STREAM);
            }
            catch(IllegalArgumentException iae)
            {
            	iae.printStackTrace();
            	return bRet;
            }

            // Started at once so that streamed writes play as they arrive.
            m_AudioTrack.play();
            m_bInitAudio = true;
            bRet = true;
        }
    	
    	return bRet;
    }
    


    /**
     * Does nothing unless initAudioDev succeeded; afterwards the next initAudioDev call can create
     * a new track.
     */
    public synchronized void deinitAudioDev()
    {
    	if (m_bInitAudio)
    	{
            if (m_AudioTrack != null)
            {
            	m_AudioTrack.stop();
            	//在反初始化方法中调用
            	m_AudioTrack.release();
            	m_AudioTrack = null;
            }
            
            m_bInitAudio = false;
    	}

    }

	// moves one buffered video frame to the play queue when the play queue runs low
	public void ReadVideoData(){
		// Tops up the play queue only when it holds 4 items or fewer, one frame per call, which
		// keeps latency low while the buffer absorbs bursts.
		if(m_FiFoVideo.getCount() <= 4){
			if(m_FiFoVideoBuffer.isEmpty() == false){
				byte[] VideoBufferData = m_FiFoVideoBuffer.removeHead();
				if(VideoBufferData != null){
					int size = VideoBufferData.length;
					m_FiFoVideo.addLast(VideoBufferData, size);
				}
			}
		}		
	}
	
	// moves one buffered audio frame to the play queue when the play queue runs low
	public void ReadAudioData(){
		if(m_FiFoAudio.getCount() <= 4){
			if(m_FiFoAudioBuffer.isEmpty() == false){
				byte[] AudioBufferData = m_FiFoAudioBuffer.removeHead();
				if(AudioBufferData != null){
					int size = AudioBufferData.length;
					m_FiFoAudio.addLast(AudioBufferData, size);
				}
			}
		}
	}

    class ThreadPlayAudio extends Thread{
        public static final int G711_DECODE_BYTE_SIZE = 320;
        public static final int ADPCM_ENCODE_BYTE_SIZE = 160;
        public static final int ADPCM_DECODE_BYTE_SIZE = 640;
        public static final int G711_ENCODE_BYTE_SIZE = 160;
        /**
         * 25600 bytes; it sizes pRaw and bounds how much decoded audio one write can hold.
         */
        public static final int MAX_AUDIOBUF = 1024*25;
        byte[] pRaw = new byte[MAX_AUDIOBUF];
        byte[] bufTmp = new byte[640];
        AVDataHead stFrameHead = new AVDataHead();
        @Override
		public void run() {
        	byte[] g_bytAudioData=new byte[1];
        	boolean bFirst = true;
        	boolean bRet = false;        
        	
        	// Drops any audio left from before the thread started.
        	m_FiFoAudio.removeAll();
        	g_bytAudioData[0]=0;    
        	while(!m_bExitThreads)
			{    		 
        		if(m_bRunning == false){
        			try 
					{
						Thread.sleep(20);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
        			// After playback has stopped, the device is released once and bFirst is set,
        			// so the next frame creates a new track.
        			if(bFirst == false)
        			{
        				deinitAudioDev();
        				bFirst = true;
        			}
        			continue;
        		}	      	
				if(m_FiFoAudio.isEmpty() || m_isPause){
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
				
				g_bytAudioData = m_FiFoAudio.removeHead();
								
                if(g_bytAudioData == null)
                {
                    continue;
                }
                

                // The device is opened lazily on the first frame, with 8000 Hz, channel 0 (mono)
                // and dataBit 1 (16-bit).
                if(bFirst == true)
                {
                    bFirst = false;
                    bRet = false;

                    bRet = initAudioDev(8000, 0, 1);
                    if(bRet == true){                    	
                    	m_AudioTrack.play();
                    }
                   
                    System.out.println("--initAudioDev(.)="+ bRet);
                    
                }
                
                m_FiFoAudio.getSize();
                // Each audio frame carries a 16-byte header; a shorter frame is skipped.
                int nAudioDataSize = g_bytAudioData.length - 16;
                if(nAudioDataSize < 0)
                {
                    continue;
                }
     
                // drop the 16-byte frame header
                System.arraycopy(g_bytAudioData, 16, g_bytAudioData, 0, nAudioDataSize);
                long t_start = System.currentTimeMillis();
            	// The payload is always passed with the code 0x4ff, so it is written as PCM.
            	myDoAudioData(0x4ff, g_bytAudioData, nAudioDataSize);
            	// Paces output to one frame per 1000/12 = 83 ms: if the write took 30 ms, the
            	// thread sleeps 53 ms; if it took 83 ms or more, there is no sleep.
            	long time = 1000/12 - (System.currentTimeMillis()-t_start);
            	if(time > 0){
            		try 
					{
						Thread.sleep(time);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
            	}
			}
        }

       
		/**
		 * Writes one frame's audio to m_AudioTrack, decoding it first when the codec code requires
		 * it; an unknown code writes nothing.
		 */
		private void myDoAudioData(int nCodecID, byte[] bytAudioData, int nAudioDataSize)
        {
            switch (nCodecID)
            {
	            case 0x4ff://PCM
	            {
	            	int nOffset = 0;
	            	while(nOffset < nAudioDataSize){
	            		// Writes in slices no larger than pRaw: a 30000-byte frame goes out as
	            		// 25600 bytes and then 4400 bytes.
	            		final int nSize = Math.min(nAudioDataSize - nOffset, pRaw.length);
	            		System.arraycopy(bytAudioData, nOffset, pRaw, 0, nSize);
	            		m_AudioTrack.write(pRaw, 0, nSize);
	            		nOffset += nSize;
	            	}
	            	break;
	            }
	            case 0x500://ADPCM
	            {
	            	// Each 160-byte ADPCM block decodes to 640 bytes, capped at 25600/640 = 40
	            	// blocks; a 480-byte frame gives 3 blocks and one 1920-byte write, and a
	            	// leftover of fewer than 160 bytes is not decoded.
	            	final int nCount = Math.min(nAudioDataSize/ADPCM_ENCODE_BYTE_SIZE, MAX_AUDIOBUF/ADPCM_DECODE_BYTE_SIZE);
	            	int nSize = 0;
	            	for(int i=0; i<nCount; i++){
	            		final int nLeft = nAudioDataSize -i * ADPCM_ENCODE_BYTE_SIZE;
	            		// From the second block on, the unread data is shifted left by 160 bytes,
	            		// so the next block always starts at index 0.
	            		System.arraycopy(bytAudioData, i > 0 ? ADPCM_ENCODE_BYTE_SIZE : 0, bytAudioData, 0, nLeft);
	                	
	                	AdpcmCodec.decode(bytAudioData, ADPCM_ENCODE_BYTE_SIZE,  bufTmp);
	                	System.arraycopy(bufTmp, 0, pRaw, nSize, ADPCM_DECODE_BYTE_SIZE);
	                	
	                	nSize += ADPCM_DECODE_BYTE_SIZE;
	            	}
	                
	                m_AudioTrack.write(pRaw, 0, nSize);
	                
	            	break;
	            }
	            case 0x504:
	            {
    				Log.i("IDCXXX", "CODECID_A_G711 decode....");
    				int nSize;
    				// The input is capped at 25600/(320/160) = 12800 bytes, so output at twice the
    				// input size still fits pRaw.
    				nSize = mG711.g711Decode(pRaw, bytAudioData, Math.min(nAudioDataSize, MAX_AUDIOBUF / (G711_DECODE_BYTE_SIZE / G711_ENCODE_BYTE_SIZE)));
                    if(nSize > 0){
    		            m_AudioTrack.write(pRaw, 0, nSize);
                    }
	            	break;
	            }
	            case 0x503:
	            default:
	            {	     
	            	break;
	            }
            }
        }

    } 
    
    /**
     * Decodes video frames from the play queue on its own thread, converts them to an RGB_565
     * Bitmap, and hands each result to listeners.
     */
    class ThreadPlayVideo extends Thread {
		byte[] pAVData = new byte[MAX_FRAMEBUF];
        int[] nRecvSize = new int[1];
        
		int nRet = 0;
		int[] out_4para = new int[4];
		byte[] out_bmp565 = new byte[MAX_FRAMEBUF];

		int bmpWidth = 0;
		int bmpHeight = 0;
		//RGB_565 - bmp
        int bmpSizeInBytes = 0;
        Bitmap bmpLast = null;
       
        byte[] bmpBuff = new byte[MAX_FRAMEBUF];
        ByteBuffer bytBuffer = ByteBuffer.wrap(bmpBuff);
        
    	long Frame_P_Time = 1000/LocalMedia.this.VideoFps;
    	long Frame_I_Time = 1000/LocalMedia.this.VideoFps;
        AVStreamHead pStreamIOHead = new AVStreamHead();
        AVDataHead stFrameHead = new AVDataHead();
        
		@Override
		public void run() {
        	byte[] g_bytVideoData=new byte[1];
        	m_FiFoVideo.removeAll();
        	g_bytVideoData[0]=0;    
			while(!m_bExitThreads)
			{
				// Idles while stopped or paused, leaving queued frames in place.
				if(m_bRunning == false || m_isPause == true){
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

				if(m_FiFoVideo.isEmpty()){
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

				// Once the played count reaches the total, listeners get 1002 with "STOP" and
				// playback stops; the frame in hand is still decoded in this pass.
				if(LocalMedia.this.VideoPlayedFrame >= LocalMedia.this.VideoTotalFrame){
					LocalMedia.this.updateAVListenerInfo(1002, 0, "STOP");
					LocalMedia.this.m_bRunning = false;
					LocalMedia.this.bFirstFrame_video = true;
					Log.i(Tag,"m_bRunning = false");
				}
				DataVideoIsNull = 0;
				int flag = 0;
				
				g_bytVideoData = m_FiFoVideo.removeHead();

                if(g_bytVideoData == null){
                    continue;
                }         
                // Byte 0 is the I/P flag that RecHandler prepends; the rest is the frame with its
                // 16-byte header.
                int nVideoDataSize = g_bytVideoData.length-1;
                if(nVideoDataSize < 0){
                    continue;
                }
				LocalMedia.this.VideoPlayedFrame ++ ;
                byte[] Video = new byte[nVideoDataSize];

                flag = g_bytVideoData[0];
                System.arraycopy(g_bytVideoData, 1, Video, 0, nVideoDataSize);
                long t_start = System.currentTimeMillis();
                LocalDoVideoData(Video, nVideoDataSize, flag);
                long t_end = System.currentTimeMillis();
                int decodetime = (int)(t_end-t_start);
                // Paces decoding to one frame per 100 ms at most, regardless of VideoFps: a 30 ms
                // decode is followed by a 70 ms sleep.
                if(decodetime < 100){
                    try {
                    	Thread.sleep(100 - decodetime);
                    } 
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
			}
		}

		/**
		 * Parses the 16-byte header, checks the declared sizes, resizes the target bitmap if
		 * needed, decodes the payload and notifies listeners.
		 */
		private void LocalDoVideoData(byte[] pAVData, int nAVDataSize ,int flag){
			// Rejects a frame too short to hold the 16-byte header.
			if(nAVDataSize < 16 || nAVDataSize > pAVData.length){
				return;
			}
            stFrameHead.setData(pAVData);
			if(m_nInitH264Decoder < 0)
			{
				return;
			}
			// decoding starts only with a frame flagged 0
			if(bFirstFrame_video && flag != 0){
				return;
			}
			// After the first accepted frame, later frames of either flag are decoded until
			// bFirstFrame_video is set again.
			bFirstFrame_video = false;
			int nFrameSize = stFrameHead.getDataSize();
			// The declared payload size must fit in what follows the header, or the frame is
			// dropped.
			if(nFrameSize < 0 || nFrameSize > nAVDataSize - 16){
				return;
			}
			// A new bitmap is made only for a size that fits MAX_FRAMEBUF: 1280x720x2 = 1,843,200
			// bytes is accepted, but 1920x1080x2 = 4,147,200 bytes is rejected and the previous
			// size is kept.
			if(bmpWidth != stFrameHead.getWidth() 
					|| bmpHeight != stFrameHead.getHeight()){
				if(stFrameHead.getWidth() > 0 && stFrameHead.getHeight()>0
						&& (long)stFrameHead.getWidth() * stFrameHead.getHeight() * 2 <= MAX_FRAMEBUF){
					bmpWidth = stFrameHead.getWidth();
					bmpHeight = stFrameHead.getHeight();
					if(bmpLast != null){
						bmpLast.recycle();
						bmpLast = null;
					}	        	
					bmpLast = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.RGB_565);                                                                                                            
				}   
			}
			
    		// Moves the payload to index 0 so the decoder reads from the start of the array.
    		System.arraycopy(pAVData, 16, pAVData, 0, nAVDataSize - 16);
    		bmpSizeInBytes = bmpWidth * bmpHeight * 2;
            // The decoder writes RGB_565 pixels into out_bmp565; only a positive result with a
            // bitmap present updates the picture.
            int ret = VideoActivity.frameDecodeFast(pAVData, nFrameSize, out_bmp565);
    		if(ret > 0 && bmpLast != null){ 			
    			//update the frame 
    			bytBuffer = ByteBuffer.wrap(out_bmp565, 0, bmpSizeInBytes);	
    			System.arraycopy(out_bmp565, 0, bmpBuff, 0, bmpSizeInBytes);
            	bytBuffer.rewind();
            	bmpLast.copyPixelsFromBuffer(bytBuffer);
            	updateAVListenerVFrame(bmpLast);
    		}  
		}
	}
    /**
     * Keeps the play queues topped up and limits buffering by pausing and resuming the native
     * reader.
     */
    class ThreadGetAVData extends Thread {
    	
    	byte[] AudioBufferData = null;
    	
    	int size = 0;
    	
		@Override
		public void run() {
			while(!m_bExitThreads){
				// Hysteresis: the reader pauses once more than 20 audio frames are buffered, and
				// resumes when either buffer falls below 8 frames.
				if(m_FiFoAudioBuffer.getCount()>20){
					if(BufferIsFullAndIsPause == false)  
					jni_recoder.AVPause("");
					BufferIsFullAndIsPause = true;
				}else{
					if(m_FiFoAudioBuffer.getCount()<8 || m_FiFoVideoBuffer.getCount()<8){
						if(BufferIsFullAndIsPause == true)
						jni_recoder.AVDoPlay("");
						BufferIsFullAndIsPause = false;
					}
				}
				try{
					// Each 80 ms cycle moves at most one video frame and one audio frame into the
					// play queues.
					Thread.sleep(80);
				}catch(InterruptedException e1){
					e1.printStackTrace();
				}
				ReadVideoData();

				ReadAudioData();   				
			}
		}
	}
    /*由jni_recoder注册并回调*/
    static RecHandler mRecHandler = null;
    /**
     * Created without a Looper argument in initAll, so it handles native messages on the Looper of
     * the thread that called initAll.
     */
    class RecHandler extends Handler{
		public RecHandler(){
			super();
		}
		public RecHandler(Looper L){
			super(L);
		}

		@Override
		public void handleMessage(Message msg){
			Bundle mBundle = new Bundle();
			mBundle =  msg.getData();
			int type = msg.what;
			int datasize = 0;
			byte[] data = null;
			switch(type){
			case 0://audio data
				datasize = mBundle.getInt("DataSize");
				data = mBundle.getByteArray("Data");
				// Drops a message with no data or with a size outside the array.
				if(data == null || datasize < 0 || datasize > data.length){
					break;
				}
				m_FiFoAudioBuffer.addLast(data, datasize);
				Log.i(Tag,"FiFo Audio count is:" + m_FiFoAudioBuffer.getCount());
				break;
			case 1://video data - I frame
			case 2://video data - P frame
				datasize = mBundle.getInt("DataSize");
				data = mBundle.getByteArray("Data");
				if(data == null || datasize < 0 || datasize > data.length){
					break;
				}
			
				byte[] dataVideo_Flag = new byte[datasize + 1];
				
				if(type == 2){
					if(m_FiFoVideoBuffer.getCount() > 80){
						Log.i(Tag,"count large than 80,drop P frame!!!");
						break;
					}
					dataVideo_Flag[0] = 1;//P frame
				}else if(type == 1){
					dataVideo_Flag[0] = 0;//I frame
				}	
				System.arraycopy(data, 0, dataVideo_Flag, 1, datasize);				
				m_FiFoVideoBuffer.addLast(dataVideo_Flag, (datasize + 1));

				Log.i(Tag,"FiFo Video count is:" + m_FiFoVideoBuffer.getCount() + ",size is:" + m_FiFoVideoBuffer.getSize());
				break;           

			case 4://media info
				//get info from messages
				String fps = mBundle.getString("FPS");
				// Integer.parseInt throws on a missing or non-numeric value, and that exception
				// would surface on the handler's thread.
				LocalMedia.this.VideoFps = Integer.parseInt(fps) ; 
				String time = mBundle.getString("TotalTime");
				// Listeners receive code 1001 with the raw TotalTime string before it is parsed.
				LocalMedia.this.updateAVListenerInfo(1001, 0, time);
				int Vtotaltime = Integer.parseInt(time);
				// The frame total is TotalTime multiplied by FPS: "120" and "15" give 1800, the
				// value that the end-of-file check and seek use.
				LocalMedia.this.VideoTotalFrame = (long) Vtotaltime * LocalMedia.this.VideoFps;
			default:
				break;
			}
		}
	};

	
}
