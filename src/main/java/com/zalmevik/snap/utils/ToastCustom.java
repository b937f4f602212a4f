/*
 * Builds a toast from a custom layout, placed near the bottom of the screen.
 */
package com.zalmevik.snap.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.R;

public class ToastCustom extends Toast {

	private static final int BOTTOM_YOFFSET=37;//距离屏幕底部的高度dp
	
	public ToastCustom(Context context) {
		super(context);
	}
	public static Toast makeText(Context context, CharSequence text, int duration) {
		Log.i("abc", "density = "+context.getResources().getDisplayMetrics().density);
		        // The returned object is a plain Toast, not a ToastCustom; the subclass only hosts
		        // this factory method.
		        Toast result = new Toast(context);
		        LayoutInflater inflate = (LayoutInflater) context
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        View v = inflate.inflate(R.layout.cc_toast_custom, null);
		        TextView tv = (TextView) v.findViewById(R.id.tx_toast_custom);
		        tv.setText(text);
		        result.setView(v);
		        // The dp offset is converted to pixels and truncated: at density 2.0 the toast
		        // sits 74 px above the bottom, and at 1.5 it sits 55 px.
		        result.setGravity(Gravity.BOTTOM, 0, (int) (BOTTOM_YOFFSET*context.getResources().getDisplayMetrics().density));
		        result.setDuration(duration);
		        return result;
		    }
}
