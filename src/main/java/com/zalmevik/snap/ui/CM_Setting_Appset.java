/*
 * A settings screen with two toggles, for Wi-Fi and for push messages. Each toggle is stored as
 * the int 1 or 0 under "flag_wifi" or "flag_pushmsg" in the private "setinfo" preferences.
 * onCreate reads both values, passes them to DateSpan's setters, and sets the toggles from
 * DateSpan's flags. A click flips a toggle, passes the new state to DateSpan and commits it as an
 * int. Two rows open CM_Setting_AppText with the type "about" or "disclaimer".
 */
package com.zalmevik.snap.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalmevik.snap.R;
import com.zalmevik.snap.utils.DateSpan;
import com.zalmevik.snap.utils.MyToggleButton;
import com.zalmevik.snap.utils.ToastCustom;

public class CM_Setting_Appset extends Activity {

	private MyToggleButton app_setting_appset_wifi;
	private MyToggleButton app_setting_appset_pushmsg;

	private RelativeLayout app_setting_appset_about;
	private RelativeLayout app_setting_appset_disclaimer;

	private LinearLayout title_back_appset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_setting_appset);
		//获取设置值
		SharedPreferences sharedPreferences = this.getSharedPreferences("setinfo", MODE_PRIVATE);
		// The default is 1, so on a first launch with nothing stored both options start as on.
		int flag_wifi = sharedPreferences.getInt("flag_wifi", 1);
		int flag_pushmsg = sharedPreferences.getInt("flag_pushmsg", 1);
        				
        // Only the stored value 1 counts as true; 0 or any other int counts as false.
        DateSpan.setFlagWifi(flag_wifi==1);
        DateSpan.setFlagPushmsg(flag_pushmsg==1);
        
        title_back_appset = (LinearLayout) findViewById(R.id.title_back_appset);
        
		app_setting_appset_wifi = (MyToggleButton) findViewById(R.id.app_setting_appset_wifi);
		app_setting_appset_pushmsg = (MyToggleButton) findViewById(R.id.app_setting_appset_pushmsg);
		
		// The toggles take their first state from DateSpan's flags, not straight from the ints
		// read above.
		app_setting_appset_wifi.setChecked(DateSpan.flag_wifi);
		app_setting_appset_pushmsg.setChecked(DateSpan.flag_pushmsg);

		title_back_appset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				CM_Setting_Appset.this.finish();
			}
		});

		app_setting_appset_about = (RelativeLayout) findViewById(R.id.app_setting_appset_about);
		app_setting_appset_about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent aintent = new Intent();
				// The value must be exactly "about" or "disclaimer", the strings that
				// CM_Setting_AppText compares against.
				aintent.putExtra("type", "about");
				aintent.setClass(CM_Setting_Appset.this, CM_Setting_AppText.class);
				CM_Setting_Appset.this.startActivity(aintent);
			}
		});
		// 点击“免责声明”跳转到App说明页。
		app_setting_appset_disclaimer 
			= (RelativeLayout) findViewById(R.id.app_setting_appset_disclaimer);
		app_setting_appset_disclaimer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent dintent = new Intent();
				dintent.putExtra("type", "disclaimer");
				dintent.setClass(CM_Setting_Appset.this,
						CM_Setting_AppText.class);
				CM_Setting_Appset.this.startActivity(dintent);
			}
		});
	
		app_setting_appset_wifi.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The state is flipped first, so every Checked() below sees the new value; on to
				// off shows the toast, sends false to DateSpan and stores 0.
				app_setting_appset_wifi.setChecked(!app_setting_appset_wifi.Checked());
				
				// The warning is shown only when Wi-Fi is turned off, never when it is turned on.
				if(!app_setting_appset_wifi.Checked()){
					//显示提示信息
					ToastCustom.makeText(CM_Setting_Appset.this, "关闭此选项，可能会引起流量自费问题", Toast.LENGTH_SHORT).show();
				}
				DateSpan.setFlagWifi(app_setting_appset_wifi.Checked());
				
				//将bool类型值转化为int值
				SharedPreferences sharedPreferences = CM_Setting_Appset.this.getSharedPreferences("setinfo", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// The boolean is stored as 1 or 0, matching the ==1 test that onCreate uses when
				// it reads the value back.
				int int_flag_wifi = app_setting_appset_wifi.Checked() ? 1 : 0;
				editor.putInt("flag_wifi", int_flag_wifi);
				// commit writes to storage before it returns, so a restart right after the click
				// still reads the new value.
				editor.commit();			

			}

		});

		app_setting_appset_pushmsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// This works the same as the Wi-Fi toggle, except that turning it off shows no
				// warning.
				app_setting_appset_pushmsg.setChecked(!app_setting_appset_pushmsg.Checked());
				DateSpan.setFlagPushmsg(app_setting_appset_pushmsg.Checked());
				//将bool类型值转化为int值
				SharedPreferences sharedPreferences = CM_Setting_Appset.this.getSharedPreferences("setinfo", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				int int_flag_pushmsg = app_setting_appset_pushmsg.Checked() ? 1 : 0;
				editor.putInt("flag_pushmsg", int_flag_pushmsg);
				editor.commit();
			}

		});

	}

}
