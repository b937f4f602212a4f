/*
 * Serializable bean for one camera entry: name, id, password, key, friend name and picture, online
 * status, share and auth flags, an image URL and an owner tag. The accessors only read and write
 * fields and apply no checks.
 */
package com.zalmevik.snap.entity;

import java.io.Serializable;

public class CameraInfo implements Serializable{
	/**
	 * Every string field starts as "", so its getter returns a non-null value until a setter is
	 * passed null.
	 */
	private String cameraName = "";
	private String cameraId = "";
	private String pwd = "";
	private String uKey = "";
	private String friendName = "";
	private String friendPic = "";
	private String onlineStatus = "";
	private boolean isShared = false;
	private boolean isAuth = false;
	private String accImageUrl = "";
	/**
	 * Starts as "mine" rather than empty, so an entry counts as the user's own until setOwner
	 * changes it.
	 */
	private String owner = "mine";

    public CameraInfo() {
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getUKey() {
        return uKey;
    }

    public void setUKey(String uKey) {
        this.uKey = uKey;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendPic() {
        return friendPic;
    }

    public void setFriendPic(String friendPic) {
        this.friendPic = friendPic;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    /**
     * Writes onlineStatus, the field read by getOnlineStatus, although the setter and getter names
     * differ.
     */
    public void setOnline(String isOnline) {
        this.onlineStatus = isOnline;
    }

    public boolean isAuth() {
        return isAuth;
    }

    public void setAuth(boolean isAuth) {
        this.isAuth = isAuth;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean isShared) {
        this.isShared = isShared;
    }

    public String getAccImageUrl() {
        return accImageUrl;
    }

    public void setAccImageUrl(String accImageUrl) {
        this.accImageUrl = accImageUrl;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
