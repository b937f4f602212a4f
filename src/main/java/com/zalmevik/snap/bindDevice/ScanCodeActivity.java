/*
 * Reads a device code with the camera while scanning Wi-Fi for camera hotspots, and continues only
 * if the code matches a found hotspot. init starts the Wi-Fi scan and prepares the camera;
 * onResume and the surface callbacks open it and create ScanCodeActivityHandler, whose results
 * reach handleDecode. WifiReceiver fills WifiUtil's static lists and sends 22 or 23, handleDecode
 * sends MSG_SCANCOD_FINISH, and mHandler calls setWifiList once both isScanWifiFinish and
 * isScanCodeFinish are set, in either order. setWifiList then either narrows the lists to the
 * matched camera and opens CA_ConfigCamera or shows a toast; both paths finish this screen.
 */
package com.zalmevik.snap.bindDevice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalmevik.snap.R;
import com.zalmevik.snap.camera.CameraManager;
import com.zalmevik.snap.decoding.InactivityTimer;
import com.zalmevik.snap.decoding.ScanCodeActivityHandler;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.view.ViewfinderView;
import com.zalmevik.snap.wifi.CallBackInterface;
import com.zalmevik.snap.wifi.CamInfo;
import com.zalmevik.snap.wifi.WifiUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

/**
 *         扫描设备码界面
 */
public class ScanCodeActivity extends Activity implements SurfaceHolder.Callback {

	private ScanCodeActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True once the preview surface exists; onResume uses it to decide whether the camera opens
	 * now or waits for surfaceCreated.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private final String TAG = "CaptureActivity";
	private static final long VIBRATE_DURATION = 200L;
	/**
	 * Public and static; holds 1.0 until init overwrites it with the real display density.
	 */
	public static float density = 1.0f;

	private RelativeLayout rl_img_back;
	private String scanQrcode;
	private TextView tv_pos,tv_input;

	private ProgressDialog progressDialog;
	
	/**
	 * Only logs the display size; it changes no state.
	 */
	private void getDisplay(Activity activity) {
		
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();  
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		
		Log.d(TAG, "resolution is " + width + "x" + height);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan);
		findViewsById();
		init();
		setViewClickListeners();
	}

	// 设置各控件的点击事件
	private void setViewClickListeners() {

		// 点击按钮到寻找设备码的引导页
		tv_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跳到获取设备码引导页
				Intent it = new Intent(mContext, FindDeviceCodeActivity.class);
				startActivity(it);
			}
		});

		// 点击手动设置跳到手动设置页
		tv_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mContext, CA_ManualSetting.class);
				startActivity(it);
			}
		});

		// 点击返回键返回到上个页面
		rl_img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void findViewsById() {
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		txtResult = (TextView) findViewById(R.id.txtResult);

		tv_pos = (TextView) findViewById(R.id.tv_pos);
		tv_input = (TextView) findViewById(R.id.tv_input);
		rl_img_back = (RelativeLayout) findViewById(R.id.rl_img_back);
	}

	private void init() {
		getDisplay(this);
		density = getResources().getDisplayMetrics().density;

		mContext = ScanCodeActivity.this;
		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiUtil.wifiManager = mWifiManager;

		mWifiReceiver = new WifiReceiver();
		// Registered before startScan so the scan-results broadcast cannot arrive unheard;
		// WifiReceiver unregisters itself after the first result.
		mContext.registerReceiver(mWifiReceiver, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

		mWifiManager.startScan();

		// Records the phone's current connection, its network id and trimmed SSID, in WifiUtil's
		// static fields.
		int netWorkId = mWifiManager.getConnectionInfo().getNetworkId();
		Log.d(TAG, "netWorkId is " + netWorkId);
		WifiUtil.netWorkId = netWorkId;
		// 当前手机连接的wifi
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		WifiUtil.beforeNetWork = wifiInfo.getSSID().trim();

		Log.d(TAG, "density is " + density);
		// Must run before onResume, because initCamera and onPause go through CameraManager.get().
		CameraManager.init(getApplication());
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// Activity호출초에 SurfaceVIew、 의 SurfaceCreated이 호출되였다면,
			// surface가 애의 창조되였다는것을 나타내며, 여기서 SurfaceHolder.Callback의
			// surfaceCreated메쏘드를 호출하여야 한다。
			initCamera(surfaceHolder);
		} else {
			// Activity호출초에 SurfaceVIew、 가 계속남아있던 경우를 대비하여 여기서는
			// 1회에 한해서 콜백을 지정한다。
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// These nulls are passed on to ScanCodeActivityHandler when initCamera creates it.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is muted in silent or vibrate ringer mode; vibration stays on either way.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

		// Clears any result text left from an earlier scan.
		txtResult.setBackgroundResource(R.color.transparent);
		txtResult.setText("");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Quits the decoder before the camera driver closes; nulling handler lets initCamera build
		// a new one on the next resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		// WifiReceiver unregisters itself when it runs and sets isScanWifiFinish; unregistering
		// again would throw IllegalArgumentException, so only a still-pending receiver is removed
		// here.
		if (!isScanWifiFinish) {
			mContext.unregisterReceiver(mWifiReceiver);
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the driver fails to open, no decode handler is created and no frames are decoded.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new ScanCodeActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for surfaceCreated instead of opening the camera on a
		// missing surface.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private TextView txtResult;
	private Context mContext;

	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();

		viewfinderView.drawResultBitmap(barcode);
		playBeepSoundAndVibrate();

		// Marks the code half of the two-part wait; mHandler checks this flag when the Wi-Fi
		// result arrives.
		isScanCodeFinish = true;
		scanQrcode = result.getText().toUpperCase();
		if(scanQrcode.length() < 6){
			Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
		}else{
			// The code's first six characters are replaced by "HIS" to form the expected hotspot
			// SSID: "ABCDEF123456" becomes "HIS123456", nine characters like the SSIDs
			// WifiReceiver keeps as cameras.
			mWifiQrcode = "HIS" + scanQrcode.substring(6);
			Log.i("CaptureActivity", "mWifiQrcode="+mWifiQrcode);
			// mHandler decides whether to match now or wait for the Wi-Fi scan.
			mHandler.sendEmptyMessage(MSG_SCANCOD_FINISH);
		}
	
	}

	// 初始化提醒声
	private void initBeepSound() {
		// Builds the player only once; later onResume calls reuse it unless a load failure left it
		// null.
		if (playBeep && mediaPlayer == null) {
			// Lets the hardware volume keys adjust the music stream the beep plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// A failed load leaves no player, so playBeepSoundAndVibrate skips the sound but
				// still vibrates.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so the next start plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};
	private WifiReceiver mWifiReceiver;
	private WifiManager mWifiManager;
	private List<ScanResult> wifiList;
	private String mWifiQrcode;
	private List<String> devidList = new ArrayList<String>();
	private String devid = "";
	/**
	 * Sent by handleDecode; its value differs from the 22 and 23 that WifiReceiver sends.
	 */
	public final static int MSG_SCANCOD_FINISH = 3500;
	private Timer timer = new Timer(true);

	/**
	 * 22 or 23 arrives from WifiReceiver when cameras were or were not found, MSG_SCANCOD_FINISH
	 * from handleDecode.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 扫描到摄像头热点
			case 22:
			// Either Wi-Fi outcome closes the wait dialog if one was opened; matching needs the
			// decoded code, so setWifiList runs here only once isScanCodeFinish is set.
			case 23:// 没有扫描到摄像头热点
				if (waitDialog != null) {
					waitDialog.dismiss();
				}

				if (isScanCodeFinish == true) {

					setWifiList();
				}
				break;

			case MSG_SCANCOD_FINISH:
				// If the Wi-Fi scan already ended, match at once; otherwise the later 22 or 23
				// calls setWifiList.
				if (isScanWifiFinish == true) {
					setWifiList();

				} else {
					// Shown while the Wi-Fi scan is still running; message 22 or 23 dismisses it.
					waitDialog = new WaitDialog(ScanCodeActivity.this,
							R.style.dialog_style, new CallBackInterface() {

								@Override
								public void notifyReceivedMsg(String msg) {

								}
							});
					waitDialog.setTextTip(R.string.find_ac);
					waitDialog.show();
				}

			default:
				break;
			}

		}
	};
	/**
	 * 改变wifi状态列表
	 */
	private void setWifiList() {

		// The SSID built from the code must be among the camera hotspots WifiReceiver collected in
		// the last scan.
		if (WifiUtil.camNameList.contains(mWifiQrcode)) {
			// Both camera lists are cut down to the scanned camera alone, with signal level 3 and
			// "WPA" in place of the scanned values, leaving one entry in each.
			WifiUtil.camNameList.clear();
			WifiUtil.camNameList.add(mWifiQrcode);

			WifiUtil.camList.clear();
			CamInfo ci = new CamInfo(mWifiQrcode, 3, "WPA");
			WifiUtil.camList.add(ci);

			CA_ConfigCamera.camare_list_state = CA_ConfigCamera.CAMERA_LIST_STATE.CONNECT_BEFORE;
			Intent it = new Intent(this, CA_ConfigCamera.class);
			startActivity(it);
			finish();

		} else {
			ToastCustom.makeText(mContext, "没有找到该摄像头！", Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	// 获取wifi扫描结果
	private class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 在wifiList的集合中，存储所有出现的wifi列表
			wifiList = mWifiManager.getScanResults();

			// All four lists are cleared first, so they hold only this scan's networks.
			WifiUtil.camList.clear();
			WifiUtil.wifiNameList.clear();
			WifiUtil.camNameList.clear();
			WifiUtil.wifiList.clear();
			// 找到wifiList存在的wifi名称
			for (int i = 0; i < wifiList.size(); i++) {

				Log.d(TAG, "SSID " + i + " is " + wifiList.get(i).SSID);

				// 遍历搜索到的wifi名称，如果符合摄像头的名称规则，添加到摄像头列表中
				if (wifiList.get(i).SSID.length() == 9
						&& wifiList.get(i).SSID.substring(0, 3).equals("HIS")) {

					// Scan results can list the same SSID more than once; only its first entry is
					// kept.
					if (!WifiUtil.camNameList.contains(wifiList.get(i).SSID)) {
						CamInfo ci = new CamInfo(wifiList.get(i).SSID,
								wifiList.get(i).level,
								wifiList.get(i).capabilities);
						WifiUtil.camList.add(ci);
						WifiUtil.camNameList.add(wifiList.get(i).SSID);
					}
				}
				// wifi 列表集合
				else if (wifiList.get(i).SSID.trim().length() > 0) {

					// 在如果WifiUtil.wifiNameList不存在wfiList.get(i).SSID的情况下
					if (!WifiUtil.wifiNameList.contains(wifiList.get(i).SSID)) {
						// Reached only for non-blank SSIDs that do not fit the camera rule; each
						// such name is kept once in the plain Wi-Fi lists.
						if (!WifiUtil.wifiNameList
								.contains(wifiList.get(i).SSID)) {
							CamInfo wifici = new CamInfo(
									wifiList.get(i).SSID,
									wifiList.get(i).level,
									wifiList.get(i).capabilities);
							WifiUtil.wifiNameList.add(wifiList.get(i).SSID);
							WifiUtil.wifiList.add(wifici);
						}
					}
				}
			}
			Log.d(TAG, "camList size is " + WifiUtil.camList.size());
			// Set before the message is sent, so a later MSG_SCANCOD_FINISH sees the scan as
			// finished.
			isScanWifiFinish = true;

			// Both branches unregister, so only the first scan result is handled; 22 means at
			// least one camera hotspot was found, 23 none.
			if (WifiUtil.camList.size() > 0) {
				// 反注册
				mContext.unregisterReceiver(mWifiReceiver);
				mHandler.sendEmptyMessage(22);
			} else {
				// 反注册
				mContext.unregisterReceiver(mWifiReceiver);
				mHandler.sendEmptyMessage(23);
			}
		}

	}

	// 是否扫描wifi完成
	private boolean isScanWifiFinish = false;
	// 是否扫描设备码完成
	private boolean isScanCodeFinish = false;
	/**
	 * Created only when the code is decoded before the Wi-Fi scan ends; null otherwise, hence the
	 * check before dismissing.
	 */
	private WaitDialog waitDialog = null;
}
