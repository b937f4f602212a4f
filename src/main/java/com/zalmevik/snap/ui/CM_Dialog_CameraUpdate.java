/*
 * A dialog that offers a device system update. The constructor copies the new and current version,
 * the release notes, a download URL and a key from the caller's map. onCreate fills the layout
 * with the two versions and the notes, wires the two buttons, and builds a WaitDialog. Cancel only
 * closes the dialog. OK sends "start" to the caller's CallBackInterface and then closes, so the
 * caller runs the update itself.
 */
package com.zalmevik.snap.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.snap.Interface.InterfaceToCamera;
import com.zalmevik.snap.R;
import com.zalmevik.snap.entity.UpgradeInfo;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.util.HashMap;
import java.util.Map;

/** 更新系统 */
public class CM_Dialog_CameraUpdate extends Dialog implements android.view.View.OnClickListener{
	//日志标签
	private final String TAG = "CM_Dialog_CameraUpdate";
	//消息接收框取消
	private Button btn_camera_update_cancel;
	//消息接收框好
	private Button btn_camera_update_ok;
	//更新标示符
	public static final String updateflag = "BTN_CAMERA_UPDATE_OK";
	//更新新版本
	private TextView update_new_version;
	//当前版本
	private TextView update_cur_version;
	//更新问题
	private TextView deviceinfo_update_problem;
	//更新状态检测
	private final int MSG_CHECK_STATE = 2456;
	//联网尝试
	private final int MSG_TRY_CONNECT = 2457;
	//上下文
	private Context mContext;
	//升级版本
	private String newVersion;
	//从机版本
	private String curVersion;
	//版本信息
	private String verdsp;
	//URL下载地址
	private String urlInfo;
	//升级key
	private String ukey;
	//设备需要升级的系统
	public UpgradeInfo revitem;
	//回调函数
	private CallBackInterface mCallBackInterface = null;
	//接口
	private InterfaceToCamera interfaceToinstance=null;
	private Map revMap = new HashMap();
	private WaitDialog downloadingDialog;
	//connect count
	private int loopNum_TRY_CONNECT = 15;
	//check count
	private int loopNum_CHECK_STATE = 2;
	
	//解析参数,传递Context,Style,以及回调参数
	protected CM_Dialog_CameraUpdate(Context context, int theme,
			Map map, CallBackInterface callBackInterface,InterfaceToCamera into) {
		// The map must hold newversion, curversion, versiondsp, urlinfo and ukey; a missing key
		// gives a null whose toString throws NullPointerException, and the dialog is never built.
		super(context, theme);
		interfaceToinstance = into;
		//接收回调
		mCallBackInterface = callBackInterface;
		//获取新版本
		newVersion = map.get("newversion").toString();
		//获取当前从机版本
		curVersion = map.get("curversion").toString(); 
		//获取版本信息
		verdsp = map.get("versiondsp").toString();
		//获取URL地址
		urlInfo = map.get("urlinfo").toString();
		//获取更新key
		ukey = map.get("ukey").toString();
		// The context is kept so that onCreate can build the WaitDialog with it.
		mContext=context;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_dialog_camera_update);
		update_cur_version = (TextView)findViewById(R.id.update_cur_version);
		update_new_version = (TextView)findViewById(R.id.update_new_version);
		deviceinfo_update_problem = (TextView)findViewById(R.id.tv_updatecontent);
		// Release notes can be long, so they scroll inside the TextView instead of stretching the
		// dialog.
		deviceinfo_update_problem.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Both versions get a "V" prefix, e.g. "1.2.3" is shown as "V1.2.3".
		update_new_version.setText("V"+newVersion);
		update_cur_version.setText("V"+curVersion);
		deviceinfo_update_problem.setText(verdsp);
		//初始化界面控件
		btn_camera_update_cancel = (Button)findViewById(R.id.btn_camera_update_cancel);
		btn_camera_update_ok = (Button)findViewById(R.id.btn_camera_update_ok);
		//注册按钮
		btn_camera_update_cancel.setOnClickListener(this);
		btn_camera_update_ok.setOnClickListener(this);
		
		// The WaitDialog's callback closes this dialog only when the message is exactly "确定"; any
		// other message is ignored, and a null message would throw in equals.
		CallBackInterface inter = new CallBackInterface() {
			
			@Override
			public void notifyReceivedMsg(String s) {
				if(s.equals("确定")){
					CM_Dialog_CameraUpdate.this.dismiss();
				}
				
			}
		};
		//down等待进度初始化
		downloadingDialog = new WaitDialog(mContext, R.style.dialog_style ,inter);
	}
	//按钮点击处理
	public void onClick(View v){
		// Only the two buttons registered above reach this switch. On OK the caller's callback
		// gets "start" before dismiss, and a null callback from the constructor would throw here.
		switch (v.getId()) {
		//取消按钮
		case R.id.btn_camera_update_cancel:
			dismiss();
			break;
		//确认按钮
		case R.id.btn_camera_update_ok:
			//启动更新操作
			mCallBackInterface.notifyReceivedMsg("start");
			//关闭弹出框
			dismiss();
			break;
		}
	
	}
	
}
