/*
 * Plain holder for a device's name, type, ID, MAC, version and IP strings, all set by the
 * constructor and kept in public fields.
 */
package com.zalmevik.snap.utils;

public class DeviceInfo {
	public String mDevName;
	public String mDevType;
	public String mDevID;
	public String mDevMac;
	public String mDevVer;
	public String mDevIp;
	public DeviceInfo( String mDevName, String mDevType, String mDevID, String mDevMac,
			String mDevVer, String mDevIp){
		this.mDevName=mDevName;
		this.mDevType=mDevType;
		this.mDevID=mDevID;
		this.mDevMac=mDevMac;
		this.mDevVer=mDevVer;
		this.mDevIp=mDevIp;
	}
}
