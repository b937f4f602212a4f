/*
 * Serializable holder pairing a Wi-Fi SSID with its password, filled by the constructor and
 * changeable through setters, so both travel together as one object.
 */
package com.zalmevik.snap.common;

import java.io.Serializable;

/**
 * wifi信息类
 */

public class WifiInfoCustom implements Serializable{
	private String ssid;	
	private String passwd;

	public WifiInfoCustom(String ssid,String passwd){
		this.ssid = ssid;
		this.passwd = passwd;	
	}
	public void setSsid(String ssid){
		this.ssid = ssid;
	}
	public String getSsid(){
		return this.ssid;
	}
	public void setPasswd(String passwd){
		this.passwd = passwd;
	}
	public String getPasswd(){
		return this.passwd;
	}

}
