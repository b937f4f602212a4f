/*
 * Shows a feedback form and sends its title, name, phone and content to the cloud. The name and
 * phone fields start filled from the current cloud user's info. The confirm button copies the four
 * field texts into member strings and posts a message to MyHandler. MyHandler checks that content
 * and then title are non-empty, then starts a worker thread for the network call. The result comes
 * back on the UI thread: 0 closes the screen, and any other code shows a retry toast.
 */
package com.zalmevik.snap.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.hicloud.HiCloudInterface;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class CM_Setting_RebackInfo extends Activity {
	private Button btn_setting_rebackinfo_cancel;
	private Button btn_setting_rebackinfo_confirm;
	private EditText app_setting_rebackinfo_title;
	private EditText app_setting_rebackinfo_content;
	private EditText app_setting_rebackinfo_name;
	private EditText app_setting_rebackinfo_tel;
	private LinearLayout title_back_rebackinfo;
	//------------变量
	private String title;
	private String content;
	private String name;
	private String tel;
	
	/**
	 * Message code that MyHandler.handleMessage switches on; the confirm listener is the only
	 * place that sends it.
	 */
	private final int SUBMIT_FEEDBACKINFO=6;
	public final int SUBMIT_FEEDBAKINFO_SUCCESS=7;
	private MyHandler myhandler=new MyHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.cm_setting_rebackinfo);
		btn_setting_rebackinfo_cancel=(Button)findViewById(R.id.btn_setting_rebackinfo_cancel);
		btn_setting_rebackinfo_confirm=(Button)findViewById(R.id.btn_setting_rebackinfo_confirm);
		title_back_rebackinfo=(LinearLayout)findViewById(R.id.title_back_rebackinfo);
		app_setting_rebackinfo_title=(EditText)findViewById(R.id.app_setting_rebackinfo_title);
		app_setting_rebackinfo_content=(EditText)findViewById(R.id.app_setting_rebackinfo_content);
		app_setting_rebackinfo_name=(EditText)findViewById(R.id.app_setting_rebackinfo_name);
		app_setting_rebackinfo_tel=(EditText)findViewById(R.id.app_setting_rebackinfo_tel);
        // The prefilled values stay editable, and whatever the user leaves in these fields is what
        // gets submitted.
        String username=HiCloudInterface.getInstance().getUserInfo().getNickName();
        String telnum=HiCloudInterface.getInstance().getUserInfo().getMobilePhone();
        app_setting_rebackinfo_name.setText(username);
        app_setting_rebackinfo_tel.setText(telnum);
		title_back_rebackinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_setting_rebackinfo_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		btn_setting_rebackinfo_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				title=app_setting_rebackinfo_title.getText().toString();
				content=app_setting_rebackinfo_content.getText().toString();
				name=app_setting_rebackinfo_name.getText().toString();
				tel=app_setting_rebackinfo_tel.getText().toString();
				// myhandler was created at field initialisation, so handleMessage runs on the
				// thread that constructed the activity; the submit itself runs on a thread of its own.
				myhandler.sendEmptyMessage(SUBMIT_FEEDBACKINFO);
			}
		});
		
	}
 public class MyHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SUBMIT_FEEDBACKINFO:
			// Content is checked before title, so with both empty only the "please enter feedback
			// content" toast appears; with content "abc" and an empty title, the "please enter a
			// title" toast appears instead.
			if(content.length()>0){
				if(title.length()>0){
					new Thread() {
						@Override
						public void run() {
							try {
								// The network call runs off the UI thread, and a return code of 0
								// is treated as success.
								final int code=InterfaceToCloud.getInstance().submitFeedbackInfo(title, name, tel, content);
								// finish and Toast must run on the UI thread, so the result code
								// is handed back through runOnUiThread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(code==0){
											finish();
										}else {
											Toast.makeText(CM_Setting_RebackInfo.this, "提交失败，请重试！", Toast.LENGTH_SHORT).show();
										}
									}
								});
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}else {
					Toast.makeText(CM_Setting_RebackInfo.this, "请输入标题", Toast.LENGTH_SHORT).show();
				}
				
			}else {
				Toast.makeText(CM_Setting_RebackInfo.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}
 }
}
