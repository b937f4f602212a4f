/*
 * Searches nearby Wi-Fi for camera hotspots. It switches Wi-Fi off and back on, rejoins the
 * network the phone was on, checks that the cloud service answers, then scans. start() saves the
 * current network into shared WifiUtil statics and begins a chain of MyHandler messages (29, 28,
 * 7, 26), each of which polls and re-posts itself under a bounded retry count. The scan broadcast
 * sorts SSIDs into camera and ordinary lists in WifiUtil and reports 22 or 23 to the caller's
 * handler, and exhausted retries report 8. stop() cancels pending steps and restores Wi-Fi to the
 * saved network.
 */
package com.zalmevik.snap.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.wifi.CamInfo;
import com.zalmevik.snap.wifi.WifiUtil;

import java.util.List;

public class SearchCamera {
	private Context mContext;
	private Handler fHandler;
	private final String TAG="SearchCamera";
	private WifiManager mWifiManager;
	private List<ScanResult> wifiList;
	/**
	 * Retry budgets for the polling steps; the constructor calls initCheckNum, which overwrites
	 * these starting values.
	 */
	private int Check_Network_Availabled_Num = 3;
	private int Check_Wifi_Opened_Num = 20, Check_Wifi_Closed_Num = 20;
	private MyHandler myHandler;
	private boolean isStart = false;
	private boolean isRegistered = false;
	private WifiReceiver mWifiReceiver;

	public SearchCamera(Context context, Handler handler) {
		mContext = context;
		fHandler = handler;
		myHandler = new MyHandler();
		initCheckNum();
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiUtil.wifiManager = mWifiManager;
		mWifiReceiver=new WifiReceiver();
	}

	public void start() {
		isStart = true;
		// The saved id is the network that both the reopened-Wi-Fi step and stop() rejoin.
		int netWorkId = mWifiManager.getConnectionInfo().getNetworkId();
		Log.d(TAG, "netWorkId is "+netWorkId);
		WifiUtil.netWorkId = netWorkId;
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		WifiUtil.beforeNetWork = wifiInfo.getSSID().trim();
		WifiUtil.camList.clear();
		WifiUtil.wifiNameList.clear();
		WifiUtil.camNameList.clear();
		WifiUtil.wifiList.clear();
		WifiUtil.configedCamList_success.clear();
		// When Wi-Fi is already off, nothing is posted and the search does not begin.
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
			myHandler.sendEmptyMessage(29);
		}
	}

	public void stop() {
		// Runs off the caller's thread because it may wait, in 200 ms steps, until Wi-Fi reports
		// enabled.
		new Thread(new Runnable() {
			public void run() {
				if (isStart) {
					Log.i(TAG, "stop: myHandler.removeMessages()");
					myHandler.removeMessages(29);
					myHandler.removeMessages(28);
					myHandler.removeMessages(7);
					myHandler.removeMessages(26);
					// Clearing the field lets the network-test thread see that the search has
					// ended.
					myHandler=null;
				}
				if (isRegistered) {
					mContext.unregisterReceiver(mWifiReceiver);
					Log.i(TAG, "stop: unregisterReceiver(mWifiReceiver)");
				}

				if (!mWifiManager.isWifiEnabled()) {
					while (!mWifiManager.isWifiEnabled()) {
						Log.i(TAG, "stop: setWifiEnabled(true)");
						mWifiManager.setWifiEnabled(true);
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				Log.i(TAG, "stop: enableNetwork(WifiUtil.netWorkId)");
				WifiUtil.wifiManager.enableNetwork(WifiUtil.netWorkId, true);
			}
		}).start();
	}
	
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 26:// start scanning
				mWifiManager.startScan();
				// The receiver is registered after startScan and unregisters itself on the first
				// result broadcast, so each 26 yields one report.
				mContext.registerReceiver(mWifiReceiver,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
				isRegistered=true;
				break;
			case 7:// network availability check
				Log.i(TAG, "MSG_WIFI_NETWORK_AVAILABLED");
				new Thread(new Runnable() {
					public void run() {
						boolean isOK=true;
						int responseCode = InterfaceToCloud.getInstance().connectionTest();
						// A response code of -1 is treated as no connectivity; any other code
						// moves on to scanning.
						if(responseCode== -1){
							isOK=false;
						}
						
						if (isOK) {// 手机网络是否可用
							MyHandler h = myHandler; // null once stop() has ended the search
							if (h != null) h.sendEmptyMessage(26);
						} else {
							// With the count reset to 3, the test runs at most four times, 5 s
							// apart, before giving up with 8.
							if (Check_Network_Availabled_Num > 0) {
								Check_Network_Availabled_Num--;
								MyHandler.this.sendEmptyMessageDelayed(7, 5000);
							} else {
								fHandler.sendEmptyMessage(8);
							}
						}
					}
				}).start();
				break;
			case 29:// wifi closed
				Log.i(TAG,"MSG_TYPE.MSG_WIFI_CLOSED isWifiEnabled:"+mWifiManager.isWifiEnabled());
				// Wi-Fi is polled once a second, so with 10 retries, giving up takes about 10 s.
				if (!mWifiManager.isWifiEnabled()) {
					mWifiManager.setWifiEnabled(true);
					sendEmptyMessageDelayed(28, 1000);
					break;
				} else {
					if (Check_Wifi_Closed_Num > 0) {
						Check_Wifi_Closed_Num--;
						sendEmptyMessageDelayed(29, 1000);
					} else {
						fHandler.sendEmptyMessage(8);
					}
					break;
				}
			case 28:// wifi opened
				Log.i(TAG,"MSG_TYPE.MSG_WIFI_OPENED Check_Wifi_Opened_Num:"+Check_Wifi_Opened_Num+" isWifiEnabled:"+mWifiManager.isWifiEnabled());
				// The count drops before the check, so a start value of 10 allows ten polls: the
				// tenth leaves 0 and sends 8 after 5 s instead of retrying.
				Check_Wifi_Opened_Num--;
				if (mWifiManager.isWifiEnabled()) {
					Log.i(TAG,"正在切换到关闭之前网络");
					WifiUtil.wifiManager.enableNetwork(WifiUtil.netWorkId, true);
					sendEmptyMessage(7);
				} else {
					if (Check_Wifi_Opened_Num > 0) {
						sendEmptyMessageDelayed(28, 1000);
					} else {
						fHandler.sendEmptyMessageDelayed(8, 5000);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}

	}

	private void initCheckNum() {
		Check_Network_Availabled_Num = 3;
		Check_Wifi_Opened_Num = 10;
		Check_Wifi_Closed_Num = 10;

	}

	public class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			wifiList = mWifiManager.getScanResults();
			for (int i = 0; i < wifiList.size(); i++) {
				Log.d(TAG, "SSID " + i + " is " + wifiList.get(i).SSID);
				// Only 9-character SSIDs starting with HIS count as cameras; camNameList keeps a
				// camera from entering camList twice across broadcasts.
				if (wifiList.get(i).SSID.length() == 9 && wifiList.get(i).SSID.substring(0, 3).equals("HIS")) {
					if (!WifiUtil.camNameList.contains(wifiList.get(i).SSID)) {
						CamInfo ci = new CamInfo(wifiList.get(i).SSID, wifiList.get(i).level, wifiList.get(i).capabilities);
						WifiUtil.camList.add(ci);
						WifiUtil.camNameList.add(wifiList.get(i).SSID);
					}
				} else {
					// Other non-blank SSIDs go to the ordinary Wi-Fi list, also deduplicated by
					// name.
					if (wifiList.get(i).SSID.trim().length() > 0 && !WifiUtil.wifiNameList.contains(wifiList.get(i).SSID) && !WifiUtil.wifiNameList.contains(wifiList.get(i).SSID)) {
						CamInfo wifiCamInfo = new CamInfo(wifiList.get(i).SSID, wifiList.get(i).level, wifiList.get(i).capabilities);
						WifiUtil.wifiNameList.add(wifiList.get(i).SSID);
						WifiUtil.wifiList.add(wifiCamInfo);
					}
				}
			}
			// Unregistering throws if the receiver is no longer registered, for example after
			// stop(); the exception is ignored.
			try {
				mContext.unregisterReceiver(mWifiReceiver);
				isRegistered=false;
			} catch (Exception e) {
			}

			Log.d(TAG, "camList size is "+WifiUtil.camList.size());
			// Only camera matches decide the report: 22 when any was found, 23 otherwise, even if
			// ordinary networks were seen.
			if(WifiUtil.camList.size()>0){
				fHandler.sendEmptyMessage(22);
			}else{
				fHandler.sendEmptyMessage(23);
			}
		}
	}

}
