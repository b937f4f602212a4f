/*
 * Last registration step: it takes the password, stores it trimmed in the host
 * AL_RegisterActivity, reads the user name back from the host and calls HiCloudInterface.register.
 * The reply arrives as MSG_HICLOUD_REGISTER on a handler set with setRegHandler in onCreateView.
 * On success the name and password are saved and AL_SetPicPwdActivity opens with type "first",
 * finishing the host. The casts require the fragment to be hosted by AL_RegisterActivity.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.snap.R;
import com.zalmevik.snap.common.BaseFragment;
import com.zalmevik.snap.common.CommonFunction;
import com.zalmevik.snap.hicloud.HiCloudInterface;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.lang.ref.WeakReference;

public class AL_RegisterEndFrag extends BaseFragment implements View.OnClickListener, TextWatcher {

	private final static String TAG = "RegisterActivity";
	private Button b_register;
	private View rootView;
	private ImageView iv_register_eye;
	private EditText et_pw;
	private TextView tv_tip;
	
	private String userName;
	private String password;

	private WaitDialog waitDialog = null;

	private boolean is_Pwd_Hide = true;
	private Context mContext;

	private HiCloudInterface hiCloud = null;

	private MyHandler mHandler = new MyHandler(this);

	/**
	 * Used when the framework re-creates the fragment; mContext is then filled from getActivity in
	 * onCreateView.
	 */
	public AL_RegisterEndFrag() {
	}

	public AL_RegisterEndFrag(Context context){
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.al_registerend, container, false);
		if (mContext == null)
			mContext = getActivity();
		hiCloud = HiCloudInterface.getInstance();
		// Set again each time the view is created, so replies go to this fragment's handler.
		hiCloud.setRegHandler(mHandler);
		findView();
		return rootView;
	}

	private void findView() {

		b_register = (Button) rootView.findViewById(R.id.button_reg);
		et_pw = (EditText) rootView.findViewById(R.id.et_pw);
		iv_register_eye = (ImageView) rootView.findViewById(R.id.iv_register_eye);
		tv_tip = (TextView) rootView.findViewById(R.id.tv_tip);
		

		// Disabled until afterTextChanged enables it through CommonFunction.SetButtonEnable.
		b_register.setEnabled(false);
		b_register.setBackgroundResource(R.drawable.button_blue_disable);
		
		et_pw.addTextChangedListener(this);
		
		b_register.setOnClickListener(this);
		iv_register_eye.setOnClickListener(this);
		et_pw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// DONE hides the keyboard and starts registration, the same as the button.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					InputMethodManager imm=(InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm.isActive()){
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					registerHiCloud();
					handled = true;
				}
				return handled;
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_reg:
			registerHiCloud();
			break;
		case R.id.iv_register_eye:
			if (is_Pwd_Hide) {
				et_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				iv_register_eye.setImageResource(R.drawable.ico_eye_close);
			} else {
				et_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
				iv_register_eye.setImageResource(R.drawable.ico_eye);
			}
			is_Pwd_Hide = !is_Pwd_Hide;

			break;

		default:
			break;
		}
	}

	/**
	 * The password is trimmed before it is stored in the host and read back, so "  abc " becomes
	 * "abc" and an all-spaces entry becomes "" and only shows the password hint. The user name
	 * must already have been set on the host by an earlier step.
	 */
	private void registerHiCloud() {
		((AL_RegisterActivity)getActivity()).setPassWord(et_pw.getText().toString().trim());
		userName = ((AL_RegisterActivity)this.getActivity()).getUsrName();
		password = ((AL_RegisterActivity)this.getActivity()).getPassWord();
		if (password.equals("")) {
			ToastCustom.makeText(mContext, getActivity().getResources().getString(R.string.login_input_password), Toast.LENGTH_SHORT).show();
		}else{
			waitDialog = new WaitDialog(this.getActivity(), R.style.dialog_style, new CallBackInterface() {
				
				@Override
				public void notifyReceivedMsg(String msg) {
					
				}
			});
			waitDialog.setTextTip(R.string.register_wait);
			waitDialog.show();
			
			// The user name is passed as both the first and the last argument; the call returns at
			// once, and the outcome comes back as MSG_HICLOUD_REGISTER.
			hiCloud.register(userName, password, "", "1", userName);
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
		// Re-evaluated after each edit to the password field.
		CommonFunction.SetButtonEnable(et_pw, b_register, 0);
		
	}
	
	/**
	 * Static, holding only a weak reference, so it does not keep the fragment alive; messages that
	 * arrive after the fragment is gone are ignored.
	 */
	public static class MyHandler extends Handler {
		WeakReference<AL_RegisterEndFrag> activityWeakReference;

		MyHandler(AL_RegisterEndFrag activity) {
			activityWeakReference = new WeakReference<AL_RegisterEndFrag>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AL_RegisterEndFrag activity = activityWeakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case HiCloudInterface.MSG_HICLOUD_REGISTER:
				// The dialog created in registerHiCloud is dismissed before the reply is checked.
				activity.waitDialog.dismiss();
				SignonReplyInfo reply = (SignonReplyInfo) msg.obj;
				if (reply != null && reply.getReply() == 0) {
					// If the fragment is no longer attached, nothing is saved and no screen opens.
					if (activity.getActivity() == null) {
						break;
					}
					// 标识用户登录并成功获取全部信息，将登录手机号和密码保存在本地
					activity.putValueToTable("loginName", activity.userName);
					activity.putValueToTable("password", activity.password);

					// 进入设置图案密码页面
					Intent intent = new Intent(activity.getActivity(),
							AL_SetPicPwdActivity.class);
					Bundle bundle = new Bundle();
					// "first" tells the pattern screen this is a first setup; login uses "reset".
					bundle.putString("type", "first");
					intent.putExtras(bundle);
					activity.getActivity().startActivity(intent);
					// Finishes the host activity, closing the whole registration flow.
					activity.getActivity().finish();
				} else {
					if (reply != null && reply.getReply() != 0) {
						String errorMsg = reply.getError().getErrorName();
						// When the server gives no usable error name (null or shorter than 2
						// characters), code "201058" gets its own fixed message, and any other
						// code, such as "100", becomes a fixed prefix plus that code.
						if (errorMsg == null || errorMsg.length() < 2) {
							String errorCode = reply.getError().getErrorCode();
							if (TextUtils.equals(errorCode, "201058")) {
								errorMsg = "\u6ce8\u518c\u5931\u8d25\uff1a\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c\u8fc7\uff01";
							} else {
								errorMsg = "\u6ce8\u518c\u5931\u8d25\uff1a" + reply.getError().getErrorCode();
							}
						}
						ToastCustom.makeText(activity.mContext, errorMsg, Toast.LENGTH_SHORT).show();
					} else {
						// A null reply shows a fixed connection-failure toast.
						ToastCustom.makeText(activity.mContext, "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	}

}
