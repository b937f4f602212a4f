/*
 * Host activity for the registration flow: it places AL_RegisterStartFrag in R.id.content and
 * keeps the user name, password and code that the registration fragments set and read through its
 * accessors. AL_RegisterEndFrag, for example, writes the password here and reads back the user
 * name. Touches outside the focused EditText hide the keyboard, and tapping the title row finishes
 * the activity.
 */
package com.zalmevik.snap.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmevik.snap.R;
import com.zalmevik.snap.common.BaseFragActivity;

import java.lang.ref.WeakReference;

public class AL_RegisterActivity extends BaseFragActivity implements View.OnClickListener {
	
	private static final String TAG = "RegisterActivity";
	private ImageView register_back;

	private LinearLayout ll_register_title_content;
	private String mUserName;
	private String mPassWord;
	private String mVercode;
	
	private Context mContext = null;

	public MyHandler mHandler = new MyHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.al_register);
		mContext = this;
		findView();
		
		// The first fragment is added only on a fresh start; after recreation the fragment manager
		// restores the existing one, and adding again would stack a duplicate.
		if(savedInstanceState==null){
			FragmentManager fm = getSupportFragmentManager();  
			FragmentTransaction fragTransaction = fm.beginTransaction();
			// The fragment gets the context through its constructor; AL_RegisterEndFrag falls back
			// to getActivity when one is not given.
			fragTransaction.add(R.id.content, new AL_RegisterStartFrag(mContext));
			fragTransaction.commit();
		}
	}

	private void findView() {
		ll_register_title_content = (LinearLayout) findViewById(R.id.ll_register_title_content);
		register_back = (ImageView) findViewById(R.id.img_register_back);

		// Tapping the title row finishes the activity through onClick.
		ll_register_title_content.setOnClickListener(this);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			Log.i(TAG, "ev.getAction() == MotionEvent.ACTION_DOWN");
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				Log.v(TAG, "isShouldHideInput");
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Same strict rectangle test as the login screen: it returns true only for a touch outside the
	 * focused EditText's window bounds, and false when there is no focused EditText.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_register_back:
			
			// With an empty fragment back stack the login screen is started and this activity
			// finishes; otherwise only the top fragment is popped.
			if( this.getSupportFragmentManager().getBackStackEntryCount() == 0 ){
				Log.i(TAG, "finish");
				Intent intent = new Intent(this, AL_LoginActivity.class);
				this.startActivity(intent);
				this.finish();
			}else{
				Log.i(TAG, "fragment popBackStack");
				this.getSupportFragmentManager().popBackStack();
			}
			break;

		case R.id.ll_register_title_content:
			this.finish();
			break;
		default:
			break;
		}
		
	}
	
	private static class MyHandler extends Handler {
		WeakReference<AL_RegisterActivity> activityWeakReference;

		MyHandler(AL_RegisterActivity activity) {
			activityWeakReference = new WeakReference<AL_RegisterActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AL_RegisterActivity activity = activityWeakReference.get();
		}
	}
	
	/**
	 * These fields are the shared state of the flow: one fragment stores a value here and a later
	 * fragment reads it, and a value stays null until it is set.
	 */
	public void setUsrName(String usrName) {
		this.mUserName = usrName;
	}
	
	public void setPassWord(String passWord) {
		this.mPassWord = passWord;
	}
	
	public void setVercode(String vercode) {
		this.mVercode = vercode;
	}
	
	public String getUsrName() {
		return mUserName;
	}
	
	public String getPassWord() {
		return mPassWord;
	}
	
	public String getVercode() {
		return mVercode;
	}

}
