/*
 * Shows an app update prompt built from a map with the keys "newversion", "curversion",
 * "versiondsp" and "urllist". The constructor copies those values into fields, and onCreate puts
 * them into the layout. Cancel only dismisses. OK gives the URL list to a new WaitDialog, shows it
 * and then dismisses this dialog.
 */
package com.zalmevik.snap.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.snap.R;
import com.zalmevik.snap.entity.UpgradeInfo;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Dialog that shows the current and new app version with release notes. OK starts the download
 * through WaitDialog using the URL list.
 */
public class CM_Dialog_AppUpdate extends Dialog implements View.OnClickListener {

    private final String TAG = "CM_Dialog_CameraUpdate";
    public final static String updateflag = "BTN_CAMERA_UPDATE_OK";

    private TextView update_cur_version, update_new_version,
            deviceinfo_update_problem;
    private Button btn_camera_rename_cancel, btn_camera_rename_ok;

    private String newVersion;
    private String curVersion;
    private String verdsp;
    private int typecode;
    private ArrayList<String> urlList = new ArrayList<String>();
    public UpgradeInfo revitem;
    private Context mContext;

    /**
     * This field is a separate empty map. The constructor parameter of the same name hides it, and
     * this field is only written in onClick.
     */
    private Map revMap = new HashMap();

    /**
     * All four keys must be present, because toString is called on each value directly. The
     * "urllist" value is cast without a check to ArrayList<String>.
     */
    protected CM_Dialog_AppUpdate(Context context, int theme, Map revMap) {
        super(context, theme);
        this.newVersion = revMap.get("newversion").toString();
        this.curVersion = revMap.get("curversion").toString();
        this.verdsp = revMap.get("versiondsp").toString();
        this.urlList = (ArrayList<String>) revMap.get("urllist");
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cm_dialog_camera_update);
        // 控件初始化
        update_cur_version = (TextView) findViewById(R.id.update_cur_version);
        update_new_version = (TextView) findViewById(R.id.update_new_version);

        deviceinfo_update_problem = (TextView) findViewById(R.id.tv_updatecontent);
        // Lets long release notes scroll inside the fixed-size text view.
        deviceinfo_update_problem.setMovementMethod(ScrollingMovementMethod
                .getInstance());

        // 设置显示
        update_new_version.setText("V" + newVersion);
        update_cur_version.setText(curVersion);
        deviceinfo_update_problem.setText(verdsp);

        // 控件点击事件
        btn_camera_rename_cancel = (Button) findViewById(R.id.btn_camera_update_cancel);
        btn_camera_rename_ok = (Button) findViewById(R.id.btn_camera_update_ok);

        btn_camera_rename_cancel.setOnClickListener(this);
        btn_camera_rename_ok.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_camera_update_cancel:
            this.dismiss();
            break;
        case R.id.btn_camera_update_ok:
            revMap.put("urllist", urlList);
            // 升级
            WaitDialog dialogCameraUpdating = new WaitDialog(mContext,
                    R.style.dialog_style, new CallBackInterface() {

                        @Override
                        public void notifyReceivedMsg(String play) {

                        }
                    });
            // The progress dialog gets the URL list before it is shown. This dialog is dismissed
            // afterwards, leaving the progress dialog on screen.
            dialogCameraUpdating.setUrlList(true, urlList);
            dialogCameraUpdating.show();
            this.dismiss();
            break;
        }
    }
}
