/*
 * Plays one recorded video or shows one picture full screen, and steps through the nested list of
 * recordings passed in by the launching intent. onCreate reads the intent extras and finds the
 * current file's group and item position; onStart creates the player, and playback then starts
 * either from the first-run hint dialog or from the surface callback. Once playback starts, a
 * Timer posts a message every second to updateBarHandler, which moves the seek bar from the
 * MediaPlayer position; the string playerState decides which player calls each control may make.
 * Taps toggle the overlay menu, and vertical or horizontal swipes go through RecHandler to change
 * volume or seek. EffectInVisiableHandler hides the menu ten seconds after the last reset; with
 * Fileflag at 0 the local MediaPlayer branches run, and the REMOTE branches drive DeviceIO and
 * AVPlayBackCtrl instead.
 */
package com.zalmevik.idc.recoderplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.idc.recoderplayer.loadbitmap.BitmapUntil;
import com.zalmevik.snap.playback.PlaybackGridInfoItem;
import com.zalmevik.snap.playback.PlaybackListInfoItem;
import com.vallelor.hisense.AVPlayBackCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecPlayer extends Activity implements IAVRecListener, View.OnTouchListener {
	
	/***************************************************** 定义区域 ***********************************************************/	
	public String TAG = "IDCXXX";
	/**
	 * Created only in the REMOTE branch of InitPlayerDevice, and read only by the other REMOTE
	 * branches and by RecHandler's connected case.
	 */
	private DeviceIO mCurCamera; // 用于接收多媒体播放的视频/音频/命令类
	/**
	 * Bound to mCurCamera through SetInterface; every REMOTE branch of the Play, Pause, Continue,
	 * Stop, Seek, Next and Last methods goes through it.
	 */
	private AVPlayBackCtrl mAVPlayBackCtrl;
	private RecMonitor mRecMonitorView; // 播放视频的容器
	private ImageView mRecMonitorImageView;
	/**
	 * Auto-hide timer: resetTime drops any pending MSG_TIMER_CNT and posts a new one ten seconds
	 * ahead, so the menu hides ten seconds after the last reset.
	 */
	private EffectInVisiableHandler mtimeHandler;
	/**
	 * Built in onStart by initHandler; onTouchEvent and updateAVInfo post swipe and device
	 * messages to it, so it has to exist before they run.
	 */
	private RecHandler mRecHandler; // 消息句柄
	private SurfaceView mSurfaceView;
	private View controlsView;
	private SeekBar mSeekBar;
	private Button mBtnLock;
	private Button mBtnVoice;
	private Button mBtnLast;
	private Button mBtnPlay;
	private Button mBtnNext;
	private Button mBtnDownload;
	private Button mBtnDelete;
	private TextView mTextViewBegin;
	private TextView mTextViewEnd;
	private VerticalSeekBar mVerSeekbar;
	private Button mBackTo;
	private Button mSwitchTo;
	
	/**
	 * Touch-down point of the current gesture; each move event measures its distance from here,
	 * not from the previous move.
	 */
	private float OnePoint_StartX = 0;
	private float OnePoint_StartY = 0;
	private float OnePoint_EndX = 0;
	private float OnePoint_EndY = 0;
	/**
	 * Volume captured on ACTION_DOWN, so a vertical swipe sets the volume relative to where the
	 * gesture began instead of adding up over move events.
	 */
	private int mSwipeStartVolume = 0;
	/**
	 * Seek bar position captured on ACTION_DOWN; horizontal swipes offset from this baseline.
	 */
	private int mSwipeStartProgress = 0;
	private ProgressDialog progressDialog = null;
	private AudioManager mAudioManager;

    /**
     * True while unlocked, meaning the delete button is enabled; the lock button flips it.
     */
    private boolean LockTriggle=true;
	/**
	 * Message code for RecHandler's connecting dialog; code 3 later dismisses that dialog.
	 */
	private final int MOBILE_QUERY = 1;
	
	/**
	 * Mirrors the last menudisplay call: true after showing the menu, false after hiding it by tap
	 * or timeout.
	 */
	private boolean mSeekbarIsVisible = false;
	/**
	 * Selects the player: 0 takes the local MediaPlayer branches, REMOTE takes the device
	 * branches; nothing in this class assigns it.
	 */
	private int Fileflag=0;
	private int REMOTE =1;

	private TextView ctrlTime;
	/**
	 * Duration of the current video in milliseconds, loaded on the first progress tick after a
	 * file change and zeroed by StopPlayer; it is the upper clamp for swipe seeking.
	 */
	private int totalcount=0;
	/**
	 * True while a MyTimerTask is scheduled; it keeps onPrepared from scheduling a second task and
	 * tells StopPlayer to cancel the running one.
	 */
	private boolean Handlerpost=false;
	/**
	 * One Timer for the whole activity; setTimer schedules tasks on it, cancelTimer cancels only
	 * the task, and onDestroy cancels the Timer itself.
	 */
	private Timer mTimer;
	private MyTimerTask mTimerTask;
	private View controlsSeekBar;
	/**
	 * 1 while the vertical volume bar is shown; each path that hides the menu or shows a picture
	 * also hides the bar and sets this back to 0.
	 */
	private int vseekbar=0;
	/**
	 * The back button needs two presses to exit: the first sets this to 1, and nothing in this
	 * class sets it back.
	 */
	private int mIsExit=0;
	private int mVolNow=0;
	/**
	 * Maximum of STREAM_MUSIC; it is both the vertical bar's range and the clamp for swipe volume.
	 */
	private int maxVolume=0;
	
	private RelativeLayout mFileList;
	private RelativeLayout mMenuList;
	private ImageView iv_playback;
	private TextView tv_playback;
	private ListView listView;
	private PlaybackViewAdapter mPlaybackViewAdapter;
	/**
	 * True while the file drawer is slid in; the back key closes the drawer first instead of
	 * leaving.
	 */
	private boolean isFileListShow = false;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private TextView mCamName;
	/**
	 * First-run counter from the "count" preference: 0 lets the hint dialog start playback, above
	 * 0 lets surfaceCreated start it.
	 */
	private int mProgramCount = 0;
	private DisplayMetrics dm;
	private String mFileName = "";
	/**
	 * Group index into mPlaybackList for the current file; the previous and next buttons move it
	 * together with mSecond.
	 */
	private int mFirst = 0;
	/**
	 * Item index inside playbackGridInfoItemList of group mFirst.
	 */
	private int mSecond = 0;
	private String mCamName_s = "";
	private String mCamId = "";
	private String mUKey = "";
	private String mOwner = "";
	private boolean mIsVideo = true;
	/**
	 * The drawer adapter is built on the first click of the file list only, not in onCreate.
	 */
	private boolean mFirstIntoListView = true;
	
	private MediaPlayer mediaPlayer;
	/**
	 * Player state as a string: "prepare", "play", "pause", "stop" or "release", compared with
	 * compareTo; it starts empty, which no branch treats as play or pause.
	 */
	private String playerState="";
	/**
	 * True when the next play-button press must prepare the file from scratch (new file, after
	 * stop or completion), and also tells the next progress tick to reload the duration; false
	 * means resume with start().
	 */
	private boolean filechanged=true;
	private List<PlaybackListInfoItem> mPlaybackList;
	private List<PlaybackGridInfoItem> mDataList;
	/**
	 * The volume bar is placed relative to the voice button only on its first press, because the
	 * button's position is known only after layout.
	 */
	private boolean hasSetVolumeBarPos=false;
   
	/**************************************************・定义结束・ ***********************************************************/

	
    /**************************************************・
						基本函数区域
     ・**************************************************/
	// 视图Activity界面
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "Oncreate!!!");
		super.onCreate(savedInstanceState);
		// Window flags and the no-title feature are set before setContentView, as Android requires
		// for requestWindowFeature.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏

		// Screen size is captured once here; picture and video fitting, the drawer offset and
		// swipe percentages all divide by these values.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.e(TAG, "----------screenWidth: " + dm.widthPixels);
		Log.e(TAG, "----------screenHeight: " + dm.heightPixels);
		Log.e(TAG, "----------density: " + dm.density); // 显示比例
		
		setContentView(R.layout.activity_rec_player); // 显示视图
		// Camera name, id, ukey and owner are only displayed or passed on in the switch broadcast;
		// path is the file to open first.
		mCamName_s = getIntent().getStringExtra("camName");
		mCamId = getIntent().getStringExtra("camId");
		mUKey = getIntent().getStringExtra("ukey");
		mFileName = getIntent().getStringExtra("path");
		mIsVideo = getIntent().getBooleanExtra("isVideo", true);
		mOwner = getIntent().getStringExtra("owner");
		mPlaybackList = getIntent().getParcelableArrayListExtra("playbackList");
		Log.e(TAG, "----------mOwner: " + mOwner);
		Log.e(TAG, "----------mCamName_s: " + mCamName_s);

		findView();

		// An empty path or a missing file shows a toast and calls finish().
		if (!mFileName.equals("")) {
			File file = new File(mFileName);

			if (!file.exists()) {
				Toast.makeText(getApplicationContext(), "file is not exist", Toast.LENGTH_SHORT).show();
				finish();
			}

		} else {
			Toast.makeText(getApplicationContext(), "file name is null", Toast.LENGTH_SHORT).show();
			finish();
		}

		// Linear search of the nested list for the opening path, leaving both loops on the first
		// match; for example, with group sizes 3 and 2 and the path at the second item of group 1,
		// mFirst = 1 and mSecond = 1. Without a match both stay 0.
		if (mPlaybackList != null) {
			int mFind = 0;

			for (int i = 0; i < mPlaybackList.size(); i++) {
				for (int j = 0; j < mPlaybackList.get(i).playbackGridInfoItemList.size(); j++) {
					if (mFileName.equals(mPlaybackList.get(i).playbackGridInfoItemList.get(j).path)) {
						mFirst = i;
						mSecond = j;
						mFind = 1;
						break;
					}

				}

				if (mFind == 1) {
					break;
				}
			}
		}

		mtimeHandler = new EffectInVisiableHandler();
		mAudioManager = (AudioManager) this.getSystemService(Service.AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        // The vertical bar spans 0..maxVolume and starts at the current music volume, so dragging
        // it maps directly onto stream volume steps.
        mVerSeekbar.setMax(maxVolume);
        mVolNow = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVerSeekbar.setProgress(mVolNow);
		setlistener();

		mCamName.setText(mCamName_s);
		mBtnDownload.setBackgroundResource(R.drawable.download_disable);
		
		// Keeps the screen on while the surface is shown.
		mSurfaceView.getHolder().setKeepScreenOn(true);
		// surfaceCreated starts playback once the surface exists, because play() attaches the
		// player to this holder.
		mSurfaceView.getHolder().addCallback(new SurfaceCallBack());

		// For videos the picture view is hidden and the menu shown; the picture case is laid out
		// in onResume.
		if (mIsVideo){
			mRecMonitorImageView.setVisibility(View.GONE);
			menudisplay(true);
			mSeekbarIsVisible = true;
			
			// Writing 1 to "count" before showing the dialog makes the hint appear only on the
			// first run; commit writes synchronously.
			preferences = this.getSharedPreferences("count", MODE_PRIVATE);
			editor = preferences.edit();
			mProgramCount = preferences.getInt("count", 0);
			
			// 首次运行时显示提示对话框，点击后开始播放
			if (mProgramCount == 0) {
				editor.putInt("count", 1);
				editor.commit();
				// On the first run, tapping the hint image dismisses the dialog and starts
				// playback; surfaceCreated skips playback here because mProgramCount is still 0 in
				// this instance.
				Dialog dialog = new Dialog(RecPlayer.this, R.style.activity_translucent);
				dialog.setContentView(R.layout.layout_dialog);
				dialog.show();
				final Dialog fdialog = dialog;
				ImageView hint = (ImageView) dialog.getWindow().findViewById(R.id.sImage);
				hint.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (fdialog != null && fdialog.isShowing()) {
							fdialog.dismiss();
							PlayPlayer(0, mFileName);
						}

					}
				});
			}
			
		}
		
		// Created here but scheduled only by setTimer from onPrepared.
		mTimer = new Timer();
	}

	// 初始化消息句柄对象
	void initHandler() {
		mRecHandler = new RecHandler();
	}

	// 初始化视图控件
	void findView() {
		// Must run after setContentView, since every lookup is in activity_rec_player.
		controlsView = findViewById(R.id.fullscreen_controls);
		mRecMonitorImageView = (ImageView) findViewById(R.id.monitor_image_view);
		mSurfaceView= (SurfaceView) findViewById(R.id.monitor_view);
		mRecMonitorView = (RecMonitor) findViewById(R.id.monitor_view_remote);  //播放控件真身
		mSeekBar = (SeekBar) findViewById(R.id.seekBar_X);
		mBtnLock = (Button) findViewById(R.id.button_lock);
		mBtnVoice = (Button) findViewById(R.id.button_voice);
		mBtnLast = (Button) findViewById(R.id.dummy_last);
		mBtnPlay = (Button) findViewById(R.id.dummy_play);
		mBtnNext = (Button) findViewById(R.id.dummy_next);
		mBtnDownload = (Button) findViewById(R.id.dummy_download);
		mBtnDelete = (Button) findViewById(R.id.dummy_delete);
		mTextViewBegin = (TextView) findViewById(R.id.textprogressbegin);
		mTextViewEnd = (TextView) findViewById(R.id.textprogressend);
		mVerSeekbar = (VerticalSeekBar) findViewById(R.id.vseekbar);
		mBackTo = (Button) findViewById(R.id.backto);
		mSwitchTo = (Button) findViewById(R.id.switchto);	
		mFileList = (RelativeLayout) findViewById(R.id.rl_playback);
		mMenuList = (RelativeLayout) findViewById(R.id.rl_menu_list);
		iv_playback = (ImageView) findViewById(R.id.iv_playback);
		tv_playback = (TextView) findViewById(R.id.tv_playback);
		mCamName = (TextView) findViewById(R.id.camname);
		listView = (ListView) findViewById(R.id.lv_playback);
		ctrlTime = (TextView) findViewById(R.id.crtltime);
		controlsSeekBar = findViewById(R.id.SeekBar_controls);
	}
	
	private void setlistener() {
		// The drawer is shown by setting the menu list's rightMargin to 0 and hidden by
		// hideListView's negative margin.
		mFileList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mFirstIntoListView) {
					SetListView();
					mFirstIntoListView = false;
				}
				
				if(isFileListShow == false) {
					isFileListShow = true;
					iv_playback.setImageResource(R.drawable.replaypress);
					tv_playback.setTextColor(getResources().getColor(R.color.selectedplayback));
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMenuList.getLayoutParams();
					layoutParams.rightMargin = 0;
					mMenuList.setLayoutParams(layoutParams);
				}
				else {
					hideListView();
				}
			
			}
		});
		
		// Every progress change of the vertical bar is written straight to STREAM_MUSIC; flag 0
		// shows no system volume UI.
		mVerSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){  
	           
	            @Override  
	        //触发拖动条时触发，fromUser由用户改变时为true  
	            public void onProgressChanged(SeekBar seekBar, int progress,  
	                    boolean fromUser) {  
	            	int tmpInt=seekBar.getProgress();
	            	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, tmpInt, 0);

	            }  
	           
	            @Override  
	            public void onStartTrackingTouch(SeekBar seekBar) {
	            	// Touching the volume bar restarts the ten-second auto-hide.
	            	resetTime();
	            }  
	         
	            @Override  
	            public void onStopTrackingTouch(SeekBar seekBar) {
	            }  
	              
	        });
		
		// SeekBarListener shows the position label and performs drag seeks; the touch listener
		// only closes the drawer.
		mSeekBar.setOnSeekBarChangeListener(new SeekBarListener() ); 
		mSeekBar.setOnTouchListener(this);  
		  
		// onTouch returns false, so each control still handles its own event after the drawer is
		// closed.
		mBtnLock.setOnTouchListener(this);
		mBtnVoice.setOnTouchListener(this);
		mBtnLast.setOnTouchListener(this);
		mBtnPlay.setOnTouchListener(this);
		mBtnNext.setOnTouchListener(this);
		mBtnDownload.setOnTouchListener(this);
		mBtnDelete.setOnTouchListener(this);
		mVerSeekbar.setOnTouchListener(this);
		mBackTo.setOnTouchListener(this);
	}
	
	/**
	 * Slides the menu list off the right edge by 150 dp; with density 3.0 the rightMargin becomes
	 * -450 px.
	 */
	private void hideListView() {
		isFileListShow = false;
		float density = dm.density;
		iv_playback.setImageResource(R.drawable.replay);
		tv_playback.setTextColor(getResources().getColor(R.color.playback));
		int marginRight = (int) (150 * density);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMenuList.getLayoutParams();
		layoutParams.rightMargin = -marginRight;
		mMenuList.setLayoutParams(layoutParams);
	}
	
	/**
	 * Flattens the nested list into mDataList in group order, so a list position maps back to a
	 * group and item by subtracting group sizes.
	 */
	private void SetListView() {
		mDataList = new ArrayList<PlaybackGridInfoItem>();
		mDataList.clear();

		if (mPlaybackList != null) {
			for (int i = 0; i < mPlaybackList.size(); i++) {
				for (int j = 0; j < mPlaybackList.get(i).playbackGridInfoItemList.size(); j++) {
					PlaybackGridInfoItem item = mPlaybackList.get(i).playbackGridInfoItemList.get(j);
					mDataList.add(item);
					Log.e("iii", "mPlaybackList.url " + mPlaybackList.get(i).playbackGridInfoItemList.get(j).date + " "
							+ mPlaybackList.get(i).playbackGridInfoItemList.get(j).fileName + " "
							+ mPlaybackList.get(i).playbackGridInfoItemList.get(j).id + " "
							+ mPlaybackList.get(i).playbackGridInfoItemList.get(j).level + " "
							+ mPlaybackList.get(i).playbackGridInfoItemList.get(j).time + " "
							+ mPlaybackList.get(i).playbackGridInfoItemList.get(j).imgeUrl + " "
							+ mPlaybackList.get(i).playbackGridInfoItemList.get(j).path);
				}

			}
		}

		mPlaybackViewAdapter = new PlaybackViewAdapter(this, mDataList);
		mPlaybackViewAdapter.setListView(listView);
		listView.setAdapter(mPlaybackViewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				resetTime();
				hideListView();

				int num = arg2;

				// Walks groups, subtracting each group's size until the remainder fits; with group
				// sizes 3 and 4 and position 5, group 0 leaves 2, then group 1 gives mFirst = 1,
				// mSecond = 2.
				for (int i = 0; i < mPlaybackList.size(); i++) {
					if (mPlaybackList.get(i).playbackGridInfoItemList.size() >= num + 1) {
						mFirst = i;
						mSecond = num;
						break;
					} else if (mPlaybackList.get(i).playbackGridInfoItemList.size() < num + 1) {
						num = num - mPlaybackList.get(i).playbackGridInfoItemList.size();
					}
				}

				Log.e(TAG, "listView.setOnItemClickListener :" + mFirst + " " + mSecond + " " + arg2);

				// The current video is stopped first unless it is already stopped, which also
				// cancels the progress timer.
				if (mIsVideo && playerState.compareTo("stop")!=0) {
					StopPlayer(0, mFileName);
				}

				// Position arg2 indexes the flattened list directly.
				PlaybackGridInfoItem mPlayItem = mDataList.get(arg2);
				mFileName = mPlayItem.path;
				if (mPlayItem.isVideo) {
					mRecMonitorImageView.setVisibility(View.GONE);
					mIsVideo = true;
					menudisplay(true);
					mSeekbarIsVisible = true;
					mSurfaceView.setVisibility(View.VISIBLE);
					PlayPlayer(0, mFileName);
				} else {
					mRecMonitorImageView.setVisibility(View.VISIBLE);
					mIsVideo = false;
					mSeekbarIsVisible = true;
					menudisplay(true);
					// Pictures have no volume, so an open volume bar is hidden.
					if(vseekbar==1) {
						mVerSeekbar.setVisibility(View.GONE);
						vseekbar=0;
					}
					mSurfaceView.setVisibility(View.GONE);
					Bitmap bitmap = getBitmap();
					mRecMonitorImageView.setBackground(new BitmapDrawable(bitmap));
				}
			}
		});

	}

    // 退出程序
	protected void exitPlay() {
		// Disconnect and uninit run on a new worker thread, off the main thread.
		final Runnable p2pr = new Runnable() {

			@Override
			public void run() {
				DisConnectPlayerDevice(Fileflag); // 断开网络连接
				UnInitPlayerDevice(Fileflag);
			}
		};
		Thread mRecThread = new Thread(p2pr);
		mRecThread.start();
	}
	
	// 结束清理视图Activity界面	
	@Override
	protected void onDestroy() {
		System.out.println("  ---onDestroy()");
		Log.i("IDCXXX", "onDestroy()");
		// 清理环境
		if (mTimer != null) {
			mTimer.cancel();
			Handlerpost = false;
		}
		// playerState is set to "release" here first, so no queued progress tick touches the
		// MediaPlayer, which is released on a worker thread after onDestroy returns.
		playerState="release";
		// The worker disconnects and then uninitialises; in local mode this releases mediaPlayer
		// and sets it to null.
		final Runnable p2pr = new Runnable() {
			@Override
			public void run() {
				DisConnectPlayerDevice(Fileflag); // 断开网络连接
				UnInitPlayerDevice(Fileflag);
			}
		};
		Thread mRecThread = new Thread(p2pr);
		mRecThread.start();
		super.onDestroy();
	}
	
	// 视图Activity界面的主线成--连接设备线程
	@SuppressLint("NewApi")
	@Override
	protected void onStart() {
		System.out.println("  ---onStart()");
		// The no-argument Handler binds to the main thread's looper, so RecHandler updates views
		// safely.
		initHandler(); // RecHandler句柄　初始化

		// Runs on each onStart: in local mode any earlier MediaPlayer is released and replaced,
		// and filechanged is set so the next play re-prepares.
		InitPlayerDevice(Fileflag);

		final Runnable p2pr = new Runnable() {
			@Override
			public void run() {
				// The worker connects with this fixed id string, then posts the first auto-hide
				// message ten seconds ahead.
				String str = "STAR-000066-NYGCD";
				ConnectPlayerDevice(str, Fileflag);
				Message msg =  mtimeHandler.obtainMessage(EffectInVisiableHandler.MSG_TIMER_CNT);
				mtimeHandler.sendMessageDelayed(msg, 10000);
			}
		};
		Thread mRecThread = new Thread(p2pr);
		mRecThread.start();
		super.onStart();
	}
	
	// 恢复处理函数Activity界面
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		System.out.println("  ---onResume()");
		// Pictures are reloaded and re-fitted to the screen on every resume, since no player state
		// keeps them.
		if(!mIsVideo){
			mRecMonitorImageView.setVisibility(View.VISIBLE);
			menudisplay(true);
			mSeekbarIsVisible = true;
			if(vseekbar==1) {
				mVerSeekbar.setVisibility(View.GONE);
				vseekbar=0;
			}
			Bitmap bitmap = getBitmap();
			mRecMonitorImageView.setBackground(new BitmapDrawable(bitmap));
		}
		super.onResume();
	}
	
	// 获取图片，并按屏幕比例调整图片控件的位置和大小
	Bitmap getBitmap() {
		// The first decode, with inJustDecodeBounds, only fills outWidth and outHeight and returns
		// no pixels; BitmapUntil does the real sampled decode.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(mFileName, options);
		Log.e("IDCXXX", "+++++++++++++++++++++: " + options.outHeight + " " + options.outWidth);
		bitmap = BitmapUntil.decodeSampledBitmapFromSd(mFileName, options.outWidth, options.outHeight);
		
		int height = options.outHeight;
		int width  = options.outWidth;
		FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) mRecMonitorImageView
				.getLayoutParams();
		int newHeight;
		// Compares the screen's and the picture's height/width ratios. For example, a 1280x720
		// picture on a 1080x1920 screen is wider than the screen, so it takes the screen's width.
		// A picture width or height of 0 makes the divisions below throw.
		if ((dm.heightPixels * width) > (height * dm.widthPixels)) {
			// Continuing the example: newHeight = 1080*720/1280 = 607 and width = 1080, so the
			// picture is centred with topMargin (1920-607)/2 = 656.
			newHeight = dm.widthPixels * height / width;
		} else {
			newHeight = dm.heightPixels;
		}

		// The narrower-than-screen case fits the height; for a 720x1280 picture on a 1920x1080
		// screen, widthPixels = 1080*720/1280 = 607 and leftMargin = (1920-607)/2 = 656.
		int widthPixels;
		if ((dm.heightPixels * width) > (height * dm.widthPixels)) {
			widthPixels = dm.widthPixels;
		} else {
			widthPixels = dm.heightPixels * width / height;
		}

		lp.leftMargin = (dm.widthPixels-widthPixels)/2;
		lp.topMargin = (dm.heightPixels-newHeight)/2;
		lp.height = newHeight;
		lp.width = widthPixels;
		mRecMonitorImageView.setLayoutParams(lp);
		return bitmap;	
	}
	
	/**************************************************・
					          控制区域
     ・**************************************************/
	// 其它回调函数
	void InitPlayerDevice(int flag){
		// The REMOTE branch registers both this activity and the monitor view for device callbacks
		// before initialising DeviceIO.
		if(flag == REMOTE){
		    mCurCamera = new DeviceIO(); 
		    mCurCamera.regAVListener(RecPlayer.this);
		    mCurCamera.regAVListener(mRecMonitorView);
		    DeviceIO.initAll();
		    mAVPlayBackCtrl = new AVPlayBackCtrl();
		    mAVPlayBackCtrl.SetInterface(mCurCamera);
		}else{
			// An existing player is released and replaced, so each onStart plays through a fresh
			// instance.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				playerState="release";
				filechanged=true;
			}
			mediaPlayer = new MediaPlayer(); 
			// On completion StopPlayer zeroes totalcount first, so the bar and start label go back
			// to 0 and the button shows play.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer arg0) {
					StopPlayer(0, mFileName);
					mBtnPlay.setBackgroundResource(R.drawable.play_button_selector);
					filechanged=true;
					mSeekBar.setProgress(totalcount);
					mTextViewBegin.setText(new timeformat(totalcount).formatetime());
				}
			});
			
			mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() { 
				@Override 
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height){ 
					Log.e(TAG,"onVideoSizeChanged : " + width + " " + height);
				} 
			});
		}  
	}
	
	/**
	 * Must run after InitPlayerDevice with the same flag; the local branch nulls mediaPlayer so
	 * the progress handler stops reading it.
	 */
	void UnInitPlayerDevice(int flag){
		if(flag == REMOTE){
			mCurCamera.unregAVListener(RecPlayer.this);
			mCurCamera.unregAVListener(mRecMonitorView);
			DeviceIO.deinitAll();
		}else{
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
				playerState="release";
			}
		}
	}
	
	// 其它回调函数
	void ConnectPlayerDevice(String DeviceID,int flag){
		// In local mode nRet stays 0, so the connect is logged as ok.
		int nRet = 0;
		if(flag == REMOTE){
			mCurCamera.setData("STAR-000066-NYGCD");
			nRet = mCurCamera.connectDev();
		}
		if (nRet >= 0) {
			Log.e(TAG, "connect ok!!!");
		} else {
			Log.e(TAG, "connect error!!!");
		}
	}
	
	// 其它回调函数
	void DisConnectPlayerDevice(int flag){
		// As with connect, only REMOTE calls the device; local mode always logs success.
		int nRet=0;
		if(flag == REMOTE){
			nRet = mCurCamera.disconnDev();
		}
		if (nRet >= 0) {
			Log.e(TAG, "disconnect ok!!!");
		} else {
			Log.e(TAG, "disconnect error!!!");
		}
	}
	
	// 其它回调函数
	void PlayPlayer(int flag,String filename){
		// Local playback goes through play(), which always starts at position 0; the start itself
		// happens in onPrepared.
		if(flag == REMOTE){
			mAVPlayBackCtrl.AVPlay((short)1, filename);
		}else{
			play(0, filename, 0);
		}
		Log.e("IDCXXX", "PlayPlayer");
	}
	
	// 其它回调函数
	void PausePlayer(int flag,String filename){
		if(flag == REMOTE){
			mAVPlayBackCtrl.AVPause((short)1, filename); 
		}else{
			// Pausing keeps the timer running; updateBarHandler still refreshes the bar in the
			// "pause" state.
			mediaPlayer.pause();
			playerState="pause";
		}
	}
	
	// 其它回调函数
	void ContinuePlayer(int flag,String filename){
		Log.e("IDCXXX", "ContinuePlayer");
		if(flag == REMOTE){
			mAVPlayBackCtrl.AVDoPlay((short)1, filename); 
		}else{
			// Resumes without re-preparing; used only while filechanged is false.
			mediaPlayer.start();
			playerState="play";
		}
	}
	
	// 其它回调函数
	void StopPlayer(int flag,String filename){
		if(flag == REMOTE){
			mAVPlayBackCtrl.AVStop((short)1, filename); 			
		}else{
			// Setting filechanged makes the next play-button press prepare the file again, since a
			// stopped MediaPlayer cannot be started directly.
			mediaPlayer.stop();
			playerState="stop";
			filechanged=true;
			totalcount=0;
		}
		
		// Cancels the progress task and clears Handlerpost, so the next onPrepared schedules a new
		// one.
		if (Handlerpost) {
			cancelTimer();
			Handlerpost = false;
		}
	}
	
	// 其它回调函数
	void SeekPlayer(int flag,String filename,String percent,int time){
		// Local mode seeks to time in milliseconds and ignores percent; only the REMOTE call uses
		// percent.
		Log.e("IDCXXX", "SeekPlayer");
		if(flag == REMOTE){
			mAVPlayBackCtrl.AVSeek((short)1,filename, percent);
		}else{
			mediaPlayer.seekTo(time);
		}
	}
	
	// 其它回调函数
	void PlayNextPlayer(int flag,String filename){
		// Local mode plays the given filename; choosing the next file is done by the caller.
		if(flag == REMOTE){
			mAVPlayBackCtrl.AVStop((short)1,"");
			mAVPlayBackCtrl.AVPlayNext((short)1, filename);
		}else{
			play(0, filename, 0);
		}
		Log.e("IDCXXX", "PlayNextPlayer");
	}
    
	// 其它回调函数
	void PlayLastPlayer(int flag,String filename){
		// Same as PlayNextPlayer: locally this just plays filename.
		if(flag == REMOTE){
			mAVPlayBackCtrl.AVStop((short)1,"");
			mAVPlayBackCtrl.AVPlayLast((short)1, filename);
		}else{
			play(0, filename, 0);
		}
		Log.e("IDCXXX", "PlayLastPlayer");
	}
	
	
	private class SurfaceCallBack implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Starts playback when the surface is ready, except on the first run, where the hint
			// dialog does it; images are not played.
			if (mProgramCount > 0 && mIsVideo) {
				try {
						PlayPlayer(0, mFileName);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}
		
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Masking removes the pointer index bits, so multi-touch down and up events match the
		// POINTER cases.
		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: // 1 point
			OnePoint_StartX = motionEvent.getX(0);
			OnePoint_StartY = motionEvent.getY(0);
			// Baselines for this gesture: volume and seek swipes are measured from these values.
			mSwipeStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mSwipeStartProgress = mSeekBar.getProgress();
			// In REMOTE mode a 250 ms timer is armed; an up event before it fires, within 100 px,
			// counts as a click.
			if(Fileflag == REMOTE){
				mIsWaitUpEvent = true;
				mRecMonitorView.postDelayed(mTimerForUpEvent, MAX_INTERVAL_FOR_CLICK);

				mEnlarge=mRecMonitorView.tapdown(motionEvent);
			}
			// Any touch restarts the auto-hide countdown.
			resetTime();
			break;
		case MotionEvent.ACTION_UP: // 1 point
			OnePoint_EndX = motionEvent.getX(0);
			OnePoint_EndY = motionEvent.getY(0);
			// REMOTE taps pass through the click and double-click logic below; local taps toggle
			// the menu directly.
			if(Fileflag == REMOTE){
				mRecMonitorView.tapup(motionEvent);
				//单击，双击
				if (mIsWaitUpEvent){    //是否在等待up事件
					if ((Math.abs(OnePoint_EndX - OnePoint_StartX) > MAX_DISTANCE_FOR_CLICK)//该移动距离是否可以认为是点击
							|| (Math.abs(OnePoint_EndY - OnePoint_StartY) > MAX_DISTANCE_FOR_CLICK)){
						mIsWaitUpEvent = false;//put back
						mRecMonitorView.removeCallbacks(mTimerForUpEvent);//cancel the timer
						Log.e("iii", "The touch down and up distance too far:cancel the click");
					}else{
						mIsWaitUpEvent = false;//put back
						mRecMonitorView.removeCallbacks(mTimerForUpEvent);//cancel the timer
						onSingleClick();
						
					}
				}
			}else{
				// In local mode every up event toggles the menu, including the end of a swipe.
				if(mSeekbarIsVisible){
					menudisplay(false);
					mSeekbarIsVisible = false;
					if(vseekbar==1) {
						mVerSeekbar.setVisibility(View.GONE);
						vseekbar=0;
					}
				}else{
					menudisplay(true);
					mSeekbarIsVisible = true;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if(Fileflag == REMOTE){
			mRecMonitorView.tappointerdown(motionEvent);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			OnePoint_EndX = motionEvent.getX(0);
			OnePoint_EndY = motionEvent.getY(0);
			if(Fileflag == REMOTE){
				if (mIsWaitUpEvent )
				{
					if ((Math.abs(OnePoint_EndX - OnePoint_StartX) > MAX_DISTANCE_FOR_CLICK)//该移动距离是否可以认为是点击
						|| (Math.abs(OnePoint_EndY - OnePoint_StartY) > MAX_DISTANCE_FOR_CLICK))
					{
						mIsWaitUpEvent = false;//put back
						mRecMonitorView.removeCallbacks(mTimerForUpEvent);//cancel the timer
						Log.e("iii", "The move distance too far:cancel the click");
					}
				}
				
				// Swipes are read only once the touch is no longer a click candidate and the
				// monitor is not zoomed in.
				if ((!mIsWaitUpEvent) && (mRecMonitorView.getscale() <= 1.0f))
				{
					float screenWidth = dm.widthPixels;// 屏幕宽（像素，如：480px）
					float screenHeight = dm.heightPixels;// 屏幕高（像素，如：800p）
					
					float X_distance = OnePoint_EndX - OnePoint_StartX;
					float Y_distance = OnePoint_EndY - OnePoint_StartY;
					// |dx/dy| < 0.5 counts as vertical (volume) and > 2.0 as horizontal (seek);
					// ratios in between send nothing.
					if ((Math.abs(X_distance / Y_distance) < 0.5))
					{
						float percentY = (Y_distance / screenHeight);
						Message msg = mRecHandler.obtainMessage();
						msg.what = 1003;
						String Y = Integer.toString((int) (100.0f * percentY));
						msg.obj = Y;
						mRecHandler.sendMessage(msg);
					}
					else if ((Math.abs(X_distance / Y_distance) > 2.0f))
					{
						float percentX = (X_distance / screenWidth);
						Message msg = mRecHandler.obtainMessage();
						msg.what = 1004;
						String X = Integer.toString((int) (100.0f * percentX));
						msg.obj = X;
						mRecHandler.sendMessage(msg);
					}
					Log.i(TAG, "X move is " + (OnePoint_EndX - OnePoint_StartX));
					Log.i(TAG, "Y move is " + (OnePoint_EndY - OnePoint_StartY));
				}
			}else{
				float screenWidth = dm.widthPixels;// 屏幕宽（像素，如：480px）
				float screenHeight = dm.heightPixels;// 屏幕高（像素，如：800p）
				
				// The ratio test uses float division: dy = 0 with dx != 0 gives Infinity and
				// counts as horizontal, while dx = dy = 0 gives NaN and sends nothing.
				float X_distance = OnePoint_EndX - OnePoint_StartX;
				float Y_distance = OnePoint_EndY - OnePoint_StartY;
				if ((Math.abs(X_distance / Y_distance) < 0.5))
				{
					// Distance as a truncated percentage of screen height; for example, dy = 200
					// on a 1920-pixel screen gives 0.104, sent as "10".
					float percentY = (Y_distance / screenHeight);
					Message msg = mRecHandler.obtainMessage();
					msg.what = 1003;
					String Y = Integer.toString((int) (100.0f * percentY));
					msg.obj = Y;
					mRecHandler.sendMessage(msg);
				}
				else if ((Math.abs(X_distance / Y_distance) > 2.0f))
				{
					// Horizontal distance as a percentage of screen width, sent as message 1004
					// with a signed string such as "-25".
					float percentX = (X_distance / screenWidth);
					Message msg = mRecHandler.obtainMessage();
					msg.what = 1004;
					String X = Integer.toString((int) (100.0f * percentX));
					msg.obj = X;
					mRecHandler.sendMessage(msg);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if(Fileflag == REMOTE){
				mRecMonitorView.tappointerup(motionEvent);
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed.
		return false;
	}
	
	//for double click
	boolean mIsWaitUpEvent = false;//是否在等待抬起事件
	boolean mIsWaitDoubleClick = false;//是否在等待第二次点击
	MotionEvent motionEvent_up = null;
	/**
	 * 按下后超过最大点击间隔时的回调函数，不再等待抬起事件
	 */
	Runnable mTimerForUpEvent = new Runnable()
	{
		@Override
		public void run()
		{
			if (mIsWaitUpEvent){
				Log.e("iii","The mTimerForUpEvent has executed, so set the mIsWaitUpEvent as false");
				mIsWaitUpEvent = false;////any  how ,we must set the flag as false
			}else{
				Log.e("iii","The mTimerForUpEvent has executed, mIsWaitUpEvent is false,so do nothing");
			}	
		}
	};
	
	/**
	 * 当执行达到最大双击间隔时的回调函数，即执行单击事件
	 */
	Runnable mTimerForSecondClick = new Runnable()
	{
		@Override
		public void run()
		{
			if (mIsWaitDoubleClick){
				Log.e("iii","The mTimerForSecondClick has executed,so as a singleClick");
				mIsWaitDoubleClick = false;//put back
				Log.e("iii", "we can do sth for single click here");
				
				// While the monitor reports an enlarged view on tap-down, a single click leaves
				// the menu alone.
				if (!mEnlarge){
					if (mSeekbarIsVisible){
						menudisplay(false);
						mSeekbarIsVisible = false;
						
						if (vseekbar == 1) {
							mVerSeekbar.setVisibility(View.GONE);
							vseekbar = 0;
						}						
					}else{
						menudisplay(true);
						mSeekbarIsVisible = true;
					}	
				}		
				mRecMonitorView.tapup(motionEvent_up);
			}else{
				Log.e("iii","The mTimerForSecondClick has executed, the doubleclick has executed ,so do thing");
			}
		}
	};


	/**
	 * Set from mRecMonitorView.tapdown on each REMOTE touch-down.
	 */
	Boolean mEnlarge=false;
	private static final int MAX_DOUBLE_CLICK_INTERVAL  = 500; //ms
	private static final int MAX_DISTANCE_FOR_CLICK  = 100; //px
	private static final int MAX_INTERVAL_FOR_CLICK  = 250; //ms
	/**
	 * The first click arms the 500 ms wait; a second click inside it becomes a double click and
	 * cancels the pending single-click action.
	 */
	public void onSingleClick()
	{
		if (mIsWaitDoubleClick)
		{
			onDoubleClick();
			mIsWaitDoubleClick = false;
			mRecMonitorView.removeCallbacks(mTimerForSecondClick);//cancel the timer
		}
		else
		{
			mIsWaitDoubleClick = true;
			mRecMonitorView.postDelayed(mTimerForSecondClick, MAX_DOUBLE_CLICK_INTERVAL);
		}
	}
	public void onDoubleClick()
	{
		Log.e("iii", "we can do sth for double click here");
		// A double click calls setraw on the monitor view.
		mRecMonitorView.setraw();
	}
	
	@Override
	public void updateVFrame(Bitmap b) {
	}

	//添加消息队列，回调更新UI
	@Override
	public void updateAVInfo(int msgid, int arg1, String str) {
        // Device callbacks are forwarded as messages so RecHandler handles them on the main
        // thread; str is attached only when present.
        Message msg = mRecHandler.obtainMessage();
        msg.what  =  msgid;
        msg.arg1 = arg1;
        if(str != null) msg.obj = str;
        mRecHandler.sendMessage(msg);
	}

	//显示菜单项
	public void menudisplay(boolean flag){
		// The top bar items always follow flag; video controls are shown only for videos, and
		// hiding them for pictures is skipped because showing already left them gone.
		if(flag){
			mBackTo.setVisibility(View.VISIBLE);
			mSwitchTo.setVisibility(View.VISIBLE);
			mMenuList.setVisibility(View.VISIBLE);
			mCamName.setVisibility(View.VISIBLE);
			if(mIsVideo) {
				mSeekBar.setVisibility(View.VISIBLE);
				mTextViewBegin.setVisibility(View.VISIBLE);
				mTextViewEnd.setVisibility(View.VISIBLE);
				mBtnLock.setVisibility(View.VISIBLE);
				mBtnVoice.setVisibility(View.VISIBLE);
				mBtnLast.setVisibility(View.VISIBLE);
				mBtnPlay.setVisibility(View.VISIBLE);
				mBtnNext.setVisibility(View.VISIBLE);
				mBtnDownload.setVisibility(View.VISIBLE);
				mBtnDelete.setVisibility(View.VISIBLE);
			}else{
				mSeekBar.setVisibility(View.GONE);
				mTextViewBegin.setVisibility(View.GONE);
				mTextViewEnd.setVisibility(View.GONE);
				mBtnLock.setVisibility(View.GONE);
				mBtnVoice.setVisibility(View.GONE);
				mBtnLast.setVisibility(View.GONE);
				mBtnPlay.setVisibility(View.GONE);
				mBtnNext.setVisibility(View.GONE);
				mBtnDownload.setVisibility(View.GONE);
				mBtnDelete.setVisibility(View.GONE);
			}
		}else{
			mBackTo.setVisibility(View.GONE);
			mSwitchTo.setVisibility(View.GONE);
			mMenuList.setVisibility(View.GONE);
			mCamName.setVisibility(View.GONE);
			if (mIsVideo) {
				mSeekBar.setVisibility(View.GONE);
				mTextViewBegin.setVisibility(View.GONE);
				mTextViewEnd.setVisibility(View.GONE);
				mBtnLock.setVisibility(View.GONE);
				mBtnVoice.setVisibility(View.GONE);
				mBtnLast.setVisibility(View.GONE);
				mBtnPlay.setVisibility(View.GONE);
				mBtnNext.setVisibility(View.GONE);
				mBtnDownload.setVisibility(View.GONE);
				mBtnDelete.setVisibility(View.GONE);
			}
		}
	}
	
	//处理回调函数返回的消息
	class RecHandler extends Handler {
		public RecHandler() {
			;
		}
		
		public RecHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			
			// Codes 1 to 3 are the connection dialog and toasts, 1003 and 1004 come from swipes,
			// and 1005 and 1006 are only logged.
			switch(msg.what){
			//进度对话框
			case MOBILE_QUERY:
				progressDialog = new ProgressDialog(RecPlayer.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setTitle("提示");
				progressDialog.setMessage("正在连接，请等待。。。");
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
		    	progressDialog.show();
		    	Toast.makeText(getApplicationContext(), "连接中。。。。。。", Toast.LENGTH_LONG).show();
				break;
			//连接服务器时错误
			case 2: 	
				Toast.makeText(getApplicationContext(), "连接失败！", Toast.LENGTH_LONG).show();
				break;
			//连接成功
			case 3:   
				// Dismisses the dialog created by the MOBILE_QUERY case, so that case must have
				// run first.
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "连接成功！", Toast.LENGTH_LONG).show();			
				mCurCamera.stopVideo();
				break;
			// 上下滑动调节音量
			case 1003:				
				// Swipe volume applies only to videos.
				if(mIsVideo){
					String voice = (String)msg.obj;
					Log.i(TAG, "voice is "+voice);
					
					int volume = Integer.parseInt(voice);
					int currentVolume = mSwipeStartVolume;
					// Swiping down lowers the volume. For example, with max 15, 10 at touch-down and
					// "20", 15*20*0.01 = 3 gives 7. The result is clamped to 0..maxVolume.
					int adjust = (currentVolume-(int)(maxVolume*volume*0.01));
					if(adjust > maxVolume) {
						adjust = maxVolume;
					}
					
					if(adjust < 0) {
						adjust = 0;
					}
					
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, adjust, 0);
					
					Log.e(TAG, "yyyyyyyyy: " + volume + " " + currentVolume + " " + adjust);
				}
				break;
			// 左右滑动调节播放进度
			case 1004:
				String progress = (String)msg.obj;
				Log.i(TAG, "progress is " + progress);
				
				// Horizontal seeking needs a local video; for example, with totalcount 60000, a
				// 10000 baseline and "25", adjusttime = 10000 + 15000 = 25000, clamped to
				// 0..totalcount.
				if(mIsVideo&&Fileflag != REMOTE){
					int playtime = Integer.parseInt(progress);
					
					int adjusttime = mSwipeStartProgress+(int) (totalcount * playtime * 0.01);					
					if(adjusttime > totalcount) {
						adjusttime = totalcount;
					}
					
					if(adjusttime < 0) {
						adjusttime = 0;
					}
					
					Log.e(TAG, "iiiiiiiiiiiii " + adjusttime + " " + playtime + " " + totalcount + " " + mSeekBar.getProgress());
					
					// setProgress fires SeekBarListener.onProgressChanged, which updates
					// mTextViewBegin before ctrlTime reads it below.
					mSeekBar.setProgress(adjusttime);
					SeekPlayer(0,mFileName,"",adjusttime);
					
					ctrlTime.setVisibility(View.VISIBLE);
					ctrlTime.setText(mTextViewBegin.getText().toString()+"/"+mTextViewEnd.getText().toString());
					
					// Each move event posts its own hide, so the overlay disappears eight seconds
					// after whichever move came last has aged out.
					ctrlTime.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							ctrlTime.setVisibility(View.GONE);
						}
					}, 8000);
				}
				break;			
			case 1005:
				String voice1 = (String)msg.obj;
				Log.i(TAG, "do voice is "+voice1);
				break;
			case 1006:
				String progress1 = (String)msg.obj;
				Log.i(TAG, "do progress is " + progress1);
				break;			
			default:
				break;
			}
		}
	}

	// 重新计时，超时后隐藏菜单
    void resetTime(){
    	// Removing first keeps at most one hide message pending, so each call pushes the deadline
    	// back to ten seconds from now.
    	mtimeHandler.removeMessages(EffectInVisiableHandler.MSG_TIMER_CNT);
		Message msg =  mtimeHandler.obtainMessage(EffectInVisiableHandler.MSG_TIMER_CNT);
		mtimeHandler.sendMessageDelayed(msg, 10000);
    }
    
    class EffectInVisiableHandler extends Handler
    {
    	public final static int MSG_TIMER_CNT = 1;
    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what) {
    		// On timeout the menu and any open volume bar are hidden together, keeping vseekbar
    		// consistent.
    		case MSG_TIMER_CNT:
    			menudisplay(false);
    			mSeekbarIsVisible = false;
    			if(vseekbar==1) {
					mVerSeekbar.setVisibility(View.GONE);
					vseekbar=0;
				}
    			break;
    		}
    	}
    }

    @SuppressLint("NewApi")
	public void mediaplay(View view){
    	//点击了返回按钮，再次点击时退出播放
    	if(view.getId()==R.id.backto){
    		// The first press only warns and arms mIsExit; the second stops playback and finishes.
    		if(mIsExit==0){
    			Toast.makeText(getApplicationContext(), "再次按返回键，退出播放", Toast.LENGTH_SHORT).show();
    			mIsExit=1;
    			resetTime();
    		}else{
    			if(Fileflag == REMOTE){
    				mAVPlayBackCtrl.AVStop((short)1,"");
				}else{
					StopPlayer(0,mFileName);
				}
    			// After a local StopPlayer this finds Handlerpost already cleared; it still
    			// cancels the task on the REMOTE path.
    			if (Handlerpost) {
					cancelTimer();
					Handlerpost = false;
				}
    			
    			finish();

    		}
    	}
    	//点击了切换按钮，停止当前播放，发送切换广播，此视图即将消失
    	else if(view.getId()==R.id.switchto){
    		if(mIsVideo){
    			// StopPlayer zeroes totalcount first, so the bar and label reset to 0.
    			StopPlayer(0,mFileName);
    			mBtnPlay.setBackgroundResource(R.drawable.play_button_selector);
    			mSeekBar.setProgress(totalcount);
    			mTextViewBegin.setText(new timeformat(totalcount).formatetime());
    		}
      
			String broadcastIntent="com.zalmevik.idc.recoderplayer";
        	Intent intent = new Intent(broadcastIntent);
        	intent.putExtra("camId", mCamId);
        	intent.putExtra("ukey", mUKey);
        	intent.putExtra("owner", mOwner);
        	intent.putExtra("camName", mCamName_s);
        	// setPackage limits delivery to receivers in this app; the extras let the receiver
        	// open the same camera.
        	intent.setPackage(getPackageName());
			sendBroadcast(intent);

    		finish();
    	}
    	//点击了锁定按钮
    	else if(view.getId()== R.id.button_lock)
    	{
    		// Locking disables the delete button only; the other controls stay active.
    		if (LockTriggle == true ){
    			mBtnDelete.setEnabled(false);
    			LockTriggle = false;
    			mBtnLock.setBackgroundResource(R.drawable.lock_button_selector);
    		} else {
    			mBtnDelete.setEnabled(true);
    			LockTriggle=true;
    			mBtnLock.setBackgroundResource(R.drawable.unlock_button_selector);
    		}
    		resetTime();
    	}
    	//点击声音图标
    	else if(view.getId()==R.id.button_voice)
    	{
    		// Places the bar under the voice button once: button left plus container left plus an
    		// eighth of the button width; with 300, 100 and 80 the leftMargin is 410.
    		if(!hasSetVolumeBarPos){
    			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mVerSeekbar
    					.getLayoutParams();
                lp.leftMargin = mBtnVoice.getLeft()+controlsView.getLeft()+mBtnVoice.getWidth()/8;
                mVerSeekbar.setLayoutParams(lp);
                hasSetVolumeBarPos=true;
    		}
			
    		if(vseekbar==0){
    			mVerSeekbar.setVisibility(View.VISIBLE);
    			vseekbar=1;

    		}else{
    			mVerSeekbar.setVisibility(View.GONE);
    			vseekbar=0;
    		}
    		resetTime();
    	}
    	else if(view.getId()==R.id.dummy_last)
    	{
    		Log.e("iii", mFirst + "---------------- " + mSecond);
    		
    		// At the first item of a group it moves to the last item of the previous group; at the
    		// first item of group 0 it only shows a toast.
    		if (mSecond - 1 < 0) {
				if (mFirst - 1 < 0) {
					Toast.makeText(getApplicationContext(), "this is the first file", Toast.LENGTH_SHORT).show();
				} else {
					// Tested against the type of the file being left, before mIsVideo is set for
					// the new one.
					if (mIsVideo && playerState.compareTo("stop")!=0) {
						StopPlayer(0, mFileName);
					}
					
					mFileName = mPlaybackList.get(mFirst - 1).playbackGridInfoItemList
							.get(mPlaybackList.get(mFirst - 1).playbackGridInfoItemList.size() - 1).path;
					if (mPlaybackList.get(mFirst - 1).playbackGridInfoItemList
							.get(mPlaybackList.get(mFirst - 1).playbackGridInfoItemList.size() - 1).isVideo) {
						mRecMonitorImageView.setVisibility(View.GONE);
						mIsVideo = true;
						menudisplay(true);
						mSeekbarIsVisible = true;
						mSurfaceView.setVisibility(View.VISIBLE);
						PlayPlayer(0, mFileName);
						Toast.makeText(getApplicationContext(), "playlast", Toast.LENGTH_SHORT).show();
					} else {
						mRecMonitorImageView.setVisibility(View.VISIBLE);
						mIsVideo = false;
						menudisplay(true);
						mSeekbarIsVisible = true;
						
						if(vseekbar==1) {
							mVerSeekbar.setVisibility(View.GONE);
							vseekbar=0;
						}
						
						mSurfaceView.setVisibility(View.GONE);
						Bitmap bitmap = getBitmap();
						mRecMonitorImageView.setBackground(new BitmapDrawable(bitmap));
					}

					// Indices are updated after loading, so the position follows the file now
					// shown.
					mFirst--;
					mSecond = mPlaybackList.get(mFirst).playbackGridInfoItemList.size() - 1;
				}
			} else {
				if (mIsVideo && playerState.compareTo("stop")!=0) {
					StopPlayer(0, mFileName);
				}
				
				mFileName = mPlaybackList.get(mFirst).playbackGridInfoItemList.get(mSecond - 1).path;
				if (mPlaybackList.get(mFirst).playbackGridInfoItemList.get(mSecond - 1).isVideo) {
					mRecMonitorImageView.setVisibility(View.GONE);
					mIsVideo = true;
					menudisplay(true);
					mSeekbarIsVisible = true;
					mSurfaceView.setVisibility(View.VISIBLE);
					PlayPlayer(0, mFileName);
					Toast.makeText(getApplicationContext(), "playlast", Toast.LENGTH_SHORT).show();
				} else {
					mRecMonitorImageView.setVisibility(View.VISIBLE);
					mIsVideo = false;
					menudisplay(true);
					mSeekbarIsVisible = true;
					
					if(vseekbar==1) {
						mVerSeekbar.setVisibility(View.GONE);
						vseekbar=0;
					}
					
					mSurfaceView.setVisibility(View.GONE);
					Bitmap bitmap = getBitmap();
					mRecMonitorImageView.setBackground(new BitmapDrawable(bitmap));
				}

				mSecond--;
			}

			resetTime();
    	}
    	else if(view.getId()==R.id.dummy_play)
    	{
    		// Play pauses; otherwise a changed or stopped file is prepared from scratch, and a
    		// paused one resumes with start().
    		if (playerState.compareTo("play") == 0) {
				PausePlayer(0, mFileName);
				mBtnPlay.setBackgroundResource(R.drawable.play_button_selector);
			} else {
				if (filechanged) {
					// The pause icon is set later, in onPrepared, when playback actually starts.
					PlayPlayer(0, mFileName);
				} else {
					ContinuePlayer(0, mFileName);
					mBtnPlay.setBackgroundResource(R.drawable.pause_button_selector);
				}
				
				Log.e("IDCXXX", "R.id.dummy_play");
			}
			resetTime();
    	}
    	else if(view.getId()==R.id.dummy_next)
    	{
    		Log.e("iii", mFirst + "---------------- " + mSecond);
    		
    		// At the last item of a group it moves to item 0 of the next group; at the last item
    		// of the last group it only shows a toast.
    		if (mPlaybackList.get(mFirst).playbackGridInfoItemList.size() <= mSecond + 1) {
				if (mPlaybackList.size() <= mFirst + 1) {
					Toast.makeText(getApplicationContext(), "this is the last file", Toast.LENGTH_SHORT).show();
				} else {
					if (mIsVideo && playerState.compareTo("stop")!=0) {
						StopPlayer(0, mFileName);
					}
					
					mFileName = mPlaybackList.get(mFirst + 1).playbackGridInfoItemList.get(0).path;
					if (mPlaybackList.get(mFirst+1).playbackGridInfoItemList.get(0).isVideo) {
						mRecMonitorImageView.setVisibility(View.GONE);
						mIsVideo = true;
						menudisplay(true);
						mSeekbarIsVisible = true;
						mSurfaceView.setVisibility(View.VISIBLE);
						PlayPlayer(0, mFileName);
						Toast.makeText(getApplicationContext(), "playnext", Toast.LENGTH_SHORT).show();
					} else {
						mRecMonitorImageView.setVisibility(View.VISIBLE);
						mIsVideo = false;
						menudisplay(true);
						mSeekbarIsVisible = true;
						
						if(vseekbar==1) {
							mVerSeekbar.setVisibility(View.GONE);
							vseekbar=0;
						}
						
						mSurfaceView.setVisibility(View.GONE);						
						Bitmap bitmap = getBitmap();
						mRecMonitorImageView.setBackground(new BitmapDrawable(bitmap));
					}
					
					mFirst++;
					mSecond=0;
				}
			} else {
				if (mIsVideo && playerState.compareTo("stop")!=0) {
					StopPlayer(0, mFileName);
				}
				
				mFileName = mPlaybackList.get(mFirst).playbackGridInfoItemList.get(mSecond + 1).path;
				if (mPlaybackList.get(mFirst).playbackGridInfoItemList.get(mSecond + 1).isVideo) {
					mRecMonitorImageView.setVisibility(View.GONE);
					mIsVideo = true;
					menudisplay(true);
					mSeekbarIsVisible = true;
					mSurfaceView.setVisibility(View.VISIBLE);
					PlayPlayer(0, mFileName);
					Toast.makeText(getApplicationContext(), "playnext", Toast.LENGTH_SHORT).show();
				} else {
					mRecMonitorImageView.setVisibility(View.VISIBLE);
					mIsVideo = false;
					menudisplay(true);
					mSeekbarIsVisible = true;
					
					if(vseekbar==1) {
						mVerSeekbar.setVisibility(View.GONE);
						vseekbar=0;
					}
					
					mSurfaceView.setVisibility(View.GONE);
					Bitmap bitmap = getBitmap();
					mRecMonitorImageView.setBackground(new BitmapDrawable(bitmap));
				}
				
				// The item index advances only after the new file is shown.
				mSecond++;
			}

			resetTime();
			Log.e(TAG, "mFirst: " + mFirst + " mSecond: " + mSecond);
    	}
    	else if(view.getId()==R.id.dummy_download)
    	{
    		resetTime();
    	}
    	else if(view.getId()==R.id.dummy_delete)
    	{
    		// Deletes the current file, broadcasts its path, and closes the player.
    		File file = new File(mFileName);
    		file.delete();
    		String broadcastIntent="com.zalmevik.idc.recoderplayer.delete";

    		Intent intent = new Intent(broadcastIntent);
        	intent.putExtra("path", mFileName);
			sendBroadcast(intent);
			
			finish();
    	}
    }
    
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    	int startPosition;
		@Override  
		public void onProgressChanged(SeekBar seekBar, int progress,  
		        boolean fromUser) {  
			// Runs for both user drags and setProgress calls, so the start label always shows the
			// bar position.
			mTextViewBegin.setText(new timeformat(seekBar.getProgress()).formatetime());
		}  
		            
		@Override  
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Saved so a drag made while not playing can snap back.
			startPosition=seekBar.getProgress();
			resetTime();
		}  
		            
		@Override  
		public void onStopTrackingTouch(SeekBar seekBar) {
			// A drag seeks only while playing; in any other state the bar returns to where the
			// drag started.
			if (playerState.compareTo("play")==0){
				mTextViewBegin.setText(new timeformat(seekBar.getProgress()).formatetime());
				SeekPlayer(0, mFileName, "", seekBar.getProgress());
			}else{
				seekBar.setProgress((int)startPosition);
			}
		}  
		         
	}
    
    private class MyTimerTask extends TimerTask{  
    	  
        @Override  
        public void run() {   

        	// Runs on the Timer's own thread, so it only posts a message; view and player work
        	// happens in updateBarHandler on the main thread.
        	final Message message = new Message();  
            message.what = 1;  

            updateBarHandler.sendMessage(message);  
        }  
    }
    
    Handler updateBarHandler = new Handler() {  
    	  
        @Override  
        public void handleMessage(Message msg) {
        	// Only play and pause read the player, so ticks after stop or release leave it
        	// untouched.
        	if (playerState.compareTo("play")==0 || playerState.compareTo("pause")==0){
        		//进度条当前位置
        		int cur_pos=mediaPlayer.getCurrentPosition();
        		if (cur_pos<0){
        			cur_pos=0;
        		}
        		mSeekBar.setProgress(cur_pos);
        		mTextViewBegin.setText(new timeformat(cur_pos).formatetime());
        		if (cur_pos<totalcount){
        			// Secondary progress sits a quarter of the bar ahead of the position; with max
        			// 60000 and position 20000 it is 35000.
        			mSeekBar.setSecondaryProgress(mSeekBar.getMax()/4+cur_pos);
        		}
        		
        		//读取文件时长
        		if (filechanged){
        			int max_pos=mediaPlayer.getDuration();
        			if (max_pos<0){
        				max_pos=0;
            		}
        			mTextViewEnd.setText(new timeformat(max_pos).formatetime());
        			mSeekBar.setMax(max_pos);
        			filechanged=false;
        			totalcount=max_pos;
        		}
        	}       
        }  
    };
    
    private void setTimer(){
    	if (mTimer != null) {
            // A new task each time, since a cancelled TimerTask cannot be scheduled again; it runs
            // at once and then every 1000 ms.
            mTimerTask  = new MyTimerTask();
     
            // schedual参数1为要运行的任务，参数2为运行任务前的延时，参数3为每次运行任务的间隔时间  
            mTimer.schedule(mTimerTask,0 ,1000);  
    	}
    }
    
    private void cancelTimer(){
		// Cancels only the task and keeps mTimer usable for the next setTimer.
		if (mTimer != null && mTimerTask != null) {
			mTimerTask.cancel();
		}
    }
    
    /**
     * Resets the player and prepares the file synchronously. On any exception the play button
     * goes back to play, the user is told, and playerState keeps its earlier value.
     */
    private void play(int flag,String filename, final int position) {		
		try {
			// reset returns the player to idle, so setDataSource is allowed whatever state it was
			// in.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(filename);
			mediaPlayer.setDisplay(mSurfaceView.getHolder());
			mediaPlayer.prepare();		
    		playerState="prepare";
    		
			// The listener starts playback and the timer; position is carried into it, and every
			// caller here passes 0.
			mediaPlayer.setOnPreparedListener(new PrepareListener(position));
			mediaPlayer.setOnErrorListener(new ErrorListener());
			
			Log.e(TAG, "+++++++++++++++==================");
		} catch (Exception e) {
			e.printStackTrace();
			mBtnPlay.setBackgroundResource(R.drawable.play_button_selector);
			filechanged=true;
			Toast.makeText(getApplicationContext(), "file cannot be played", Toast.LENGTH_SHORT).show();
		}
	}	
	
	private final class PrepareListener implements MediaPlayer.OnPreparedListener{
    	private int position;
		public PrepareListener(int position) {
			this.position = position;
		}
		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.e(TAG, "mediaPlayer.getVideoWidth(): " + mediaPlayer.getVideoWidth());
			Log.e(TAG, "mediaPlayer.getVideoHeight(): " + mediaPlayer.getVideoHeight());
			
			int height = mediaPlayer.getVideoHeight();
			int width  = mediaPlayer.getVideoWidth();
			
			FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
			
			int newHeight;
			if ((dm.heightPixels * width) > (height * dm.widthPixels)) {
				newHeight = dm.widthPixels * height / width;
			} else {
				newHeight = dm.heightPixels;
			}

			int widthPixels;
			if ((dm.heightPixels * width) > (height * dm.widthPixels)) {
				widthPixels = dm.widthPixels;
			} else {
				widthPixels = dm.heightPixels * width / height;
			}

			lp.leftMargin = (dm.widthPixels-widthPixels)/2;
			lp.topMargin = (dm.heightPixels-newHeight)/2;
			lp.height = newHeight;
			lp.width = widthPixels;
			mSurfaceView.setLayoutParams(lp);
			
			// The pause icon, the "play" state and the start are set together, so the play button
			// and progress ticks agree from the first tick.
			mBtnPlay.setBackgroundResource(R.drawable.pause_button_selector);
			mediaPlayer.start();
			playerState="play";
			//播放定位
			if (position>0 ) {
				mediaPlayer.seekTo(position);				
			}
			// The guard stops a second periodic task from being scheduled while one is still
			// running.
			if (!Handlerpost){
				setTimer();
				Handlerpost = true;
			}
		}
	}	
	private final class ErrorListener implements MediaPlayer.OnErrorListener{
    
		public ErrorListener() {
		}
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning false makes MediaPlayer call the OnCompletionListener next, which stops
			// playback and resets the controls.
			Log.e("errrr", what + " " + extra);
			return false;
		}
	}
	
	// 处理按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret;
		// Only the first back press, not auto-repeats, is checked; while the drawer is open it
		// closes the drawer and consumes the key.
		if(event.getRepeatCount() == 0 && keyCode == KeyEvent.KEYCODE_BACK){
			if (isFileListShow) {
				hideListView();
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			
		}else{
			ret = super.onKeyDown(keyCode, event);
		}	
		return ret;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on a registered control closes the drawer; returning false lets the control
		// still handle the touch.
		if (v.getId() != R.id.rl_menu_list) {
			hideListView();
		}
		
		return false;
	}
	
}
