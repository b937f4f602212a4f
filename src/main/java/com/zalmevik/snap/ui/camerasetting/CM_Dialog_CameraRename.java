/*
 * Dialog that shows the current camera name and collects a new one. Confirming sends the trimmed
 * name back through the Handler given to the constructor, and cancelling just dismisses. Empty or
 * unchanged input keeps the dialog open and shows a toast.
 */
package com.zalmevik.snap.ui.camerasetting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.R;
import com.zalmevik.snap.utils.ToastCustom;

public class CM_Dialog_CameraRename extends Dialog implements View.OnClickListener{
	
	private final String TAG = "CM_Dialog_CameraRename";
	private Handler mResultHandler;
	private EditText et_camera_rename_newName;
	private Button btn_camera_rename_ok, btn_camera_rename_cancel;
	private TextView tv_camera_rename_name;
	private String strOldName = "";
	
	private Context mContext;
	
	protected CM_Dialog_CameraRename(Context context, int theme, Handler mhandler) {
		super(context, theme);
		this.mResultHandler = mhandler;
		mContext = context;
	}
	
	/**
	 * Must be called before the dialog is first shown, because onCreate copies strOldName into the
	 * label only once.
	 */
	public void setOldName(String oname) {
		strOldName = oname;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_dialog_camera_rename);
		
		tv_camera_rename_name = (TextView) findViewById(R.id.tv_camera_rename_name);
		et_camera_rename_newName = (EditText) findViewById(R.id.et_camera_rename_newName);
		btn_camera_rename_cancel = (Button) findViewById(R.id.btn_camera_rename_cancel);
		btn_camera_rename_ok = (Button) findViewById(R.id.btn_camera_rename_ok);
		
		tv_camera_rename_name.setText(strOldName);
		
		btn_camera_rename_cancel.setOnClickListener(this);
		btn_camera_rename_ok.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera_rename_cancel:
			dismiss();
			break;
		case R.id.btn_camera_rename_ok:
			// Input is trimmed first, so "  Cam2 " becomes "Cam2", and input made only of spaces
			// counts as empty.
			String newName = et_camera_rename_newName.getText().toString().trim();
			if (newName.length() > 0) {
				if (newName.equals(strOldName)) {
					ToastCustom.makeText(mContext, "请输入不同名称！", Toast.LENGTH_LONG).show();
					break;
				}
				try {
					// The receiver gets what = 1 and must read a Bundle from msg.obj under
					// "new_name", since nothing is put in setData. If sending throws, the stack
					// trace is printed and the dialog stays open.
					Message msg = new Message();
					msg.what = 1;
					Bundle bld = new Bundle();
					bld.putString("new_name", newName);
					msg.obj = bld;
					mResultHandler.sendMessage(msg);
					dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.i(TAG, "passwdText == null");
				ToastCustom.makeText(mContext, "设备名称不能为空", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}
