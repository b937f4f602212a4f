/*
 * A dialog that collects a Wi-Fi network name and password for the camera setup flow. It opens on
 * the password page when CC3XWifiManager reports a current SSID other than "0x", and otherwise on
 * a page listing networks from WifiUtil.wifiList. The refresh button registers WifiReceiver and
 * starts a scan; the receiver refills WifiUtil.wifiList, rebuilds the adapter's list through
 * fillList and unregisters itself. Choosing a row sets mSSID and returns to the password page. OK
 * stores mSSID and the password in WifiUtil.ap and WifiUtil.pwd, calls the listener's
 * refreshActivity(true) and dismisses the dialog.
 */
package com.zalmevik.snap.bindDevice;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.R;
import com.zalmevik.snap.entity.RefreshActivityListener;
import com.zalmevik.snap.utils.CC3XWifiManager;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CamInfo;
import com.zalmevik.snap.wifi.WifiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WIFI设置对话框
 */

public class CA_Dialog_WifiSetting extends Dialog implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "CA_Dialog_WifiSetting";
    private TextView tx_network;
    private EditText et_wifi_password;
    private Button b_cancel = null;
    private Button b_ok = null;
    private ImageView wifi_setting_eye, wifi_setting_net;
    /**
     * mSSID starts as the current SSID from init and is replaced when a list row is chosen; the OK
     * button copies it to WifiUtil.ap.
     */
    private String mPassword, mSSID;
    private Context mContext;
    private WifiManager mWifiManager;
    /**
     * Non-null only while a scan started by the refresh button is waiting for results; onReceive,
     * a failed startScan and onStop each unregister it and reset it to null, so it is unregistered
     * at most once.
     */
    private WifiReceiver mWifiReceiver;
    private SimpleAdapter adapter;
    /**
     * Becomes true once the eye toggle has applied the password mask, and the next click reveals
     * the text and sets it back to false; it starts false, so the first click masks the field.
     */
    boolean is_Pwd_Hide = false;
    private Handler mResultHandler;
    private RelativeLayout rl_add_wifi_dialog,rl_find_wifi_list;//切换wifi配置页面和wifi列表
    private Button btn_find_wifi_refresh;
    private ListView lv_find_wifi_list;
    private RefreshActivityListener mRefreshActivityListener;
    WaitDialog waitDialog; 
    /**
     * The layout must be set before findViewsById, and init needs the found views, so these calls
     * must stay in this order.
     */
    public CA_Dialog_WifiSetting(Context context, int theme, Handler handler, RefreshActivityListener refreshActivityListener) {
        super(context, theme);
        setContentView(R.layout.ca_dialog_wifi_setting); 
        mContext = context;
        mResultHandler = handler;
        mRefreshActivityListener=refreshActivityListener;
        findViewsById();
        init();
    }
    
    /**
     * Same setup as the other constructor, then relabels the OK button with btnStr.
     */
    public CA_Dialog_WifiSetting(Context context, int theme, Handler handler, RefreshActivityListener refreshActivityListener, String btnStr) {
        super(context, theme);
        setContentView(R.layout.ca_dialog_wifi_setting); 
        mContext = context;
        mResultHandler = handler;
        mRefreshActivityListener=refreshActivityListener;
        findViewsById();
        init();
        b_ok.setText(btnStr);
    }
    
    private void findViewsById(){
        tx_network = (TextView) findViewById(R.id.tv_network);
        et_wifi_password = (EditText) findViewById(R.id.et_wifi_password);
        b_cancel = (Button) findViewById(R.id.button_add_ac_cancel);
        b_ok = (Button) findViewById(R.id.button_add_ac_ok);
        wifi_setting_eye = (ImageView) findViewById(R.id.wifi_setting_eye);
        wifi_setting_net = (ImageView) findViewById(R.id.wifi_setting_net);
        rl_add_wifi_dialog = (RelativeLayout) findViewById(R.id.rl_add_wifi_dialog);
        rl_find_wifi_list = (RelativeLayout) findViewById(R.id.rl_find_wifi_list);
        lv_find_wifi_list = (ListView) findViewById(R.id.lv_find_wifi_list);
        btn_find_wifi_refresh = (Button) findViewById(R.id.btn_find_wifi_refresh);
    }
    private void init(){
        wifi_setting_eye.setOnClickListener(this);
        wifi_setting_net.setOnClickListener(this);
        b_ok.setOnClickListener(this);
        b_cancel.setOnClickListener(this);
        lv_find_wifi_list.setOnItemClickListener(this);
        btn_find_wifi_refresh.setOnClickListener(this);
        // A current SSID of "0x" is treated as no usable network, which opens the list page
        // instead of the password page.
        mSSID=CC3XWifiManager.getInstance().getCurrentSSID().toString();
        if(!mSSID.equals("0x")){
            tx_network.setText(mSSID);
        	rl_add_wifi_dialog.setVisibility(View.VISIBLE);
        	rl_find_wifi_list.setVisibility(View.GONE);
        }else{
        	rl_add_wifi_dialog.setVisibility(View.GONE);
        	rl_find_wifi_list.setVisibility(View.VISIBLE);
        }
        
        //创建列表项
        list = new ArrayList<Map<String, Object>>(); 
        // list must exist before fillList and before the adapter is built, because the adapter
        // keeps this same list object; later refills change it in place, so notifyDataSetChanged
        // shows the new rows.
        fillList();
        //构造SimpleAdapter
        //指定列表项布局列表,       列表项布局文件
        //列表项包含哪几种数据项，    布局文件中内部控件ID
       adapter =new SimpleAdapter(mContext,    // Activity继承自Context
               list, 
              R.layout.ca_wifi_list_find_item,  
              new String[]{"Wifi_SSID","src"}, 
              new int[]{R.id.tv_wifi_find_ssid,R.id.iv_wifi_find_net});
      //使用SimpleAdapter显示数据
       lv_find_wifi_list.setAdapter(adapter);
    }

    /**
     * Copies WifiUtil.wifiList into list, here and again by WifiReceiver. The adapter is backed by
     * list, and onItemClick reads list by position.
     */
    private void fillList() {
        // Icons are picked by CamInfo.SignalLevel, so each entry in WifiUtil.wifiList needs a
        // level from 0 to 3; for example, level 2 selects ico_wifi_2.
        int[] wifis={R.drawable.ico_wifi_0,R.drawable.ico_wifi_1,R.drawable.ico_wifi_2,R.drawable.ico_wifi_3};
        // The list is cleared in place rather than replaced, because the adapter holds a reference
        // to this exact list.
        list.clear();
        for(int i = 0; i < WifiUtil.wifiList.size(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();
           item.put("Wifi_SSID", WifiUtil.wifiList.get(i).SSID);
           item.put("src", wifis[WifiUtil.wifiList.get(i).SignalLevel]);
           list.add(item);
         }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.wifi_setting_eye:
            if (is_Pwd_Hide) {
                et_wifi_password
                        .setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                wifi_setting_eye.setBackgroundResource(R.drawable.ico_eye);
            } else {
                et_wifi_password
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                wifi_setting_eye
                        .setBackgroundResource(R.drawable.ico_eye_close);
            }
            is_Pwd_Hide = !is_Pwd_Hide;
            break;
        case R.id.wifi_setting_net:
        	rl_add_wifi_dialog.setVisibility(View.GONE);
        	rl_find_wifi_list.setVisibility(View.VISIBLE);
            break;
        case R.id.button_add_ac_cancel:
           dismiss();
            break;
        case R.id.button_add_ac_ok:
            // The password is trimmed, so input made only of spaces counts as empty and shows the
            // tip toast instead.
            mPassword = et_wifi_password.getText().toString().trim();
            if (mPassword.length() > 0) {
                Log.i(TAG, "passwdText != ");
                try {
                    Message msg = new Message();
                    msg.what=3;
                    // ap and pwd are both set before refreshActivity runs, so the listener call
                    // comes after the new values are in place.
                    WifiUtil.ap=mSSID;//ap
                    
                    WifiUtil.pwd=mPassword;
                    mRefreshActivityListener.refreshActivity(true);
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Log.i(TAG, "passwdText == null");
                ToastCustom.makeText(mContext, mContext.getString(R.string.wifi_passwd_input_tip), Toast.LENGTH_LONG).show();
            }

            break;
        case R.id.btn_find_wifi_refresh:
            // The button stays disabled until WifiReceiver gets the scan results or the scan
            // cannot start. This keeps repeated clicks from registering a second receiver before
            // the first one is removed.
            btn_find_wifi_refresh.setEnabled(false);
            btn_find_wifi_refresh.setBackgroundResource(R.drawable.button_blue_disable);
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // The manager is also kept in mWifiManager, which the receiver uses to read the scan
            // results.
            WifiUtil.wifiManager = mWifiManager;
            // wifi扫描结果接收广播
            mWifiReceiver = new WifiReceiver();
            mContext.registerReceiver(mWifiReceiver, new IntentFilter(
                    WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            // 开始扫描
            if (!mWifiManager.startScan()) {
                // When startScan returns false no results broadcast is expected, so the receiver
                // is removed and the button re-enabled right away.
                mContext.unregisterReceiver(mWifiReceiver);
                mWifiReceiver = null;
                btn_find_wifi_refresh.setEnabled(true);
                btn_find_wifi_refresh.setBackgroundResource(R.drawable.button_blue_selector);
            }
            break;
        default:
            break;
        }
    }

    // wifi扫描结果接收广播
    public class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent intent) {
            // 获取扫描结果
            List<ScanResult> wifiList = mWifiManager.getScanResults();
            // 添加新的扫描结果
            WifiUtil.wifiNameList.clear();
            // Both shared lists are cleared, so each scan replaces the earlier results instead of
            // adding to them.
            WifiUtil.wifiList.clear();
            for (int i = 0; i < wifiList.size(); i++) {
                Log.d(TAG, "SSID " + i + " is " + wifiList.get(i).SSID);
               
                // Skips 9-character SSIDs starting with HIS, the names CA_ManualSetting collects
                // as cameras. Length is tested first, so substring only runs on 9-character names;
                // "HIS123456" is dropped while "HomeNet" is kept.
                if (wifiList.get(i).SSID.length() != 9
                        || !wifiList.get(i).SSID.substring(0, 3).equals("HIS")) {
                    // 扫描过滤条件
                    if (wifiList.get(i).SSID.trim().length() > 0) {
                        // wifiNameList removes duplicate SSIDs, so a network heard from several
                        // access points appears once, with the level of its first result.
                        if (!WifiUtil.wifiNameList.contains(wifiList.get(i).SSID)) {
                            CamInfo wifiCamInfo = new CamInfo(
                                    wifiList.get(i).SSID,
                                    wifiList.get(i).level,
                                    wifiList.get(i).capabilities);
                            WifiUtil.wifiNameList.add(wifiList.get(i).SSID);
                            WifiUtil.wifiList.add(wifiCamInfo);
                        }
                    }

                }
            }

            Log.d(TAG, "camList size is " + WifiUtil.camList.size());
           // The broadcast is delivered on the main thread, so the list and adapter can be updated
           // here; unregistering and clearing the field lets the next refresh click start fresh.
           fillList();
           adapter.notifyDataSetChanged();
           btn_find_wifi_refresh.setEnabled(true);
           btn_find_wifi_refresh.setBackgroundResource(R.drawable.button_blue_selector);
           mContext.unregisterReceiver(mWifiReceiver);
           mWifiReceiver = null;
        }

    }
    List<Map<String, Object>> list ;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	  // position indexes list directly, which works because the adapter shows list in the same
    	  // order.
    	  Map<String, Object> itemMap =  list.get(position);
    	tx_network.setText(itemMap.get("Wifi_SSID").toString());
    	mSSID=itemMap.get("Wifi_SSID").toString();
    	rl_add_wifi_dialog.setVisibility(View.VISIBLE);
    	rl_find_wifi_list.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the dialog stops while a scan is pending, the receiver is removed here so it never
        // outlives the dialog, and the button is restored for the next time it is shown.
        if (mWifiReceiver != null) {
            mContext.unregisterReceiver(mWifiReceiver);
            mWifiReceiver = null;
            btn_find_wifi_refresh.setEnabled(true);
            btn_find_wifi_refresh.setBackgroundResource(R.drawable.button_blue_selector);
        }
    }
}
