/*
 * Counts down on a TextView, disabling it and showing the whole seconds left, then re-enables it
 * with a fixed resend label.
 */
package com.zalmevik.snap.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.zalmevik.snap.R;

public class TimeCount extends CountDownTimer{
	TextView mTimeCount;
	public TimeCount(long millisInFuture, long countDownInterval,TextView tv_timeCount){
		super(millisInFuture, countDownInterval);
		mTimeCount=tv_timeCount;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mTimeCount.setEnabled(false);
		 // Integer division truncates, so 59400 ms left shows 59.
		 mTimeCount.setText(millisUntilFinished / 1000+"秒后重发");
	}

	@Override
	public void onFinish() {
		mTimeCount.setText(R.string.reget_correctcode);
        mTimeCount.setEnabled(true);
	}
}
