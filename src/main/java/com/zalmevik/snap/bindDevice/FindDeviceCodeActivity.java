/*
 * Shows the guide for locating the device code; tapping anywhere on the main layout closes it. Its
 * handler can blink the camera image: each Blink message it handles sets one picture and queues
 * the opposite colour 500 ms later.
 */
package com.zalmevik.snap.bindDevice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalmevik.snap.R;
import com.zalmevik.snap.common.BaseActivity;

/**
 *         寻找设备码的引导页
 */

public class FindDeviceCodeActivity extends BaseActivity {

	private final static String TAG = "CameraResettingGuide";

	private RelativeLayout rl_main;

	private ImageView iv_camera_resetting_guide;

	private final int Blink = 1;

	public FindDeviceCodeActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.find_devicecode_activity);

		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		iv_camera_resetting_guide = (ImageView) findViewById(R.id.iv_camera_resetting_guide);

		rl_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case Blink:

				Message msgNew = new Message();
				msgNew.what = Blink;
				// Any obj other than "blue" takes the red branch, so the image alternates blue,
				// red, blue in 500 ms steps.
				if (msg.obj.equals("blue")) {
					iv_camera_resetting_guide
							.setImageResource(R.drawable.ico_camera_blue);
					msgNew.obj = "red";
					handler.sendMessageDelayed(msgNew, 500);
				} else {
					iv_camera_resetting_guide
							.setImageResource(R.drawable.ico_camera_red);
					msgNew.obj = "blue";
					handler.sendMessageDelayed(msgNew, 500);
				}

				break;

			default:
				break;
			}
		}

	};

}
