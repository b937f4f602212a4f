/*
 * Shows the current account's nickname, phone number, email and rounded avatar, read from the
 * HiCloudInterface singleton, and opens UpdateUserInfoActivity from the edit button. The values
 * are reloaded on every start, so edits show up after returning from the edit screen.
 */
package com.zalmevik.snap.hicloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.snap.R;
import com.zalmevik.snap.playback.BitmapUntil;

/**
 * 用户信息
 *
 */
public class UserInfoActivity extends Activity {

    private RelativeLayout rl_img_back;
    private TextView tv_edit;
    private TextView tv_nick_name;
    private TextView tv_nick_name1;
    private TextView tv_phone_num;
    private TextView tv_email;

    private ImageView iv_pic;

    private Context mContext;
    private CustomerInfo mCusInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicloud_userinfo_activity);
        mContext = this;
        findViewsById();
        init();
        setViewClickListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        init();
    }

    private void findViewsById() {
        rl_img_back = (RelativeLayout) findViewById(R.id.rl_img_back);
        iv_pic  = (ImageView) findViewById(R.id.iv_pic);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
        tv_nick_name1 = (TextView) findViewById(R.id.tv_nick_name1);
        tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
        tv_email = (TextView) findViewById(R.id.tv_email);
    }

    /**
     * A null bitmap or null user info leaves those views as they were.
     */
    private void init() {

        mCusInfo = HiCloudInterface.getInstance().getUserInfo();
        Bitmap bitmap = HiCloudInterface.getInstance().getUserPic();

        if(bitmap != null) {
            iv_pic.setImageBitmap(BitmapUntil.getRoundedCornerBitmap(bitmap));//设置圆角图片
        }
        if(mCusInfo != null)
        {
            tv_nick_name.setText(mCusInfo.getNickName());
            // The nickname appears in two views.
            tv_nick_name1.setText(mCusInfo.getNickName());
            tv_phone_num.setText(mCusInfo.getMobilePhone());
            tv_email.setText(mCusInfo.getEmail());
        }

    }

    private void setViewClickListeners()
    {
        rl_img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without expecting a result; the refresh relies on onStart.
                Intent it = new Intent(mContext, UpdateUserInfoActivity.class);
                startActivity(it);
            }
        });
    }

}
