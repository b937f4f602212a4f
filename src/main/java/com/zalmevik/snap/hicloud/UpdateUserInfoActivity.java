/*
 * Lets the user edit the account's nickname, phone number, email and preset avatar, then sends the
 * changes through the HiCloudInterface singleton. Replies arrive as messages on mHandler. init
 * registers mHandler as the update handler, a tap on the avatar registers it as the picture-list
 * handler, and onDestroy clears both. When the picture list arrives it is copied into a static
 * list that getCustomerPicInfoItemList exposes, and a picker dialog is opened with the same
 * handler. A MSG_UpdateUserInfo_SelectPicId message then records the chosen picture id, which the
 * next save sends.
 */
package com.zalmevik.snap.hicloud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.account.PicInfo;
import com.zalmevik.hitv.hicloud.bean.account.PicList;
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.snap.R;
import com.zalmevik.snap.playback.BitmapUntil;
import com.zalmevik.snap.utils.CommonUtil;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改个人用户信息
 *
 */
public class UpdateUserInfoActivity extends Activity{

    /**
     * Static, so it outlives any one activity instance; it is null until the first successful
     * picture-list reply and is replaced on each later one.
     */
    private static List<CustomerPicInfoItem> mCustomerPicInfoItemList;
    private RelativeLayout rl_img_back;
    private ImageView iv_pic;
    private TextView tv_done;
    private TextView tv_nick_name;

    private EditText et_nick_name;
    private EditText et_phone_num;
    private EditText et_email;

    private Context mContext;
    private CustomerInfo mCusInfo;
    /**
     * Stays null until a picture is picked, and is passed unchanged to updateCustomerInfo when
     * saving.
     */
    private String mCustomerPicId = null;
    private String mcustomerPicUrl = null;
    /**
     * Shared by the picture-list and save requests; whichever reply comes back dismisses the
     * dialog that is current at that moment.
     */
    private WaitDialog waitDialog = null;

    /**
     * Handled in the same switch as the HiCloudInterface message codes, so it must not equal any
     * of them.
     */
    public static final int MSG_UpdateUserInfo_SelectPicId = 3600;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicloud_update_userinfo_activity);
        mContext = this;
        findViewsById();
        init();
        setViewClickListeners();
    }

    @Override
    protected void onDestroy() {
        // Unregisters both handlers so the singleton stops delivering replies here, then drops any
        // messages already queued for this activity.
        HiCloudInterface.getInstance().setUpdateHandler(null);
        HiCloudInterface.getInstance().setCustomerPicHandler(null);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void findViewsById() {
        rl_img_back = (RelativeLayout) findViewById(R.id.rl_img_back);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        tv_done = (TextView) findViewById(R.id.tv_done);
        tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);

        et_nick_name = (EditText) findViewById(R.id.et_nick_name);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_email = (EditText) findViewById(R.id.et_email);

    }

    private void init() {
        // Registered before any save can be started, so the update reply always has a target.
        HiCloudInterface.getInstance().setUpdateHandler(mHandler);

        mCusInfo = HiCloudInterface.getInstance().getUserInfo();
        Bitmap bitmap = HiCloudInterface.getInstance().getUserPic();
        if(bitmap != null) {
            iv_pic.setImageBitmap(BitmapUntil.getRoundedCornerBitmap(bitmap));//设置圆角图片
        }
        if (mCusInfo != null) {
            tv_nick_name.setText(mCusInfo.getNickName());
            // Current values are set as hints rather than text, so a field left empty falls back
            // to its hint when saving.
            et_nick_name.setHint(mCusInfo.getNickName());
            et_phone_num.setHint(mCusInfo.getMobilePhone());
            et_email.setHint(mCusInfo.getEmail());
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

        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取预设头像
                HiCloudInterface.getInstance().setCustomerPicHandler(mHandler);
                HiCloudInterface.getInstance().getCustomerPicList();

                waitDialog = new WaitDialog(mContext, R.style.dialog_style, new CallBackInterface() {

                    @Override
                    public void notifyReceivedMsg(String msg) {
                    }

                });
                waitDialog.setTextTip(R.string.getcuspic_wait);
                waitDialog.show();
            }
        });

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each empty field takes its hint instead, which is the stored value; if the phone
                // field is left blank, the stored number is sent unchanged.
                String nickName = et_nick_name.getText().toString();
                if(nickName == null || nickName.length() == 0){
                    CharSequence nickNameHint = et_nick_name.getHint();
                    nickName = nickNameHint != null ? nickNameHint.toString() : null;
                }
                String mobilePhone = et_phone_num.getText().toString();
                if(mobilePhone == null || mobilePhone.length() == 0){
                    CharSequence mobilePhoneHint = et_phone_num.getHint();
                    mobilePhone = mobilePhoneHint != null ? mobilePhoneHint.toString() : null;
                }
                String email = et_email.getText().toString();
                if(email == null || email.length() == 0){
                    CharSequence emailHint = et_email.getHint();
                    email = emailHint != null ? emailHint.toString() : null;
                }

                // Nickname is checked first, then phone; email is sent without validation.
                if(nickName != null && nickName.length() > 0) {
                    // Phone is null here only when both the text and the hint were empty, and it
                    // then fails like a badly formed number.
                    if(mobilePhone == null || !CommonUtil.isMobileNum(mobilePhone)){
                        ToastCustom.makeText(mContext, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                    }else{
                        waitDialog = new WaitDialog(mContext, R.style.dialog_style, new CallBackInterface() {

                            @Override
                            public void notifyReceivedMsg(String msg) {
                            }

                        });
                        waitDialog.setTextTip(R.string.getupdateinfo_wait);
                        waitDialog.show();
                        // The wait dialog is shown before the request, so it is already up when
                        // the reply dismisses it.
                        HiCloudInterface.getInstance().updateCustomerInfo(nickName, mobilePhone, email, mCustomerPicId);
                    }
                }else{
                    ToastCustom.makeText(mContext, "请输入昵称！", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }
    /**
     * Created with no Looper argument during activity construction, so it runs on the main
     * thread's looper.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UpdateUserInfo_SelectPicId:
                    // The message object must be a CustomerPicInfoItem; its id replaces any
                    // earlier choice and is sent by the next save.
                    CustomerPicInfoItem picItem = (CustomerPicInfoItem)msg.obj;
                    mCustomerPicId = picItem.picId;
                    mcustomerPicUrl = picItem.picUrl;
                    Bitmap bitmap = BitmapUntil.getNetPic(mcustomerPicUrl);
                    iv_pic.setImageBitmap(BitmapUntil.getRoundedCornerBitmap(bitmap));
                    break;
                case HiCloudInterface.MSG_HICLOUD_GetCustomerPicList:
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    PicList reply = (PicList) msg.obj;
                    // Only a reply code of 0 counts as success; any other code, or a null reply,
                    // shows a toast and opens no picker.
                    if (reply != null && reply.getReply() == 0) {
                        List<PicInfo> picList = reply.getPicInfoList();
                        mCustomerPicInfoItemList = new ArrayList<CustomerPicInfoItem>();
                        // Rebuilds the list from scratch with every item unselected, discarding
                        // any earlier list.
                        for (int i = 0; i < picList.size(); i++) {
                            PicInfo picInfo = picList.get(i);
                            CustomerPicInfoItem item = new CustomerPicInfoItem();
                            item.picId = picInfo.getPicId();
                            item.picUrl = picInfo.getPicUrl();
                            item.isSelected = false;
                            mCustomerPicInfoItemList.add(item);
                        }

                        // The dialog gets mHandler, the channel for MSG_UpdateUserInfo_SelectPicId
                        // messages.
                        CustomerPicDialog pickPopwindow = new CustomerPicDialog(mContext, R.style.dialog_style, mHandler);
                        Window wAuth =pickPopwindow.getWindow();
                        wAuth.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
                        pickPopwindow.show();
                        //调整dialog背景大小
                        WindowManager m = getWindowManager();
		                Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		                // The width is changed after show(), making the bottom-anchored dialog as
		                // wide as the display.
		                android.view.WindowManager.LayoutParams pAuth =pickPopwindow.getWindow().getAttributes();
		                pAuth.width =d.getWidth();
                        pickPopwindow.getWindow().setAttributes(pAuth);
                    } else {
                        ToastCustom.makeText(mContext, "取消授权失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case HiCloudInterface.MSG_HICLOUD_UpdateCustomerInfo:
                    if(waitDialog!=null){
                        waitDialog.dismiss();
                    }
                    ReplyInfo info = (ReplyInfo)msg.obj;
                    // On success the activity finishes; UserInfoActivity reloads the stored values
                    // in its onStart.
                    if(info != null && info.getReply() == 0) {
                        ToastCustom.makeText(mContext, "修改成功！", Toast.LENGTH_SHORT).show();
                        finish();
                    }else if(info != null){
                        String toast = info.getError().getErrorName();
                        // An error name shorter than 2 characters is replaced by the error code,
                        // with two codes mapped to text; code "201058" gives "修改失败：手机号已经被注册!", and
                        // an unmapped code is shown as a raw number after the prefix.
                        if(toast == null || toast.length() < 2){
                            String errorCode = info.getError().getErrorCode();
                            if(TextUtils.equals(errorCode, "201011")){
                                errorCode = "email已经被注册!";
                            }else if(TextUtils.equals(errorCode, "201058")){
                                errorCode = "手机号已经被注册!";
                            }
                            toast = "修改失败：" + errorCode;
                        }
                        ToastCustom.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
                    }else{
                        ToastCustom.makeText(mContext, "修改失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Returns null until a picture-list reply with code 0 has been handled.
     */
    public static List<CustomerPicInfoItem> getCustomerPicInfoItemList() {
        return mCustomerPicInfoItemList;
    }
}
