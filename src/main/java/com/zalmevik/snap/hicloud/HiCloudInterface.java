/*
 * Wraps a cloud account service to authenticate the app, sign users on or register them, read and
 * update the customer profile, handle password recovery and log out. Most public request methods
 * put their parameters into a string map and pass it, with a command name, to communicateCloud.
 * That method runs the matching service call on a new thread and posts the reply as a Message to
 * one or more registered Handlers. The one shared instance holds the app codes, tokens and cached
 * profile, and those worker threads write to them. Profile, password-change, refresh and logout
 * calls send the token field, which stays null until a signon, register or full SSO login
 * succeeds.
 */
package com.zalmevik.snap.hicloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalmevik.hitv.hicloud.bean.account.AppCodeReply;
import com.zalmevik.hitv.hicloud.bean.account.AppCodeSSO;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.account.PicList;
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;
import com.zalmevik.snap.entity.HicloudTokenBO;
import com.zalmevik.snap.playback.BitmapUntil;

import java.util.HashMap;

public class HiCloudInterface {
	
	protected static final String TAG = "HiCloudInterface";

	/**
	 * Message "what" codes, 3000 to 3013, that tell a receiving Handler which request a reply
	 * belongs to.
	 */
	public final static int MSG_HICLOUD_APPAUTH = 3000;
	public final static int MSG_HICLOUD_APPAUTHSSO = 3001;
	public final static int MSG_HICLOUD_REGISTER = 3002;
	public final static int MSG_HICLOUD_SIGNON = 3003;
	public final static int MSG_HICLOUD_VALIDATE_MOBILE = 3004;
	public final static int MSG_HICLOUD_VALIDATE_USERNAME = 3005;
	public final static int MSG_HICLOUD_FIND_PWD_CODE = 3006;
	public final static int MSG_HICLOUD_FIND_PWD_BY_CODE = 3007;
	public final static int MSG_HICLOUD_MODIFY_PWD = 3008;
	public final static int MSG_HICLOUD_REFRESH_TOKEN = 3009;
	public final static int MSG_HICLOUD_LOGOUT = 3010;
	public final static int MSG_HICLOUD_GetCustomerInfo = 3011;
	public final static int MSG_HICLOUD_UpdateCustomerInfo = 3012;
	public final static int MSG_HICLOUD_GetCustomerPicList = 3013;

	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	private static HiCloudInterface singleton = null;
	private Context mContext = null;
	/**
	 * Each Handler gets replies only for the commands whose branches name it; sendMessage skips a
	 * null one, so an unset or cleared Handler gets nothing.
	 */
	private Handler mHandler = null;
	private Handler mPicPwdHandler = null;
	private Handler mRegHandler = null;
	private Handler mFindPwdHandler = null;
	private Handler mUpdateHandler = null;
	private Handler mChangePwdHandler = null;
	private Handler mAccountHandler = null;
	private Handler mSetPicPwdHandler = null;
	private Handler mCustomerPicHandler = null;
	
	/**
	 * Read from the Context each time a request needs it, so setContext must be called before
	 * appAuthSSO, register, signon or logout.
	 */
	private String deviceId = null;
	/**
	 * Set by appAuth, by appAuthBlock or by a full SSO login, and then added as "appCode" to
	 * register and signon requests.
	 */
	private String appCode = null;
	/**
	 * Set by every SSO authentication that does not fail; only validation and password-recovery
	 * calls use it.
	 */
	private String appCodeSSO = null;
	private String token = null;
	/**
	 * Set only by a full SSO login or by the anonymous signon that follows a partial one; stays
	 * null when both fail.
	 */
	private String tokenSSO = null;
	private String loginName = null;
	private String password = null;
	private int customerId;
	
	/**
	 * Becomes true after any successful appAuth, appAuthBlock or full SSO login, and nothing here
	 * sets it back to false.
	 */
	private boolean isHiCloudAuth = false;
	private CustomerInfo mCustomerInfo = null;
	private Bitmap mCustomerPic = null;

	private static final String appKey = "YOUR_APP_KEY";
	private static final String appSecret = "YOUR_APP_SECRET";
	/**
	 * 单例模式
	 */
	private HiCloudInterface() {
	}

	public static HiCloudInterface getInstance() {
		if (singleton == null) {
			singleton = new HiCloudInterface();
		}
		return singleton;
	}

	public void setContext(Context c) {
		mContext = c;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	public void clearHandler(){
		mHandler = null;
	}
	
	public void setPicPwdHandler(Handler handler) {
		mPicPwdHandler = handler;
	}
	
	public void clearPicPwdHandler(){
		mPicPwdHandler = null;
	}
	
	public void setRegHandler(Handler handler) {
		mRegHandler = handler;
	}

	public void setFindPwdHandler(Handler handler) {
		mFindPwdHandler = handler;
	}
	
	public void setUpdateHandler(Handler handler) {
		mUpdateHandler = handler;
	}
	
	public void setChangePwdHandler(Handler handler) {
		mChangePwdHandler = handler;
	}
	
	public void setAccountHandler(Handler handler) {
		mAccountHandler = handler;
	}
	
	public void setSetPicPwdHandler(Handler handler) {
		mSetPicPwdHandler = handler;
	}
	
	public void setCustomerPicHandler(Handler handler) {
		mCustomerPicHandler = handler;
	}

	/**
	 * Runs on a new thread for each call and picks a branch by exact string match, so an unknown
	 * commandType does nothing. The map may be null only for commands whose branch never reads it
	 * (getCustomerInfo, refreshToken). The register, signon and findPassswordCode branches add
	 * "appCode" to the caller's map.
	 */
	private void communicateCloud(final String commandType, final HashMap<String, String> map) {
		new Thread(){
			@Override
			public void run() {
				if (commandType.equals("appAuth")) {
					HiSDKInfo his = new HiSDKInfo();
					HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(his);
					AppCodeReply acreply = mChcaService.appAuth(map);
					// A reply code of 0 is treated as success throughout this class.
					if (acreply != null && acreply.getReply() == 0) {
						appCode = acreply.getCode();
						isHiCloudAuth = true;
					}
					Log.i("HiCloudInterface", "appAuth: " + (acreply == null ? "null" : String.valueOf(acreply.getReply())));
				} else if (commandType.equals("appAuthSSO")) {
					HiSDKInfo his = new HiSDKInfo();
					HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(his);
					AppCodeSSO acsreply = mChcaService.appAuthSSO(map);
					// Code 1 means failure. Code 2 is a full login that returns both an app code
					// and a token. Any other code, for example 0, returns only a code, so an
					// anonymous signon with an empty loginName and the device id is made to get
					// tokenSSO.
					if (acsreply != null && acsreply.getReply() != 1) {
						if (acsreply.getReply() == 2) {
							appCode = acsreply.getCode();
							token = acsreply.getToken();
							appCodeSSO = appCode;
							tokenSSO = token;
							isHiCloudAuth = true;
							Log.d("HttpHandler", "有SSO, 认证成功");
							// 认证成功，拿到了token和appCode
						} else {
							Log.d("HttpHandler", "无SSO, 继续匿名认证");
							appCodeSSO = acsreply.getCode();
							// 认证成功，但是没有token，还需要继续匿名认证！
							HashMap<String, String> valuesMap = new HashMap<String, String>();
							valuesMap.put("appCode", appCodeSSO);
							valuesMap.put("loginName", "");
							valuesMap.put("deviceId", deviceId);
							SignonReplyInfo sign_info = mChcaService.signon(valuesMap);
							if (sign_info != null && sign_info.getReply() != 1) {
								tokenSSO = sign_info.getToken();
							} else {
								// Reached when signon returns null or reply code 1; in the null
								// case the logged detail is an empty string.
								Log.d(TAG, "signon error:" + (sign_info==null?"":sign_info.getError().getErrorCode()));
							}							
						}
					} else {
						Log.d("HttpHandler", "认证, mChcaService=null");
					}					
				} else if (commandType.equals("register")) {
				    // The blocking authentication runs on this worker thread, so appCode is up to
				    // date before it goes into the map. If all three tries fail, appCode keeps its
				    // earlier value, which may be null.
				    appAuthBlock();
					map.put("appCode", appCode);
					HiSDKInfo his = new HiSDKInfo();
					HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(his);
					SignonReplyInfo sriReply = mChcaService.register(map);
					// Credentials are stored only on success, but both Handlers are still notified
					// on failure, including a null reply.
					if (sriReply != null && sriReply.getReply() == 0) {
						token = sriReply.getToken();
						loginName = map.get("loginName");
						password = map.get("password");
					}
					sendMessage(mHandler, MSG_HICLOUD_REGISTER, sriReply);
					sendMessage(mRegHandler, MSG_HICLOUD_REGISTER, sriReply);
				} else if (commandType.equals("signon")) {
					appAuthBlock();
					map.put("appCode", appCode);
					HiSDKInfo his = new HiSDKInfo();
					HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(his);
					SignonReplyInfo sriReply = mChcaService.signon(map);
					if (sriReply != null && sriReply.getReply() == 0) {
						token = sriReply.getToken();
						loginName = map.get("loginName");
						password = map.get("password");
						// The name, token and customer id are also copied into HicloudTokenBO so
						// code outside this singleton can read them.
						customerId = sriReply.getCustomerId();
						
						HicloudTokenBO.setName(loginName);
						HicloudTokenBO.setToken(token);
						HicloudTokenBO.setCustomerId(customerId);
						
						// Runs before the signon messages are posted, so mHandler first receives
						// MSG_HICLOUD_GetCustomerInfo, and by the time MSG_HICLOUD_SIGNON arrives
						// getUserInfo already holds the profile if the lookup worked.
						getCustomerInfoBlock();
					}
					// All four Handlers get the same reply object.
					sendMessage(mHandler, MSG_HICLOUD_SIGNON, sriReply);
					sendMessage(mPicPwdHandler, MSG_HICLOUD_SIGNON, sriReply);
					sendMessage(mFindPwdHandler, MSG_HICLOUD_SIGNON, sriReply);
					sendMessage(mSetPicPwdHandler, MSG_HICLOUD_SIGNON, sriReply);
				} else if (commandType.equals("getCustomerInfo")) {
					HiSDKInfo hiSDK = new HiSDKInfo();
					// Uses the user token, not the SSO token.
					hiSDK.setToken(token);
					HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(hiSDK);
					CustomerInfo customerInfo = mChcaService.getCustomerInfo();
					if (customerInfo != null && customerInfo.getReply() == 0) {
						mCustomerInfo = customerInfo;
						// The picture is downloaded on this worker thread, and getUserPic returns
						// it once the download is done.
						mCustomerPic = BitmapUntil.getNetPic(mCustomerInfo.getPicUrl());
					} 
					sendMessage(mHandler, MSG_HICLOUD_GetCustomerInfo, customerInfo);
				} else if (commandType.equals("updateCustomerInfo")) {
					HiSDKInfo hiSDK = new HiSDKInfo();
					hiSDK.setToken(token);
					HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(hiSDK);
					ReplyInfo replyInfo = mChcaService.updateCustomerInfo(map);
					if (replyInfo != null && replyInfo.getReply() == 0) {
						// On success the cached profile is reloaded by a blocking call, so
						// mHandler gets the new profile before mUpdateHandler gets the update
						// reply.
						getCustomerInfoBlock();
					}
					sendMessage(mUpdateHandler, MSG_HICLOUD_UpdateCustomerInfo, replyInfo);
				} else if (commandType.equals("getCustomerPicList")) {
					HiSDKInfo hiSDK = new HiSDKInfo();
					hiSDK.setToken(token);
					HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(hiSDK);
					PicList customerPicList = mChcaService.getCustomerPicList();
					// The picture list is forwarded without checking its reply code.
					sendMessage(mCustomerPicHandler, MSG_HICLOUD_GetCustomerPicList, customerPicList);
				} else if (commandType.equals("validateMobile")) {
					// SSO authentication is run again before each validation, so tokenSSO is
					// refreshed just before it is read.
					appAuthSSOBlock();
					HiSDKInfo hiSDK = new HiSDKInfo();
					hiSDK.setToken(tokenSSO);
					HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(hiSDK);
					ReplyInfo vmInfo = mChcaService.validateMobile(map);
					sendMessage(mHandler, MSG_HICLOUD_VALIDATE_MOBILE, vmInfo);
				} else if (commandType.equals("validateUserName")) {
					appAuthSSOBlock();
					HiSDKInfo hiSDK = new HiSDKInfo();
					hiSDK.setToken(tokenSSO);
					HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(hiSDK);
					ReplyInfo vuInfo = mChcaService.validateUserName(map);
					sendMessage(mHandler, MSG_HICLOUD_VALIDATE_USERNAME, vuInfo);
				} else if (commandType.equals("findPassswordCode")) {
					appAuthSSOBlock();
					// Uses the code from the SSO flow, not the appCode from appAuth.
					map.put("appCode", appCodeSSO);
					HiSDKInfo hiSDK = new HiSDKInfo();
					hiSDK.setToken(tokenSSO);
					HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(hiSDK);
					ReplyInfo vuInfo = mChcaService.findPassswordCode(map);
					sendMessage(mFindPwdHandler, MSG_HICLOUD_FIND_PWD_CODE, vuInfo);
				} else if (commandType.equals("findPassswordByCode")) {
					// No new authentication here; this depends on the tokenSSO left by an earlier
					// findPassswordCode or SSO call.
					HiSDKInfo hiSDK = new HiSDKInfo();
					hiSDK.setToken(tokenSSO);
					HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(hiSDK);
					ReplyInfo vuInfo = mChcaService.findPassswordByCode(map);
					sendMessage(mFindPwdHandler, MSG_HICLOUD_FIND_PWD_BY_CODE, vuInfo);
				} else if (commandType.equals("modifyPassword")) {
					HiSDKInfo hiSDK = new HiSDKInfo();
					hiSDK.setToken(token);
					HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(hiSDK);
					ReplyInfo vuInfo = mChcaService.modifyPassword(map);
					sendMessage(mChangePwdHandler, MSG_HICLOUD_MODIFY_PWD, vuInfo);
				} else if (commandType.equals("refreshToken")) {
					HiSDKInfo hiSDK = new HiSDKInfo();
					hiSDK.setToken(token);
					HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(hiSDK);
					// The reply is only forwarded; the token field is not replaced.
					ReplyInfo vuInfo = mChcaService.refreshToken();
					sendMessage(mHandler, MSG_HICLOUD_REFRESH_TOKEN, vuInfo);
				} else if (commandType.equals("logout")) {
					HiSDKInfo hiSDK = new HiSDKInfo();
					hiSDK.setToken(token);
					HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(hiSDK);
					// The reply goes to mHandler and mAccountHandler, and token, profile and
					// authentication state are left unchanged.
					ReplyInfo vuInfo = mChcaService.logout(map);
					sendMessage(mHandler, MSG_HICLOUD_LOGOUT, vuInfo);
					sendMessage(mAccountHandler, MSG_HICLOUD_LOGOUT, vuInfo);
				}
			};
		}.start();
	}
	
	/**
	 * With a null arg the prepared Message is not used and only an empty message carrying the type
	 * is sent, so receivers must expect obj to be null when a service call returned nothing.
	 */
	private void sendMessage(Handler handler, int type, Object arg) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = type;
			msg.obj = arg;
			if(arg != null ){
				handler.sendMessage(msg);
			}else{
				handler.sendEmptyMessage(type);
			}
		}
	}
	
	/**
	 * Sends an Intent with the given action and the text under the "extra" key; it needs mContext
	 * to be set.
	 */
	private void sendBraodcast(String action, String message) {
		Intent i = new Intent();
		i.setAction(action);
		i.putExtra("extra", message);
		mContext.sendBroadcast(i);
	}
	
	public String getAppCode(){
		return appCode;
	}
	
	public String getLoginName(){
		return loginName;
	}
	
	public String getPassword(){
		return password;
	}
	
	public String getToken(){
		return token;
	}
	
	public int getCustomerId(){
		return customerId;
	}
	
	/**
	 * Null until a customer-info lookup succeeds.
	 */
	public CustomerInfo getUserInfo(){
		return mCustomerInfo;
	}
	
	/**
	 * Null until a successful lookup has downloaded the picture.
	 */
	public Bitmap getUserPic(){
		return mCustomerPic;
	}
	
	public boolean isHiCloudAuth(){
		return isHiCloudAuth;
	}
	
	/**
	 * Asynchronous; success is seen only through appCode and isHiCloudAuth, because this branch
	 * posts no message.
	 */
	public void appAuth() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appKey", appKey);
		map.put("appSecret", appSecret);
		communicateCloud("appAuth", map);
	}
	
	/**
	 * Blocks the calling thread and makes up to three tries. For example, if the first try fails
	 * and the second succeeds, the service is called twice and one warning is logged. If all three
	 * fail, appCode keeps its earlier value.
	 */
	public void appAuthBlock() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appKey", appKey);
		map.put("appSecret", appSecret);
		HiSDKInfo his = new HiSDKInfo();
		HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(his);
		for(int i=0; i<3; i++){
			AppCodeReply acreply = mChcaService.appAuth(map);
			if (acreply != null && acreply.getReply() == 0) {
				appCode = acreply.getCode();
				isHiCloudAuth = true;
				Log.i(TAG, "appAuthBlock success!!!!!!!!!!");
				break;
			}
			Log.w(TAG, "appAuthBlock faillllllllllllllllll!!!!!!!!!!");
		}
	}

	public void appAuthSSO() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The device id is read on the calling thread before the worker thread starts.
		deviceId = DeviceConfig.getDeviceId(mContext);
		map.put("appKey", appKey);
		map.put("appSecret", appSecret);
		map.put("deviceId", deviceId);
		communicateCloud("appAuthSSO", map);
	}
	
	/**
	 * Blocking form of the appAuthSSO branch in communicateCloud. It always sets appCodeSSO and
	 * tokenSSO, and on a full login also appCode and token, depending on the reply code.
	 */
	public void appAuthSSOBlock() {
		HashMap<String, String> map = new HashMap<String, String>();
		deviceId = DeviceConfig.getDeviceId(mContext);
		map.put("appKey", appKey);
		map.put("appSecret", appSecret);
		map.put("deviceId", deviceId);
		
		HiSDKInfo his = new HiSDKInfo();
		HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(his);
		AppCodeSSO acsreply = mChcaService.appAuthSSO(map);
		// Same code-1, code-2 and other-code logic as the matching branch in communicateCloud, but
		// it runs on the caller's thread and posts no message.
		if (acsreply != null && acsreply.getReply() != 1) {
			if (acsreply.getReply() == 2) {
				appCode = acsreply.getCode();
				token = acsreply.getToken();
				appCodeSSO = appCode;
				tokenSSO = token;
				isHiCloudAuth = true;
				Log.d("HttpHandler", "有SSO, 认证成功");
				// 认证成功，拿到了token和appCode
			} else {
				Log.d("HttpHandler", "无SSO, 继续匿名认证");
				appCodeSSO = acsreply.getCode();
				// 认证成功，但是没有token，还需要继续匿名认证！
				HashMap<String, String> valuesMap = new HashMap<String, String>();
				valuesMap.put("appCode", appCodeSSO);
				valuesMap.put("loginName", "");
				valuesMap.put("deviceId", deviceId);
				SignonReplyInfo sign_info = mChcaService.signon(valuesMap);
				if (sign_info != null && sign_info.getReply() != 1) {
					tokenSSO = sign_info.getToken();
				} else {
					Log.d(TAG, "signon error:" + (sign_info==null?"":sign_info.getError().getErrorCode()));
				}							
			}
		} else {
			Log.d("HttpHandler", "认证, mChcaService=null");
		}					
	}

	/**
	 * 在返回值中获取token
	 */	
	public void register(String userName, String password, String email, String registerType, String phoneNumber) {
		HashMap<String, String> map = new HashMap<String, String>();
		deviceId = DeviceConfig.getDeviceId(mContext);
		map.put("loginName", userName);
		map.put("password", password);
		map.put("email", email);
		map.put("deviceId", deviceId);
		map.put("registType",registerType);
		map.put("mobilePhone", phoneNumber);
		communicateCloud("register", map);
	}
	
	/**
	 * 在返回值中获取token
	 * @param userName
	 * @param password
	 */
    public void signon(String userName, String password){
        HashMap<String, String> map = new HashMap<String, String>();
        // A null context is only logged; execution still goes on to read the device id with it.
        if(mContext == null){
            Log.d(TAG, "mContext=null");
        }
        deviceId = DeviceConfig.getDeviceId(mContext);
        map.put("deviceId", deviceId);
        map.put("loginName", userName);
        map.put("password", password);
        communicateCloud("signon", map);
    }
	
	/**
	 * Blocking form of signon: it sets token, customerId and HicloudTokenBO, but not the loginName
	 * and password fields, and it posts no signon message. Only getCustomerInfoBlock's reply
	 * reaches mHandler.
	 */
	public void signonBlock(String userName, String password){
		HashMap<String, String> map = new HashMap<String, String>();
		if(mContext == null){
			Log.d(TAG, "mContext=null");
		}
		deviceId = DeviceConfig.getDeviceId(mContext);
		map.put("deviceId", deviceId);
		map.put("loginName", userName);
		map.put("password", password);
		appAuthBlock();
		map.put("appCode", appCode);
		
		Log.i(TAG, "deviceId:"+deviceId);
		Log.i(TAG, "loginName:"+userName);
		Log.i(TAG, "appCode:"+appCode);
		
		HiSDKInfo his = new HiSDKInfo();
		HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(his);
		SignonReplyInfo sriReply = mChcaService.signon(map);
		if (sriReply != null && sriReply.getReply() == 0) {
			Log.i(TAG, "signonBlock success!!!");
			token = sriReply.getToken();
			String name = map.get("loginName");
			String pwd = map.get("password");
			customerId = sriReply.getCustomerId();
			
			HicloudTokenBO.setName(name);
			HicloudTokenBO.setToken(token);
			HicloudTokenBO.setCustomerId(customerId);
				
			getCustomerInfoBlock();
		}else{
			Log.i(TAG, "signonBlock failllllll!!!");
		}
	}
	
	/**
	 * A null map is passed because the getCustomerInfo branch does not read it.
	 */
	public void getCustomerInfo() {
		communicateCloud("getCustomerInfo", null);
	}
	
	/**
	 * Blocks the calling thread and tries up to three times, stopping at the first reply with code
	 * 0. mHandler is notified whatever the outcome, and with the last reply received.
	 */
	public void getCustomerInfoBlock() {
		HiSDKInfo hiSDK = new HiSDKInfo();
		hiSDK.setToken(token);
		HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(hiSDK);
		CustomerInfo customerInfo = null;
		for(int i=0; i<3; i++){
			customerInfo = mChcaService.getCustomerInfo();
			if (customerInfo != null && customerInfo.getReply() == 0) {
				break;
			} 
		}
		if (customerInfo != null && customerInfo.getReply() == 0) {
			Log.i(TAG, "getCustomerInfoBlock success!!!");
			Log.i(TAG, "customerInfo.getLoginName:" + customerInfo.getLoginName());
			mCustomerInfo = customerInfo;
			// On success the avatar is downloaded and also written to the SD card as avatar.png
			// under the app's userImg folder.
			mCustomerPic = BitmapUntil.getNetPic(mCustomerInfo.getPicUrl());
			BitmapUntil.saveBitmapToSDCard(mCustomerPic, "png", "/com.zalmevik.snap/userImg/", "avatar.png");
		} 
		sendMessage(mHandler, MSG_HICLOUD_GetCustomerInfo, customerInfo);
	}
	
	
	
	public void updateCustomerInfo(String nickName, String phoneNumber, String email, String picId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("nickName", nickName);
		map.put("mobilePhone", phoneNumber);
		map.put("email", email);
		// A null or empty picId leaves the "customerPicId" key out of the request.
		if(picId!=null && picId.length()>0)
			map.put("customerPicId", picId);
		communicateCloud("updateCustomerInfo", map);
	}
	
	public void getCustomerPicList() {
		HashMap<String, String> map = new HashMap<String, String>();
		communicateCloud("getCustomerPicList", map);
	}

	public void modifyPassword(String oldPassword, String newPassword) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("oldPwd",oldPassword);
		map.put("newPwd",newPassword);
		communicateCloud("modifyPassword", map);
	}
	
	public void validateMobile(String mobile) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobilePhone", mobile);
		communicateCloud("validateMobile", map);
	}
	
	public void validateUserName(String username) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginName", username);
		communicateCloud("validateUserName", map);
	}

	public void validateEmail() {
	}

	public void validateNickName() {
	}

	public void findPassswordByEmail() {
	}
	
	public void findPassswordCode(String userName) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginName", userName);
		communicateCloud("findPassswordCode", map);
	}

	public void findPassswordByCode(String checkCode, String newPwd, String userName) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("checkCode", checkCode);
		map.put("newPwd", newPwd);
		map.put("loginName", userName);
		communicateCloud("findPassswordByCode", map);
	}

	public void refreshToken() {
		// A null map is passed because the refreshToken branch does not read it.
		communicateCloud("refreshToken", null);
	}

	public void logout() {
		HashMap<String, String> map = new HashMap<String, String>();
		deviceId = DeviceConfig.getDeviceId(mContext);
		map.put("deviceId", deviceId);
		communicateCloud("logout", map);
	}

	public void getContactInfo() {
	}

	public void verifyEmail() {
	}

	public void verifyMobile() {
	}

	public void verifyMobileCode() {
	}
}
