/*
 * Shows a rotating radar while SearchCamera looks for cameras, and reacts to the messages it sends
 * back. onCreate wires the views, shows the searching layout, starts the animation and then starts
 * SearchCamera with MyHandler. Message 22 marks the camera list as CONNECT_BEFORE and opens
 * CA_ConfigCamera; 23 and 8 show a toast and close the screen. The back key, the back image and
 * the title each stop the search before the screen leaves.
 */
package com.zalmevik.snap.bindDevice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.R;
import com.zalmevik.snap.utils.SearchCamera;
import com.zalmevik.snap.utils.ToastCustom;

public class CA_ScanWifi extends Activity implements View.OnClickListener {

	private static final String TAG = "CA_ScanWifi";
	private SearchCamera searchCamera;

	// 返回键
	private ImageView mBackButton,iv_radar_scan;
	private TextView tv_search_title;
	private RelativeLayout mRlSearch, mRlTip;
	private Context mContext;
	private MyHandler myHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_camera_scan_activity);
		mContext = CA_ScanWifi.this;
		findView();

		myHandler = new MyHandler();
		mRlSearch.setVisibility(View.VISIBLE);
		mRlTip.setVisibility(View.GONE);
		
		startAnimation();
		// The search reports back only through myHandler, so the handler is created before this
		// call.
		searchCamera = new SearchCamera(mContext, myHandler);
		searchCamera.start();
	}

	/**
	 * 
	 * 返回键处理：停止搜索摄像头
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 按下键盘上返回按钮
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Stops the search, then still returns the default handling, so the back key closes
			// the screen as usual.
			if (null != searchCamera) {
				searchCamera.stop();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * @description 开始雷达控件的旋转动画
	 */
	private void startAnimation() {
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Pivot values are pixels relative to the image, both set to half the display width; on a
		// 1080-pixel-wide display the image turns around the point (540, 540).
		Animation rotateAnimation = new RotateAnimation(0f, 360f, display.getWidth()/2, display.getWidth()/2);
		LinearInterpolator interpolator = new LinearInterpolator();
		rotateAnimation.setInterpolator(interpolator);
		// One full turn every 1500 ms at constant speed, repeated without end.
		rotateAnimation.setDuration(1500);
		rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
		iv_radar_scan.startAnimation(rotateAnimation);
	}

	/**
	 * 
	 * 初始化各控件
	 */
	private void findView() {
		mBackButton = (ImageView) findViewById(R.id.img_register_back);
		mBackButton.setOnClickListener(this);
		
		tv_search_title = (TextView)findViewById(R.id.tv_search_title);
		tv_search_title.setOnClickListener(this);

		mRlSearch = (RelativeLayout) findViewById(R.id.rl_searching);
		mRlTip = (RelativeLayout) findViewById(R.id.rl_tip);
		iv_radar_scan = (ImageView) findViewById(R.id.iv_radar_scan);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_register_back:
			if (null != searchCamera) {
				searchCamera.stop();
			}
			finish();
			break;
		// The title acts as a second back button, taking the same stop-then-finish path as the
		// back image.
		case R.id.tv_search_title:
			if (null != searchCamera) {
				searchCamera.stop();
			}
			finish();
			break;
		}
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 22:
				// 保存摄像头标志：已经配对好wifi

				CA_ConfigCamera.camare_list_state = CA_ConfigCamera.CAMERA_LIST_STATE.CONNECT_BEFORE;
				// Search succeeded: after the list state is set, CA_ConfigCamera opens and this
				// screen closes, so back does not return to the radar.
				Intent it = new Intent(mContext, CA_ConfigCamera.class);
				startActivity(it);
				finish();
				break;
			case 23:
				ToastCustom.makeText(CA_ScanWifi.this, "没有扫描到摄像头！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Scan timed out; the screen closes just as when no camera is found.
			case 8:
				ToastCustom.makeText(CA_ScanWifi.this, "扫描超时，请重试！",
						Toast.LENGTH_SHORT).show();
				finish();
			}
			super.handleMessage(msg);
		}

	}

}
