/*
 * Lets the user draw an unlock pattern twice and, when both drawings match, stores it under the
 * login name plus "PicPwd". The intent's "type" extra sets mType: "first" gives 1, "reset" gives
 * 2, and anything else gives 0. After a confirmed pattern, mType decides the next step: sign on
 * through HiCloudInterface and wait for the reply in mHandler, go straight to SlidFragActivity, or
 * just toast and finish. firstPwd holds the first drawing between the two onComplete calls.
 */
package com.zalmevik.snap.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.snap.R;
import com.zalmevik.snap.common.BaseActivity;
import com.zalmevik.snap.common.SlidFragActivity;
import com.zalmevik.snap.hicloud.HiCloudInterface;
import com.zalmevik.snap.utils.PicPwd.LocusPassWordView;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

public class AL_SetPicPwdActivity extends BaseActivity implements View.OnClickListener, LocusPassWordView.OnCompleteListener {
	private TextView tiptext1;
	private Context mContext;
	private String firstPwd = "";
	private LocusPassWordView lpwv;
	private TextView tv_back;
	private RelativeLayout rl_img_back;
	private static final String TAG = "AL_SetPicPwdActivity";
	/**
	 * Stays 0 when the intent carries no bundle.
	 */
	private int mType = 0;
	private WaitDialog waitDialog=null;
	private String loginName;
	private String password;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.al_setpicpwd);
		mContext = this;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			String setType = bundle.getString("type");
			if(TextUtils.equals(setType,"first"))
				mType = 1;
			else if(TextUtils.equals(setType, "reset"))
				mType = 2;
			else
				mType = 0;
		}
		rl_img_back = (RelativeLayout) findViewById(R.id.rl_img_back);
		lpwv=(LocusPassWordView)findViewById(R.id.locusPassWordView1);
		tiptext1=(TextView)findViewById(R.id.tiptext1);
		tv_back = (TextView) findViewById(R.id.tv_back);
		
		// Any recognized type replaces the title; with mType 0 the layout's title stays.
		if(mType != 0)
			tv_back.setText("设置解锁图案");
		

		rl_img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving a reset returns to AL_LoginActivity, while other types just finish;
				// onKeyDown repeats this for the back key.
				if(mType == 2){
					Intent it = new Intent(mContext,AL_LoginActivity.class);
					startActivity(it);
				}
				finish();
			}
		});
		
		// The view accepts even a single point, so the four-character minimum is enforced in
		// onComplete instead.
		lpwv.setPasswordMinLength(1);
		lpwv.setOnCompleteListener(this);	
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tiptext1:
			tiptext1.setVisibility(View.VISIBLE);
			firstPwd = "";
			break;
		default:
			break;
		}
	}

	@Override
	public void onComplete(String mPassword) {
		
		// With commas removed, at least four characters must remain; a shorter drawing only shows
		// a tip and leaves firstPwd unchanged.
		if(mPassword.replace(",", "").length()<4)
		{
			tiptext1.setText(getString(R.string.imglock_tip03));
		}
		else
		{
			// An empty firstPwd marks the first drawing, which is kept while the user is asked to
			// draw again.
			if(firstPwd.equals(""))
			{
				firstPwd = mPassword;
				tiptext1.setText(getString(R.string.imglock_tip02));
			}
			else
			{
				if(mPassword.equals(firstPwd)){
					
					// Reads the credentials that AL_RegisterStartFrag stored after a successful
					// registration.
					loginName = getValueFromTable("loginName", null);
					password = getValueFromTable("password", null);
					
					putValueToTable(loginName + "PicPwd", mPassword);
					if(mType == 1)
					{
				    	waitDialog = new WaitDialog(AL_SetPicPwdActivity.this,R.style.dialog_style,new CallBackInterface(){
						@Override
						public void notifyReceivedMsg( String msg) {
					
						}
					});
			    	waitDialog.setTextTip(R.string.login_wait);
					waitDialog.show();
					Log.d(TAG, "loginName:" + loginName);
					// The handler is set before signon so the reply reaches this activity;
					// onDestroy clears it.
					HiCloudInterface.getInstance().setSetPicPwdHandler(mHandler);
					HiCloudInterface.getInstance().signon(loginName,password);
					
					}
					else if(mType == 2){
						Intent it = new Intent(mContext,SlidFragActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(it);
						this.finish();
					}
					else
					{
						ToastCustom.makeText(this,"手势密码设置成功！",0).show();
						finish();
					}

				}else{
					// A mismatch discards the first drawing, so the user starts again from the
					// first entry.
					firstPwd = "";
					tiptext1.setText(getString(R.string.imglock_tip04));
				}
			}
		}
		
		// Clears the drawn pattern after every attempt, whatever the outcome.
		lpwv.clearPassword();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");

		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
			if(mType == 2){
				Intent it = new Intent(mContext,AL_LoginActivity.class);
				startActivity(it);
			}
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// The back key is handled by finishing; other keys go to the superclass.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HiCloudInterface.getInstance().setSetPicPwdHandler(null);
	}
	
	/**
	 * Handles the sign-on reply of the "first" flow: success clears the task and opens
	 * SlidFragActivity, a server error shows its name or, when that is shorter than two
	 * characters, the error code, and a null reply shows a generic failure toast.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case HiCloudInterface.MSG_HICLOUD_SIGNON:
				// waitDialog is created only in the mType 1 branch, hence the null check.
				if(waitDialog!=null)
					waitDialog.dismiss();
				SignonReplyInfo r= (SignonReplyInfo) msg.obj;
				if((r != null)&&(r.getReply() == 0))
				{
					Intent it=new Intent(mContext,SlidFragActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(it);
					finish();
				}
				else if(r != null)
				{
					String errorName = r.getError().getErrorName();
					if((errorName == null)||(errorName.length()<2))
						errorName = "登录失败：" + r.getError().getErrorCode();
					ToastCustom.makeText(mContext, errorName, 0).show();
				}
				else
				{
					ToastCustom.makeText(mContext, "登录失败！", 0).show();
				}
				break;
				default:
					break;
			}

		}

	};


}
