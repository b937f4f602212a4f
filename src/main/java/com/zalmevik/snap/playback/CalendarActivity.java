/*
 * Shows a month grid inside a ViewFlipper where the user taps two days to choose a playback start
 * and end date for one camera, and swipes to move a month at a time. Each swipe builds a new
 * CalendarView adapter for the month offset, and each valid tap writes the chosen day into
 * CalendarView's static start or end date, which the adapter reads when it redraws. Taps alternate
 * between start and end through isSetStartDate. Confirm saves the range to SharedPreferences under
 * keys prefixed with the camera id from the intent and returns it with result code 20; cancel
 * clears the static marks.
 */
package com.zalmevik.snap.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalmevik.snap.R;
import com.zalmevik.snap.utils.ToastCustom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日历显示类
 */
public class CalendarActivity extends Activity implements GestureDetector.OnGestureListener {

	private static final String TAG = "CalendarActivity";
	private ViewFlipper flipper = null;
	private GestureDetector gestureDetector = null;
	private CalendarView calV = null;
	private GridView gridView = null;
	private TextView topText = null;

	/**
	 * jumpMonth is the month offset from today that each fling moves by one; jumpYear is never
	 * changed in this class, so it is always passed as 0.
	 */
	private int jumpMonth = 0; // 月份跳转标识
	private int jumpYear = 0; // 年跳转标识
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	private TextView tv_tip = null;
	private Button confirm = null;
	private Button cancel = null;
	private ArrayList<String> scheduleDate = new ArrayList<>();

	private Context mContext;
	private String mStartDate;
	private String mEndDate;
	/**
	 * True while the next valid tap sets the start date; every tap that sets the end date,
	 * accepted or rejected, turns it back to true.
	 */
	private boolean isSetStartDate = true;
	private String curCamId;
	/**
	 * Set from outside through setHandler; mhandler only forwards to it, so it must be set before
	 * a SEND_REFRESH_MESSAGE arrives.
	 */
	public static Handler handler;
	
	/**
	 * Today's date is read once, when the activity is constructed; the unpadded "yyyy-M-d" pattern
	 * gives parts like "3" rather than "03", which parseInt reads the same way.
	 */
	public CalendarActivity() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		
	}
	
	public static void setHandler(Handler mhandler) {
		handler = mhandler;
	}
	/**
	 * Relays SEND_REFRESH_MESSAGE to the static handler as REFRESH_DATE and ignores every other
	 * message code.
	 */
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CalendarConstant.SEND_REFRESH_MESSAGE:
				handler.sendEmptyMessage(CalendarConstant.REFRESH_DATE);
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_calendar);
		
		gestureDetector = new GestureDetector(this);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		// Clears the flipper so the generated grid added below is its only child, at index 0,
		// which the fling code depends on.
		flipper.removeAllViews();
		calV = new CalendarView(CalendarActivity.this, getResources(),
				jumpMonth, jumpYear, year_c, month_c, day_c);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_tip.setText("请选择起始日期");
		confirm = (Button)findViewById(R.id.confirm);
		cancel = (Button)findViewById(R.id.cancel);
		
		addGridView();
		gridView.setAdapter(calV);

		flipper.addView(gridView, 0);
		topText = (TextView) findViewById(R.id.toptext);

		addTextToTopTextView(topText);

		mContext = this;
		curCamId = getIntent().getStringExtra("curCamId");
		Log.i(TAG, "curCamId:" + curCamId);
		
		// Keys are the camera id joined to a fixed suffix, so each camera keeps its own range; a
		// missing "curCamId" extra turns into the text "null" in the key.
		mStartDate = getValueFromTable(curCamId + "playbackStartDate", null);
		mEndDate = getValueFromTable(curCamId + "playbackEndDate", null);
		// The saved range is pushed into CalendarView's static state when both ends exist;
		// otherwise the marks left there by another camera or an earlier visit are cleared.
		if (mStartDate != null && mEndDate != null) {
			CalendarView.setStartDate(mStartDate);
			CalendarView.setEndDate(mEndDate);
		} else {
			CalendarView.setStartDate(null);
			CalendarView.setEndDate(null);
		}
		Log.i(TAG, "mStartDate:" + mStartDate);
		Log.i(TAG, "mEndDate:" + mEndDate);
		Log.i(TAG, "calV.getShowDayOfWeek()---:" + calV.getShowDayOfWeek());

		RelativeLayout title_calendar = (RelativeLayout)findViewById(R.id.title_calendar);
		title_calendar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent data = new Intent();
					// Both ends must be 8 characters long, the length a four-digit year,
					// two-character month and two-digit day give when joined in the tap handler.
					if (mStartDate != null && mStartDate.length() == 8) {
						if (mEndDate != null && mEndDate.length() == 8) {
							data.putExtra("startDate", mStartDate);
							data.putExtra("endDate", mEndDate);
							putValueToTable(curCamId + "playbackStartDate", mStartDate);
							putValueToTable(curCamId + "playbackEndDate", mEndDate);
							setResult(20, data);
							finish();
						}else {
							ToastCustom.makeText(mContext, "请选择结束日期！", 0).show();
						}
						
					}else {
						ToastCustom.makeText(mContext, "请选择开始日期！", 0).show();
					}
				
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the static marks are cleared; the range saved in SharedPreferences stays as
				// it was.
				CalendarView.setStartDate(null);
				CalendarView.setEndDate(null);
				finish();
			}
		});
		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// 手势判断
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only a horizontal move of more than 120 pixels counts: a start x greater than the end x
		// shows the next month, the reverse shows the previous one, and anything shorter returns
		// false.
		boolean flip = false;
		// Local and reset on every call, so it is always 1 when used; the new grid goes in at
		// index 1 behind the current one.
		int gvFlag = 0; // 每次添加gridview到viewflipper中时给的标记
		if (e1.getX() - e2.getX() > 120) {
			// 像左滑动
			addGridView(); // 添加一个gridView
			jumpMonth++; // 下一个月

			calV = new CalendarView(CalendarActivity.this, getResources(),
					jumpMonth, jumpYear, year_c, month_c, day_c);
			gridView.setAdapter(calV);
			String week = "";
			Log.i(TAG, "CalendarView.startPosition--:"+CalendarView.currentFlag);
			// The grid has seven columns starting on Sunday, so a cell's column is its position
			// mod 7; position 10, for example, is column 3, Wednesday. currentFlag keeps the last
			// tapped position, so the header shows that same cell in the new month.
			switch (CalendarView.currentFlag % 7) {
			case 0:
				week = getResources().getString(R.string.sunday);
				break;
			case 1:
				week = getResources().getString(R.string.monday);
				break;
			case 2:
				week = getResources().getString(R.string.tuesday);
				break;
			case 3:
				week = getResources().getString(R.string.wednesday);
				break;
			case 4:
				week = getResources().getString(R.string.thursday);
				break;
			case 5:
				week = getResources().getString(R.string.friday);
				break;
			case 6:
				week = getResources().getString(R.string.saturday);
				break;

			default:
				break;
			}

			StringBuffer textDate = new StringBuffer();
			// The part of the cell's text before the first dot is used as the day number.
			textDate.append(calV.getShowYear()).append(getResources().getText(R.string.year))
					.append(calV.getShowMonth()).append(getResources().getText(R.string.month))
					.append(calV.getDateByClickItem(CalendarView.currentFlag).split("\\.")[0])
					.append(getResources().getText(R.string.day)).append("  ").append(week).append("\t");
			
			topText.setText(textDate);
			topText.setTextColor(Color.BLACK);
			gvFlag++;
			flipper.addView(gridView, gvFlag);

			flipper.showNext();
			// With two children, showNext moves to the new grid; removing index 0 then drops the
			// old grid, leaving one child again.
			flipper.removeViewAt(0);
			flip = true;
		} else if (e1.getX() - e2.getX() < -120) {
			// 向右滑动
			addGridView(); // 添加一个gridView
			jumpMonth--; // 上一个月

			calV = new CalendarView(CalendarActivity.this, getResources(),
					jumpMonth, jumpYear, year_c, month_c, day_c);
			gridView.setAdapter(calV);

			String week = "";
			Log.i(TAG, "CalendarView.startPosition--:"+CalendarView.currentFlag);
			switch (CalendarView.currentFlag % 7) {
			case 0:
				week = getResources().getString(R.string.sunday);
				break;
			case 1:
				week = getResources().getString(R.string.monday);
				break;
			case 2:
				week = getResources().getString(R.string.tuesday);
				break;
			case 3:
				week = getResources().getString(R.string.wednesday);
				break;
			case 4:
				week = getResources().getString(R.string.thursday);
				break;
			case 5:
				week = getResources().getString(R.string.friday);
				break;
			case 6:
				week = getResources().getString(R.string.saturday);
				break;

			default:
				break;
			}

			String textDate = calV.getShowYear() + getResources().getText(R.string.year)
					+ calV.getShowMonth() + getResources().getText(R.string.month)
					+ calV.getDateByClickItem(CalendarView.currentFlag).split("\\.")[0] 
							+ getResources().getText(R.string.day) + " "
							+ week;
			
			topText.setText(textDate);
			topText.setTextColor(Color.BLACK);
			gvFlag++;
			flipper.addView(gridView, gvFlag);
			// showPrevious also lands on the new grid, since with two children it wraps around to
			// the other child.
			flipper.showPrevious();
			flipper.removeViewAt(0);
			flip = true;
		}
		return flip;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 触屏监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the grid reach the gesture detector here; touches on the grid go through
		// the grid's own listener.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * 在标题中显示当前日期和星期
	 * 
	 * @param calendar_title
	 */
	public void addTextToTopTextView(TextView calendar_title) {
		StringBuffer textDate = new StringBuffer();

		Calendar c = Calendar.getInstance();
		// The day of week is taken in GMT+8, while the date text below is formatted in the
		// device's default time zone.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String mDayOfWeek = "";
		mDayOfWeek = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

		// Calendar.DAY_OF_WEEK counts from 1 for Sunday, so 1 maps to the "seven" string and 2 to
		// 7 map to "one" to "six".
		if ("1".equals(mDayOfWeek)) {
			mDayOfWeek = getResources().getString(R.string.seven);
		} else if ("2".equals(mDayOfWeek)) {
			mDayOfWeek = getResources().getString(R.string.one);
		} else if ("3".equals(mDayOfWeek)) {
			mDayOfWeek = getResources().getString(R.string.two);
		} else if ("4".equals(mDayOfWeek)) {
			mDayOfWeek = getResources().getString(R.string.three);
		} else if ("5".equals(mDayOfWeek)) {
			mDayOfWeek = getResources().getString(R.string.four);
		} else if ("6".equals(mDayOfWeek)) {
			mDayOfWeek = getResources().getString(R.string.five);
		} else if ("7".equals(mDayOfWeek)) {
			mDayOfWeek = getResources().getString(R.string.six);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		Date date = new Date();

		// The date is formatted and split once for each part, producing year, month and day
		// without leading zeros.
		textDate.append(sdf.format(date).split("-")[0]).append(getResources().getText(R.string.year))
				.append(sdf.format(date).split("-")[1]).append(getResources().getText(R.string.month))
				.append(sdf.format(date).split("-")[2]).append(getResources().getText(R.string.day))
				.append(getResources().getText(R.string.week))
				.append(mDayOfWeek).append("\t");

		calendar_title.setText(textDate);
		calendar_title.setTextColor(Color.BLACK);
	}

	/**
	 * 创建显示日期的gridView
	 */
	private void addGridView() {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int Width = display.getWidth();
		int Height = display.getHeight();

		gridView = new GridView(this);
		gridView.setNumColumns(7);
		// Width 46 is used unless the display is exactly 480 by 800, where 69 is set.
		gridView.setColumnWidth(46);

		if (Width == 480 && Height == 800) {
			gridView.setColumnWidth(69);
		}

		gridView.setGravity(Gravity.CENTER_VERTICAL);

		// A transparent selector hides the default highlight on tap, so only the adapter's own
		// marks show.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉点击时的背景
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);

		/**
		 * gridView的触屏事件交给手势判断
		 */
		gridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Grid touches are fed to the gesture detector so that flings over the grid change
				// the month.
				return gestureDetector.onTouchEvent(event);
			}
		});

		/**
		 * gridView中的每一个item的点击事件
		 */
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
   				int startPosition = calV.getStartPositon();
				int endPosition = calV.getEndPosition();

				// Only cells from the adapter's start to end position respond; taps outside that
				// range change nothing.
				if (startPosition <= position && position <= endPosition)  {
					// Stored in the static field so that the next fling shows the same cell
					// position in the header.
					CalendarView.currentFlag = position;
					
					Log.i(TAG, "calV.getShowDayOfWeek()---:" + calV.getShowDayOfWeek());
					String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0]; // 这一天的阳历
					// One-digit days are padded, "7" becoming "07", so joined dates have a fixed
					// width and compare correctly as numbers.
					if (scheduleDay.length() < 2) {
						scheduleDay = "0"+scheduleDay;
					}
					String scheduleYear = calV.getShowYear();
					String scheduleMonth = calV.getShowMonth();
					String week = "";
					
					switch (position % 7) {
					case 0:
						week = getResources().getString(R.string.sunday);
						break;
					case 1:
						week = getResources().getString(R.string.monday);
						break;
					case 2:
						week = getResources().getString(R.string.tuesday);
						break;
					case 3:
						week = getResources().getString(R.string.wednesday);
						break;
					case 4:
						week = getResources().getString(R.string.thursday);
						break;
					case 5:
						week = getResources().getString(R.string.friday);
						break;
					case 6:
						week = getResources().getString(R.string.saturday);
						break;

					default:
						break;
					}
					
					Log.i(TAG, "week---:"+week);
					Log.i(TAG, "calV.getShowDayOfWeek()---:" + calV.getShowDayOfWeek());
					
					StringBuffer textDate = new StringBuffer();
					textDate.append(calV.getShowYear()).append(getResources().getText(R.string.year))
							.append(calV.getShowMonth()).append(getResources().getText(R.string.month))
							.append(calV.getDateByClickItem(position).split("\\.")[0])
							.append(getResources().getText(R.string.day)).append("  ").append(week).append("\t");

					topText.setText(textDate);
					topText.setTextColor(Color.BLACK);
					scheduleDate.clear();
					scheduleDate.add(scheduleYear);
					scheduleDate.add(scheduleMonth);
					scheduleDate.add(scheduleDay);
					scheduleDate.add(week);
					// The adapter learns which end is being set before notifyDataSetChanged
					// redraws it.
					calV.setIsStartDate(isSetStartDate);
					if (isSetStartDate) {
						tv_tip.setVisibility(View.VISIBLE);
						tv_tip.setText("请选择结束日期");
						mStartDate = scheduleYear + scheduleMonth + scheduleDay;
						CalendarView.setStartDate(mStartDate);
						isSetStartDate = false;
					}else {
						tv_tip.setVisibility(View.GONE);
						mEndDate = scheduleYear + scheduleMonth + scheduleDay;
						// When both strings are eight digits, numeric order matches date order: a
						// date ending in 0305 is less than one ending in 0312 in the same year.
						int startDate = Integer.valueOf(mStartDate);
						int endDate = Integer.valueOf(mEndDate);
						
						// An end before the start drops both ends, clears the static marks and
						// prompts again for a start date.
						if (startDate > endDate) {
							ToastCustom.makeText(mContext, "开始日期不能大于结束日期，请重新选择！", 0).show();
							CalendarView.setStartDate(null);
							CalendarView.setEndDate(null);
							mStartDate = null;
							mEndDate = null;
							tv_tip.setVisibility(View.VISIBLE);
							tv_tip.setText("请选择开始日期");
						}else {
							CalendarView.setEndDate(mEndDate);
						}

						// Set in both branches, so the next valid tap always begins a new range.
						isSetStartDate = true;
					}

				// Runs after any valid tap so the grid redraws with the updated static start and
				// end dates.
				calV.notifyDataSetChanged();
				}
			}
		});
		gridView.setLayoutParams(params);

	}

	/**
	 * Writes to the "userInfo" preferences file in private mode; commit writes synchronously, so
	 * the value is saved before the caller finishes the activity.
	 */
	private void putValueToTable(String key, String value) {
		SharedPreferences sp = getSharedPreferences("userInfo", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Returns defaultValue when the key has never been written, so the callers above get null for
	 * a camera with no saved range.
	 */
	private String getValueFromTable(String key, String defaultValue) {
		SharedPreferences sp = getSharedPreferences("userInfo", 0);
		String value = sp.getString(key, defaultValue);
		return value;
	}
}
