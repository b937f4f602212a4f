package com.zalmevik.snap.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.zalmevik.snap.utils.PicPwd.LocusPassWordView;

/**
 * The 3x3 pattern view of LocusPassWordView, reporting every drawn pattern as the numbers (0 to
 * 8) of its points without separators, one character a point, e.g. "0125".
 */
public class NinePointLineView extends LocusPassWordView {

	public interface OnResultFinishedListener {
		void onResultFinished(String result);
	}

	public NinePointLineView(Context context) {
		this(context, null);
	}

	public NinePointLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPasswordMinLength(1);
	}

	public void setOnResultFinishedListener(final OnResultFinishedListener listener) {
		setOnCompleteListener(new OnCompleteListener() {
			@Override
			public void onComplete(String password) {
				listener.onResultFinished(password.replace(",", ""));
			}
		});
	}
}
