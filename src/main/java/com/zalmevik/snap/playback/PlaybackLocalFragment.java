/*
 * Lists photos and videos recorded for one camera and saved on external storage, grouped by day,
 * and lets the user delete them. When the view is created, init reads the camera details from the
 * host PlaybackActivity, works out a date range and calls SanLocalDir. Its background thread fills
 * the static localAllGridList and posts MSG_LocalScan_Complete to mHandler, which binds the list
 * to PlaybackListViewAdapter and dismisses the wait dialog. The calendar button opens
 * CalendarActivity, whose result sets a new range and starts another scan. Delete mode is entered
 * through MSG_PLAYBACK_Selected and left through the cancel or delete buttons, while a broadcast
 * receiver drops single entries deleted elsewhere.
 */
package com.zalmevik.snap.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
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

import com.zalmevik.snap.R;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PlaybackLocalFragment extends Fragment{
	private final String TAG = "PlaybackLocalFragment";
	/**
	 * Message codes for mHandler: 3200 marks the end of a directory scan, and 3201 switches the
	 * screen into selection-and-delete mode.
	 */
	public static final int MSG_LocalScan_Complete = 3200;
    public static final int MSG_PLAYBACK_Selected = 3201;
	private ListView lv_playback;
	private PlaybackListViewAdapter playbackListViewAdapter;

	private ImageButton calendar_btn;
	
	private Button btn_cancel,btn_ok;
	private CheckBox all_check_cb;
	private TextView tv_no_playback,tv_camera_name;
	//变量声明
	private Context mContext;
	private View rootView;
	private RelativeLayout rl_img_back;
	private LinearLayout ll_tab,ll_btns;
	private boolean isAllCheck = false;//全选标识
	/**
	 * Static, so the list outlives this instance and is shared with callers of
	 * getLocalPlaybackList; each scan replaces it with a new list of day groups, sorted newest
	 * first.
	 */
	private static List<PlaybackListInfoItem> localAllGridList;
	private String mStartDate;//开始时间格式"yyyyMMdd"
	private String mEndDate;//结束时间格式"yyyyMMdd"
	private WaitDialog waitDialog = null;
	
	private String curCamId;
	private String curCamName;
	private String ukey,owner;
	
	//定义界面两个切换控件
	private RelativeLayout rl_local,rl_remote;
	private TextView tv_local,tv_remote;
	private View view_remoteline,view_localline;
	
	/**
	 * Returns the list from the latest scan, or null before any scan has started.
	 */
	public static List<PlaybackListInfoItem> getLocalPlaybackList(){
		return localAllGridList;
	}

	public PlaybackLocalFragment() { 
	}
	/**
	 * The context given here is used to register and unregister the broadcast receiver; when it is
	 * absent, onCreateView falls back to the host activity.
	 */
	public PlaybackLocalFragment(Context con) {
		this.mContext = con;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mContext == null) {
			mContext = getActivity();
		}
		rootView = inflater.inflate(R.layout.playback_local_fragment, container, false);
		
		// Order matters: views must be looked up before listeners are attached, and init uses
		// those views before starting the scan.
		findViewsById();
		setViewClickListeners();
		init();
		return rootView;
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	private void findViewsById() {
		lv_playback = (ListView) rootView.findViewById(R.id.lv_playback);
		tv_no_playback = (TextView) rootView.findViewById(R.id.tv_no_playback);
		tv_camera_name = (TextView) rootView.findViewById(R.id.tv_camera_name);
		rl_img_back = (RelativeLayout) rootView.findViewById(R.id.rl_img_back);
		ll_tab = (LinearLayout) rootView.findViewById(R.id.ll_tab);
		calendar_btn = (ImageButton) rootView.findViewById(R.id.calendar_btn);
		all_check_cb = (CheckBox) rootView.findViewById(R.id.all_check_cb);
		ll_btns = (LinearLayout) rootView.findViewById(R.id.ll_btns);
		btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);
		btn_ok = (Button) rootView.findViewById(R.id.btn_ok);
		rl_local = (RelativeLayout) rootView.findViewById(R.id.rl_local);
		rl_remote = (RelativeLayout) rootView.findViewById(R.id.rl_remote);
		tv_local = (TextView) rootView.findViewById(R.id.tv_local);
		view_localline = (View) rootView.findViewById(R.id.view_localline);
		tv_remote = (TextView) rootView.findViewById(R.id.tv_remote);
		view_remoteline = (View) rootView.findViewById(R.id.view_remoteline);
	}

	private void init() {
		registerBoradcastReceiver();
		// The host must be a PlaybackActivity; its camInfo supplies the name, id, key and owner
		// that the scan copies into every day group.
		curCamName = ((PlaybackActivity)getActivity()).camInfo.getCameraName();
		curCamId = ((PlaybackActivity)getActivity()).camInfo.getCameraId();
		ukey = ((PlaybackActivity)getActivity()).camInfo.getUKey();
		owner = ((PlaybackActivity)getActivity()).camInfo.getOwner();
		
		ll_btns.setVisibility(View.GONE);
		all_check_cb.setVisibility(View.GONE);
		tv_camera_name.setText(curCamName);
		
		//隐藏“本地”，“远程”Tab
		ll_tab.setVisibility(View.GONE);
		
		// Today's date as yyyyMMdd, used as the default end of the range.
		Calendar c = Calendar.getInstance();
		String yearCur = formedDateInt(c.get(Calendar.YEAR));
		String monthCur = formedDateInt((c.get(Calendar.MONTH) + 1));
		String dayCur = formedDateInt(c.get(Calendar.DAY_OF_MONTH));
		
		// The saved range is keyed per camera by prefixing the camera id; if either end is
		// missing, the range becomes "0" to today, so every file dated up to today passes the
		// integer comparison in the scan.
		mStartDate = getValueFromTable(curCamId+"playbackStartDate", null);
		mEndDate = getValueFromTable(curCamId+"playbackEndDate", null);
		if(mStartDate == null || mEndDate == null){
			mStartDate = "0";
			mEndDate = yearCur+monthCur+dayCur;
		}
		
		// The dialog stays up until mHandler receives MSG_LocalScan_Complete; its callback does
		// nothing.
		waitDialog = new WaitDialog(getActivity(), R.style.dialog_style, new CallBackInterface() {
			
			@Override
			public void notifyReceivedMsg(String str) {
				
			}
		});
		waitDialog.setTextTip(R.string.localscan_wait);
		waitDialog.show();
		
		SanLocalDir();
		
	}
	/**
	 * Zero-pads to two digits so the parts join into an eight-digit date, e.g. month 7 gives "07"
	 * and 12 stays "12".
	 */
	private static String formedDateInt(int num) {
        return num < 10 ? "0" + num : String.valueOf(num);
    }
	private void setViewClickListeners() {

		//返回
		rl_img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		//设置日历
		calendar_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),CalendarActivity.class);
				it.putExtra("curCamId",curCamId);
				startActivityForResult(it, 0);
			}
		});	
		//全选点击
		all_check_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				
				// Checks or clears every item through the adapter, then redraws the list.
				if(all_check_cb.isChecked()){
					playbackListViewAdapter.checkAll(true);
				}else{
					playbackListViewAdapter.checkAll(false);
				}
				playbackListViewAdapter.notifyDataSetChanged();
			}
		});
		
		//取消
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves delete mode without touching any file: clears all selections and restores
				// the calendar button.
				all_check_cb.setChecked(false);
				playbackListViewAdapter.checkAll(false);
				playbackListViewAdapter.setDelMode(false);
				calendar_btn.setVisibility(View.VISIBLE);
				all_check_cb.setVisibility(View.GONE);
				ll_btns.setVisibility(View.GONE);
				playbackListViewAdapter.notifyDataSetChanged();
			}
		});
		//删除
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playbackListViewAdapter.setDelMode(false);
				calendar_btn.setVisibility(View.VISIBLE);
				all_check_cb.setVisibility(View.GONE);
				ll_btns.setVisibility(View.GONE);
				
				// Walks every day group and every selected item: the file at its path is removed
				// from storage if it is a regular file, then the entry with that path is dropped
				// from the group.
				for(int i=0; i<localAllGridList.size(); i++){
					for(int j=0; j<localAllGridList.get(i).playbackGridInfoItemList.size();j++){
						if(localAllGridList.get(i).playbackGridInfoItemList.get(j).isSelected){
							//①删除SD卡指定路径文件
							String path = localAllGridList.get(i).playbackGridInfoItemList.get(j).path;
							File file = new File(path); 
							if (file.exists() && file.isFile()) {
								file.delete();
							}
							//②删除对应PlaybackGridInfoItem对象
							Iterator<PlaybackGridInfoItem> iteTemp = localAllGridList.get(i).playbackGridInfoItemList.iterator();
							while (iteTemp.hasNext()) {
								PlaybackGridInfoItem tmpItem = (PlaybackGridInfoItem) iteTemp.next();
								if(tmpItem.path.equals(path)){
									iteTemp.remove();
									//删除后下标回退，避免跳过下一项
									j--;
									break;
								}
							}
							iteTemp = localAllGridList.get(i).playbackGridInfoItemList.iterator();
						}
					}
					// A group left with no items is removed, and i steps back so the group that
					// shifted into slot i is still visited.
					if(localAllGridList.get(i).playbackGridInfoItemList.size()<=0){
						localAllGridList.remove(i--);
					}
				}
				playbackListViewAdapter.notifyDataSetChanged();
			}
		});
        	
		//“本地”页面跳转
		rl_local.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Highlights the local tab with a 2 dp blue underline, dims the remote one to 0.5
				// dp, then swaps in a fresh local fragment.
				tv_local.setTextColor(getResources().getColor(R.color.blue));
				view_localline.setBackgroundColor(getResources().getColor(R.color.blue));
				setViewHeight(view_localline,2);
				tv_remote.setTextColor(getResources().getColor(R.color.slip_menu_text_color));
				view_remoteline.setBackgroundColor(getResources().getColor(R.color.line));
				setViewHeight(view_remoteline,0.5f);
				
				((PlaybackActivity)getActivity()).changeFragment(new PlaybackLocalFragment(), false);
				
			}
		});
		//“远程”页面跳转
		rl_remote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirror of the local tab: the remote underline grows to 2 dp, and a new
				// PlaybackRemoteFragment replaces this one.
				tv_local.setTextColor(getResources().getColor(R.color.slip_menu_text_color));
				view_localline.setBackgroundColor(getResources().getColor(R.color.line));
				setViewHeight(view_localline,0.5f);
				tv_remote.setTextColor(getResources().getColor(R.color.blue));
				view_remoteline.setBackgroundColor(getResources().getColor(R.color.blue));
				setViewHeight(view_remoteline,2);
				
				((PlaybackActivity)getActivity()).changeFragment(new PlaybackRemoteFragment(), false);
			}
		});
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CalendarActivity reports a chosen range with result code 20 and the extras startDate and
		// endDate; the scan reruns only when both are non-empty.
		if(20 == resultCode){
			Bundle b = data.getExtras();
			mStartDate = b.getString("startDate");
			mEndDate = b.getString("endDate");
			
			if (mStartDate != null && mStartDate.length() > 0 && mEndDate != null && mEndDate.length() > 0) {
				waitDialog = new WaitDialog(getActivity(), R.style.dialog_style, new CallBackInterface() {
					
					@Override
					public void notifyReceivedMsg(String str) {
						
					}
				});
				waitDialog.setTextTip(R.string.localscan_wait);
				waitDialog.show();
				
				SanLocalDir();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 动态设置View高度(单位：dp)
	 * @param view
	 * @param num
	 */
	private void setViewHeight(View view,float num) {
		// Converts dp to pixels with rounding: 2 dp at density 3.0 gives 6.5, cast to 6 px, and
		// 0.5 dp at density 1.5 gives 1.25, cast to 1 px.
		float height_in_dp = num;
		// 获取屏幕密度
		float scale = getResources().getDisplayMetrics().density;
		// 转换成px
		int height_in_px = (int) (height_in_dp * scale + 0.5f); 
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height_in_px;
		view.setLayoutParams(params);
	}
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the fragment; the scan thread uses it to hand its result back.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LocalScan_Complete:
            	// The adapter is created once and later only given the new list, since each scan
            	// replaces localAllGridList with a fresh object.
            	if(playbackListViewAdapter == null){
					playbackListViewAdapter = new PlaybackListViewAdapter(getActivity(),localAllGridList);		
				}else{
					playbackListViewAdapter.setItemList(localAllGridList);
				}
				// Handing the handler to the adapter lets it post MSG_PLAYBACK_Selected back here.
				playbackListViewAdapter.setHandler(mHandler);
				lv_playback.setAdapter(playbackListViewAdapter);
				playbackListViewAdapter.notifyDataSetChanged();
				
				// An empty or missing list shows the no-playback text instead of entries.
				if(localAllGridList != null && localAllGridList.size() > 0){
					tv_no_playback.setVisibility(View.GONE);
				}else{
					tv_no_playback.setVisibility(View.VISIBLE);
				}
				
				if(waitDialog != null){
					waitDialog.dismiss();
				}
            	break;
            case MSG_PLAYBACK_Selected:
            	// Enters delete mode: the select-all box starts unchecked, and the calendar button
            	// gives way to the select-all box and the cancel and delete buttons.
            	all_check_cb.setChecked(false);
    			calendar_btn.setVisibility(View.GONE);
    			all_check_cb.setVisibility(View.VISIBLE);
    			ll_btns.setVisibility(View.VISIBLE);
    			
    			playbackListViewAdapter.notifyDataSetChanged();
            	break;
            default:
              	break;
			}
        }
	};
	
	
	//sd卡目录扫描
	private void SanLocalDir() {
		new Thread(){
			@Override
			public void run() {
				// A fresh list replaces the previous scan's result; groups are added to it one
				// file at a time below.
				localAllGridList = new ArrayList<PlaybackListInfoItem>();
				localAllGridList.clear();
				
				// Files are read from a per-camera folder built from the external storage root, a
				// fixed record path and the camera id.
				String directoryPath = Environment.getExternalStorageDirectory().getPath()+"/com.zalmevik.snap/record/"+curCamId;
				File d = new File(directoryPath);
				if (d.exists()) {
					File files[] = d.listFiles();
					for (int i = 0; files != null && i < files.length; i++) {
						if (files[i].isFile()) {
							String f = files[i].getName();
							
							// Accepts names made of an eight-digit date, an underscore at index 8
							// and a time before the extension; with a three-letter extension, 8 +
							// 1 + 6 + 1 + 3 = 19 leaves six characters for the time, while a
							// "jpeg" name fits only with five.
							if(f.length() == 19 && (f.indexOf("_") == 8)){
								
								String fileType = f.substring(f.lastIndexOf(".")+1,f.length());
								boolean isVideo = false;
								// Only jpg, jpeg, png and mp4 are listed, and only mp4 is marked
								// as video.
								if(fileType.equals("jpg") || fileType.equals("jpeg") || fileType.equals("mp4") || fileType.equals("png")){
									if(fileType.equals("mp4")){
										isVideo = true;
									}
									
									String date = f.substring(0,f.indexOf("_"));
									// Dates compare as integers: a yyyyMMdd number grows with the
									// calendar, so a date lies in range exactly when its number
									// does.
									int dateInt = Integer.valueOf(date);
									int startDateInt = Integer.valueOf(mStartDate);
									int endDateInt = Integer.valueOf(mEndDate);
									
									if(dateInt >= startDateInt && dateInt <= endDateInt){
										String time = f.substring(f.indexOf("_")+1,f.indexOf("."));
										String filePath = files[i].getAbsolutePath();
										
										//设置PlaybackGridInfoItem对象
										PlaybackGridInfoItem localItem = new PlaybackGridInfoItem();
										localItem.date = date;
										localItem.time = time;
										localItem.path = filePath;
										localItem.isVideo = isVideo;
										
										//设置PlaybackListInfoItem对象
										long level = Long.parseLong(date);
										// Items are ranked by time within a day and groups by
										// date, both read as numbers from the file name.
										localItem.level = Long.parseLong(time);
										
										// The first accepted file opens the first group.
										if(localAllGridList == null || localAllGridList.size()==0){
											PlaybackListInfoItem listItem = new PlaybackListInfoItem();
											listItem.camName = curCamName;
											listItem.camId = curCamId;
											listItem.ukey = ukey;
											listItem.owner = owner;
											listItem.level = level;
											listItem.playbackGridInfoItemList = new ArrayList<PlaybackGridInfoItem>();
											listItem.playbackGridInfoItemList.add(localItem);
											
											localAllGridList.add(listItem);
										}else{	
											// A file joins the first group that already holds an
											// item of the same date, otherwise it starts a new
											// group, so each date ends up in exactly one group.
											boolean hasAdd = false;
											pointOne:
											for(int a=0; a<localAllGridList.size();a++){
												for(int b=0; b<localAllGridList.get(a).playbackGridInfoItemList.size();b++){
													if(date.equals(localAllGridList.get(a).playbackGridInfoItemList.get(b).date)){
														localAllGridList.get(a).playbackGridInfoItemList.add(localItem);
														hasAdd = true;
														break pointOne;
													}
												}
											}
											
											if(!hasAdd){
												PlaybackListInfoItem listItem = new PlaybackListInfoItem();
												listItem.camName = curCamName;
												listItem.camId = curCamId;
												listItem.ukey = ukey;
												listItem.owner = owner;
												listItem.level = level;
												listItem.playbackGridInfoItemList = new ArrayList<PlaybackGridInfoItem>();
												listItem.playbackGridInfoItemList.add(localItem);
												
												localAllGridList.add(listItem);
											}
											
										}
									
									}
								}
							}
						}
					}
					//对PlaybackGridInfoItem列表排序
					for(int i=0;i<localAllGridList.size();i++){
						// Sorts items inside each day, then the days themselves, both newest first
						// through the comparators below.
						Comparator<PlaybackGridInfoItem> comp1 = new SortComparator1();
						Collections.sort(localAllGridList.get(i).playbackGridInfoItemList, comp1);
					}
					
					//对PlaybackListInfoItem列表排序
					Comparator<PlaybackListInfoItem> comp = new SortComparator();
					Collections.sort(localAllGridList, comp);
					
					try {
						// Only when the folder exists does the thread wait one second after
						// sorting before reporting; a missing folder is reported at once with an
						// empty list.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Posts back to mHandler, since Android views may only be touched on the thread
				// that owns them.
				mHandler.sendEmptyMessage(MSG_LocalScan_Complete);
				
			};
		}.start();	
	}
	
	/**
	 * Orders day groups by descending level, the yyyyMMdd number: p2 minus p1 is positive when p2
	 * is later, so later days come first.
	 */
	public class SortComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {
			PlaybackListInfoItem p1 = (PlaybackListInfoItem) obj1;
			PlaybackListInfoItem p2 = (PlaybackListInfoItem) obj2;
			return (int) (p2.level - p1.level);
		}
	}
	
	/**
	 * Same descending order for items within a day, using the time number from the file name, so a
	 * time of 153000 sorts ahead of 90000.
	 */
	public class SortComparator1 implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {
			PlaybackGridInfoItem p1 = (PlaybackGridInfoItem) obj1;
			PlaybackGridInfoItem p2 = (PlaybackGridInfoItem) obj2;
			return (int) (p2.level - p1.level);
		}
	}
	
	//数据存储至SharedPreferences
    private void putValueToTable(String key, String value){
        // Both helpers use the private preferences file "userInfo"; commit writes the change
        // synchronously.
        SharedPreferences sp = (SharedPreferences) getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);        
        editor.commit();
    }
     
     //通过key得到数据库中对应的value，如果没有该key返回默认值defeatvalue
     private String getValueFromTable(String key, String defeatvalue){
    	 SharedPreferences sp = (SharedPreferences) getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    	 // Returns defeatvalue when the key is absent; init passes null so it can detect a missing
    	 // range.
    	 String value = (String) sp.getString(key, defeatvalue);     
         return value;
     }
	
	/**
     * 注册广播
     */
    private void registerBoradcastReceiver() {
        Log.i(TAG, "registerBoradcastReceiver started!");
        // Listens only for the delete action; the receiver is registered on mContext and released
        // in onDestroy on the same context.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalmevik.idc.recoderplayer.delete");
        mContext.registerReceiver(mReceiver, intentFilter);
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mUtilsReceiver: "+intent.toString());
            // Removes the first item whose path equals the "path" extra, drops its group if it
            // becomes empty, and refreshes the adapter; isFind stops both loops after that single
            // match.
            if(TextUtils.equals(intent.getAction(), "com.zalmevik.idc.recoderplayer.delete")){
            	Log.e(TAG, "---------------------------- "+intent.getStringExtra("path"));
            	boolean isFind = false;
            	for(int i=0; i<localAllGridList.size(); i++){
            		for(int j=0; j<localAllGridList.get(i).playbackGridInfoItemList.size();j++){
            			String a = localAllGridList.get(i).playbackGridInfoItemList.get(j).path;
            			String b = intent.getStringExtra("path");
            			if(TextUtils.equals(a, b)){
            				//②删除对应PlaybackGridInfoItem对象
							Iterator<PlaybackGridInfoItem> iteTemp = localAllGridList.get(i).playbackGridInfoItemList.iterator();
							while (iteTemp.hasNext()) {
								PlaybackGridInfoItem tmpItem = (PlaybackGridInfoItem) iteTemp.next();
								if(tmpItem.path.equals(b)){
									iteTemp.remove();
									iteTemp = localAllGridList.get(i).playbackGridInfoItemList.iterator();
									isFind = true;
									if(localAllGridList.get(i).playbackGridInfoItemList.size()<=0){
										localAllGridList.remove(i);
									}
									playbackListViewAdapter.notifyDataSetChanged();
									break;
								}
							}
            			}
            			if(isFind){
            				break;
            			}
            		}
            		if(isFind){
        				break;
        			}
            	}
            }
        }
    };
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Pairs with the registration in init, so the receiver stops getting broadcasts once the
    	// fragment is destroyed.
    	mContext.unregisterReceiver(mReceiver);
    }
}
