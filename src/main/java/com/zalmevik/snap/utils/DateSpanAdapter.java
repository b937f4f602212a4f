/*
 * List adapter that shows one of DateSpan's three span lists, chosen by the type string. Each row
 * shows a time range, weekday text, a repeat marker and a MyToggleButton. The adapter takes the
 * list by reference when it is built, so edits to that same list show after a refresh, but a list
 * later replaced by DateSpan.setData is not picked up. Tapping a toggle updates that span's
 * selected flag and re-sends the schedule through DateSpan.saveOntimeInfo, but only while the
 * type's master switch is on.
 */
package com.zalmevik.snap.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.R;
import com.zalmevik.snap.entity.CameraDateTimeSpanBO;

import java.util.ArrayList;

public class DateSpanAdapter extends BaseAdapter {

	private static final String TAG = "OnoffListAdapter";
	private Context mContext;
	private ArrayList<CameraDateTimeSpanBO> list=new ArrayList<CameraDateTimeSpanBO>();
	private String mType;
	
	Boolean state;
	public DateSpanAdapter(Context context,String type) {
		this.mContext = context;
		this.mType=type;
		// An unknown type keeps the adapter's own empty list, so no rows show.
		if (mType.equals("video")) {
			list=DateSpan.ts_videoType;
		}else if (mType.equals("onoff")) {
			list=DateSpan.ts_onoff;
		}else  if (mType.equals("alarm")) {
			list=DateSpan.ts_alertSetting;
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the span.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.cm_camera_ontime_onoff_list_item, null);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_ontime_onoff_item_time);
			holder.period = (TextView) convertView
					.findViewById(R.id.tv_ontime_onoff_item_period);
			holder.isChecked = (MyToggleButton) convertView
					.findViewById(R.id.tv_ontime_onoff_item_isChecked);
			holder.tv_repeat = (TextView) convertView.findViewById(R.id.tv_repeat);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();

		}
		holder.position = position;

		// Times are read as four-character HHMM strings; a start of "0800" and an end of "1730"
		// show as "08:00-17:30", and shorter strings make substring throw.
		holder.time.setText(list.get(position).getStartTime().substring(0, 2)+":"+list.get(position).getStartTime().substring(2, 4)+"-"+list.get(position).getEndTime().substring(0, 2)+":"+list.get(position).getEndTime().substring(2,4));
		holder.period.setText(list.get(position).getPeriod());
		// While the master switch is off, every toggle is drawn off whatever the span's selected
		// flag says.
		if (DateSpan.getSwitch(mType)) {
			holder.isChecked.setChecked(list.get(position).isSelected());
		}else {
			holder.isChecked.setChecked(false);
		}
		if (list.get(position).isRepeat()) {
			holder.tv_repeat.setVisibility(View.VISIBLE);
		}else {
			holder.tv_repeat.setVisibility(View.INVISIBLE);	
		}
		// A new listener is set on every bind and reads holder.position, so a recycled row acts on
		// the row it now shows.
		holder.isChecked.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting this listener replaces the one MyToggleButton registers on itself, so
				// its onClick is called directly to flip the state first.
				holder.isChecked.onClick(holder.isChecked);
				state = holder.isChecked.Checked();
				if(mType.equals("video")){
					if (DateSpan.switch_videoType) {
						DateSpan.ts_videoType.get(holder.position).setSelected(holder.isChecked.Checked());
						DateSpan.saveOntimeInfo(mContext, mType,handler);
					}else {
						// While the switch is off, the flip is undone and the span stays
						// unchanged.
						Toast.makeText(mContext, mContext.getResources().getString(R.string.camera_timeset_switch_change), Toast.LENGTH_SHORT).show();
						holder.isChecked.setChecked(false);
					}
				}else if(mType.equals("onoff")){
					if (DateSpan.switch_onoff) {
						DateSpan.ts_onoff.get(holder.position).setSelected(
								holder.isChecked.Checked());
						DateSpan.saveOntimeInfo(mContext, mType, handler);
					} else {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.camera_timeset_switch_change),
								Toast.LENGTH_SHORT).show();
						holder.isChecked.setChecked(false);
					}
				}else if(mType.equals("alarm")){
					if (DateSpan.switch_alertSetting) {
						DateSpan.ts_alertSetting.get(holder.position).setSelected(holder.isChecked.Checked());
						DateSpan.saveOntimeInfo(mContext, mType,handler);
					}else {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.camera_timeset_switch_change), Toast.LENGTH_SHORT).show();
						holder.isChecked.setChecked(false);
					}
				}
				
			}
		});
		return convertView;
	}

	/**
	 * Handler passed to saveOntimeInfo; its handleMessage reads the message code and does nothing
	 * else.
	 */
	private MyHandler handler = new MyHandler();

	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;

		}
	}


	static class Holder {
		TextView time;
		TextView period;
		MyToggleButton isChecked;
		int position;
		TextView tv_repeat;
	}

}
