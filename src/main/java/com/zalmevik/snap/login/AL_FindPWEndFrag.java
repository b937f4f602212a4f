/*
 * Final password-recovery step: it checks the new password, sends the reset request and can then
 * sign on with the new credentials. A valid password (6 to 20 characters after trimming) is stored
 * in AL_FindPWActivity and sent to HiCloudInterface.findPassswordByCode together with that
 * activity's code and username. Replies arrive asynchronously through MyHandler, which
 * onCreateView registers on the shared HiCloudInterface instance. A successful reset swaps panel
 * rl_01 for rl_02 and stores the credentials. button_back signs on with them, and a successful
 * sign-on opens SlidFragActivity in a fresh task.
 */
package com.zalmevik.snap.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.snap.R;
import com.zalmevik.snap.common.BaseFragment;
import com.zalmevik.snap.common.CommonFunction;
import com.zalmevik.snap.common.SlidFragActivity;
import com.zalmevik.snap.hicloud.HiCloudInterface;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.lang.ref.WeakReference;

public class AL_FindPWEndFrag extends BaseFragment implements View.OnClickListener,TextWatcher{
	private static final String TAG="RegisterActivity";
	private Button b_register,b_back;
	private EditText et_pw;
	private ImageView iv_findpw_eye;
	private String newPwd;
	private String loginName;
	private View rootView;
	private RelativeLayout mRl01,mRl02;
	private HiCloudInterface hiCloud = null;
	private Boolean is_Pwd_Hide = true;
	private WaitDialog waitDialog = null;
	private MyHandler mHandler = new MyHandler(this);
	private Context mContext ;
	
	/**
	 * Used when the framework recreates the fragment; mContext stays null here and onCreateView
	 * then falls back to the activity.
	 */
	public AL_FindPWEndFrag(){
		
	}
	public AL_FindPWEndFrag(Context context){
		mContext = context;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.al_findpw_end, container, false);
		if (mContext == null)
			mContext = getActivity();
		findView();
		
		hiCloud = HiCloudInterface.getInstance();
		// Replies to the requests sent below are delivered only to the handler registered here, so
		// this must run before any button can submit.
		hiCloud.setFindPwdHandler(mHandler);

		return rootView;
	}
	
	private void findView(){
		b_register = (Button)rootView.findViewById(R.id.button_reg);
		b_back = (Button)rootView.findViewById(R.id.button_back);
		et_pw = (EditText)rootView.findViewById(R.id.et_pw);		
		iv_findpw_eye = (ImageView)rootView.findViewById(R.id.iv_findpw_eye);
		
		// Submit stays disabled until afterTextChanged re-evaluates it from the field's text.
		b_register.setEnabled(false);
		b_register.setBackgroundResource(R.drawable.button_blue_disable);
		
		et_pw.addTextChangedListener(this);
		b_register.setOnClickListener(this);
		b_back.setOnClickListener(this);
		iv_findpw_eye.setOnClickListener(this);
		mRl01 = (RelativeLayout)rootView.findViewById(R.id.rl_01);
		mRl02 = (RelativeLayout)rootView.findViewById(R.id.rl_02);
		// The second panel stays hidden until a reset reply reports success.
		mRl02.setVisibility(View.GONE);
		et_pw.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The keyboard's Done action hides the keyboard and submits just like button_reg;
				// other actions are left unhandled.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm.isActive()){
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					findPassswordByHiCloud();
					handled = true;
				}
				return handled;
			}
			
		});
		
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_findpw_eye:	
			// The flag is true while text is masked, so this branch reveals the text; the flag is
			// flipped afterwards to match.
			if(is_Pwd_Hide){
				et_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				iv_findpw_eye.setImageResource(R.drawable.ico_eye_close);
			}else{
				et_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
				iv_findpw_eye.setImageResource(R.drawable.ico_eye);
			}
			is_Pwd_Hide = !is_Pwd_Hide;
			break;
		case R.id.button_reg:
			findPassswordByHiCloud();
			break;
		case R.id.button_back:
			loginHiCloud();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Signs on with loginName and newPwd, which are assigned only when findPassswordByHiCloud
	 * passes validation; the wait dialog is dismissed by the sign-on reply.
	 */
	private void loginHiCloud(){
		waitDialog = new WaitDialog(getActivity(), R.style.dialog_style, new CallBackInterface(){
			@Override
			public void notifyReceivedMsg(String msg) {

			}
		});
		waitDialog.setTextTip(R.string.login_wait);
		waitDialog.show();

		Log.d(TAG, "loginName:"+loginName);

		hiCloud.signon(loginName, newPwd);
	}
	
	private void findPassswordByHiCloud(){
		// Validation uses trimmed text, so "  abc  " counts as 3 characters and gets the length
		// toast; a blank field gets the empty toast instead.
		if(et_pw.getText().toString().trim().length() == 0){
			ToastCustom.makeText(mContext ,getResources().getString(R.string.register_password_null), 0).show();
		}
		
		else if(et_pw.getText().toString().trim().length() < 6 || et_pw.getText().toString().trim().length() > 20){
			ToastCustom.makeText(mContext , getResources().getString(R.string.register_password_6_20), 0).show();
		}
		else{
			((AL_FindPWActivity)getActivity()).setPassWord(et_pw.getText().toString().trim());
			
			// The password is written to the activity first and then read back with the code and
			// username, so the request uses the activity's shared values.
			String checkCode = ((AL_FindPWActivity)getActivity()).getVercode();
			newPwd = ((AL_FindPWActivity)getActivity()).getPassWord();
			loginName = ((AL_FindPWActivity)getActivity()).getUsrName();
			hiCloud.findPassswordByCode(checkCode,newPwd,loginName);
			
		}
	}
	
	
	public class MyHandler extends Handler {

		WeakReference<AL_FindPWEndFrag> fragWeakReference;

		MyHandler(AL_FindPWEndFrag activity) {
			fragWeakReference = new WeakReference<AL_FindPWEndFrag>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SignonReplyInfo signonReply;
			AL_FindPWEndFrag activity = fragWeakReference.get();
			// The message kinds are matched to HiCloudInterface constants; a null msg.obj means no
			// reply came back and is reported as a connection failure.
			switch (msg.what) {
				// password reset reply
				case HiCloudInterface.MSG_HICLOUD_FIND_PWD_BY_CODE:
					ReplyInfo reply = (ReplyInfo) msg.obj;
					// A reply code of 0 means success; any other code carries an error object.
					if (reply != null && reply.getReply() == 0) {
						ToastCustom.makeText(mContext , "密码修改成功！", 0).show();
						mRl01.setVisibility(View.GONE);
						mRl02.setVisibility(View.VISIBLE);
						
						// Stop before storing the credentials if the fragment is no longer
						// attached.
						if (getActivity() == null)
							break;
						putValueToTable("loginName", loginName);
						putValueToTable("password", newPwd);
					} else if (reply != null && reply.getReply() != 0) {
						String err = reply.getError().getErrorName();
						// A missing error name, or one shorter than two characters, is replaced by
						// a fixed message with the numeric error code.
						if (err == null || err.length() < 2)
							err = "修改密码失败："+reply.getError().getErrorCode();
						ToastCustom.makeText(mContext , err, 0).show();
					} else {
						ToastCustom.makeText(mContext ,"连接服务器失败，请检查网络！", 0).show();
					}
					break;

				// sign-on reply
				case HiCloudInterface.MSG_HICLOUD_SIGNON:
					// The dialog is closed first so it goes away on success, error and no-reply
					// alike.
					if(waitDialog != null)
						waitDialog.dismiss();
					signonReply = (SignonReplyInfo) msg.obj;
					if (signonReply != null && signonReply.getReply() == 0) {
						if (getActivity() == null)
							break;
						Intent it = new Intent(mContext ,SlidFragActivity .class);
						// Clearing the task removes the login screens, so back from
						// SlidFragActivity does not return here; this activity also finishes.
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						getActivity().startActivity(it);
						getActivity().finish();
					} else if(signonReply != null) {
							String err = signonReply.getError().getErrorName();
							if(err == null || err.length()<2)
								err="登录失败："+ signonReply.getError().getErrorCode();
	
							ToastCustom.makeText(mContext , err, 0).show();
						}
					else {
						ToastCustom.makeText(mContext ,"连接海视云服务器失败，请检查网络！", 0).show();
					}

					break;
			}
		}

	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Each edit re-evaluates whether the submit button is enabled, using CommonFunction on the
		// password field.
		CommonFunction.SetButtonEnable(et_pw,b_register,0);
		
	}

}
