/*
 * Wi-Fi joining helper. createWifiInfo builds a configuration for an open, WEP or WPA network, and
 * addNetwork adds it, enables it and registers mConnectReceiver through the subclass. The receiver
 * reports success once the network state is CONNECTED on the added network ID, or failure when a
 * supplicant error arrives, and unregisters itself in both cases. When adding or enabling fails,
 * failure is reported at once and no receiver is registered.
 */
package com.zalmevik.snap.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Joins Wi-Fi networks. Whether the phone joined the network given to addNetwork is told to
 * onNotifyWifiConnected / onNotifyWifiConnectFailed, through a receiver the subclass registers.
 */
public abstract class WifiAdmin {
	private static final int TYPE_NO_PASSWD = 17;
	private static final int TYPE_WEP = 18;

	private WifiManager mWifiManager;
	/**
	 * ID from the last addNetwork, -1 before any call or when adding failed; the receiver compares
	 * the connected network against it.
	 */
	private int mNetworkId = -1;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public abstract void onNotifyWifiConnectFailed();

	public abstract void onNotifyWifiConnected();

	public abstract Intent myRegisterReceiver(BroadcastReceiver receiver, IntentFilter filter);

	public abstract void myUnregisterReceiver(BroadcastReceiver receiver);

	private final BroadcastReceiver mConnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A supplicant broadcast counts only when it carries an error code, such as a failed
			// authentication; other supplicant changes are ignored.
			if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				if (intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR)) {
					myUnregisterReceiver(this);
					onNotifyWifiConnectFailed();
				}
				return;
			}
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			// CONNECTED on some other network is ignored, so success is reported only for the
			// network just added.
			if (info != null && info.getState() == NetworkInfo.State.CONNECTED
					&& wifiInfo != null && wifiInfo.getNetworkId() == mNetworkId) {
				myUnregisterReceiver(this);
				onNotifyWifiConnected();
			}
		}
	};

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void disconnectWifi(int netId) {
		mWifiManager.disableNetwork(netId);
	}

	/** type: 17 open, 18 WEP, otherwise (19) WPA. */
	public WifiConfiguration createWifiInfo(String SSID, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes a text SSID and passphrase wrapped in double quotes, so MyNet is
		// stored as "MyNet".
		config.SSID = "\"" + SSID + "\"";
		if (type == TYPE_NO_PASSWD) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == TYPE_WEP) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	/** Adds the network and switches the phone to it; false when it could not be added or enabled. */
	public boolean addNetwork(WifiConfiguration wcg) {
		mNetworkId = mWifiManager.addNetwork(wcg);
		// disableOthers true makes the phone leave its current network for this one; enableNetwork
		// is skipped when adding returned -1.
		boolean enabled = mNetworkId != -1 && mWifiManager.enableNetwork(mNetworkId, true);
		if (!enabled) {
			onNotifyWifiConnectFailed();
			return false;
		}
		IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Supplicant changes are watched as well, so an authentication error is reported as a
		// failure instead of no answer arriving.
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		myRegisterReceiver(mConnectReceiver, filter);
		return true;
	}
}
