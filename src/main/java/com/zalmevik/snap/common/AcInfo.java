/*
 * Pairs an account id with a nickname; it is Serializable so BaseFragment can store whole lists of
 * these through Java object serialization.
 */
package com.zalmevik.snap.common;

import java.io.Serializable;

public class AcInfo implements Serializable{
	private String acId;
	private String acNickName;
	
	public AcInfo(String id,String nickname)
	{
		this.acId = id;
		this.acNickName = nickname;
	}
	public void setAcId(String id)
	{
		acId = id;
	}
	public String getAcId()
	{
		return acId;
	}
	public void setNickName(String name)
	{
		acNickName = name;
	}
	public String getNickName()
	{
		return acNickName;
	}
}
