/*
 * Shows the cameras held in WifiUtil.camList as a checkable list, lets the user pick which ones to
 * configure, and then tracks and displays each camera's configuration and bind outcome. The screen
 * runs in two phases kept in the static camare_list_state. In CONNECT_BEFORE, taps toggle rows,
 * and the main button copies the checked rows into WifiUtil.checkedCamList with state WAIT and
 * opens the Wi-Fi settings dialog. When that dialog calls refreshActivityListener with true, the
 * phase becomes CONNECT_AFTER, the rows are rebuilt from checkedCamList, and a BindCamera run
 * starts with this handler. Handler messages refresh the rows and finally relabel the button,
 * whose text then decides whether the next tap opens the main screen or the reset guide.
 */
package com.zalmevik.snap.bindDevice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.R;
import com.zalmevik.snap.common.CommonFunction;
import com.zalmevik.snap.common.CommonFunction.CONFIGURATION_STATE;
import com.zalmevik.snap.common.SlidFragActivity;
import com.zalmevik.snap.entity.DataReportBO;
import com.zalmevik.snap.entity.RefreshActivityListener;
import com.zalmevik.snap.ui.CM_mainFragment;
import com.zalmevik.snap.utils.BindCamera;
import com.zalmevik.snap.wifi.CallBackInterface;
import com.zalmevik.snap.wifi.WifiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CA_ConfigCamera extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private RelativeLayout rl_img_back;
	Button btnWifiSetting;

	private static final String TAG = "CA_ConfigCamera";
	/**
	 * Number of rows currently checked. It starts at the row count in initCameraList because every
	 * row begins checked, and it gates the main button in onItemClick.
	 */
	private int selectedCount = 0;
	/**
	 * Index into WifiUtil.checkedCamList that myCallBack reads the device id from; this class only
	 * ever sets it to 0.
	 */
	private int checkedPosition = 0;
	/**
	 * Static, so the rows outlive this Activity instance; initCameraList and refreshActivity
	 * replace it with a new list rather than clearing it. Each row maps tx_find_camera_item_name
	 * and tx_find_camera_item_id to strings and checked to a Boolean.
	 */
	private static ArrayList<HashMap<String, Object>> mylist;
	private Context mContext;
	public static enum CAMERA_LIST_STATE {
		CONNECT_BEFORE, CONNECT_AFTER
	};

	/**
	 * Public and static, so it survives between instances; onCreate resets it to CONNECT_BEFORE
	 * before initCameraList, which fills rows only in that phase.
	 */
	public static CAMERA_LIST_STATE camare_list_state = CAMERA_LIST_STATE.CONNECT_BEFORE;
	static MyAdapter myAdapter;
	ListView lv_find_ac;
	private TextView tv_seeDeviceID;
	/**
	 * Set true once the handler receives a final success or failure message. From then on, getView
	 * shows any state other than SUCCESS or BINDED as failed.
	 */
	private boolean isBind = false;
	/**
	 * Semicolon-joined list of checked SSIDs, used only for the log line in onClick. For example,
	 * SSIDs A and B give A;B; and unchecking A leaves B;.
	 */
	private String checkedCameras="";
	private RefreshActivityListener refreshActivityListener;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ca_configcamera);
		checkedPosition = 0;
		mContext = this;
		// findView must run first because initCameraList sets the adapter on lv_find_ac.
		findView();
		camare_list_state = CAMERA_LIST_STATE.CONNECT_BEFORE;
		initCameraList();
		setListener();
	}

	private void setListener() {
		rl_img_back.setOnClickListener(this);
		btnWifiSetting.setOnClickListener(this);
		tv_seeDeviceID.setOnClickListener(this);
		refreshActivityListener =new RefreshActivityListener() {
			
			@Override
			public void refreshActivity(Boolean isOK) {
				// A false result does nothing, leaving the screen in CONNECT_BEFORE so the user
				// can press the button again.
				if(isOK){
					camare_list_state=CAMERA_LIST_STATE.CONNECT_AFTER;
					// Rows are rebuilt from checkedCamList in the same order, so getView can read
					// a row's state from checkedCamList at the same position.
					mylist = new ArrayList<HashMap<String,Object>>();  
				      for(int i=0;i<WifiUtil.checkedCamList.size();i++){
				        HashMap<String,Object> map = new HashMap<String,Object>();  
				        // Names are renumbered from 1 over the checked cameras only, so the second
				        // checked camera gets index 2 even if it was the fifth row before.
				        map.put("tx_find_camera_item_name", "摄像头"+(i+1));          
				        map.put("tx_find_camera_item_id", WifiUtil.checkedCamList.get(i).get("tx_find_camera_item_id"));
				        map.put("checked",true);  
				        mylist.add(map);  
				      }
				      myAdapter.notifyDataSetChanged();
				      // Configuration starts only after the dialog reports success. The button
				      // stays disabled until the handler gets message 2, 3 or 21.
				      bindCamera = new BindCamera(
								mContext, handler);
						bindCamera.registerWifiReceiver();
						bindCamera.configCam();
						btnWifiSetting.setEnabled(false);
						btnWifiSetting.setBackgroundResource(R.drawable.button_blue_disable);
				}
			}	
		};
	}

	/**
	 * set for ac list view
	 */
	private void initCameraList() {
		// Clearing the shared checked list drops states left from an earlier run; it is refilled
		// only when the main button is pressed.
		WifiUtil.checkedCamList.clear();
		mylist = new ArrayList<HashMap<String, Object>>();
		if (camare_list_state == CAMERA_LIST_STATE.CONNECT_BEFORE) {
			for (int i = 0; i < WifiUtil.camList.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("tx_find_camera_item_name", "摄像头" + (i + 1));
				map.put("tx_find_camera_item_id", WifiUtil.camList.get(i).SSID);
				map.put("checked", true);
				mylist.add(map);
				checkedCameras=checkedCameras+WifiUtil.camList.get(i).SSID+";";
			}
		} 

		// The adapter is built after mylist is filled because its constructor reads mylist's size.
		myAdapter = new MyAdapter(CA_ConfigCamera.this);
		lv_find_ac.setAdapter(myAdapter);
		lv_find_ac.setOnItemClickListener(this);
		// All rows start checked, so the count equals the row count; with no cameras it is 0.
		selectedCount = mylist.size();
	}

	private void findView() {
		rl_img_back = (RelativeLayout) findViewById(R.id.rl_img_back);
		lv_find_ac = (ListView) findViewById(R.id.lv_find_camera);
		btnWifiSetting = (Button) findViewById(R.id.btnWifiSetting);
		tv_seeDeviceID=(TextView) findViewById(R.id.tv_seeDeviceID);

	}

	/**
	 * Binds mylist rows to ca_list_find_item views. In CONNECT_BEFORE it shows the check icon; in
	 * CONNECT_AFTER it shows the row's configuration state from WifiUtil.checkedCamList.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		List<Boolean> mChecked;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mChecked = new ArrayList<Boolean>();
			for (int i = 0; i < mylist.size(); i++) {
				mChecked.add(false);
			}
		}

		@Override
		public int getCount() {

			return mylist.size();
		}

		@Override
		public Object getItem(int position) {
			return mylist.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The position doubles as the id, which onItemClick relies on when it indexes mylist
			// with id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// A recycled view keeps its ViewHolder in the tag, so the child lookups run only once
			// per inflated row.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.ca_list_find_item,
						null);
				holder.tx_find_camera_item_name = (TextView) convertView
						.findViewById(R.id.tx_find_camera_item_name);
				holder.tx_find_camera_item_id = (TextView) convertView
						.findViewById(R.id.tx_find_camera_item_id);
				holder.cb_find_camera_item = (ImageView) convertView
						.findViewById(R.id.cb_find_camera_item);
				holder.tv_find_camera_connect_state_success = (TextView) convertView
						.findViewById(R.id.tv_find_camera_connect_state_success);
				holder.tv_find_camera_connect_state_sended = (TextView) convertView
						.findViewById(R.id.tv_find_camera_connect_state_sended);
				holder.tv_find_camera_connect_state_failed = (TextView) convertView
						.findViewById(R.id.tv_find_camera_connect_state_failed);
				holder.tv_find_camera_connect_state_wait = (TextView) convertView
						.findViewById(R.id.tv_find_camera_connect_state_wait);
				holder.pb_find_camera = (ProgressBar) convertView
						.findViewById(R.id.pb_find_camera);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tx_find_camera_item_name.setText(mylist.get(position)
					.get("tx_find_camera_item_name").toString());
			holder.tx_find_camera_item_id.setText(mylist.get(position)
					.get("tx_find_camera_item_id").toString());
			// Every indicator is hidden first because a recycled row may still show the indicator
			// of the row it displayed before; the branches below reveal at most one.
			holder.cb_find_camera_item.setVisibility(View.INVISIBLE);
			holder.pb_find_camera.setVisibility(View.INVISIBLE);
			holder.tv_find_camera_connect_state_success
					.setVisibility(View.INVISIBLE);
			holder.tv_find_camera_connect_state_sended
					.setVisibility(View.INVISIBLE);
			holder.tv_find_camera_connect_state_failed
					.setVisibility(View.INVISIBLE);
			holder.tv_find_camera_connect_state_wait
					.setVisibility(View.INVISIBLE);

			HashMap<String, Object> itemList = mylist.get(position);
			if (camare_list_state == CAMERA_LIST_STATE.CONNECT_BEFORE) {
				holder.cb_find_camera_item.setVisibility(View.VISIBLE);
				if (itemList.get("checked").equals(true)) {
					holder.cb_find_camera_item
							.setBackgroundResource(R.drawable.ico_checked);
				} else {
					holder.cb_find_camera_item
							.setBackgroundResource(R.drawable.ico_checked_not);
				}
			} else {

				// While the run is in progress, each state has its own indicator; FAILURE and
				// BINDED share the failed TextView and differ only in its text. A state matching
				// none of the six leaves the row with no indicator.
				if (!isBind) {

					if (WifiUtil.checkedCamList.get(position).get("state").equals(CONFIGURATION_STATE.WAIT)) {
						holder.tv_find_camera_connect_state_wait
								.setVisibility(View.VISIBLE);
					} else if (WifiUtil.checkedCamList.get(position).get("state").equals(CONFIGURATION_STATE.CONFIG)) {
						holder.pb_find_camera.setVisibility(View.VISIBLE);
					} else if (WifiUtil.checkedCamList.get(position).get("state").equals(CONFIGURATION_STATE.SUCCESS)) {
						holder.tv_find_camera_connect_state_success
								.setVisibility(View.VISIBLE);
					} else if (WifiUtil.checkedCamList.get(position).get("state").equals(CONFIGURATION_STATE.FAILURE)) {
						holder.tv_find_camera_connect_state_failed.setText(R.string.camera_connect_state_failed);
						holder.tv_find_camera_connect_state_failed
								.setVisibility(View.VISIBLE);
					} else if (WifiUtil.checkedCamList.get(position).get("state").equals(CONFIGURATION_STATE.BINDED)) {
						holder.tv_find_camera_connect_state_failed.setText(R.string.camera_connect_state_binded);
						holder.tv_find_camera_connect_state_failed
								.setVisibility(View.VISIBLE);
					} else if (WifiUtil.checkedCamList.get(position).get("state").equals(CONFIGURATION_STATE.SENDED)) {
						holder.tv_find_camera_connect_state_sended
								.setVisibility(View.VISIBLE);
					}
				} else {
					// After the run ends, anything not SUCCESS or BINDED, including WAIT or CONFIG
					// left unfinished, is shown as failed.
					if (WifiUtil.checkedCamList.get(position).get("state")
							.equals(CONFIGURATION_STATE.SUCCESS)) {
						holder.tv_find_camera_connect_state_success
								.setVisibility(View.VISIBLE);
					}else if (WifiUtil.checkedCamList.get(position).get("state")
							.equals(CONFIGURATION_STATE.BINDED)) {
						holder.tv_find_camera_connect_state_failed.setText(R.string.camera_connect_state_binded);
						holder.tv_find_camera_connect_state_failed
								.setVisibility(View.VISIBLE);
					} else {
						holder.tv_find_camera_connect_state_failed.setText(R.string.camera_connect_state_failed);
						holder.tv_find_camera_connect_state_failed
								.setVisibility(View.VISIBLE);
					}
				}
			}

			return convertView;
		}

	}

	private final class ViewHolder {
		public TextView tx_find_camera_item_name;
		public TextView tx_find_camera_item_id;
		public ImageView cb_find_camera_item;
		public TextView tv_find_camera_connect_state_success;
		public TextView tv_find_camera_connect_state_sended;
		public TextView tv_find_camera_connect_state_failed;
		public TextView tv_find_camera_connect_state_wait;
		public ProgressBar pb_find_camera;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// bindCamera is created only after the dialog reports success, so it may still be null
		// here.
		if (bindCamera != null) {
			bindCamera.stop();
		}
		handler=null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_img_back:
			finish();
			break;
		case R.id.btnWifiSetting:// 开始设置wifi
			// Only checked rows are copied, each starting in WAIT; this list is what the dialog,
			// BindCamera and getView work from afterwards.
			if (camare_list_state == CAMERA_LIST_STATE.CONNECT_BEFORE) {
				WifiUtil.checkedCamList.clear();
				for (int i = 0; i < mylist.size(); i++) {
					if ((Boolean)mylist.get(i).get("checked")) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("tx_find_camera_item_name", mylist.get(i)
								.get("tx_find_camera_item_name"));
						map.put("tx_find_camera_item_id", mylist.get(i)
								.get("tx_find_camera_item_id"));
						map.put("state", CONFIGURATION_STATE.WAIT);
						WifiUtil.checkedCamList.add(map);
					}
				}
				Log.i(TAG, "Checked CameraList is:[" + checkedCameras + "]");
				CA_Dialog_WifiSetting wifiSettingDialog = new CA_Dialog_WifiSetting(
						mContext, R.style.dialog_style, handler,refreshActivityListener);
				wifiSettingDialog.getWindow().setGravity(Gravity.BOTTOM);
				wifiSettingDialog.show();
				CommonFunction.setDialogWidth(CA_ConfigCamera.this,
						wifiSettingDialog);
			} else if (camare_list_state == CAMERA_LIST_STATE.CONNECT_AFTER) {
				// The button text doubles as the outcome: the handler sets camera_config_success
				// when at least one camera succeeded, otherwise retry. Any text other than the
				// success string therefore leads to the reset guide with bindtype auto.
				if(btnWifiSetting.getText().equals(getResources().getString(R.string.camera_config_success))){
					CM_mainFragment.setTotalRefresh(true);
					SlidFragActivity.isNewBind=true;
					Intent it=new Intent(mContext,SlidFragActivity.class);
					startActivity(it);
					finish();
				}else{
					Bundle bundle=new Bundle();
					bundle.putString("bindtype", "auto");
					Intent it=new Intent(CA_ConfigCamera.this,CA_ResetGuide_1.class);
					it.putExtras(bundle);
					startActivity(it);
					finish();
				}
			}
			break;
			// Works in both phases; it only opens the device-code screen and leaves this one on
			// the back stack.
			case R.id.tv_seeDeviceID:
				Intent it=new Intent(mContext,FindDeviceCodeActivity.class);
				startActivity(it);
				break;
		default:
			break;
		}
	}

	/**
   * 单击事件监听
   */
	@Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
	  // Toggling works only before configuration starts; in CONNECT_AFTER, taps are ignored.
	  if(camare_list_state.equals(CAMERA_LIST_STATE.CONNECT_BEFORE)){
		    // id equals position here because getItemId returns the position.
		    if(mylist.get((int) id).get("checked").equals(true)){
		      mylist.get((int) id).put("checked", false);
		      selectedCount--;
		      checkedCameras=checkedCameras.replace(mylist.get(position).get("tx_find_camera_item_id")+";", "");
		    }else{
		      mylist.get((int) id).put("checked", true);
		      selectedCount ++;
		      checkedCameras=checkedCameras+mylist.get(position).get("tx_find_camera_item_id")+";";
		    }
		    myAdapter.notifyDataSetChanged();
	      // The button is enabled exactly when at least one row is checked. For example,
	      // unchecking the last of two checked rows drops the count from 1 to 0 and disables it.
	      if(selectedCount==0){
	      	btnWifiSetting.setEnabled(false);
	      	btnWifiSetting.setBackgroundResource(R.drawable.button_blue_disable);
	      }else{
	    	  btnWifiSetting.setEnabled(true);
	    	  btnWifiSetting.setBackgroundResource(R.drawable.button_blue_selector);
	      }
	  }
  }

	private BindCamera bindCamera;

	/**
	 * Receives progress and result messages from BindCamera and the Wi-Fi dialog on the main
	 * thread, and updates the rows and the button.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BindCamera.MSG_INFO_CONNECT_CAMERA:
			case BindCamera.MSG_CONFIGING_CAMERA:
				myAdapter.notifyDataSetChanged();
				break;
			case BindCamera.MSG_SHOW_CAMERA_LIST_SUCCESS:
				Log.i(TAG,"BIND_SUCCESS");
				// isBind is set before notifyDataSetChanged so the rows redraw in their final
				// form.
				isBind = true;
				btnWifiSetting.setText(R.string.retry);
				// Retry is the default label and is replaced if any camera reached SUCCESS. For
				// example, states FAILURE and SUCCESS end with the success label, which onClick
				// then reads.
				for(int i=0;i<WifiUtil.checkedCamList.size();i++){
					if(WifiUtil.checkedCamList.get(i).get("state").equals(CONFIGURATION_STATE.SUCCESS)){
						btnWifiSetting.setText(R.string.camera_config_success);
					}
				}
				myAdapter.notifyDataSetChanged();
				btnWifiSetting.setEnabled(true);
				btnWifiSetting.setBackgroundResource(R.drawable.button_blue_selector);
				DataReportBO dataReportBO=new DataReportBO();
				dataReportBO.setEventType("bind");
				break;
			case CommonFunction.MSG_TYPE.BIND_FAIL:
			case BindCamera.MSG_SHOW_CAMERA_LIST_FAILED:
				Log.i(TAG,"BIND_FAIL");
				isBind = true;
				myAdapter.notifyDataSetChanged();
				btnWifiSetting.setText(R.string.retry);
				btnWifiSetting.setBackgroundResource(R.drawable.button_blue_selector);
				btnWifiSetting.setEnabled(true);
				break;
			case 11:
				Toast.makeText(mContext, R.string.connect_time_out,
						Toast.LENGTH_SHORT).show();
				break;
			case 13://检测摄像头超时
				// Marks every checked camera FAILURE, then posts BIND_FAIL so the failure branch
				// above redraws the rows and re-enables the button.
				for(int j=0;j<WifiUtil.checkedCamList.size();j++){
					WifiUtil.checkedCamList.get(j).put("state", CommonFunction.CONFIGURATION_STATE.FAILURE);
				}
				handler.sendEmptyMessage(CommonFunction.MSG_TYPE.BIND_FAIL);
				break;
			default:
				break;
			}
		};
	};

	HashMap<Integer, View> map = new HashMap<Integer, View>();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Stops a run in progress before the default back handling closes the screen.
			if (bindCamera != null) {
				bindCamera.stop();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private CallBackInterface myCallBack = new CallBackInterface() {
		@Override
		public void notifyReceivedMsg(String msg) {
			// Only a reply exactly 32 characters long is taken as a device uid, and only while
			// checkedPosition points inside checkedCamList; anything else is just logged.
			if (msg.length() == 32 && checkedPosition < WifiUtil.checkedCamList.size()) {
				Log.i(TAG,"received msg is " + msg);
				// checkedPosition stays 0 in this class, so the uid is paired with the first
				// checked camera's id.
				String devname = (String) WifiUtil.checkedCamList.get(checkedPosition).get("tx_find_camera_item_id");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", msg);
				map.put("devname", devname);
				WifiUtil.configedCamList_success.add(map);
				WifiUtil.endClient();
				// Removing any queued CONFIG_FAIL before sending CONFIG_SUCCESS keeps a pending
				// failure from arriving after the success.
				handler.removeMessages(CommonFunction.MSG_TYPE.CONFIG_FAIL);
				handler.sendEmptyMessage(CommonFunction.MSG_TYPE.CONFIG_SUCCESS);
			} else {
				Log.i(TAG,"无效回执信息:" + msg);
			}
		}
	};
}
