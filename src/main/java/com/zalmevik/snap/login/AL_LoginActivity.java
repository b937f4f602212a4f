/*
 * Sign-in screen that checks the entered name and password, shows a wait dialog and starts an
 * asynchronous signon through the shared HiCloudInterface, then acts on the MSG_HICLOUD_SIGNON
 * reply that arrives on its Handler. The handler is set on the singleton in onCreate and onStart
 * and cleared in onStop. A successful reply saves the entered name and password with
 * putValueToTable and opens either the pattern-password setup screen or SlidFragActivity. Which
 * one opens depends on the "type" extra and on a stored per-user value. The login button starts
 * disabled and is re-evaluated after every edit to either field.
 */
package com.zalmevik.snap.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.snap.R;
import com.zalmevik.snap.common.BaseActivity;
import com.zalmevik.snap.common.CommonFunction;
import com.zalmevik.snap.common.SlidFragActivity;
import com.zalmevik.snap.hicloud.HiCloudInterface;
import com.zalmevik.snap.utils.CommonUtil;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.lang.ref.WeakReference;

public class AL_LoginActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	// 用户登录请求的返回的msg
	public static final int MSG_LOGIN_SUCCESS = 0;
	public static final int MSG_LOGIN_TIMEOUT = 1;
	public static final int MSG_LOGIN_ERROR = 2;

	private static final String TAG = "LoginActivity";
	private EditText et_username, et_password;
	private TextView tx_register, tx_forgetpw;
	private Button b_login;
	private ImageView login_eye;

	/**
	 * True while the password field is masked; each tap on the eye icon flips it and swaps the
	 * transformation method and icon together.
	 */
	private Boolean is_Pwd_Hide = true;

	private LinearLayout ll_othericon;
	private LinearLayout ll_otherlinetext;

	private HiCloudInterface hiCloud = null;
	private Context mContext = null;

	private WaitDialog waitDialog = null;

	/**
	 * Set from the "type" extra; when true, a successful login always goes to the pattern reset
	 * screen, whatever is stored for the user.
	 */
	private boolean isForgetPicPwd = false;

	/**
	 * Created with the activity and handed to HiCloudInterface, so signon replies are delivered
	 * here on the main thread.
	 */
	private MyHandler mHandler = new MyHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.al_login);
		findView();
		mContext = this;

		// The flag is only updated when extras exist; with no extras it keeps its default of
		// false.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String type = bundle.getString("type");
			if (TextUtils.equals(type, "forgetPicPwd")) {
				isForgetPicPwd = true;
			} else {
				isForgetPicPwd = false;
			}
		}

		hiCloud = HiCloudInterface.getInstance();
		hiCloud.setContext(this.getApplicationContext());
		hiCloud.setHandler(mHandler);

		// Stays disabled until afterTextChanged lets CommonFunction.SetButtonEnable turn it on.
		b_login.setEnabled(false);
		b_login.setBackgroundResource(R.drawable.button_blue_disable);

		ll_othericon.setVisibility(View.GONE);
		ll_otherlinetext.setVisibility(View.GONE);

		setViewClickListeners();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		// Set again on every start because onStop clears it; without this, returning from another
		// screen would leave signon replies with no handler here.
		HiCloudInterface.getInstance().setHandler(mHandler);
		// Pre-fills the name saved by the last successful login, if any.
		String loginName = getValueFromTable("loginName", null);
		if (loginName != null) {
			et_username.setText(loginName);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
		HiCloudInterface.getInstance().clearHandler();
	}

	private void findView() {
		tx_register = (TextView) findViewById(R.id.tx_login_register);
		tx_forgetpw = (TextView) findViewById(R.id.tx_forget_pw);

		et_username = (EditText) findViewById(R.id.et_login_username);
		et_password = (EditText) findViewById(R.id.et_login_password);
		b_login = (Button) findViewById(R.id.button_login);
		login_eye = (ImageView) findViewById(R.id.login_eye);

		ll_othericon = (LinearLayout) findViewById(R.id.ll_othericon);
		ll_otherlinetext = (LinearLayout) findViewById(R.id.ll_otherlinetext);
	}

	private void setViewClickListeners() {
		b_login.setOnClickListener(this);
		tx_register.setOnClickListener(this);
		tx_forgetpw.setOnClickListener(this);
		et_password.setOnClickListener(this);
		login_eye.setOnClickListener(this);

		et_username.addTextChangedListener(this);
		et_password.addTextChangedListener(this);
		et_username
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Starts as handled so that a NEXT action on a name of the wrong length is
						// consumed: the toast shows and focus stays on the name field.
						boolean handled = true;
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							String loginName = et_username.getText()
									.toString();
							// The name must be exactly 11 characters; for example, 10 characters
							// shows the toast and does not move focus.
							if (loginName.length() != 11) {
								ToastCustom.makeText(mContext,
										"\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\uff01", Toast.LENGTH_SHORT).show();
							} else {
								et_password.setFocusable(true);
								et_password.requestFocus();
							}
						} else {
							handled = false;
						}
						return handled;
					}
				});
		et_password
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// DONE hides the keyboard and runs the same login path as the button.
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(
										v.getApplicationWindowToken(), 0);
							}
							loginHiCloud();
							handled = true;
						}
						return handled;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login:
			loginHiCloud();
			break;

		case R.id.tx_login_register:
			Log.v(TAG, "R.id.tx_login_register");
			Intent intent = new Intent(this, AL_RegisterActivity.class);
			this.startActivity(intent);
			break;

		case R.id.tx_forget_pw:
			intent = new Intent(this, AL_FindPWActivity.class);
			this.startActivity(intent);
			break;

		// HideReturnsTransformationMethod shows the password as plain text, and
		// PasswordTransformationMethod masks it again.
		case R.id.login_eye:
			if (is_Pwd_Hide) {

				et_password.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());

				login_eye.setImageResource(R.drawable.ico_eye_close);
			} else {

				et_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				login_eye.setImageResource(R.drawable.ico_eye);
			}
			is_Pwd_Hide = !is_Pwd_Hide;

			break;
		default:
			break;
		}

	}

	/**
	 * Checks run in order: name length exactly 11, then password length from 6 to 15 inclusive.
	 * For example, a 5- or 16-character password shows the password hint, while 6 or 15 characters
	 * goes on to signon.
	 */
	private void loginHiCloud() {
		String loginName = et_username.getText().toString();
		String password = et_password.getText().toString();
		if (loginName.length() != 11) {
			ToastCustom.makeText(mContext, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\uff01", Toast.LENGTH_SHORT)
					.show();
		} else {
			if ((password.equals("") || (password.length() < 6 || password
					.length() > 15))) {
				ToastCustom.makeText(mContext,
						mContext.getResources().getString(
								R.string.login_input_password),
						Toast.LENGTH_SHORT).show();
			} else {
				// A new wait dialog is made for each attempt, and the handler dismisses it when
				// the reply arrives; its callback does nothing.
				waitDialog = new WaitDialog(this, R.style.dialog_style,
						new CallBackInterface() {
							@Override
							public void notifyReceivedMsg(String msg) {
							}
						});
				waitDialog.setTextTip(R.string.login_wait);
				waitDialog.show();

				Log.d(TAG, "loginName:" + loginName);

				// Returns at once; the result comes back later as MSG_HICLOUD_SIGNON on mHandler.
				hiCloud.signon(loginName, password);
			}
		}

	}

	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * On each ACTION_DOWN outside the focused EditText the keyboard is hidden, but the event is
	 * still passed to super, so the touched view still gets its click.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				Log.v(TAG, "isShouldHideInput");
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the focused view's window-position rectangle using strict
	 * bounds, so a touch exactly on an edge counts as outside. For example, a field at left 40
	 * with width 200 returns false for x 100 and true for x 250. Returns false when nothing has
	 * focus or the focused view is not an EditText.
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

	/**
	 * A null token, such as when the view is detached, skips hiding.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Inner handler that reads and writes the outer activity's fields and views directly while
	 * handling the signon reply.
	 */
	public class MyHandler extends Handler {
		WeakReference<AL_LoginActivity> activityWeakReference;

		MyHandler(AL_LoginActivity activity) {
			activityWeakReference = new WeakReference<AL_LoginActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			String handlerName = "AL_LoginActivity";
			// Messages are handled only when CommonUtil.isTopActivity reports this screen on top;
			// otherwise they are dropped, and the wait dialog is left as it is.
			if (CommonUtil.isTopActivity(mContext, handlerName)) {
				switch (msg.what) {
				case HiCloudInterface.MSG_HICLOUD_SIGNON:
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
					SignonReplyInfo reply = (SignonReplyInfo) msg.obj;
					// A reply code of 0 means the signon succeeded; anything else, or a null
					// reply, goes to the error branch.
					if (reply != null && reply.getReply() == 0) {
						// Even after a successful signon, missing user info or a missing nickname
						// is treated as a connection failure, and the user stays on this screen.
						if (HiCloudInterface.getInstance().getUserInfo() == null
								|| HiCloudInterface.getInstance().getUserInfo()
										.getNickName() == null) {
							ToastCustom
									.makeText(mContext, "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u3002",
											Toast.LENGTH_SHORT).show();
							break;
						}

						// The fields are read again at reply time, so the saved values are
						// whatever the fields hold now.
						String loginName = et_username.getText().toString();
						String password = et_password.getText().toString();
						// 标识用户登录并成功获取全部信息，将登录手机号和密码保存在本地
						putValueToTable("loginName", loginName);
						putValueToTable("password", password);

						// 之后跳转到首页
						Intent intent = null;
						// Routing: the forget flag leads to reset. With no value stored under the
						// name plus "PicPwd" (for example, key "12345678901PicPwd"), it also leads
						// to reset. Otherwise it leads to the main screen.
						if (isForgetPicPwd) {
							// 重置密码
							intent = new Intent(mContext,
									AL_SetPicPwdActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("type", "reset");
							intent.putExtras(bundle);
						} else {
							String picPwd = getValueFromTable(loginName
									+ "PicPwd", null);
							if (picPwd == null) {
								// 重置密码
								intent = new Intent(mContext,
										AL_SetPicPwdActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("type", "reset");
								intent.putExtras(bundle);
							} else {
								intent = new Intent(mContext,
										SlidFragActivity.class);
								// 设置如下属性可以使Activity栈中只有一个Activity
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							}
						}

						startActivity(intent);
						// Finishing removes this screen so that Back from the next screen does not
						// return to login.
						finish();

					} else {
						if (reply != null) {
							String errorMsg = reply.getError().getErrorName();
							// An error name that is null or shorter than 2 characters is replaced
							// by a fixed prefix plus the error code; for example, a name "" with
							// code "E1" becomes the prefix followed by "E1".
							if (errorMsg == null || errorMsg.length() < 2) {
								errorMsg = "\u767b\u5f55\u5931\u8d25\uff1a"
										+ reply.getError().getErrorCode();
							}
							ToastCustom.makeText(mContext, errorMsg,
									Toast.LENGTH_SHORT).show();
						} else {
							// A null reply shows a fixed connection-failure toast.
							ToastCustom.makeText(mContext, "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01",
									Toast.LENGTH_SHORT).show();
						}

					}
					break;
				default:
					break;
				}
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
		// Runs after every edit to either field, because both share this watcher.
		CommonFunction.SetButtonEnable(et_username, et_password, b_login);

	}
}
