/*
 * An activity where the user types a 12-character device code to pick one camera from a Wi-Fi
 * scan. onCreate registers WifiReceiver and starts the scan, while the OK button turns the code
 * into an SSID. Both paths report to mHandler, and whichever finishes second triggers setWifiList.
 * The receiver sorts scan results into WifiUtil's camera lists and other-network lists.
 * setWifiList either narrows the camera list to the typed SSID and opens CA_ConfigCamera, or shows
 * a not-found toast; both outcomes finish this activity.
 */
package com.zalmevik.snap.bindDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.R;
import com.zalmevik.snap.common.BaseActivity;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;
import com.zalmevik.snap.wifi.CamInfo;
import com.zalmevik.snap.wifi.WifiUtil;

import java.util.List;

public class CA_ManualSetting extends BaseActivity {
    private static final String TAG = "AddAcManualActivity";
    private Context mContext;
    private EditText et_add_manual_id;
    private TextView tv_pos;
    private Button b_cancel = null;
    private Button b_ok = null;
    /**
     * isInputFinish is set by the OK button and isScanWifiFinish by the receiver; the handler
     * checks the pair to decide when matching can run.
     */
    private boolean isInputFinish = false;
    private boolean isScanWifiFinish = false;
    private String inputSSID;
    private WifiManager mWifiManager;
    private WifiReceiver mWifiReceiver;
    private List<ScanResult> wifiList;
    public static final int MSG_INPUT_FINISH = 3600;
    private WaitDialog waitDialog = null;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // If the scan has already finished, matching runs now. Otherwise a wait dialog stays
            // up until message 22 or 23 arrives.
            case MSG_INPUT_FINISH:
                if (isScanWifiFinish) {
                    setWifiList();
                } else {
                    // The callback does nothing; in this class the dialog is closed in cases 22
                    // and 23.
                    waitDialog = new WaitDialog(CA_ManualSetting.this,
                            R.style.dialog_style,
                            new CallBackInterface() {
                                @Override
                                public void notifyReceivedMsg(String msg) {
                                }
                            });
                    waitDialog.setTextTip(R.string.find_ac);
                    waitDialog.show();
                }
                break;
            case 22: // 扫描完成且找到摄像头
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }

                // If OK has not been pressed yet, nothing happens here; the later MSG_INPUT_FINISH
                // then finds isScanWifiFinish true and matches at once.
                if (isInputFinish){
                    setWifiList();
                }
                
                break;
            // Sent by WifiReceiver when the scan found no camera.
            case 23:
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }

                if (isInputFinish){
                    setWifiList();
                }

                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ca_manual_setting);
        mContext = this;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiUtil.wifiManager = mWifiManager;
        // wifi扫描结果接收广播
        mWifiReceiver = new WifiReceiver();
        mContext.registerReceiver(mWifiReceiver, new IntentFilter(
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // 开始扫描
        mWifiManager.startScan();
        // Saves the network id and the trimmed SSID of the connection that is active when the
        // screen opens into WifiUtil.
        int NetWorkId = mWifiManager.getConnectionInfo().getNetworkId();
        Log.d(TAG, "netWorkId is " + NetWorkId);
        WifiUtil.netWorkId = NetWorkId;
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        WifiUtil.beforeNetWork = wifiInfo.getSSID().trim();

        b_ok = (Button) findViewById(R.id.button_manual_add);
        b_cancel = (Button) findViewById(R.id.button_manual_cancel);
        et_add_manual_id = (EditText) findViewById(R.id.et_add_manual_id);
        tv_pos = (TextView) findViewById(R.id.tv_pos);
        tv_pos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, FindDeviceCodeActivity.class);
                startActivity(it);
            }
        });
        b_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is uppercased before the length test and must be exactly 12 characters
                // long.
                inputSSID = et_add_manual_id.getText().toString().toUpperCase();
                if (inputSSID == null || inputSSID.length() != 12) {
                    ToastCustom.makeText(mContext, "请输入12位设备编号！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Keeps the last six characters and prefixes HIS, giving the 9-character form
                    // the receiver treats as a camera; "a1b2c3d4e5f6" becomes "A1B2C3D4E5F6" and
                    // then "HISD4E5F6".
                    inputSSID = "HIS" + inputSSID.substring(6);
                    Log.i(TAG, "inputSSID=" + inputSSID);
                    isInputFinish = true;
                    // Going through the handler puts this event in the same main-thread queue as
                    // the scan messages, so the two flags are read in a consistent order.
                    mHandler.sendEmptyMessage(MSG_INPUT_FINISH);
                }
                
            }
        });
        b_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "click cancel button");
                finish();
            }
        });

    }

    private void setWifiList() {
        // Matching uses camNameList as filled by the most recent scan.
        if (WifiUtil.camNameList.contains(inputSSID) ) {
            CamInfo ci;
            // Shrinks the shared camera lists to just the typed camera; its CamInfo uses a fixed
            // level of 3 and "WPA" security instead of the scanned values.
            WifiUtil.camNameList.clear();
            WifiUtil.camNameList.add(inputSSID);
            WifiUtil.camList.clear();
            ci = new CamInfo(inputSSID, 3, "WPA");
            WifiUtil.camList.add(ci);
            // The state is set before CA_ConfigCamera starts, so that screen sees CONNECT_BEFORE.
            CA_ConfigCamera.camare_list_state = CA_ConfigCamera.CAMERA_LIST_STATE.CONNECT_BEFORE;
            Intent it = new Intent(this, CA_ConfigCamera.class);
            startActivity(it);
            finish();
        } else {
            ToastCustom.makeText(mContext, "没有找到该摄像头！",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        // The receiver unregisters itself once results arrive, so it is removed here only when the
        // scan never completed; unregistering it twice would throw IllegalArgumentException.
        if (!isScanWifiFinish) {
            mContext.unregisterReceiver(mWifiReceiver);
        }
        super.onDestroy();
    }

    // 搜索结果数据广播监听
    private class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            // 获取扫描结果
            wifiList = mWifiManager.getScanResults();
            // 添加新的扫描结果
            WifiUtil.camList.clear();
            // All four shared lists are cleared, so this scan fully replaces any earlier results.
            WifiUtil.wifiNameList.clear();
            WifiUtil.camNameList.clear();
            WifiUtil.wifiList.clear();

            for (int i = 0; i < wifiList.size(); i++) {
                Log.d(TAG, "SSID " + i + " is " + wifiList.get(i).SSID);
                // A 9-character SSID starting with HIS counts as a camera, and every other
                // non-blank SSID goes to the ordinary network lists; each name is kept once per
                // list.
                if (wifiList.get(i).SSID.length() == 9
                        && wifiList.get(i).SSID.substring(0, 3).equals("HIS")) {
                    if (!WifiUtil.camNameList
                            .contains(wifiList.get(i).SSID)) {
                        CamInfo ci = new CamInfo(wifiList.get(i).SSID,
                                wifiList.get(i).level,
                                wifiList.get(i).capabilities);

                        WifiUtil.camList.add(ci);
                        WifiUtil.camNameList.add(wifiList.get(i).SSID);
                    }
                } else {
                    // 扫描过滤条件
                    if (wifiList.get(i).SSID.trim().length() > 0) {
                        if (!WifiUtil.wifiNameList.contains(wifiList
                                .get(i).SSID)) {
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
            // This is set before the message is sent, so an OK press handled afterwards matches at
            // once instead of showing the wait dialog.
            isScanWifiFinish = true;
            // Both branches unregister the receiver and notify the handler; messages 22 and 23
            // differ only in whether a camera was found, and the handler treats them the same.
            if (WifiUtil.camList.size() > 0) {
                mContext.unregisterReceiver(mWifiReceiver);
                mHandler.sendEmptyMessage(22);

            } else {
                mContext.unregisterReceiver(mWifiReceiver);
                mHandler.sendEmptyMessage(23);
  
            }
        }

    }
}
