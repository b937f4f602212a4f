/*
 * Shows a camera's name, taken from the launching intent, and lets the current user cancel their
 * link to that camera. The back arrow and the title both just close the screen. Either cancel view
 * opens the confirmation dialog at the bottom of the screen, stretched to the display width. When
 * that dialog reports success, the main fragment's refresh flags are raised and this screen
 * closes.
 */
package com.zalmevik.snap.ui.camerasetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.snap.R;
import com.zalmevik.snap.entity.RefreshActivityListener;
import com.zalmevik.snap.ui.CM_mainFragment;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

/**
 * Detail screen for cancelling a camera link. Both cancel views open a CM_Dialog_CameraUbind with
 * type 1, which in that dialog selects guestcancelaccredit.
 */
public class CM_Camera_Setting_auth extends Activity implements View.OnClickListener {
	private final String TAG = CM_Camera_Setting_auth.class.getSimpleName();
	private String devId = "";
	private String mCamName = "";
	private String ukey = "";	// 当前用户的uKey
	private WaitDialog waitDialog;
	private TextView tv_resetguide_title;
	// 删除关注
	private TextView tv_camera_cancel_auth;
	// 取消关注
	private ImageView iv_camera_cancel_auth;
	
	private RefreshActivityListener refreshActivityListener;
	
	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.cm_camera_setting_auth);

		// Init must run before setOnClick, because setOnClick registers listeners on the views
		// that Init looks up; swapping the two throws a NullPointerException.
		Init();
		setOnClick();
		
		Intent inent = getIntent();
		
		// devId is handed to the dialog as the camera to act on. If the intent lacks the extra, it
		// becomes null rather than keeping the empty default.
		devId = inent.getStringExtra("devId");
		ukey = inent.getStringExtra("ukey");
		
		this.tv_resetguide_title.setText(inent.getStringExtra("devName"));
	}
	
	private void setOnClick() {
		tv_camera_cancel_auth.setOnClickListener(this);
		iv_camera_cancel_auth.setOnClickListener(this);
		findViewById(R.id.img_register_back).setOnClickListener(this);
		tv_resetguide_title.setOnClickListener(this);
	}
	
	private void Init() {
		tv_camera_cancel_auth = (TextView) findViewById(R.id.tv_camera_cancel_auth);
		iv_camera_cancel_auth = (ImageView) findViewById(R.id.iv_camera_cancel_auth);
		tv_resetguide_title = (TextView) findViewById(R.id.tv_resetguide_title);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_register_back:
		case R.id.tv_resetguide_title:
			finish();
			break;
		case R.id.iv_camera_cancel_auth:
		case R.id.tv_camera_cancel_auth:
			// The callback is invoked only when the cloud call returns 0, and it runs on the
			// dialog's background thread, not the UI thread.
			final CM_Dialog_CameraUbind cameraDelAccredit = new CM_Dialog_CameraUbind(CM_Camera_Setting_auth.this, R.style.dialog_style, devId,1,new CallBackInterface() {
				
				@Override
				public void notifyReceivedMsg(String msg) {
					CM_mainFragment.setTotalRefresh(true);
					CM_mainFragment.setOnStartRefresh(true);
					finish();
				}
			});
			cameraDelAccredit.getWindow().setGravity(Gravity.BOTTOM);
			cameraDelAccredit.show();
			WindowManager nwindowManager = getWindowManager();
            Display ndisplay = nwindowManager.getDefaultDisplay();
            android.view.WindowManager.LayoutParams nlp = cameraDelAccredit.getWindow()
                            .getAttributes();
            // Copying the display width into the window attributes after show() makes the dialog
            // span the whole screen width.
            nlp.width = ndisplay.getWidth();
            cameraDelAccredit.getWindow().setAttributes(nlp);
		default:
			break;
		}
	}
	
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};
}
