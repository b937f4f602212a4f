/*
 * Adapter that fills a 49-cell month grid: seven weekday headers, then the trailing days of the
 * previous month, every day of the target month, and the leading days of the next month. A
 * constructor records today's date, picks the year and month, and calls getCalendar, which asks
 * SpecialCalendar for month lengths and the first weekday and lets getweek fill dayNumber. getView
 * then styles each cell and marks today and a start/end date range. The range lives in static
 * fields shared by every instance, so setStartDate and setEndDate affect all calendars at once.
 */
package com.zalmevik.snap.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmevik.snap.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarView extends BaseAdapter {

	private boolean isLeapyear = false; // 是否为闰年
	private int daysOfMonth = 0; // 某月的天数
	private int dayOfWeek = 0; // 某月第一天是星期几
	private int lastDaysOfMonth = 0; // 上一个月的总天数
	private Context context;
	/**
	 * Each entry is the cell's label followed by a dot, e.g. "SUN. " for a header or "17." for a
	 * day, so readers split on the dot to get the label.
	 */
	private String[] dayNumber = new String[7 * 7];
	private static String[] week = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };
	private SpecialCalendar sc = null;
	private Resources res = null;
	private Drawable drawable = null;

	private String currentYear = "";
	private String currentMonth = "";
	private String currentDay = "";

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
	
	private static final String TAG = "CalendarView";

	private int[] schDateTagFlag = null; // 某月的第几天存在的日历标记，例如显示当天日程
	
	/**
	 * Grid index of today's cell, set in getweek only when today falls in the month being built;
	 * being static, it keeps the value from the last calendar that contained today, and nothing in
	 * this class resets it.
	 */
	public static int currentFlag = -1; // 用于标记当天

	private String showYear = ""; // 用于在头部显示的年份
	private String showMonth = ""; // 用于在头部显示的月份
	private String showDay = "";

    /**
     * Compared as strings with year, month and day each padded to two digits, e.g. "20240305", and
     * later parsed as int, so callers must use that 8-digit form.
     */
    private static String mStartDate;
    private static String mEndDate;

	// 设置起始时间
	public static void setStartDate(String startDate){
	    mStartDate = startDate;
	    // A new start always drops the old end, so a range is chosen start first, then end.
	    if (mEndDate != null) {
	        mEndDate = null;
	    }
	}
	
	// 设置结束时间
	public static void setEndDate(String endDate) {
	    mEndDate = endDate;
	}
	
	private boolean isSetStartDate = true;
	public void setIsStartDate(boolean isSetStartDate) {
	    this.isSetStartDate = isSetStartDate;
	}
	
    /**
     * Pads to at least two digits: 5 becomes "05", while 12 and 2024 stay as they are.
     */
    private static String formedDateInt(int num) {
        String ret = "";
        if (num < 10) {
            ret = "0" + num;
        } else {
            ret = String.valueOf(num);
        }
        return ret;
    }
	
	/**
	 * Captures today's date once into sys_year, sys_month, sys_day and their concatenation
	 * sys_date; both other constructors call this first so getweek and getView can match today.
	 * The sys_ fields are initialized before this body runs, even though they are declared further
	 * down.
	 */
	public CalendarView() {
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		sys_year = formedDateInt(cal.get(Calendar.YEAR));
		sys_month = formedDateInt(cal.get(Calendar.MONTH) + 1);
		sys_day = formedDateInt(cal.get(Calendar.DATE));
		sys_date = new StringBuilder(String.valueOf(sys_year)).append(sys_month).append(sys_day).toString();
	}

	/**
	 * jumpMonth and jumpYear are offsets added to year_c and month_c so a view can page forward or
	 * back; day_c is only kept in currentDay.
	 */
	public CalendarView(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
		this();
		this.context = context;
		sc = new SpecialCalendar();
		res = rs;

		int stepYear = year_c + jumpYear;
		int stepMonth = month_c + jumpMonth;
		// Folds the month offset into 1..12 and carries the overflow into the year. A sum of 13
		// gives month 1 of the next year, and 24 gives month 12 of the next year. A sum of 0 gives
		// month 12 of the previous year, and -1 gives month 11 of the previous year.
		if (stepMonth > 0) {
			Log.i(TAG, "-----next month-----");
			// 往下一个月移动
			if (stepMonth % 12 == 0) {
				stepYear = stepYear + stepMonth / 12 - 1;
				stepMonth = 12;
			} else {
				stepYear = stepYear + stepMonth / 12;
				stepMonth = stepMonth % 12;
			}
		} else {
			// 往上一个月移动
			stepYear = stepYear - 1 + stepMonth / 12;
			stepMonth = stepMonth % 12 + 12;
			if (stepMonth % 12 == 0) {

			}
		}

		// The month is zero-padded so that year + month + padded day in getView matches the
		// 8-digit form of the range ends and sys_date.
		currentYear = String.valueOf(stepYear); // 得到当前的年份
		if (stepMonth < 10)
			currentMonth = "0" + String.valueOf(stepMonth); // 得到本月，月以每个月的1号为标准
		else
			currentMonth = String.valueOf(stepMonth); // 得到本月，月以每个月的1号为标准
		
		if (day_c < 10)
			currentDay = "0" + String.valueOf(day_c);
		else 
			currentDay = String.valueOf(day_c);		

		getCalendar(Integer.parseInt(currentYear), Integer.parseInt(currentMonth));
	}
	
	/**
	 * Takes the month as given, so it must already be 1..12; no folding is done here.
	 */
	public CalendarView(Context context, Resources rs, int year, int month, int day) {
		this();
		this.context = context;
		sc = new SpecialCalendar();
		res = rs;
		
		currentYear = String.valueOf(year); // 得到当前的年份
		if (month < 10)
			currentMonth = "0" + String.valueOf(month); // 得到本月，月以每个月的1号为标准
		else
			currentMonth = String.valueOf(month); // 得到本月，月以每个月的1号为标准
		if (day < 10)
			currentDay = "0" + String.valueOf(day);
		else 
			currentDay = String.valueOf(day);		
		
		getCalendar(Integer.parseInt(currentYear), Integer.parseInt(currentMonth));
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}		
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar, null);
		}		

		TextView tv = (TextView) convertView.findViewById(R.id.tvtext);

		// Takes the text before the first dot and pads single digits, so "7." shows "07" while the
		// header "SUN. " shows "SUN".
		String d = dayNumber[position].split("\\.")[0];
		if (d.length() < 2)
			d = "0" + d;
		SpannableString sp = new SpannableString(d);
		sp.setSpan(new RelativeSizeSpan(1.2f), 0, d.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
		tv.setText(sp); 

		tv.setTextSize(18); 

		// Builds the cell's yyyyMMdd key, e.g. "2024" + "03" + "07"; it is a real date only for
		// in-month cells, which is the only place it is compared or parsed.
		String currenDate = new StringBuilder(String.valueOf(currentYear)).append(currentMonth).append(sp).toString();

		// Column 0 is Sunday to match the header order; showDayOfWeek ends up holding the weekday
		// of whichever cell was rendered last.
		switch ((position) % 7) {
		case 0:
			showDayOfWeek = "星期日";
			break;
		case 1:
			showDayOfWeek = "星期一";
			break;
		case 2:
			showDayOfWeek = "星期二";
			break;
		case 3:
			showDayOfWeek = "星期三";
			break;
		case 4:
			showDayOfWeek = "星期四";
			break;
		case 5:
			showDayOfWeek = "星期五";
			break;
		case 6:
			showDayOfWeek = "星期六";
			break;
		}

		setShowDayOfWeek(showDayOfWeek); 

		// In-month cells run from dayOfWeek+7 to daysOfMonth+dayOfWeek+6; cells from neighbouring
		// months are drawn transparent, so only their slot remains.
		if (position < daysOfMonth + dayOfWeek+7 && position >= dayOfWeek+7) {
			tv.setTextColor(context.getResources().getColor(R.color.calendargray));// 当月字体设灰
																	// 周末为红色，非本月透明
			if (position % 7 == 0 || position % 7 == 6) {
				tv.setTextColor(context.getResources().getColor(R.color.calendarred));
				tv.setTextSize(18);
			}
		} else {
			tv.setTextColor(context.getResources().getColor(R.color.transparent)); // 前一个月和后一个月的日期设透明
		}
		
		// Runs after the colour choice above, so header cells always end up blue and smaller.
		if(position < 7){		    
		    tv.setTextColor(context.getResources().getColor(R.color.bluetheme)); // 星期标题字体设蓝色
		    tv.setTextSize(15);
		}

		if (schDateTagFlag != null && schDateTagFlag.length > 0) {
			for (int i = 0; i < schDateTagFlag.length; i++) {
				if (schDateTagFlag[i] == position) {
					// 设置背景
					tv.setBackgroundResource(R.drawable.mark);
				}
			}
		}

		// Start wins over end, and end over today, when dates coincide; unlabelled cells get their
		// background cleared because convertView may be a recycled cell that carried a label.
		if (position < daysOfMonth + dayOfWeek+7 && position >= dayOfWeek+7) {
            if(position < 7){return convertView;}
            if(currenDate.equals(mStartDate)) {
		        drawable = res.getDrawable(R.drawable.currentday_bg);
                tv.setBackgroundDrawable(drawable);// 设置起始日期背景
                tv.setText("起始");
                tv.setTextColor(Color.WHITE);
            } else if(currenDate.equals(mEndDate)) {
                drawable = res.getDrawable(R.drawable.currentday_bg);
                tv.setBackgroundDrawable(drawable);// 设置结束日期背景
                tv.setText("结束");
                tv.setTextColor(Color.WHITE);
            } else if(currenDate.equals(sys_date)) {
                tv.setBackground(null);
                tv.setText("今天");
                tv.setTextColor(context.getResources().getColor(R.color.bluetheme));
            } else {
                tv.setBackground(null);
            }

            // While either range end is missing, both bounds stay 0 and the strict test below
            // never holds. With start "20240305" and end "20240310", days 06 to 09 are shaded and
            // the labelled ends keep their own colour.
            int iStartDate = 0;
            int iEndDate = 0;
            if(mStartDate != null && mEndDate != null) {
                iStartDate = Integer.parseInt(mStartDate);
                iEndDate = Integer.parseInt(mEndDate);
            }
            
            int iCurDate = Integer.parseInt(currenDate);
            if(iCurDate > iStartDate && iCurDate < iEndDate) {
                tv.setTextColor(context.getResources().getColor(R.color.selectedday));
            }
    		
		}
		return convertView;
	}

	/**
	 * Must run before getView: it sets daysOfMonth, dayOfWeek and lastDaysOfMonth, which getweek
	 * and the position helpers rely on. The previous month's length is asked with this year's leap
	 * flag and month - 1.
	 */
	public void getCalendar(int year, int month) {
		isLeapyear = sc.isLeapYear(year);
		daysOfMonth = sc.getDaysOfMonth(isLeapyear, month); 
		dayOfWeek = sc.getWeekdayOfMonth(year,month); 
		lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month - 1); 
		Log.d("DAY", isLeapyear + " ======  " + daysOfMonth + "  ============  " + dayOfWeek
				+ "  =========   " + lastDaysOfMonth);
		getweek(year, month);
	}

	// 填充日历各格子的文字（星期标题、上月、本月、下月日期）
	private void getweek(int year, int month) {
		// j numbers the next-month cells from 1 once the target month's days are used up.
		int j = 1;
		for (int i = 0; i < dayNumber.length; i++) {
			if (i < 7) {// 周
				dayNumber[i] = week[i] + "." + " ";
			} else if (i < dayOfWeek+7) { 
				// Leading cells count up to the previous month's last day: with lastDaysOfMonth 31
				// and dayOfWeek 3, temp is 22, so cells 7, 8 and 9 get 29, 30 and 31.
				int temp = lastDaysOfMonth - dayOfWeek + 1 - 7;
				dayNumber[i] = (temp + i) + ".";
			} else if (i < daysOfMonth + dayOfWeek + 7) {
				// Same example: cell 10 is day 1 and cell 40 is day 31.
				String day = String.valueOf(i - dayOfWeek + 1 - 7);

				dayNumber[i] = i - dayOfWeek + 1 - 7 + "."; 

				String mothStr = "";
				if (month < 10) {
					mothStr = "0" + String.valueOf(month);
				} else {
					mothStr = String.valueOf(month);
				}

				String dayStr = "";
				if (day.length() < 2)
					dayStr = "0" + day;
				else
					dayStr = String.valueOf(day);
				
				// Overwritten on every in-month cell, so after the loop these hold the year, the
				// month and the month's last day.
				setShowYear(String.valueOf(year)); 
				setShowMonth(mothStr); 
				setShowDay(dayStr); 

				if(sys_year.equals(String.valueOf(year))&&sys_month.equals(mothStr)&&sys_day.equals(dayStr)){
				    currentFlag = i;
				}                

			} else { // 下一个月
				dayNumber[i] = j + ".";
				j++;
			}
		}
		
		String abc = "";
		for (int i = 0; i < dayNumber.length; i++) {
			abc = abc + dayNumber[i] + ":";
		}
		Log.d("DAYNUMBER", abc);
	}
	
	public void matchScheduleDate(int year, int month, int day) {

	}

	/**
	 * 点击每一个item时返回item中的日期
	 */
	public String getDateByClickItem(int position) {
		// Returns the raw entry, such as "9." or "SUN. ", so callers must strip the dot.
		return dayNumber[position];
	}

	// 在点击gridView时，得到这个月中第一天的位置
	public int getStartPositon() {
		// With dayOfWeek 3 this is cell 10.
		return dayOfWeek+7;
	}

	// 在点击gridView时，得到这个月中最后一天的位置
	public int getEndPosition() {
		// With dayOfWeek 3 and 31 days this is cell 40.
		return (dayOfWeek + daysOfMonth + 7) - 1;
	}

	public String getShowYear() {
		return showYear;
	}

	public void setShowYear(String showYear) {
		this.showYear = showYear;
	}

	public String getShowMonth() {
		return showMonth;
	}

	public void setShowMonth(String showMonth) {
		this.showMonth = showMonth;
	}

	public String getShowDay() {
		return showDay;
	}

	public void setShowDay(String showDay) {
		this.showDay = showDay;
	}


	private String showDayOfWeek = "";

	public String getShowDayOfWeek() {
		return showDayOfWeek;
	}

	public void setShowDayOfWeek(String showDayOfWeek) {
		this.showDayOfWeek = showDayOfWeek;
	}

	private String animalsYear = "";
	private String leapMonth = ""; 
	private String cyclical = ""; 
	// 系统当前时间
	private String sysDate = "";
	private String sys_year = "";
	private String sys_month = "";
	private String sys_day = "";
	private String sys_date = "";

	private String sch_year = "";
	private String sch_month = "";
	private String sch_day = "";

	public String getAnimalsYear() {
		return animalsYear;
	}

	public void setAnimalsYear(String animalsYear) {
		this.animalsYear = animalsYear;
	}

	
	public String getLeapMonth() {
		return leapMonth;
	}

	public void setLeapMonth(String leapMonth) {
		this.leapMonth = leapMonth;
	}

	public String getCyclical() {
		return cyclical;
	}

	public void setCyclical(String cyclical) {
		this.cyclical = cyclical;
	}

}
