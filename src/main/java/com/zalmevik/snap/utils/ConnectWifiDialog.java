/*
 * A themed dialog that shows the cc_dialog_conwifi layout and sets up no listeners of its own.
 */
package com.zalmevik.snap.utils;

import android.app.Dialog;
import android.content.Context;

import com.zalmevik.snap.R;

public class ConnectWifiDialog extends Dialog{
	public ConnectWifiDialog(Context context, int theme) {
		super(context, theme);
		
		this.setContentView(R.layout.cc_dialog_conwifi);
	}
}
