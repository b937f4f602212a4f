package com.zalmevik.snap.common;

import android.app.Activity;
import android.content.SharedPreferences;

import com.zalmevik.snap.utils.CommonUtil;

/**
 * Base of the plain screens. Values are kept in the "userInfo" file, the same one BaseFragment and
 * SlidFragActivity use.
 */
public class BaseActivity extends Activity {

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

	public void putValueToTable(String key, String value) {
		SharedPreferences sp = getSharedPreferences("userInfo", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getValueFromTable(String key, String defaultValue) {
		SharedPreferences sp = getSharedPreferences("userInfo", 0);
		return sp.getString(key, defaultValue);
	}
}
