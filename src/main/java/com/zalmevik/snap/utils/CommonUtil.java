/*
 * Static helpers for four jobs: checking a mobile number, recording which base screen is in front,
 * and saving and loading the FAQ question and answer lists as JSON arrays in the "faqInfo"
 * preferences. saveInfo writes whatever DateSpan holds at the moment of the call, and getInfo
 * reads it back into a new list.
 */
package com.zalmevik.snap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CommonUtil {

	/** Simple class name of the screen in front, kept by BaseActivity and BaseFragActivity. */
	private static String topActivity = null;

	/**
	 * 手机号：11位，以1开头
	 */
	public static boolean isMobileNum(String mobile) {
		// The whole string must match: a 1, a second digit from 3 to 9, then nine more digits, so
		// "13812345678" passes and "12812345678" does not.
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/**
	 * Called with resumed true from onResume and false from onPause of the base screens.
	 */
	public static void setTopActivity(String simpleName, boolean resumed) {
		if (resumed) {
			topActivity = simpleName;
		} else if (simpleName.equals(topActivity)) {
			topActivity = null;
		}
	}

	/**
	 * 判断该界面是否在前台
	 */
	public static boolean isTopActivity(Context context, String simpleName) {
		return simpleName != null && simpleName.equals(topActivity);
	}

	/**
	 * 保存常见问题："question"存问题列表，"answer"存答案列表
	 */
	public static void saveInfo(Context context, String key) {
		// Any key other than "question" stores the answer list under that key.
		List<String> list = "question".equals(key) ? DateSpan.question_list : DateSpan.answer_list;
		SharedPreferences sp = context.getSharedPreferences("faqInfo", 0);
		sp.edit().putString(key, new JSONArray(list).toString()).commit();
	}

	public static List<String> getInfo(Context context, String key) {
		List<String> list = new ArrayList<String>();
		SharedPreferences sp = context.getSharedPreferences("faqInfo", 0);
		try {
			// A missing key reads as "[]" and gives an empty list; on malformed JSON the error is
			// logged and the items read so far are returned.
			JSONArray array = new JSONArray(sp.getString(key, "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
