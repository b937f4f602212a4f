/*
 * Plain holder for one remote file's fields, all kept as strings.
 */
package com.zalmevik.snap.playback;

public class PlaybackRemoteFileInfo {
	public String id;
	public String fileName;
	public String fileSize;
	public String createTime;
	public String imgeUrl;
	public String purpose;
}
