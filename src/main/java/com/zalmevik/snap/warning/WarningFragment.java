/*
 * Shows the user's alarms fetched from the cloud and lets them filter by camera, open an alarm,
 * and delete several at once. init starts an asynchronous fetch whose reply reaches mHandler as
 * MSG_KEYLABCLOUD_GetAlarmInfo. Pull-to-refresh goes through refreshing and refreshed instead.
 * Both paths sort newest first, restore read flags from the local DB and rebuild the camera-name
 * list. mWarnningInfoItemList holds every alarm, and mSelectedWarnningInfoItemList is either that
 * same list or a per-camera copy and is what the adapter is given. A delete stores the chosen ids
 * in mDelList, and the handler removes them from both lists once the server answers 0.
 */
package com.zalmevik.snap.warning;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.Interface.KeylibCloudInterface;
import com.zalmevik.snap.R;
import com.zalmevik.snap.common.BaseFragment;
import com.zalmevik.snap.common.SlidFragActivity;
import com.zalmevik.snap.hicloud.HiCloudInterface;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 告警信息
 *
 */
public class WarningFragment extends BaseFragment  implements RefreshListView.RefreshListener{

	/**
	 * Overlay shown behind the open camera dropdown; tapping it closes the dropdown.
	 */
	private View view_mask; 
	private ImageView img_slid,iv_arrow_down;
	private ImageButton delete_btn;//删除按钮
	private CheckBox all_check_cb;//全选
	private LinearLayout ll_btns;
	private RelativeLayout ll_camera_name;
	private Button btn_cancel,btn_ok;//取消删除和确定删除按钮
	private TextView tv_camera_name,tv_no_warning;
	private ListView lv_cameraName;
	private RefreshListView lv_warnning;
	private CameraNameViewAdapter cameraNameListViewAdapter;
	private WarningViewAdapter warnningListViewAdapter;
	/**
	 * Every alarm from the latest fetch, sorted newest first; each successful fetch replaces the
	 * list object rather than clearing it.
	 */
	private List<WarningInfoItem> mWarnningInfoItemList;
	private String selectedCameraName;
	private List<String> camareNameList;
	/**
	 * What the alarm list shows: the very same object as mWarnningInfoItemList for all cameras, or
	 * a separate list holding one camera's items, so a clear or remove on it may or may not reach
	 * the full list.
	 */
	private List<WarningInfoItem> mSelectedWarnningInfoItemList; 
	/**
	 * Ids sent in the latest delete request; the success reply removes exactly these and then
	 * empties it. It stays null until OK is first pressed.
	 */
	private List<String> mDelList;//要删除的列表
	private WaitDialog waitDialog = null;
	private DBHelper dbHelper;
	private Context mContext;
	/**
	 * True while rows act as checkboxes; set by the delete button and by a long press, cleared by
	 * cancel and OK.
	 */
	private boolean isDelMode = false;
	/**
	 * Bound to the looper of the thread that constructs the fragment; every branch below touches
	 * views, so replies are handled on that thread.
	 */
	private Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case KeylibCloudInterface.MSG_KEYLABCLOUD_GetAlarmInfo:
				if(waitDialog != null){
					waitDialog.dismiss();
				}
				// A null payload means the fetch failed: both lists are emptied (the same list
				// twice when no filter is active) and the empty-state text is shown.
				if(null == msg.obj){
					if(mWarnningInfoItemList != null){
						mWarnningInfoItemList.clear();	
					}
					if(mSelectedWarnningInfoItemList != null){
						mSelectedWarnningInfoItemList.clear();	
					}
					warnningListViewAdapter.notifyDataSetChanged();
					tv_no_warning.setVisibility(View.VISIBLE);
					ToastCustom.makeText(mContext, "获取告警信息失败，请检查网络！", Toast.LENGTH_SHORT).show();
					return;
				}
				// The payload must be an ArrayList of WarningInfoItem, or this cast throws.
				mWarnningInfoItemList = (ArrayList<WarningInfoItem>) msg.obj;
				Comparator comp = new SortComparator();
		        Collections.sort(mWarnningInfoItemList,comp);
		        // Read flags come from the local DB rather than the server, so an alarm opened
		        // earlier stays read after a refetch.
		        for(WarningInfoItem item:mWarnningInfoItemList){//更新已读状态
		        	boolean readed = isReaded(item.id); 
		        	if(readed){
		        		item.isRead = true;
		        	}
		        }
				// Rebuilds the dropdown: the fixed all-cameras entry first, then each distinct
				// camera in first-seen order of the sorted list, e.g. alarms from A, B, A give
				// [all, A, B].
				camareNameList.clear();
				camareNameList.add("全部摄像头");
				for(int i =0;i<mWarnningInfoItemList.size();i++){
					String camName = mWarnningInfoItemList.get(i).cameraName;
					if(!camareNameList.contains(camName)){
						camareNameList.add(camName);
					}
				}
				cameraNameListViewAdapter.notifyDataSetChanged();
				// A successful fetch always switches the view back to all cameras.
				mSelectedWarnningInfoItemList =  mWarnningInfoItemList;
				warnningListViewAdapter.setItemList(mSelectedWarnningInfoItemList);
				// This path only hides the empty-state text; it never shows it.
				if(mSelectedWarnningInfoItemList != null && mSelectedWarnningInfoItemList.size() > 0){
					tv_no_warning.setVisibility(View.GONE);
				}
				warnningListViewAdapter.notifyDataSetChanged();
				break;
			case KeylibCloudInterface.MSG_KEYLABCLOUD_DelAlarmInfo:
				if(waitDialog != null){
					waitDialog.dismiss();
				}
				// Success needs an Integer 0; null or any other value leaves both lists and
				// mDelList untouched.
				if(!(null != msg.obj && 0 == (Integer)msg.obj)){
					ToastCustom.makeText(mContext, "删除告警信息失败，请检查网络！", Toast.LENGTH_SHORT).show();
					return;
				}
				ToastCustom.makeText(mContext, "删除成功！", Toast.LENGTH_SHORT).show();	
				// Each id in mDelList removes at most its first match. The iterator restarts for
				// each id, so every id is searched from the head.
				for(String item:mDelList){
					Iterator<WarningInfoItem> iteTemp = mSelectedWarnningInfoItemList.iterator();
					while(iteTemp.hasNext()){
						WarningInfoItem found = iteTemp.next();
						if(found.id.equals(item)){
							iteTemp.remove();
							mWarnningInfoItemList.remove(found);
							break;
						}
					}
				}
				mDelList.clear();
				// A deleted alarm also leaves the full list when a camera filter is shown.
				if(mSelectedWarnningInfoItemList!=null&&mSelectedWarnningInfoItemList.size() > 0){//清空所有已选择状态
					for(WarningInfoItem item:mSelectedWarnningInfoItemList){
						item.isSelected = false;
					}
				}else{
					// An empty view after deletion brings back the empty-state text.
					tv_no_warning.setVisibility(View.VISIBLE);
				}
				warnningListViewAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}	
	};
	
	public WarningFragment() {
		
	}
	/**
	 * mContext is set by this constructor, or from the activity when the view is created without
	 * it. The DB helper and the toasts rely on it.
	 */
	public WarningFragment(Context context) {
		this.mContext=context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView =inflater.inflate(R.layout.warnning_fragment, container, false);
		findViewsById(rootView);
		// Has to run before init, which hands mContext to DBHelper.
		if(mContext == null){
			mContext = getActivity();
		}
		init();
		setViewClickListeners();
		return rootView;
	}
	
	private void findViewsById(View rootView){
		view_mask = rootView.findViewById(R.id.view_mask);
		img_slid = (ImageView) rootView.findViewById(R.id.img_slid_common);
		iv_arrow_down = (ImageView) rootView.findViewById(R.id.iv_arrow_down);
		delete_btn = (ImageButton) rootView.findViewById(R.id.delete_btn);
		all_check_cb = (CheckBox) rootView.findViewById(R.id.all_check_cb);
		ll_btns = (LinearLayout) rootView.findViewById(R.id.ll_btns);
		ll_camera_name = (RelativeLayout) rootView.findViewById(R.id.ll_camera_name);
		btn_cancel =(Button) rootView.findViewById(R.id.btn_cancel);
		btn_ok = (Button) rootView.findViewById(R.id.btn_ok);
		tv_camera_name = (TextView) rootView.findViewById(R.id.tv_camera_name);
		lv_cameraName = (ListView) rootView.findViewById(R.id.lv_cameraName);
		lv_warnning = (RefreshListView) rootView.findViewById(R.id.warnning_listview);
		tv_no_warning = (TextView) rootView.findViewById(R.id.tv_no_warning);
	}
	
	/**
	 * Registers mHandler and fires the fetch before the lists and adapters exist, so the handler
	 * relies on the reply arriving after init has returned.
	 */
	private void init(){
		ll_btns.setVisibility(View.GONE);
		all_check_cb.setVisibility(View.GONE);
		lv_cameraName.setVisibility(View.GONE);
		view_mask.setVisibility(View.GONE);
		lv_warnning.setOnRefreshListener(WarningFragment.this);
		// Only pull-to-refresh is used; paging via more() does nothing.
		lv_warnning.removeFootView();
		dbHelper = new DBHelper(mContext);
		KeylibCloudInterface.getInstance().setWarningHandler(mHandler);
		KeylibCloudInterface.getInstance().getAlarmInfo(HiCloudInterface.getInstance().getLoginName(), "");
		// The dialog stays up until the handler gets the fetch reply, success or failure.
		waitDialog =new WaitDialog(getActivity(), R.style.dialog_style, new CallBackInterface() {
			
			@Override
			public void notifyReceivedMsg(String str) {
				
			}
		});
		waitDialog.setTextTip(R.string.getwarning_wait);
		waitDialog.show();
		camareNameList = new ArrayList<String>();
		camareNameList.add("全部摄像头");
		mWarnningInfoItemList = new ArrayList<WarningInfoItem>();
		cameraNameListViewAdapter = new CameraNameViewAdapter(getActivity(), camareNameList);
		lv_cameraName.setAdapter(cameraNameListViewAdapter);
		
		// Both fields share one empty list until the first result arrives.
		mSelectedWarnningInfoItemList = mWarnningInfoItemList;
		warnningListViewAdapter = new WarningViewAdapter(getActivity(), mSelectedWarnningInfoItemList);
		lv_warnning.setAdapter(warnningListViewAdapter);
	}
	
	private void setViewClickListeners(){
		// Toggles the dropdown, its mask and the arrow icon together so they never disagree.
		ll_camera_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(lv_cameraName.getVisibility() == View.GONE ){
					lv_cameraName.setVisibility(View.VISIBLE);
					view_mask.setVisibility(View.VISIBLE);
					iv_arrow_down.setBackgroundResource(R.drawable.arrow_up);
				}else{
					lv_cameraName.setVisibility(View.GONE);
					view_mask.setVisibility(View.GONE);
					iv_arrow_down.setBackgroundResource(R.drawable.arrow_down);
				}
			}
		});
		
		img_slid.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 ((SlidFragActivity)getActivity()).toggle();
			}
		});
		
		delete_btn.setOnClickListener(new OnClickListener() {//删除按钮点击事件
			
			@Override
			public void onClick(View v) {
				isDelMode = true;
				delete_btn.setVisibility(View.GONE);
				all_check_cb.setVisibility(View.VISIBLE);
				ll_btns.setVisibility(View.VISIBLE);
				warnningListViewAdapter.setDelMode(true);
				warnningListViewAdapter.notifyDataSetChanged();
			}
		});
		
		// Also fires when code calls setChecked and the state changes, so cancel and OK clearing
		// the box also unselect every shown row.
		all_check_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(all_check_cb.isChecked()){
					// Only the shown list is touched, so with a camera filter, alarms of other
					// cameras keep their selection.
					for(WarningInfoItem item:mSelectedWarnningInfoItemList){
						item.isSelected = true;
					}
					warnningListViewAdapter.notifyDataSetChanged();
				}else{
					for(WarningInfoItem item:mSelectedWarnningInfoItemList){
						item.isSelected = false;
					}
					warnningListViewAdapter.notifyDataSetChanged();
				}
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {//取消按钮点击事件
			
			@Override
			public void onClick(View v) {
				isDelMode = false;
				delete_btn.setVisibility(View.VISIBLE);
				all_check_cb.setVisibility(View.GONE);
				ll_btns.setVisibility(View.GONE);
				all_check_cb.setChecked(false);
				warnningListViewAdapter.setDelMode(false);
				// Walks the full list, which covers any filtered view too, since filtered lists
				// hold the same item objects.
				for(WarningInfoItem item:mWarnningInfoItemList){
					item.isSelected = false;
				}
				warnningListViewAdapter.notifyDataSetChanged();	
			}
		});
		
		btn_ok.setOnClickListener(new OnClickListener() {//确定按钮点击事件
			
			@Override
			public void onClick(View v) {
				isDelMode = false;
				delete_btn.setVisibility(View.VISIBLE);
				all_check_cb.setVisibility(View.GONE);
				ll_btns.setVisibility(View.GONE);
				warnningListViewAdapter.setDelMode(false);
				warnningListViewAdapter.notifyDataSetChanged();	
				// Builds a comma-separated id string, e.g. selected ids 7 and 9 give "7,9," and
				// then "7,9" after the trailing comma is cut.
				String deleteID = "";
				mDelList = new ArrayList<String>();
				for(int i= 0; i< mSelectedWarnningInfoItemList.size() ; i++){//拼接要删除的ID
					if(mSelectedWarnningInfoItemList.get(i).isSelected){
						Log.v("aaaa", "selectedID = " + i);
						deleteID += mSelectedWarnningInfoItemList.get(i).id + ",";	
						mDelList.add(mSelectedWarnningInfoItemList.get(i).id);
					}
				}
				// With nothing selected no request is sent and no dialog shown, but delete mode
				// has already ended.
				if(deleteID==null || deleteID.length()<=0){
					return;
				}
				deleteID = deleteID.substring(0, deleteID.length() -1);
				waitDialog =new WaitDialog(getActivity(), R.style.dialog_style, new CallBackInterface() {
					
					@Override
					public void notifyReceivedMsg(String str) {
						
					}
				});
				waitDialog.setTextTip(R.string.delwarning_wait);
				waitDialog.show();
				// Selection is cleared before the reply, so the handler relies only on mDelList to
				// know what to remove.
				all_check_cb.setChecked(false);
				for(WarningInfoItem item:mSelectedWarnningInfoItemList){
					item.isSelected = false;
				}
				KeylibCloudInterface.getInstance().delAlarmInfo(HiCloudInterface.getInstance().getLoginName(), deleteID);
			}
		});
		
		lv_warnning.setOnItemClickListener(new OnItemClickListener() {//告警项点击事件

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position 0 belongs to the list's header row, so data index is position minus 1,
				// e.g. position 3 opens item 2.
				if(arg2==0){
					return;
				}
				int pos = arg2 -1;
				if(isDelMode){
					view_mask.setVisibility(View.GONE);
					lv_cameraName.setVisibility(View.GONE);
					// Normally true whenever isDelMode is, since both are set together.
					if(warnningListViewAdapter.getDelMode()){
						if(mSelectedWarnningInfoItemList.get(pos).isSelected){
							mSelectedWarnningInfoItemList.get(pos).isSelected = false;
						}else{
							mSelectedWarnningInfoItemList.get(pos).isSelected = true;
						}
					}else{
						mSelectedWarnningInfoItemList.get(pos).isRead = true;
					}
					warnningListViewAdapter.notifyDataSetChanged();
				}else{
					// Opening an alarm marks it read in memory and stores its id in the local DB,
					// which isReaded checks after each later fetch.
					mSelectedWarnningInfoItemList.get(pos).isRead = true;
					WarningInfoItem warningInfo = mSelectedWarnningInfoItemList.get(pos);
					Intent it = new Intent(getActivity(),WarningDetailActivity.class);
					it.putExtra("warningInfo", warningInfo);
					startActivity(it);
					ContentValues values = new ContentValues();
					values.put("warningid", warningInfo.id);
					dbHelper.insert(values);
				}
			}
		});
		
		lv_warnning.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Same entry into delete mode as the delete button, from any row, header included.
				isDelMode = true;
				delete_btn.setVisibility(View.GONE);
				all_check_cb.setVisibility(View.VISIBLE);
				ll_btns.setVisibility(View.VISIBLE);
				warnningListViewAdapter.setDelMode(true);
				warnningListViewAdapter.notifyDataSetChanged();	
				// Consumed, so the press does not also tick the row as an item click.
				return true;
			}
		});
		
		lv_cameraName.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The dropdown has no header, so arg2 indexes camareNameList directly; index 0 is
				// the all-cameras entry.
				selectedCameraName = camareNameList.get(arg2);
				iv_arrow_down.setBackgroundResource(R.drawable.arrow_down);
				view_mask.setVisibility(View.GONE);
				lv_cameraName.setVisibility(View.GONE);
			    // "全部摄像头" reuses the full list itself. Any other name builds a new filtered list.
			    if(selectedCameraName.equals("全部摄像头")){
			    	mSelectedWarnningInfoItemList = mWarnningInfoItemList;
			    }else{
			    	mSelectedWarnningInfoItemList =new ArrayList<WarningInfoItem>();
			    	for(WarningInfoItem item:mWarnningInfoItemList){
			    		if(item.cameraName.equals(selectedCameraName)){
			    		   mSelectedWarnningInfoItemList.add(item);
			    		}
			    	}
			    }
			    // Sorting keeps newest first; only a non-empty result hides the empty-state text
			    // here.
			    if(mSelectedWarnningInfoItemList != null && mSelectedWarnningInfoItemList.size() > 0){
			    	Comparator comp = new SortComparator();
			        Collections.sort(mSelectedWarnningInfoItemList,comp);
			    	tv_no_warning.setVisibility(View.GONE);
			    }
			    warnningListViewAdapter.setItemList(mSelectedWarnningInfoItemList);
				warnningListViewAdapter.notifyDataSetChanged();
				tv_camera_name.setText(selectedCameraName);
			}
		});
		
		// Closes the dropdown without changing the current filter.
		view_mask.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_arrow_down.setBackgroundResource(R.drawable.arrow_down);
				view_mask.setVisibility(View.GONE);
				lv_cameraName.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Orders newest first, so a larger timestamp sorts earlier. Every timestamp must parse as a
	 * whole number; null or other text throws.
	 */
	public class SortComparator implements Comparator{

		@Override
		public int compare(Object lhs, Object rhs) {
			WarningInfoItem a = (WarningInfoItem)lhs;
			WarningInfoItem b = (WarningInfoItem)rhs;
			// Arguments are swapped for descending order, e.g. timestamps 200 and 100 give
			// Long.compare(100, 200) = -1, so 200 sorts first.
			return Long.compare(Long.parseLong(b.timestamp), Long.parseLong(a.timestamp));
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Redraws rows on return from the detail screen, so an alarm just opened shows as read.
		warnningListViewAdapter.notifyDataSetChanged();
	}
	@Override
	public Object refreshing() {
		// Returns the blocking fetch result directly instead of going through mHandler.
		return KeylibCloudInterface.getInstance().getAlarmInfoBlock(HiCloudInterface.getInstance().getLoginName(), "");
	}
	@SuppressWarnings("unchecked")
	@Override
	public void refreshed(Object obj) {
		// Repeats the handler's success path, and also resets the dropdown title and shows the
		// empty-state text when the result is empty.
		if(null != obj){	
			mWarnningInfoItemList = (ArrayList<WarningInfoItem>) obj;
			Comparator comp = new SortComparator();
	        Collections.sort(mWarnningInfoItemList,comp);
	        for(WarningInfoItem item:mWarnningInfoItemList){//更新已读状态
	        	boolean readed = isReaded(item.id); 
	        	if(readed){
	        		item.isRead = true;
	        	}
	        }
			camareNameList.clear();
			camareNameList.add("全部摄像头");
			for(int i =0;i<mWarnningInfoItemList.size();i++){
				String camName = mWarnningInfoItemList.get(i).cameraName;
				if(!camareNameList.contains(camName)){
					camareNameList.add(camName);
				}
			}
			cameraNameListViewAdapter.notifyDataSetChanged();
			mSelectedWarnningInfoItemList =  mWarnningInfoItemList;
			warnningListViewAdapter.setItemList(mSelectedWarnningInfoItemList);
			if(mSelectedWarnningInfoItemList != null && mSelectedWarnningInfoItemList.size() > 0){
				tv_no_warning.setVisibility(View.GONE);
			}else{
				tv_no_warning.setVisibility(View.VISIBLE);
			}
			tv_camera_name.setText("全部摄像头");
			warnningListViewAdapter.notifyDataSetChanged();		
		}else{
			// Same failure handling as the handler: empty the lists, show the empty text and a
			// toast.
			if(mWarnningInfoItemList != null){
				mWarnningInfoItemList.clear();	
			}
			if(mSelectedWarnningInfoItemList != null){
				mSelectedWarnningInfoItemList.clear();	
			}
			warnningListViewAdapter.notifyDataSetChanged();
			tv_no_warning.setVisibility(View.VISIBLE);
			ToastCustom.makeText(mContext, "获取告警信息失败，请检查网络！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void more() {
	}
	
	/**
	 * True when the local DB holds at least one row for the id. Each call builds a new DBHelper
	 * and stores it in the field, so a fetch of n alarms creates n helpers.
	 */
	private boolean isReaded(String id){
		boolean read = false;
		List<String> list = new ArrayList<String>();
		dbHelper = new DBHelper(mContext);
		Cursor c = dbHelper.queryId(id);
		while (c.moveToNext()) {
			String warningid = c.getString(c.getColumnIndex("warningid"));
			list.add(warningid);
		}
		c.close();
		if(list.size()>0){
			read = true;
		}
		return read;
	}
}
