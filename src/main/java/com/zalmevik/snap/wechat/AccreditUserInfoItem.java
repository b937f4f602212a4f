/*
 * Plain data for one authorized user; the adapter uses isSelected to choose the check icon.
 */
package com.zalmevik.snap.wechat;

public class AccreditUserInfoItem {

	public String userId;
	public String userName;
	public String picUrl;
	public String nickName;
	public String accredit;
	public boolean isSelected;
	
}
