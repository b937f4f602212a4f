/*
 * Gesture-password login screen: a drawn pattern is compared with the pattern stored under the
 * saved login name, and on a match the saved name and password are signed on through the shared
 * HiCloudInterface. The sign-on reply comes back as a message to the handler, which is registered
 * in onCreate and onStart and cleared in onStop. Each wrong pattern lowers a counter, and when it
 * runs out touch input is locked. A 60-second background timer then resets the counters, while a
 * self-repeating one-second handler message updates the countdown text and unlocks input once the
 * timer has fired.
 */
package com.zalmevik.snap.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.snap.R;
import com.zalmevik.snap.common.BaseActivity;
import com.zalmevik.snap.common.SlidFragActivity;
import com.zalmevik.snap.hicloud.HiCloudInterface;
import com.zalmevik.snap.playback.BitmapUntil;
import com.zalmevik.snap.utils.CommonUtil;
import com.zalmevik.snap.utils.PicPwd.LocusPassWordView;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.util.Timer;
import java.util.TimerTask;

public class PicPwdLoginActivity extends BaseActivity implements LocusPassWordView.OnCompleteListener {

	private static final String TAG = "PicPwdLoginActivity";
	private String picPwd = null;
	private HiCloudInterface hiCloud = null;
	private ImageView iv_loginPic;
	/**
	 * Starts at 6 and drops by one per mismatch; the lock triggers when it falls below 1, so on
	 * the sixth wrong pattern. PicPwdLockTimer restores it to 6.
	 */
	private int errorCount = 6;// 剩余可输入密码次数
	private boolean isForgetPwd = false;
	/**
	 * Seconds shown in the lock message; only the handler's ticks lower it, and only
	 * PicPwdLockTimer puts it back to 60.
	 */
	private int mCountdown = 60;// 禁止输入密码多少秒
	private TimerTask picPwdLockTimerTask;// 禁止输入密码定时器
	/**
	 * Set false by startPicPwdLockTimer and back to true by PicPwdLockTimer on the timer thread;
	 * the countdown handler checks it on each tick to decide whether to unlock.
	 */
	private boolean isPicPwdEnable = true;// 是否允许输入手势密码
	public static final int MSG_PICPWD_COUNTDOWN = 3650;
	public WaitDialog waitDialog;
	private TextView tv_userName_part0, tv_userName_part1, tv_userName_part2,
			tv_password_error, tv_forget, tv_otherAccount;
	private LocusPassWordView lpwv;

	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.pwdpic_login_activity);

		String loginName = getValueFromTable("loginName", null);
		picPwd = getValueFromTable(loginName + "PicPwd", null);

		hiCloud = HiCloudInterface.getInstance();
		// onStop clears this registration and onStart sets it again, so sign-on replies reach this
		// screen only while it is started.
		hiCloud.setPicPwdHandler(handler);
		iv_loginPic = (ImageView) findViewById(R.id.iv_loginPic);
		tv_userName_part0 = (TextView) findViewById(R.id.tv_userName_part0);
		tv_userName_part1 = (TextView) findViewById(R.id.tv_userName_part1);
		tv_userName_part2 = (TextView) findViewById(R.id.tv_userName_part2);
		tv_password_error = (TextView) findViewById(R.id.tv_password_error);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_otherAccount = (TextView) findViewById(R.id.tv_otherAccount);
		lpwv = (LocusPassWordView) findViewById(R.id.locusPassWordView1);

		tv_forget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While this flag is set, sign-on replies are ignored by the handler; onStart
				// resets it when the user returns.
				isForgetPwd = true;
				Intent it = new Intent(PicPwdLoginActivity.this,
						AL_LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "forgetPicPwd");
				it.putExtras(bundle);
				startActivity(it);
			}

		});

		tv_otherAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(PicPwdLoginActivity.this,
						AL_LoginActivity.class);
				startActivity(it);
			}
		});

		String pathString = Environment.getExternalStorageDirectory().getPath()
				+ "/com.zalmevik.snap/userImg/avatar.png";
		// If the avatar file cannot be read, the bundled default_face image is used; either bitmap
		// is then rounded.
		Bitmap bitmapOri = BitmapUntil.readBitMap(pathString);
		if (bitmapOri == null) {
			bitmapOri = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.default_face)).getBitmap();
		}
		Bitmap bitmap = BitmapUntil.getRoundedCornerBitmap(bitmapOri);
		iv_loginPic.setImageBitmap(bitmap);
		// 用户名只显示前三位和后两位
		String userName = getValueFromTable("loginName", null);
		// A stored login name of at least three characters is required here. For example,
		// "13812345678" is shown as "138", "******" and "78".
		int length = userName.length();
		String userName_part0 = userName.substring(0, 3);
		String userName_part1 = "******";
		String userName_part2 = userName.substring(length - 2, length);
		tv_userName_part0.setText(userName_part0);
		tv_userName_part1.setText(userName_part1);
		tv_userName_part2.setText(userName_part2);

		// A minimum length of 1 means any pattern, even a single point, reaches onComplete.
		lpwv.setPasswordMinLength(1);
		lpwv.setOnCompleteListener(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		isForgetPwd = false;
		HiCloudInterface.getInstance().setPicPwdHandler(handler);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
		HiCloudInterface.getInstance().clearPicPwdHandler();
	}
	
	@Override
	public void onComplete(String mPassword) {

		String loadLoginName = getValueFromTable("loginName", null);
		String password = getValueFromTable("password", null);

		// On a match with no saved name or password, the screen falls back to the account login
		// screen and finishes itself instead of signing on.
		if (mPassword.equals(picPwd)) {
			if (loadLoginName != null && password != null) {
				waitDialog = new WaitDialog(PicPwdLoginActivity.this,
						R.style.dialog_style, new CallBackInterface() {

							@Override
							public void notifyReceivedMsg(String strMsg) {
							}
						});
				waitDialog.setTextTip(R.string.login_wait);
				waitDialog.show();
				// The result arrives later, as a MSG_HICLOUD_SIGNON message to the handler, which
				// dismisses waitDialog.
				hiCloud.signon(loadLoginName, password);
			} else {
				Intent it = new Intent(PicPwdLoginActivity.this,
						AL_LoginActivity.class);
				startActivity(it);
				finish();
			}
		} else {
			errorCount--;
			// After six mismatches (6 down to 0) input is locked; the first tick one second later
			// changes the text from 60 to 59.
			if (errorCount < 1) {
				startPicPwdLockTimer();
				tv_password_error.setText("密码多次错误，请" + mCountdown + "秒后重试！");
				handler.sendEmptyMessageDelayed(MSG_PICPWD_COUNTDOWN, 1000);
				lpwv.disableTouch();
			} else {
				tv_password_error.setText("密码错了，还可以输入" + errorCount + "次  ");
			}
		}
		// The drawn pattern is cleared after every attempt, whether it matched or not.
		lpwv.clearPassword();// 清除已绘制的手势
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Sign-on replies arriving while another activity is on top are dropped. The countdown
			// goes on, so input unlocks while the user is on another screen too.
			if(msg.what != MSG_PICPWD_COUNTDOWN && !CommonUtil.isTopActivity(mContext, TAG)) return;
			switch (msg.what) {
			case HiCloudInterface.MSG_HICLOUD_SIGNON:// 登录回调
				if (isForgetPwd == false) {
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
					SignonReplyInfo reply = (SignonReplyInfo) msg.obj;
					// A reply code of 0 leads to the main screen only if user info with a nickname
					// is present. The flags clear the task, so the login screens are not left on
					// the back stack.
					if ((reply != null) && (reply.getReply() == 0)) {
						if (HiCloudInterface.getInstance().getUserInfo() != null
								&& HiCloudInterface.getInstance().getUserInfo()
										.getNickName() != null) {
							Intent it = new Intent(
									PicPwdLoginActivity.this,
									SlidFragActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(it);
							finish();
						} else {
							ToastCustom.makeText(mContext, "连接服务器失败，请检查网络。",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (reply != null) {
							String errorString = reply.getError()
									.getErrorName();
							// When the error name is missing or shorter than two characters, a
							// generic message with the numeric error code is shown instead.
							if (errorString == null || errorString.length() < 2) {
								errorString = "登录失败："
										+ reply.getError().getErrorCode();
							}
							ToastCustom.makeText(mContext, errorString,
									Toast.LENGTH_SHORT).show();
						} else {
							ToastCustom.makeText(mContext, "连接服务器失败，请检查网络！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;

			case MSG_PICPWD_COUNTDOWN:
				// Ticks repeat each second while input is locked. After PicPwdLockTimer fires at
				// 60 seconds, the next tick re-enables touch and clears the message, because the
				// timer has already reset mCountdown and errorCount.
				if (isPicPwdEnable == false) {
					mCountdown--;
					tv_password_error.setText("密码多次错误，请" + mCountdown + "秒后重试！");
					handler.sendEmptyMessageDelayed(MSG_PICPWD_COUNTDOWN, 1000);
				} else {
					lpwv.enableTouch();
					tv_password_error.setText("");
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 密码输入错6次锁住，1分钟后再试
	 */
	private void startPicPwdLockTimer() {
		// Any earlier lock task is cancelled so that only the newest one resets the state. Each
		// call creates a new daemon Timer, which does not keep the process alive.
		if (picPwdLockTimerTask != null) {
			picPwdLockTimerTask.cancel();
		}
		isPicPwdEnable = false;
		picPwdLockTimerTask = new PicPwdLockTimer();
		Timer timer = new Timer(true);
		timer.schedule(picPwdLockTimerTask, 60 * 1000);
	}

	class PicPwdLockTimer extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread and only changes fields; the handler's next countdown tick
			// is what applies the unlock to the view.
			mCountdown = 60;
			errorCount = 6;
			isPicPwdEnable = true;
		}
	}
}
