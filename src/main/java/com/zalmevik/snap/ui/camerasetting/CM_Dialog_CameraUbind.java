/*
 * Confirmation dialog for either unbinding a camera from the account (type 0) or cancelling a
 * follow (type 1); the type picks both the prompt text and the cloud call. OK starts the worker
 * thread and dismisses at once. A result of 0 is reported through the callback from the worker
 * thread. Any other result posts a message to the handler, which shows a failure toast for that
 * type.
 */
package com.zalmevik.snap.ui.camerasetting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.wifi.CallBackInterface;

public class CM_Dialog_CameraUbind extends Dialog implements View.OnClickListener{
	private final String TAG = CM_Dialog_CameraUbind.class.getSimpleName();
	private String devId;
	private Button btn_camera_unbind_cancel, btn_camera_unbind_ok;
	private TextView tv_check,tv_check_tip;
	
	private Context mContext;
	
	private CallBackInterface mCallBackInterface;
	
	private int mType;
	
	public CM_Dialog_CameraUbind(Context context, int theme,
			String cameraId, int type, CallBackInterface callBackInterface) {
		super(context, theme);
		devId = cameraId;
		mContext = context;
		mType = type;
		this.mCallBackInterface = callBackInterface;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_dialog_camera_unbind);
		
		btn_camera_unbind_cancel = (Button) findViewById(R.id.btn_camera_unbind_cancel);
		btn_camera_unbind_ok = (Button) findViewById(R.id.btn_camera_unbind_ok);
		this.tv_check = (TextView)findViewById(R.id.tv_check);
		this.tv_check_tip = (TextView)findViewById(R.id.tv_check_tip);
		
		//按钮的点击事件
		btn_camera_unbind_cancel.setOnClickListener(this);
		btn_camera_unbind_ok.setOnClickListener(this);
		
		// Any other type leaves the layout's default texts in place.
		if (mType == 0) {
			tv_check.setText("您确定要解除摄像头与帐号的绑定吗？");
			tv_check_tip.setText("解除绑定后，可重新添加");
		} else if (mType == 1) {
			tv_check.setText("您确定要取消关注该摄像头吗？");
			tv_check_tip.setText("取消关注后，若要再次关注需摄像头主人重新授权");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera_unbind_cancel:
			dismiss();
			break;
		case R.id.btn_camera_unbind_ok:
			// The thread object is created once per dialog, so start() can run only once on a
			// given instance; a second call throws IllegalThreadStateException.
			setUbindThread.start();

			dismiss();
			break;
		default:
			break;
		}
	}
	
	// 在后台线程中解绑设备（mType == 0）或取消关注（mType == 1）
	Thread setUbindThread = new Thread(new Runnable() {			
		
		@Override
		public void run() {
			// For a type other than 0 or 1 the result stays -1, which posts the failure message,
			// but no toast matches that type.
			int unbindRes = -1;
			if (mType == 0) {
				unbindRes = InterfaceToCloud.getInstance().unbindDevice(devId);
			} else if (mType == 1) {
				unbindRes = InterfaceToCloud.getInstance().guestcancelaccredit(devId);
			}
			if (unbindRes == 0) {
				handler.sendEmptyMessage(0);
				mCallBackInterface.notifyReceivedMsg("ok");
			} else {

				handler.sendEmptyMessage(1);
			}
		}
	});
	
	/**
	 * Created together with the dialog, so it is bound to the looper of the thread that builds the
	 * dialog, and the toasts run there. Message 0 is sent on success and needs no handling.
	 */
	private Handler handler = new MyHandler();
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mType == 0) {
					Toast.makeText(mContext, "解绑失败！", Toast.LENGTH_SHORT).show();
				} else if (mType == 1) {
					Toast.makeText(mContext, "取消关注失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	
}
