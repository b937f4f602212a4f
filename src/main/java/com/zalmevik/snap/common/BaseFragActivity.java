package com.zalmevik.snap.common;

import android.support.v4.app.FragmentActivity;

import com.zalmevik.snap.utils.CommonUtil;

/**
 * Base of the screens built from fragments (register, find password).
 */
public class BaseFragActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.setTopActivity(getClass().getSimpleName(), true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.setTopActivity(getClass().getSimpleName(), false);
	}
}
