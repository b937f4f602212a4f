/*
 * Dialog asking the user to connect to Wi-Fi. Its link button closes the dialog and opens the
 * system Wi-Fi settings screen. The no-link button gets no listener here; getNoLinkButton exposes
 * it so the caller can wire it.
 */
package com.zalmevik.snap.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.zalmevik.snap.R;

public class LinkWifiDialog extends Dialog {

	private Button b_link;
	private Button b_no_link;
	private Context context;

	private View.OnClickListener b_link_listener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.i("abc","click link button");
			dismiss();
			// The intent carries no new-task flag, so context must be an Activity for
			// startActivity to succeed.
			context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
		}
	};
	
	
	public LinkWifiDialog(Context context, int theme) {
		super(context, theme);
		this.setContentView(R.layout.cc_dialog_link_wifi);
		this.context = context;
		this.b_link = (Button) this.findViewById(R.id.b_link);
		this.b_no_link = (Button) this.findViewById(R.id.b_no_link);
		this.b_link.setOnClickListener(b_link_listener);
		
		
	}
	
	public Button getNoLinkButton()
	{
		return this.b_no_link;
		
	}

}
