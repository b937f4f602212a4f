/*
 * A dialog that collects a Wi-Fi network name and password and passes them to the rest of the app.
 * It opens on a password form for the SSID reported by CC3XWifiManager, or on a list of networks
 * taken from WifiUtil.wifiList. Picking a list row fills the form. The refresh button runs a
 * one-shot scan, and its WifiReceiver rebuilds WifiUtil.wifiList and the shared list behind the
 * adapter. Confirming with a non-empty password stores the SSID and password in WifiUtil.ap and
 * WifiUtil.pwd, calls the RefreshActivityListener with true and dismisses. The receiver stays
 * registered only while a scan is pending, and is removed when the result arrives, when the scan
 * fails to start, or in onStop.
 */
package com.zalmevik.snap.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.zalmevik.snap.R;
import com.zalmevik.snap.common.CommonFunction;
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
 * The dialog is its own click, list-item and text listener. Clicks are routed by view id, and text
 * changes come only from the password field.
 */
public class CA_Dialog_WifiSetting extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    /**
     * The content view must be set before findViewsById, because the lookups search that layout.
     * init then wires the listeners and fills the list.
     */
    public CA_Dialog_WifiSetting(Context context, int theme, Handler resultHandler, RefreshActivityListener refreshActivityListener) {
        super(context, theme);
        setContentView(R.layout.ca_dialog_wifi_setting);
        mContext = context;
        mResultHandler = resultHandler;
        mRefreshActivityListener = refreshActivityListener;
        findViewsById();
        init();
    }

    /**
     * Does the same setup as the other constructor, then relabels the confirm button. The label is
     * set after findViewsById because b_ok only exists after that lookup.
     */
    public CA_Dialog_WifiSetting(Context context, int theme, Handler resultHandler, RefreshActivityListener refreshActivityListener, String btn_str) {
        super(context, theme);
        setContentView(R.layout.ca_dialog_wifi_setting);
        mContext = context;
        mResultHandler = resultHandler;
        mRefreshActivityListener = refreshActivityListener;
        findViewsById();
        init();
        b_ok.setText(btn_str);
    }

    private static final String TAG = "AddAcDialog";

    private Button b_cancel;
    private Button b_ok;

    private ImageView wifi_setting_eye, wifi_setting_net;
    /**
     * True while the password field masks its text. The eye icon flips it in onClick.
     */
    boolean is_Pwd_Hide = true;
    private Context mContext;
    private WifiManager mWifiManager;
    /**
     * The network to configure. It starts as the current SSID in init, and onItemClick replaces it
     * when a scan row is chosen.
     */
    private String mSSID;
    private String mPassword;

    private RelativeLayout rl_add_wifi_dialog;
    private RelativeLayout rl_find_wifi_list;
    private ListView lv_find_wifi_list;
    private Button btn_find_wifi_refresh;

    private Handler mResultHandler;
    private TextView tx_network;
    private EditText et_wifi_password;

    WaitDialog waitDialog;
    private RefreshActivityListener mRefreshActivityListener;
    private SimpleAdapter adapter;
    /**
     * Adapter rows, one map per network with the keys Wifi_SSID and src. The receiver clears and
     * refills this same object, so the adapter built in init sees the new rows.
     */
    List<Map<String, Object>> list;

    private void findViewsById() {
        tx_network = (TextView) this.findViewById(R.id.tv_network);
        et_wifi_password = (EditText) this.findViewById(R.id.et_wifi_password);
        b_cancel = (Button) findViewById(R.id.button_add_ac_cancel);
        b_ok = (Button) findViewById(R.id.button_add_ac_ok);
        wifi_setting_eye = (ImageView) findViewById(R.id.wifi_setting_eye);
        wifi_setting_net = (ImageView) findViewById(R.id.wifi_setting_net);

        rl_add_wifi_dialog = (RelativeLayout) findViewById(R.id.rl_add_wifi_dialog);
        rl_find_wifi_list = (RelativeLayout) findViewById(R.id.rl_find_wifi_list);
        lv_find_wifi_list = (ListView) findViewById(R.id.lv_find_wifi_list);
        btn_find_wifi_refresh = (Button) findViewById(R.id.btn_find_wifi_refresh);
    }

    private void init() {
        // The confirm button starts disabled. afterTextChanged decides again after each password
        // edit.
        b_ok.setEnabled(false);
        b_ok.setBackgroundResource(R.drawable.button_blue_right_disable);
        et_wifi_password.addTextChangedListener(this);
        wifi_setting_eye.setOnClickListener(this);
        wifi_setting_net.setOnClickListener(this);
        b_ok.setOnClickListener(this);
        b_cancel.setOnClickListener(this);
        //set listview click listener
        lv_find_wifi_list.setOnItemClickListener(this);
        btn_find_wifi_refresh.setOnClickListener(this);
        // Chooses the starting panel. A reported SSID shows the password form, while the value
        // "0x" shows the network list so the user picks a network first.
        mSSID = CC3XWifiManager.getInstance().getCurrentSSID().toString();
        if (!mSSID.equals("0x")) {
            tx_network.setText(mSSID);
            rl_add_wifi_dialog.setVisibility(View.VISIBLE);
            rl_find_wifi_list.setVisibility(View.GONE);
        } else {
            rl_add_wifi_dialog.setVisibility(View.GONE);
            rl_find_wifi_list.setVisibility(View.VISIBLE);
        }
        // Maps SignalLevel to an icon by index, so levels must lie in 0..3. For example, level 2
        // picks ico_wifi_2, and 4 would throw ArrayIndexOutOfBoundsException.
        int[] wifis = {R.drawable.ico_wifi_0, R.drawable.ico_wifi_1, R.drawable.ico_wifi_2, R.drawable.ico_wifi_3};
        list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        // Seeds the rows from whatever WifiUtil.wifiList already holds. If it is empty, the list
        // shows nothing until a scan completes.
        for (int i = 0; i < WifiUtil.wifiList.size(); i++) {
            map = new HashMap<String, Object>();
            map.put("Wifi_SSID", WifiUtil.wifiList.get(i).SSID);
            map.put("src", wifis[WifiUtil.wifiList.get(i).SignalLevel]);
            list.add(map);
        }
        //creating adapter instance
        adapter = new SimpleAdapter(mContext, list, R.layout.ca_wifi_list_find_item, new String[]{"Wifi_SSID", "src"},
                new int[]{R.id.tv_wifi_find_ssid, R.id.iv_wifi_find_net});

        lv_find_wifi_list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_setting_eye:
                // Swaps the transformation method, leaving the text in place. The first tap
                // reveals the password and sets is_Pwd_Hide to false, and the next tap masks it
                // again.
                if (is_Pwd_Hide) {
                    et_wifi_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_wifi_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                is_Pwd_Hide = !is_Pwd_Hide;
                break;
            case R.id.wifi_setting_net:
                // Returns to the list panel without clearing mSSID, so the form keeps the old name
                // until another row is picked.
                rl_add_wifi_dialog.setVisibility(View.GONE);
                rl_find_wifi_list.setVisibility(View.VISIBLE);
                break;
            case R.id.button_add_ac_cancel:
                dismiss();
                break;
            case R.id.button_add_ac_ok:
                // The password is trimmed, so one made only of spaces counts as empty and shows
                // the hint toast instead of confirming.
                mPassword = et_wifi_password.getText().toString().trim();
                if (mPassword.length() > 0) {
                    Log.i(TAG, "passwdText != ");
                    try {
                        Message msg = new Message();
                        msg.what = 3;
                        // The network is published through WifiUtil's static fields before the
                        // listener is notified, so they are already set when refreshActivity(true)
                        // runs.
                        WifiUtil.ap = mSSID;
                        WifiUtil.pwd = mPassword;
                        mRefreshActivityListener.refreshActivity(true);
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "passwdText == null");
                    ToastCustom.makeText(mContext, mContext.getString(R.string.wifi_passwd_input_tip), 1).show();
                }
                break;
            case R.id.btn_find_wifi_refresh: {
                //set disabled
                btn_find_wifi_refresh.setEnabled(false);
                btn_find_wifi_refresh.setBackgroundResource(R.drawable.button_blue_disable);
                mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                WifiUtil.wifiManager = mWifiManager;
                mWifiReceiver = new WifiReceiver();
                // The receiver is registered before startScan, so a result broadcast cannot arrive
                // before anyone is listening.
                mContext.registerReceiver(mWifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                // When startScan returns false, no result broadcast is expected. The receiver is
                // unregistered at once and the button is restored.
                if (!mWifiManager.startScan()) {
                    mContext.unregisterReceiver(mWifiReceiver);
                    mWifiReceiver = null;
                    btn_find_wifi_refresh.setEnabled(true);
                    btn_find_wifi_refresh.setBackgroundResource(R.drawable.button_blue_selector);
                }
            }
            break;
        }
    }

    //refresh ap info
    private WifiReceiver mWifiReceiver;

    /**
     * A one-shot receiver for scan results. It rebuilds the shared network lists, refreshes the
     * adapter and unregisters itself.
     */
    public class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the results from the manager stored in onClick, not from the intent.
            List<ScanResult> wifiList = mWifiManager.getScanResults();
            // Both static lists are emptied first, so each scan fully replaces the earlier
            // entries.
            WifiUtil.wifiNameList.clear();
            WifiUtil.wifiList.clear();
            for (int i = 0; i < wifiList.size(); i++) {
                Log.d(TAG, "SSID " + i + " is " + wifiList.get(i).SSID);
                // skip the camera's own access points
                if ((wifiList.get(i).SSID.length() == 9) && (wifiList.get(i).SSID.substring(0, 3).equals("HIS"))) {
                    continue;
                }
                // Blank or whitespace-only SSIDs are dropped. wifiNameList removes duplicates by
                // name, so when two access points share an SSID only the first in scan order is
                // kept, with its level and capabilities.
                if (wifiList.get(i).SSID.trim().length() > 0 && !WifiUtil.wifiNameList.contains(wifiList.get(i).SSID)) {
                    if (WifiUtil.wifiNameList.contains(wifiList.get(i).SSID)) {
                        continue;
                    }
                    CamInfo wifiCamInfo = new CamInfo(wifiList.get(i).SSID, wifiList.get(i).level, wifiList.get(i).capabilities);
                    WifiUtil.wifiNameList.add(wifiList.get(i).SSID);
                    WifiUtil.wifiList.add(wifiCamInfo);

                }
            }
            Log.d(TAG, "camList size is " + WifiUtil.camList.size());
            // rebuild the adapter data from the new scan results
            int[] wifis = {R.drawable.ico_wifi_0, R.drawable.ico_wifi_1, R.drawable.ico_wifi_2, R.drawable.ico_wifi_3};
            // Refills the existing list instead of creating a new one, because the adapter holds a
            // reference to this object. notifyDataSetChanged then redraws the rows.
            list.clear();
            for (int i = 0; i < WifiUtil.wifiList.size(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("Wifi_SSID", WifiUtil.wifiList.get(i).SSID);
                map.put("src", wifis[WifiUtil.wifiList.get(i).SignalLevel]);
                list.add(map);
            }
            adapter.notifyDataSetChanged();
            btn_find_wifi_refresh.setEnabled(true);
            btn_find_wifi_refresh.setBackgroundResource(R.drawable.button_blue_selector);
            // Unregisters after the first result, so later system scans leave the list alone.
            // Setting the field to null tells onStop there is nothing left to unregister.
            mContext.unregisterReceiver(mWifiReceiver);
            mWifiReceiver = null;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes list directly, which matches the rows because the adapter was built
        // on this same list.
        Map<String, Object> itemMap = list.get(position);
        tx_network.setText(itemMap.get("Wifi_SSID").toString());
        mSSID = itemMap.get("Wifi_SSID").toString();
        rl_add_wifi_dialog.setVisibility(View.VISIBLE);
        rl_find_wifi_list.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // After every change to the password, the enabled state of b_ok is left to
        // CommonFunction.SetButtonEnable.
        CommonFunction.SetButtonEnable(et_wifi_password, b_ok, 2);
    }

    @Override
    protected void onStop() {
        // Cleans up a scan that is still pending when the dialog stops, so the receiver does not
        // outlive the dialog and the refresh button is usable next time.
        super.onStop();
        if (mWifiReceiver != null) {
            mContext.unregisterReceiver(mWifiReceiver);
            mWifiReceiver = null;
            btn_find_wifi_refresh.setEnabled(true);
            btn_find_wifi_refresh.setBackgroundResource(R.drawable.button_blue_selector);
        }
    }


}
