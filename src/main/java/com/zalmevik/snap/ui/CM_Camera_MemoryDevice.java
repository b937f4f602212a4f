/*
 * Shows a camera's SD-card capacity and free space, with a bar sized to the used share. onCreate
 * shows a wait dialog, installs MyHandler on the shared InterfaceToCamera singleton and sends a
 * request. The GET_SD_INFO reply fills both views and resizes the bar against the text view width
 * that a layout listener records. onDestroy gives the singleton an empty Handler so that late
 * replies stop reaching this screen.
 */
package com.zalmevik.snap.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.Interface.InterfaceToCamera;
import com.zalmevik.snap.R;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

public class CM_Camera_MemoryDevice extends Activity implements
		android.view.View.OnClickListener {
	
	private final String TAG = "CM_Camera_MemoryDevice";
	private WaitDialog devDialog;
	
	private TextView memoryspace;
	private TextView spare_memoryspace;
	private TextView progress;
	private TextView text;
	private TextView tv_memory_title;
	private ImageView img_memory_back;
	private Context mContext;

	private CallBackInterface mCallBackInterface;
	
	private MyHandler handler;
	private String ukey;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_camera_memorydevice);
		Intent intent = getIntent();
		ukey = intent.getStringExtra("ukey");
		mContext = this;

		findView();

		handler = new MyHandler();
		
		// findView must run first, because it assigns the mCallBackInterface the wait dialog takes
		// here.
		devDialog = new WaitDialog(this,R.style.dialog_style,mCallBackInterface);
        devDialog.setTextTip(R.string.camerasetting_wait_devinfo);
        devDialog.show();
		InterfaceToCamera interfaceToCamera=InterfaceToCamera.getInstance();
		InterfaceToCamera.getInstance().setHandler(handler);
		// The reply arrives on MyHandler, which closes the wait dialog for any message.
		interfaceToCamera.startCam(148, null);
		
	}

	private void findView() {
		progress = (TextView) findViewById(R.id.camera_memoryprogress);
		memoryspace = (TextView) findViewById(R.id.memoryspace);
		text = (TextView) findViewById(R.id.text);
		spare_memoryspace = (TextView) findViewById(R.id.spare_memoryspace);
		tv_memory_title=(TextView)findViewById(R.id.tv_memory_title);
		img_memory_back=(ImageView)findViewById(R.id.img_memory_back);
		img_memory_back.setOnClickListener(this);
		tv_memory_title.setOnClickListener(this);
		
		text.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Records the text view's width as the full-scale width for the progress
						// bar; it stays 0 until the first layout pass.
						length = text.getWidth();
					}
				});
		mCallBackInterface = new CallBackInterface() {
			
			@Override
			public void notifyReceivedMsg(String str) {
				
			}
		};

	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every reply, errors included, closes the wait dialog first.
			if(devDialog.isShowing()) {
				devDialog.dismiss();
			}
			 if(msg.arg2 == InterfaceToCamera.ERROR_PPPP_CAMERA_ON_RESCUE_STATE)
			 {
		     	 Toast.makeText(mContext, getResources().getString(R.string.camera_rescure_state), Toast.LENGTH_SHORT).show();
				 return;
			 }
			 switch (msg.what) {
			case InterfaceToCamera.GET_SD_INFO:
				// The reply has the form maxsize:<total>;remainsize:<free>, and stripping the
				// labels leaves "<total>:<free>", so "maxsize:1000M;remainsize:250M" becomes
				// "1000M:250M".
				String memstr = msg.obj.toString().replace("maxsize:", "");
				memstr = memstr.replace(";remainsize", "");
				
				String memorysize = memstr.split(":")[0];
				String sparememorysize = memstr.split(":")[1];
				memoryspace.setText(memorysize);
				spare_memoryspace.setText(sparememorysize);
				// A zero total skips the bar so the division below never divides by zero; both
				// values must be integers with an optional M suffix.
				if (Integer.valueOf(memorysize.replace("M", "")) > 0) {
					RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) progress
							.getLayoutParams();
					// Used width = length × (total − free) / total in integer math, multiplied
					// before dividing to keep precision: with length 400, 1000M total and 250M
					// free, 400 × 750 / 1000 = 300 px.
					linearParams.width = length
							* (Integer
									.valueOf(memorysize.replace("M", ""))
									- Integer.valueOf(sparememorysize
											.replace("M", "")))
							/ Integer.valueOf(memorysize.replace("M", ""));
					progress.setLayoutParams(linearParams);
				}
				break;
				case InterfaceToCamera.STOP_THREAD:
					Toast.makeText(CM_Camera_MemoryDevice.this, getResources().getString(R.string.login_time_out), Toast.LENGTH_SHORT).show();
					break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Text view width in pixels, set by the layout listener; a reply that arrives before layout
	 * leaves it 0 and gives a zero-width bar.
	 */
	private int length = 0;

	@Override
	protected void onDestroy() {
		// Replacing the singleton's handler stops later camera replies from reaching this
		// activity's views, and removing queued messages drops any already posted.
		InterfaceToCamera.getInstance().setHandler(new Handler());
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Both the back icon and the title close the screen.
		switch (v.getId()) {
		case R.id.img_memory_back:
			finish();
			break;
		case R.id.tv_memory_title:
			finish();
			break;
		
		default:
			break;
		}
	}
}
