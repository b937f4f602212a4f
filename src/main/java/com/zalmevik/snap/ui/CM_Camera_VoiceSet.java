/*
 * Shows and changes one on/off voice setting on a camera through InterfaceToCamera. On start it
 * shows audioDialog and sends code 156, and the reply sets the toggle. Tapping the toggle flips it
 * at once and sends code 155 with "1" or "0", marking the change as pending. A failure, a timeout
 * or a rescue-state reply flips it back through revertVoiceToggle. The bandwidth row opens
 * CM_Camera_RemoteSwitch in "banset" mode. The mDestroyed flag and the clearing of the handler
 * queue keep late replies away from a closed screen.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.Interface.InterfaceToCamera;
import com.zalmevik.snap.R;
import com.zalmevik.snap.utils.MyToggleButton;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

public class CM_Camera_VoiceSet extends Activity implements View.OnClickListener {

    private final String TAG = "CM_Camera_VoiceSet";

    // 控件
    private MyToggleButton voiceset_togglebtn;
    private ImageView iv_camera_voiceset_ico;
    private TextView tv_camera_voiceset_ban;
    private TextView text_content;
    private WaitDialog devDialog, audioDialog;
    private LinearLayout title_back_voiceset;

    private String ukey;
    private CallBackInterface mCallBackInterface;
    /**
     * True from sending a 155 request until its reply or an error. revertVoiceToggle only acts
     * while it is set.
     */
    private boolean mVoiceSetPending;
    /**
     * Set in onDestroy. mhandler ignores any message that arrives after that.
     */
    private boolean mDestroyed;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.cm_camera_voiceset);

        // 得到上个页面传递的参数
        Intent intent = getIntent();
        ukey = intent.getStringExtra("ukey");
        // findView has to run before the dialogs are built, because it assigns mCallBackInterface
        // and the dialogs take that value.
        findView();
        
        
        devDialog = new WaitDialog(mContext, R.style.dialog_style,
                mCallBackInterface);
        devDialog.setTextTip(R.string.camerasetting_wait_devinfo);

        audioDialog = new WaitDialog(mContext, R.style.dialog_style,
                mCallBackInterface);
        audioDialog.setTextTip(R.string.camerasetting_wait_devinfo);

        // Stays up until the first reply of any kind, since mhandler closes both dialogs on every
        // message.
        audioDialog.show();

        // 获取关闭声音提示
        InterfaceToCamera mInterfaceToCamera = InterfaceToCamera.getInstance();
        mInterfaceToCamera.setHandler(mhandler);
        // Code 156 with no value reads the current setting, and the reply is handled in the 156
        // case.
        mInterfaceToCamera.startCam(156, null);
    }

    private void findView() {
        voiceset_togglebtn = (MyToggleButton) findViewById(R.id.voiceset_togglebtn);
        iv_camera_voiceset_ico = (ImageView) findViewById(R.id.iv_camera_voiceset_ico);
        tv_camera_voiceset_ban = (TextView) findViewById(R.id.tv_camera_voiceset_ban);
        text_content = (TextView) findViewById(R.id.text_content);
        title_back_voiceset = (LinearLayout) findViewById(R.id.title_back_voiceset);

        tv_camera_voiceset_ban.setOnClickListener(this);
        text_content.setOnClickListener(this);
        iv_camera_voiceset_ico.setOnClickListener(this);
        voiceset_togglebtn.setOnClickListener(this);
        title_back_voiceset.setOnClickListener(this);
        
        mCallBackInterface = new CallBackInterface() {
            public void notifyReceivedMsg(String play) {

            }
        };
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.title_back_voiceset:
            finish();
            break;
        case R.id.voiceset_togglebtn:
            // Flips the toggle before sending, so the screen shows the requested state. For
            // example, an unchecked toggle becomes checked and "1" is sent.
            voiceset_togglebtn.setChecked(!voiceset_togglebtn.Checked());

            // 设置关闭声音提示
            String mString;
            if (voiceset_togglebtn.Checked()) {
                mString = "1";
            } else {
                mString = "0";
            }
            Log.i(TAG, mString);
            devDialog.show();
            InterfaceToCamera mInterfaceToCamera2 = InterfaceToCamera
                    .getInstance();
            mInterfaceToCamera2.setHandler(mhandler);
            // Marks the change as pending so that an error reply can undo the flip.
            mVoiceSetPending = true;
            mInterfaceToCamera2.startCam(155, mString);

            break;
        case R.id.tv_camera_voiceset_ban:
            // Passes "banset" so the other screen shows its radio buttons and reads the current
            // bandwidth with code 158.
            Intent intent = new Intent();
            intent.putExtra("type", "banset");
            intent.putExtra("ukey", ukey);
            intent.setClass(CM_Camera_VoiceSet.this, CM_Camera_RemoteSwitch.class);
            startActivity(intent);
            break;
        }
    }

    /**
     * Undoes the flip made in onClick. The flag is cleared first, so if several error messages
     * arrive the toggle is flipped back at most once.
     */
    private void revertVoiceToggle() {
        if (mVoiceSetPending) {
            mVoiceSetPending = false;
            voiceset_togglebtn.setChecked(!voiceset_togglebtn.Checked());
        }
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        // Passing null removes every queued message and callback of this handler. mDestroyed also
        // covers any message posted after this line.
        mhandler.removeCallbacksAndMessages(null);
        if (audioDialog.isShowing()) {
            audioDialog.dismiss();
        }
        if (devDialog.isShowing()) {
            devDialog.dismiss();
        }
        super.onDestroy();
    }

    Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mDestroyed) {
                return;
            }
            if (audioDialog.isShowing()) {
                audioDialog.dismiss();
            }
            if (devDialog.isShowing()) {
                devDialog.dismiss();
            }

            // A camera in rescue state undoes any pending change before the toast.
            if (msg.arg2 == InterfaceToCamera.ERROR_PPPP_CAMERA_ON_RESCUE_STATE) {
                revertVoiceToggle();
                Toast.makeText(
                        mContext,
                        getResources()
                                .getString(R.string.camera_rescure_state),
                        Toast.LENGTH_SHORT).show();
            } else {
                switch (msg.what) {

                case InterfaceToCamera.STOP_THREAD:
                    revertVoiceToggle();
                    Toast.makeText(mContext,
                            getResources().getString(R.string.login_time_out),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 156:
                    String res = msg.obj.toString();
                    // "1" means checked and any other text means unchecked. The pending flag is
                    // not touched here.
                    if (res.equals("1")) {
                        voiceset_togglebtn.setChecked(true);
                    } else {
                        voiceset_togglebtn.setChecked(false);
                    }
                    break;
                case 155:
                    msg.obj.toString();
                    int feedback = msg.arg1;
                    // arg1 equal to 0 keeps the new toggle state. Any other value reverts it.
                    if (feedback == 0) {
                        mVoiceSetPending = false;
                        Toast toastCustom = ToastCustom.makeText(
                                mContext, "设置成功", Toast.LENGTH_SHORT);
                        toastCustom.show();

                    } else {
                        revertVoiceToggle();
                        Toast toastCustom = ToastCustom.makeText(
                                mContext, "设置失败，请重试！",
                                Toast.LENGTH_SHORT);
                        toastCustom.show();
                    }
                    break;
                // Code 103 is only logged.
                case 103:
                    Log.i(TAG, "保存新建的定时项！");
                    break;
                }
            }
        }
    };

}
