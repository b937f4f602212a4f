/*
 * Holds one update-server reply as filled in by getFileInfo: download location, version name and
 * description, file size, MD5, and integer flags for whether an upgrade is needed and whether it
 * is forced.
 */
package com.solvefen;

public class UpgradeInfo {
	private String mDownLoadUrl;
	private String mUpgradeVer;
	/**
	 * Boxed, so it stays null until setmFileSize is called; getFileInfo stores 0 when the reply
	 * lacks filesize.
	 */
	private Long mFileSize;
	private int isNeedUpgrade;
	private int isForceUpdate;
	private String md5;
	private String versionDes;

	public int getIsForceUpdate() {
		return isForceUpdate;
	}

	public void setIsForceUpdate(int isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}


	public String getmDownLoadUrl() {
		return mDownLoadUrl;
	}

	public void setmDownLoadUrl(String mDownLoadUrl) {
		this.mDownLoadUrl = mDownLoadUrl;
	}

	public String getVersionDes(){
		return versionDes;
	}

	public void setVersionDes(String versionDes){
		this.versionDes = versionDes;
	}

	public String getmUpgradeVer() {
		return mUpgradeVer;
	}

	public void setmUpgradeVer(String mUpgradeVer) {
		this.mUpgradeVer = mUpgradeVer;
	}

	public Long getmFileSize() {
		return mFileSize;
	}

	public void setmFileSize(Long mFileSize) {
		this.mFileSize = mFileSize;
	}

	public int getIsNeedUpgrade() {
		return isNeedUpgrade;
	}

	public void setIsNeedUpgrade(int isNeedUpgrade) {
		this.isNeedUpgrade = isNeedUpgrade;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
