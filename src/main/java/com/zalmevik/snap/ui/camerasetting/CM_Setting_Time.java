/*
 * Edits one weekly time span (start and end time, days, repeat flag) in one of three DateSpan
 * lists, picked by the "type" extra: video, onoff or alarm. An index of -1 makes a new span; any
 * other index edits the entry at that position. Day taps toggle week_state, and the clock icon
 * opens CM_Dialog_CameraTimeset. mhandler is registered with that dialog class and copies the
 * times of any span it receives into starttime and endtime. OK builds a fresh span, refuses it if
 * it overlaps another span in the same list, stores it, saves through DateSpan.saveOntimeInfo and
 * messages the static handler, which setHandler must have set beforehand.
 */
package com.zalmevik.snap.ui.camerasetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.R;
import com.zalmevik.snap.common.CommonFunction;
import com.zalmevik.snap.entity.CameraDateTimeSpanBO;
import com.zalmevik.snap.utils.DateSpan;

public class CM_Setting_Time extends Activity implements View.OnClickListener {
	/**
	 * Static, so every instance shares it. It is passed to saveOntimeInfo and receives
	 * REFRESH_LIST and REFRESH_ONTIMEITEM after OK.
	 */
	private static Handler handler;
	private ImageView iv_camera_set;

	public static void setHandler(Handler handler) {
		CM_Setting_Time.handler = handler;
	}

	private Context mContext;
	private TextView week_first, week_second, week_third, week_forth,
			week_fifth, week_sixth, week_seventh, tv_repeat, timeinterval,
			camera_timeset_title;
	private Button btn_camera_timeset_cancel, btn_camera_timeset_ok;
	private CheckBox ckb_repeat;
	private LinearLayout title_back_time;
	private int index;
	private String type, ukey;
	private final String TAG = CM_Setting_Time.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_setting_time);
		// Registered before findView wires the clock icon, so mhandler is already in place before
		// the dialog can be opened.
		CM_Dialog_CameraTimeset.setHandler(mhandler);
		mContext = this;
		findView();
		Intent intent = getIntent();

		type = intent.getStringExtra("type");
		// -1 is also the default when the caller passes no index, which makes the screen create a
		// new span.
		index = intent.getIntExtra("index", -1);
		ukey = intent.getStringExtra("ukey");

		if (type.equals("video")) {
			camera_timeset_title.setText(getResources().getString(
					R.string.camera_setting_videoTypeset));
			if (index != -1) {
				cameraDateTimeSpanBO = DateSpan.ts_videoType.get(index);
			}

		} else if (type.equals("onoff")) {
			camera_timeset_title.setText(getResources().getString(
					R.string.camera_setting_ontime_onoff));
			if (index != -1) {
				cameraDateTimeSpanBO = DateSpan.ts_onoff.get(index);
			}
		} else if (type.equals("alarm")) {
			camera_timeset_title.setText(getResources().getString(
					R.string.camera_alarm_time));
			if (index != -1) {
				cameraDateTimeSpanBO = DateSpan.ts_alertSetting.get(index);
			}
		}
		// An index of -1 means a new span. Otherwise the span is taken from the chosen list at
		// that index, and OK puts an edited copy in its place.
		if (index == -1) {
			// A new span keeps the field defaults, so the day labels are painted from the initial
			// week_state.
			cameraDateTimeSpanBO = new CameraDateTimeSpanBO(type);
			for (int i = 0; i < week_state.length; i++) {
				TextView temp = (TextView) findViewById(week_id[i]);
				if (week_state[i] == 1) {
					temp.setTextColor(getResources().getColor(R.color.blue));
				} else {
					temp.setTextColor(getResources()
							.getColor(week_color[i]));
				}

			}
		} else {
			starttime = cameraDateTimeSpanBO.getStartTime();
			endtime = cameraDateTimeSpanBO.getEndTime();

			// Overwrites week_state with the stored days. The loop length comes from the span, so
			// it must not exceed the seven entries of week_id.
			for (int i = 0; i < cameraDateTimeSpanBO.getWeek_state().length; i++) {

				TextView temp = (TextView) findViewById(week_id[i]);
				week_state[i] = cameraDateTimeSpanBO.getWeek_state(i);

				if (cameraDateTimeSpanBO.getWeek_state(i) == 1) {
					temp.setTextColor(getResources().getColor(R.color.blue));
				} else {
					temp.setTextColor(getResources()
							.getColor(week_color[i]));
				}
			}

		}

		// Times are four-character strings with hours first; the defaults "0800" and "1800"
		// display as "08:00-18:00".
		timeinterval.setText(starttime.substring(0, 2) + ":"
				+ starttime.substring(2, 4) + "-" + endtime.substring(0, 2)
				+ ":" + endtime.substring(2, 4));
		ckb_repeat.setChecked(cameraDateTimeSpanBO.isRepeat());

	}

	private void findView() {
		timeinterval = (TextView) findViewById(R.id.timeinterval);
		iv_camera_set = (ImageView) findViewById(R.id.iv_camera_timeset_ico);
		week_first = (TextView) findViewById(R.id.week_first);
		week_second = (TextView) findViewById(R.id.week_second);
		week_third = (TextView) findViewById(R.id.week_third);
		week_forth = (TextView) findViewById(R.id.week_forth);
		week_fifth = (TextView) findViewById(R.id.week_fifth);
		week_sixth = (TextView) findViewById(R.id.week_sixth);
		week_seventh = (TextView) findViewById(R.id.week_seventh);
		camera_timeset_title = (TextView) findViewById(R.id.camera_timeset_title);
		tv_repeat = (TextView) findViewById(R.id.tv_repeat);
		btn_camera_timeset_cancel = (Button) findViewById(R.id.btn_camera_timeset_cancel);
		btn_camera_timeset_ok = (Button) findViewById(R.id.btn_camera_timeset_ok);
		ckb_repeat = (CheckBox) findViewById(R.id.ckb_repeat);
		title_back_time = (LinearLayout) findViewById(R.id.title_back_time);

		iv_camera_set.setOnClickListener(this);
		week_first.setOnClickListener(this);
		week_second.setOnClickListener(this);
		week_third.setOnClickListener(this);
		week_forth.setOnClickListener(this);
		week_fifth.setOnClickListener(this);
		week_sixth.setOnClickListener(this);
		week_seventh.setOnClickListener(this);
		tv_repeat.setOnClickListener(this);
		btn_camera_timeset_cancel.setOnClickListener(this);
		btn_camera_timeset_ok.setOnClickListener(this);
		title_back_time.setOnClickListener(this);

	}

	/**
	 * Position 0 is week_seventh, followed by week_first to week_sixth. week_state, week_color and
	 * the span's day flags all share this order.
	 */
	private int[] week_id = { R.id.week_seventh, R.id.week_first,
			R.id.week_second, R.id.week_third, R.id.week_forth,
			R.id.week_fifth, R.id.week_sixth };

	/**
	 * Color used for each day label while that day is unselected; selected days are shown in blue.
	 */
	private int[] week_color = { R.color.slip_menu_text_color,
			R.color.slip_menu_text_color, R.color.slip_menu_text_color,
			R.color.slip_menu_text_color, R.color.slip_menu_text_color,
			R.color.slip_menu_text_color, R.color.slip_menu_text_color };

	/**
	 * Used as-is for a new span; replaced by the stored times or by a span delivered to mhandler.
	 */
	private String starttime = "0800", endtime = "1800";

	/**
	 * 1 means selected. By default positions 1 to 5 (week_first to week_fifth) are on, and
	 * week_seventh and week_sixth are off.
	 */
	private int[] week_state = { 0, 1, 1, 1, 1, 1, 0 };

	private CameraDateTimeSpanBO cameraDateTimeSpanBO;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_camera_timeset_cancel:
		case R.id.title_back_time:
			finish();
			break;
		case R.id.iv_camera_timeset_ico:
			CM_Dialog_CameraTimeset cameraTimeDialog = new CM_Dialog_CameraTimeset(
					this, R.style.dialog_style, starttime, endtime);
			cameraTimeDialog.getWindow().setGravity(Gravity.BOTTOM);
			cameraTimeDialog.show();
			CommonFunction.setDialogWidth(this, cameraTimeDialog);
			break;
		case R.id.week_seventh:
		case R.id.week_first:
		case R.id.week_second:
		case R.id.week_third:
		case R.id.week_forth:
		case R.id.week_fifth:
		case R.id.week_sixth:
			// After the count, remainedId holds the id of the last selected day. For example, with
			// only week_third on, selectedDays is 1 and remainedId is week_third: tapping
			// week_third is refused, but tapping week_fifth turns it on.
			int selectedDays = 0;
			int remainedId = 0;
			for (int i = 0; i < week_state.length; i++) {
				if (week_state[i] == 1) {
					selectedDays++;
					remainedId = week_id[i];
				}
			}
			// at least one day must stay selected
			if (selectedDays <= 1 && v.getId() == remainedId) {
				Toast.makeText(this, "至少应选择一天", Toast.LENGTH_SHORT).show();
				return;
			}
			TextView temp = (TextView) findViewById(v.getId());
			// Finds the tapped id's position in week_id and flips that day's state and color.
			for (int i = 0; i < week_id.length; i++) {
				if (v.getId() == week_id[i]) {
					if (week_state[i] == 0) {
						week_state[i] = 1;
						temp.setTextColor(getResources().getColor(R.color.blue));

					} else {
						week_state[i] = 0;
						temp.setTextColor(getResources().getColor(
								week_color[i]));

					}

				}
			}
			break;
		case R.id.btn_camera_timeset_ok:
			// A new object is built so that, when editing, the entry still in the list stays
			// unchanged if the overlap check below rejects the edit. Only the selected flag is
			// carried over.
			CameraDateTimeSpanBO editedSpan = new CameraDateTimeSpanBO(type);
			editedSpan.setSelected(cameraDateTimeSpanBO.isSelected());
			cameraDateTimeSpanBO = editedSpan;
			cameraDateTimeSpanBO.setStartTime(starttime);
			cameraDateTimeSpanBO.setEndTime(endtime);
			cameraDateTimeSpanBO.setRepeat(ckb_repeat.isChecked());
			// Any nonzero state becomes true.
			for (int i = 0; i < week_state.length; i++) {
				cameraDateTimeSpanBO.setWeek_state(i, week_state[i] != 0 ? true
						: false);
			}

			if (this.type.equals("onoff")) {

				// An edited span is compared with every other entry but its own. ContainTimeSpan
				// is called in both directions, so either span containing the other counts as a
				// clash.
				if (index != -1) {
					for (int i = 0; i < DateSpan.ts_onoff.size(); i++) {
						if (i != index) {
							if (cameraDateTimeSpanBO
									.ContainTimeSpan(DateSpan.ts_onoff.get(i))
									|| DateSpan.ts_onoff.get(i)
											.ContainTimeSpan(
													cameraDateTimeSpanBO)) {
								Toast.makeText(mContext, "与设置的其他时间段有重复，请检查重试",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}

					// Removing and then adding at the same index replaces the entry without
					// changing the list order.
					DateSpan.ts_onoff.remove(index);
					DateSpan.ts_onoff.add(index, cameraDateTimeSpanBO);
				} else {
					for (int i = 0; i < DateSpan.ts_onoff.size(); i++) {
						if (cameraDateTimeSpanBO.ContainTimeSpan(DateSpan.ts_onoff
								.get(i))
								|| DateSpan.ts_onoff.get(i)
										.ContainTimeSpan(cameraDateTimeSpanBO)) {
							Toast.makeText(mContext, "与其他设置的时间段有重复，请稍后再试",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// New spans are marked selected and appended at the end.
					cameraDateTimeSpanBO.setSelected(true);
					DateSpan.ts_onoff.add(cameraDateTimeSpanBO);
				}
				// The key is set before saving, so saveOntimeInfo runs after setUkey.
				DateSpan.setUkey(ukey);

				DateSpan.saveOntimeInfo(mContext, this.type, handler);

				// REFRESH_LIST is sent right after the save call returns.
				handler.sendEmptyMessage(DateSpan.REFRESH_LIST);
			} else if (this.type.equals("video")) {
				if (index != -1) {
					for (int i = 0; i < DateSpan.ts_videoType.size(); i++) {
						if (i != index) {
							if (cameraDateTimeSpanBO
									.ContainTimeSpan(DateSpan.ts_videoType
											.get(i))
									|| DateSpan.ts_videoType.get(i)
											.ContainTimeSpan(
													cameraDateTimeSpanBO)) {
								Toast.makeText(mContext, "与设置的其他时间段有重复，请检查重试",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}

					// Same in-place replacement as in the onoff branch, applied to the video list.
					DateSpan.ts_videoType.remove(index);
					DateSpan.ts_videoType.add(index, cameraDateTimeSpanBO);
				} else {

					for (int i = 0; i < DateSpan.ts_videoType.size(); i++) {
						if (cameraDateTimeSpanBO.ContainTimeSpan(DateSpan.ts_videoType
								.get(i))
								|| DateSpan.ts_videoType.get(i)
										.ContainTimeSpan(cameraDateTimeSpanBO)) {
							Toast.makeText(mContext, "与其他设置的时间段有重复，请稍后再试",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					cameraDateTimeSpanBO.setSelected(true);
					// Appended only when no existing video span clashes in either direction.
					DateSpan.ts_videoType.add(cameraDateTimeSpanBO);
				}
				DateSpan.setUkey(ukey);

				DateSpan.saveOntimeInfo(mContext, this.type, handler);

				handler.sendEmptyMessage(DateSpan.REFRESH_LIST);

			} else if (this.type.equals("alarm")) {
				if (index != -1) {
					for (int i = 0; i < DateSpan.ts_alertSetting.size(); i++) {
						if (i != index) {
							if (cameraDateTimeSpanBO
									.ContainTimeSpan(DateSpan.ts_alertSetting
											.get(i))
									|| DateSpan.ts_alertSetting.get(i)
											.ContainTimeSpan(
													cameraDateTimeSpanBO)) {
								Toast.makeText(mContext, "与设置的其他时间段有重复，请稍后再试",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
					// Same in-place replacement as in the other branches, applied to the alarm
					// list.
					DateSpan.ts_alertSetting.remove(index);
					DateSpan.ts_alertSetting.add(index, cameraDateTimeSpanBO);
				} else {
					for (int i = 0; i < DateSpan.ts_alertSetting.size(); i++) {
						if (cameraDateTimeSpanBO
								.ContainTimeSpan(DateSpan.ts_alertSetting.get(i))
								|| DateSpan.ts_alertSetting.get(i)
										.ContainTimeSpan(cameraDateTimeSpanBO)) {
							Toast.makeText(mContext, "与其他设置的时间段有重复，请稍后再试",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					cameraDateTimeSpanBO.setSelected(true);
					DateSpan.ts_alertSetting.add(cameraDateTimeSpanBO);
				}
				DateSpan.setUkey(ukey);

				DateSpan.saveOntimeInfo(mContext, this.type, handler);

				handler.sendEmptyMessage(DateSpan.REFRESH_LIST);
			}
			// Reached only when no overlap caused an early return. Going through mhandler means
			// REFRESH_ONTIMEITEM reaches the static handler on a later message-loop pass, after
			// finish() has been called.
			mhandler.sendEmptyMessage(DateSpan.SAVED_ONTIMEITEM);
			finish();
			break;
		}
	}

	/**
	 * Made with the no-argument Handler constructor, so it uses the looper of the thread that
	 * builds the activity.
	 */
	Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DateSpan.REFRESH_TIMEINTERVAL:
				((CameraDateTimeSpanBO) msg.obj).setSelected(cameraDateTimeSpanBO.isSelected());
				cameraDateTimeSpanBO = (CameraDateTimeSpanBO) msg.obj;
				// Keeps the first four characters of each time; a value such as "0930" is stored
				// unchanged.
				starttime = cameraDateTimeSpanBO.getStartTime().substring(0,
						2)
						+ cameraDateTimeSpanBO.getStartTime().substring(2,
								4);
				endtime = cameraDateTimeSpanBO.getEndTime().substring(0, 2)
						+ cameraDateTimeSpanBO.getEndTime().substring(2, 4);
				timeinterval
						.setText(starttime.substring(0, 2)
								+ ":"
								+ starttime.substring(2, 4)
								+ "-"
								+ endtime.substring(0,2)
								+ ":"
								+ endtime.substring(2, 4));
				break;
			case DateSpan.SAVED_ONTIMEITEM:
				// Forwards the save notice to the static handler as REFRESH_ONTIMEITEM.
				handler.sendEmptyMessage(DateSpan.REFRESH_ONTIMEITEM);
				break;
			default:
				break;
			}
		}

	};

}
