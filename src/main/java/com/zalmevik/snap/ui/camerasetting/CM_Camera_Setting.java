/*
 * Runs the settings screen for one camera: it reads devId, devName, ukey and isOnline from the
 * launching intent, shows one list of setting rows, and routes each tap through onClick. A tap
 * opens a sub-screen, shows a dialog anchored to the bottom, or sends a numbered command through
 * the InterfaceToCamera singleton. Replies from the camera, the cloud and the two sub-screens come
 * back as Messages to one MyHandler, which closes any wait dialog and then branches on msg.what.
 * When Wi-Fi is connected, a receiver that handles a single scan fills the static WifiUtil lists
 * that the Wi-Fi password callback later reads. onDestroy drops that receiver and disconnects the
 * camera on a background thread.
 */
package com.zalmevik.snap.ui.camerasetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.Interface.InterfaceToCamera;
import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.Interface.KeylibCloudInterface;
import com.zalmevik.snap.R;
import com.zalmevik.snap.bindDevice.CA_Dialog_WifiSetting;
import com.zalmevik.snap.common.CommonFunction;
import com.zalmevik.snap.entity.RefreshActivityListener;
import com.zalmevik.snap.ui.CM_Camera_AlarmSet;
import com.zalmevik.snap.ui.CM_Camera_DeviceInfo;
import com.zalmevik.snap.ui.CM_Camera_MemoryDevice;
import com.zalmevik.snap.ui.CM_Camera_RemoteSwitch;
import com.zalmevik.snap.ui.CM_Camera_VoiceSet;
import com.zalmevik.snap.ui.CM_mainFragment;
import com.zalmevik.snap.utils.MyToggleButton;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wechat.AccreditDialog;
import com.zalmevik.snap.wechat.AccreditInfoItem;
import com.zalmevik.snap.wechat.AccreditManageActivity;
import com.zalmevik.snap.wifi.CallBackInterface;
import com.zalmevik.snap.wifi.CamInfo;
import com.zalmevik.snap.wifi.WifiUtil;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 摄像头设置 (onoff,视频类型,报警设置,密码连接,语音设置,摄像头信息,摄像头解绑,指示灯)
 */

public class CM_Camera_Setting extends Activity implements View.OnClickListener {
	/**
	 * Log tag used by every Log call in this class.
	 */
	private final String TAG = "CM_Camera_Setting";
	/*重命名  配置参数*/
	public static final int RENAME_CAMERA = 1;//重命名
	/**
	 * Posted locally when leaving the "more" panel; the handler turns it into a 159 config
	 * request.
	 */
	public static final int CAMERA_CONFIG = 2;//配置参数
	private TextView tv_resetguide_title;//title(摄像头名称 或 更多)
	private ImageView iv_camera_rename;//重命名
	private TextView tv_camera_rename;//重命名
	private TextView tv_camera_add_authorilization;//添加授权
	private ImageView iv_camera_manage_authorilization;//管理授权
	private TextView tv_camera_manage_authorilization;//管理授权
	private ImageView iv_camera_ontime_onoff;//定时onoff
	private ImageView iv_camera_setting_videoType;//视频类型
	private TextView tv_camera_setting_videoType;//视频类型
	private ImageView iv_camera_setting_alertSetting;//报警设置
	private TextView tv_camera_setting_alertSetting;//报警设置
	private TextView tv_camera_setting_network;//密码连接
	private ImageView iv_camera_setting_network;//密码连接
	private TextView tv_camera_remote_switch;//远程开关
	private ImageView iv_camera_remote_switch;//远程开关
	private TextView tv_camera_setting_audio;//语音设置
	private ImageView iv_camera_setting_audio;//语音设置
	private TextView tv_camera_unbind;//摄像头解绑
	private ImageView iv_camera_unbind;//摄像头解绑
	private TextView tv_camera_more;//更多
	private ImageView iv_camera_more;//更多
	private TextView tv_camera_info;//摄像头信息
	private TextView tv_camera_ontime_onoff;//定时onoff
	private ImageView iv_camera_info;//摄像头信息
	private ScrollView sv_camera_setting_list;//设置列表
	private ImageView iv_camera_memorydevice;//存储设备
	private TextView tv_camera_memorydevice;//存储设备
	private MyToggleButton tb_indicatorLamp;//指示灯tb
	private TextView tv_onoff_switch;//onoff开关
	private TextView tv_video_switch;//视频开关
	private TextView tv_alert_switch;//报警开关
	private LinearLayout title_back_setting;
	private LinearLayout camera_setting;//设置
	private LinearLayout indicator_alarm;//更多
	private RelativeLayout rl_alarm_set;//报警设置
	/**
	 * Created during field initialisation on the thread that builds the Activity, so its messages
	 * are handled on that thread's Looper and may touch views.
	 */
	private MyHandler handler = new MyHandler();//消息处理句柄
	/**
	 * Passed to both wait dialogs; its notifyReceivedMsg does nothing.
	 */
	private CallBackInterface mCallBackInterface;//回调接口
	private WaitDialog waitDialog;//等待
	/**
	 * Starts true, so onCreate always opens the camera connection; after that it only decides
	 * whether leaving the "more" panel re-reads the config.
	 */
	private boolean isRefresh = true;
	/**
	 * Only built in onCreate inside the isRefresh check, which is true at that point, so it exists
	 * before any click or message can reach it.
	 */
	private WaitDialog devDialog;//获取设备信息时的等待框
	private String devId;//摄像头id
	private String mCamName;//摄像头名称
	private String title_name;
	/**
	 * isOnline is compared against "yes"; any other value, null included, blocks every camera
	 * action with a toast.
	 */
	private String ukey,isOnline;
	private WifiManager mWifiManager;
	private WifiReceiver mWifiReceiver;
	private List<ScanResult> wifiList;
	private Context mContext;
	private Intent intent;
	private int i = 1;
	private InterfaceToCamera interfaceToCamera;
	//开关状态文字
	private String opened,notOpen;
	public AlertDialog.Builder unbindBuilder;
	private AlertDialog unbinddialog;
	private RefreshActivityListener refreshActivityListener;
	/**
	 * Path of the ukey-named screenshot; the unbind callback deletes this file.
	 */
	private String mSelectedCamPicPath = null;
	/**
	 * Gates both the Wi-Fi scan in onCreate and the Wi-Fi password row.
	 */
	private boolean isWifiConnect;
	
	/**
	 * Init must run before setOnClick, because setOnClick uses the view fields that Init fills.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_camera_setting);
		
		Init();
		setOnClick();

		// These static setters give both sub-screens this handler, so their state changes arrive
		// here as messages.
		CM_Setting_Onoff_Video.setHandler(handler);
		CM_Camera_AlarmSet.setHandler(handler);
		/*摄像头名称*/
		Intent intent = getIntent();
		devId = intent.getStringExtra("devId");
		title_name = intent.getStringExtra("devName");
		mCamName = title_name;
		ukey = intent.getStringExtra("ukey");
		isOnline = intent.getStringExtra("isOnline");
		mSelectedCamPicPath = CommonFunction.getSDCardPath()
				+ "/com.zalmevik.snap/screenshot/"+ukey+".jpg";
		tv_resetguide_title.setText(title_name);
		sv_camera_setting_list.setVerticalScrollBarEnabled(false);
		
		mContext=CM_Camera_Setting.this;
		isWifiConnect=false;
		// Every network in the CONNECTED state is checked; a Wi-Fi entry sets the flag and a
		// mobile entry clears it, so the last such entry in the array decides the value.
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
		for (int i = 0; i < networkInfos.length; i++) {
			if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
				if(networkInfos[i].getType()==ConnectivityManager.TYPE_MOBILE){//连接上移动网络
					isWifiConnect=false;
				}
				if(networkInfos[i].getType()==ConnectivityManager.TYPE_WIFI){//连接上wifi
					isWifiConnect=true;
				}
			}
		}
		
		// The receiver is registered before startScan so the scan result broadcast is not missed;
		// the current network id and SSID are saved in WifiUtil statics.
		if(isWifiConnect){
			mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiUtil.wifiManager = mWifiManager;
			//注册WifiReceiver
			mWifiReceiver = new WifiReceiver();
			mContext.registerReceiver(mWifiReceiver, new IntentFilter(
					WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			// 扫描网络
			mWifiManager.startScan();
			int netWorkId=mWifiManager.getConnectionInfo().getNetworkId();
			Log.d(TAG, "netWorkId is "+netWorkId);
			WifiUtil.netWorkId=netWorkId;
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			// The SSID is trimmed before storing; the null check keeps trim from throwing.
			if(wifiInfo.getSSID()!=null){
				WifiUtil.beforeNetWork=wifiInfo.getSSID().trim();
			}
		}
		
		/*实例化等待框*/
		waitDialog=new WaitDialog(this, R.style.dialog_style, mCallBackInterface);
		waitDialog.setTextTip(R.string.getaccredit_wait);
		//获取摄像头信息
		if(isRefresh){
			devDialog=new WaitDialog(mContext, R.style.dialog_style, mCallBackInterface);
			devDialog.setTextTip(R.string.camerasetting_wait_devinfo);
			getCameraConfigThread.start();
		}
	}	
	/**
	 * Prepares a Looper on the worker thread before InterfaceToCamera.init runs there with ukey;
	 * replies are posted to the UI handler.
	 */
	Thread getCameraConfigThread = new Thread(new Runnable() {
		@Override
		public void run() {
			Looper.prepare();
			InterfaceToCamera interfaceToCamera = InterfaceToCamera.getInstance();
			interfaceToCamera.init(ukey, handler);
		}
	});
	
	/**
	 * Routes every row, icon and toggle to onClick; it depends on Init having filled the fields,
	 * or it throws a NullPointerException.
	 */
	private void setOnClick(){
		iv_camera_rename.setOnClickListener(this);//重命名
		tv_camera_rename.setOnClickListener(this);//重命名
		tv_camera_add_authorilization.setOnClickListener(this);
		iv_camera_manage_authorilization.setOnClickListener(this);
		tv_camera_manage_authorilization.setOnClickListener(this);
		iv_camera_ontime_onoff.setOnClickListener(this);
		iv_camera_setting_videoType.setOnClickListener(this);
		tv_camera_setting_videoType.setOnClickListener(this);
		iv_camera_setting_alertSetting.setOnClickListener(this);
		tv_camera_setting_alertSetting.setOnClickListener(this);
		tv_camera_setting_network.setOnClickListener(this);
		iv_camera_setting_network.setOnClickListener(this);
		tv_camera_remote_switch.setOnClickListener(this);
		iv_camera_remote_switch.setOnClickListener(this);
		iv_camera_more.setOnClickListener(this);
		tv_camera_more.setOnClickListener(this);
		tv_camera_setting_audio.setOnClickListener(this);
		iv_camera_setting_audio.setOnClickListener(this);
		tv_camera_unbind.setOnClickListener(this);
		iv_camera_unbind.setOnClickListener(this);
		tv_camera_info.setOnClickListener(this);
		iv_camera_info.setOnClickListener(this);
		iv_camera_memorydevice.setOnClickListener(this);
		tv_camera_ontime_onoff.setOnClickListener(this);
		tv_camera_memorydevice.setOnClickListener(this);
		tb_indicatorLamp.setOnClickListener(this);
		rl_alarm_set.setOnClickListener(this);
		title_back_setting.setOnClickListener(this);
	}
	
	/**
	 * Looks up views from the layout set in onCreate, so it must run after setContentView; the
	 * callback field is created first for the wait dialogs.
	 */
	private void Init() {
		mCallBackInterface=new CallBackInterface(){

			@Override
			public void notifyReceivedMsg(String data) {
			}
			
		};
		tv_resetguide_title = (TextView) findViewById(R.id.tv_resetguide_title);
		iv_camera_rename = (ImageView) findViewById(R.id.iv_camera_rename);//重命名
		tv_camera_rename = (TextView) findViewById(R.id.tv_camera_rename);//重命名
		tv_camera_add_authorilization = (TextView) findViewById(R.id.tv_camera_add_authorilization);
		iv_camera_manage_authorilization = (ImageView) findViewById(R.id.iv_camera_manage_authorilization);//管理授权
		tv_camera_manage_authorilization = (TextView) findViewById(R.id.tv_camera_manage_authorilization);//管理授权
		iv_camera_ontime_onoff = (ImageView) findViewById(R.id.iv_camera_ontime_onoff);
		iv_camera_setting_videoType = (ImageView) findViewById(R.id.iv_camera_setting_videoType);
		tv_camera_setting_videoType = (TextView) findViewById(R.id.tv_camera_setting_videoType);
		iv_camera_setting_alertSetting = (ImageView) findViewById(R.id.iv_camera_setting_alertSetting);
		tv_camera_setting_alertSetting = (TextView) findViewById(R.id.tv_camera_setting_alertSetting);
		tv_camera_setting_network = (TextView) findViewById(R.id.tv_camera_setting_network);
		iv_camera_setting_network = (ImageView) findViewById(R.id.iv_camera_setting_network);
		tv_camera_remote_switch = (TextView) findViewById(R.id.tv_camera_remote_switch);
		iv_camera_remote_switch = (ImageView) findViewById(R.id.iv_camera_remote_switch);
		tv_camera_setting_audio = (TextView) findViewById(R.id.tv_camera_setting_audio);
		iv_camera_setting_audio = (ImageView) findViewById(R.id.iv_camera_setting_audio);
		tv_camera_unbind = (TextView) findViewById(R.id.tv_camera_unbind);
		iv_camera_unbind = (ImageView) findViewById(R.id.iv_camera_unbind);
		tv_camera_more = (TextView) findViewById(R.id.tv_camera_more);
		iv_camera_more = (ImageView) findViewById(R.id.iv_camera_more);
		tv_camera_info = (TextView) findViewById(R.id.tv_camera_info);
		tv_camera_ontime_onoff = (TextView) findViewById(R.id.tv_camera_ontime_onoff);
		iv_camera_info = (ImageView) findViewById(R.id.iv_camera_info);
		sv_camera_setting_list = (ScrollView) findViewById(R.id.sv_camera_setting_list);
		iv_camera_memorydevice = (ImageView)findViewById(R.id.iv_camera_memorydevice);
		tv_camera_memorydevice = (TextView)findViewById(R.id.tv_camera_memorydevice);
		tb_indicatorLamp = (MyToggleButton)findViewById(R.id.tb_indicatorLamp);
		tv_onoff_switch = (TextView)findViewById(R.id.tv_onoff_switch);
		tv_video_switch = (TextView)findViewById(R.id.tv_video_switch);
		tv_alert_switch = (TextView)findViewById(R.id.tv_alert_switch);
		camera_setting = (LinearLayout)findViewById(R.id.camera_setting);
		indicator_alarm = (LinearLayout)findViewById(R.id.indicator_alarm);
		rl_alarm_set = (RelativeLayout)findViewById(R.id.rl_alarm_set);
		title_back_setting = (LinearLayout)findViewById(R.id.title_back_setting);
	}
	
	/**
	 * Dispatches on the tapped view's id; most branches that touch the camera first require
	 * isOnline to equal "yes".
	 */
	public void onClick(View view) {
		// Every click except the title back button clears the flag. Only the on/off, video and
		// alarm screens set it again, so leaving the "more" panel re-reads the config only after
		// one of those screens was opened.
		if(view.getId() != R.id.title_back_setting){
			isRefresh = false;
		}
		switch (view.getId()) {
		// The rename dialog gets the handler and the current title as the old name; the result
		// comes back as RENAME_CAMERA.
		case R.id.tv_camera_rename://重命名
			CM_Dialog_CameraRename cameraRenameDialog = new CM_Dialog_CameraRename(this,
					R.style.dialog_style, handler);
			cameraRenameDialog.setOldName(tv_resetguide_title.getText().toString());
			Window window = cameraRenameDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			cameraRenameDialog.show();
			CommonFunction.setDialogWidth(this,cameraRenameDialog);
			break;
		case R.id.tv_camera_add_authorilization:
			// The handler is set before the request so the reply reaches this screen; the wait
			// dialog is closed by whatever message arrives next.
			KeylibCloudInterface.getInstance().setAccreditHandler(handler);
			KeylibCloudInterface.getInstance().accredit(devId);
			waitDialog.show();
			break;
		case R.id.tv_camera_manage_authorilization:
			KeylibCloudInterface.getInstance().setAccreditHandler(handler);
			KeylibCloudInterface.getInstance().getaccreditusers(devId);
			waitDialog.show();
			break;
		// Both views share this branch; setting isRefresh means leaving the "more" panel will
		// reload the switch texts.
		case R.id.tv_camera_ontime_onoff:
		case R.id.iv_camera_ontime_onoff:
			if(TextUtils.equals(isOnline, "yes")){
				isRefresh = true;
				Intent ointent = new Intent();
				ointent.putExtra("type", "onoff");
				ointent.putExtra("ukey", ukey);
				ointent.setClass(this, CM_Setting_Onoff_Video.class);
				this.startActivity(ointent);
			}else{
				ToastCustom.makeText(this, "摄像头不在线，请检查网络！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_camera_setting_videoType://视频类型
			if(TextUtils.equals(isOnline, "yes")){
				isRefresh = true;
				Intent vintent = new Intent();
				vintent.putExtra("type", "video");
				vintent.putExtra("ukey", ukey);
				vintent.setClass(this, CM_Setting_Onoff_Video.class);
				this.startActivity(vintent);
			}else{
				ToastCustom.makeText(this, "摄像头不在线，请检查网络！", Toast.LENGTH_SHORT).show();
			}
			break;
		// Needs both a phone Wi-Fi connection, for the scan lists, and an online camera.
		case R.id.tv_camera_setting_network://密码连接
			if(isWifiConnect){
				if(TextUtils.equals(isOnline, "yes")){
					// The dialog calls this back with isOK; only on true is a 146 command built
					// and sent to the camera.
					refreshActivityListener=new RefreshActivityListener() {
						
						@Override
						public void refreshActivity(Boolean isOK) {
							if(isOK){
								// Type mapping: WPA gives 0, WEP with a hex-only key gives 1,
								// other WEP gives 2, and any other encryption gives 3; if no
								// scanned SSID equals WifiUtil.ap, type stays 0.
								int type=0;
								/*获取网络密码和加密类型*/
								if (WifiUtil.wifiList.size() > 0) {
									for (int i = 0; i < WifiUtil.wifiList.size(); i++) {
										CamInfo camInfo = WifiUtil.wifiList.get(i);
										if (TextUtils.equals(camInfo.SSID, WifiUtil.ap)) {// 名字相同
											if (camInfo.Wifi_EncryptionType
													.equals(CamInfo.EncryptionType.WPA)) {
												type = 0;
											} else if (camInfo.Wifi_EncryptionType
													.equals(CamInfo.EncryptionType.WEP)) {
												// WEP example: pwd "ab12" becomes "AB12", matches
												// the hex pattern, gives type 1 and is sent
												// uppercased; "pass!" fails the match and gives type
												// 2 with pwd unchanged.
												Pattern pattern = Pattern.compile("[0-9ABCDEF]+"); 
												Matcher isNum = pattern.matcher(WifiUtil.pwd.toUpperCase());  
												if(isNum.matches()) 
												{  
													type = 1;
													WifiUtil.pwd=WifiUtil.pwd.toUpperCase();
												} 
												else 
												{  
													type = 2;
												}  
											} else {
												type = 3;
											}
											break;
										}
									}
								}
								// For SSID Home, key AB12 and type 1, this gives "ssid=Home
								// psw=AB12 type=1".
								String dataInfo="ssid="+WifiUtil.ap+" psw="+WifiUtil.pwd+" type="+type;
								
								InterfaceToCamera interfaceToCamera = InterfaceToCamera.getInstance();
								InterfaceToCamera.getInstance().setHandler(handler);
								// The reply arrives in the handler with msg.what 146.
								interfaceToCamera.startCam(146, dataInfo);//设置wifi
							}
						}
					};
					CA_Dialog_WifiSetting wifiSettingDialog=new CA_Dialog_WifiSetting(mContext,R.style.dialog_style,handler,refreshActivityListener,"设置");
					Window window1 = wifiSettingDialog.getWindow();
					window1.setGravity(Gravity.BOTTOM);
					wifiSettingDialog.show();
					CommonFunction.setDialogWidth(this,wifiSettingDialog);
				}else{
					ToastCustom.makeText(this, "摄像头不在线，请检查网络！", Toast.LENGTH_SHORT).show();
				}
			}else{
				ToastCustom.makeText(this, "请打开手机wifi", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_camera_setting_audio://语音设置
			if (TextUtils.equals(isOnline, "yes")) {
				Intent eintent = new Intent();
				eintent.putExtra("ukey", ukey);
				eintent.setClass(this, CM_Camera_VoiceSet.class);
				this.startActivity(eintent);
			} else {
				ToastCustom.makeText(this, "摄像头不在线，请检查网络！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_camera_remote_switch://远程开关
			if(TextUtils.equals(isOnline, "yes")){
				Intent rintent = new Intent();
				rintent.putExtra("type", "remote");
				rintent.putExtra("ukey", ukey);
				rintent.setClass(this, CM_Camera_RemoteSwitch.class);
				this.startActivity(rintent);
			}else{
				ToastCustom.makeText(this, "摄像头不在线，请检查网络！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_camera_unbind://摄像头解绑
			// The dialog gets devId and 0; its callback deletes the cached screenshot, asks the
			// main list to refresh, and closes this screen.
			CM_Dialog_CameraUbind cameraUbindDialog = new CM_Dialog_CameraUbind(this,
					R.style.dialog_style, devId, 0, new CallBackInterface() {
						@Override
						public void notifyReceivedMsg(String data) {
							File file = new File(mSelectedCamPicPath);
							if (file.exists()) {
								file.delete();
							}
							CM_mainFragment.setTotalRefresh(true);
							CM_mainFragment.setOnStartRefresh(true);
							finish();
						}
					});
			Window uwindow = cameraUbindDialog.getWindow();
			uwindow.setGravity(Gravity.BOTTOM);
			cameraUbindDialog.show();
			CommonFunction.setDialogWidth(this,cameraUbindDialog);
			break;
		// The device info reply reaches the START_DEVINFO case, which opens the info screen.
		case R.id.tv_camera_info://摄像头信息
			if(TextUtils.equals(isOnline, "yes")){
				devDialog.show();
				interfaceToCamera = InterfaceToCamera.getInstance();
				InterfaceToCamera.getInstance().setHandler(handler);
				interfaceToCamera.startCam(87, null);//获取设备信息
			}else{
				ToastCustom.makeText(this, "摄像头不在线，请检查网络！", Toast.LENGTH_SHORT).show();
			}
			break;
		// Swaps the main list for the "more" panel and retitles it; back-navigation reverses this.
		case R.id.tv_camera_more:
			if(TextUtils.equals(isOnline, "yes")){
				tv_resetguide_title.setText(getString(R.string.more));
				indicator_alarm.setVisibility(View.VISIBLE);
				camera_setting.setVisibility(View.GONE);
			}else{
				ToastCustom.makeText(this, "摄像头不在线，请检查网络！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		// Sends "0" when the toggle is checked and "1" otherwise; the toggle is changed only when
		// the 149 reply arrives.
		case R.id.tb_indicatorLamp://指示灯
			if(TextUtils.equals(isOnline, "yes")){
				String dataInfo = "";
				if(tb_indicatorLamp.Checked())
					dataInfo = "0";
				else
					dataInfo = "1";
				devDialog.show();
				InterfaceToCamera interfaceToCamera = InterfaceToCamera.getInstance();
				InterfaceToCamera.getInstance().setHandler(handler);
				interfaceToCamera.startCam(149, dataInfo);//指示灯开关
			}else{
				ToastCustom.makeText(this, "摄像头不在线，请检查网络！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.rl_alarm_set://报警设置
		case R.id.tv_camera_setting_alertSetting://报警设置
			if(TextUtils.equals(isOnline, "yes")){
				isRefresh = true;
				Intent aaintent = new Intent();
				aaintent.putExtra("type", "alarm");
				aaintent.putExtra("devId", devId);
				aaintent.putExtra("ukey", ukey);
				aaintent.setClass(this, CM_Camera_AlarmSet.class);
				this.startActivity(aaintent);
			}else{
				ToastCustom.makeText(this, "摄像头不在线，请检查网络！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_camera_memorydevice://存储设备
			if(TextUtils.equals(isOnline, "yes")){
				Intent mintent = new Intent();
				mintent.putExtra("ukey", ukey);
				mintent.setClass(this, CM_Camera_MemoryDevice.class);
				this.startActivity(mintent);
			}else{
				ToastCustom.makeText(this, "摄像头不在线，请检查网络！", Toast.LENGTH_SHORT).show();
			}
			break;
		// With the "more" panel visible this returns to the main list, posting CAMERA_CONFIG first
		// if a switch screen was opened; otherwise it closes the Activity.
		case R.id.title_back_setting:
			if(indicator_alarm.getVisibility()==View.VISIBLE){
				if(isRefresh){
					handler.sendEmptyMessage(CAMERA_CONFIG);
				}
				indicator_alarm.setVisibility(View.GONE);
				camera_setting.setVisibility(View.VISIBLE);
				tv_resetguide_title.setText(title_name);
			}else{
				finish();
			}
		}
	}
	
	/**
	 * The back key repeats the title back-button logic; all other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(indicator_alarm.getVisibility()==View.VISIBLE){
				if(isRefresh){
					handler.sendEmptyMessage(CAMERA_CONFIG);
				}
				indicator_alarm.setVisibility(View.GONE);
				camera_setting.setVisibility(View.VISIBLE);
				tv_resetguide_title.setText(title_name);
			}else{
				finish();
			}
			break;
		default:
			isConsumed = super.onKeyDown(keyCode, event);
			break;
		}
		return isConsumed;
	}

	
	
	
	/*handler消息处理*/
	public class MyHandler extends Handler {
		/**
		 * Every message first closes both wait dialogs, so any reply, even an error, ends the
		 * wait; a rescue-state error in arg2 shows a toast and skips the what dispatch.
		 */
		@Override
		public void handleMessage(Message msg) {
			if(waitDialog.isShowing()){
				waitDialog.dismiss();
			}
			if(devDialog.isShowing()){
				devDialog.dismiss();
			}
			if(msg.arg2 == InterfaceToCamera.ERROR_PPPP_CAMERA_ON_RESCUE_STATE){
				Toast.makeText(mContext, getResources().getString(R.string.camera_rescure_state), Toast.LENGTH_SHORT).show();
			}else{
				switch (msg.what) {
				case RENAME_CAMERA://重命名
					// renameDevice returns 0 on success; only then are the title, mCamName and
					// title_name updated and the main list flagged to refresh.
					Bundle bundle = (Bundle) msg.obj;
					String newname = bundle.get("new_name").toString();
					if(newname != null){
						int feedback = InterfaceToCloud.getInstance()
								.renameDevice(devId, newname);
						if (feedback == 0) {
							tv_resetguide_title.setText(bundle.get("new_name").toString());
							CM_mainFragment.setOnStartRefresh(true);
							CM_mainFragment.setTotalRefresh(true);
							ToastCustom.makeText(mContext, "重命名成功", Toast.LENGTH_SHORT).show();
							mCamName = newname;
							title_name = newname;
						}else{
							ToastCustom.makeText(mContext, "重命名失败，请重试！", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case CAMERA_CONFIG://配置参数
					// The handler is set again before the 159 request, because other screens may
					// have set their own handler on the singleton.
					InterfaceToCamera.getInstance().setHandler(handler);
					InterfaceToCamera.getInstance().startCam(159, null);
					break;
				case InterfaceToCamera.START_DEVINFO://设备信息
					// The device info string is passed on unparsed, with ukey and the current
					// title, to the info screen.
					String devstr = new String((String)msg.obj);
					Log.i(TAG, "--->收到的设备信息:" + devstr);
					
					Intent dintent = new Intent();
					dintent.putExtra("ukey", ukey);
					dintent.putExtra("devname", tv_resetguide_title.getText().toString());
					dintent.putExtra("str", devstr);
					dintent.setClass(CM_Camera_Setting.this, CM_Camera_DeviceInfo.class);
					startActivity(dintent);
					
					break;
				case 149://指示灯开关
					// Calls the toggle's own click handler once the camera has answered the
					// indicator command.
					tb_indicatorLamp.onClick(null);
					break;
				case 159://配置参数结果
					// A non-negative arg1 means success; the first four characters of res are
					// flags: char 0 sets the toggle ("0" means unchecked), chars 1 to 3 set the
					// on/off, video and alarm texts ("1" means opened).
					if(msg.arg1 >= 0){
						String res = (msg.obj).toString();
						notOpen = getResources().getString(R.string.camera_setting_notOpen);
						opened = getResources().getString(R.string.camera_setting_opened);
						
						if(res.substring(0, 1).equals("-1") || res.substring(0, 1).equals("0"))
							tb_indicatorLamp.setChecked(false);
						else 
							tb_indicatorLamp.setChecked(true);
						
						// Example: res "1101" checks the toggle and shows on/off opened, video not
						// open, alarm opened.
						tv_onoff_switch.setText((res.substring(1, 2).equals("1"))?opened:notOpen);
						tv_video_switch.setText((res.substring(2, 3).equals("1"))?opened:notOpen);
						tv_alert_switch.setText((res.substring(3, 4).equals("1"))?opened:notOpen);
					}else{
						Toast.makeText(mContext, "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
					}
					break;
				case CM_Setting_Onoff_Video.SWITCH_STATE://开关状态变化
					// Sent by a switch sub-screen: "onoff" and "video" update their own rows, any
					// other obj updates the alarm row, and arg1 of 1 shows opened.
					if(msg.obj.equals("onoff")){
						tv_onoff_switch.setText((msg.arg1 == 1)?opened:notOpen);
					}else if(msg.obj.equals("video")){
						tv_video_switch.setText((msg.arg1 == 1)?opened:notOpen);
					}else{
						tv_alert_switch.setText((msg.arg1 == 1)?opened:notOpen);
					}
					break;
				case 146://设置wifi结果
					// arg1 of 0 means the camera took the new Wi-Fi settings and will come back
					// online on them.
					if(msg.arg1==0){
							Toast.makeText(CM_Camera_Setting.this, "正在设置，请等待摄像头上线", Toast.LENGTH_SHORT).show();
					}else{
						ToastCustom.makeText(mContext, "设置失败，请重试！", Toast.LENGTH_SHORT).show();
					}
					break;
				case KeylibCloudInterface.MSG_KEYLABCLOUD_Getaccreditusers:				// 获取授权信息
					Object obj = msg.obj;
					// A non-null obj only signals success; the manage screen receives just devId.
					if (obj != null) {
						Intent intent = new Intent();
						intent.putExtra("devId", devId);
						intent.setClass(mContext, AccreditManageActivity.class);
						startActivity(intent);
					} else {
						ToastCustom.makeText(mContext, "获取授权信息失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				case KeylibCloudInterface.MSG_KEYLABCLOUD_Accredit:				// 授权通知
					// The authorisation item is shown in a bottom dialog together with the current
					// camera name.
					AccreditInfoItem accreditInfoItem = (AccreditInfoItem)msg.obj;
					if(accreditInfoItem != null){
						AccreditDialog authorizeDialog = new AccreditDialog(mContext, R.style.dialog_style, handler);							
						authorizeDialog.setAccreditInfoItem(accreditInfoItem);
						authorizeDialog.setCamName(mCamName);
						authorizeDialog.getWindow().setGravity(Gravity.BOTTOM);
						authorizeDialog.show();
						CommonFunction.setDialogWidth(CM_Camera_Setting.this,authorizeDialog);
					}else{
						ToastCustom.makeText(mContext, "获取授权信息失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				case InterfaceToCamera.STOP_THREAD:					// 登陆超时
					// Shown when InterfaceToCamera reports that its connection thread has stopped
					// on login timeout.
					Toast.makeText(mContext, getResources().getString(R.string.login_time_out), Toast.LENGTH_SHORT).show();
					break;
				}
				
			}
		}
	}
	
	/**
	 * Handles one scan: it rebuilds the four static WifiUtil lists, then unregisters itself and
	 * nulls the field so onDestroy does not unregister it twice.
	 */
	private class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			wifiList = mWifiManager.getScanResults();
			
			// Clearing first means the lists hold only the latest scan's networks.
			WifiUtil.camList.clear();
			WifiUtil.wifiNameList.clear();
			WifiUtil.camNameList.clear();
			WifiUtil.wifiList.clear();
			for (int i = 0; i < wifiList.size(); i++) {
				Log.d(TAG, "SSID "+i+" is "+wifiList.get(i).SSID);
				// A 9-character SSID starting with "HIS" counts as a camera hotspot, e.g.
				// "HIS123456"; "HISNET" is too short and is treated as an ordinary network.
				if (wifiList.get(i).SSID.length() == 9&& wifiList.get(i).SSID.substring(0, 3).equals("HIS")) {
					// 摄像头热点
					if (!WifiUtil.camNameList.contains(wifiList.get(i).SSID)) {
						CamInfo ci = new CamInfo(wifiList.get(i).SSID,
								wifiList.get(i).level,
								wifiList.get(i).capabilities);
						WifiUtil.camList.add(ci);
						WifiUtil.camNameList.add(wifiList.get(i).SSID);
					}
				} else {
					// 其他网络
					if (wifiList.get(i).SSID.trim().length() > 0
							&& !WifiUtil.wifiNameList
									.contains(wifiList.get(i).SSID)) {
						// ssid去重
						if (!WifiUtil.wifiNameList
								.contains(wifiList.get(i).SSID)) {
							// SSID 去重
							CamInfo wifiCamInfo = new CamInfo(
									wifiList.get(i).SSID,
									wifiList.get(i).level,
									wifiList.get(i).capabilities);
							WifiUtil.wifiNameList.add(wifiList.get(i).SSID);
							WifiUtil.wifiList.add(wifiCamInfo);
						}
					}
				}
			}
			Log.d(TAG, "camList size is "+WifiUtil.camList.size());
			// Both branches unregister the receiver, so it stops after the first result whether or
			// not a camera hotspot was found.
			if(WifiUtil.camList.size()>0){
				mContext.unregisterReceiver(mWifiReceiver);
			}else{
				mContext.unregisterReceiver(mWifiReceiver);
			}
			mWifiReceiver = null;
		}
	}
	
	
	/**
	 * The receiver is still registered here only if no scan result arrived; the disconnect runs on
	 * a new thread, off the main thread.
	 */
	protected void onDestroy(){
		if(mWifiReceiver != null){
			mContext.unregisterReceiver(mWifiReceiver);
			mWifiReceiver = null;
		}
		
		//子线程中断开摄像头连接
		new Thread(){
			public void run(){
				InterfaceToCamera.getInstance().disconnect();
			}
		}.start();
		super.onDestroy();
	}
}
