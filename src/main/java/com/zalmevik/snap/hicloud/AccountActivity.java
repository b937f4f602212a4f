/*
 * Account screen that opens the user-info, change-password and picture-password screens and
 * handles logout. onCreate inflates the layout, finds the views, registers mHandler as the account
 * handler of the HiCloudInterface singleton, and only then wires the click listeners. The exit
 * button shows a wait dialog, sets mIsMyLogout and asks the singleton to log out. The reply comes
 * back to mHandler as MSG_HICLOUD_LOGOUT. On reply code 0 the handler shows a toast and opens the
 * login screen as the root of a fresh task.
 */
package com.zalmevik.snap.hicloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.snap.R;
import com.zalmevik.snap.login.AL_LoginActivity;
import com.zalmevik.snap.login.AL_SetPicPwdActivity;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

public class AccountActivity extends Activity {

	private RelativeLayout rl_img_back, rl_user_info, rl_change_pwd, rl_change_pic_pwd;
	private Button bt_exit_account;
	private Context mContext;
	private WaitDialog waitDialog = null;

	/**
	 * Set only by the exit button; the handler acts on a logout reply only while this is true, so
	 * replies to logouts requested elsewhere are ignored.
	 */
	boolean mIsMyLogout = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hicloud_account_activity);

		mContext = this;
		findViewsById();
		// The handler is registered before the listeners exist, so no logout request can be sent
		// before a receiver is in place.
		init();
		setViewClickListeners();
	}

	private void findViewsById() {
		rl_img_back = (RelativeLayout) findViewById(R.id.rl_img_back);
		rl_user_info = (RelativeLayout) findViewById(R.id.rl_user_info);
		rl_change_pwd = (RelativeLayout) findViewById(R.id.rl_change_pwd);
		rl_change_pic_pwd = (RelativeLayout) findViewById(R.id.rl_change_pic_pwd);
		bt_exit_account = (Button) findViewById(R.id.bt_exit_account);
	}

	private void init() {
		HiCloudInterface.getInstance().setAccountHandler(mHandler);
	}

	private void setViewClickListeners() {
		rl_img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountActivity.this.finish();
			}
		});

		rl_user_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, UserInfoActivity.class);
				startActivity(it);
			}
		});

		rl_change_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ChangePasswordActivity.class);
				startActivity(it);
			}
		});

		rl_change_pic_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pintent = new Intent();
				Bundle bundle = new Bundle();
				// Passes "type" = "second" to the picture-password screen, which reads that extra.
				bundle.putString("type", "second");
				pintent.putExtras(bundle);
				pintent.setClass(mContext, AL_SetPicPwdActivity.class);
				startActivity(pintent);
			}
		});

		bt_exit_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new dialog with an empty callback, and only the handler
				// dismisses it.
				waitDialog = new WaitDialog(mContext,
					R.style.dialog_style, new CallBackInterface() {
					@Override
					public void notifyReceivedMsg(String msg) {}
				});
				waitDialog.setTextTip(R.string.getlogout_wait);
				waitDialog.show();

				// Set before the request so the handler recognises the reply as one this screen
				// asked for.
				mIsMyLogout = true;
			    HiCloudInterface.getInstance().logout();
			}
		});
	}

	/**
	 * Built without a Looper argument, so it binds to the thread that creates the activity,
	 * normally the main thread, and handleMessage can touch views directly.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
		        // logout reply
		        case HiCloudInterface.MSG_HICLOUD_LOGOUT:
		        	if (mIsMyLogout == true) {
		        		// Cleared first, so a repeated logout message after this one is ignored.
		        		mIsMyLogout = false;
		        		if (waitDialog != null)
						    waitDialog.dismiss();

						ReplyInfo reply = (ReplyInfo) msg.obj;
						// Only a non-null reply with code 0 counts as success; a null reply or any
						// other code shows the failure toast, and the screen stays open.
						if (reply != null && reply.getReply() == 0) {
							String strTip = "退出账号成功！";
	                        ToastCustom.makeText(mContext, strTip, 0).show();
	                        Intent it = new Intent(mContext, AL_LoginActivity.class);
							// NEW_TASK together with CLEAR_TASK removes the existing task, so the
							// login screen becomes its root and Back cannot return to the account
							// screens.
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                        startActivity(it);
							finish();
						} else {
							String strTip = "退出账号失败！";
	                        ToastCustom.makeText(mContext, strTip, 0).show();
						}
		        	}
		            break;

	        default:
		        break;
        }	
        }
	};
}
