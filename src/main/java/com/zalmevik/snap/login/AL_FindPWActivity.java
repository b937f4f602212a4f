/*
 * Runs the password-recovery screen as a container for step fragments, which share one content
 * area. On a fresh start it adds AL_FindPWStartFrag; later steps swap in through changeFragment,
 * which adds a back-stack entry unless it is the initial fragment. The activity holds the
 * username, new password and verification code between steps: earlier fragments set them, and
 * AL_FindPWEndFrag reads all three when it sends the reset request. A touch-down outside the
 * focused text field hides the soft keyboard.
 */
package com.zalmevik.snap.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.snap.R;
import com.zalmevik.snap.common.BaseFragActivity;

public class AL_FindPWActivity extends BaseFragActivity implements View.OnClickListener{
	private static final String TAG="RegisterActivity";
	private LinearLayout ll_register_title_content;
	private ImageView register_back;
	private TextView tv_findpw_title;
	private String mUserName;
	private String mPassWord;
	private String mVercode;
	private Context mContext;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.al_findpw);
		mContext = getApplicationContext();
		
		findView();
		
		// Add the first fragment only on a fresh creation; after recreation the fragment manager
		// restores the fragment already in R.id.content, so adding again would stack a duplicate.
		if(savedInstanceState == null){
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.add(R.id.content, new AL_FindPWStartFrag(mContext));
			trans.commit();
		}
		
	}
	
	private void findView(){
		ll_register_title_content = (LinearLayout) this.findViewById(R.id.ll_register_title_content);
		register_back = (ImageView)this.findViewById(R.id.img_register_back);
		
		tv_findpw_title = (TextView)this.findViewById(R.id.tv_findpw_title);
		
		ll_register_title_content.setOnClickListener(this);
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checking only ACTION_DOWN hides the keyboard once per gesture; the event is still passed
		// to super, so the touched view receives it either way.
		if (ev.getAction() == MotionEvent.ACTION_DOWN){
			Log.i(TAG, "ev.getAction() == MotionEvent.ACTION_DOWN");
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)){
				Log.v(TAG, "isShouldHideInput");
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * True only when the focused view is an EditText and the touch lies strictly outside its
	 * window bounds. For a field at (40,200) sized 300x50, a touch at (100,220) is inside (false)
	 * and a touch at (100,260) is below the bottom edge at 250 (true); points exactly on an edge
	 * count as outside.
	 */
	private boolean isShouldHideInput(View v,MotionEvent event){
		if ((v != null) && (v instanceof EditText)){
			int[] l ={ 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom){
				return false;
			}else{
				return true;
			}
		}
		return false;
	}
	
	private void hideSoftInput(IBinder token){
		if (token !=null){
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public void finish(){
		super.finish();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_register_title_content:
			finish();
			break;
		case R.id.img_register_back:
		case R.id.tv_findpw_title:
			// An empty back stack means the first step is showing, so leave for the login screen;
			// otherwise go back one step.
			if(getSupportFragmentManager().getBackStackEntryCount()==0){
				Log.i(TAG, "finish");
				Intent it = new Intent(this,AL_LoginActivity.class);
				startActivity(it);	
				finish();
			}else{
				Log.i(TAG, "fragment popBackStack");			
				getSupportFragmentManager().popBackStack();
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Shared state filled in step by step; AL_FindPWEndFrag reads the code, password and username
	 * back for its request.
	 */
	public void setUsrName(String usr){
		mUserName = usr;
	}
	
	public void setPassWord(String pw){
		mPassWord = pw;
	}
	
	public void setVercode(String code){
		mVercode = code;
	}
	
	public String getUsrName(){
		return mUserName;
	}
	
	public String getPassWord(){
		return mPassWord;
	}
	
	public String getVercode(){
		return mVercode;
	}
	
	public void changeFragment(Fragment newFrag,boolean init){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, newFrag);
		// An initial fragment gets no back-stack entry, so the back handling in onClick finishes
		// instead of popping to an empty container.
		if(!init)
			ft.addToBackStack(null);
		ft.commit();
	}
	
}
