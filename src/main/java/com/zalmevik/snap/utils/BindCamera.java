/*
 * Provisions a set of chosen Wi-Fi cameras one at a time, then binds the cameras that answered to
 * the cloud account. configCam picks the first checked entry of WifiUtil.camList and joins its
 * network. WifiReceiver sees the camera network connect and sends the home network credentials
 * through WifiUtil. The callback's reply, or a 40-second timeout, posts CONFIG_SUCCESS or
 * CONFIG_FAIL to the internal handler, which advances checkedPosition and joins the next camera.
 * After the last camera the phone rejoins WifiUtil.netWorkId, and the receiver starts the cloud
 * bind; results reach the caller through showHandler. Connection events arrive only after
 * registerWifiReceiver has been called.
 */
package com.zalmevik.snap.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.common.CommonFunction;
import com.zalmevik.snap.entity.DataReportBO;
import com.zalmevik.snap.wifi.CallBackInterface;
import com.zalmevik.snap.wifi.CamInfo;
import com.zalmevik.snap.wifi.WifiAdmin;
import com.zalmevik.snap.wifi.WifiUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定摄像头类
 */
public class BindCamera {

    private final String TAG = "BindCamera";
    /**
     * One receiver instance, registered by registerWifiReceiver and removed through
     * unRegisterReceiver; isRegisteredReceiver tracks which of the two happened last.
     */
    private WifiReceiver wifiReceiver = new WifiReceiver();
    /**
     * The MSG_* codes are posted to showHandler, the caller's handler. The bind thread also posts
     * CommonFunction BIND_SUCCESS/BIND_FAIL codes to that handler.
     */
    public static final int MSG_INFO_CONNECT_CAMERA = 1;
    public static final int MSG_SHOW_CAMERA_LIST_SUCCESS = 2;
    public static final int MSG_SHOW_CAMERA_LIST_FAILED = 3;
    public static final int MSG_SET_TIP_INFO = 4;
    public static final int MSG_CONFIGING_CAMERA = 5;
    public static final int MSG_CONNECT_TIMEOUT = 6;

    private WifiAdmin mWifiAdmin;
    private Context mContext;
    /**
     * Index into WifiUtil.camList of the camera being configured. A value equal to camList.size()
     * means every checked camera has been tried, and connectCam then switches back to the previous
     * network.
     */
    private int checkedPosition = 0;
    /**
     * Set only when the camera loop ends. The receiver starts binding on reconnection to the
     * previous network only after that, so the reconnect done by checkWifiPwd does not start a
     * bind.
     */
    private boolean isConfiged = false;
    /**
     * True once ConfigCamera has started a client session with the current camera. It is cleared
     * before each new join, so CONFIG_FAIL calls endClient only when a session may be open.
     */
    private boolean connectedCam = false;
    /**
     * Lets unRegisterReceiver be called from several paths. Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    private boolean isRegisteredReceiver = false;

    /**
     * Internal state machine. It is set to null by stop(), so the receiver and the bind thread
     * check it before posting.
     */
    private Handler handler;
    private Handler showHandler;

    @SuppressLint("HandlerLeak")
    public BindCamera(Context mContext, Handler mHandler) {
        this.mContext = mContext;
        this.showHandler = mHandler;

        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // the constructor must run on a looper thread. All the cases below then run one after
        // another on that thread.
        handler = new Handler() {

            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                // Final failure: stop listening for Wi-Fi events, drop a queued success so it
                // cannot follow, and tell the UI.
                case CommonFunction.MSG_TYPE.BIND_FAIL: // bind failed
                    Log.i(TAG, "BIND_FAIL Time:"
                            + System.currentTimeMillis() / 1000);
                    unRegisterReceiver();
                    this.removeMessages(CommonFunction.MSG_TYPE.BIND_SUCCESS);
                    Message showMsg1 = showHandler.obtainMessage();
                    showMsg1.what = MSG_SHOW_CAMERA_LIST_FAILED;
                    showHandler.sendMessage(showMsg1);
                    break;
                // Fires when no BIND_SUCCESS or BIND_FAIL has cleared it within 40 seconds of
                // rejoining the previous network. Every camera is marked failed and the failure
                // path is chained.
                case CommonFunction.MSG_TYPE.CONNECT_BEFORE_NETWORK_FAILED: // no camera could be configured
                    unRegisterReceiver();
                    for (int i = 0; i < WifiUtil.camList.size(); i++) {
                        WifiUtil.camList.get(i).setState(
                                CommonFunction.CONFIGURATION_STATE.FAILURE);
                    }
                    this.sendEmptyMessage(CommonFunction.MSG_TYPE.BIND_FAIL);
                    break;
                // The increment must come before chargeCheckedCamera, which searches from
                // checkedPosition, or the same camera would be found again. Example: with camList
                // [A,B,C] and only A and C checked, finishing A at 0 gives 1 and the search
                // returns 2 (C); finishing C gives 3, equal to size, so connectCam takes its end
                // branch.
                case CommonFunction.MSG_TYPE.CONFIG_SUCCESS: // current camera configured
                    WifiUtil.camList.get(checkedPosition).setState(
                            CommonFunction.CONFIGURATION_STATE.SUCCESS);
                    checkedPosition++;
                    checkedPosition = chargeCheckedCamera();

                    // Every camera network is joined with this same fixed password literal.
                    connectCam(checkedPosition, "88888888");
                    break;
                // Posted by connectCam 40 seconds after joining a camera; the callback removes it
                // when the camera answers in time. The camera is marked failed and the loop moves
                // on exactly as on success.
                case CommonFunction.MSG_TYPE.CONFIG_FAIL: // current camera timed out
                    Log.i(TAG, "Timeout endClient Time:"
                            + System.currentTimeMillis() / 1000);
                    if (connectedCam) {
                        WifiUtil.endClient();
                    }
                    WifiUtil.camList.get(checkedPosition).setState(
                            CommonFunction.CONFIGURATION_STATE.FAILURE);
                    checkedPosition++;
                    checkedPosition = chargeCheckedCamera();

                    connectCam(checkedPosition, "88888888");
                    break;
                // Clearing both failure messages stops a still-pending 40-second
                // CONNECT_BEFORE_NETWORK_FAILED from overturning the result later.
                case CommonFunction.MSG_TYPE.BIND_SUCCESS: // bind succeeded
                    this.removeMessages(CommonFunction.MSG_TYPE.BIND_FAIL);
                    this.removeMessages(CommonFunction.MSG_TYPE.CONNECT_BEFORE_NETWORK_FAILED);
                    Log.i(TAG, "BIND_SUCCESS Time:"
                            + System.currentTimeMillis() / 1000);
                    Message showMsg2 = showHandler.obtainMessage();
                    showMsg2.what = MSG_SHOW_CAMERA_LIST_SUCCESS;
                    showHandler.sendMessage(showMsg2);
                    unRegisterReceiver();

                    // Reports the bind event to the cloud. Report errors are only logged and do
                    // not change the already-sent success.
                    DataReportBO dataReportBO = new DataReportBO();
                    dataReportBO.setEventType("bind");
                    try {
                        InterfaceToCloud.getInstance().MobileDataReport(
                                dataReportBO, InterfaceToCloud.LogType.DevBindOrUnbind);
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        // The timeout is recognised by comparing the exact runtime class name, so
                        // only that class, not a subclass, sends MSG_CONNECT_TIMEOUT to the UI.
                        if(e.getClass().toString().equals("class org.apache.http.conn.ConnectTimeoutException")){
                            //connect timeout 
                            showHandler.sendEmptyMessage(MSG_CONNECT_TIMEOUT);
                        }
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // msg.obj is only logged; the message forwarded to showHandler carries no text.
                // stop() also removes this code.
                case 40: // tip info
                    Message showMsg3 = showHandler.obtainMessage();
                    showMsg3.what = MSG_SET_TIP_INFO;
                    showHandler.sendMessage(showMsg3);

                    Log.i(TAG, msg.obj + " Time:"
                            + System.currentTimeMillis() / 1000);
                    break;
                }
            };
        };

        // The overrides only log, and myRegisterReceiver returns null while myUnregisterReceiver
        // does nothing. Connection progress therefore reaches this class only through
        // wifiReceiver.
        mWifiAdmin = new WifiAdmin(mContext) {

            @Override
            public void onNotifyWifiConnectFailed() {
                Log.v(TAG, "have connected failed!");
            }

            @Override
            public void onNotifyWifiConnected() {
                Log.v(TAG, "have connected success!");
            }

            @Override
            public Intent myRegisterReceiver(BroadcastReceiver receiver,
                    IntentFilter filter) {
                return null;
            }

            @Override
            public void myUnregisterReceiver(BroadcastReceiver receiver) {

            }
        };
    }

    /**
     * Runs on a new thread, so it returns at once. It unregisters the receiver, removes every
     * pending internal message, nulls handler so later receiver and bind-thread posts are skipped,
     * and re-enables the saved network.
     */
    public void stop() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "stop: unRegisterReceiver()");
                unRegisterReceiver();

                Log.i(TAG, "stop: removeMessages()");
                if (handler != null) {
                    handler.removeMessages(CommonFunction.MSG_TYPE.CONFIG_SUCCESS);
                    handler.removeMessages(CommonFunction.MSG_TYPE.CONFIG_FAIL);
                    handler.removeMessages(CommonFunction.MSG_TYPE.CONNECT_BEFORE_NETWORK_FAILED);
                    handler.removeMessages(CommonFunction.MSG_TYPE.BIND_SUCCESS);
                    handler.removeMessages(CommonFunction.MSG_TYPE.BIND_FAIL);
                    handler.removeMessages(40);
                    
                    handler = null;
                }
                
                Log.i(TAG, "stop: enableNetwork(WifiUtil.netWorkId)");
                // Passing true for disableOthers makes the system prefer WifiUtil.netWorkId over
                // the camera networks added during the run.
                WifiUtil.wifiManager.enableNetwork(WifiUtil.netWorkId, true);
            }
        }).start();
    }

    /**
     * Returns only whether addNetwork accepted the configuration for WifiUtil.ap/pwd, or false if
     * it threw. It then rejoins the previous network without waiting for a connection result.
     * Encryption comes from the last camList entry whose SSID equals ap, defaulting to WPA;
     * NO_PWD, WEP and anything else map to 17, 18 and 19 for createWifiInfo.
     */
    public boolean checkWifiPwd() {
        int Type = 19;
        CamInfo.EncryptionType encryption = CamInfo.EncryptionType.WPA;
        mWifiAdmin.disconnectWifi(WifiUtil.netWorkId);

        for (int z = 0; z < WifiUtil.camList.size(); z++) {
            if (WifiUtil.ap.equals(WifiUtil.camList.get(z).SSID)) {
                encryption = WifiUtil.camList.get(z)
                        .getWifi_EncryptionType();
            }
        }

        if (encryption.equals(CamInfo.EncryptionType.NO_PWD)) {
            Type = 17;
        } else if (encryption.equals(CamInfo.EncryptionType.WEP)) {
            Type = 18;
        } else {
            Type = 19;
        }

        WifiConfiguration wifiConfiguration = mWifiAdmin.createWifiInfo(
                WifiUtil.ap, WifiUtil.pwd, Type);
        boolean res = false;
        try {
            res = mWifiAdmin.addNetwork(wifiConfiguration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG, "checkWifiPwd() SSID:" + WifiUtil.ap
                + " type:" + Type + " res:" + res);
        connectBeforeNetwork();

        return res;
    }

    /**
     * The three action strings are the values of WifiManager.WIFI_STATE_CHANGED_ACTION,
     * WifiManager.NETWORK_STATE_CHANGED_ACTION and ConnectivityManager.CONNECTIVITY_ACTION.
     * WifiReceiver acts only on the first two.
     */
    public void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mContext.registerReceiver(wifiReceiver, filter);
        isRegisteredReceiver = true;
    }

    /**
     * The enableNetwork result is ignored. Arrival on the network is observed only through
     * WifiReceiver's CONNECTED branch.
     */
    private void connectBeforeNetwork() {
        Log.i(TAG, "Connecting BeforeNetwork:" + WifiUtil.netWorkId + " Time:"
                + System.currentTimeMillis() / 1000);

        WifiUtil.wifiManager.enableNetwork(WifiUtil.netWorkId, true);
    }

    /**
     * Clears the success list so BindCamera sends only this run's cameras. checkedPosition is not
     * reset here, so the search continues from its current value.
     */
    public void configCam() {
        WifiUtil.configedCamList_success.clear();
        Log.i(TAG, "loadLibrary Time:" + System.currentTimeMillis() / 1000);
        WifiUtil.loadLibrary();
        Log.i(TAG, "setCallBack Time" + System.currentTimeMillis() / 1000);
        WifiUtil.setCallBack(myCallBack);
        checkedPosition = chargeCheckedCamera();

        connectCam(checkedPosition, "88888888");
    }

    /**
     * Branches on the checkedPosition field, not on position; every caller passes that same field.
     * A value above camList.size() matches neither branch and does nothing.
     */
    private void connectCam(int position, String pwd) {
        if (checkedPosition < WifiUtil.camList.size()) {
            mWifiAdmin.openWifi();

            String scan_result = WifiUtil.camList.get(position).SSID;
            // Quotes are stripped only for the UI text; the checkedCamList lookup uses the raw
            // SSID.
            String ssid = scan_result.replace("\"", "");
            Message msg = showHandler.obtainMessage();
            for (int k = 0; k < WifiUtil.checkedCamList.size(); k++) {
                if (scan_result.equals(WifiUtil.checkedCamList.get(k).get(
                        "tx_find_camera_item_id"))) {
                    WifiUtil.checkedCamList.get(k).put("state",
                            CommonFunction.CONFIGURATION_STATE.CONFIG);
                }
            }
            msg.what = MSG_INFO_CONNECT_CAMERA;
            msg.obj = ssid;
            showHandler.sendMessage(msg);
            Log.i(TAG, "------------------------ready to connect camera:"
                    + scan_result + " Time:" + System.currentTimeMillis() / 1000
                    + "------------------------");
            WifiConfiguration wifiConfiguration = mWifiAdmin.createWifiInfo(
                    scan_result, pwd, 19);
            
            //Timeout if no msg received from callback in 40 seconds
            handler.sendEmptyMessageDelayed(CommonFunction.MSG_TYPE.CONFIG_FAIL, 40000);
            // Exceptions from addNetwork are swallowed; the 40-second CONFIG_FAIL posted just
            // above still fires and moves the loop on.
            try {
                connectedCam = false;
                mWifiAdmin.addNetwork(wifiConfiguration);
            } catch (Exception e) {
                e.printStackTrace();
            }

            WifiUtil.camList.get(position).setState(CommonFunction.CONFIGURATION_STATE.CONFIG);
        } else if (checkedPosition == WifiUtil.camList.size()) {
            // The end of the loop is reached when chargeCheckedCamera finds no further checked
            // camera, including when checkedCamList is empty.
            isConfiged = true;

            // Sets a 40-second (40000 ms) limit for rejoining the previous network and finishing
            // the bind; BIND_SUCCESS removes this message.
            handler.sendEmptyMessageDelayed(CommonFunction.MSG_TYPE.CONNECT_BEFORE_NETWORK_FAILED, 40000);

            connectBeforeNetwork();
        }
    }

    /**
     * Accepts a reply only while a camera is in progress, and only if it is longer than 10
     * characters. The reply is stored as that camera's uid. Shorter replies are ignored, so that
     * camera's CONFIG_FAIL timeout still runs.
     */
    private CallBackInterface myCallBack = new CallBackInterface() {
        public void notifyReceivedMsg(String msg) {
            if (checkedPosition < WifiUtil.camList.size() && msg.length() > 10) {
                // Removing the timeout first keeps one camera from being both succeeded and
                // failed.
                handler.removeMessages(CommonFunction.MSG_TYPE.CONFIG_FAIL);
                String devname = WifiUtil.camList.get(checkedPosition).SSID;
                
                for (int k = 0; k < WifiUtil.checkedCamList.size(); k++) {
                    if (devname.equals(WifiUtil.checkedCamList.get(k).get(
                            "tx_find_camera_item_id"))) {
                        WifiUtil.checkedCamList.get(k).put("state",
                                CommonFunction.CONFIGURATION_STATE.SENDED);
                    }
                }
                
                Message msg3 = showHandler.obtainMessage();
                msg3.what = MSG_CONFIGING_CAMERA;
                msg3.obj = devname;
                showHandler.sendMessage(msg3);
                Log.i(TAG, "CallBackInterface Cam: " + devname + " received msg:"
                        + msg + " Time:" + System.currentTimeMillis() / 1000);

                // BindCamera later reads only the "uid" key of these maps.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("uid", msg);
                map.put("devname", devname);
                WifiUtil.configedCamList_success.add(map);
                // Closes the client session before the handler joins the next camera network.
                WifiUtil.endClient();
                handler.sendEmptyMessage(CommonFunction.MSG_TYPE.CONFIG_SUCCESS);
                return;
            }
        }
    };

    /**
     * Returns the first index at or after checkedPosition whose SSID equals some checkedCamList
     * entry's "tx_find_camera_item_id", or camList.size() if none does. Unchecked cameras are
     * skipped rather than configured.
     */
    private int chargeCheckedCamera() {
        int ret = WifiUtil.camList.size();
        for (int i = checkedPosition; i < WifiUtil.camList.size(); i++) {
            for (int j = 0; j < WifiUtil.checkedCamList.size(); j++) {
                if (WifiUtil.camList.get(i).SSID.equals(WifiUtil.checkedCamList.get(j)
                        .get("tx_find_camera_item_id"))) {
                    ret = i;
                    Log.i(TAG, "chargeCheckedCamera ret:" + ret);
                    return ret;
                }
            }
        }

        Log.i(TAG, "chargeCheckedCamera ret:" + ret);
        return ret;
    }

    /**
     * The CONNECTED branch drives the flow. A camera network starts configuration, and the
     * previous network, once configuration is finished, starts binding.
     */
    public class WifiReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // 这个监听wifi的打开与关闭，与wifi的连接无关
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing extra is read as disabled; both states are only logged.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    Log.i(TAG, "WIFI_STATE_DISABLED Time:"
                            + System.currentTimeMillis() / 1000);
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    Log.i(TAG, "WIFI_STATE_ENABLED Time:"
                            + System.currentTimeMillis() / 1000);
                }
            }
            else if (intent.getAction().equals(
                    WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Log.i(TAG, "NETWORK_STATE_CHANGED_ACTION Time:"
                        + System.currentTimeMillis() / 1000);
                NetworkInfo mWiFiNetworkInfo = (NetworkInfo) intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                if (mWiFiNetworkInfo.getState().equals(
                        NetworkInfo.State.DISCONNECTED)) {
                    Log.i(TAG, "DISCONNECTED Time:"
                            + System.currentTimeMillis() / 1000);
                }
                // 这个在连接成功的时候发出
                else if (mWiFiNetworkInfo.getState().equals(
                        NetworkInfo.State.CONNECTED)) {
                    Log.i(TAG, "CONNECTED WifiUtil.beforeNetWork:"
                            + WifiUtil.beforeNetWork + " Time:"
                            + System.currentTimeMillis() / 1000);
                    WifiManager wifiManager = (WifiManager) context
                            .getSystemService(Context.WIFI_SERVICE);
                    // getSSID wraps UTF-8 names in double quotes, which is why ConfigCamera strips
                    // quotes before comparing with camList SSIDs.
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String ss_id = "";
                    if (wifiInfo.getSSID() == null) {
                        ss_id = "";
                    } else {
                        ss_id = wifiInfo.getSSID().trim();
                    }

                    Log.i(TAG, "ss_id:" + ss_id + " Time:"
                            + System.currentTimeMillis() / 1000);
                    // A camera network is any SSID containing "HIS" of at least 9 characters,
                    // quotes included. This test comes first, so a previous network whose name
                    // matches it would be treated as a camera.
                    if (ss_id.length() >= 9 && ss_id.contains("HIS")) {
                        ConfigCamera(ss_id);
                    } else if (ss_id.contains(WifiUtil.beforeNetWork)
                            && ss_id.length() >= WifiUtil.beforeNetWork
                                    .length()) {
                        // Without isConfiged, rejoining the previous network, as checkWifiPwd
                        // does, is ignored.
                        if (isConfiged) {
                            BindCamera();
                        }
                    }
                }
            }
        }

        /**
         * Stores the joined network id on the matching camList entry so BindCamera can later
         * remove that network. It notifies the UI unless stop() has run, then derives the
         * encryption code and sends WifiUtil.ap and pwd to the camera.
         */
        private void ConfigCamera(String ss_id) {
            Log.i(TAG, "Configing Camera: " + ss_id.replace("\"", "") + " Time:"
                    + System.currentTimeMillis() / 1000);
            WifiManager mWifiManager = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();

            int netWorkId = mWifiInfo.getNetworkId();

            for (int j = 0; j < WifiUtil.camList.size(); j++) {
                if (ss_id.replace("\"", "").equals(WifiUtil.camList.get(j).SSID)) {
                    WifiUtil.camList.get(j).setNetID(netWorkId);
                }
            }

            if (handler != null) {
                Message msg = showHandler.obtainMessage();
                msg.what = MSG_CONFIGING_CAMERA;
                msg.obj = ss_id.replace("\"", "");
                showHandler.sendMessage(msg);
            }
            connectedCam = true;
            String serverAddress = "10.42.0.1";

            Log.i(TAG, "serverAddress is " + serverAddress + " Time:"
                    + System.currentTimeMillis() / 1000);

            // Mapping for the wifiList entry whose SSID is WifiUtil.ap: WPA gives 0; WEP with an
            // all-hex password gives 1 and uppercases the shared pwd; other WEP gives 2; any other
            // type gives 3. If ap is not found the code stays 0. Example: WEP "1a2b3c" becomes
            // "1A2B3C" with code 1; "hello" gives 2.
            int encryType = 0;
            for (int m = 0; m < WifiUtil.wifiList.size(); m++) {
                CamInfo sr = WifiUtil.wifiList.get(m);
                // 寻找所选的无线网络
                if (sr.SSID != null && sr.SSID.equals(WifiUtil.ap)) {
                    // 该网络的加密模式

                    if (sr.Wifi_EncryptionType.equals(CamInfo.EncryptionType.WPA)) {
                        encryType = 0;
                    } else if (sr.Wifi_EncryptionType.equals(CamInfo.EncryptionType.WEP)) {
                        String patternstr = "[0-9ABCDEF]+";
                        Pattern pattern = Pattern.compile(patternstr);
                        Matcher matcher = pattern
                                .matcher(WifiUtil.pwd.toUpperCase());
                        if (matcher.matches()) {
                            encryType = 1;
                            WifiUtil.pwd = WifiUtil.pwd.toUpperCase();
                        } else {
                            encryType = 2;
                        }
                    } else {
                        encryType = 3;
                    }
                    // Setting m to the size ends the loop after the first match.
                    m = WifiUtil.wifiList.size();
                }
            }

            Log.i(TAG, "send setting info to:" + ss_id + " ss_id:" + ss_id
                    + " encryptionType:" + encryType + " Time:"
                    + System.currentTimeMillis() / 1000);

            int startRes = -1;
            // Up to three attempts, stopping at the first result other than -1; any other value,
            // even another negative one, ends the retries. Each attempt, successful or not, is
            // followed by a 200 ms sleep.
            for (int i = 0; i < 3 && startRes == -1; i++) {
                startRes = WifiUtil.startClient(serverAddress,
                        60050);
                Log.i("AC_Search", "startClient.startRes:" + startRes
                        + " Time:" + System.currentTimeMillis() / 1000);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The credentials are sent even if every startClient attempt returned -1; the same
            // three-try rule applies.
            int sendMsgRes = -1;
            for (int i = 0; i < 3 && sendMsgRes == -1; i++) {
                sendMsgRes = WifiUtil.sendMsg2Server(WifiUtil.ap, WifiUtil.pwd,
                        encryType);
                Log.i(TAG, "sendMsg2Server.res:" + sendMsgRes + " Time:"
                        + System.currentTimeMillis() / 1000);

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Runs only if at least one camera answered; otherwise it posts BIND_FAIL internally
         * without contacting the cloud. It removes every camera network by the NetID stored in
         * ConfigCamera, then uploads the uids on a worker thread.
         */
        private void BindCamera() {
            if (WifiUtil.configedCamList_success.size() > 0) {

                Message msg = showHandler.obtainMessage();
                msg.what = MSG_SET_TIP_INFO;
                msg.obj = "正在绑定摄像头";
                showHandler.sendMessage(msg);

                WifiManager mWifiManager = (WifiManager) mContext
                        .getSystemService(Context.WIFI_SERVICE);
                for (int i = 0; i < WifiUtil.camList.size(); i++) {
                    mWifiManager.removeNetwork(WifiUtil.camList.get(i)
                            .getNetID());
                }
                new Thread() {
                    @Override
                    public void run() {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < WifiUtil.configedCamList_success
                                .size(); i++) {
                            JSONObject jo = new JSONObject();
                            HashMap<String, String> map = WifiUtil.configedCamList_success
                                    .get(i);
                            try {
                                String cName = "";
                                // Display name: "HIS" plus the last six uid characters uppercased
                                // when the uid is longer than 6, else the uid itself. Example:
                                // "abcdefghij" (length 10) gives substring(4,10) "efghij", so the
                                // name is "HISEFGHIJ".
                                int didLength = map.get("uid").length();
                                if (map.get("uid").length() > 6) {
                                    cName = "HIS"
                                            + map.get("uid")
                                                    .substring(
                                                            didLength - 6,
                                                            didLength)
                                                    .toUpperCase();
                                } else {
                                    cName = map.get("uid");
                                }
                                Log.i(TAG, "cName:" + cName);

                                jo.put("devid", map.get("uid"));
                                jo.put("name", cName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            jsonArray.put(jo);
                        }
                        Log.i(TAG, "jsonArray" + jsonArray.toString());

                        // A result of 0 means success; any other value is treated as failure.
                        int result = InterfaceToCloud.getInstance().bindDevices(
                                jsonArray.toString(), 3);

                        // The field is read once so that stop() setting it to null between the
                        // check and the send cannot cause a NullPointerException.
                        Handler bindHandler = handler;
                        if (result == 0) {

                            if (bindHandler != null) {
                                bindHandler.sendEmptyMessage(CommonFunction.MSG_TYPE.BIND_SUCCESS);
                            }
                            showHandler.sendEmptyMessage(CommonFunction.MSG_TYPE.BIND_SUCCESS);
                        } else {
                            if (bindHandler != null) {
                                bindHandler.sendEmptyMessage(CommonFunction.MSG_TYPE.BIND_FAIL);
                            }
                            showHandler.sendEmptyMessage(CommonFunction.MSG_TYPE.BIND_FAIL);
                        }

                    }
                }.start();

            } else {
                // Skipped after stop(), leaving the outcome unreported to the UI.
                if (handler != null) {
                    handler.sendEmptyMessage(CommonFunction.MSG_TYPE.BIND_FAIL);
                }
            }
        }
    }

    /**
     * Called from the handler cases and from stop()'s thread; the flag makes repeated calls do
     * nothing.
     */
    private void unRegisterReceiver() {
        if (isRegisteredReceiver) {
            mContext.unregisterReceiver(wifiReceiver);
            isRegisteredReceiver = false;
        }
    }

    @SuppressWarnings("unused")
    private void bindFailed() {
        Log.i(TAG, "绑定失败 Time:" + System.currentTimeMillis() / 1000);
        for (int i = 0; i < WifiUtil.camList.size(); i++) {
            WifiUtil.camList.get(i).setState(CommonFunction.CONFIGURATION_STATE.FAILURE);
        }
    }

}
