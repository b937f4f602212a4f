package com.zalmevik.snap.playback;

import java.io.Serializable;

/**
 * Plain serializable holder for one schedule entry: six values are set through the full
 * constructor or the setters and read back through matching getters, with no checks or derived
 * state.
 */
public class ScheduleInfo implements Serializable {

	private String remind;
	private String scheduleContent;
	private String scheduleDate;
	private String scheduleTime;
	/**
	 * Boxed Boolean, so it can be null, as it is after the no-argument constructor.
	 */
	private Boolean scheduleisValid;
	private String timephase;
	
	/**
	 * Leaves every field null; fill them in with the setters.
	 */
	public ScheduleInfo() {
		
	}
	
	public ScheduleInfo(String remind,String scheduleContent,String scheduleDate,String scheduleTime,Boolean scheduleisValid,String timephase) {
		this.remind = remind;
		this.scheduleContent = scheduleContent;
		this.scheduleDate = scheduleDate;
		this.scheduleTime = scheduleTime;
		this.scheduleisValid = scheduleisValid;
		this.timephase = timephase;
	}
	
	public void setRemind(String remind) {
		this.remind = remind;
	}
	public void setScheduleTime(String scheduleTime) {
		this.scheduleTime = scheduleTime;
	}
	public void setScheduleContent(String scheduleContent) {
		this.scheduleContent = scheduleContent;
	}
	public void setScheduleDate(String scheduleDate) {
		this.scheduleDate = scheduleDate;
	}
	public void setScheduleisValid(Boolean scheduleisValid) {
		this.scheduleisValid = scheduleisValid;
	}
	public void setTimephase(String timephase) {
		this.timephase = timephase;
	}
	
	public String getRemind() {
		return remind;
	}
	public String getScheduleDate() {
		return scheduleDate;
	}
	public String getScheduleContent() {
		return scheduleContent;
	}
	public String getScheduleTime() {
		return scheduleTime;
	}
	public Boolean getScheduleisValid() {
		return scheduleisValid;
	}
	public String getTimephase() {
		return timephase;
	}
	
}
