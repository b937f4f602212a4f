/*
 * Password-change screen. onCreate inflates the layout, finds the views, registers mHandler as the
 * change-password handler of the HiCloudInterface singleton, and then wires the clicks. The two
 * eye icons each toggle plain or masked display for their own field. The done button rejects empty
 * input, shows a wait dialog and calls modifyPassword with the old and new text. The reply arrives
 * as MSG_HICLOUD_MODIFY_PWD. On reply code 0 the handler saves the new password in the "userInfo"
 * preferences and closes the screen.
 */
package com.zalmevik.snap.hicloud;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.snap.R;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

public class ChangePasswordActivity extends Activity {

	private RelativeLayout rl_img_back;
	private EditText et_old_pwd, et_new_pwd;
	private Button bt_done;
	private Context mContext;
	private ImageView iv_old_eye, iv_new_eye;
	/**
	 * Each flag records the state its eye icon last set, starting at true so that the first tap
	 * reveals the text.
	 */
	private boolean is_OldPwd_Hide = true;
	private boolean is_NewPwd_Hide = true;
    private WaitDialog waitDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hicloud_change_password_activity);

		mContext = this;
		findViewsById();
		init();
		setViewClickListeners();
	}

	private void findViewsById() {
		rl_img_back = (RelativeLayout) findViewById(R.id.rl_img_back);
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		bt_done = (Button) findViewById(R.id.bt_done);
		iv_old_eye = (ImageView) findViewById(R.id.iv_old_eye);
		iv_new_eye = (ImageView) findViewById(R.id.iv_new_eye);
	}

	private void init() {
        HiCloudInterface.getInstance().setChangePwdHandler(mHandler);
	}

	private void setViewClickListeners() {
		rl_img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangePasswordActivity.this.finish();
			}
		});

		iv_old_eye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While hidden, HideReturnsTransformationMethod shows plain text and the icon
				// becomes the closed eye; the next tap restores PasswordTransformationMethod and
				// the open eye.
				if (is_OldPwd_Hide) {
					et_old_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					iv_old_eye.setImageResource(R.drawable.ico_eye_close);
				} else {
					et_old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					iv_old_eye.setImageResource(R.drawable.ico_eye);
				}
				is_OldPwd_Hide = !is_OldPwd_Hide;
			}
		});

		iv_new_eye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_NewPwd_Hide) {
					et_new_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					iv_new_eye.setImageResource(R.drawable.ico_eye_close);
				} else {
					et_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					iv_new_eye.setImageResource(R.drawable.ico_eye);
				}
				is_NewPwd_Hide = !is_NewPwd_Hide;
			}
		});

		bt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPwd = et_old_pwd.getText().toString();
                String newPwd = et_new_pwd.getText().toString();
                // getText().toString() returns a string, so the length test is what catches an
                // empty field; only emptiness is rejected, so a one-character entry still reaches
                // modifyPassword.
                if (oldPwd == null || oldPwd.length() <= 0) {
					String strTip = "请输入原密码（6到15位）！";
                    ToastCustom.makeText(mContext, strTip, 0).show();
					return;
                }

                if (newPwd == null || newPwd.length() <= 0) {
					String strTip = "请输新密码（6到15位）！";
                    ToastCustom.makeText(mContext, strTip, 0).show();
					return;
                }

                // The dialog stays up until mHandler receives the reply and dismisses it.
                waitDialog = new WaitDialog(mContext, R.style.dialog_style, new CallBackInterface() {
					@Override
					public void notifyReceivedMsg(String msg) {}
				});
				waitDialog.setTextTip(R.string.getchange_pwd_wait);
				waitDialog.show();

			    // Only the request is sent here; the outcome is handled in mHandler.
			    HiCloudInterface.getInstance().modifyPassword(oldPwd, newPwd);
            }
        });
	}

	/**
	 * Built without a Looper argument, so messages run on the thread that created the activity,
	 * and the handler can update views and read the field.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //change password
	        case HiCloudInterface.MSG_HICLOUD_MODIFY_PWD:
		        // Dismissed before the reply is checked, so both success and failure close the
		        // dialog.
		        if (waitDialog != null)
					waitDialog.dismiss();

		        ReplyInfo reply = (ReplyInfo) msg.obj;
		        // Success means a non-null reply with code 0; a null reply or any other code keeps
		        // the screen open with a failure toast.
		        if (reply != null && reply.getReply() == 0) {
				    String strTip = "密码修改成功！";
                    ToastCustom.makeText(mContext, strTip, 0).show();
					// Reads the field when the reply arrives, not when the request was sent, so
					// text edited while waiting is what gets stored.
					putValueToTable("password", et_new_pwd.getText().toString());
					finish();
		        } else {
				    String strTip = "密码修改失败！";
                    ToastCustom.makeText(mContext, strTip, 0).show();
				}

		        break;

	        default:
		        break;
        }
        }
	};
	
	/**
	 * Writes one string into the private "userInfo" preferences; commit saves synchronously, and
	 * its boolean result is ignored.
	 */
	private void putValueToTable(String key, String value) {
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
