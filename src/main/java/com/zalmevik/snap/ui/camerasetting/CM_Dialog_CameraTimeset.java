/*
 * Two-step dialog that picks a daily time span with an hour wheel and a minute wheel. The label
 * text decides the step: while it shows the start caption, wheel changes go to the start fields.
 * Next swaps the label, moves the wheels to the end time and turns the button into OK. On OK with
 * a valid span, a CameraDateTimeSpanBO is sent to the static handler, which must already have been
 * set through setHandler.
 */
package com.zalmevik.snap.ui.camerasetting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.R;
import com.zalmevik.snap.entity.CameraDateTimeSpanBO;
import com.zalmevik.snap.ui.NumericWheelAdapter;
import com.zalmevik.snap.ui.OnWheelChangedListener;
import com.zalmevik.snap.ui.WheelView;
import com.zalmevik.snap.utils.DateSpan;

public class CM_Dialog_CameraTimeset extends Dialog implements View.OnClickListener{
	
	private final String TAG = "CM_Dialog_CameraTimeset";
	
	private TextView iv_camera_timeset_name;
	private Button btn_camera_timeset_cancel, btn_camera_timeset_next;
	private WheelView hour,minute;
	private int mIndex = -1;
	private int startHour,startMinute,endHour,endMinute;
	/**
	 * Shared by every instance, so the handler set last receives all results.
	 */
	public static Handler handler;
	private String mType = "";
	
	private Context mContext;
	
	/**
	 * Both strings must begin with four digits in HHMM form; "0830" gives hour 8 and minute 30.
	 * Shorter or non-numeric input throws here.
	 */
	protected CM_Dialog_CameraTimeset(Context context, int theme, String startTime, String endTime) {
		super(context, theme);
		this.mContext = context;
		this.startHour = Integer.valueOf(startTime.substring(0, 2));
		this.startMinute = Integer.valueOf(startTime.substring(2, 4));
		this.endHour = Integer.valueOf(endTime.substring(0, 2));
		this.endMinute = Integer.valueOf(endTime.substring(2, 4));
	}
	
	public static void setHandler(Handler mhandler){
		CM_Dialog_CameraTimeset.handler=mhandler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_dialog_timeset);
		iv_camera_timeset_name = (TextView) findViewById(R.id.iv_camera_timeset_name);
		btn_camera_timeset_cancel = (Button) findViewById(R.id.btn_camera_timeset_cancel);
		btn_camera_timeset_next = (Button) findViewById(R.id.btn_camera_timeset_next);
		//按钮的点击事件
		btn_camera_timeset_cancel.setOnClickListener(this);
		btn_camera_timeset_next.setOnClickListener(this);
		
		//设置滚轮控件
		hour = (WheelView) findViewById(R.id.hour);
		minute = (WheelView) findViewById(R.id.minute);
		
		//时间
		hour.setAdapter(new NumericWheelAdapter(0,23,"%02d"));//设置小时的适配器
		hour.setCyclic(true);
		hour.setCurrentItem(startHour);
		hour.setLabel("时");
		hour.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The step is found by comparing the label with literal strings, so the layout's
				// initial text and R.string.camera_timeset_end must match these exact captions.
				if (iv_camera_timeset_name.getText().equals("开始时间")) {
					startHour = newValue;
				} else {
					endHour = newValue;
				}
			}
		});
		
		//分钟
		minute.setAdapter(new NumericWheelAdapter(0, 59,"%02d"));
		minute.setCyclic(true);
		minute.setLabel("分");
		minute.setCurrentItem(startMinute);
		minute.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (iv_camera_timeset_name.getText().equals("开始时间")) {
					startMinute = newValue;
				} else {
					endMinute = newValue;
				}
			}
		});
		/**
		 * 这里是修改滚轮控件的字体大小和显示参数
		 */
		hour.CURRENT_SIZE = 80;
		minute.CURRENT_SIZE = 80;
		hour.DEF_VISIBLE_ITEMS = 3;
		minute.DEF_VISIBLE_ITEMS = 3;
		hour.ADDITIONAL_ITEM_HEIGHT = 15;
		minute.ADDITIONAL_ITEM_HEIGHT = 15;

		hour.BT = 8;
		hour.BB = 9;
		minute.BT = 8;
		minute.BB = 9;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera_timeset_cancel:
			//取消按钮，什么都不操作，dialog直接消失
			dismiss();
			break;
		case R.id.btn_camera_timeset_next:
			if (iv_camera_timeset_name.getText().equals("开始时间")) {
				// The label is switched before the wheels move, so any change callbacks from
				// setCurrentItem write to the end fields and leave the start time intact.
				iv_camera_timeset_name.setText(mContext.getResources().getString(R.string.camera_timeset_end));
				btn_camera_timeset_next.setText(mContext.getResources().getString(R.string.ok));
				hour.setCurrentItem(endHour);
				minute.setCurrentItem(endMinute);
			} else if (iv_camera_timeset_name.getText().equals("结束时间")) {
				// The end must be strictly later on the same day. With a start of 08:30, an end of
				// 08:45 passes, 08:30 fails on equal minutes, and 07:59 fails on the hour, so
				// spans that cross midnight are rejected.
				if ((endHour >= startHour && (endHour != startHour || endMinute > startMinute))) {
					// 如果时间没有问题
					CameraDateTimeSpanBO cameraDateTimeSpanBO = new CameraDateTimeSpanBO(null);
					// Each part is zero-padded, so 8:05 becomes "0805", the same HHMM form that
					// the constructor parses.
					cameraDateTimeSpanBO.setStartTime(String.format("%02d", startHour) + String.format("%02d", startMinute));
					cameraDateTimeSpanBO.setEndTime(String.format("%02d", endHour) + String.format("%02d", endMinute));
					
					Message msg = new Message();
					msg.obj = cameraDateTimeSpanBO;
					msg.what = DateSpan.REFRESH_TIMEINTERVAL;
					handler.sendMessage(msg);
					dismiss();
				} else {
					// A duration of 0 is the value of Toast.LENGTH_SHORT.
					Toast.makeText(mContext, mContext.getResources().getString(R.string.camera_timeset_compare), 0).show();
				}
			}
			break;
		default:
			break;
		}
	}
}
