/*
 * Shows a live camera stream and the controls around it: listen, push-to-talk, record, snapshot,
 * resolution, and two slide-out lists (local captures and the user's other cameras). onCreate
 * reads the camera identity from the intent, starts a background scan of the local record folder
 * and a background connect, and posts a 10-second failure message. Device callbacks arrive through
 * updateAVInfo and are forwarded to mHandler, so UI changes run on the main thread: code 3 means
 * connected, 2 and 144 mean failure, and 157 reports the stream width. The grouped list
 * localAllGridList and the flat mPlaybackItemList feed the playback ListView; the scan, the delete
 * broadcast and each new capture change them. A 5-second timer hides the menus unless a side list
 * is open.
 */
package com.jalnobex.sample;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.idc.recoderplayer.RecPlayer;
import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.common.CommonFunction;
import com.zalmevik.snap.entity.DataReportBO;
import com.zalmevik.snap.playback.PlaybackGridInfoItem;
import com.zalmevik.snap.playback.PlaybackListInfoItem;
import com.zalmevik.snap.ui.CM_mainFragment;
import com.zalmevik.snap.utils.PopWindowAdapter;
import com.vallelor.hisense.AVRecoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Implements IAVListener so the P2PDev connection can push status codes into updateAVInfo, and
 * OnTouchListener so any touch restarts the menu-hide timer and the speak button works as
 * push-to-talk.
 */
public class PlayActivity extends Activity 
	implements IAVListener,View.OnTouchListener
{
	private final static String TAG = PlayActivity.class.getSimpleName();
	
	/**
	 * Each action has a plain button and an "_auth" twin. setListener wires each pair to the same
	 * listener, and setViewState shows ll_camera_play_menu or ll_camera_play_menu_auth depending
	 * on whether owner is "mine".
	 */
	private Button			speakBtn	, audioBtn,btn_audio_auth,
							recordBtn	,btn_record_auth,
							btn_record_stop,
							take_picBtn	,btn_take_pic_auth,
							resolutionBtn;
	/**
	 * A new recorder is created on each startRecord and closed by stopRecord, or by onDestroy if
	 * recording is still running.
	 */
	private AVRecoder mAVRecoder;
	
	/**
	 * These codes go to mHandler together with the device codes that updateAVInfo forwards (1, 2,
	 * 3, 4, 144, 157), so they must not equal any of those.
	 */
	public static final int MSG_LocalScan_Complete = 0x0C80;
	public static final int MSG_HideMenu_Timeup = 0x0C81;
	
	/**
	 * Kept so that startMenuHideTimer can cancel the pending hide before scheduling a new one.
	 */
	private TimerTask menuHideTimerTask;
	
	private ImageView  iv_other_camera,iv_playback;
	private LinearLayout ll_camera_play_menu,ll_camera_play_menu_auth;
	private RelativeLayout rl_volume,rl_guide,rl_menu_list,rl_playback,rl_record_menu,rl_other_camera;
	private ListView lv_other_camera,lv_playback;
	private TextView tv_no_content,tv_other_camera,tv_playback;
	
	private P2PDev m_curCamera;//设备
	private TextView m_text_status;
	private Monitor m_monitor_view;//视频显示
	private android.os.PowerManager.WakeLock m_wklk;
	private boolean isPic = false;
	/**
	 * Set by startRecord and cleared by stopRecord. onKeyDown and onDestroy read it to decide
	 * whether a recording must be closed; isRecord is a separate flag that drives the blink loop.
	 */
	private boolean isRecording = false;
	
	/**
	 * Captures grouped by date, newest first. The scan result replaces it, while the delete
	 * receiver and addNewMedia change it in place.
	 */
	private List<PlaybackListInfoItem> localAllGridList = new ArrayList<PlaybackListInfoItem>();
	/**
	 * One flat row list built from every group of localAllGridList. It is the data behind
	 * lv_playback, and item clicks index into it by position.
	 */
	private List<PlaybackGridInfoItem> mPlaybackItemList ;
	private PlaybackViewAdapter mPlaybackViewAdapter;
	
	private OtherCameraViewAdapter mOtherCameraViewAdapter;
	private static Context mContext;
	
	private String camId,camName,ukey,owner;
	//设置清晰度按钮
	String[] itemlist = new String[] { "高清", "标清", "普清"};
	private TextView tv_recordTime;
	private ImageView iv_recordBlink;
	private RecordHandler recordHandler = new RecordHandler();//循环执行录像指示的Handler
	/**
	 * Elapsed recording time as hours, minutes and seconds. setViewState zeroes it and
	 * RecordHandler advances it once per tick.
	 */
	private int recordTime[] = new int[3];
	/**
	 * Flips on every blink tick, so the record icon alternates between its two drawables.
	 */
	private boolean isRed;//判断录像指示的颜色是否为红色
	/**
	 * True only while the view state is Recording. It keeps RecordHandler rescheduling itself and
	 * tells message 157 to restart the recorder at the new size.
	 */
	private boolean isRecord;//判断是否正在录像
	/**
	 * Holds arg1 from the connected message (code 3).
	 */
	private int m_curMode = -1;
	private int m_curOnlineNum = 1;
	/**
	 * The most recent frame, published through setLastPic. The snapshot button saves it, and a
	 * back press writes it to the screenshot folder. onCreate resets it to a blank bitmap.
	 */
	private static Bitmap lastPic = Bitmap.createBitmap(1182, 668, Bitmap.Config.RGB_565);
	/**
	 * onCreate clears it and setLastPic sets it. The back key saves the frame and finishes only
	 * once it is true.
	 */
	private static boolean isSettedLastPic = false;
	
	/**
	 * Size of the current stream, filled by message 157. startRecord passes it to the recorder.
	 */
	private int width = 0,height = 0;
	
	private ProgressBar pb_wait;
	/**
	 * The full list comes from CM_mainFragment. mDeviceList holds copies of every entry except the
	 * camera now playing.
	 */
	private static ArrayList<HashMap<String, Object>>	mAllDeviceList;
	private static ArrayList<HashMap<String, Object>> mDeviceList ;
	
	/**
	 * Last stream width reported by message 157. onCreate resets it to 0.
	 */
	public static int m_monitor_view_Width = 0;
	
	/**
	 * Each call replaces the pending hide with a new one that fires after 5 seconds on a new
	 * daemon Timer. Touching at 0 s and again at 3 s therefore hides the menus at 8 s.
	 */
	private void startMenuHideTimer() {
		Log.i(TAG, "startMenuHideTimer!!!");
		if (menuHideTimerTask!=null) menuHideTimerTask.cancel();
		menuHideTimerTask = new MenuHideTimer();
        //创建计时器
        Timer timer = new Timer(true);
        timer.schedule( menuHideTimerTask, 5 * 1000);
	}

	/**
	 * Runs on the Timer's own thread, so it only posts a message and leaves the view changes to
	 * mHandler on the main thread.
	 */
	class MenuHideTimer extends TimerTask{
        public void run() {
        	Log.i(TAG, "startMenuHideTimer timeUP!!!");
        	mHandler.sendEmptyMessage(MSG_HideMenu_Timeup);
        }
	}
	
	/**
	 * Handles, on the main thread, device status forwarded by updateAVInfo, the scan result from
	 * SanLocalDir's thread, and the hide timer.
	 */
	private Handler mHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_LocalScan_Complete:
				Log.w(TAG, "MSG_LocalScan_Complete");
				// The delete receiver sends this message with a null obj after editing
				// localAllGridList in place. In that case the current list is kept and only the
				// flat list is rebuilt.
				if(msg.obj != null)
					localAllGridList = (List<PlaybackListInfoItem>) msg.obj;
				mPlaybackItemList.clear();
				// Flattens the groups in order. For example, groups of 3 and 2 items give 5 rows:
				// the first group's 3 rows, then the second group's 2.
				for (int i = 0; i < localAllGridList.size(); i++) {
					for (int j = 0; j < localAllGridList.get(i).playbackGridInfoItemList.size(); j++) {						
						PlaybackGridInfoItem item = localAllGridList.get(i).playbackGridInfoItemList.get(j);
						mPlaybackItemList.add(item);
					}
					
				}
				// A new adapter is built on every rebuild, so the adapter reference that
				// addNewMedia notifies is always the latest one.
				mPlaybackViewAdapter = new PlaybackViewAdapter(mContext, mPlaybackItemList);
		    	mPlaybackViewAdapter.setListView(lv_playback);
		    	lv_playback.setAdapter(mPlaybackViewAdapter);
				mPlaybackViewAdapter.notifyDataSetChanged();
				
				break;
			case MSG_HideMenu_Timeup:
				//侧边列表未展开时隐藏菜单
				if(!isPlaybackListShow && !isOtherCameraListShow){
					mIsMenuShow = false;
					if(owner.equals("mine"))
						ll_camera_play_menu.setVisibility(View.GONE);
					else
						ll_camera_play_menu_auth.setVisibility(View.GONE);
					rl_menu_list.setVisibility(View.GONE);
				}
				break;
			case 1:
				pb_wait.setVisibility(View.VISIBLE);
				break;
				
			// Code 3 means the device is connected. removeMessages(2) cancels the 10-second
			// failure message posted in onCreate, so a late timeout cannot close a working stream.
			case 3:
				removeMessages(2);
				setViewState(CameraState.Loaded);
				m_curMode = msg.arg1;
				pb_wait.setVisibility(View.GONE);
				
				Calendar.getInstance(); 
				//向摄像头发送当前日期
				String strDate = "date:" + CommonFunction.genCameraDate();
				
				byte buf[]=null;
				try{
					buf = strDate.getBytes("UTF8");
				}catch(UnsupportedEncodingException e1){
					e1.printStackTrace();
				}
	            // Sends the camera the current date as control command 904, using the UTF-8 bytes
	            // of "date:" plus the generated date text.
	            m_curCamera.sendIOCtrl(m_curCamera.m_handleSession, 904, buf, buf.length);
				break;
				
			// Connection failure. arg1 carries a negative error code, and 0 - arg1 turns it into
			// an index: the onCreate timeout sends -3, which reads p2p_err_info[3]. finish() does
			// not stop this method, so the error is still reported to the cloud on a new thread.
			case 2:
			case 144:
				pb_wait.setVisibility(View.GONE);
				Toast.makeText(mContext,  CommonFunction.p2p_err_info[0 - msg.arg1], Toast.LENGTH_SHORT).show();
				finish();
				final DataReportBO dataReportBO = new DataReportBO();
				dataReportBO.setLogType("errorlog");
				dataReportBO.setErrorType(CommonFunction.p2p_err_info[0 - msg.arg1]);
				dataReportBO.setErrorInfo(CommonFunction.p2p_err_info[0 - msg.arg1]);
				new Thread() {
					public void run() {
						try {
							InterfaceToCloud.getInstance().MobileDataReport(dataReportBO, InterfaceToCloud.LogType.ErrorLog);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				}.start();
				break;
				
			// Code 4 stores arg1 as the online count and hides the spinner.
			case 4:
				m_curOnlineNum = msg.arg1;
				pb_wait.setVisibility(View.GONE);
				break;

			// Code 157 carries the stream width as text in obj. A width of 640 means height 480,
			// 1280 means 720, and any other width is given 240.
			case 157:
				width = Integer.valueOf(msg.obj.toString());
				height = 0;
				if(width == 640){
					height = 480;
					resolutionBtn.setText("标清");
				}else if(width == 1280){
					height = 720;
					resolutionBtn.setText("高清");
				}else{
					height = 240;
					resolutionBtn.setText("普清");
				}
				m_monitor_view_Width = width;
				//视频窗口适应分辨率大小
				int widthW = width;
				int heightW = height;
				
				// Compares aspect ratios by cross-multiplying, which avoids fractions. On a
				// 1920x1080 screen with 640x480 video, 1080*640=691200 is less than
				// 480*1920=921600, so the else branch fills the height: 1440x1080. On a 1080x1920
				// screen the first branch gives 1080x810.
				if((screenHeight * width) > (height * screenWidth)){
					widthW = screenWidth;
					heightW = screenWidth * height / width;
				}else {
					widthW = screenHeight * width / height;
					heightW = screenHeight;
				}
				m_monitor_view.surfaceChanged(null,0, widthW, heightW);
				// When a resolution change arrives during recording, the file is closed (with no
				// toast) and a new one is started, so each file keeps one frame size.
				if(isRecord){
					stopRecord(false);
					startRecord();
				}
				break;	
			}
		}
	};
	
	private View.OnClickListener otherCameraListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The condition reduces to "other-camera list not showing": it opens that list even
			// when the playback list is open, and a second tap closes it.
			if((!isPlaybackListShow && !isOtherCameraListShow) || (isPlaybackListShow && !isOtherCameraListShow)){
				isPlaybackListShow = false;
				isOtherCameraListShow = true;
				if(mDeviceList.size() == 0){
					tv_no_content.setText("没有其他摄像头");
					tv_no_content.setVisibility(View.VISIBLE);
				}else{
					tv_no_content.setVisibility(View.GONE);
				}
				lv_playback.setVisibility(View.GONE);
				lv_other_camera.setVisibility(View.VISIBLE);
				iv_playback.setImageResource(R.drawable.playback);
				tv_playback.setTextColor(mContext.getResources().getColor(R.color.playback));
				iv_other_camera.setImageResource(R.drawable.other_camera_pressed);
				tv_other_camera.setTextColor(mContext.getResources().getColor(R.color.selectedplayback));
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rl_menu_list.getLayoutParams();
				// A right margin of 0 slides the panel on screen; hideListView pushes it off again
				// with a negative margin.
				layoutParams.rightMargin = 0;
				rl_menu_list.setLayoutParams(layoutParams);
			}else if(!isPlaybackListShow && isOtherCameraListShow){
				hideListView();
			}
			}
	};
	/**
     * 展开或收起回放列表
     */
     private View.OnClickListener playbackListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Mirrors otherCameraListener. It opens the playback list whenever that list is not
			// showing and closes it on a second tap.
			if((!isPlaybackListShow && !isOtherCameraListShow) || (!isPlaybackListShow && isOtherCameraListShow)){
				isPlaybackListShow = true;
				isOtherCameraListShow = false;
				if(mPlaybackItemList.size() == 0){
					tv_no_content.setText("没有回放内容");
					tv_no_content.setVisibility(View.VISIBLE);
				}else{
					tv_no_content.setVisibility(View.GONE);
				}
				lv_playback.setVisibility(View.VISIBLE);
				lv_other_camera.setVisibility(View.GONE);
				iv_playback.setImageResource(R.drawable.playback_pressed);
				tv_playback.setTextColor(mContext.getResources().getColor(R.color.selectedplayback));
				iv_other_camera.setImageResource(R.drawable.other_camera);
				tv_other_camera.setTextColor(mContext.getResources().getColor(R.color.playback));
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rl_menu_list.getLayoutParams();
				layoutParams.rightMargin = 0;
				rl_menu_list.setLayoutParams(layoutParams);
			}else if(isPlaybackListShow && !isOtherCameraListShow){
				hideListView();
			}
		}
	};
	
	//音量Button
	private boolean isAudio = false;
	private View.OnClickListener audioBtnListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Both audio buttons are disabled until uiHandler message 2 re-enables them one second
			// later, so quick repeat taps cannot toggle audio again in that window.
			audioBtn.setEnabled(false);
			btn_audio_auth.setEnabled(false);
			if(!isAudio){
				m_curCamera.startAudio();
				isAudio = true;
				audioBtn.setBackgroundResource(R.drawable.btn_play_audio_on);	
				btn_audio_auth.setBackgroundResource(R.drawable.btn_play_audio_on);	
			}else{		
				m_curCamera.stopAudio();
				isAudio = false;
				audioBtn.setBackgroundResource(R.drawable.btn_play_audio_off);
				btn_audio_auth.setBackgroundResource(R.drawable.btn_play_audio_off);
			}
			uiHandler.sendEmptyMessageDelayed(2, 1000);
		}
	};
	
	/**
	 * Message 2, sent one second after an audio toggle, re-enables the audio buttons.
	 */
	private Handler uiHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 1://对讲
				speakBtn.setEnabled(true);
				break;
			case 2://音量
				audioBtn.setEnabled(true);
				btn_audio_auth.setEnabled(true);
				break;
			}
		};
	};

	private View.OnClickListener takePicListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
				// The name is split as an 8-character date, one separator, then the time part.
				// addNewMedia parses both parts as longs, and this matches the scan rule that '_'
				// sits at index 8.
				String picName = CommonFunction.genFileName();
				String filename = "/com.zalmevik.snap/record/"+ camId +"/"+ picName +".jpg";
				String strPicFileFullName = new File(CommonFunction.getSDCardPath(), filename).toString();
				File dirFile = new File(strPicFileFullName).getParentFile();
				if (!dirFile.exists())
					dirFile.mkdirs();
				// Saves lastPic, the latest frame given to setLastPic, rather than reading a new
				// frame from the device.
				CommonFunction.savePic(lastPic, strPicFileFullName);
				Toast.makeText(mContext, "已经保存到:"+strPicFileFullName, Toast.LENGTH_SHORT).show();
				addNewMedia(picName.substring(0, 8), picName.substring(9,picName.length()), strPicFileFullName, false);
			}
	};
	
	//录像Button
	private View.OnClickListener recordBtnListener = new View.OnClickListener(){
		// The two start buttons and the stop button share this listener and are told apart by view
		// id.
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_record:
			case R.id.btn_record_auth:
				startRecord();
				break;
			case R.id.btn_record_stop:
				stopRecord(true);
				break;
			}
		}
	};
	
	/**
	 * Shared by startRecord, stopRecord and onDestroy, which all need the same file path for
	 * RecClose.
	 */
	private String strRecordFileFullName = "";
	private void startRecord()
	{
		rl_menu_list.setVisibility(View.GONE);
		isRecording = true;
		P2PDev.isPic = false;
		setViewState(CameraState.Recording);
		
		recordFileName = CommonFunction.genFileName();
		String filename = recordFileName+".mp4";
		String strRecordFileFullPath = new File(CommonFunction.getSDCardPath(), "/com.zalmevik.snap/record/"+ camId +"/").toString();
		strRecordFileFullName = new File(strRecordFileFullPath, filename).toString();
		File dirFile = new File(strRecordFileFullPath);
		if (!dirFile.exists())
			dirFile.mkdirs();
		
		Log.i(TAG, "Start to record:"+strRecordFileFullName);
		// A 1280-wide stream is recorded at 10 frames per second; every other width uses 15.
		int frameNum = 15;
		if(width == 1280){
			frameNum = 10;
		}
		mAVRecoder = new AVRecoder();
		Log.i(TAG, "AVRecoder.RecStart RecordFileFullName:"+ strRecordFileFullName + " width:"+width+" height:"+height+" frameNum:"+frameNum);
		if(mAVRecoder != null){
			mAVRecoder.RecStart(strRecordFileFullName,width,height,frameNum,1279);
			//打开一个摄像头录像
			m_curCamera.setmAVRecoder(mAVRecoder);
			m_curCamera.startRecord();
		}
	}
	
	/**
	 * Public and static, so code outside this class can replace it. stopRecord saves it as the
	 * thumbnail of the video.
	 */
	public static Bitmap firstPic = Bitmap.createBitmap(153, 86, Bitmap.Config.RGB_565);
	private String recordFileName="";
	private void stopRecord(boolean isToast)
	{
		rl_menu_list.setVisibility(View.VISIBLE);
		isRecording = false;
		
		m_curCamera.endRecord();
		String filename = "/com.zalmevik.snap/record/"+ camId +"/"+"thumbnail/"+ recordFileName +".jpg";
		String strPicFileFullName = new File(CommonFunction.getSDCardPath(), filename).toString();
		File dirFile = new File(strPicFileFullName).getParentFile();
		if (!dirFile.exists())
			dirFile.mkdirs();
		CommonFunction.savePic(firstPic, strPicFileFullName);
		if(isToast)
			Toast.makeText(mContext, "已经保存到:"+strRecordFileFullName, Toast.LENGTH_SHORT).show();
		Log.i(TAG, "Close record:"+strRecordFileFullName);
		mAVRecoder.RecClose(strRecordFileFullName);
		// Returning to Loaded ends the blink loop, shows the menus again and starts the hide
		// timer. The new video is then put at the top of both lists.
		setViewState(CameraState.Loaded);
		
		String strDate = recordFileName.substring(0,8);
		String strTime = recordFileName.substring(9,recordFileName.length());
		addNewMedia(strDate, strTime, strRecordFileFullName, true);
	}

	/**
	 * Receives delete broadcasts carrying a "path" extra and removes the matching capture from
	 * localAllGridList.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "mUtilsReceiver: " + intent.toString());
		if (TextUtils.equals(intent.getAction(), "com.zalmevik.idc.recoderplayer.delete")) {
		
			Log.e(TAG, "---------------------------- "+ intent.getStringExtra("path"));
			Iterator<PlaybackGridInfoItem> iteTemp ;
			String itemPath,deletedPath;
			PlaybackGridInfoItem temp;
			boolean isFind = false;
			for(int i = 0;i<localAllGridList.size();i++){
				for(int m = 0 ;m<localAllGridList.get(i).playbackGridInfoItemList.size() ;m++){
					itemPath = localAllGridList.get(i).playbackGridInfoItemList.get(m).path ;
					deletedPath = intent.getStringExtra("path") ; 
					isFind = false;
					// Only the first match is removed. Its group is dropped if it becomes empty,
					// the flat list is rebuilt through the null-obj scan message, and isFind
					// breaks both loops so the removed index is not visited again.
					if(TextUtils.equals(itemPath, deletedPath)){
						iteTemp = localAllGridList.get(i).playbackGridInfoItemList.iterator();
						while(iteTemp.hasNext()){
							temp = iteTemp.next();
							if(temp.path.equals(deletedPath)){
								iteTemp.remove();
								iteTemp = localAllGridList.get(i).playbackGridInfoItemList.iterator();
								isFind = true;
								if(localAllGridList.get(i).playbackGridInfoItemList.size() <= 0)
									localAllGridList.remove(i);
								mHandler.sendEmptyMessage(MSG_LocalScan_Complete);
								break;
							}
						}
						if(!isFind)
							continue;
						else
							break;
					}
				}
				if(!isFind)
					continue;
				else
					break;
				
			}
		} 
	}
	};
	
	private void registerBoradcastReceiver() {
		Log.i(TAG, "registerBoradcastReceiver started!");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zalmevik.idc.recoderplayer.delete");
		// Registered on this activity in onCreate and unregistered in onDestroy.
		mContext.registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters. The layout must exist before findView. The intent extras must be read
		// before setOtherCamList (which uses camId) and before any setViewState (which uses
		// owner). mPlaybackItemList must exist before the scan result arrives, and the screen size
		// must be known before message 157 can fit the video.
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.play);
		findView();
		ukey = getIntent().getStringExtra("ukey");
		camId = getIntent().getStringExtra("camId");
		camName = getIntent().getStringExtra("camName");
		owner = getIntent().getStringExtra("owner");
		mAllDeviceList = CM_mainFragment.getDeviceList();
		mDeviceList = new ArrayList<HashMap<String, Object>>();
		setOtherCamList();
		mOtherCameraViewAdapter = new OtherCameraViewAdapter(mContext, mDeviceList);
		mOtherCameraViewAdapter.setListView(lv_other_camera);
		lv_other_camera.setAdapter(mOtherCameraViewAdapter);
		
		registerBoradcastReceiver();
		
		mPlaybackItemList = new ArrayList<PlaybackGridInfoItem>();
		SanLocalDir();
		
		lastPic = Bitmap.createBitmap(1182, 668, Bitmap.Config.RGB_565);
		isSettedLastPic = false;
		Log.i(TAG, "ukey is " + ukey);
		m_monitor_view_Width = 0;
		//存放是否为第一次进入视频监控界面的数据
		SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
		boolean isFirstRun = sharedPreferences.getBoolean("isFirstPlay", true);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if(isFirstRun){
			editor.putBoolean("isFirstPlay", false);
			editor.commit();
		}
		setListener();
		popUpWindow();
		DisplayMetrics outMetrics = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenHeight=outMetrics.heightPixels;  
		screenWidth=outMetrics.widthPixels;
		m_monitor_view.setScreenHeight(screenHeight);
		m_monitor_view.setScreenWidth(screenWidth);
		pb_wait.setVisibility(View.VISIBLE);
		connectCamera();
		

		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// Keeps the screen bright while watching. The lock is acquired here and in onResume, and
		// released in onPause and onDestroy.
		m_wklk = pm.newWakeLock(android.os.PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"cn");
		m_wklk.acquire();	//need < uses-permission android:name="android.permission.WAKE_LOCK" > in mainifest.xml
		// 连接超时后按失败处理
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = -3;
		mHandler.sendMessageDelayed(msg, 10000);
		
		// Cleared on entry; a back press with a saved frame sets it again.
		CommonFunction.lastBitmap = null;

	}
	
	private void connectCamera(){
		// Loading hides every panel. The rest runs on a new thread: it reports an "enter" event,
		// tears down any previous device (needed when switching cameras), then builds a new
		// device. Results come back through updateAVInfo.
		setViewState(CameraState.Loading);
		new Thread() {
			public void run() {
				// 向云端报告
				DataReportBO dataReportBO = new DataReportBO();
				dataReportBO.setLogType("videomonitor");
				dataReportBO.setEventType("enter");
				try {
					InterfaceToCloud.getInstance().MobileDataReport(dataReportBO, InterfaceToCloud.LogType.VideoMonitor);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				disconectCamera();
				m_curCamera = new P2PDev();
				// Both this activity and the monitor view listen to the new device, and
				// disconectCamera unregisters both.
				m_curCamera.regAVListener(PlayActivity.this);
				m_curCamera.regAVListener(m_monitor_view);
				m_curCamera.setData(ukey);
				int nRet = m_curCamera.connectDev(true, true);
				Log.w(TAG, "m_curCamera.connectDev()============" + nRet);
				System.out.println("m_curCamera.connectDev()=" + nRet);
			};
		}.start();
	}
	
	private void disconectCamera()
	{
		
		// Stops audio and video and unregisters the listeners before disconnecting, so no
		// callbacks arrive after teardown. It then nulls the field, which also makes later calls
		// do nothing.
		if(m_curCamera != null) {
			m_curCamera.stopAudio();
			m_curCamera.stopVideo();
			m_curCamera.unregAVListener(this);
			m_curCamera.unregAVListener(m_monitor_view);
			
			m_curCamera.disconnDev();
			m_curCamera = null;
		}
	}
	/**
	 * Lets other code publish the latest frame, and marks it as set so the back key will save it.
	 */
	public static void setLastPic(Bitmap lastPic) {
		PlayActivity.lastPic = lastPic;
		PlayActivity.isSettedLastPic = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while recording only stops the recording and stays on screen. Otherwise, if a frame
		// was set, it hands the frame to CommonFunction, writes it in the background, and finishes
		// with RESULT_CANCELED. Back always returns true, so the default back handling never runs.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(isRecording){
				stopRecord(true);
			}else{
				//**************保存最后一帧***********************************************
				if(isSettedLastPic){
					CommonFunction.lastBitmap = lastPic;
					new Thread(new Runnable() {
						public void run() {
							String strDir = new File(CommonFunction.getSDCardPath(), "/com.zalmevik.snap/screenshot/").toString();
							if(!new File(strDir).exists()){
								new File(strDir.toString()).mkdirs();
							}
							
							// The file is named after ukey, replacing any earlier one, and is
							// compressed as PNG at quality 90.
							String filename = ukey + ".jpg";
							String strPicFileFullName = new File(strDir, filename).toString();
							File picFile = new File(strPicFileFullName);
							if (picFile.exists()) {
								picFile.delete();
							}
							try {
								picFile.createNewFile();
							} catch (Exception e) {
							}
							if (lastPic.isRecycled() == false) {
								FileOutputStream fos = null;
								try {
									fos = new FileOutputStream(picFile);
									try {
										lastPic.compress(Bitmap.CompressFormat.PNG, 90, fos);
										fos.flush();
									} finally {
										fos.close();
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
				//*********************************************************
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	/**
	 * Selects which panel setViewState shows.
	 */
	private enum CameraState{ Guide,Volume,Loading,Loaded,Recording }
	/**
	 * Must run after setContentView, since it looks up views in the play layout.
	 */
	private void findView() {
		m_text_status	= (TextView) 		findViewById(R.id.text_status);
		m_monitor_view	= (Monitor) 		findViewById(R.id.monitor_view);
		speakBtn		= (Button) 			findViewById(R.id.btn_speak);
		audioBtn		= (Button) 			findViewById(R.id.btn_audio);
		btn_audio_auth = (Button)findViewById(R.id.btn_audio_auth);
		recordBtn		= (Button) 			findViewById(R.id.btn_record);
		btn_record_auth = (Button)findViewById(R.id.btn_record_auth);
		resolutionBtn	= (Button) 			findViewById(R.id.btn_resolution);
		take_picBtn	= (Button) 			findViewById(R.id.btn_take_pic);
		btn_take_pic_auth = (Button)findViewById(R.id.btn_take_pic_auth);
		
		pb_wait = (ProgressBar) 	findViewById(R.id.pb_wait);
		iv_recordBlink = (ImageView)findViewById(R.id.iv_recordBlink);
		tv_recordTime = (TextView)	findViewById(R.id.tv_recordTime);
		btn_record_stop = (Button)findViewById(R.id.btn_record_stop);
		ll_camera_play_menu = (LinearLayout)findViewById(R.id.ll_camera_play_menu);
		ll_camera_play_menu_auth = (LinearLayout)findViewById(R.id.ll_camera_play_menu_auth);
		rl_record_menu = (RelativeLayout)findViewById(R.id.rl_record_menu);
		rl_volume = (RelativeLayout)findViewById(R.id.rl_volume);
		rl_guide = (RelativeLayout)findViewById(R.id.rl_guide);
		rl_menu_list = (RelativeLayout)findViewById(R.id.rl_menu_list);
		rl_playback = (RelativeLayout)findViewById(R.id.rl_playback);
		rl_other_camera = (RelativeLayout)findViewById(R.id.rl_other_camera);
		lv_playback = (ListView)findViewById(R.id.lv_playback);
		lv_other_camera = (ListView)findViewById(R.id.lv_other_camera);
		iv_playback = (ImageView)findViewById(R.id.iv_playback);
		tv_playback = (TextView)findViewById(R.id.tv_playback);
		iv_other_camera = (ImageView)findViewById(R.id.iv_other_camera);
		tv_other_camera = (TextView)findViewById(R.id.tv_other_camera);
		tv_no_content = (TextView)findViewById(R.id.tv_no_content);
		
		m_text_status.setVisibility(View.INVISIBLE);
	}


	private void setListener() {
		// Every button also gets this touch listener so that any touch restarts the hide timer and
		// closes the side list. onTouch returns false, so click listeners still fire.
		m_monitor_view.setOnTouchListener(this);
		audioBtn.setOnTouchListener(this);
		btn_audio_auth.setOnTouchListener(this);
		recordBtn.setOnTouchListener(this);
		btn_record_auth.setOnTouchListener(this);
		btn_record_stop.setOnTouchListener(this);
		take_picBtn.setOnTouchListener(this);
		btn_take_pic_auth.setOnTouchListener(this);
		resolutionBtn.setOnTouchListener(this);
		speakBtn.setOnTouchListener(this);
		
		audioBtn.setOnClickListener(audioBtnListener);
		btn_audio_auth.setOnClickListener(audioBtnListener);
		recordBtn.setOnClickListener(recordBtnListener);
		btn_record_auth.setOnClickListener(recordBtnListener);
		btn_record_stop.setOnClickListener(recordBtnListener);
		take_picBtn.setOnClickListener(takePicListener);
		btn_take_pic_auth.setOnClickListener(takePicListener);
		
		rl_playback.setOnClickListener(playbackListener);
		rl_other_camera.setOnClickListener(otherCameraListener);
		
		lv_playback.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				hideListView();
				// Both branches open RecPlayer with the same extras apart from isVideo. The
				// "camId" extra is filled with ukey, and the full grouped list goes along as
				// playbackList.
				if(mPlaybackItemList.get(position).isVideo){
					Intent it = new Intent(mContext,RecPlayer.class); 
					it.putExtra("camName", camName);
					it.putExtra("camId",ukey );
					it.putExtra("ukey", ukey);
					it.putExtra("owner", owner);
					it.putExtra("isVideo", true);
					it.putExtra("path", mPlaybackItemList.get(position).path);
					// The cast holds because every list assigned to localAllGridList here is an
					// ArrayList.
					it.putParcelableArrayListExtra("playbackList", (ArrayList) localAllGridList);
					mContext.startActivity(it);
				}else{
					Intent it = new Intent(mContext,RecPlayer.class); 
					it.putExtra("camName", camName);
					it.putExtra("camId",ukey );
					it.putExtra("ukey", ukey);
					it.putExtra("owner", owner);
					it.putExtra("isVideo", false);
					it.putExtra("path", mPlaybackItemList.get(position).path);
					it.putParcelableArrayListExtra("playbackList", (ArrayList) localAllGridList);
					mContext.startActivity(it);
				}
				Log.i(TAG, "mPlaybackItemList.get(arg2).path=" + mPlaybackItemList.get(position).path);
			}
			
		});
		
		lv_other_camera.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Switches cameras in place: it copies the chosen entry's identity into the
				// fields, tells CM_mainFragment the new position, rescans that camera's folder,
				// rebuilds the other-camera list without the new camId, and reconnects.
				hideListView();
				ukey = mDeviceList.get(position).get("ukey").toString();
				camId = mDeviceList.get(position).get("cameraId").toString();
				camName = mDeviceList.get(position).get("camera_name").toString();
				owner = mDeviceList.get(position).get("owner").toString();
				int pos = Integer.parseInt(mDeviceList.get(position).get("position").toString());
				CM_mainFragment.setPlayPostion(pos);
				Log.w(TAG, "ukey:" + ukey);
				Log.w(TAG, "camId:" + camId);
				Log.w(TAG, "camName:" + camName);
				Log.w(TAG, "owner:" + owner);
				SanLocalDir();
				setOtherCamList();
				mOtherCameraViewAdapter.notifyDataSetChanged();
				connectCamera();
			}
		});
	}
	
	private void setViewState(CameraState cameraState){
		// Every state change zeroes the record clock and hides all panels, then shows only what
		// the chosen state needs. Loading shows nothing.
		recordTime[0] = 0;
		recordTime[1] = 0;
		recordTime[2] = 0;
		ll_camera_play_menu_auth.setVisibility(View.GONE);
		ll_camera_play_menu.setVisibility(View.GONE);
		rl_record_menu.setVisibility(View.GONE);
		rl_volume.setVisibility(View.GONE);
		rl_guide.setVisibility(View.GONE);
		rl_menu_list.setVisibility(View.GONE);
		if(cameraState == CameraState.Guide){
			rl_guide.setVisibility(View.VISIBLE);
		}else if(cameraState == CameraState.Volume){
			rl_volume.setVisibility(View.VISIBLE);
		}else if(cameraState == CameraState.Loading){
			
		}else if(cameraState == CameraState.Recording){
			// Sending message 1 starts RecordHandler's self-rescheduling tick.
			isRecord = true;
			recordHandler.sendEmptyMessage(1);
			rl_record_menu.setVisibility(View.VISIBLE);
		}else if(cameraState == CameraState.Loaded){
			// Clearing isRecord makes the next pending tick stop without rescheduling.
			isRecord = false;
			startMenuHideTimer();
			rl_menu_list.setVisibility(View.VISIBLE);
			if(owner.equals("mine"))
				ll_camera_play_menu.setVisibility(View.VISIBLE);
			else
				ll_camera_play_menu_auth.setVisibility(View.VISIBLE);
			
		}
		
	}
	
	private class RecordHandler extends Handler{
		/**
		 * While isRecord is true, each message 1 swaps the blink icon, schedules the next tick one
		 * second later, shows the time, and then advances it.
		 */
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				if(isRecord){
					if(isRed){
						iv_recordBlink.setBackgroundResource(R.drawable.ico_record_blink1);
						sendEmptyMessageDelayed(1, 1000);
						isRed = false;
					}else{
						iv_recordBlink.setBackgroundResource(R.drawable.ico_record_blink2);
						sendEmptyMessageDelayed(1, 1000);
						isRed = true;
					}
					// Pads each part to two digits, so [0,1,5] shows as 00:01:05.
					tv_recordTime.setText((recordTime[0] < 10 ? ("0"+recordTime[0]):recordTime[0]) + ":" + (recordTime[1] < 10 ? ("0"+recordTime[1]):recordTime[1]) + ":" + (recordTime[2] < 10 ? ("0"+recordTime[2]):recordTime[2]));
					recordTime[2] = recordTime[2] + 1;
					// Carries seconds into minutes and minutes into hours: [0,0,59] is shown as
					// 00:00:59 and then becomes [0,1,0].
					if(recordTime[2] == 60){
						recordTime[2] = 0;
						recordTime[1] = recordTime[1] + 1;
					}
					if(recordTime[1] == 60){
						recordTime[1] = 0;
						recordTime[0] = recordTime[0] + 1;
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	
	@Override
	protected void onDestroy()
	{
		System.out.println("  ---onDestroy()");
		
		super.onDestroy();
		// A recording still running here is closed without saving a thumbnail or adding it to the
		// lists.
		mContext.unregisterReceiver(mReceiver);
		if(isRecording){
			isRecording = false;
			m_curCamera.endRecord();
			mAVRecoder.RecClose(strRecordFileFullName);
		}
		// The "exit" report and the device teardown run on a background thread.
		new Thread() {
			public void run() {
				// 向云端报告
				DataReportBO dataReportBO = new DataReportBO();
				dataReportBO.setLogType("videomonitor");
				dataReportBO.setEventType("exit");
				try {
					InterfaceToCloud.getInstance().MobileDataReport(dataReportBO, InterfaceToCloud.LogType.VideoMonitor);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				disconectCamera();
			};
		}.start();
		m_wklk.release();
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onPause()
	{
		super.onPause();
		// Switching audio off through callOnClick runs the normal listener, so isAudio and both
		// button icons stay in step. Audio is not turned back on in onResume.
		m_wklk.release();
		if(isAudio)
			audioBtn.callOnClick();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		m_wklk.acquire();
	}
	
	@Override
	public void updateVFrame(Bitmap bmp) {}

	@Override
	public void updateAVInfo(int codeInfo, int errCode, String strInfo) 
	{
		// Device callbacks are moved to the main thread as a message: codeInfo becomes what,
		// errCode becomes arg1, and strInfo becomes obj only when it is not null. Case 157 needs
		// obj.
		Message msg	= mHandler.obtainMessage();
		msg.what	= codeInfo;
		msg.arg1	= errCode;
		
		if(strInfo!=null) {
			msg.obj 	= strInfo;
		}
		mHandler.sendMessage(msg);
	}
	
	//显示清晰度POPUPWINDOW
	private void popUpWindow() {
		// Builds the resolution popup once. resolutionBtn toggles it, and picking an item sets the
		// device quality.
		View PopView = LayoutInflater.from(this).inflate(R.layout.cc_pop_window, null);
		ListView popListView = (ListView) PopView.findViewById(R.id.lv_pop_window);
		popListView.setBackgroundResource(R.drawable.ico_pop_background);
		popListView.setDivider(null);
		popListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		PopWindowAdapter popBoxWindowAdapter = new PopWindowAdapter(PlayActivity.this, itemlist,R.color.white);
		popListView.setAdapter(popBoxWindowAdapter);
		
		final PopupWindow pop = new PopupWindow(PopView, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,false);
		pop.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句。
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		
		resolutionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if(pop.isShowing()){
						pop.dismiss();
						resolutionBtn.setBackgroundResource(R.drawable.btn_play_resolution);
					}
					else {
						int[] location = new int[2];
						v.getLocationOnScreen(location); //获取在屏幕上的绝对坐标
	                    Log.d(TAG,"x is "+location[0]+" y is " + location[1]);
	                    Log.d(TAG,"w is "+pop.getWidth()+" h is " + pop.getHeight());
	                    // Shown at fixed pixel offsets up and to the left of the button's position
	                    // on screen.
	                    pop.showAtLocation(v, Gravity.NO_GRAVITY, location[0]-60, location[1]-300);
						}
				}
			});

		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Quality changes only while connected. The catch also covers m_curCamera being
				// null while connectCamera's thread is replacing it. Message 157 later updates the
				// label from the reported width.
				try {
					Log.i(TAG,"position=" + position);
					if (position == 0) {
						if (m_curCamera.isConnected()) {
							m_curCamera.setVideoQulityHDTV();
							resolutionBtn.setText("高清");
						}
					} 
					else if (position == 1) {
						if (m_curCamera.isConnected()) {
							m_curCamera.setVideoQulitySMOOTH();
							resolutionBtn.setText("标清");
						}
					} 
					else if (position == 2) {
						if (m_curCamera.isConnected()) {
							m_curCamera.setVideoQulityCOMMON();
							resolutionBtn.setText("普清");
						}
					} 

					pop.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}


	 /**
	  * Sorts groups newest first by their numeric date level. compare(5, 9) returns 9-5=4, so 5
	  * sorts after 9.
	  */
	 public class SortComparator implements Comparator{
	        @Override
	        public int compare(Object lhs, Object rhs) {
	        	PlaybackListInfoItem a = (PlaybackListInfoItem)lhs;
	        	PlaybackListInfoItem b = (PlaybackListInfoItem)rhs;
	            return (int) (b.level - a.level);
	        }
	   }
	 /**
	  * The same descending order for captures inside a group, keyed on their numeric time.
	  */
	 public class SortComparator1 implements Comparator{
	        @Override
	        public int compare(Object lhs, Object rhs) {
	        	PlaybackGridInfoItem a = (PlaybackGridInfoItem)lhs;
	        	PlaybackGridInfoItem b = (PlaybackGridInfoItem)rhs;
	            return (int) (b.level - a.level);
	        }
	   }
	 /**
	  * At most one of these is true; each click listener sets one and clears the other, and
	  * hideListView clears both.
	  */
	 private boolean isPlaybackListShow = false;
	 private boolean isOtherCameraListShow = false;
	 
	 @Override
	 public boolean onTouchEvent(MotionEvent ev) { 
		 return super.onTouchEvent(ev);
	 }
	 
	/**
	 * Starts true because setViewState(Loaded) shows the menus. Taps on the monitor flip it, and
	 * the hide timer sets it to false.
	 */
	private boolean mIsMenuShow = true;
	private final int EnableSpeaker = 1;
	private final int EnableAudio = 2;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	
		// A touch event on the video toggles the menus and the side-list button panel together.
		if(v.getId() == R.id.monitor_view)
		{
			if(mIsMenuShow)
			{
				if(owner.equals("mine"))
					ll_camera_play_menu.setVisibility(View.GONE);
				else
					ll_camera_play_menu_auth.setVisibility(View.GONE);
				rl_menu_list.setVisibility(View.GONE);
			}
			else
			{
				if(owner.equals("mine"))
					ll_camera_play_menu.setVisibility(View.VISIBLE);
				else
					ll_camera_play_menu_auth.setVisibility(View.VISIBLE);
				rl_menu_list.setVisibility(View.VISIBLE);
			}
			
			mIsMenuShow = !mIsMenuShow;
		}
		
		// Every touch restarts the 5-second hide, and a touch on anything other than rl_menu_list
		// closes an open side list.
		startMenuHideTimer();
		if(v.getId() != R.id.rl_menu_list){
			hideListView();
		}
		
		// Push-to-talk: pressing starts the speaker and pauses listening audio if it is on, and
		// releasing resumes it. isAudio is left unchanged, so the audio button stays in step.
		if(v.getId() == R.id.btn_speak)
		{
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			{
				m_curCamera.startSpeaker();
				speakBtn.setBackgroundResource(R.drawable.btn_play_speak_on_selector);
				if(isAudio)
					m_curCamera.stopAudio();//对讲要暂停音频
			}
				break;
				case MotionEvent.ACTION_UP:
				{
					m_curCamera.stopSpeaker();
					if(isAudio)	
						m_curCamera.startAudio();
					speakBtn.setBackgroundResource(R.drawable.btn_play_speak_off_selector);
				}
				break;
			}
		}
		return false;
	}
	
	/**
	 * Filled in onCreate from the display metrics, and used by message 157 to fit the video.
	 */
	private int screenHeight = 0, screenWidth = 0;
	 /**
	  * 隐藏右侧的sliding list
	  */
	private void hideListView(){
		// Restarts the hide timer, clears both list flags and resets both tab icons and colours.
		startMenuHideTimer();
		isPlaybackListShow = false;
		isOtherCameraListShow = false;
		DisplayMetrics dm=mContext.getResources().getDisplayMetrics();
		float density = dm.density;
		iv_playback.setImageResource(R.drawable.playback);
		tv_playback.setTextColor(mContext.getResources().getColor(R.color.playback));
		iv_other_camera.setImageResource(R.drawable.other_camera);
		tv_other_camera.setTextColor(mContext.getResources().getColor(R.color.playback));
		// Pushes the panel 150 dp off the right edge. At density 2.0 the right margin becomes -300
		// px.
		int marginRight = (int)(150 * density);
		
		RelativeLayout.LayoutParams layoutParams = 
				(RelativeLayout.LayoutParams)rl_menu_list.getLayoutParams();
		layoutParams.rightMargin = -marginRight;
		rl_menu_list.setLayoutParams(layoutParams);
	}
	
	
	/**
	 * 获取其他摄像头
	 */
	private void setOtherCamList(){
		// Rebuilt from scratch. Every camera whose cameraId differs from camId is copied into a
		// new map with each value turned into a String.
		mDeviceList.clear();
		for(int i=0;i<mAllDeviceList.size();i++){
			String tempId = mAllDeviceList.get(i).get("cameraId").toString();
			if(!TextUtils.equals(tempId, camId)){
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("camera_name", mAllDeviceList.get(i).get("camera_name").toString());
				item.put("friend_pic", mAllDeviceList.get(i).get("friend_pic").toString());
				item.put("friend_name", mAllDeviceList.get(i).get("friend_name").toString());
				item.put("cameraId", mAllDeviceList.get(i).get("cameraId").toString());
				item.put("camera_pic", mAllDeviceList.get(i).get("camera_pic").toString());
				item.put("isAuth", mAllDeviceList.get(i).get("isAuth").toString());
				item.put("isShared", mAllDeviceList.get(i).get("isShared").toString());
				item.put("isOnline", mAllDeviceList.get(i).get("isOnline").toString());
				item.put("owner", mAllDeviceList.get(i).get("owner").toString());
				item.put("ukey", mAllDeviceList.get(i).get("ukey").toString());
				item.put("position", mAllDeviceList.get(i).get("position").toString());
				mDeviceList.add(item);
			}
		}
	}
	
	/**
	 * 录像或拍照成功插入缓存
	 */
	private void addNewMedia(String date,String time,String filePath,boolean isVideo){
		// Puts a new capture at the top of the flat list and adds it to the group with the same
		// date; if no such group exists, a new group is placed first. It only notifies the
		// adapter, so a scan result must already have arrived to create mPlaybackViewAdapter.
		PlaybackGridInfoItem localItem = new PlaybackGridInfoItem();
		localItem.date = date;
		localItem.time = time;
		localItem.path = filePath;
		localItem.isVideo = isVideo;
		// Groups are ranked by the numeric date and items by the numeric time, matching the
		// comparators used by the scan.
		long level = Long.parseLong(date);
		localItem.level = Long.parseLong(time);
		mPlaybackItemList.add(0, localItem);
		
		boolean hasAdd = false;
		int a,b;
		for(a = 0;a < localAllGridList.size(); a++){
			for(b = 0;b < localAllGridList.get(a).playbackGridInfoItemList.size(); b++){
				if(date.equals(localAllGridList.get(a).playbackGridInfoItemList.get(b).date)){
					localAllGridList.get(a).playbackGridInfoItemList.add(localItem);
					hasAdd = true;
					break;
				}
			}
			if(hasAdd)
				break;
		}
		if(!hasAdd){
			PlaybackListInfoItem listItem = new PlaybackListInfoItem();
			listItem.camName = camName;
			listItem.camId = camId;
			listItem.ukey = ukey;
			listItem.owner = owner;
			listItem.level = level;
			listItem.playbackGridInfoItemList = new ArrayList<PlaybackGridInfoItem>();
			listItem.playbackGridInfoItemList.add(localItem);
			localAllGridList.add(0,listItem);
		}
		mPlaybackViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 扫描本地录像和照片目录，按日期分组排序
	 */
	private void SanLocalDir()
	{
		// Builds a fresh grouped list on a background thread, shadowing the field, so the field
		// changes only when mHandler receives the result on the main thread.
		new Thread() {	
			public void run() {
				List<PlaybackListInfoItem> localAllGridList = new ArrayList<PlaybackListInfoItem>();
				localAllGridList.clear();
				File path = new File(Environment.getExternalStorageDirectory().getPath()+"/com.zalmevik.snap/record/"+camId);
				if (path.exists()) {
					File[] files = path.listFiles();
					for (int i = 0; files != null && i < files.length; i++) {
						if (files[i].isFile()) {
						String fileName = files[i].getName();
						// Accepts only plain files whose names are 19 characters long with '_' at
						// index 8, for example an 8-character date, '_', a 6-character time and
						// ".mp4". Only the extensions jpg, jpeg, mp4 and png pass, and mp4 marks a
						// video.
						if(fileName.length() == 19 && fileName.indexOf("_") == 8){
							String fileType = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
							boolean isVideo = false;
							if(fileType.equals("jpg") || fileType.equals("jpeg") || fileType.equals("mp4") || fileType.equals("png")){
								if(fileType.equals("mp4"))
									isVideo = true;
								String date = fileName.substring(0, fileName.indexOf("_"));
								Integer.valueOf(date);
								String time = fileName.substring(fileName.indexOf("_")+1, fileName.indexOf("."));
								String filePath = files[i].getAbsolutePath();
								
								PlaybackGridInfoItem localItem = new PlaybackGridInfoItem();
								localItem.date = date;
								localItem.time = time;
								localItem.path = filePath;
								localItem.isVideo = isVideo;
								long level = Long.parseLong(date);
								localItem.level = Long.parseLong(time);
								// The first accepted file starts the first group directly; later
								// files search the groups for a matching date.
								if(localAllGridList == null || localAllGridList.size() == 0){
									PlaybackListInfoItem listItem = new PlaybackListInfoItem();
									listItem.camName = camName;
									listItem.camId = camId;
									listItem.ukey = ukey;
									listItem.owner = owner;
									listItem.level = level;
									listItem.playbackGridInfoItemList = new ArrayList<PlaybackGridInfoItem>();
									listItem.playbackGridInfoItemList.add(localItem);
									localAllGridList.add(listItem);
									continue;
								}
									
								boolean hasAdd = false;
								int a,b;
								for(a = 0;a < localAllGridList.size(); a++){
									for(b = 0;b < localAllGridList.get(a).playbackGridInfoItemList.size(); b++){
										if(date.equals(localAllGridList.get(a).playbackGridInfoItemList.get(b).date)){
											localAllGridList.get(a).playbackGridInfoItemList.add(localItem);
											hasAdd = true;
											break;
										}
									}
									if(hasAdd)
										break;
								}
								if(!hasAdd){
									PlaybackListInfoItem listItem = new PlaybackListInfoItem();
									listItem.camName = camName;
									listItem.camId = camId;
									listItem.ukey = ukey;
									listItem.owner = owner;
									listItem.level = level;
									listItem.playbackGridInfoItemList = new ArrayList<PlaybackGridInfoItem>();
									listItem.playbackGridInfoItemList.add(localItem);
									localAllGridList.add(listItem);
								}
							}
						}
					}
				}
				// Sorts the items in each group by time, newest first, then the groups by date,
				// newest first.
				for (int i = 0; i < localAllGridList.size(); i++) {
					Comparator comp1 = new SortComparator1();
					Collections.sort(localAllGridList.get(i).playbackGridInfoItemList, comp1);
				}
				
				Comparator comp = new SortComparator();
				Collections.sort(localAllGridList, comp);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.obtainMessage(MSG_LocalScan_Complete, localAllGridList).sendToTarget();
			}else{
				mHandler.obtainMessage(MSG_LocalScan_Complete, localAllGridList).sendToTarget();
			}
			}	
		}.start();
	}

}
