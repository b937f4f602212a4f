/*
 * Rename dialog for one MyDeviceInfo, with an edit field and cancel and OK buttons. show fills the
 * field with the current name. OK writes the edited text into the shared MyDeviceInfo and posts
 * it, as message code 1, to the handler from setUIHandler, while cancel only dismisses.
 */
package com.zalmevik.snap.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalmevik.snap.R;

public class ModifyNameDialog extends Dialog implements android.view.View.OnClickListener
{	
	
	public ModifyNameDialog(Context context, int theme , MyDeviceInfo item)
	{
		super(context, theme);
		this.setContentView(R.layout.cc_dialog_modify_name);
		mDeviceInfo = item;
		this.b_cancel = (Button) this.findViewById(R.id.b_dlg_mod_cancel);
		this.b_ok = (Button) this.findViewById(R.id.b_dlg_mod_ok);
		this.et_modify_name = (EditText) this.findViewById(R.id.et_modify_name);
		
	}

	@Override
	public void show()
	{	
		super.show();
		this.et_modify_name.setText(mDeviceInfo.mDevName);
		// Puts the cursor after the prefilled name; mDevName must not be null or length() throws.
		et_modify_name.setSelection(mDeviceInfo.mDevName.length());
		
	}

	private Button b_cancel;
	private Button b_ok;
	private EditText et_modify_name;
	private MyDeviceInfo mDeviceInfo;
	private Handler mHandler;
	
	public void setUIHandler(Handler handler)
	{
		mHandler = handler;
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.b_dlg_mod_cancel:
				dismiss();
				break;
			case R.id.b_dlg_mod_ok:
				mDeviceInfo.mDevName = et_modify_name.getText().toString();
				// OK does not dismiss, so closing is left to whoever handles message 1; mHandler
				// must be set before this point.
				Message msg = mHandler.obtainMessage(1, mDeviceInfo.mDevName);
				mHandler.sendMessage(msg);
				break;
			default:break;
		}
		
	}

}
