/*
 * A reset-guide screen that plays an audio prompt and blinks a camera icon between blue and red,
 * then sends the user to the add-camera screen chosen by the "bindtype" extra. The blink is a
 * handler loop that reschedules itself; it starts in onCreate, and onDestroy removes the pending
 * message and stops the audio. The OK button also switches Wi-Fi on when it is off, and the
 * not-flickering link opens CA_ResetGuide_2.
 */
package com.zalmevik.snap.bindDevice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.snap.R;
import com.zalmevik.snap.utils.AudioPlayer;

public class CA_ResetGuide_1 extends Activity implements View.OnClickListener {
	private static  final String TAG = "CA_ResetGuide_1";
	private RelativeLayout rl_img_back;
	private Context mContext;
	private Button mblinkOK;
	private TextView notFlicker;
	private String mBindType;
	private ImageView img_add_ac;
	/**
	 * This is the what value of blink messages; the messages built in onCreate and the handler use
	 * the literal 1, which matches it.
	 */
	private final int Blink = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ca_resetguide_1);
		mContext = this;
        AudioPlayer.getInstance().play(mContext, R.raw.light_flash);
		mBindType = getIntent().getStringExtra("bindtype");
		rl_img_back = (RelativeLayout)findViewById(R.id.rl_img_back);
		mblinkOK = (Button) findViewById(R.id.blink_ok);
		notFlicker = (TextView) findViewById(R.id.tv_notFlicker);
		img_add_ac = (ImageView)findViewById(R.id.img_add_ac);
		
		rl_img_back.setOnClickListener(this);
		mblinkOK.setOnClickListener(this);
		notFlicker.setOnClickListener(this);

		// Starts the loop; the first message shows the blue icon.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = "blue";
		handler.sendMessage(msg);
	}

	// 摄像头图标在蓝/红之间每500ms交替闪烁
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Blink:
				Message msgNew = new Message();
				msgNew.what = 1;
				// Each message shows one colour and posts the other colour 500 ms later, so the
				// loop runs until its pending message is removed.
				if (msg.obj.equals("blue")) {
					img_add_ac
							.setImageResource(R.drawable.ico_camera_blue);
					msgNew.obj = "red";
					handler.sendMessageDelayed(msgNew, 500);
				} else {
					img_add_ac.setImageResource(R.drawable.ico_camera_red);
					msgNew.obj = "blue";
					handler.sendMessageDelayed(msgNew, 500);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
         // Removing the pending blink message ends the loop, so the handler stops updating the
         // icon after the activity is destroyed.
         handler.removeMessages(Blink);
         AudioPlayer.getInstance().stop();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_img_back:
		    finish();
			break;
		case R.id.blink_ok:
		    WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(
		            Context.WIFI_SERVICE);
		    if (!wifiManager.isWifiEnabled()) {
		        wifiManager.setWifiEnabled(true);
		    }
			Intent it = null;
			// The bindtype values auto, qrcode and manual open the automatic scan, QR-code and
			// manual-entry screens in turn.
			if(mBindType.equals("auto")){
				Log.i(TAG, "auto scan");
				it = new Intent(mContext,CA_ScanWifi.class);				
			}else if(mBindType.equals("qrcode")){
				Log.i(TAG, "qrcode scan");
				it = new Intent(mContext,ScanCodeActivity.class);				
			}else if(mBindType.equals("manual")){
				Log.i(TAG, "manual scan");
				it = new Intent(mContext,CA_ManualSetting.class);				
			}
			startActivity(it);
            // The audio stops as soon as the next screen starts, without waiting for onDestroy.
            AudioPlayer.getInstance().stop();
			finish();
			break;
		case R.id.tv_notFlicker:
			Intent intent = new Intent(mContext, CA_ResetGuide_2.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}
}
