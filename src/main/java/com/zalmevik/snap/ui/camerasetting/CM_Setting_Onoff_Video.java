/*
 * Shows and edits one camera time schedule, the video one or the power on/off one, as chosen by
 * the "type" extra, with the schedule data held statically in DateSpan. onCreate shows a wait
 * dialog and asks InterfaceToCamera for the current schedule. MyHandler takes that reply, loads it
 * into DateSpan and rebuilds the list. Toggle changes and saves from CM_Setting_Time report to
 * mhandler, which closes dialogs, rolls back a rejected toggle and forwards a success to chandler.
 */
package com.zalmevik.snap.ui.camerasetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.Interface.InterfaceToCamera;
import com.zalmevik.snap.R;
import com.zalmevik.snap.utils.DateSpan;
import com.zalmevik.snap.utils.DateSpanAdapter;
import com.zalmevik.snap.utils.MyToggleButton;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

public class CM_Setting_Onoff_Video extends Activity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	private ImageView img_onoff_back, iv_camera_add;
	private MyToggleButton togglebtn;
	private TextView iv_camera_ontime_onoff, text_content, tv_camera_ontime_onoff;
	private ListView lv_camera_ontime_onoff;
	private DateSpanAdapter adapter;
	/**
	 * Static, set through setHandler; it must be set before a success reply reaches mhandler.
	 */
	private static Handler chandler;
	private CallBackInterface mCallBackInterface;
	private String type, ukey;
	private Context mContext;
	private WaitDialog setDialog, devDialog;
	/**
	 * True from a toggle click until mhandler handles a 98/145 reply or a timeout, so only a
	 * rejected toggle is rolled back.
	 */
	private boolean switchPending;

	/**
	 * The what of the message sent to chandler: arg1 is the switch state as 1 or 0, and obj is the
	 * type string.
	 */
	public static final int SWITCH_STATE = 77;
	public static final int ERROR_PPPP_SUCCESSFUL = 0;
	private final String TAG = "CM_Camera_OnoffSet";

	/**
	 * @param mhandler
	 *            the handler to set
	 */
	public static void setHandler(Handler mhandler) {
		chandler = mhandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.cm_setting_onoff_video);
		// Saves made in CM_Setting_Time report to mhandler, so their result codes go through the
		// same handling as the toggle.
		CM_Setting_Time.setHandler(mhandler);
		initForm();
		setOnClickListener();

		type = getIntent().getStringExtra("type");
		ukey = getIntent().getStringExtra("ukey");
		DateSpan.setUkey(ukey);
		initList();

		setDialog = new WaitDialog(mContext, R.style.dialog_style,
				mCallBackInterface);
		setDialog.setTextTip(R.string.camerasetting_wait_devinfo);

		adapter = new DateSpanAdapter(mContext, type);
		lv_camera_ontime_onoff.setAdapter(adapter);

		devDialog = new WaitDialog(mContext, R.style.dialog_style,
				mCallBackInterface);
		devDialog.setTextTip(R.string.camerasetting_wait_devinfo);
		// Stays up until MyHandler gets a reply or a timeout, or until mhandler gets any message.
		devDialog.show();

		InterfaceToCamera interfaceToCamera = InterfaceToCamera.getInstance();
		// Camera read replies go to MyHandler, not to mhandler.
		interfaceToCamera.setHandler(handler);
		if (type.equals("video")) {
			interfaceToCamera.startCam(99, null);
		} else if (type.equals("onoff")) {
			interfaceToCamera.startCam(151, null);
		}
	}

	/**
	 * A type other than "video" or "onoff" leaves the layout's labels as they are, and onCreate
	 * then sends no read request.
	 */
	private void initList() {
		if (type.equals("video")) {
			iv_camera_ontime_onoff.setText(getResources().getString(
					R.string.camera_setting_videoTypeset));
			text_content.setText(getResources().getString(
					R.string.camera_setting_videoTypeswitch));
			tv_camera_ontime_onoff.setText(getResources().getString(
					R.string.camera_setting_videoTime));
		} else if (type.equals("onoff")) {
			iv_camera_ontime_onoff.setText(getResources().getString(
					R.string.camera_setting_ontime_onoff));
			text_content.setText(getResources()
					.getString(R.string.camera_onoff));
			tv_camera_ontime_onoff.setText(getResources().getString(
					R.string.camera_settime));
		}
	}

	private void setOnClickListener() {
		iv_camera_add.setOnClickListener(this);
		img_onoff_back.setOnClickListener(this);
		togglebtn.setOnClickListener(this);
		iv_camera_ontime_onoff.setOnClickListener(this);
		lv_camera_ontime_onoff.setOnItemLongClickListener(this);
		lv_camera_ontime_onoff.setOnItemClickListener(this);
	}

	private void initForm() {
		img_onoff_back = (ImageView) findViewById(R.id.img_onoff_back);
		iv_camera_add = (ImageView) findViewById(R.id.iv_camera_ontime_add);
		togglebtn = (MyToggleButton) findViewById(R.id.ontime_togglebtn);
		iv_camera_ontime_onoff = (TextView) findViewById(R.id.iv_camera_ontime_onoff);
		text_content = (TextView) findViewById(R.id.text_content);
		tv_camera_ontime_onoff = (TextView) findViewById(R.id.tv_camera_ontime_onoff);
		lv_camera_ontime_onoff = (ListView) findViewById(R.id.lv_camera_ontime_onoff);
		mCallBackInterface = new CallBackInterface() {

			@Override
			public void notifyReceivedMsg(String str_CallBack) {
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title text works as a second back button.
		case R.id.iv_camera_ontime_onoff:
		case R.id.img_onoff_back:
			this.finish();
			break;
		case R.id.ontime_togglebtn:
			// The switch is flipped before the request is sent, and mhandler flips it back if the
			// camera rejects the change.
			togglebtn.setChecked(!togglebtn.Checked());
			setDialog.show();

			switchPending = true;
			DateSpan.setSwitch(mContext, togglebtn.Checked(), type, mhandler);
			adapter.notifyDataSetChanged();
			break;
		case R.id.iv_camera_ontime_add:
			Intent intent = new Intent();
			intent.putExtra("type", type);
			intent.putExtra("ukey", ukey);
			intent.setClass(CM_Setting_Onoff_Video.this, CM_Setting_Time.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// On yes, Remove is given MyHandler, and a REFRESH_LIST message to mhandler redraws the
		// list and closes any open wait dialog.
		new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("确定要删除该时间区间吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DateSpan.Remove(mContext, position, type, handler);
						mhandler.sendEmptyMessage(DateSpan.REFRESH_LIST);
					}
				}).setNegativeButton("否", null).show();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		// With index, CM_Setting_Time gets the tapped position, while the add button sends the
		// same extras without it.
		intent.putExtra("index", position);
		intent.putExtra("ukey", ukey);
		intent.setClass(CM_Setting_Onoff_Video.this, CM_Setting_Time.class);
		startActivity(intent);
	}

	/**
	 * Handles change results, list refreshes and timeouts, and every message first closes both
	 * wait dialogs.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (setDialog.isShowing()) {
				setDialog.dismiss();
			}
			if (devDialog.isShowing()) {
				devDialog.dismiss();
			}

			// When arg2 carries the rescue state, it overrides what, so there is only a toast,
			// with no rollback or forwarding, and switchPending stays set.
			if (msg.arg2 == InterfaceToCamera.ERROR_PPPP_CAMERA_ON_RESCUE_STATE) {
				Toast.makeText(mContext,
						getResources().getString(R.string.camera_rescure_state),
						Toast.LENGTH_SHORT).show();
			} else {
				switch (msg.what) {
				case InterfaceToCamera.STOP_THREAD:
					switchPending = false;
					Toast.makeText(CM_Setting_Onoff_Video.this,
							getResources().getString(R.string.login_time_out),
							Toast.LENGTH_SHORT).show();

					break;
				case 98:
				case 145:
					// arg1 is the result code, and only 0 counts as success.
					int resultCode = msg.arg1;
					switch (resultCode) {
					case ERROR_PPPP_SUCCESSFUL:
						// sendMessage on chandler retargets the message, so it reaches chandler
						// even though it was obtained from MyHandler.
						Message xmsg = handler.obtainMessage();
						// For example, if the switch is left on after a successful onoff change,
						// the message sends arg1 1 and obj "onoff".
						xmsg.arg1 = togglebtn.Checked() ? 1 : 0;
						xmsg.obj = type;
						xmsg.what = SWITCH_STATE;
						chandler.sendMessage(xmsg);

						Toast.makeText(CM_Setting_Onoff_Video.this, "设置成功",
								Toast.LENGTH_SHORT).show();
						break;
					default:
						// Only a rejected toggle is undone, not a rejected schedule save from
						// CM_Setting_Time; DateSpan.setSwitch had stored the rejected state too.
						if (switchPending) {
							togglebtn.setChecked(!togglebtn.Checked());
							if (type.equals("onoff")) {
								DateSpan.switch_onoff = togglebtn.Checked();
							} else if (type.equals("video")) {
								DateSpan.switch_videoType = togglebtn.Checked();
							}
						}
						break;
					}
					// Cleared on both outcomes, so a later schedule-save failure is not taken for
					// a toggle failure.
					switchPending = false;
					break;
				case DateSpan.REFRESH_LIST:
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}
	};

	public class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			if (devDialog.isShowing()) {
				devDialog.dismiss();
			}

			if (msg.arg2 == InterfaceToCamera.ERROR_PPPP_CAMERA_ON_RESCUE_STATE) {
				Toast.makeText(mContext,
						getResources().getString(R.string.camera_rescure_state),
						Toast.LENGTH_SHORT).show();
			} else {
				switch (msg.what) {
				case InterfaceToCamera.STOP_THREAD:
					devDialog.dismiss();
					Toast.makeText(CM_Setting_Onoff_Video.this,
							getResources().getString(R.string.login_time_out),
							Toast.LENGTH_SHORT).show();
					break;
				case 99:
				case 151:
					String res = new String((String) msg.obj);
					Log.i(TAG, "收到的开关机数据---" + res);
					// A "-1" reply turns the switch off and leaves the current list unchanged.
					if (res.equals("-1")) {
						togglebtn.setChecked(false);
						return;
					}
					// setData parses the reply into DateSpan's static state for this type, and the
					// switch is then read back from it.
					DateSpan.setData(res, type);
					if (type.equals("onoff")) {
						togglebtn.setChecked(DateSpan.switch_onoff);
					} else if (type.equals("video")) {
						togglebtn.setChecked(DateSpan.switch_videoType);
					}
					// Replacing the adapter rather than notifying it rebuilds the list from the
					// data just parsed.
					adapter = new DateSpanAdapter(mContext, type);
					lv_camera_ontime_onoff.setAdapter(adapter);

					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Field initialisers run before onCreate, so both handlers already exist when onCreate
	 * registers them.
	 */
	MyHandler handler = new MyHandler();
}
