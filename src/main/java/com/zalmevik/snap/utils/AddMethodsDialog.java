/*
 * A dialog whose content is the add-methods layout, shown with the caller's theme.
 */
package com.zalmevik.snap.utils;

import android.app.Dialog;
import android.content.Context;

import com.zalmevik.snap.R;

public class AddMethodsDialog extends Dialog {

	public AddMethodsDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.cc_dialog_add_methods);		
	}

}
