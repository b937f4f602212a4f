/*
 * A themed dialog with two icon images and a checkbox that also keeps a result handler passed in
 * by its caller. Tapping the first icon closes the dialog. The second icon has a click listener,
 * but the switch in onClick has no case for it, so tapping it does nothing.
 */
package com.zalmevik.snap.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zalmevik.snap.R;

public class CM_Dialog_CameraAddAuthorizilation extends Dialog implements
        View.OnClickListener {

    private final String TAG = "CM_Dialog_CameraAddAuthorizilation";
    private ImageView image_qq, image_weixin;
    private CheckBox checkbox;
    private Handler mResultHandler;
    private Context mContext;


    /**
     * Stores the result handler and the context for later use. The views are not created until
     * onCreate.
     */
    protected CM_Dialog_CameraAddAuthorizilation(Context context, int theme,
            Handler resultHandler) {
        super(context, theme);
        mResultHandler = resultHandler;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_dialog_camera_add_authorilization);
        // 控件初始化
        image_qq = (ImageView) findViewById(R.id.tv_camera_add_ico_qq);
        image_weixin = (ImageView) findViewById(R.id.tv_camera_add_ico_weixin);
        checkbox = (CheckBox) findViewById(R.id.tv_camera_add_checkbox);
        // 控件点击监听
        image_qq.setOnClickListener(this);
        image_weixin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the first icon's id has a case in the switch, so any other view that was clicked
        // falls through without effect.
        switch (v.getId()) {
        case R.id.tv_camera_add_ico_qq:
            this.dismiss();
            break;
        }
    }
}
