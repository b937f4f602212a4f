/*
 * Mutable device entry holding a name, an ID, info text and an isOpen flag that EditAcAdapter's
 * toggles update in place.
 */
package com.zalmevik.snap.utils;

public class MyDeviceInfo {
	public String mDevName;
	public String mDevID;
	public boolean isOpen;
	public String mInfo;

	public MyDeviceInfo(String name, String id, boolean isactive, String info) {
		this.mDevName = name;
		this.mDevID = id;
		this.isOpen = isactive;
		this.mInfo = info;
	}
}
