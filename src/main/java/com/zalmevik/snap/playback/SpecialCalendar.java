/*
 * Plain calendar arithmetic: the Gregorian leap-year test, month lengths, and the weekday of a
 * month's first day, found through java.util.Calendar.
 */
package com.zalmevik.snap.playback;

import java.util.Calendar;

/**
 * 日历计算：闰年、每月天数、每月第一天是星期几
 */
public class SpecialCalendar {

	// 判断是否为闰年
	public boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	// 得到某月有多少天（month 为 0 时按上一年的十二月算）
	public int getDaysOfMonth(boolean isLeapyear, int month) {
		switch (month) {
		case 2:
			return isLeapyear ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	// 指定某年中的某月的第一天是星期几（0 为星期日）
	public int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// clear() drops the current time fields so only this date is set, and months count from
		// zero here, so month 3 (March) is passed as 2.
		cal.set(year, month - 1, 1);
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
