/*
 * Dialog that shares a camera's authorization link to QQ or WeChat once the user has ticked the
 * agreement checkbox. The owner passes in the link record and the camera name through the setters;
 * both go into the share title and target URL. The QQ path makes sure a camera icon PNG has been
 * saved, then hands a Bundle to the QQ SDK. The WeChat path builds a web-page message with a
 * thumbnail and sends it through the WeChat API. Tapping the agreement row toggles the checkbox.
 */
package com.zalmevik.snap.wechat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalmevik.snap.R;
import com.zalmevik.snap.playback.BitmapUntil;
import com.zalmevik.snap.ui.camerasetting.CM_Camera_Setting;
import com.zalmevik.snap.utils.ToastCustom;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class AccreditDialog extends Dialog implements View.OnClickListener
{
    private final String TAG = "AuthorizeDialog";
    private IWXAPI api;

    /**
     * Static and public: each QQ tap replaces it, and the latest instance stays reachable from
     * other classes.
     */
    public static Tencent mTencent;
    private ImageView iv_qq;
    private ImageView iv_wechat;
    private RelativeLayout rl_agree;
    private CheckBox cb_agree;
    private AccreditInfoItem mAccreditInfoItem;
    private String mCamName;
    private Context mContext;
    private Handler mResultHandler;

    public AccreditDialog(Context context, int theme, Handler resultHandler)
    {
        super(context, theme);
        mResultHandler = resultHandler;
        mContext = context;
    }
    /**
     * Must be called before a share icon is tapped, because both share paths read url from this
     * object without a null check.
     */
    public void setAccreditInfoItem(AccreditInfoItem accreditInfoItem){
        mAccreditInfoItem = accreditInfoItem;
    }
    public void setCamName(String camName){
        mCamName = camName;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorize_dialog);
        // Runs after setContentView because the lookups need the inflated layout.
        findViewsById();
    }

    private void findViewsById()
    {
        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_wechat = (ImageView) findViewById(R.id.iv_wechat);
        rl_agree = (RelativeLayout) findViewById(R.id.rl_agree);
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);
        
        iv_qq.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
        rl_agree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.iv_qq:
            // Without the checkbox ticked, both share icons only show a toast and send nothing.
            if (cb_agree.isChecked())
            {
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
                if (mTencent != null)
                {
                    String path = "/com.zalmevik.snap/userImg/";
                    File icon_file = new File(path + "camera_icon.png");
                    // The icon file is written only when it is missing, so later shares reuse the
                    // saved copy.
                    if (!icon_file.exists())
                    {
                        BitmapDrawable draw = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.camera_icon);
                        BitmapUntil.saveBitmapToSDCard(draw.getBitmap(), "png", path, "camera_icon.png");
                    }

                    final Bundle params = new Bundle();
                    params.putString("title", "授权" + mCamName + "摄像头");
                    params.putString("targetUrl", mAccreditInfoItem.url);
                    params.putString("summary", "快来瞧瞧我授权给你的摄像头吧，一般人我都不给看的。");
                    // The image path given to QQ is the external storage root joined with the same
                    // relative folder and file name used for the save above.
                    params.putString("imageUrl", Environment.getExternalStorageDirectory().getPath() + path + "camera_icon.png");
                    params.putString("appName", "示例应用");
                    params.putInt("req_type", 1);
                    params.putInt("cflag", 0);
                    // The cast requires the dialog's context to be a CM_Camera_Setting activity;
                    // any other context throws ClassCastException here.
                    mTencent.shareToQQ((CM_Camera_Setting) mContext, params, qqShareListener);
                }
            } else
            {
                ToastCustom.makeText(mContext, "请先同意服务协议及隐私政策！", Toast.LENGTH_SHORT).show();
            }

            break;
        case R.id.iv_wechat:
            if (cb_agree.isChecked())
            {
                api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = mAccreditInfoItem.url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = "授权" + mCamName + "摄像头";
                msg.description = "快来瞧瞧我授权给你的摄像头吧，一般人我都不给看的。";
                // Decodes the bundled camera icon, and Util.bmpToByteArray turns it into the
                // thumbnail bytes for the message.
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.camera_icon);
                msg.thumbData = Util.bmpToByteArray(bmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Gives the request a tag such as "webpage" followed by the current millisecond
                // count, so sends made in different milliseconds get different tags.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = 0;
                api.sendReq(req);
            } else
            {
                ToastCustom.makeText(mContext, "请先同意服务协议及隐私政策！", Toast.LENGTH_SHORT).show();
            }
            break;

        // The whole agreement row acts as the checkbox's touch area: each tap flips the box's
        // checked state.
        case R.id.rl_agree:
            if (cb_agree.isChecked())
               cb_agree.setChecked(false);
            else 
                cb_agree.setChecked(true);
            break;
        
        default:
            break;
        }

    }

    /**
     * Passed to shareToQQ as the listener for the share result.
     */
    IUiListener qqShareListener = new IUiListener()
    {
        @Override
        public void onCancel()
        {
        }

        @Override
        public void onComplete(Object response)
        {
        }

        @Override
        public void onError(UiError e)
        {
        }
    };

    /**
     * With a null type the tag is only the millisecond count as digits.
     */
    private String buildTransaction(final String type)
    {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


}
