/*
 * Shared constants and static state for the calendar screens: Handler message codes, broadcast
 * action strings, weekday labels and process-wide lists. CalendarActivity's handler relays
 * SEND_REFRESH_MESSAGE as REFRESH_DATE. The lists and map are static and mutable, so every class
 * that uses them shares the same instances.
 */
package com.zalmevik.snap.playback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 常量类
 */
public class CalendarConstant {

	/** 刷新日历的Message */
	public static final int SEND_REFRESH_MESSAGE = 100;
	public static final int REFRESH_DATE = 101;
	public static final int SAVED_CALENDAR = 102;
	public static final int REFRESH_CALENDAR = 103;
	public static final int REFRESH_PERIOD = 104;

	/**
	 * Seven values, 0 to 6, one per entry of the weekday array below.
	 */
	public static final int[] hours = { 0, 1, 2, 3, 4, 5, 6 };

	/**
	 * Weekday names in Monday-first order, unlike the Sunday-first columns of the calendar grid.
	 */
	public static final String[] remind = { "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六", "星期日" };
	/**
	 * Static and mutable, so contents persist for the life of the process until something clears
	 * them.
	 */
	public static ArrayList<String> scheduleRemind = new ArrayList<String>();
	public static ArrayList<Integer> index_Remind = new ArrayList<Integer>();
	public static ArrayList<String> type_Remind = new ArrayList<String>();

	/**
	 * 添加日历动作
	 */
	public static final String TO_ADD_ACTION_CALENDAR = "com.zalmevik.keylab.galamic.business.schedule.TO_ADD_ACTION_CALENDAR";

	/**
	 * 添加日历动作
	 */
	public static final String ADD_ACTION_CALENDAR = "com.zalmevik.keylab.galamic.business.schedule.ADD_ACTION_CALENDAR";

	/**
	 * 闹铃数据
	 */
	public static final String ALARM_ACTION_CALENDAR = "com.zalmevik.keylab.galamic.business.schedule.ALARM_ACTION_CALENDAR";

	/**
	 * 多选时广播
	 */
	public static final String ALL_CHECKED_ACTION_CALENDAR = "com.zalmevik.keylab.galamic.business.schedule.ALL_CHECKED_ACTION_CALENDAR";

	/**
	 * 多选时广播
	 */
	public static final String NOTALL_CHECKED_ACTION_CALENDAR = "com.zalmevik.keylab.galamic.business.schedule.NOTALL_CHECKED_ACTION_CALENDAR";

	/** Array list to store data about appointment on the schedule */
	public static ArrayList<String> scheduleDate = new ArrayList<String>();

	/**
	 * Process-wide list of ScheduleInfo entries, shared by every user of this class.
	 */
	public static ArrayList<ScheduleInfo> scheduleInfoList = new ArrayList<ScheduleInfo>();

	/**
	 * 存放日历要修改的数据
	 */
	public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

}
