/*
 * Confirmation dialog for cancelling a followed camera. Each OK tap starts a new thread for the
 * cloud call and leaves the dialog open until the result is posted back to the main looper. There
 * a toast is shown, the callback is notified and the dialog is dismissed.
 */
package com.zalmevik.snap.ui.camerasetting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.wifi.CallBackInterface;

/**
 * Confirms cancelling a followed camera. The cloud call runs on a thread started by the click handler.
 */
public class CM_Dialog_GuestCancelAccredit extends Dialog implements View.OnClickListener{
	private final String TAG = "CM_Dialog_CameraDelAccredit";
	private String devId;
	private Button btn_camera_DelAccredit_cancel, btn_camera_DelAccredit_ok;
	
	private Context mContext;
	
	private CallBackInterface mCallBackInterface;
	
	protected CM_Dialog_GuestCancelAccredit(Context context, int theme, String cameraId, CallBackInterface callBackInterface) {
		super(context, theme);
		this.mCallBackInterface = callBackInterface;
		devId = cameraId;
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_dialog_guestcancelaccredit);
		
		btn_camera_DelAccredit_cancel = (Button) findViewById(R.id.btn_camera_delAccredit_cancel);
		btn_camera_DelAccredit_ok = (Button) findViewById(R.id.btn_camera_delAccredit_ok);
		
		//按钮的点击事件
		btn_camera_DelAccredit_cancel.setOnClickListener(this);
		btn_camera_DelAccredit_ok.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera_delAccredit_cancel:
			dismiss();
			break;
		case R.id.btn_camera_delAccredit_ok:
			// The cloud call runs on a thread of its own; its result is handled on the main thread.
			new Thread() {
				@Override
				public void run() {
					// Declared final so that the Runnable posted below can read it.
					final int DelAccreditRes = InterfaceToCloud.getInstance().guestcancelaccredit(devId);
					// The toasts and dismiss() belong on the UI thread, so the result is handed to
					// the main looper instead of being handled on the worker thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (DelAccreditRes == 0) {
//								取消关注成功，通知调用方
								Toast.makeText(mContext, "已取消关注！", Toast.LENGTH_SHORT).show();
								mCallBackInterface.notifyReceivedMsg("ok");
							} else {
								Toast.makeText(mContext, "取消关注失败！", Toast.LENGTH_SHORT).show();
							}
							// Sent after every attempt, so a listener sees "ok" then "yes" on
							// success and only "yes" on failure.
							mCallBackInterface.notifyReceivedMsg("yes");
							dismiss();
						}
					});
				}
			}.start();

			break;
		default:
			break;
		}
	}
}
