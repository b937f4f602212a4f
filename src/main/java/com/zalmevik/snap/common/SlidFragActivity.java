/*
 * Main screen that hosts a sliding left menu and a content area whose fragment is swapped through
 * the static changeFragment. onCreate starts the P2P library on a background thread and registers
 * handler with the keylib cloud singleton. It then requests the device list, first binding stored
 * authorization parameters when the "isAuth" preference is "1". A wait dialog stays up until
 * handler receives the list reply and shows the main fragment. Menu clicks and the back key switch
 * fragments and keep isMainFragment in step, and onDestroy releases the P2P library on another
 * thread.
 */
package com.zalmevik.snap.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalmevik.acclient.slidlib.SlidingFragmentActivity;
import com.zalmevik.acclient.slidlib.SlidingMenu;
import com.zalmevik.snap.Interface.KeylibCloudInterface;
import com.zalmevik.snap.R;
import com.zalmevik.snap.entity.CameraInfo;
import com.zalmevik.snap.hicloud.AccountActivity;
import com.zalmevik.snap.hicloud.HiCloudInterface;
import com.zalmevik.snap.login.WelcomeActivity;
import com.zalmevik.snap.playback.BitmapUntil;
import com.zalmevik.snap.ui.CA_mainFragment;
import com.zalmevik.snap.ui.CM_mainFragment;
import com.zalmevik.snap.ui.CM_settingFragment;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.warning.WarningFragment;
import com.zalmevik.snap.wifi.CallBackInterface;
import com.jalnobex.sample.P2PDev;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class SlidFragActivity extends SlidingFragmentActivity implements AdapterView.OnItemClickListener {
	

	private static String TAG = SlidFragActivity.class.getSimpleName();

	/**
	 * Static so static code such as changeFragment callers can reach an activity context; onCreate
	 * sets it, so it points at the most recently created instance.
	 */
	public static Context mContext;
	
	/**
	 * Assigned in onCreate; changeFragment is static and dereferences it, so calling
	 * changeFragment before any instance is created throws.
	 */
	private static FragmentManager mFragmentManager;
	
	public static Bitmap clockBitmap = null;/*时钟图标*/
	public static Bitmap minuteBitmap = null;/*分针图标*/
	
	/**
	 * Set by code elsewhere; onStart, when it sees true, requests the device list once and clears
	 * the flag.
	 */
	public static boolean isNewBind = false;/*是否是新绑定门锁设备*/
	/*测试设置查询标识*/
	public static boolean test_set_query_flag = false;

	/**
	 * 控制按键退出程序
	 */
	private boolean isAppExit;/*全局开关标识*/


	private SlidingMenu mSlidingMenu;
	private String[] generalsTypes = new String[] {"摄像头", "消息", "设置" };
	private int[] generalsImage = new int[] {R.drawable.ico_menu_camera,R.drawable.ico_menu_message,R.drawable.ico_menu_setting};
	int [] logos ={R.drawable.ico_menu_camera,R.drawable.ico_menu_message,R.drawable.ico_menu_setting};

	private TextView tv_userName;

	private ListView slip_menu_list;
	private KeylibCloudInterface keylibCloud;
	private HiCloudInterface hiCloud = null;
	private WaitDialog waitDialog = null;

	private ArrayList<CameraInfo> deviceList = null;
	private ImageView faceImageView;

	/**
	 * True while the main camera screen is shown; the back key then starts the two-press exit,
	 * otherwise back returns to the main screen.
	 */
	private boolean isMainFragment = false;/*记录当前哪个Frgment*/
	
	/**
	 * Kept so that arming a new exit timer can cancel the previous one, leaving only one pending
	 * reset of isAppExit.
	 */
	private TimerTask appExitTimerTask;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_content);
		Log.d(TAG, "onCreate");
		mContext = this;
		/*初始化P2P库*/
		new Thread(){
			@Override
			public void run() {
				P2PDev.initAll();
			}
		}.start();		

		hiCloud = HiCloudInterface.getInstance();
		/*初始化keylib三方云类*/
		keylibCloud = KeylibCloudInterface.getInstance();
		keylibCloud.setContext(mContext);
		keylibCloud.setHandler(handler);
		// Version name from the package manager, or an empty string if the lookup fails, sent with
		// the package name in the start image request.
		String version = getVersionName();
		keylibCloud.getStartImg(version,"com.zalmevik.snap");
		
		// 判断是否已经经过授权
		String isAuth = getValueFromTable("isAuth", "0");
		if (isAuth.equals("1")) {
			String authUri = getValueFromTable("authUri", "");
			if (null != authUri && authUri.length() > 0) {
				String user = "";
				String accredit = "";
				List<NameValuePair> params = null;
				try {
					params = URLEncodedUtils.parse(new URI(authUri), "UTF-8");
					for (NameValuePair param : params) {
						if (TextUtils.equals("user", param.getName())) {
							user = param.getValue();
							continue;
						}
						if (TextUtils.equals("accredit", param.getName()))
							accredit = param.getValue();
					}
					
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				Log.i(TAG, "user:" + user + " ,accredit length: " + accredit.length());
				if (user.length() > 0 && accredit.length() > 0) {
					// The bind result comes back to handler as MSG_KEYLABCLOUD_Bindaccredit, which
					// then requests the device list whatever the result.
					keylibCloud.bindaccredit(user, accredit);
				} else {// 通过keylib三方平台获取设备列表
					keylibCloud.getDeviceListFirst();
				}
				putValueToTable("isAuth", "0");
			} else {
				keylibCloud.getDeviceListFirst();
				putValueToTable("isAuth", "0");
			}
		} else {
			keylibCloud.getDeviceListFirst();
		}
		
		mFragmentManager = getSupportFragmentManager();
		
		/** 左侧菜单栏 */
		setBehindContentView(R.layout.frame_left_menu);
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMenu(R.layout.cm_slip_menu);
		mSlidingMenu.setMode(0);
		/*
         * SlidingMenu划出时主页面显示的剩余宽度
         */ 
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 设置触摸屏幕的模式
        mSlidingMenu.setTouchModeAbove(1); 
        
        // The menu layout is inflated again here so its views can be found; setMenu(view) below
        // then replaces the menu set by resource id.
        View view = LayoutInflater.from(this).inflate(R.layout.cm_slip_menu, null);
		tv_userName = (TextView) view.findViewById(R.id.username);		 
		slip_menu_list = (ListView) view.findViewById(R.id.slip_menu_list);
		
		List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
		
        // Row index i matches the position handled in onItemClick, so the three arrays and the
        // switch there must stay in the same order.
        for (int i = 0; i < 3; i++) {
			Map<String, Object> listem = new HashMap<String, Object>();
			listem.put("src", generalsImage[i]);
			listem.put("text", generalsTypes[i]);
			listems.add(listem);
		}
        
        SimpleAdapter adapter = new SimpleAdapter(mContext, listems, R.layout.cm_slipmenu_list_item,
				new String[] { "src", "text" }, new int[] { R.id.iv_slipmenu_item,R.id.tv_slipmenu_item });
		
		slip_menu_list.setAdapter(adapter);
		slip_menu_list.setOnItemClickListener(this);
		
		String nickName = "";
		if(HiCloudInterface.getInstance().getUserInfo() != null){
			nickName=HiCloudInterface.getInstance().getUserInfo().getNickName();
		}		
		if (null != nickName && nickName.length()>0) {
			tv_userName.setText(nickName);
		}
		 
		
		mSlidingMenu.setMenu(view);


		// Initial content is committed without a back stack entry; handler replaces it once the
		// device-list reply arrives.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content, new CA_mainFragment());
		fragmentTransaction.commit();			
		isMainFragment = true;

		// Default face image used when the cloud has no user picture; either one is shown with
		// rounded corners.
		Drawable defaut =getResources().getDrawable(R.drawable.default_face);
		BitmapDrawable bd = (BitmapDrawable) defaut;
		Bitmap dstbmp  = bd.getBitmap();
		 
		faceImageView = (ImageView) findViewById(R.id.face);	
		Bitmap bmp = HiCloudInterface.getInstance().getUserPic();
		if(null == bmp){
			faceImageView.setImageBitmap(BitmapUntil.getRoundedCornerBitmap(dstbmp));
		} else{
			 faceImageView.setImageBitmap(BitmapUntil.getRoundedCornerBitmap(bmp));
		}	
		faceImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
    			//账户界面
    			Intent it = new Intent(mContext,AccountActivity.class);
    			startActivity(it);
    			 
			}
		});
		
        /*在界面上显示正在获取设备列表*/
		waitDialog = new WaitDialog(this,R.style.dialog_style,new CallBackInterface() {			
			@Override
			public void notifyReceivedMsg(String tag) {
			}
		});
    	
    	
    	waitDialog.setTextTip(R.string.getlist_wait);
    	waitDialog.show();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");

			if (isNewBind) {
				keylibCloud.getDeviceListFirst();
				isNewBind = false;
				Log.i(TAG, "isNewBind");
			}

			String nickName = "";
			// Without user info the activity opens WelcomeActivity and finishes, but this method
			// still runs to the end with an empty nickname, so the label stays unchanged.
			if(HiCloudInterface.getInstance().getUserInfo() != null){
				nickName=HiCloudInterface.getInstance().getUserInfo().getNickName();
			}else{
				Log.e(TAG, "HiCloudInterface.getInstance().getUserInfo().getNickName()================null");
				//用户信息丢失，回到欢迎界面重新登录
				Intent it = new Intent(mContext,WelcomeActivity.class);
				startActivity(it);
				finish();
				
			}		 

			if (null != nickName && nickName.length() > 0) {
				tv_userName.setText(nickName);
			}
			Bitmap bmp = HiCloudInterface.getInstance().getUserPic();
			if(null!= bmp){
				faceImageView.setImageBitmap(BitmapUntil.getRoundedCornerBitmap(bmp));
			}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		switch (keyCode) {
			// Back is handled here without calling super, so the activity only finishes through
			// the second press in AppExit.
			case KeyEvent.KEYCODE_BACK: {
				if (isMainFragment) {
					/* 如果是主界面 */
					AppExit();
				} else {
					isMainFragment = true;
					changeFragment(new CM_mainFragment(mContext), true);
					
				}
				return false;
			}
			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 创建一个新的handler接收类
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case KeylibCloudInterface.MSG_KEYLABCLOUD_Bindaccredit:// 授权结果
				// Either bind result leads to a device-list request; only a failure also shows a
				// toast.
				if ((Integer) msg.obj == 0) {
					keylibCloud.getDeviceListFirst();
				} else {
					keylibCloud.getDeviceListFirst();
					ToastCustom.makeText(mContext, "授权失败！", 0).show();
				}
				break;

			case KeylibCloudInterface.MSG_KEYLABCLOUD_GetDeviceListFirst: {// 获取设备列表回显
				// A null list means the server could not be reached: a toast is shown and the main
				// fragment still loads. A non-empty list loads it too, while an empty list leaves
				// the current fragment in place. Both loads use init false, so they go onto the
				// back stack.
				deviceList = (ArrayList<CameraInfo>) msg.obj;
				if(waitDialog!=null){
				 waitDialog.dismiss();
				}
				if (null != deviceList
						&& deviceList.size() > 0) {
					changeFragment(new CM_mainFragment(mContext), false);
				} else {
					if (deviceList == null) {
						//网络异常
						ToastCustom.makeText(mContext, "无法连接到服务器,请稍后再试", 0).show();
						changeFragment(new CM_mainFragment(mContext), false);
					}
				}
				break;
			}
			}
		}
	};
	 
	/**
     * 应用退出事件定时器任务
     */
    class AppExitTimer extends TimerTask{
        @Override
        public void run() {
            isAppExit = false;
        }
    }
    /**
     * 应用退出提示，两次退出提示
     */
    public void AppExit() {
        // First press arms the timer, sets the flag and shows a hint; a second press before the
        // timer fires finishes the activity.
        if (!isAppExit) {
            startAppExitTimer();
            isAppExit = true;
            ToastCustom.makeText(mContext, "再按一次，退出应用！", 0).show();
        } else {
            finish();
        }
    }
    /**
     * 开启应用退出定时器
     */
    private void startAppExitTimer(){
    	if(appExitTimerTask!=null)
    		appExitTimerTask.cancel();
		appExitTimerTask = new AppExitTimer();
        // A daemon timer, created anew on each arm, so it does not keep the process alive.
        Timer timer = new Timer(true);
        timer.schedule(appExitTimerTask, 2*1000);
    }

	/**
	 *  Fragment切换,添加新的界面 ,非init时界面压栈
	 */
	public static void changeFragment(Fragment f, boolean init) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.content, f);

		if (!init) {
			ft.addToBackStack(null);
		}
		
		ft.commitAllowingStateLoss();
		
	}

	public void putValueToTable(String key, String value) {
		// Values live in the private "userInfo" preferences, and commit writes them synchronously
		// before returning.
		SharedPreferences sp = getSharedPreferences("userInfo", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getValueFromTable(String key, String defaultValue) {
		SharedPreferences sp = getSharedPreferences("userInfo", 0);
		String isAuth = sp.getString(key, defaultValue);
		return isAuth;
	}

	/**
	 * 程序退出
	 */
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		new Thread() {
			@Override
			public void run() {
				P2PDev.deinitAll();
			}
		}.start();	
	}
	
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名
		String versionName = "";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each position matches a row built in onCreate; every case replaces the content without a
		// back stack entry and then closes the menu with toggle.
		switch (position) {
			case 0:
				isMainFragment = true;
				changeFragment(new CM_mainFragment(mContext), true);
				this.toggle();
				break;
			case 1:
				isMainFragment = false;
				changeFragment(new WarningFragment(mContext), true);
				this.toggle();
				break;
			case 2:
				isMainFragment = false;
				changeFragment(new CM_settingFragment(mContext), true);
				this.toggle();
				break;
		}
		
	}
}
