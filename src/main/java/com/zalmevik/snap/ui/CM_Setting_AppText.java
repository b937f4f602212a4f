/*
 * One activity shows either the about page or the disclaimer, chosen by the "type" string extra of
 * the starting intent. "about" sets the about title, shows the about block with the app's
 * versionName prefixed by "V", and hides the disclaimer. "disclaimer" sets its own title and does
 * the reverse, with no version. The back area in the title bar finishes the activity.
 */
package com.zalmevik.snap.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.snap.R;

public class CM_Setting_AppText extends Activity {
	private LinearLayout title_back_apptext;
	private TextView about_vercode;
	private TextView iv_apptext_title;
	private TextView appset_disclaimer;
	private RelativeLayout app_about;
	String type;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_setting_apptext);
		about_vercode = (TextView) findViewById(R.id.about_vercode);
		iv_apptext_title = (TextView) findViewById(R.id.iv_apptext_title);
		appset_disclaimer = (TextView) findViewById(R.id.appset_disclaimer);
		app_about = (RelativeLayout) findViewById(R.id.app_about);
		// 读取intent值赋值
		Intent intent = this.getIntent();
		// The extra must be present, because getStringExtra returns null when it is absent and
		// type.equals would then throw. Any other value leaves the title and both blocks as the
		// layout defines them.
		type = intent.getStringExtra("type");
		// 关于页
		if (type.equals("about")) {
			iv_apptext_title.setText(getResources().getString(R.string.app_setting_appset_about));
			app_about.setVisibility(View.VISIBLE);
			appset_disclaimer.setVisibility(View.GONE);
			try {
				String pgname = CM_Setting_AppText.this.getPackageName();
				// The app's own package is always installed, but a NameNotFoundException is only
				// printed and leaves the version text as the layout has it.
				String vercode = CM_Setting_AppText.this.getPackageManager()
						.getPackageInfo(pgname, 0).versionName;
				about_vercode.setText("V" + vercode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}else if (type.equals("disclaimer")) {
			iv_apptext_title.setText(getResources().getString(R.string.app_setting_appset_disclaimer));
			appset_disclaimer.setVisibility(View.VISIBLE);
			app_about.setVisibility(View.GONE);
		}
		title_back_apptext = (LinearLayout) findViewById(R.id.title_back_apptext);
		title_back_apptext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CM_Setting_AppText.this.finish();
			}
		});
	}
}
