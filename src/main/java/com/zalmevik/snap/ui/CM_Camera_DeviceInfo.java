/*
 * Shows a camera's stored details and runs a firmware check-and-upgrade flow. onCreate fills the
 * text views from a "##"-separated intent extra, whose sixth field decides whether the detect
 * button starts enabled or already shows the updating state. Tapping the button shows a wait
 * dialog and sends a request through the shared InterfaceToCamera singleton. The reply reaches the
 * Handler, which either reports that no upgrade is needed or opens an update dialog. Confirming
 * that dialog binds UpdateService and starts a delayed GET_UPGRADEOVER poll, which restores the
 * button and version once the service reports completion.
 */
package com.zalmevik.snap.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.Interface.InterfaceToCamera;
import com.zalmevik.snap.R;
import com.zalmevik.snap.common.CommonFunction;
import com.zalmevik.snap.ui.camerasetting.UpdateService;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;
import com.jalnobex.sample.P2PDev;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *展示摄像机的基本信息
 *
 */
public class CM_Camera_DeviceInfo extends Activity implements View.OnClickListener {
	
	/**
	 * Also shows upgrade state: setButtonState disables and relabels it while an upgrade runs.
	 */
	private Button detectButton;
	
	private TextView deviceinfo_name;
	private TextView deviceinfo_type;
	private TextView deviceinfo_id;
	private TextView deviceinfo_mac;
	private TextView deviceinfo_ip;
	private TextView deviceinfo_version;
	
	/**
	 * Reused for every version reply; its keys curversion, newversion, versiondsp, urlinfo and
	 * ukey are overwritten each time an update dialog is built.
	 */
	private Map map = new HashMap();
	
	private P2PDev m_curCamera = new P2PDev();	

	private InterfaceToCamera interfaceinstance;
	
	private Context mContext;

	/**
	 * "0" means no upgrade is running for this camera; any other value opens the screen in the
	 * updating state.
	 */
	private String updateFlag = "0";
	
	/**
	 * The last version reply that offered an upgrade, kept as received before it is split on "##".
	 */
	private String mUpdateUrlInfo = null;
	
	private final String TAG = "CM_Camera_DeviceInfo";
	WaitDialog detectDialog;
	int m_curMode = -1;
	int m_curOnlineNum = 1;
	/**
	 * curversion and newversion come from the fourth and fifth fields of a version reply;
	 * newversion is passed on to UpdateService.
	 */
	private String ukey,curversion = "",newversion = "";
	
	private LinearLayout title_back_deviceinfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_camera_deviceinfo);
		
		findView();
		mContext = this;
		Intent devintent = getIntent();
		ukey = devintent.getStringExtra("ukey");
		String devname = devintent.getStringExtra("devname");
		deviceinfo_name.setText(devname);
		 String devstr = devintent.getStringExtra("str");
		 // The activity must be started with this extra, a "##"-joined record of type, id, MAC,
		 // version, IP and upgrade flag. Only the first field is required and missing trailing
		 // fields show as empty, so "T##123" fills type and id and leaves the flag at "0".
		 String[] devinfo = devstr.split("##"); 
		 
		deviceinfo_type.setText(devinfo[0]);
		deviceinfo_id.setText(devinfo.length > 1 ? devinfo[1]:"");
		deviceinfo_mac.setText(devinfo.length > 2 ? devinfo[2]:"");
		deviceinfo_version.setText(devinfo.length > 3 ? devinfo[3]:"");
		deviceinfo_ip.setText(devinfo.length > 4 ? devinfo[4]:"");
		
		updateFlag = devinfo.length > 5 ? devinfo[5]:"0";
		Log.i(TAG, "updateFlag:" + updateFlag);
		
		// A flag other than "0" locks the button and sets isSendCheckOver; polling itself only
		// begins once an update dialog is confirmed.
		if(updateFlag.equals("0")){
			setButtonState(true);
		}else{
			setButtonState(false);
			isSendCheckOver = true;
		}
		
		//注册广播
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action replaces the shown version with its curversion extra; the
		// receiver is unregistered in onDestroy.
		filter.addAction("UPGRADE_VERSION");
		registerReceiver(receiver, filter);

		interfaceinstance = InterfaceToCamera.getInstance();
		// The singleton holds one handler, so the screen that set it last gets camera replies; the
		// click listener sets it again before each request because other screens also replace it.
		interfaceinstance.setHandler(handler);
		detectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The dialog's callback ignores every message; only a START_VERSION reply closes
				// this dialog.
				detectDialog = new WaitDialog(CM_Camera_DeviceInfo.this, R.style.dialog_style,new CallBackInterface() {
					@Override
					public void notifyReceivedMsg(String str) {
						
					}
				});
				detectDialog.setTextTip(R.string.camerasetting_wait_devinfo);
				detectDialog.show();
				InterfaceToCamera.getInstance().setHandler(handler);
				// The reply is handled by the Handler, and only its START_VERSION case dismisses
				// detectDialog, so the wait dialog stays up after a STOP_THREAD timeout.
				interfaceinstance.startCam(112, null);
				
			}
		});
		
		title_back_deviceinfo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
	}
	
	int i = 0;
	
	/**
	 * Kept so that a STOP_THREAD timeout can dismiss an open update dialog.
	 */
	private CM_Dialog_CameraUpdate cameraUpdateDialog;
	//发送命令查看是否有升级任务
	boolean isSendCheckOver = false;
	
	 /** 处理相应参数返回的结果信息 */
    private Handler handler = new Handler() {
		// A rescue-state error in arg2 takes priority over every message type: the toast is shown
		// and the message is otherwise ignored.
		public void handleMessage(Message msg) {
				 if(msg.arg2 == InterfaceToCamera.ERROR_PPPP_CAMERA_ON_RESCUE_STATE)
				 {
			     	 Toast.makeText(mContext, getResources().getString(R.string.camera_rescure_state), Toast.LENGTH_SHORT).show();
					 return;
				 }
				 switch (msg.what) {
				// Self-rescheduling poll: while isSendCheckOver stays true it queues itself again
				// after 5 s. Once the bound service reports completion, the flag is cleared, the
				// button is restored and the service's current version is shown if it is not
				// empty.
				case InterfaceToCamera.GET_UPGRADEOVER:
					Log.i(TAG, "MSG:GET_UPGRADEOVER isUpgradeOver: " + (mBindService != null && mBindService.isUpgradeOver()));
					if(mBindService != null && mBindService.isUpgradeOver()){//升级完毕
						// Drops any other queued poll so that only one chain is left.
						handler.removeMessages(InterfaceToCamera.GET_UPGRADEOVER);
						setButtonState(true);
						if(mBindService != null){
							// The binding is released here so onDestroy does not unbind again;
							// mBindService stays set so its version can still be read below.
							unbindService(conn);
							mIsBound = false;
						}
						if(!mBindService.getCurVersion().equals("")){
							deviceinfo_version.setText(mBindService.getCurVersion());
						}
						isSendCheckOver = false;
					}
					if(isSendCheckOver){
						handler.sendEmptyMessageDelayed(InterfaceToCamera.GET_UPGRADEOVER, 5000);
					}
					break;
				case InterfaceToCamera.STOP_THREAD:
					if(cameraUpdateDialog != null){
						cameraUpdateDialog.dismiss();
					}
					// Reported to the user as a login timeout.
					Toast.makeText(CM_Camera_DeviceInfo.this, getResources().getString(R.string.login_time_out), Toast.LENGTH_SHORT).show();
					break;
				case InterfaceToCamera.START_VERSION:
					detectDialog.dismiss();
					// arg1 of 0 means the firmware is already current; any other value means obj
					// carries a "##"-separated upgrade reply.
					if (msg.arg1 == 0) {
						Toast.makeText(
								CM_Camera_DeviceInfo.this,
								"当前版本为最新版本，不需要升级！", Toast.LENGTH_SHORT)
								.show();
					}else{
						mUpdateUrlInfo = new String((String)msg.obj);
						final String[] dialogtext = mUpdateUrlInfo.split("##");
						// The first three fields form the download descriptor given to the dialog
						// and UpdateService, so the reply needs at least three fields, while
						// fields four to six are optional. For example, "a##b##c##1.0##1.1" gives
						// urlinfo "a##b##c", curversion "1.0", newversion "1.1" and versiondsp "".
						final String updateUrlInfo = dialogtext[0] + "##" + dialogtext[1] + "##" + dialogtext[2];
						Log.i(TAG, mUpdateUrlInfo);
						curversion = dialogtext.length > 3 ? dialogtext[3] : "";
						newversion = dialogtext.length > 4 ? dialogtext[4] : "";
						
						map.put("curversion", curversion);
						map.put("newversion", newversion);
						map.put("versiondsp", dialogtext.length > 5 ? dialogtext[5] : "");
						map.put("urlinfo", updateUrlInfo);
						map.put("ukey", ukey);
						// The dialog reports "start" when the user confirms; any other message
						// re-enables the detect button.
						cameraUpdateDialog = new CM_Dialog_CameraUpdate(
								CM_Camera_DeviceInfo.this, R.style.dialog_style,map,new CallBackInterface() {
									@Override
									public void notifyReceivedMsg(String str) {
										 if(str.equals("start")){
											// 开始升级
												try {
													setButtonState(false);
													isSendCheckOver = true;
													Log.i(TAG, "start bind service");
													// Length in UTF-8 bytes rather than characters,
													// passed with the descriptor; a 10-character ASCII
													// descriptor gives 10.
													int length = updateUrlInfo.getBytes("UTF8").length;
													Intent intent = new Intent(CM_Camera_DeviceInfo.this, UpdateService.class);
													intent.putExtra("url", updateUrlInfo);
													intent.putExtra("length", length);
													intent.putExtra("ukey", ukey);
													intent.putExtra("newVersion", newversion);

													// BIND_AUTO_CREATE creates the service if needed;
													// mIsBound records whether binding succeeded, so
													// onDestroy unbinds only a live binding.
													boolean res = bindService(intent, conn, Context.BIND_AUTO_CREATE);
													mIsBound = res;
													Log.i(TAG, "bind res:" + res);

													// The first poll comes after 10 s, and later polls
													// follow every 5 s from the GET_UPGRADEOVER case.
													handler.sendEmptyMessageDelayed(InterfaceToCamera.GET_UPGRADEOVER, 10000L);
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
										}else{
											setButtonState(true);
										}
									}
								},interfaceinstance);
						// Anchored at the bottom, then widened by CommonFunction after show().
						cameraUpdateDialog.getWindow().setGravity(Gravity.BOTTOM);
						cameraUpdateDialog.show();
						CommonFunction.setDialogWidth(CM_Camera_DeviceInfo.this,cameraUpdateDialog);
					}
					break;
				default:
					break;
				}
		};
    };
  
    /**
     * Set on connection and cleared on disconnection and in onDestroy; the poll treats null as not
     * finished.
     */
    UpdateService mBindService = null;

    private boolean mIsBound = false;

    // 跟服务建立关联
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        	// Later polls treat a null service as not finished and keep rescheduling while
        	// isSendCheckOver is true.
        	mBindService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "onServiceConnected");
			// The cast requires UpdateService to return its MyBinder from onBind.
			UpdateService.MyBinder binder = (UpdateService.MyBinder) service;
			mBindService = binder.getService();
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("UPGRADE_VERSION")) {
				Log.i(TAG, "get the broadcast from Service...");
				// This local newversion shadows the field, which stays unchanged.
				String newversion = intent.getStringExtra("curversion");
				deviceinfo_version.setText(newversion);
			}
		}
	};
    
	@Override
	public void onClick(View v) {

	}

	private void findView() {
		detectButton = (Button) findViewById(R.id.camera_setting_detect);
		deviceinfo_name = (TextView) findViewById(R.id.deviceinfo_name);
		deviceinfo_type = (TextView) findViewById(R.id.deviceinfo_type);
		deviceinfo_id = (TextView) findViewById(R.id.deviceinfo_id);
		deviceinfo_mac = (TextView) findViewById(R.id.deviceinfo_mac);
		deviceinfo_version = (TextView) findViewById(R.id.deviceinfo_version);
		deviceinfo_ip = (TextView) findViewById(R.id.deviceinfo_ip);
		title_back_deviceinfo = (LinearLayout)findViewById(R.id.title_back_deviceinfo);
	}
	
	/**
	 * false locks the button with the updating label and disabled background; true re-enables it
	 * with the detect label and selector background.
	 */
	private void setButtonState(boolean flag){
		if(!flag){
			detectButton.setEnabled(false);
			detectButton.setText(getResources().getString(R.string.camera_deviceinfo_updating));
			detectButton.setBackgroundResource(R.drawable.button_blue_disable);
		}else{
			detectButton.setEnabled(true);
			detectButton.setText(getResources().getString(R.string.camera_deviceinfo_detect));
			detectButton.setBackgroundResource(R.drawable.button_blue_selector);
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
		Log.i(TAG, "onDestroy");
		// While connected it tells the service to drop its queued messages. Polling always stops,
		// and a live binding is released. The receiver is registered unconditionally in onCreate,
		// so it is always unregistered.
		if(mBindService != null){
			Log.i(TAG, "unbindService");
			mBindService.removeMessage();
			mBindService = null;
		}
		handler.removeMessages(InterfaceToCamera.GET_UPGRADEOVER);
		if(mIsBound){
			unbindService(conn);
			mIsBound = false;
		}
        unregisterReceiver(receiver);
    }
	
	/**
	 * Checks at most 30 running services from ActivityManager and returns true at the first whose
	 * class name equals className; an empty list gives false. className must be fully qualified,
	 * as ComponentName.getClassName returns it.
	 */
	public static boolean isServiceRunning(Context mContext,String className) {  
        boolean isRunning = false;  
        ActivityManager activityManager = (ActivityManager)  
        mContext.getSystemService(Context.ACTIVITY_SERVICE);  
         List<ActivityManager.RunningServiceInfo> serviceList  
         = activityManager.getRunningServices(30);  
         if (!(serviceList.size()>0)) {  
             return false;  
         }  
         for (int i=0; i<serviceList.size(); i++) {  
             if (serviceList.get(i).service.getClassName().equals(className) == true) {  
                 isRunning = true;  
                 break;  
             }  
         }  
          return isRunning;  
     }  
	
}
