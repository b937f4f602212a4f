/*
 * Runs the password-recovery screen: request an SMS verification code for a phone number, submit
 * the code with a new password, then sign on with the new credentials. Button clicks and the
 * keyboard's done action call into the shared hiCloud object. Its replies come back as messages to
 * MyHandler, which updates the views and moves the flow forward. The code request must succeed
 * before the code box is enabled, and a successful reset reveals the second panel, whose button
 * signs on. An SMS receiver can fill in the code, and a one-minute timer with one-second handler
 * ticks re-enables the get-code button.
 */
package com.zalmevik.snap.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.snap.R;
import com.zalmevik.snap.common.BaseFragment;
import com.zalmevik.snap.common.CommonFunction;
import com.zalmevik.snap.common.SlidFragActivity;
import com.zalmevik.snap.hicloud.HiCloudInterface;
import com.zalmevik.snap.utils.CommonUtil;
import com.zalmevik.snap.utils.TimeCount;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One fragment holds both panels: rl_01 holds the phone, code and password inputs, and rl_02 is
 * the success panel with the sign-on button.
 */
public class AL_FindPWStartFrag extends BaseFragment implements View.OnClickListener, TextWatcher {

	private static final String TAG = "RegisterFirstFrag";
	private EditText et_username;// 用户名
	private EditText et_correctcode;// 验证码
	private EditText et_pw;// 新密码
	private Button b_next;
	private Button b_back;
	private Button b_getcode;
	private View rootView;
	private Context mContext;
	private RelativeLayout mRl01;
	private RelativeLayout mRl02;
	private TextView tv_lost;
	/**
	 * Not referenced here; the get-code lockout uses getCodeLockTask and MSG_CODE_COUNTDOWN
	 * instead.
	 */
	private TimeCount time;// 定时器倒计时
	private ImageView iv_findpw_eye;
	 
	public static final int MSG_CODE_COUNTDOWN = 0xE60;

	// 隐藏或显示密码的标识
	private Boolean is_Pwd_Hide = true;
	/**
	 * Seconds shown on the get-code button; the handler lowers it each tick and GetCodeLockTimer
	 * sets it back to 60.
	 */
	private int mCountdown = 60;
	/**
	 * Written by the Timer thread and read by the handler on each tick; false while the get-code
	 * button is locked.
	 */
	private boolean isGetCodeEnabled = true;
	
	private String newPwd;
	private String loginName;

	private WaitDialog waitDialog = null;

	private HiCloudInterface hiCloud = null;
	
	/**
	 * Created at field init so it exists before onCreateView hands it to hiCloud as the reply
	 * target.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private TimerTask getCodeLockTask;

	public AL_FindPWStartFrag(Context c) {
		mContext = c;
	}
 
	/**
	 * With this constructor mContext stays null until onCreateView falls back to the host
	 * activity.
	 */
	public AL_FindPWStartFrag() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.al_findpw_start, container, false);
		if (mContext == null) {
			mContext = getActivity();
		}
		// HiCloudInterface初始化
		hiCloud = HiCloudInterface.getInstance();
		// Every hiCloud reply for this screen arrives through mHandler, so this must run before
		// any button can send a request.
		hiCloud.setFindPwdHandler(mHandler);
		findView();

		return rootView;
	}

	/**
	 * 通过findViewById获取组件
	 */
	private void findView() {
		b_next = (Button) rootView.findViewById(R.id.button_next);
		b_getcode = (Button) rootView.findViewById(R.id.get_correctcode);
		et_username = (EditText) rootView.findViewById(R.id.et_register_username);
		et_correctcode = (EditText) rootView.findViewById(R.id.et_correctcode);
		tv_lost = (TextView) rootView.findViewById(R.id.tv_lost);

		tv_lost.setVisibility(View.GONE);

		// 初始将验证码输入框和下一步按钮设置为不可用
		et_correctcode.setEnabled(false);
		// The code box and the next button stay unusable until a code request succeeds or
		// afterTextChanged enables the button.
		b_next.setEnabled(false);
		b_next.setBackgroundResource(R.drawable.button_blue_disable);
		// 为EditText 添加监听
		et_username.addTextChangedListener(this);
		et_correctcode.addTextChangedListener(this);

		b_getcode.setOnClickListener(this);
		b_next.setOnClickListener(this);

		// register BroadcastReceiver SMS_RECEIVED
		registerBoradcastReceiver();

		// Pre-fills the phone number saved under "loginName", which the handler stores after a
		// successful reset.
		String loginName = this.getValueFromTable("loginName", null);
		if (loginName != null) {
			et_username.setText(loginName);
		}

		et_correctcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {       
	        @Override        
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {            
	            boolean handled = false;            
	            // 6 is EditorInfo.IME_ACTION_DONE, so pressing done on the keyboard submits the
	            // same way the next button does.
	            if (actionId == 6) {  
	            	//隐藏软键盘
	            	InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                if (imm.isActive()) {
	                      imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); 
	                }
	            	checkCode();
	                handled = true;            
	            }  
	            return handled;    
	        }
	    });
		
		// second page

		b_back = (Button) rootView.findViewById(R.id.button_back);
		et_pw = (EditText) rootView.findViewById(R.id.et_pw);
		et_pw.addTextChangedListener(this);// 检测输入文字
		iv_findpw_eye = (ImageView) rootView.findViewById(R.id.iv_findpw_eye);// 显示密码/隐藏密码
		b_back.setOnClickListener(this);
		iv_findpw_eye.setOnClickListener(this);// 显示密码/隐藏密码点击事件
		 
		
		mRl01 = (RelativeLayout) rootView.findViewById(R.id.rl_01);
		mRl02 = (RelativeLayout) rootView.findViewById(R.id.rl_02);
		mRl02.setVisibility(View.GONE);// 恭喜成功页面隐藏
		et_pw.setOnEditorActionListener(new TextView.OnEditorActionListener() {       
	        @Override        
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {            
	            boolean handled = false;            
	            if (actionId == 6) {  
	            	//隐藏软键盘
	            	InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                if (imm.isActive()) {
	                      imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); 
	                }
	            	// Done on the password box runs the full check too, so phone and code are
	            	// validated again before the password is checked.
	            	checkCode();
	                handled = true;            
	            }  
	            return handled;    
	        }
	    });
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_findpw_eye:// 显示密码/隐藏密码点击事件
			// 当点击显示密码/隐藏密码按键的时候，会根据标志变换状态
			if (is_Pwd_Hide) {
				et_pw.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());// 显示密码
				iv_findpw_eye
						.setImageResource(R.drawable.ico_eye_close);// 更改“显示密码”图标
			} else {
				et_pw.setTransformationMethod(PasswordTransformationMethod
						.getInstance());// 隐藏密码
				iv_findpw_eye.setImageResource(R.drawable.ico_eye);
			}
			is_Pwd_Hide = !is_Pwd_Hide;// 置反标志
			break;

		case R.id.button_back:// 完成
			// Found on the success panel; it signs on with the loginName and newPwd saved by the
			// last accepted reset request.
			loginHiCloud();
			break;

		case R.id.get_correctcode:// 从海视云获取验证码
			getCodeFromHiCloud();
			break;

		case R.id.button_next:// 校验并重置密码
			checkCode();
			break;

		default:
			break;
		}

	}

	/**
	 * 检测用户名和验证码，并重置密码
	 */
	private void checkCode() {
		// Only lengths are checked here: "1380013800" has 10 characters and is rejected, and any
		// 11 characters pass this step.
		if (et_username.getText().toString().length() != 11) {
			ToastCustom.makeText(mContext, "请填写正确的手机号！", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (et_correctcode.getText().toString().length() != 6) {
			ToastCustom.makeText(mContext, "请填写正确的验证码！", Toast.LENGTH_SHORT)
					.show();
			return;
		} else {

			((AL_FindPWActivity) this.getActivity()).setUsrName(et_username
					.getText().toString());
			((AL_FindPWActivity) this.getActivity()).setVercode(et_correctcode
					.getText().toString());

			findPassswordByHiCloud();// 通过验证码重置密码
		}
	}

	/**
	 * 调用HiCloudInterface findPassswordCode方法，从海视云获取验证码。
	 */
	private void getCodeFromHiCloud() {
		// Unlike checkCode, a code request needs CommonUtil.isMobileNum to accept the text, not
		// just an 11-character length.
		if (!CommonUtil.isMobileNum(et_username.getText().toString())) {
			ToastCustom.makeText(mContext,
					this.getResources().getString(R.string.register_name_error),
					Toast.LENGTH_SHORT).show();
		} else {
			hiCloud.findPassswordCode(et_username.getText().toString());
		}
	}

	/**
	 * 通过验证码重置密码
	 */
	private void findPassswordByHiCloud() {
		// Lengths are measured after trim: "  abc123  " trims to 6 characters and passes, and the
		// trimmed form is the one stored.
		if (et_pw.getText().toString().trim().length() == 0) {
			ToastCustom.makeText(mContext,
					this.getResources().getString(R.string.register_password_null),
					Toast.LENGTH_SHORT).show();
		} else if (et_pw.getText().toString().trim().length() < 6
				|| et_pw.getText().toString().trim().length() > 15) {
			ToastCustom.makeText(mContext,
					this.getResources().getString(R.string.login_input_password),
					Toast.LENGTH_SHORT).show();
		} else {
			((AL_FindPWActivity) this.getActivity()).setPassWord(et_pw
					.getText().toString().trim());

			String checkCode = ((AL_FindPWActivity) this.getActivity())
					.getVercode();
			// Kept in fields because the sign-on and the saved values in the handler need them
			// after this call returns.
			newPwd = ((AL_FindPWActivity) this.getActivity())
					.getPassWord();
			loginName = ((AL_FindPWActivity) this.getActivity())
					.getUsrName();
			hiCloud.findPassswordByCode(checkCode, newPwd,
					loginName);
		}
	}

	/**
	 * 调用HiCloudInterface signon方法，登录海视云
	 */
	private void loginHiCloud() {
		// The callback is empty; the dialog is closed only when the MSG_HICLOUD_SIGNON reply
		// reaches the handler.
		waitDialog = new WaitDialog(this.getActivity(), R.style.dialog_style, new CallBackInterface() {
			@Override
			public void notifyReceivedMsg(String msg) {

			}
		});
		
		waitDialog.setTextTip(R.string.login_wait);
		waitDialog.show();
		
		Log.d(TAG, "loginName:" + loginName);
		hiCloud.signon(loginName, newPwd);
	}

	// BroadcastReceiver SMS_RECEIVED
	private BroadcastReceiver mSMSReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "mUtilsReceiver: " + intent.toString());
			// 如果收到系统广播SMS_RECEIVED
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

				Bundle bundle = intent.getExtras();
				// Each entry of "pdus" is one part of a possibly multi-part SMS; bodies are joined
				// in order, while sender and date keep only the last part's values.
				Object messages[] = (Object[]) bundle.get("pdus");
				SmsMessage smsMessage[] = new SmsMessage[messages.length];
				
				String strMsgContent= "";
				String strMsgSrc = "";
				String strMsgDate = "";
				
				for (int n = 0; n < messages.length; n++) {
					smsMessage[n] = SmsMessage.createFromPdu((byte[]) messages[n]);
					strMsgSrc = smsMessage[n].getOriginatingAddress(); // 获取来电号码
					
					strMsgContent += smsMessage[n].getMessageBody();
					Date date = new Date(smsMessage[n].getTimestampMillis()); // 时间
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					strMsgDate = format.format(date);
				}
				
				// The code is filled in only when the joined body contains the expected notice
				// text.
				if (strMsgContent.contains("【海信】尊敬的用户，您的海信云账号验证码为：")) {
					// Takes the six characters after the first 22, matching the six-character
					// length checkCode requires.
					String strCodeTmp = strMsgContent.substring(22, 28);
					et_correctcode.setText(strCodeTmp);	
				}		
			}
		}
	};
	

	/**
	 * registerBoradcastReceiver:这里使用动态注册
	 */
	@SuppressWarnings("deprecation")
	private void registerBoradcastReceiver() {
		Log.i(TAG, "registerBoradcastReceiver started!");
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");

		// Highest priority lets this receiver get the ordered SMS broadcast before receivers with
		// lower priority.
		myIntentFilter.setPriority(Integer.MAX_VALUE); // 设置优先级为最高
		this.mContext.registerReceiver(mSMSReceiver, myIntentFilter);
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in findView on the same mContext; a view created again
		// registers the receiver again.
		this.mContext.unregisterReceiver(mSMSReceiver);
		super.onDestroyView();
	}

	@Override
    public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start,
			int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 根据输入设置下一步按钮是否可用
		CommonFunction.SetButtonEnable(et_username, et_correctcode, b_next);
	}

	//处理接收消息
	public class MyHandler extends Handler {
		/**
		 * The fragment is held weakly so a pending message, such as a queued countdown tick, does
		 * not keep it alive.
		 */
		WeakReference<AL_FindPWStartFrag> activityWeakReference;
		MyHandler(AL_FindPWStartFrag activity) {
			activityWeakReference= new WeakReference<AL_FindPWStartFrag>(activity);
		}
		@Override
		public void handleMessage(Message msg) {	
			final AL_FindPWStartFrag activity=activityWeakReference.get();
			
			// Replies and ticks that arrive while AL_FindPWActivity is not on top are dropped.
			if(!CommonUtil.isTopActivity(mContext,"AL_FindPWActivity")){
				return;
			}
			
			ReplyInfo retInfo = null;
			switch (msg.what) {
			
			case HiCloudInterface.MSG_HICLOUD_FIND_PWD_CODE:
				retInfo = (ReplyInfo) msg.obj;
				// A reply value of 0 means success; a non-null reply with any other value carries
				// an error object.
				if (retInfo != null && retInfo.getReply() == 0) {
					// 点了获取验证码成后验证码输入框可用
					et_correctcode.setEnabled(true);
					// The get-code button is locked and the countdown ticks begin at the same time
					// as the 60-second timer.
					b_getcode.setClickable(false);
					
					startGetCodeLockTimer();
					mHandler.sendEmptyMessageDelayed(MSG_CODE_COUNTDOWN, 1000);
					
					ToastCustom.makeText(mContext, "验证码已发送！", Toast.LENGTH_SHORT).show();
					activity.et_correctcode.setVisibility(View.VISIBLE);
				} else if ((retInfo != null) && (retInfo.getReply() != 0)) {
					String strName = retInfo.getError().getErrorName();
					String strCode = retInfo.getError().getErrorCode();
					// A missing or one-character error name is replaced by text built from the
					// error code, with code "100040" shown as an unregistered number.
					if ((strName == null) || (strName.length() < 2)) {
						if ((strCode != null) && (strCode.equals("100040"))) {
							strName = "请求验证码失败：该手机号未注册";
						} else {
							strName = "请求验证码失败：" + strCode;
						}
					}
					ToastCustom.makeText(mContext, strName, Toast.LENGTH_SHORT)
							.show();
				} else {
					ToastCustom.makeText(mContext, "连接服务器失败，请检查网络！", Toast.LENGTH_SHORT)
							.show();
				}	
				
				break;
				
			case HiCloudInterface.MSG_HICLOUD_FIND_PWD_BY_CODE: 
				retInfo = (ReplyInfo) msg.obj;
				if (retInfo != null && retInfo.getReply() == 0) {
					ToastCustom.makeText(mContext, "密码修改成功！", Toast.LENGTH_SHORT).show();
					
					mRl01.setVisibility(View.GONE);
					mRl02.setVisibility(View.VISIBLE);

					// These stored values fill in the phone box the next time this screen opens.
					putValueToTable("loginName", loginName);
					putValueToTable("password", newPwd);
				} else if ((retInfo != null) && (retInfo.getReply() != 0)) {
					String strName = retInfo.getError().getErrorName();
					if ((strName == null) || (strName.length() < 2)) {
						strName = "修改密码失败：" + retInfo.getError().getErrorCode();
					}
					ToastCustom.makeText(activity.getActivity(), strName, Toast.LENGTH_SHORT)
							.show();
				} else {
					ToastCustom.makeText(mContext, "连接服务器失败，请检查网络！", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case HiCloudInterface.MSG_HICLOUD_SIGNON:
				if (waitDialog!=null) {
					waitDialog.dismiss();
				}				
				SignonReplyInfo signonReplyInfo = (SignonReplyInfo) msg.obj;
				if ((signonReplyInfo != null) && (signonReplyInfo.getReply() == 0)) {
					Intent it= new Intent(mContext,SlidFragActivity.class);  //跳转到主页面
					// Clearing the task means Back from the main page does not return to this
					// screen.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					getActivity().startActivity(it);
					getActivity().finish();
				} else if (signonReplyInfo != null) {
					String strName = signonReplyInfo.getError().getErrorName();
					if ((strName == null) || (strName.length() < 2)) {
						strName = "登录失败：" + signonReplyInfo.getError().getErrorCode();
					}
					ToastCustom.makeText(mContext, strName, Toast.LENGTH_SHORT).show();
				} else {
					ToastCustom.makeText(mContext, "连接海视云服务器失败，请检查网络！", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case MSG_CODE_COUNTDOWN://获取验证码倒计时
				// After a successful request each tick shows 59, 58 and so on; once the timer sets
				// the flag back to true, the next tick restores the label and clickability and
				// schedules no further tick.
				if(isGetCodeEnabled){
					b_getcode.setText("获取验证码");
					b_getcode.setClickable(true);
				}else{
					mCountdown --;
					b_getcode.setText(mCountdown + "秒");
					mHandler.sendEmptyMessageDelayed(MSG_CODE_COUNTDOWN, 1000);
				}
				break;
		   default:
               break;
			}
		}
	}

	/**
	 * Runs on the Timer's background thread and only resets the two fields that the handler reads
	 * on its next tick.
	 */
	class GetCodeLockTimer extends TimerTask {
		@Override
		public void run() {
			mCountdown = 60;
			isGetCodeEnabled = true;
		}
	}
	
	// 获取验证码按钮的锁定定时器，60秒后恢复可用
	private void startGetCodeLockTimer(){
		// Cancelling the earlier task keeps an older lockout from ending a newer one early.
		if(getCodeLockTask !=null){
			getCodeLockTask.cancel();
		}
		
		isGetCodeEnabled = false;
		getCodeLockTask = new GetCodeLockTimer();
		// A daemon timer is made on each call, so it does not keep the process alive.
		Timer timer = new Timer(true);
		timer.schedule(getCodeLockTask, 1000 * 60);
	}

}
