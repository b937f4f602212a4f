/*
 * Dialog offering two actions on one device, rename and unbind, using the cc_dialog_edit_ac
 * layout. A click on the rename view opens a ModifyNameDialog for the same MyDeviceInfo, hands on
 * the handler from setUIHandler, and dismisses this dialog. A click on the unbind view opens an
 * UnbindDialog and dismisses this one.
 */
package com.zalmevik.snap.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.snap.R;

public class EditAcDialog extends Dialog implements android.view.View.OnClickListener{
	
	private static final String TAG = "EditAcDialog";
	private Context mContext;
	private MyDeviceInfo mDeviceInfo;
	private Handler mHandler;
	
	public EditAcDialog(Context context, int theme, MyDeviceInfo item)
	{
		super(context, theme);
		this.setContentView(R.layout.cc_dialog_edit_ac);
		this.tx_modify_name = (TextView) this.findViewById(R.id.tx_modify_name);
		this.tx_unbind = (TextView) this.findViewById(R.id.tx_unbind);
		mDeviceInfo = item;
		mContext = context;
	}

	private TextView tx_modify_name;
	private TextView tx_unbind;

	/**
	 * Must be called before a rename click, because ModifyNameDialog sends its result through this
	 * handler without a null check.
	 */
	public void setUIHandler(Handler handler)
	{
		mHandler = handler;
		
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tx_modify_name:
				Log.i(TAG, "click modify name");
				ModifyNameDialog modifyNameDialog = new ModifyNameDialog(mContext, R.style.dialog_style , mDeviceInfo);
				modifyNameDialog.setUIHandler(mHandler);
				modifyNameDialog.show();
				dismiss();
				break;
			case R.id.tx_unbind:
				UnbindDialog unbindDialog = new UnbindDialog(mContext, R.style.dialog_style);
				unbindDialog.show();
				dismiss();
				break;
			default:
				break;
		}
		
	}
	
}
