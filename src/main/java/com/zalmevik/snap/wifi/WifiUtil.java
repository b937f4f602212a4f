/*
 * Keeps process-wide static state for camera Wi-Fi setup: scan results, chosen cameras,
 * successfully configured ones, and the target AP and password. It also holds thin wrappers around
 * the native client in MyClientInterface. ClearState resets all of it, and the wrappers log, then
 * pass the native return code through, where 0 means success.
 */
package com.zalmevik.snap.wifi;

import android.net.wifi.WifiManager;
import android.util.Log;

import com.zalmevik.snap.Interface.CallBackFun;
import com.zalmevik.snap.Interface.MyClientInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiUtil {
	public static int netWorkId;
	public static String ap;
	public static String pwd;
	public static String beforeNetWork;

	private static final String TAG = WifiUtil.class.getSimpleName();
	// Wifi管理类
	public static WifiManager wifiManager;

	// Wifi连接列表
	public static List<CamInfo> wifiList = new ArrayList<CamInfo>();
	// Wifi列表名称
	public static List<String> wifiNameList = new ArrayList<String>();

	// 摄像机列表
	public static List<CamInfo> camList = new ArrayList<CamInfo>();
	// 摄像机列表名称
	public static List<String> camNameList = new ArrayList<String>();

	// 所选摄像机列表的信息
	public static ArrayList<HashMap<String, Object>> checkedCamList = new ArrayList<HashMap<String, Object>>();
	// 所选摄像机列表名称
	public static List<String> checkedCamNameList = new ArrayList<String>();

	// 配网成功摄像机列表
	public static ArrayList<HashMap<String, String>> configedCamList_success = new ArrayList<HashMap<String, String>>();
	
	// 清空缓存
	public static void ClearState() {
		// -1 is the no-network value, matching CamInfo's default NetID.
		netWorkId = -1;
		ap = "";
		pwd = "";
		beforeNetWork = "";

		wifiList.clear();
		wifiNameList.clear();

		camList.clear();
		camNameList.clear();

		checkedCamList.clear();
		checkedCamNameList.clear();

		configedCamList_success.clear();
	}

	// C++库必须
	public static void loadLibrary() {
		Log.i(TAG, "loadLibrary");
	}

	// C++库必须
	// 创建接口的实体类
	public static void setCallBack(CallBackInterface callBackFun) {
		Log.i(TAG, "setCallBack");
		CallBackFun.setCallBack(callBackFun);
	}

	// C++库必须
	// 连接状态返回值，0代表成功
	public static int startClient(String localhost, int localport) {
		Log.i(TAG, "startClient");
		return MyClientInterface.StartClient(localhost, localport);

	}

	// C++库必须
	// 发送状态返回值，0代表成功
	public static int sendMsg2Server(String SSID, String pwd,
			int Encryption_type) {
		Log.i(TAG, "sendMsg2Server");
		// Password and encryption type travel as one string, e.g. pwd "abc" with type 1 sends "abc
		// type=1"; a null pwd becomes "null type=1" through string concatenation.
		return MyClientInterface.SendMSG2Server(SSID, pwd + " type="
				+ Encryption_type);
	}

	// C++库必须
	// 返回值，0代表成功
	public static int endClient() {
		Log.i(TAG, "endClient");
		return MyClientInterface.EndClient();
	}

	// IPint转String
	public static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}
}
