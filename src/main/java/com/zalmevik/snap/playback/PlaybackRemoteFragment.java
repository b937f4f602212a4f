/*
 * Shows the camera's photo and video files from the cloud interface as a list grouped by day,
 * newest day first. init and onActivityResult call getRemoteFiles, which registers mHandler with
 * KeylibCloudInterface, shows a wait dialog and asks for files between two timestamps in seconds.
 * The reply reaches mHandler, which passes it through makeGridList and then fills or refreshes the
 * list adapter. The grouped result lives in the static remoteAllGridList, which every instance
 * shares and getRemotePlaybackList exposes. A selection message to the same handler opens a delete
 * mode that the buttons close again, and the two tabs swap this fragment for the local fragment or
 * a new remote one.
 */
package com.zalmevik.snap.playback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.Interface.KeylibCloudInterface;
import com.zalmevik.snap.R;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PlaybackRemoteFragment extends Fragment {
	
	private View rootView;
	private ListView lv_playback;
	private PlaybackListViewAdapter playbackListViewAdapter;
	
	private TextView tv_no_playback;
	private TextView tv_camera_name;
	private RelativeLayout rl_img_back;
	
	private ImageButton calendar_btn;
	
	private CheckBox all_check_cb;//删除时的全选checkbox
	
	private LinearLayout ll_btns;//删除时的两个btn
	private Button btn_cancel;
	private Button btn_ok;
	
	/**
	 * Static, so it outlives this fragment and is shared between instances; makeGridList replaces
	 * it with a new list on each reply.
	 */
	private static List<PlaybackListInfoItem> remoteAllGridList;
	/**
	 * Raw reply of the cloud request, set in mHandler; makeGridList reads only fileName, id and
	 * imgeUrl from each entry.
	 */
	private ArrayList<PlaybackRemoteFileInfo> remoteFileInfoList;
	
	private String curCamId;
	private String curCamName;
	/**
	 * Both are yyyyMMdd strings, or "0" for an open start, and getStringToDate turns them into
	 * seconds when a request is sent.
	 */
	private String mStartDate;
	private String mEndDate;
	
	private RelativeLayout rl_local;
	private RelativeLayout rl_remote;
	private TextView tv_local;
	private View view_localline;
	private TextView tv_remote;
	private View view_remoteline;
	
	/**
	 * Replaced on every getRemoteFiles call; mHandler dismisses whichever dialog it holds at that
	 * moment.
	 */
	private WaitDialog waitDialog = null; 
	
	public static List<PlaybackListInfoItem> getRemotePlaybackList() {
		return remoteAllGridList;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.playback_remote_fragment, container, false);
        
        lv_playback = (ListView) rootView.findViewById(R.id.lv_playback);
        tv_no_playback = (TextView) rootView.findViewById(R.id.tv_no_playback);
        
        // The views must be found before the listeners are set and before init, which writes into
        // them.
        findViewsById();
        setViewClickListeners();
        
        init();
        
        return rootView;
	}
	
	private void findViewsById() {
		lv_playback = (ListView)rootView.findViewById(R.id.lv_playback);
		tv_no_playback = (TextView) rootView.findViewById(R.id.tv_no_playback);
    	
    	tv_camera_name = (TextView)rootView.findViewById(R.id.tv_camera_name);
    	rl_img_back = (RelativeLayout) rootView.findViewById(R.id.rl_img_back);
    	
    	calendar_btn = (ImageButton) rootView.findViewById(R.id.calendar_btn);
    	all_check_cb = (CheckBox) rootView.findViewById(R.id.all_check_cb);
    	ll_btns = (LinearLayout) rootView.findViewById(R.id.ll_btns);
    	btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);
    	btn_ok = (Button) rootView.findViewById(R.id.btn_ok);
    	
    	rl_local = (RelativeLayout) rootView.findViewById(R.id.rl_local);
		rl_remote = (RelativeLayout) rootView.findViewById(R.id.rl_remote);
		tv_local = (TextView) rootView.findViewById(R.id.tv_local);
		view_localline = rootView.findViewById(R.id.view_localline);
		tv_remote = (TextView) rootView.findViewById(R.id.tv_remote);
		view_remoteline = rootView.findViewById(R.id.view_remoteline);
	}
	
	
	private void init() {
		//系统打开是隐藏，点击后显示
		ll_btns.setVisibility(View.GONE);
		all_check_cb.setVisibility(View.GONE);
		
		PlaybackActivity activity = (PlaybackActivity) getActivity();
		curCamName = activity.camInfo.getCameraName();
		tv_camera_name.setText(curCamName);
		
		Calendar c = Calendar.getInstance();
	    int year = c.get(Calendar.YEAR);
	    // Calendar gives a zero-based month, hence the +1; each part is padded so the end date
	    // forms yyyyMMdd, the pattern getStringToDate parses.
	    int month = c.get(Calendar.MONTH) + 1;
	    int day = c.get(Calendar.DAY_OF_MONTH);
	    String yearCur = formedDateInt(year);
	    String monthCur = formedDateInt(month);
	    String dayCur = formedDateInt(day);
	    // "0" does not parse as yyyyMMdd, so the first query starts at second 0 and runs to the
	    // end of today.
	    mStartDate = "0";
	    
	  //get current date
	    mEndDate = yearCur + monthCur + dayCur;
	    
		PlaybackActivity activity1 = (PlaybackActivity) getActivity();
		curCamId = activity1.camInfo.getCameraId();
		getRemoteFiles();
		// getRemoteFiles only sends the request and mHandler receives the reply later, so this
		// check sees the static list from an earlier load, if any; the empty-state text is set
		// again when the reply arrives.
		if (remoteAllGridList != null && remoteAllGridList.size() > 0) {
			tv_no_playback.setVisibility(View.GONE);
			playbackListViewAdapter = new PlaybackListViewAdapter(PlaybackRemoteFragment.this.getActivity(), remoteAllGridList);
			lv_playback.setAdapter(playbackListViewAdapter);
			
		}else {
			tv_no_playback.setVisibility(View.VISIBLE);
		}
	}
	
	private void setViewClickListeners() {
		rl_img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaybackRemoteFragment.this.getActivity().finish();
			}
		});
		
		calendar_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 0; the chosen range comes back through onActivityResult, which acts
				// only on result code 20.
				Intent it = new Intent(getActivity(), CalendarActivity.class);
				startActivityForResult(it, 0);
			}
		});
		
		all_check_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves delete mode; this needs the adapter to exist, and it is only created once
				// a non-empty list has been shown.
				playbackListViewAdapter.setDelMode(false);
				calendar_btn.setVisibility(View.VISIBLE);
				all_check_cb.setVisibility(View.GONE);
				ll_btns.setVisibility(View.GONE);
				playbackListViewAdapter.notifyDataSetChanged();
			}
		});
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calendar_btn.setVisibility(View.VISIBLE);
				all_check_cb.setVisibility(View.GONE);
				ll_btns.setVisibility(View.GONE);
				for (int i=0; i<remoteAllGridList.size(); i++) {
					for (int j=0; j<remoteAllGridList.get(i).playbackGridInfoItemList.size(); j++) {
						boolean checked = remoteAllGridList.get(i).playbackGridInfoItemList.get(j).isSelected;
					}
				}
			}
		});
		
		rl_local.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The active tab gets blue text and a 2dp blue underline, and the other tab gets a
				// 0.5dp plain line, before the activity swaps in the local fragment.
				tv_local.setTextColor(getResources().getColor(R.color.blue));
				view_localline.setBackgroundColor(getResources().getColor(R.color.blue));
				setViewHeight(view_localline, 2);
				tv_remote.setTextColor(getResources().getColor(R.color.slip_menu_text_color));
				view_remoteline.setBackgroundColor(getResources().getColor(R.color.line));
				setViewHeight(view_remoteline, 0.5f);
				((PlaybackActivity)getActivity()).changeFragment(new PlaybackLocalFragment(), false);
			}
		});
		
		rl_remote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirrors the local tab; a new remote fragment is created, so its init runs and
				// sends a new request for the default range.
				tv_local.setTextColor(getResources().getColor(R.color.slip_menu_text_color));
				view_localline.setBackgroundColor(getResources().getColor(R.color.line));
				setViewHeight(view_localline, 0.5f);
				tv_remote.setTextColor(getResources().getColor(R.color.blue));
				view_remoteline.setBackgroundColor(getResources().getColor(R.color.blue));
				setViewHeight(view_remoteline, 2f);
				((PlaybackActivity)getActivity()).changeFragment(new PlaybackRemoteFragment(), false);
			}
		});
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
//		选择日期后重新获取云端文件
		if(20 == resultCode) {
				// A string here that fails to parse as yyyyMMdd becomes second 0 in
				// getStringToDate.
				mStartDate = data.getExtras().getString("startDate");
				mEndDate = data.getExtras().getString("endDate");
				
				// getRemoteFiles() shows the wait dialog itself
				getRemoteFiles();
		}
		super.onActivityResult(requestCode, resultCode, data); 
	}
	
	private void setViewHeight(View view, float dp) {
		float height_in_dp = dp; 
		float scale = getResources().getDisplayMetrics().density; 
		// Converts dp to px, rounding to the nearest pixel: 2dp at density 1.5 gives 3.0 + 0.5,
		// cast to 3; 0.5dp at density 2 gives 1.0 + 0.5, cast to 1.
		int height_in_px = (int) (height_in_dp * scale + 0.5f); 
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height_in_px;
		view.setLayoutParams(params);
	}
	
	private void makeGridList() {
		// A new list each time, so the previous grouping is dropped rather than merged.
		remoteAllGridList = new ArrayList<PlaybackListInfoItem>();
		remoteAllGridList.clear();
		if (remoteFileInfoList.size() > 0) {
			
			for (int i=0; i<remoteFileInfoList.size(); i++) {
				String fileName = remoteFileInfoList.get(i).fileName;
				// Keeps only 24-character names with "_" at index 3; characters 6 to 13 are the
				// date and 14 up to the dot are the time, so a three-letter extension leaves a
				// 6-character time and "jpeg" leaves 5.
				if (fileName.length() != 24 || fileName.indexOf("_") != 3) {
					continue;
				}
				String fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
				boolean isVideo = false;
				// The text after the last dot decides: avi marks a video, jpg, jpeg and png are
				// pictures, and anything else is skipped; the match is case-sensitive.
				if (fileType.equals("jpg") || fileType.equals("jpeg") || fileType.equals("avi") || fileType.equals("png")) {
					if (fileType.equals("avi")) {
						isVideo = true;
					}
				} else {
					continue;
				}
				
				String date = fileName.substring(6, 14);
				String time = fileName.substring(14, fileName.indexOf("."));
				
				PlaybackGridInfoItem localItem = new PlaybackGridInfoItem();
				localItem.date = date;
				localItem.time = time;
				localItem.id = remoteFileInfoList.get(i).id;
				localItem.imgeUrl = remoteFileInfoList.get(i).imgeUrl;;
				localItem.isRemote = true;
				localItem.isVideo = isVideo;
				
				// The date part must be all digits here, or Long.parseLong throws
				// NumberFormatException.
				long level = Long.parseLong(date);
				if (remoteAllGridList == null || remoteAllGridList.size() == 0) {
					PlaybackListInfoItem listItem = new PlaybackListInfoItem();
					listItem.level = level;
					listItem.playbackGridInfoItemList = new ArrayList<PlaybackGridInfoItem>();
					listItem.playbackGridInfoItemList.add(localItem);
					remoteAllGridList.add(listItem);
				} else {
					boolean hasAdd = false;
					// A file joins the first group that holds an item with the same date string;
					// the labelled break leaves both loops once it is added, and a new group is
					// made only when nothing matched.
					search : for (int a=0; a<remoteAllGridList.size(); a++) {
						for (int b=0; b<remoteAllGridList.get(a).playbackGridInfoItemList.size(); b++) {
							if (date.equals(remoteAllGridList.get(a).playbackGridInfoItemList.get(b).date)) {
								remoteAllGridList.get(a).playbackGridInfoItemList.add(localItem);
								hasAdd = true;
								break search;
							}
						}
					}
					if  (!hasAdd) {
						PlaybackListInfoItem listItem = new PlaybackListInfoItem();
						listItem.level = level;
						listItem.playbackGridInfoItemList = new ArrayList<PlaybackGridInfoItem>();
						listItem.playbackGridInfoItemList.add(localItem);
						remoteAllGridList.add(listItem);
					}
				}
				
				Comparator comp = new SortComparator();
				// Sorting runs after every file, not once at the end; the final order is the same
				// either way, newest date first.
				Collections.sort(remoteAllGridList, comp);
				
				}
			}
	}
	
	 /**
	  * Orders groups by descending level, the eight-digit date read as a number; the difference of
	  * two such values fits in an int, so the cast keeps the sign.
	  */
	 public class SortComparator implements Comparator{

		@Override
		public int compare(Object lhs, Object rhs) {
			PlaybackListInfoItem a = (PlaybackListInfoItem) lhs;
			PlaybackListInfoItem b = (PlaybackListInfoItem) rhs;
			return (int) (b.level - a.level);
		}
	 }

public static Long getStringToDate(String time) {
		
		// Parsed in the device's default time zone, so the same day maps to different seconds in
		// different zones.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date(0);
		try{
			date = sdf.parse(time);
		}catch(ParseException e){
			e.printStackTrace();
		}
		// The cloud takes seconds. If parsing fails, as for the start "0", date keeps its initial
		// value, so 0 is returned.
		return date.getTime() / 1000;
	}

private void getRemoteFiles() {

	Long first = getStringToDate(mStartDate);
	// The end date counts up to the last second of its day.
	Long last = getStringToDate(mEndDate) + 24 * 60 * 60 - 1;
	String startTime = first.toString();
	String endTime = last.toString();
	
	// Registered before the request goes out, so the reply is routed to this fragment's handler.
	KeylibCloudInterface.getInstance().setPlaybackRemoteHandler(mHandler);

	// The callback body is empty; within this code only mHandler dismisses the dialog.
	waitDialog = new WaitDialog(getActivity(), R.style.dialog_style, 
			new CallBackInterface() {

		@Override
		public void notifyReceivedMsg(String errorMsg) {
		}
	});
	waitDialog.setTextTip(R.string.getremotefile_wait);
	waitDialog.show();
	// 使用所选的查询时间段
	KeylibCloudInterface.getInstance().getFileInfo(curCamId, startTime, endTime);
}
/**
 * Pads to two digits: 7 gives "07" and 12 stays "12".
 */
private static String formedDateInt(int num) {
	if (num < 10) {
		return "0" + num;
	} else {
		return String.valueOf(num);
	}
}

/**
 * The no-argument Handler binds to the looper of the thread that constructs the fragment; the view
 * updates below depend on that being the UI thread.
 */
private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		// 远程文件列表返回
		case KeylibCloudInterface.MSG_KEYLABCLOUD_Getfileinfo:
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			// A null reply means failure: a toast is shown and the current list stays as it is.
			if (msg.obj == null) {
				ToastCustom.makeText(getActivity(), "获取远程文件失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			remoteFileInfoList = (ArrayList<PlaybackRemoteFileInfo>) msg.obj;
			// An empty reply changes nothing on screen; a non-empty one can still yield no groups
			// if every name is filtered out, and then the empty-state text is shown.
			if(remoteFileInfoList.size()>0){
			makeGridList();
			if (remoteAllGridList != null && remoteAllGridList.size() > 0) {
				tv_no_playback.setVisibility(View.GONE);
				// The adapter is created once and then reused with the new list; it is also handed
				// mHandler, so any message it posts through it reaches this same switch.
				if (playbackListViewAdapter == null) {
					playbackListViewAdapter = new PlaybackListViewAdapter(PlaybackRemoteFragment.this.getActivity(), remoteAllGridList);
				} else {
					playbackListViewAdapter.setItemList(remoteAllGridList);
				}
				playbackListViewAdapter.setHandler(mHandler);
				lv_playback.setAdapter(playbackListViewAdapter);
				playbackListViewAdapter.notifyDataSetChanged();
			}else {
				tv_no_playback.setVisibility(View.VISIBLE);
			}
		}
			break;
			
		// 长按列表项，进入删除模式
		case PlaybackLocalFragment.MSG_PLAYBACK_Selected:
			 // Delete mode hides the calendar button and shows the select-all box and the cancel
			 // and confirm pair, which btn_cancel and btn_ok hide again.
			 calendar_btn.setVisibility(View.GONE);
			 all_check_cb.setVisibility(View.VISIBLE);
			 ll_btns.setVisibility(View.VISIBLE);
			 break;
		default:
			break;

		}
	}

};
}
