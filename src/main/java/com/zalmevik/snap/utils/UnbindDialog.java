/*
 * Shows a two-button confirmation dialog whose cancel button only closes it.
 */
package com.zalmevik.snap.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zalmevik.snap.R;

public class UnbindDialog extends Dialog{
	private Button b_cancel,b_ok;
	public UnbindDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.cc_dialog_unbind);
		b_cancel=(Button)this.findViewById(R.id.b_dlg_unbind_cancel);
		b_ok=(Button)this.findViewById(R.id.b_dlg_unbind_ok);
		b_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	 /**
	  * The OK button gets no listener here, so callers attach its action through this getter.
	  */
	 public Button getOKButton(){
		 return b_ok;
	 }
}
