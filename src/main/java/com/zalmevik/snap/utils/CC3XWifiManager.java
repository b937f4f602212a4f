package com.zalmevik.snap.utils;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalmevik.snap.wifi.WifiUtil;

/**
 * The phone's current Wi-Fi network, read through the WifiManager that the add-camera screens keep in
 * WifiUtil.wifiManager.
 */
public class CC3XWifiManager {
    private static final CC3XWifiManager instance = new CC3XWifiManager();

    public static CC3XWifiManager getInstance() {
        return instance;
    }

    /** The current network's name without quotes, "0x" when there is none. */
    public String getCurrentSSID() {
        WifiInfo info = WifiUtil.wifiManager == null ? null : WifiUtil.wifiManager.getConnectionInfo();
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "").trim();
        if (ssid.length() == 0 || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "0x";
        }
        return ssid;
    }
}
