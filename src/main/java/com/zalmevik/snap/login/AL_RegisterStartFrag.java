/*
 * Registration screen that collects a mobile number, a password and an agreement checkbox, checks
 * them, and sends a register request through the shared HiCloudInterface singleton. onCreateView
 * installs MyHandler as the singleton's register handler. registerHiCloud shows a wait dialog and
 * calls register, and the reply later arrives as a MSG_HICLOUD_REGISTER message. MyHandler turns
 * that message into stored credentials plus a jump to AL_SetPicPwdActivity, or into a toast. The
 * next button is enabled only while both text fields are non-blank and the checkbox is checked,
 * and this is recomputed on every text change and checkbox toggle.
 */
package com.zalmevik.snap.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.snap.R;
import com.zalmevik.snap.common.BaseFragment;
import com.zalmevik.snap.hicloud.HiCloudInterface;
import com.zalmevik.snap.utils.CommonUtil;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.lang.ref.WeakReference;

public class AL_RegisterStartFrag extends BaseFragment implements View.OnClickListener,TextWatcher {
	
	private static final String TAG = "RegisterFirstFrag";
	/**
	 * Platform type string passed as the fourth argument of hiCloud.register.
	 */
	private String PLATFORM_TYPE = "1"; 
	
	private Button b_next;
	private TextView b_getcode;

	private EditText et_username;
	private EditText et_correctcode;
	private TextView tv_register_checked;
	private CheckBox cb_register;
	private View rootView;
	
	public HiCloudInterface hiCloud=null; 
	
	/**
	 * Copies of the submitted credentials; MyHandler reads them when a successful reply arrives,
	 * so they must be set before register is called.
	 */
	private String userName;
	private String password;
	
	private Context mContext;
	
	private EditText et_pw;
	private ImageView iv_register_eye;
	private boolean is_Pwd_Hide=true;
	
	private RelativeLayout rl_code;
	
	private WaitDialog waitDialog ;
	private MyHandler mHandler = new MyHandler(this);
		
	public AL_RegisterStartFrag ()
	{
		
	}
	/**
	 * Context used for toasts; when this constructor is not used, onCreateView falls back to the
	 * host activity.
	 */
	public AL_RegisterStartFrag (Context context)
	{
		mContext = context;
	}
	/**
	 * Receives the asynchronous register reply on the main thread; only the weak reference is
	 * checked before navigating.
	 */
	public class MyHandler extends Handler {
		AL_RegisterStartFrag ca_RegisterStartFrag;
		WeakReference<AL_RegisterStartFrag> activityWeakReference;

		MyHandler(AL_RegisterStartFrag activity) {
			ca_RegisterStartFrag = activity;
			activityWeakReference = new WeakReference<AL_RegisterStartFrag>(
					activity);

		}
		@Override
		public void handleMessage(Message msg) {
			final AL_RegisterStartFrag activity = activityWeakReference.get();
			switch (msg.what) {
			case HiCloudInterface.MSG_HICLOUD_REGISTER:
				// The dialog is created in registerHiCloud just before the request is sent, so a
				// register message is expected only after that call.
				waitDialog.dismiss();
				SignonReplyInfo r= (SignonReplyInfo) msg.obj;
				// A reply code of 0 means success; a null obj falls through to the final branch
				// and is reported as a network failure.
				if((r != null)&&(r.getReply() == 0))
				{		
					if (activity == null || activity.getActivity() == null)
						break;
					// AL_SetPicPwdActivity reads these back under the same keys to sign on once
					// the unlock pattern is set.
					putValueToTable("loginName", userName);
					putValueToTable("password", password);
					
					Intent it=new Intent(activity.getActivity(), AL_SetPicPwdActivity.class);
					Bundle bundle = new Bundle();
					// The type "first" makes AL_SetPicPwdActivity sign on after the pattern is
					// set; finishing the host activity takes the registration screens off the back
					// stack.
					bundle.putString("type", "first");
					it.putExtras(bundle);
					activity.getActivity().startActivity(it);
					activity.getActivity().finish();
				}
				else if((r != null)&&(r.getReply() != 0)){
					String errorName = r.getError().getErrorName();
					// A server error name shorter than two characters is replaced: two specific
					// error codes get fixed messages, and any other code is appended to a generic
					// failure prefix.
					if((errorName == null)||(errorName.length()<2)){
						if(TextUtils.equals(r.getError().getErrorCode(), "201058"))
							errorName = "注册失败：该手机号已注册过！";
						else if(TextUtils.equals(r.getError().getErrorCode(), "201009"))
							errorName = "注册失败：密码中有不支持的字符";
						else
							errorName = "注册失败：" + r.getError().getErrorCode();
					}
					
					ToastCustom.makeText(mContext,errorName,0).show();
				}
				else{
					ToastCustom.makeText(mContext,"连接服务器失败，请检查网络！",0).show();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.al_registerstart,container,false);
		if (mContext == null)
			mContext = getActivity();
		hiCloud = HiCloudInterface.getInstance();
		// Registering the handler here lets the singleton deliver the register reply to this
		// fragment; onDestroy clears it again.
		hiCloud.setRegHandler(mHandler);
		findView();
		
		return rootView;
	}
	
	private void findView()
	{
		b_next=(Button)rootView.findViewById(R.id.button_next);
		b_getcode = (TextView) rootView.findViewById(R.id.get_correctcode);
		cb_register=(CheckBox)rootView.findViewById(R.id.cb_register);
		
		et_username=(EditText)rootView.findViewById(R.id.et_register_username);
		et_correctcode=(EditText) rootView.findViewById(R.id.et_correctcode);
		tv_register_checked=(TextView) rootView.findViewById(R.id.tv_register_checked);
		rl_code = (RelativeLayout) rootView.findViewById(R.id.rl_code);
		
		// The verification-code row is hidden and the field is prefilled with six characters, so
		// the non-blank check in afterTextChanged and the length check in checkCheck both pass
		// without user input.
		rl_code.setVisibility(View.GONE);
		et_correctcode.setText("123456");
		
		// Starts disabled because the username field is empty; afterTextChanged and the checkbox
		// listener keep it in sync afterwards.
		b_next.setEnabled(false);
		b_next.setBackgroundResource(R.drawable.button_blue_disable);
		et_username.addTextChangedListener(this);
		et_correctcode.addTextChangedListener(this);
		
		b_getcode.setOnClickListener(this);
		b_next.setOnClickListener(this);
		tv_register_checked.setOnClickListener(this);
		// Checked by default; the listener is attached afterwards, so this initial check does not
		// run it.
		cb_register.setChecked(true);
		
		
		cb_register.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// Same enabling rule as afterTextChanged, re-evaluated here because toggling the
				// checkbox fires no text change.
				if((!et_username.getText().toString().trim().equals(""))&&(!et_correctcode.getText().toString().trim().equals("")) && isChecked){
					b_next.setEnabled(true);
					b_next.setBackgroundResource(R.drawable.button_blue_selector);
					}
				else{
					b_next.setEnabled(false);
					b_next.setBackgroundResource(R.drawable.button_blue_disable);
						}
			}
		});
		
		et_username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// On the keyboard's done action with a valid mobile number, the keyboard is
					// hidden and submission runs only if the agreement is checked; otherwise focus
					// moves to the checkbox.
					if(CommonUtil.isMobileNum(et_username.getText().toString()))
					{
						InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
						if (imm.isActive()) {  
						    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);   
						} 
						if(cb_register.isChecked())
							checkCheck();
						else {
							cb_register.setFocusable(true);
							cb_register.requestFocus();
						}
					}
					else
						ToastCustom.makeText(mContext,"请输入正确的手机号",0).show();
							
			    return true;
				}
							
				return false;
			}
		});
		
		et_pw=(EditText) rootView.findViewById(R.id.et_pw);
		iv_register_eye=(ImageView) rootView.findViewById(R.id.iv_register_eye);
		
		// The password field shares the watcher, but the enabling rule ignores its content; its
		// length is checked only in registerHiCloud.
		et_pw.addTextChangedListener(this);
		iv_register_eye.setOnClickListener(this);
		
		et_pw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//专门判断监听回车事件
			 if (actionId == EditorInfo.IME_ACTION_DONE) {
				 InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
				if (imm.isActive()) {  
				    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);   
				} 
				checkCheck();
			    return true;
			 }
			return false;
			} 
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_next:
			
			checkCheck();
			
			break;
			
		case R.id.iv_register_eye:
			// is_Pwd_Hide starts true, so the first tap reveals the password; each tap flips the
			// transformation, the icon and the flag together.
			if(is_Pwd_Hide)
			{
				et_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				iv_register_eye.setImageResource(R.drawable.ico_eye_close);
			}
			else
			{
				et_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
				iv_register_eye.setImageResource(R.drawable.ico_eye);
			}
			is_Pwd_Hide=!is_Pwd_Hide;
			break;
		case R.id.tv_register_checked:
			// Tapping the label toggles the checkbox, which runs its change listener and so
			// updates the next button.
			cb_register.setChecked(!cb_register.isChecked());
			break;

		default:
			break;
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure: mobile number format, then the agreement
	 * checkbox, then a code of at least six characters. For example, a valid number with the box
	 * checked and the six-character prefilled code reaches registerHiCloud.
	 */
	private void checkCheck()
	{
		if(!CommonUtil.isMobileNum(et_username.getText().toString()))
		{
			ToastCustom.makeText(mContext, getResources().getString(R.string.register_name_error), 0).show();
		}
		else if(!cb_register.isChecked())
			ToastCustom.makeText(mContext, getResources().getString(R.string.register_read_illustration), 0).show();
		else if(et_correctcode.getText().length()<6){
			ToastCustom.makeText(mContext, getResources().getString(R.string.register_code_null), 0).show();
		}
		else
		{
			registerHiCloud();
		}
	}
	
	/**
	 * Values are pushed into the host AL_RegisterActivity and read back from it, so the host must
	 * be that activity or the casts fail.
	 */
	private void registerHiCloud()
	{
		((AL_RegisterActivity)getActivity()).setUsrName(et_username.getText().toString());
		((AL_RegisterActivity)getActivity()).setVercode(et_correctcode.getText().toString());
		((AL_RegisterActivity)getActivity()).setPassWord(et_pw.getText().toString().trim());
		userName = ((AL_RegisterActivity)getActivity()).getUsrName();
		password = ((AL_RegisterActivity)getActivity()).getPassWord();
		// Only the password is trimmed, and lengths 6 to 15 are accepted; a 5-character password
		// shows a toast and sends no request.
		if(password.equals("")|| password.length() < 6 || password.length() > 15)
		{
			ToastCustom.makeText(mContext,mContext.getResources().getString(R.string.login_input_password),0).show();
			return;
		}
		waitDialog = new WaitDialog(getActivity(),R.style.dialog_style,new CallBackInterface(){
			@Override
			public void notifyReceivedMsg( String msg) {
				
			}
		});
		waitDialog.setTextTip(R.string.register_wait);
		waitDialog.show();
		// The username is passed both as the login name and as the last argument; the result comes
		// back through MyHandler.
		hiCloud.register(userName, password, "", PLATFORM_TYPE, userName);
	}
	
	@Override
	public void onDestroy() {
		if (hiCloud != null)
			hiCloud.setRegHandler(null);
		// Removing queued messages keeps a late reply from reaching a destroyed fragment.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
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
		
		// Runs after edits in any of the three watched fields, including the password, although
		// only the username and code are tested.
		if((!et_username.getText().toString().trim().equals(""))&&(!et_correctcode.getText().toString().trim().equals("")) && cb_register.isChecked())
		{
			b_next.setEnabled(true);
			b_next.setBackgroundResource(R.drawable.button_blue_selector);
		}
		else
		{
			b_next.setEnabled(false);
			b_next.setBackgroundResource(R.drawable.button_blue_disable);
		}
	}

}
