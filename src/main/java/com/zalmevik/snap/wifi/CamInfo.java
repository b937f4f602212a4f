/*
 * Holds one scanned access point: SSID, raw signal, an encryption type derived from a capability
 * string and a 0–3 bar level, both computed in the constructor. The password, network id and
 * configuration state are set later through setters.
 */
package com.zalmevik.snap.wifi;

import com.zalmevik.snap.common.CommonFunction;

/**
 * 
 * @Description: 摄像机信息类
 */
public class CamInfo {
	public enum EncryptionType {
		WPA, WEP, NO_PWD
	};

	public CamInfo(String SSID, int Signal_Level, String EncryptionType) {
		this.SSID = SSID;
		this.Level = Signal_Level;
		this.Wifi_EncryptionType = chooseEncryptionType(EncryptionType);
		SignalLevel = calculateSignalLevel(Signal_Level, 4);
	}

	// 连接状态
	private CommonFunction.CONFIGURATION_STATE state = CommonFunction.CONFIGURATION_STATE.FAILURE;

	public CommonFunction.CONFIGURATION_STATE getState() {
		return state;
	}

	public void setState(CommonFunction.CONFIGURATION_STATE state) {
		this.state = state;
	}

	public String SSID; // AP名称
	public EncryptionType Wifi_EncryptionType;
	private String pwd;
	// 摄像机网络等级
	public int Level;
	private int MIN_RSSI = -95; // 最小等级信号值
	private int MAX_RSSI = -45; // 最大等级信号值

	/**
	 * -1 until setNetID assigns a real id.
	 */
	private int NetID = -1; // 网路ID

	// 获取信号级别
	public int SignalLevel;

	/**
	 * WEP is checked before WPA, so a string containing both gives WEP; a string with neither,
	 * including an empty one, gives NO_PWD, and a null string throws.
	 */
	private EncryptionType chooseEncryptionType(String encryption) {
		if (encryption.toUpperCase().contains("WEP")) {
			return EncryptionType.WEP;
		}
		if (encryption.toUpperCase().contains("WPA")) {
			return EncryptionType.WPA;
		}
		return EncryptionType.NO_PWD;
	}

	public EncryptionType getWifi_EncryptionType() {
		return Wifi_EncryptionType;
	}

	public void setWifi_EncryptionType(EncryptionType wifi_EncryptionType) {
		Wifi_EncryptionType = wifi_EncryptionType;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	/**
	 * Maps RSSI linearly between -95 and -45. With 4 levels the bucket size is 50/3 = 16, so -70
	 * gives 25/16 = 1 and -50 gives 45/16 = 2; -45 or above gives 3, and -95 or below gives 0.
	 * numLevels of 1 would divide by zero.
	 */
	private int calculateSignalLevel(int rssi, int numLevels) {
		int level = 0;
		if (rssi <= MIN_RSSI) {
			level = 0;
		} else if (rssi >= MAX_RSSI) {
			level = numLevels - 1;
		} else {
			int partitionSize = (MAX_RSSI - MIN_RSSI) / (numLevels - 1);
			level = (rssi - MIN_RSSI) / partitionSize;
		}
		return level;
	}

	public int getNetID() {
		return NetID;
	}

	public void setNetID(int netID) {
		NetID = netID;
	}

}
