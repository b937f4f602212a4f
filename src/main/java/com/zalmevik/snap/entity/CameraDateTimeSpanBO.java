/*
 * Holds one weekly time span for a camera: a type string, selected and repeat flags, seven weekday
 * slots and start and end times kept as strings. getSelectedDays and getPeriod read the weekday
 * slots, which setWeek_state fills with 1 for a chosen day and 0 otherwise. ContainTimeSpan reads
 * each span's times as four-character hour-minute strings and reports a clash only when the times
 * overlap and both spans pick at least one common weekday. Both spans must have start and end
 * times set before ContainTimeSpan is called.
 */
package com.zalmevik.snap.entity;

import com.zalmevik.snap.utils.DateSpan;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CameraDateTimeSpanBO implements Serializable {

    private String mType = "";
    private boolean selected = false;
    private boolean isRepeat = false;
    /**
     * One slot per weekday, indices 0 to 6; an index outside that range throws
     * ArrayIndexOutOfBoundsException in the getters and setters.
     */
    private int week_state[] = new int[7];
    private String starttime;
    private String endtime;

    public CameraDateTimeSpanBO(String type) {
        this.mType = type;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    public void setRepeat(boolean b) {
        isRepeat = b;
    }

    /**
     * Counts only slots equal to 1, so a span with no days chosen returns 0.
     */
    public int getSelectedDays() {
        int days = 0;
        for (int i : week_state)
            if (i == 1)
                days++;
        return days;
    }

	public Boolean isSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public int[] getWeek_state() {
		return week_state;
	}

	public int getWeek_state(int index) {
		return  week_state[index];
	}

	public void setWeek_state(int week_day, boolean isSelected) {
		if (isSelected)
			 week_state[week_day] = 1;
		else
			week_state[week_day] = 0;
	}

	public void setStartTime(String starttime) {
		this.starttime = starttime;
	}

	public void setEndTime(String endtime) {
		this.endtime = endtime;
	}

	public String getStartTime() {
		return starttime;
	}

	public String getEndTime() {
		return endtime;
	}

	/**
	 * Builds the label list from DateSpan.period, which needs at least seven entries; with slots 0
	 * and 2 set the text is period[0] + "," + period[2], and with no day set it stays "".
	 */
	public String getPeriod() {
		String text_Remind = "";
		for (int i = 0; i < getWeek_state().length; i++) {
			if (getWeek_state(i) == 1) {
				text_Remind += DateSpan.period[i] + ",";
			}
		}
		// Drops the trailing comma left by the loop; the length guard keeps substring from failing
		// on the empty string.
		if (text_Remind.length() > 0)
			text_Remind = text_Remind.substring(0,text_Remind.length()-1);
		return  text_Remind;
	}

	public boolean ContainTimeSpan(CameraDateTimeSpanBO cameraDateTimeSpanBO) {
		boolean result = true;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置时间格式
		// The first two characters are the hour and the next two are the minutes, so "0830"
		// becomes "2011-11-11 08:30:00"; the fixed date means only the time of day is compared; a
		// string shorter than four characters throws StringIndexOutOfBoundsException.
		String startT = "2011-11-11 " + starttime.substring(0,2)+":"+ starttime.substring(2,4)+":00";
		String endT = "2011-11-11 " + endtime.substring(0,2)+":"+ endtime.substring(2,4)+":00";
		String startT_other = "2011-11-11 " + cameraDateTimeSpanBO.starttime.substring(0,2)+":"+ cameraDateTimeSpanBO.starttime.substring(2,4)+":00";
		String endT_other = "2011-11-11 " + cameraDateTimeSpanBO.endtime.substring(0,2)+":"+ cameraDateTimeSpanBO.endtime.substring(2,4)+":00";
		try {
			// Three overlap cases: this span starts at or before the other's start and ends after
			// it; this span starts before the other's end and ends at or after it; or the other
			// span strictly encloses this one; e.g. 08:00–10:00 against 09:00–11:00 meets the
			// first case, while 08:00–09:00 against 09:00–10:00 meets none, so spans that only
			// touch do not clash.
			if ((df.parse(startT).before(df.parse(startT_other)) || df.parse(startT).equals(df.parse(startT_other))) && df.parse(endT).after(df.parse(startT_other))
					||
			    df.parse(startT).before(df.parse(endT_other)) && (df.parse(endT).after(df.parse(endT_other)) || df.parse(endT).equals(df.parse(endT_other)))
					||
			    df.parse(startT_other).before(df.parse(startT)) && df.parse(endT_other).after(df.parse(endT))){
				for (int i = 0 ; i < week_state.length; i++) {
					// Returns true at the first weekday that both spans select.
					if (week_state[i] == 1 && cameraDateTimeSpanBO.getWeek_state(i) == 1)
						return result;
				}
				// times overlap but no common weekday
				return false;
			}else
				result = false;
		} catch (ParseException e) {
			// A parse failure prints the trace and falls through with result still true.
			e.printStackTrace();
		}
		return result;
	}
}
