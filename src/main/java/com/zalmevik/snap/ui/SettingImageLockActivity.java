/*
 * Sets a pattern lock by asking for the same pattern on NinePointLineView twice. onResultFinished
 * tracks the step in mCorrectCount and keeps the first pattern in mCodeString. On a match it swaps
 * panel rl_01 for rl_02, and two seconds later MyHandler opens SlidFragActivity and closes this
 * screen.
 */
package com.zalmevik.snap.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.snap.R;
import com.zalmevik.snap.common.SlidFragActivity;

import java.lang.ref.WeakReference;

public class SettingImageLockActivity extends Activity implements
		NinePointLineView.OnResultFinishedListener {
	private TextView mTip;
	private int mCorrectCount = 0;
	private String mCodeString;
	private NinePointLineView mLockView;
	private RelativeLayout mRl01;
	private RelativeLayout mRl02;
	private MyHandler mHandler = new MyHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lockimg_setting);
		findView();
	}

	private void findView() {

		mTip = (TextView) findViewById(R.id.tiptext);
		mLockView = (NinePointLineView) findViewById(R.id.lockview);
		mRl01 = (RelativeLayout) findViewById(R.id.rl_01);
		mRl02 = (RelativeLayout) findViewById(R.id.rl_02);
		mLockView.setOnResultFinishedListener(this);
		mRl02.setVisibility(View.GONE);
		mRl01.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResultFinished(String result) {
		// mCorrectCount is 0 while waiting for the first pattern and 1 while waiting for the
		// confirmation; for example, 1235 then 1235 succeeds, while 1235 then 1236 shows tip04 and
		// the next pattern counts as a first entry again.
		switch (mCorrectCount) {
		case 0: // 首次设置解锁
			// A result shorter than 4 characters is rejected and the step stays at 0.
			if (result.length() < 4) {
				mTip.setText(R.string.imglock_tip03);
			} else {
				mCodeString = new String(result);
				mTip.setText(R.string.imglock_tip02);
				mCorrectCount++;
			}
			break;

		case 1:
			if (mCodeString.equals(result)) { // 第二次解锁成功
				sendCodeTOCloud(mCodeString);
				mRl01.setVisibility(View.GONE);
				mRl02.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(0, 2000);
			} else { // 与第一次结果不符
				mTip.setText(R.string.imglock_tip04);
			}
			// Reset after both a match and a mismatch, so a failed confirmation restarts from the
			// first entry.
			mCorrectCount = 0;
			mCodeString = null;
			break;
		}
	}

	private void sendCodeTOCloud(String codeString2) {

	}

	/**
	 * Static with a weak reference so the delayed message does not keep the activity alive; if the
	 * activity has already been collected, the message is dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<SettingImageLockActivity> activityWeakReference;

		MyHandler(SettingImageLockActivity activity) {
			activityWeakReference = new WeakReference<SettingImageLockActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SettingImageLockActivity activity = activityWeakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				Intent it2 = new Intent(activity, SlidFragActivity.class);
				activity.startActivity(it2);
				activity.finish();
				break;

			default:
				break;
			}

		}
	}
}
