/*
 * Runs a camera firmware upgrade as an Android service driven by one Handler state machine.
 * Starting or binding reads the key, download URL and target version from the intent, registers
 * the handler with the InterfaceToCamera singleton and issues request 113. Camera replies and the
 * service's own delayed messages then all arrive in handleMessage. While the camera downloads, it
 * polls the control channel every 10 s; after the camera reports success it disconnects, waits for
 * the reboot, reconnects and compares the reported version with the target. Outcome paths set
 * isOver and schedule KILLSERVICE, which stops the service, while bound clients read isUpgradeOver
 * and getCurVersion.
 */
package com.zalmevik.snap.ui.camerasetting;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zalmevik.snap.Interface.InterfaceToCamera;
import com.zalmevik.snap.R;

public class UpdateService extends Service{

	private MyBinder myBinder = new MyBinder();
	// 供绑定方获取服务实例
	public class MyBinder extends Binder{ 
		public UpdateService getService(){ 
			return UpdateService.this; 
		} 
	}
	/**
	 * Binding runs the same start sequence as onStartCommand, so a client that only binds still
	 * starts the upgrade request.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onStartCommand");
		
		mUkey = intent.getStringExtra("ukey");
		String mURL = intent.getStringExtra("url");
		desVersion = intent.getStringExtra("newVersion");
		
		InterfaceToCamera.getInstance().setHandler(handler);
		InterfaceToCamera.getInstance().startCam(113, mURL);
		
		return myBinder; 
	}
	private Context mContext = null;
	private static final String TAG = "UpdateService";
	/**
	 * Set once the camera reports a finished download and the channel is closed, so STOP_THREAD
	 * can treat the disconnect during reboot as expected.
	 */
	private boolean isReboot = false;
	private final int MSG_REMOVE_MESSAGE = 2454;
	private final int MSG_CHECK_STATE_FAILED = MSG_REMOVE_MESSAGE+1;
	private final int MSG_CHECK_STATE = MSG_REMOVE_MESSAGE+2;
	private final int MSG_TRY_CONNECT = MSG_REMOVE_MESSAGE+3;

	private int loopNum_TRY_CONNECT = 15; // 尝试重连次数
	private int loopNum_CHECK_STATE = 2;  // 查询摄像头升级状态的次数
	String curVersion = "";
	String desVersion = "";
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}
	/**
	 * Becomes true on success or failure and is not reset, so isUpgradeOver tells a bound client
	 * that the service is about to stop.
	 */
	boolean isOver = false;
	public boolean isUpgradeOver(){
		return isOver;
	}
	public String getCurVersion(){
		return curVersion;
	}
    /**
     * Cancellation goes through the handler so it runs on the handler's thread: MSG_REMOVE_MESSAGE
     * clears queued timers and camera messages, then stops the service at once.
     */
    public void removeMessage(){
    	handler.sendEmptyMessage(MSG_REMOVE_MESSAGE);
    }
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		// A null intent arrives when the system restarts the service without the original start,
		// so there is no URL or version and the service stops.
		if (intent == null) {
			stopSelf(startId);
			return super.onStartCommand(intent, flags, startId);
		}
		
		mUkey = intent.getStringExtra("ukey");
		String mURL = intent.getStringExtra("url");
		desVersion = intent.getStringExtra("newVersion");
		
		InterfaceToCamera.getInstance().setHandler(handler);
		InterfaceToCamera.getInstance().startCam(113, mURL);
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the service,
	 * and timers and camera replies are handled there one at a time.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Checked before the switch, so any message carrying the rescue-state error is dropped
			// whatever its what value.
			if (msg.arg2 == InterfaceToCamera.ERROR_PPPP_CAMERA_ON_RESCUE_STATE) {				
				Toast.makeText(mContext, getResources().getString(R.string.camera_rescure_state), Toast.LENGTH_SHORT).show();
				return;
			} 
			switch (msg.what) {
			// 服务位置：手机连接摄像头(控制通道)成功后，手机请求摄像头的升级状态
			case 115:	
				// 移除正在查询状态的定时，重新使能每次查询3次的次数
				handler.removeMessages(MSG_CHECK_STATE_FAILED);
				loopNum_CHECK_STATE = 2;
				Log.i(TAG, "IOCTRL_TYPE_GET_UPDATESTAT");
				break;
				
			// 服务位置：手机通知摄像头启动升级后，摄像头返回的升级状态
			case InterfaceToCamera.START_UPDATE:
				Log.i(TAG, "START_UPDATE");
				if (msg.arg1 == InterfaceToCamera.ERROR_PPPP_DOWNLOAD_START) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.cameraupdate_downloading), Toast.LENGTH_SHORT).show();
					Log.i(TAG, "正在下载文件，摄像头不要断电...");
					// 每10*1000进行一次检测，控制通道是否健在
					handler.sendEmptyMessageDelayed(MSG_CHECK_STATE, 10*1000);
				} 
				else if (msg.arg1 == InterfaceToCamera.ERROR_PPPP_SUCCESSFUL) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.cameraupdate_updating), Toast.LENGTH_SHORT).show();
					Log.i(TAG, "正在升级中，需要3分钟左右，请不要断电...");
					// The first reconnect attempt comes 90 s after the camera starts flashing;
					// MSG_TRY_CONNECT then repeats every 10 s.
					handler.sendEmptyMessageDelayed(MSG_TRY_CONNECT, 90*1000);
					
					isReboot = true;
					// 关闭控制通道，通知摄像头开始升级
					InterfaceToCamera.getInstance().disconnect();
					// The polling timers are cancelled because the control channel is closed on
					// purpose and their failures would otherwise end the upgrade.
					handler.removeMessages(MSG_CHECK_STATE);
					handler.removeMessages(MSG_CHECK_STATE_FAILED);
					handler.removeMessages(115);
				}
				else if (msg.arg1 == InterfaceToCamera.ERROR_PPPP_DOWNLOADURL_NULL || msg.arg1 == InterfaceToCamera.ERROR_PPPP_DOWNLOAD_TIMEOUT ||msg.arg1 == InterfaceToCamera.ERROR_PPPP_INVALID_PARAMETER){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.dev_update_state_error), Toast.LENGTH_SHORT).show();
					Log.i(TAG, "摄像头升级失败，请重试 msg.arg1:" + msg.arg1);
					isOver = true;
					handler.removeMessages(MSG_CHECK_STATE);
					handler.removeMessages(115);
					sendEmptyMessageDelayed(InterfaceToCamera.KILLSERVICE, 10*1000);
				}
				break;
			case 111:
				Log.i(TAG, "case IOCTRL_TYPE_CHECK_VERSION");
				curVersion = (String) msg.obj;
				// Success is decided only by the version the camera reports after reconnecting
				// being exactly the requested target version.
				if(desVersion.equals(curVersion)){	
					Toast.makeText(mContext, "摄像头升级完成", Toast.LENGTH_LONG).show();
					Log.i(TAG, "摄像头升级完成");
				}
				else{
					Toast.makeText(mContext, "摄像头升级失败", Toast.LENGTH_LONG).show();
					Log.i(TAG, "摄像头升级失败");
				}
				handler.removeMessages(MSG_CHECK_STATE);
				handler.removeMessages(MSG_TRY_CONNECT);
				isOver = true;
				sendEmptyMessageDelayed(InterfaceToCamera.KILLSERVICE, 10*1000);
				break;
			case InterfaceToCamera.KILLSERVICE:
				Log.i(TAG, "KILLSERVICE");
				UpdateService.this.stopSelf();
				break;
			// 服务依赖：升级过程中会定时(每次10秒)检测控制通道，需要不断重连
			case MSG_CHECK_STATE:
				// Each cycle re-arms the next check and a 10 s failure timeout together; a 115
				// reply removes the pending timeout, so the reply must arrive before it fires.
				handler.sendEmptyMessageDelayed(MSG_CHECK_STATE, 10*1000);
				// 超时时间10s：如果10s没能连上摄像头，则结束升级过程，通知用户重置摄像头
				handler.sendEmptyMessageDelayed(MSG_CHECK_STATE_FAILED, 10*1000);
				InterfaceToCamera.getInstance().setHandler(handler);
				InterfaceToCamera.getInstance().startCam(115, null); 
				break;
			// 如果控制通道连接超时(超时时间为10s)，结束升级过程
			case MSG_CHECK_STATE_FAILED:
				// Starts at 2 and each reply resets it: with no replies the timeouts take it to 1,
				// 0, then -1, so the third miss in a row, about 30 s, ends the upgrade.
				loopNum_CHECK_STATE--;
				if(loopNum_CHECK_STATE <0){
					handler.removeMessages(MSG_CHECK_STATE);
					handler.removeMessages(MSG_TRY_CONNECT);
					sendEmptyMessageDelayed(InterfaceToCamera.KILLSERVICE, 10*1000);
					Toast.makeText(mContext, "摄像头升级失败，请Reset摄像头后重试", Toast.LENGTH_SHORT).show();
					Log.i(TAG, "摄像头升级失败，请Reset摄像头后重试(下载过程中连不上摄像头)");
					isOver = true;
				}
				break;
			// 如果控制通道重连次数少于尝试次数(15次)，则尝试重连
			case MSG_TRY_CONNECT:
				Log.i(TAG, "MSG_TRY_CONNECT->IOCTRL_TYPE_CHECK_VERSION");
				InterfaceToCamera.getInstance().init(mUkey, handler);
				InterfaceToCamera.getInstance().setHandler(handler);
				InterfaceToCamera.getInstance().startCam(111, null); 
				// With a count of 15, attempts run at 90 s, then every 10 s up to 240 s, 16 in
				// all; the last one still calls startCam, then gives up.
				if (loopNum_TRY_CONNECT > 0) {
					handler.sendEmptyMessageDelayed(MSG_TRY_CONNECT, 10*1000);
					loopNum_TRY_CONNECT--;
				}
				else{
					Toast.makeText(mContext, "摄像头升级失败，请Reset摄像头后重试", Toast.LENGTH_SHORT).show();
					isOver = true;
					handler.removeMessages(MSG_TRY_CONNECT);
					sendEmptyMessageDelayed(InterfaceToCamera.KILLSERVICE, 10*1000);
				}
				break;
			case MSG_REMOVE_MESSAGE:
				removeMessages(InterfaceToCamera.START_UPDATE);
				removeMessages(MSG_CHECK_STATE);
				removeMessages(MSG_CHECK_STATE_FAILED);
				removeMessages(115);
				removeMessages(MSG_TRY_CONNECT);
				removeMessages(111);
				removeMessages(InterfaceToCamera.STOP_THREAD);
				sendEmptyMessage(InterfaceToCamera.KILLSERVICE);
				break;
			case InterfaceToCamera.STOP_THREAD:
				Log.i(TAG, "STOP_THREAD");
				// The retry counter never drops below zero, so once isReboot is set every
				// STOP_THREAD is ignored and the reconnect loop decides the outcome.
				if(isReboot && loopNum_TRY_CONNECT >=0){
					// 升级重启过程中断开连接，继续等待重连
				}
				else{
					Toast.makeText(mContext, mContext.getResources().getString(R.string.dev_update_state_error), Toast.LENGTH_SHORT).show();
					isOver = true;
					handler.removeMessages(MSG_CHECK_STATE);
					handler.removeMessages(115);
					handler.removeMessages(MSG_TRY_CONNECT);
					handler.removeMessages(112);
					handler.removeMessages(MSG_CHECK_STATE_FAILED);
					sendEmptyMessageDelayed(InterfaceToCamera.KILLSERVICE, 10*1000);
				}
				break;
			}
		}
	};
	
	private String mUkey;
	
	
    @Override
	public void onDestroy() {
		// Clears every pending timer, so no check, retry or KILLSERVICE runs after the service is
		// gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
