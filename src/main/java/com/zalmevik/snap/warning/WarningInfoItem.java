/*
 * Holds one alarm's data as used by the fragment, plus client-side isSelected for batch deletion
 * and isRead, restored from the local DB; Serializable so it fits an Intent extra.
 */
package com.zalmevik.snap.warning;

import java.io.Serializable;
import java.util.List;

public class WarningInfoItem implements Serializable {

	public class VideoInfo implements Serializable {
		public String fileName;       //录像文件名称
		public int fileSize;           //视频文件大小
		public int recordTime;       //录制时长
		public String recordImgUrl; //录像图片地址
		public String alarmName;      //告警类型名称
	}
	public String timestamp;  
	public String id;
	public String cameraName;
	public String warnningTime;
	public String warnningType;
	public String warnningContent;
	public List<String> warnningPicUrl; 
	public VideoInfo videoInfo;
	public boolean isSelected;
	public boolean isRead;
	public String deviceId;
}
