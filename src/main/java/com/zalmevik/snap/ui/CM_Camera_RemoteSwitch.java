/*
 * Drives a camera settings screen in one of two modes, picked by the "type" extra: "remote" sends
 * power commands (on, off, restart) and "banset" reads and sets a video bandwidth level. Each
 * request registers mhandler with InterfaceToCamera and calls startCam with a code and an optional
 * string value. The reply comes back on mhandler with the same code in msg.what, the result in
 * arg1 (0 meaning success) and a rescue-state flag in arg2. A restart also starts a Timer that,
 * after 45 s and then every 5 s, asks statusPollHandler to send a 161 status query. The first 161
 * reply or a STOP_THREAD timeout stops that polling.
 */
package com.zalmevik.snap.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.Interface.InterfaceToCamera;
import com.zalmevik.snap.R;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.util.Timer;
import java.util.TimerTask;

public class CM_Camera_RemoteSwitch extends Activity implements View.OnClickListener {

    private final String TAG = "CM_Camera_RemoteSwitch";

    // 控件
    private RadioButton rbt_high;
    private RadioButton rbt_middle;
    private RadioButton rbt_low;
    private TextView tv_remoteswitch_on;
    private TextView tv_remoteswitch_off;
    private TextView tv_remoteswitch_restart;
    private TextView iv_camera_remoteswitch_title;
    private LinearLayout title_back_remoteswitch;
    private RelativeLayout line1;
    private RelativeLayout line2;

    // 设置的方式 1 打开 0 关闭 2重启 3 视频带宽设置1，2，3
    private int remoteSwitch = 0;

    // 弹出进度条
    private WaitDialog devDialog;
    private WaitDialog restartDialog;
    /**
     * Only ever posted to and removed from statusPollHandler, so it cannot clash with the reply
     * codes that mhandler handles.
     */
    private final int ONTIME_GET_CAMERA_STATUS = 99;

    private Context mContext;
    String ukey;
    /**
     * Must be present in the intent, because equals is called on it directly. onClick treats every
     * value other than "remote" as bandwidth mode.
     */
    String type;
    private CallBackInterface mCallBackInterface;
    /**
     * Makes sure the restart success toast shows only once per restart, even if more than one
     * 161 reply arrives.
     */
    private boolean restart_success = false;

    /**
     * One Timer per restart tap. It is rebuilt each time because a cancelled Timer cannot take new
     * tasks.
     */
    private Timer timer;

    /**
     * Set once a 147 reply reports success, and never cleared for the life of this activity. After
     * that, a STOP_THREAD timeout no longer shows the time-out toast.
     */
    private boolean send_restart = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_camera_remoteswitch);

        mContext = this;

        // 实例化控件
        tv_remoteswitch_on = (TextView) findViewById(R.id.tv_remoteswitch_on);
        tv_remoteswitch_off = (TextView) findViewById(R.id.tv_remoteswitch_off);
        tv_remoteswitch_restart = (TextView) findViewById(R.id.tv_remoteswitch_restart);
        iv_camera_remoteswitch_title = (TextView) findViewById(R.id.iv_camera_remoteswitch_title);
        title_back_remoteswitch = (LinearLayout) findViewById(R.id.title_back_remoteswitch);

        rbt_high = (RadioButton) findViewById(R.id.rbt_high);
        rbt_middle = (RadioButton) findViewById(R.id.rbt_middle);
        rbt_low = (RadioButton) findViewById(R.id.rbt_low);

        line1 = (RelativeLayout) findViewById(R.id.line1);
        line2 = (RelativeLayout) findViewById(R.id.line2);

        // devDialog covers the bandwidth read and the on/off commands. restartDialog stays up for
        // a restart until a status reply or a timeout.
        devDialog = new WaitDialog(this, R.style.dialog_style,
                mCallBackInterface);
        devDialog.setTextTip(R.string.camerasetting_wait_devinfo);

        restartDialog = new WaitDialog(this, R.style.dialog_style,
                mCallBackInterface);
        restartDialog.setTextTip(R.string.camerasetting_wait_restart);

        // 得到上个页面传递的参数
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        ukey = intent.getStringExtra("ukey");

        InterfaceToCamera mInterfaceToCamera = InterfaceToCamera.getInstance();
        // Registered before any request is sent, so that replies reach this activity's handler.
        mInterfaceToCamera.setHandler(mhandler);

        // In bandwidth mode the three text rows are relabelled as high, middle and low, and the
        // radio buttons and divider lines are shown beside them.
        if (type.equals("banset")) {
            rbt_high.setVisibility(View.VISIBLE);
            rbt_middle.setVisibility(View.VISIBLE);
            rbt_low.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            iv_camera_remoteswitch_title.setText(getResources().getString(
                    R.string.camera_setting_ban));
            tv_remoteswitch_on.setText(getResources().getString(
                    R.string.camera_setting_banhigh));
            tv_remoteswitch_off.setText(getResources().getString(
                    R.string.camera_setting_banmiddle));
            tv_remoteswitch_restart.setText(getResources().getString(
                    R.string.camera_setting_banlow));

            // Middle is shown as a placeholder while the 158 query is pending. The reply then sets
            // the real level.
            rbt_middle.setChecked(true);
            devDialog.show();
            // 获取当前带宽值
            InterfaceToCamera mInterfaceToCamera3 = InterfaceToCamera
                    .getInstance();
            mInterfaceToCamera3.setHandler(mhandler);
            // Code 158 with no value asks for the current bandwidth. The answer arrives in the 158
            // case of mhandler.
            mInterfaceToCamera3.startCam(158, null);
        }
        // 设置监听
        tv_remoteswitch_on.setOnClickListener(this);
        tv_remoteswitch_off.setOnClickListener(this);
        tv_remoteswitch_restart.setOnClickListener(this);
        rbt_low.setOnClickListener(this);
        rbt_middle.setOnClickListener(this);
        rbt_high.setOnClickListener(this);

        title_back_remoteswitch.setOnClickListener(this);
    }

    /**
     * Back closes the screen. In remote mode the three rows send 147 with 1, 0 or 2. In any other
     * mode the rows and the radio buttons select a bandwidth and send 157. For example, tapping
     * the low row sends "3".
     */
    @Override
    public void onClick(View v) {
        InterfaceToCamera mInterfaceToCamera = InterfaceToCamera.getInstance();
        switch (v.getId()) {
        case R.id.title_back_remoteswitch:
            finish();
            break;
        case R.id.tv_remoteswitch_on:
        case R.id.tv_remoteswitch_off:
        case R.id.tv_remoteswitch_restart:

            if (type.equals("remote")) {
                if (v.getId() == R.id.tv_remoteswitch_on) {
                    devDialog.show();
                    remoteSwitch = 1;
                } else if (v.getId() == R.id.tv_remoteswitch_off) {
                    devDialog.show();
                    remoteSwitch = 0;
                } else if (v.getId() == R.id.tv_remoteswitch_restart) {
                    restartDialog.show();
                    remoteSwitch = 2;
                    // Cleared so that the success toast can show once for this restart.
                    restart_success = false;
                    // 45s后开始每5s查询一次摄像头状态
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    // The task runs on the Timer's own thread, so it only posts a message. The 161
                    // request itself is then sent from the main thread by statusPollHandler. The
                    // first run is at 45000 ms and the later runs come every 5000 ms.
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            statusPollHandler.sendEmptyMessage(ONTIME_GET_CAMERA_STATUS);
                        }
                    }, 45 * 1000, 5 * 1000);

                }
                // 设置
                InterfaceToCamera mInterfaceToCamera2 = InterfaceToCamera
                        .getInstance();
                mInterfaceToCamera.setHandler(mhandler);
                // For example, a restart sends code 147 with the value "2".
                mInterfaceToCamera2.startCam(147,
                        String.valueOf(remoteSwitch));
                // Leaves the outer switch from inside the remote branch, so the break after the
                // else branch is reached only in bandwidth mode.
                break;
            } else {
                // The radio buttons are checked by hand here because each one is handled on its
                // own, with no group to clear the others.
                if (v.getId() == R.id.tv_remoteswitch_on) {
                     rbt_high.setChecked(true);
                     rbt_middle.setChecked(false);
                     rbt_low.setChecked(false);
                     remoteSwitch = 1;
                 } else if (v.getId() == R.id.tv_remoteswitch_off) {
                     rbt_high.setChecked(false);
                     rbt_middle.setChecked(true);
                     rbt_low.setChecked(false);
                     remoteSwitch = 2;
                 } else if (v.getId() == R.id.tv_remoteswitch_restart) {
                     rbt_high.setChecked(false);
                     rbt_middle.setChecked(false);
                     rbt_low.setChecked(true);
                     remoteSwitch = 3;
                 }
                 // 设置
                 InterfaceToCamera mInterfaceToCamera2 = InterfaceToCamera
                 .getInstance();
                 mInterfaceToCamera.setHandler(mhandler);
                 mInterfaceToCamera2.startCam(157, String
                 .valueOf(remoteSwitch));
            }

            break;
        case R.id.rbt_high:
        case R.id.rbt_middle:
        case R.id.rbt_low:
            // Tapping a radio button goes through the same exclusive check and the same 157
            // request as tapping its text row.
            switch (v.getId()) {
            case R.id.rbt_high:
                remoteSwitch = 1;
                rbt_high.setChecked(true);
                rbt_middle.setChecked(false);
                rbt_low.setChecked(false);
                break;
            case R.id.rbt_middle:
                remoteSwitch = 2;
                rbt_high.setChecked(false);
                rbt_middle.setChecked(true);
                rbt_low.setChecked(false);
                break;
            case R.id.rbt_low:
                remoteSwitch = 3;
                rbt_high.setChecked(false);
                rbt_middle.setChecked(false);
                rbt_low.setChecked(true);
                break;
            default:
                break;
            }
            // 设置
            InterfaceToCamera mInterfaceToCamera2 = InterfaceToCamera
                    .getInstance();
            mInterfaceToCamera.setHandler(mhandler);
            mInterfaceToCamera2.startCam(157,
                    String.valueOf(remoteSwitch));

        }
    }

    /**
     * Runs on the main thread for every camera reply. Any reply closes devDialog first. A
     * rescue-state flag in arg2 is handled before msg.what is looked at.
     */
    Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            if (devDialog.isShowing()) {
                devDialog.dismiss();
            }

            if (msg.arg2 == InterfaceToCamera.ERROR_PPPP_CAMERA_ON_RESCUE_STATE) {
                Toast.makeText(
                        mContext,
                        getResources()
                                .getString(R.string.camera_rescure_state),
                        Toast.LENGTH_SHORT).show();
            } else {
                switch (msg.what) {
                case 158:
                    String res = msg.obj.toString();
                    Log.i("收到的带宽值", res);
                    // The reply text "1" selects high and "2" selects middle. Any other text,
                    // including an empty one, selects low.
                    if (res.equals("1")) {
                        rbt_high.setChecked(true);
                        rbt_middle.setChecked(false);
                        rbt_low.setChecked(false);
                    } else if (res.equals("2")) {
                        rbt_high.setChecked(false);
                        rbt_middle.setChecked(true);
                        rbt_low.setChecked(false);
                    } else {
                        rbt_high.setChecked(false);
                        rbt_middle.setChecked(false);
                        rbt_low.setChecked(true);
                    }
                    break;
                case 161:
                    // 重启后查询摄像头状态的结果
                    statusPollHandler.removeMessages(ONTIME_GET_CAMERA_STATUS);
                    mhandler.removeMessages(InterfaceToCamera.STOP_THREAD);
                    restartDialog.dismiss();
                    timer.cancel();

                    if (msg.arg1 == 0) {
                        // More than one status reply can arrive before polling stops, so
                        // restart_success keeps the success toast to one.
                        if (restart_success == false) {
                            Toast.makeText(CM_Camera_RemoteSwitch.this,
                                    "重启成功！", Toast.LENGTH_SHORT).show();
                            restart_success = true;
                        }
                    } else {
                        Toast.makeText(CM_Camera_RemoteSwitch.this,
                                "重启失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 147:
                    // Drops the queued timeout because a reply has arrived. A successful 147
                    // covers on and off as well as restart.
                    mhandler.removeMessages(InterfaceToCamera.STOP_THREAD);
                    if (msg.arg1 == 0) {
                        Log.i(TAG, "设置成功！");
                        send_restart = true;

                    } else {
                        // On a failed restart command the status polling keeps running, and only
                        // the dialog is closed here.
                        if (restartDialog.isShowing()) {
                            restartDialog.dismiss();
                        }

                        Toast.makeText(CM_Camera_RemoteSwitch.this, "设置失败！",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 157:
                    // Bandwidth changes report their result only through a toast. The radio
                    // buttons keep whatever the tap selected.
                    mhandler.removeMessages(InterfaceToCamera.STOP_THREAD);
                    if (msg.arg1 == 0) {
                        Log.i(TAG, "设置成功！");
                        Toast.makeText(CM_Camera_RemoteSwitch.this, "设置成功！",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CM_Camera_RemoteSwitch.this, "设置失败！",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case InterfaceToCamera.STOP_THREAD:
                    // 超时
                    statusPollHandler.removeMessages(ONTIME_GET_CAMERA_STATUS);
                    mhandler.removeMessages(161);
                    mhandler.removeMessages(InterfaceToCamera.STOP_THREAD);
                    devDialog.dismiss();
                    restartDialog.dismiss();
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (send_restart == false) {
                        Toast.makeText(CM_Camera_RemoteSwitch.this,
                                getResources()
                                        .getString(R.string.login_time_out),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * Created on the main thread, so the 161 requests it sends start there and their replies go to
     * mhandler.
     */
    Handler statusPollHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == ONTIME_GET_CAMERA_STATUS) {
                InterfaceToCamera mInterfaceToCamera = InterfaceToCamera
                        .getInstance();
                InterfaceToCamera.getInstance().setHandler(mhandler);
                mInterfaceToCamera.startCam(161, null);
            }
        }
    };

    /**
     * Stops the timer and removes pending polls so that no 161 query is sent after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        statusPollHandler.removeMessages(ONTIME_GET_CAMERA_STATUS);
        super.onDestroy();
    }

}
