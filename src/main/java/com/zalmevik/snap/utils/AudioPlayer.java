/*
 * Plays raw audio resources through one shared MediaPlayer held by a lazily created singleton.
 * play(context, id) resets the player, loads the resource and prepares it asynchronously; the
 * prepared listener sets mIsPrepared and starts playback. The no-argument play() starts only once
 * preparation is done, and the other methods pass straight through to the MediaPlayer.
 */
package com.zalmevik.snap.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;

/**
 * 播放原始音频资源的单例播放器
 */
public class AudioPlayer {
	protected static final String				TAG = "KaolaUtils";
	
	// 播放器事件相关定义
	public static final int 					MSG_KAOLAPLAYER_PREPARED = 5000;
	/**
	 * Event codes run in sequence from 5000, so PREPARED is 5000 and PAUSE is 5006.
	 */
	public static final int 					MSG_KAOLAPLAYER_COMPLETION = MSG_KAOLAPLAYER_PREPARED + 1;
	public static final int 					MSG_KAOLAPLAYER_NOTIFY_PLAYINGINFO = MSG_KAOLAPLAYER_PREPARED + 2;
	public static final int 					MSG_KAOLAPLAYER_NEWS_CHANGE = MSG_KAOLAPLAYER_PREPARED + 3;
	public static final int 					MSG_KAOLAPLAYER_GET_ALBUM_COVER = MSG_KAOLAPLAYER_PREPARED + 4;	
	public static final int						MSG_KAOLAPLAYER_PLAY = MSG_KAOLAPLAYER_PREPARED + 5;
	public static final int						MSG_KAOLAPLAYER_PAUSE = MSG_KAOLAPLAYER_PREPARED + 6;

	private Context 							mContext = null;
	private Handler 							mHandler = null;	
	private MediaPlayer 						mMp = null;
	private int 								mCurNewsPos = 0;
	private String 								mPlayUrl = null;
	private boolean								mIsPrepared = false;
	
	private static AudioPlayer 					singleton = null;
	
	private AudioPlayer(){
		mMp = new MediaPlayer();	
	}
	
	/**
	 * Created on the first call, after which every caller shares the same MediaPlayer.
	 */
	public static AudioPlayer getInstance(){
		if (singleton == null)
			singleton = new AudioPlayer();
		return singleton;
	}
	
	public void setContext(Context context, Handler handler){
		this.mContext = context;
		this.mHandler = handler;
	}
		
	public void play(Context context, int dataSourceID) {		
		try {
			this.mContext = context;
			// Resetting returns the player to its idle state, so a new data source can be set even
			// while an earlier sound is playing.
			mMp.reset();
			AssetFileDescriptor fileDesc = mContext.getResources().openRawResourceFd(dataSourceID);		
			if(fileDesc != null){		
				mMp.setDataSource(fileDesc.getFileDescriptor(), fileDesc.getStartOffset(),fileDesc.getLength());
				// MediaPlayer takes the descriptor during setDataSource, so it can be closed right
				// after that call returns.
				fileDesc.close();
			}
			mIsPrepared = false;
			mMp.prepareAsync();

			mMp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback starts only from here, because the prepared flag is cleared before
					// prepareAsync and set again only in this listener.
					mIsPrepared = true;
					play();
				}
			});			
			mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
		}
		catch (Exception e) {
			// Any failure, such as an unknown resource ID, is printed and dropped, so the caller
			// gets no error and hears no sound.
			e.printStackTrace();
		}		
		
	}
	
	public void play(){
		if(mIsPrepared){
			mMp.start();
		}
	}
	
	public void playPos(int pos){
		mIsPrepared = false;
		mCurNewsPos = pos;
		play();
	}
	
	public void pause(){
		mMp.pause();
	}
	
	public void stop(){
		mMp.stop();
	}
	
	public void reset(){
		mMp.reset();
	}
	
	public boolean isPlaying(){
		boolean ret = false;
		// MediaPlayer.isPlaying throws IllegalStateException in some states, for example after
		// release; that case returns false here.
		try {
			ret = mMp.isPlaying();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public int getCurNewsPos(){
		return mCurNewsPos;
	}
	
	
	public int getDuration(){
		return mMp.getDuration();
	}
	
	public int getCurrentPosition(){
		return mMp.getCurrentPosition();
	}
	
	public void release(){
		mMp.release();
	}	
	
	/**
	 * Sends content as the message object, or an empty message when content is null, and does
	 * nothing when the handler is null.
	 */
	private void sendMessage(Handler handler, int msg, String content){
		if(handler != null){
			if(content != null){
				handler.obtainMessage(msg, content).sendToTarget();
			}
			else {
				handler.sendEmptyMessage(msg);
			}
		}
	}
}
