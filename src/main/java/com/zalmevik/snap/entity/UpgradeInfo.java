/*
 * Carries the result of an upgrade check: need-upgrade and force-update codes as ints, the version
 * string and its description, and lists of download URLs, MD5 values and file sizes. The three
 * lists start empty and non-null, while the version fields start as null. The list getters return
 * the live lists, so callers can change them in place, and the setters replace the list reference.
 */
package com.zalmevik.snap.entity;

import java.util.ArrayList;

public class UpgradeInfo {
	private int isNeedUpgrade;
	private int isForceUpdate;
	private ArrayList<String> mDownLoadUrl = new ArrayList<String>();
	private String mUpgradeVer = null;
	private String versionDes = null;
	private ArrayList<String> md5 = new ArrayList<String>();
	private ArrayList<Integer> mFileSize = new ArrayList<Integer>();

	public UpgradeInfo() {

	}

	public int getIsForceUpdate() {
		return isForceUpdate;
	}

	public void setIsForceUpdate(int isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}

	public ArrayList<String> getmDownLoadUrl() {
		return mDownLoadUrl;
	}

	public void setmDownLoadUrl(ArrayList<String> mDownLoadUrl) {
		this.mDownLoadUrl = mDownLoadUrl;
	}

	public String getVersionDes() {
		return versionDes;
	}

	public void setVersionDes(String versionDes) {
		this.versionDes = versionDes;
	}

	public String getmUpgradeVer() {
		return mUpgradeVer;
	}

	public void setmUpgradeVer(String mUpgradeVer) {
		this.mUpgradeVer = mUpgradeVer;
	}

	public ArrayList<Integer> getmFileSize() {
		return mFileSize;
	}

	public void setmFileSize(ArrayList<Integer> mFileSize) {
		this.mFileSize = mFileSize;
	}

	public int getIsNeedUpgrade() {
		return isNeedUpgrade;
	}

	public void setIsNeedUpgrade(int isNeedUpgrade) {
		this.isNeedUpgrade = isNeedUpgrade;
	}

	public ArrayList<String> getMd5() {
		return md5;
	}

	public void setMd5(ArrayList<String> md5) {
		this.md5 = md5;
	}
}
