/*
 * Collects static helpers used across the app: view focus, dp/px conversion, enabling a button
 * from text-field content, Base64 string coding, IP formatting, timestamp strings, JPEG file
 * saving and dialog sizing, plus message-code constants and a table of P2P status texts. The
 * helpers are independent of one another except that genFileName and genCameraDate share the
 * padding in formedDateInt. The two preference methods are instance methods over the same
 * "userInfo" file as BaseFragment, so they need a CommonFunction object but see the same keys.
 */
package com.zalmevik.snap.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalmevik.snap.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class CommonFunction {
	public enum WRAP_GETVCODE_ACT {
		REG, GPWD
	};
	public enum CONFIGURATION_STATE {
		WAIT, CONFIG, SENDED, SUCCESS, FAILURE,BINDED
	}
	public enum UpdateStyle {MANUAL, FORCE, NOT_FORCE};
	public static Bitmap lastBitmap=null;
	public static void getFocus(View view) {
		// The view is made focusable in both normal and touch mode first, because a focus request
		// on a non-focusable view is refused.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.requestFocusFromTouch();
	}
	
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Multiplies by the screen density and adds 0.5 before truncating, which rounds positive
		// results to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding: 5 px at density 1.5 gives 3.33 + 0.5,
		// truncated to 3 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	public static String Base64Encode(String str) {
		// getBytes here and new String in Base64Decode both use the platform default charset, and
		// NO_WRAP keeps the output on one line.
		return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
	}

	public static String Base64Decode(String code) {
		byte[] initData = Base64.decode(code, Base64.NO_WRAP);
		return new String(initData);
	}
	public static void SetButtonEnable(EditText et1, EditText et2, Button btn) {
		// Trimming first means a field holding only spaces counts as empty and keeps the button
		// disabled.
		if (et1.getText().toString().trim().equals("")||et2.getText().toString().trim().equals("")) {
			btn.setEnabled(false);
			btn.setBackgroundResource(R.drawable.button_blue_disable);
		} else {
			btn.setEnabled(true);
			btn.setBackgroundResource(R.drawable.button_blue_selector);
		}
	}
	public static void SetButtonEnable(EditText et1, Button btn,int flag) {
		int button_id_selector = 0, button_id_disable = 0;
		// Flag 0 picks the full blue drawables, 1 the left-edge ones and 2 the right-edge ones;
		// any other value leaves both ids at 0, and setBackgroundResource(0) removes the
		// background.
		switch (flag) {
		case 0: {
			button_id_selector = R.drawable.button_blue_selector;
			button_id_disable = R.drawable.button_blue_disable;
			break;
		}
		case 1: {
			button_id_selector = R.drawable.button_blue_left_selector;
			button_id_disable = R.drawable.button_blue_left_disable;
			break;
		}
		case 2: {
			button_id_selector = R.drawable.button_blue_right_selector;
			button_id_disable = R.drawable.button_blue_right_disable;
			break;
		}
		}
		if (et1.getText().toString().trim().equals("")) {
			btn.setEnabled(false);
			btn.setBackgroundResource(button_id_disable);
		} else {
			btn.setEnabled(true);
			btn.setBackgroundResource(button_id_selector);
		}
	}

	/**
	 * Codes are not contiguous (14 to 17 and 31 are unused, among others), and MSG_APP_EXIT and
	 * MSG_APP_Exit are different codes, 2 and 50, so handlers must match the exact constant.
	 */
	public class MSG_TYPE {
		public static final int MSG_HICLOUD_REFRESH_TOKEN = 1;
		public static final int MSG_APP_EXIT = 2;
		public static final int MSG_MARKET_MODE = 3;
		public static final int MSG_LOGIN_ERROR = 4;
		public static final int MSG_LOGIN_SUCCESS = 5;
		public static final int MSG_LOGIN_TIMEOUT = 6;
		public static final int MSG_WIFI_NETWORK_AVAILABLED = 7;
		public static final int MSG_WIFI_NETWORK_NOT_AVAILABLED = 8;
		public static final int MSG_WIFI_BACK_TO_GUIDE1 = 9;
		public static final int CONNECT_BEFORE_NETWORK_FAILED = 10;
		public static final int MSG_CONNECT_TIMEOUT = 11;
		public static final int MSG_LOADING = 12;
		public static final int BIND_TIMEOUT = 13;
		public static final int CONFIG_SUCCESS = 18;
		public static final int CONFIG_FAIL = 19;
		public static final int BIND_SUCCESS = 20;
		public static final int BIND_FAIL = 21;
		public static final int SEARCH_SUCCESS = 22;
		public static final int SEARCH_FAILED = 23;
		public static final int CHANGE_PAGER = 24;
		public static final int REMOVE_PAGER = 25;
		public static final int START_SCAN = 26;
		public static final int MSG_GETDEVLIST = 27;
		public static final int MSG_WIFI_OPENED = 28;
		public static final int MSG_WIFI_CLOSED = 29;
		public static final int ADD_PAGER = 30;
		public static final int INIT_LIST = 32;
		public static final int MSG_WAIT = 33;
		public static final int MSG_INITIMEOUT = 34;
		public static final int VIEW_INVISIBLE = 35;
		public static final int MSG_PRESTAT_MM = 36;
		public static final int MSG_FORCESTART = 37;
		public static final int REFRESH_SUCCESS = 38;
		public static final int REFRESH_FAILED = 39;
		public static final int MSG_SETTING_CAMERA = 40;
		public static final int REQUESTCODE_LOGIN = 41;
		public static final int REMOVE_ALL_PAGER = 42;
		public static final int REQUESTCODE_PLAY = 48;
		public static final int MSG_NETWORK_NOTCONNECT = 49;
		public static final int MSG_APP_Exit = 50;
		public static final int MSG_INIT_CAMERA_LIST = 51;
		public static final int MSG_GET_CAMERA_LIST = 52;
		public static final int MSG_CLOSE_DIALOG = 53;
		public static final int MSG_TIME_OUT = 54;
		public static final int MSG_blike = 55;
		public static final int MSG_GET_NETPIC = 56;
		public static final int MSG_PING = 57;
		public static final int MSG_START_PING = 64;
	}
	/**
	 * Chinese status texts with success first at index 0, then P2P connection, key, license and
	 * session errors, ending with three firmware-download states; there are 27 entries, so valid
	 * indexes run 0 to 26.
	 */
	public static String[] p2p_err_info = {
			"成功",
			"ppp模块未初始化",
			"ppp模块已经初始化",
			"连接超时",
			"key无效",
			"参数无效",
			"设备不在线",
			"ppp初始化时解析服务器地址失败",
			"key的前缀无效",
			"key过期",
			"没有可以提供relay的服务器",
			"会话id无效",
			"对端p2p连接已经关闭",
			"因为超时关闭连接",
			"因为关闭命令关闭连接",
			"远端节点buffer已满",
			"设备端监听线程已经关闭",
			"超过可以连接的最大数目，目前我们一个摄像头最多支持3路对端同时连接",
			"UDP端口绑定失败",
			"用户连接中断",
			"因为内存不足关闭连接",
			"license无效",
			"创建线程失败，一般是监听线程创建失败",
			"文件不存在",
			"下载url为空，用于固件升级时",
			"下载超时，用于固件升级时",
			"下载开始，用于固件升级时，表示摄像头收到了app发过来的升级命令",
			
	};
	
	
	public static String intToIp(int i) {

       return (i & 0xFF ) + "." +       
       ( (i >> 8 ) & 0xFF) + "." +       
       ( (i >> 16 ) & 0xFF) + "." +        
       ( i >> 24 & 0xFF) ;
	}
	public static String getSDCardPath() {
		String sdDir = "";
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		// Returns an empty string when external storage is not mounted, so callers must check
		// before building a path on it.
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().getPath();

		}

		return sdDir.toString();

	}
	public static String genFileName(){
        // Builds year, month, day, "_", hour, minute, second, each part after the year padded to
        // two digits; Calendar months start at 0, hence the +1, so month index 2 gives "03".
        Calendar calendar = Calendar.getInstance();
        StringBuffer timeString = new StringBuffer();
        timeString.append(String.valueOf(calendar.get(Calendar.YEAR)));
        timeString.append(formedDateInt(calendar.get(Calendar.MONTH) + 1));
        timeString.append(formedDateInt(calendar.get(Calendar.DAY_OF_MONTH)));
        timeString.append("_");
        timeString.append(formedDateInt(calendar.get(Calendar.HOUR_OF_DAY)));
        timeString.append(formedDateInt(calendar.get(Calendar.MINUTE)));
        timeString.append(formedDateInt(calendar.get(Calendar.SECOND)));
        return timeString.toString();
	}
	
	
	public static String genCameraDate(){
        Calendar calendar = Calendar.getInstance();
        StringBuffer timeString = new StringBuffer();
        // Orders the parts as month, day, hour, minute, four-digit year, ".", second, all from the
        // current local time.
        timeString.append(formedDateInt(calendar.get(Calendar.MONTH) + 1));
        timeString.append(formedDateInt(calendar.get(Calendar.DAY_OF_MONTH)));
        timeString.append(formedDateInt(calendar.get(Calendar.HOUR_OF_DAY)));
        timeString.append(formedDateInt(calendar.get(Calendar.MINUTE)));
        timeString.append(String.valueOf(calendar.get(Calendar.YEAR)));
        timeString.append(".");
        timeString.append(formedDateInt(calendar.get(Calendar.SECOND)));
        return timeString.toString();
	}
	
    private static String formedDateInt(int num){
        // Pads only single-digit values: 7 becomes "07" while 12 stays "12".
        return num < 10 ? ("0" + num) : String.valueOf(num);
    }
	
	public static int savePic(Bitmap bitmap,String fileFullName){
		// Any file already at the path is deleted and recreated before writing, so an earlier
		// picture is overwritten.
		File picFile = new File(fileFullName);
		if(picFile.exists()){
			picFile.delete();
		}
		try {
			picFile.createNewFile();
		} catch (Exception e1) {
		}
		
		try {
			// A missing parent directory makes this throw FileNotFoundException, which is only
			// printed; the method returns 0 whether or not the write succeeded.
			FileOutputStream out = new FileOutputStream(picFile);
			try {
				//jpg type
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	
	/**
	 * Shares the "userInfo" preferences file with BaseFragment's string helpers, and commit writes
	 * it synchronously.
	 */
	public void putValueToTable(Context mContext,String key,String value){
		SharedPreferences sp = mContext.getSharedPreferences("userInfo", mContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public String getValueFromTable(Context mContext,String key,String defaultValue){
		SharedPreferences sp = mContext.getSharedPreferences("userInfo", mContext.MODE_PRIVATE);
		String value = sp.getString(key, defaultValue);
		return value;
	}
	
	
/**
 * 改变dialog宽度
 * @param activity
 * @param dialog
 */
	public static void setDialogWidth(Activity activity,Dialog dialog){
	    // Reads the dialog window's current layout params, sets only the width to the full display
	    // width in pixels and writes them back, so height and other attributes keep their values.
	    WindowManager nwindowManager = (WindowManager)activity.getWindowManager();
	    Display ndisplay = nwindowManager.getDefaultDisplay();
	    WindowManager.LayoutParams nlp = dialog.getWindow().getAttributes();                                                                        
	    nlp.width = ndisplay.getWidth();
	    dialog.getWindow().setAttributes(nlp);
	}
	

}
