/*
 * onCreate shows a stored start image when one decodes and saves a matching share link to the
 * userInfo preferences. Each onResume schedules the move on 1.5 seconds later and onPause cancels
 * it, so leaving early does not launch the next screen. The move opens the gesture login when a
 * login name, password and that name's gesture password are all stored, otherwise the account
 * login.
 */
package com.zalmevik.snap.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.zalmevik.snap.R;
import com.zalmevik.snap.common.BaseActivity;
import com.zalmevik.snap.hicloud.HiCloudInterface;
import com.zalmevik.snap.playback.BitmapUntil;

import java.io.File;

/**
 * 启动页。显示云端下发的启动图片（没有时显示默认图片），稍后进入手势登录或账号登录。
 * 由授权分享链接（带user和accredit参数）打开时，保存该链接，主界面启动时据此绑定设备。
 */
public class WelcomeActivity extends BaseActivity {

	private static final int SPLASH_DELAY = 1500;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mGoOnRunnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc_welcome);
		HiCloudInterface.getInstance().setContext(getApplicationContext());

		ImageView iv_welcome = (ImageView) findViewById(R.id.iv_welcome);
		Bitmap startImg = getStartImg();
		if (startImg != null) {
			iv_welcome.setImageBitmap(startImg);
		}

		Uri uri = getIntent().getData();
		// isHierarchical is checked first because getQueryParameter throws on opaque URIs such as
		// mailto ones.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && uri != null && uri.isHierarchical()
				&& uri.getQueryParameter("user") != null && uri.getQueryParameter("accredit") != null) {
			putValueToTable("isAuth", "1");
			putValueToTable("authUri", uri.toString());
		}

		mGoOnRunnable = new Runnable() {
			@Override
			public void run() {
				goOn();
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		mHandler.postDelayed(mGoOnRunnable, SPLASH_DELAY);
	}

	@Override
	public void onPause() {
		// Cancels the pending move so it cannot fire while paused; onResume posts it again.
		mHandler.removeCallbacks(mGoOnRunnable);
		super.onPause();
	}

	/**
	 * KeylibCloudInterface.getStartImg保存的启动图片
	 */
	private Bitmap getStartImg() {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/com.zalmevik.snap/startImg/");
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		// Returns the first regular file that decodes as a bitmap; listFiles gives no fixed order,
		// so with several images any of them may be shown.
		for (File file : files) {
			if (file.isFile()) {
				Bitmap bitmap = BitmapUntil.readBitMap(file.getPath());
				if (bitmap != null) {
					return bitmap;
				}
			}
		}
		return null;
	}

	private void goOn() {
		String loginName = getValueFromTable("loginName", null);
		String password = getValueFromTable("password", null);
		// The gesture password sits under the login name plus PicPwd; login name user1 reads key
		// user1PicPwd.
		String picPwd = loginName == null ? null : getValueFromTable(loginName + "PicPwd", null);
		Intent it;
		if (loginName != null && password != null && picPwd != null) {
			it = new Intent(this, PicPwdLoginActivity.class);
		} else {
			it = new Intent(this, AL_LoginActivity.class);
		}
		startActivity(it);
		// finish takes the splash off the back stack, so Back does not return to it.
		finish();
	}
}
