/*
 * Builds the settings screen. Its rows open the feedback, frequent-problems and app-settings
 * activities, the slide icon toggles the hosting sliding menu, and the version row reports update
 * status. While the view is created, the installed version name is stored in revMap as
 * "curversion" and a MyThread asks the cloud for a newer version. That thread fills revMap with
 * the new version, description and download URLs and sets isNeedUpdate. When an update exists it
 * posts INVALIDATE_VIEW so myHandler shows the new-version icon, and a later tap on the version
 * row reads isNeedUpdate to pick the update dialog or a toast.
 */
package com.zalmevik.snap.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.common.BaseFragment;
import com.zalmevik.snap.common.SlidFragActivity;
import com.zalmevik.snap.entity.UpgradeInfo;
import com.zalmevik.snap.utils.ToastCustom;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class CM_settingFragment extends BaseFragment implements View.OnClickListener{
	private View rootView;
	private Context mContext;
	private ImageView img_slid;
	private RelativeLayout iv_camera_rebackinfo;
	private RelativeLayout iv_camera_normalproblems;
	private RelativeLayout iv_camera_appset;
	private RelativeLayout iv_camera_detectversion;
	private String TAG="com.zalmevik.snap.ui.CM_mainFragment";
	private String vercode;
	private UpgradeInfo upgradeitem;
	/**
	 * -1 means no answer has been read, 1 means an update is available, and 0 means the app is
	 * current; it is volatile because MyThread writes it and the UI thread reads it in onClick.
	 */
	private volatile int isNeedUpdate=-1;
	/**
	 * Written from both the UI thread and MyThread and passed whole to CM_Dialog_AppUpdate, hence
	 * the synchronized wrapper; its keys are curversion, newversion, versiondsp and urllist.
	 */
	private Map revMap=Collections.synchronizedMap(new HashMap());
	private ImageView ico_newversion;
	
	private static final int INVALIDATE_VIEW=0;
    public CM_settingFragment() {
    }
    /**
     * onCreateView and onClick both use mContext. If it is not given here, onCreateView takes the
     * hosting activity. The context must also be an Activity for the update dialog cast in onClick.
     */
    public CM_settingFragment(Context context) {
    	this.mContext=context;
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		rootView = inflater.inflate(R.layout.cm_setting_fragment, container, false);
    		img_slid=(ImageView)rootView.findViewById(R.id.img_slid_common);
    		iv_camera_rebackinfo=(RelativeLayout)rootView.findViewById(R.id.iv_camera_rebackinfo);
    		iv_camera_normalproblems=(RelativeLayout)rootView.findViewById(R.id.iv_camera_normalproblems);
    		iv_camera_appset=(RelativeLayout)rootView.findViewById(R.id.iv_camera_appset);
    		iv_camera_detectversion=(RelativeLayout)rootView.findViewById(R.id.iv_camera_detectversion);
    		iv_camera_rebackinfo.setOnClickListener(this);
    		iv_camera_normalproblems.setOnClickListener(this);
    		iv_camera_appset.setOnClickListener(this);
            ico_newversion=(ImageView)rootView.findViewById(R.id.ico_newversion);
            
    		img_slid.setOnClickListener(this);
    		iv_camera_detectversion.setOnClickListener(this);
    		
        PackageManager mPackageManager;
		// Falls back to the hosting activity when the no-argument constructor was used, before the
		// package lookup and the update thread need a context.
		if (mContext==null) {
			mContext=getActivity();
		}
		try {
			String pgname=mContext.getPackageName();
			mPackageManager = mContext.getPackageManager();
			
			PackageInfo mPackageInfo=mPackageManager.getPackageInfo(pgname, 0); 
			String vercode=mPackageInfo.versionName;
			// Stored with a V prefix, so versionName 2.1 becomes V2.1; this put happens before the
			// update thread is started.
			revMap.put("curversion", "V"+vercode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	// 新开线程检查更新
 	   MyThread mt1=new MyThread(mContext);
 	   // Started on every onCreateView, so each time the view is recreated the cloud check runs
 	   // again.
 	   mt1.start();
    		
		return rootView;
    }
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_slid_common:
			((SlidFragActivity) getActivity()).toggle();
			break;
        case R.id.iv_camera_rebackinfo:
        	Intent rintent=new Intent();
        	rintent.setClass(mContext, CM_Setting_RebackInfo.class);
        	startActivity(rintent);
        break;
        case R.id.iv_camera_normalproblems:
        	Intent nintent=new Intent();
        	nintent.setClass(mContext, CM_Setting_FrequentProblems.class);
        	startActivity(nintent);
        break;
        case R.id.iv_camera_appset:
        	Intent sintent=new Intent();
        	sintent.setClass(mContext, CM_Setting_Appset.class);
        	startActivity(sintent);
        break;
        case R.id.iv_camera_detectversion:
			  // Any value other than 1 or 0 falls to the connection-error toast, including the
			  // initial -1 left when the check failed, threw, or has not finished yet.
			  if (isNeedUpdate==1) {
				    CM_Dialog_AppUpdate UpdateDialog = new CM_Dialog_AppUpdate(mContext, R.style.dialog_style, revMap);
				    UpdateDialog.getWindow().setGravity(Gravity.BOTTOM);
				    UpdateDialog.show();
				    // The width is set after show, from the default display's width, so the
				    // bottom-anchored dialog spans the whole screen.
				    WindowManager wm = ((Activity) mContext).getWindowManager();
					Display d = wm.getDefaultDisplay();
					WindowManager.LayoutParams lp = UpdateDialog.getWindow().getAttributes();
					lp.width=d.getWidth();
					UpdateDialog.getWindow().setAttributes(lp);
				} else if (isNeedUpdate==0) {
					ToastCustom.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
				}else {
					// -1就是没有读到数值
					ToastCustom.makeText(mContext, "无法连接到服务器,请稍后再试", Toast.LENGTH_SHORT).show();
				}
        break;

		default:
			break;
		}
	}
    
    class MyThread extends Thread{
  	  private Context context;
  	  
  	  public MyThread(Context context) {
  	   this.context=context;
		}
		@Override
		public void run() {
			try {
				// A null result leaves isNeedUpdate at -1 and revMap holding only curversion; a
				// caught exception is printed and has the same effect.
				upgradeitem=InterfaceToCloud.checkNewVersion(mContext);
				if(upgradeitem!=null){
					Log.v(TAG, upgradeitem.getmUpgradeVer());
					revMap.put("newversion",upgradeitem.getmUpgradeVer());
					revMap.put("versiondsp",upgradeitem.getVersionDes());
					revMap.put("urllist", upgradeitem.getmDownLoadUrl());
					Log.i(TAG, "下载url----->"+upgradeitem.getmDownLoadUrl());
					// Set after the revMap puts, so once onClick sees 1 the map handed to the
					// dialog already holds the new version details.
					isNeedUpdate=upgradeitem.getIsNeedUpgrade();
					// Only an available update changes the view; a 0 is left for onClick to report
					// as a toast.
					if(isNeedUpdate==1){
						myHandler.sendEmptyMessage(INVALIDATE_VIEW);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
   }
    
  /**
   * Created with the fragment, so handleMessage runs on the thread that constructed it, which is
   * where ico_newversion may be touched.
   */
  Handler myHandler=new Handler(){
	  @Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case INVALIDATE_VIEW:
			ico_newversion.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		super.handleMessage(msg);
	}
	  
  };

}
