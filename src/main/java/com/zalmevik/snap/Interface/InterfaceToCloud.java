/*
 * Wraps the camera cloud's HTTP GET API. Each method builds a query URL from the base address,
 * usually adding the session string from getToken. It sends the request through
 * CloudHelper.getHTTPGetJson or the local getHTTPGetString and reads the JSON reply. Results come
 * back as a status code, a boolean or a list of entity objects. Some methods instead fill shared
 * static collections, such as the DateSpan lists and WifiUtil.checkedCamList, that other screens
 * read. It also checks for app and camera firmware upgrades, downloads an APK into the cache
 * directory and hands that file to the package installer.
 */
package com.zalmevik.snap.Interface;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalmevik.snap.common.CommonFunction;
import com.zalmevik.snap.entity.AccreditBO;
import com.zalmevik.snap.entity.AccreditDeviceBO;
import com.zalmevik.snap.entity.CameraInfo;
import com.zalmevik.snap.entity.DataReportBO;
import com.zalmevik.snap.entity.FeedbackBO;
import com.zalmevik.snap.entity.HicloudTokenBO;
import com.zalmevik.snap.entity.UpgradeInfo;
import com.zalmevik.snap.entity.UserBO;
import com.zalmevik.snap.entity.UserFootPrintBO;
import com.zalmevik.snap.playback.PlaybackRemoteFileInfo;
import com.zalmevik.snap.utils.DateSpan;
import com.zalmevik.snap.warning.WarningInfoItem;
import com.zalmevik.snap.wechat.AccreditInfoItem;
import com.zalmevik.snap.wechat.AccreditUserInfoItem;
import com.zalmevik.snap.wifi.WifiUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the test flag, the class keeps no per-request state: every call builds its own URL
 * and parses a fresh reply. Calls depend on each other only through the token in HicloudTokenBO
 * and the static lists some of them fill.
 */
public class InterfaceToCloud
{
	private boolean _isTest = false;

	private final static String TAG = "InterfaceToCloud";

	private static InterfaceToCloud mInstance = null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards. Login state
	 * is read from HicloudTokenBO on each request rather than stored here, so the one instance
	 * carries no session of its own.
	 */
	public static InterfaceToCloud getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new InterfaceToCloud();
		}
		return mInstance;
	}

	public String getToken()
	{
		// Joins customer id and token with a colon; customer 42 with token "abc" gives "42:abc".
		// Most methods paste this raw into the query string. Methods that build BasicNameValuePair
		// lists form-encode it instead, so the colon is sent as %3A.
		return String.valueOf(HicloudTokenBO.getCustomerId()) + ":" + HicloudTokenBO.getToken();
	}

	/**
	 * Read once, when the class loads, from the "cloud.url" system property, with a built-in
	 * default. Endpoint paths are appended directly, so the value must end with a slash for paths
	 * such as "wap/login" to land under it.
	 */
	private final static String IP_PORT = System.getProperty("cloud.url", "https://cloud.example/camera/");

	public boolean isTest()
	{
		return _isTest;
	}

	/*
	 * 登陆
	 */
	public boolean login(String usr, String pw) throws ParseException, IOException, JSONException
	{
		// User and password are trimmed first, and only the password is Base64-encoded by
		// CommonFunction. The result is true only when the reply's "code" is 0. Network and JSON
		// errors propagate to the caller because getJsonOptBoolean does not catch them.
		String url = IP_PORT + "wap/login?user=" + usr.trim() + "&passwd=" + CommonFunction.Base64Encode(pw.trim());
		return getJsonOptBoolean(url);
	}

	/*
	 * 登出 wap/logout
	 */
	public int logout() throws ClientProtocolException, IOException, JSONException
	{
		// getJsonOptInt swallows every exception, so a failed request shows up here as -1 rather
		// than as one of the declared exceptions.
		String url = IP_PORT + "wap/logout?token=" + getToken();
		return getJsonOptInt(url);
	}

	/*
	 * 检查用户是否已注册 wap/chkuservaild?user=...
	 */
	public boolean checkUserValid(String usr) throws ParseException, IOException, JSONException
	{
		// True only for a reply code of 0; any other code, or a missing one (read as -1), gives
		// false.
		String url = IP_PORT + "wap/chkuservaild?user=" + usr.trim();
		return getJsonOptBoolean(url);
	}

	/*
	 * 请求验证码 wap/getvcode?mobile=..&act=..
	 */
	public boolean getVCode(String usr, CommonFunction.WRAP_GETVCODE_ACT type) throws ParseException, IOException, JSONException
	{
		String url;
		// Only REG selects act=reg. Every other value of the enum, and also null, falls through to
		// act=gpwd.
		if (type == CommonFunction.WRAP_GETVCODE_ACT.REG)
			url = IP_PORT + "wap/getvcode?mobile=" + usr.trim() + "&act=reg";
		else
			url = IP_PORT + "wap/getvcode?mobile=" + usr.trim() + "&act=gpwd";
		return getJsonOptBoolean(url);
	}

	/*
	 * 验证验证码 wap/chkvcode?mobile=..&vcode=..
	 */
	public String checkVCode(String usr, String vcode) throws ParseException, IOException, JSONException
	{
		String url = IP_PORT + "wap/chkvcode?mobile=" + usr.trim() + "&vcode=" + vcode.trim();
		// Returns the reply's "code" as text, or "-1" when the key is absent, so callers compare
		// strings rather than numbers.
		return getJsonOptString(url);
	}

	/*
	 * 注册(手机账号) wap/mregister?user=..&passwd=..&vcode=..
	 */
	public int registerPhone(String usr, String pw, String vcode) throws ParseException, IOException, JSONException
	{
		// The password is Base64-encoded like in login, and the verification code is sent trimmed.
		// Any request or parse failure comes back as -1.
		String url = IP_PORT + "wap/mregister?user=" + usr.trim() + "&passwd=" + CommonFunction.Base64Encode(pw.trim()) + "&vcode=" + vcode.trim();
		return getJsonOptInt(url);
	}

	/*
	 * 注册(邮箱账号) wap/register?user=..&passwd=..
	 */
	public boolean registerUser(String usr, String pw) throws ClientProtocolException, IOException, JSONException
	{
		// Same encoding as login; true only when the reply code is 0.
		String url = IP_PORT + "wap/register?user=" + usr.trim() + "&passwd=" + CommonFunction.Base64Encode(pw.trim());
		return getJsonOptBoolean(url);
	}

	/*
	 * 找回密码(手机账号) wap/findpsw?user=..&passwd=..&vcode=..
	 */
	public boolean changePasswdPhone(String usr, String pw, String vcode) throws ParseException, IOException, JSONException
	{
		// Sends the new password with the SMS verification code; true only for reply code 0.
		String url = IP_PORT + "wap/findpsw?user=" + usr.trim() + "&passwd=" + CommonFunction.Base64Encode(pw.trim()) + "&vcode=" + vcode.trim();
		return getJsonOptBoolean(url);
	}

	/*
	 * 修改密码 wap/changepwd?token=..&passwd=..
	 */
	public boolean changePasswd(String pw) throws ParseException, IOException, JSONException
	{
		// Authenticated by the current token; the new password is trimmed and Base64-encoded
		// before sending.
		String url = IP_PORT + "wap/changepwd?token=" + getToken() + "&passwd=" + CommonFunction.Base64Encode(pw.trim());
		return getJsonOptBoolean(url);
	}

	/*
	 * 检查接口是否可用 connectiontest
	 */
	public int connectionTest()
	{
		String url = IP_PORT + "connectiontest";
		// Reads "resultcode" rather than "code". optInt without a default yields 0 when the key is
		// missing, so a reply lacking that field reports 0. Only an exception keeps the initial
		// -1.
		int value = -1;
		try
		{
			JSONObject js = CloudHelper.getHTTPGetJson(url);
			value = js.optInt("resultcode");
		} catch (Exception e)
		{
		}
		return value;
	}

	/*
	 * 绑定 wap/binddev?token=..&devid=..&devname=..
	 */
	public int bindDevice(String deviceId, String newname) throws ClientProtocolException, IOException, JSONException
	{
		// Only the device name is percent-encoded by Uri.encode; the device id and token go in as
		// they are.
		String url = IP_PORT + "wap/binddev?token=" + getToken() + "&devid=" + deviceId + "&devname=" + Uri.encode(newname);
		return getJsonOptInt(url);
	}

	/*
	 * wap/bindmultidev?token=...&data=...
	 */
	public int bindDevices(String loginJson, int trynum)
    {
        // Binds several devices in one request, then writes a per-camera state into the maps in
        // WifiUtil.checkedCamList, which the caller reads afterwards. On a network or parse error
        // it retries itself up to trynum more times, two seconds apart, through recursion.
        int code = -1;
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("data", loginJson));
        params.add(new BasicNameValuePair("token", getToken()));
        // Form-encodes both values as UTF-8, so the JSON payload's braces and quotes and the
        // token's colon survive inside the query string.
        String param = URLEncodedUtils.format(params, HTTP.UTF_8);
        String url;
        try
        {
            url = IP_PORT + "wap/bindmultidev?" + param;
            // hideQuery strips everything after '?', so the token and payload stay out of the log.
            Log.i(TAG, "url: " + hideQuery(url));
            JSONObject js = CloudHelper.getHTTPGetJson(url);
            Log.i(TAG, js.toString());
            if (js != null)
            {
                // An overall code of 0 means the request was accepted. The per-device outcome is
                // then read from each element of the "data" array.
                code = js.optInt("code", -1);
                if (code == 0)//绑定成功
                {
                    int nIndex;
                    JSONArray arr = js.optJSONArray("data");
                    for (nIndex = 0; nIndex < arr.length(); nIndex++)
                    {
                        JSONObject obj = (JSONObject) arr.get(nIndex);
                        // Device ids are upper-cased before matching, because the list keys built
                        // below are upper case.
                        String devId = obj.getString("devid").toUpperCase();
                        int codetemp = obj.optInt("code");
                        for (int j = 0; j < WifiUtil.checkedCamList.size(); j++)
                        {
                            // The match key is "HIS" plus the last six characters; devid
                            // "abc123def456" becomes "HISDEF456". An id shorter than six
                            // characters throws StringIndexOutOfBoundsException, which the catch
                            // below handles like a network error.
                            String temp = "HIS" + devId.substring(devId.length() - 6, devId.length()).toUpperCase();
                            if (temp.equals(WifiUtil.checkedCamList.get(j).get("tx_find_camera_item_id")))
                            {
                                // Per-device code 0 marks SUCCESS, 3 marks BINDED, and any other
                                // value marks FAILURE. List entries whose key matches no returned
                                // device keep their previous state.
                                if (codetemp == 0)
                                {
                                    WifiUtil.checkedCamList.get(j).put("state", CommonFunction.CONFIGURATION_STATE.SUCCESS);
                                }
                                else if (codetemp == 3)//已经绑定
                                {
                                    WifiUtil.checkedCamList.get(j).put("state", CommonFunction.CONFIGURATION_STATE.BINDED);
                                }
                                else
                                {
                                    WifiUtil.checkedCamList.get(j).put("state", CommonFunction.CONFIGURATION_STATE.FAILURE);
                                }
                            }
                        }
                    }
                    
                }
                else
                {
                    // A non-zero overall code marks every checked camera as failed and normalises
                    // the return value to -1, whatever code the server sent.
                    for (int j = 0; j < WifiUtil.checkedCamList.size(); j++)
                    {
                        WifiUtil.checkedCamList.get(j).put("state", CommonFunction.CONFIGURATION_STATE.FAILURE);
                    }
                    code = -1;
                }

            }
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            // 失败后等待2秒重试
            while(trynum>0)
            {
                try
                {
                    // If the sleep is interrupted, the interruption is only logged and the retry
                    // still runs at once.
                    Thread.sleep(2000);
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
                code = bindDevices(loginJson, trynum-1);
                return code;
            }
            // Reached only when no retries remain (trynum 0 or below); every checked camera is
            // then marked as failed.
            for (int j = 0; j < WifiUtil.checkedCamList.size(); j++)
            {
                WifiUtil.checkedCamList.get(j).put("state", CommonFunction.CONFIGURATION_STATE.FAILURE);
            }
            code = -1;
        }
        return code;
    }

	/*
	 * wap/unbinddev?token=..&devid=..
	 */
	public int unbindDevice(String deviceId)
	{
		String url = IP_PORT + "wap/unbinddev?token=" + getToken() + "&devid=" + deviceId;
		// Returns the raw reply code. Per the log texts, 1 means the token is unknown and 2 means
		// it has expired; -1 covers request failures.
		int code = getJsonOptInt(url);
		if (code == 0)
			Log.v(TAG, "解绑成功");
		else if (code == 1)
			Log.v(TAG, "token不存在");
		else if (code == 2)
			Log.v(TAG, "oken过期");
		return code;
	}

	/*
	 * getFAQ?token=..
	 */
	public int getFAQ() throws ClientProtocolException, IOException, JSONException
	{
		// Unlike most callers, this one fetches the raw body and parses it here. It reads
		// "resultcode", and network or JSON errors reach the caller.
		String url = IP_PORT + "getFAQ?token=" + getToken();

		String reString = getHTTPGetString(url);
		JSONObject js = new JSONObject(reString);

		int code = js.optInt("resultcode", -1);
		if (code == 0)
		{
			Log.v(TAG, "获取FAQ成功");
			int nIndex;
			JSONArray answerarr = js.optJSONArray("answer");
			// The shared FAQ lists are cleared only after a successful reply, so a failed call
			// leaves the previous answers in place. A success reply must carry both "answer" and
			// "question" arrays, otherwise optJSONArray gives null and the length call throws.
			DateSpan.answer_list.clear();
			if (answerarr.length() > 0)
			{
				for (nIndex = 0; nIndex < answerarr.length(); nIndex++)
				{
					String obj = answerarr.get(nIndex).toString();
					DateSpan.answer_list.add(obj);
				}
			}

			JSONArray questionarr = js.optJSONArray("question");
			DateSpan.question_list.clear();
			if (questionarr.length() > 0)
			{
				for (nIndex = 0; nIndex < questionarr.length(); nIndex++)
				{
					String obj = questionarr.get(nIndex).toString();
					DateSpan.question_list.add(obj);
				}
			}
		} else if (code == 1)
			Log.v(TAG, "token不存在");
		else if (code == 2)
			Log.v(TAG, "token过期");
		return code;
	}

	/*
	 * 重命名 wap/modifydevinfo?token=..&devid=..&devname=..
	 */
	public int renameDevice(String deviceId, String newname)
	{
		String url = IP_PORT + "wap/modifydevinfo?token=" + getToken() + "&devid=" + deviceId + "&devname=" + Uri.encode(newname);
		int code = getJsonOptInt(url);
		if (code == 0)
			Log.v(TAG, "重命名成功");
		else if (code == 1)
			Log.v(TAG, "token不存在");
		else if (code == 2)
			Log.v(TAG, "token过期");
		return code;
	}

	/*
	 * updatealarmsettings
	 */
	public int setAlarmSettings(String deviceId) throws ClientProtocolException, IOException, JSONException
	{
		// Reads the alert numbers and addresses from the shared DateSpan lists, so callers must
		// fill those lists before calling.
		int nIndex;
		JSONArray telarr = new JSONArray();
		if (DateSpan.alerttelList.size() > 0)
		{
			for (nIndex = 0; nIndex < DateSpan.alerttelList.size(); nIndex++)
			{
				String obj = DateSpan.alerttelList.get(nIndex);
				telarr.put(obj);
			}
		}
		JSONArray mailarr = new JSONArray();
		if (DateSpan.alertemailList.size() > 0)
		{
			for (nIndex = 0; nIndex < DateSpan.alertemailList.size(); nIndex++)
			{
				String obj = DateSpan.alertemailList.get(nIndex);
				mailarr.put(obj);
			}
		}
		String MailList = URLEncoder.encode(mailarr.toString(), "UTF-8");
		String TelList = URLEncoder.encode(telarr.toString(), "UTF-8");
		String url = IP_PORT + "updatealarmsettings?token=" + getToken() + "&deviceid=" + deviceId + "&email=" + MailList + "&mobile=" + TelList;
		// Unlike the getJsonOptInt helpers, network and JSON exceptions propagate here. The status
		// is read from "resultcode".
		JSONObject js = CloudHelper.getHTTPGetJson(url);
		int code = js.optInt("resultcode", -1);
		if (code == 0)
			Log.v(TAG, "更新告警成功");
		else if (code == 1)
			Log.v(TAG, "token不存在");
		else if (code == 2)
			Log.v(TAG, "token过期");
		return code;
	}

	/*
	 * /getalarmsettings
	 */
	public int getAlarmSettings(String deviceId)
	{
		// Fills DateSpan.alerttelList and alertemailList from the server for one device. It
		// returns the reply's resultcode, or -1 when any exception occurs.
		String url = IP_PORT + "/getalarmsettings?deviceid=" + deviceId + "&token=" + getToken();
		Log.i(TAG+"------>", hideQuery(url));
		int value = -1;
		try
		{
			JSONObject js = CloudHelper.getHTTPGetJson(url);
			int code = js.optInt("resultcode", -1);
			if (code == 0)
			{
				int nIndex;
				// Both lists are cleared only once resultcode is 0, so a failed call leaves
				// earlier contents untouched. A success reply without "mobile" or "email" throws
				// inside the try, and the method then returns -1 with the lists already emptied.
				DateSpan.alerttelList.clear();
				DateSpan.alertemailList.clear();
				JSONArray telarr = js.optJSONArray("mobile");
				if (telarr.length() > 0)
				{
					for (nIndex = 0; nIndex < telarr.length(); nIndex++)
					{
						String obj = telarr.get(nIndex).toString();
						DateSpan.alerttelList.add(obj);
					}
				}
				JSONArray mailarr = js.optJSONArray("email");
				if (mailarr.length() > 0)
				{
					for (nIndex = 0; nIndex < mailarr.length(); nIndex++)
					{
						String obj = mailarr.get(nIndex).toString();
						DateSpan.alertemailList.add(obj);
					}
				}
			} else if (code == 1)
				Log.v(TAG, "token不存在");
			else if (code == 2)
				Log.v(TAG, "token过期");
			
			// Re-reads the same field as code. Reaching this line means no exception occurred, so
			// the value is the server's status.
			value = js.optInt("resultcode", -1);
		} catch (Exception e)
		{
		}
		
		return value;
	}

	/*
	 * wap/delaccredit?token=..&devid=..
	 */
	public int delAccredit(String deviceId)
	{
		String url = IP_PORT + "wap/delaccredit?token=" + getToken() + "&devid=" + deviceId;
		// Returns the raw reply code, with -1 for any request or parse failure; the branches only
		// log.
		int code = getJsonOptInt(url);
		if (code == 0)
			Log.v(TAG, "删除授权成功");
		else if (code == 1)
			Log.v(TAG, "token不存在");
		else if (code == 2)
			Log.v(TAG, "token过期");
		return code;
	}

	/*
	 * 摄像头列表 wap/getdevlist
	 */
	public ArrayList<CameraInfo> getDeviceList() throws Exception
	{
		// Has three outcomes. It returns null when the reply has no "code" key and throws with a
		// message for codes 1 and 2. Any other non-zero code gives an empty list.
		ArrayList<CameraInfo> deviceList = new ArrayList<CameraInfo>();
		int nIndex;
		String url = IP_PORT + "wap/getdevlist?token=" + getToken();
		Log.i(TAG, "url: " + hideQuery(url));
		JSONObject js = CloudHelper.getHTTPGetJson(url);
		if (js.has("code"))
		{
			int code = js.optInt("code", -1);
			if (code == 0)
			{
				JSONArray arr = js.optJSONArray("data");
				for (nIndex = 0; nIndex < arr.length(); nIndex++)
				{
					JSONObject obj = (JSONObject) arr.get(nIndex);
					CameraInfo cameraInfo = new CameraInfo();
					// getString throws when a key is missing, so one incomplete device entry
					// aborts the whole list with a JSONException.
					cameraInfo.setCameraId(obj.getString("devid"));
					cameraInfo.setCameraName(obj.getString("name"));
					cameraInfo.setUKey(obj.getString("ukey"));
					cameraInfo.setFriendName(obj.getString("host"));
					cameraInfo.setFriendPic(obj.getString("image"));
					// Shared only when "share" is exactly "yes". Auth is set for every owner value
					// other than "mine", that is, cameras owned by someone else.
					cameraInfo.setShared(obj.getString("share").equals("yes") ? true : false);
					if (obj.getString("owner").equals("mine"))
					{
						cameraInfo.setAuth(false);
					}
					else
					{
						cameraInfo.setAuth(true);
					}
					cameraInfo.setOwner(obj.getString("owner"));
					cameraInfo.setAccImageUrl(obj.getString("accimageurl"));
					cameraInfo.setOnline(obj.getString("online"));
					deviceList.add(cameraInfo);
				}
			} else if (code == 1)
				throw new Exception("1 token不存在");
			else if (code == 2)
				throw new Exception("2 token过期");
		} else
			deviceList = null;
		return deviceList;
	}

	/*
	 * 摄像头列表是否在线 wap/getdevliststatus
	 */
	public ArrayList<HashMap<String, Object>> getDeviceListStatus(ArrayList<HashMap<String, Object>> deviceList) throws Exception
	{
		// Updates the caller's maps in place and returns the same list object. Each map must hold
		// a "cameraId" entry, because a missing one makes equals throw. It returns null when the
		// reply has no "code" key and throws for codes 1 and 2.
		int i = 0;
		int j = 0;
		String url = IP_PORT + "wap/getdevliststatus?token=" + getToken();
		Log.i(TAG, "url: " + hideQuery(url));
		JSONObject js = CloudHelper.getHTTPGetJson(url);
		if (js.has("code"))
		{
			int code = js.optInt("code", -1);
			if (code == 0)
			{
				JSONArray arr = js.optJSONArray("data");
				for (i = 0; i < arr.length(); i++)
				{
					JSONObject obj = (JSONObject) arr.get(i);
					String devId = obj.getString("devid");
					String isOnline = obj.getString("online");
					for (j = 0; j < deviceList.size(); j++)
					{
						// Compares every device in the reply against every map in the list.
						// Duplicate camera ids are all updated, and maps with no matching device
						// keep their old isOnline value.
						if (deviceList.get(j).get("cameraId").equals(devId))
						{
							deviceList.get(j).remove("isOnline");
							deviceList.get(j).put("isOnline", isOnline);
						}
					}
				}
			} else if (code == 1)
				throw new Exception("1 token不存在");
			else if (code == 2)
				throw new Exception("2 token过期");
		} else
			deviceList = null;
		return deviceList;
	}

	/*
	 * 启动图 wap/getstartimg
	 */
	public ArrayList<String> getStartImg(String currentVersion, String packagename)
	{
		// Sends no token. Any failure leaves the list empty rather than returning null.
		int nIndex;
		String url = IP_PORT + "wap/getstartimg";
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("version", currentVersion));
		params.add(new BasicNameValuePair("packagename", packagename));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		url = url + "?" + param;
		Log.i(TAG, "url: " + url);
		ArrayList<String> imgList = new ArrayList<String>();
		try
		{
			JSONObject js = CloudHelper.getHTTPGetJson(url);
			Log.i(TAG, "getStartImg js: " + js.toString());
			int code = js.optInt("code", -1);
			if (code == 0)
			{
				JSONObject jo = js.getJSONObject("data");
				// getString renders an array value as its text. An empty string therefore means no
				// images, while a non-empty value must be a JSON array or getJSONArray throws.
				if (!jo.getString("downloadurl").equals(""))
				{
					JSONArray imgArr = jo.getJSONArray("downloadurl");
					for (nIndex = 0; nIndex < imgArr.length(); nIndex++)
					{
						Log.i(TAG, "downloadurl: " + imgArr.get(nIndex).toString());
						// The cast requires string elements. A non-string element throws inside
						// the try, and the list keeps only the URLs added before it.
						imgList.add((String) imgArr.get(nIndex));
					}
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return imgList;
	}

	/*
	 * 告警列表 getalarminfo
	 */
	public ArrayList<WarningInfoItem> getAlarmInfo(String username, String deviceid)
	{
		// Returns null when any exception occurs and an empty list when resultcode is non-zero. A
		// single malformed alarm entry discards the whole result.
		String url = IP_PORT + "getalarminfo";
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", getToken()));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("deviceid", deviceid));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		url = url + "?" + param;
		Log.i(TAG, "url: " + hideQuery(url));
		ArrayList<WarningInfoItem> warningInfoList = new ArrayList<WarningInfoItem>();
		try
		{
			
			JSONObject js = CloudHelper.getHTTPGetJson(url);
			int code = js.optInt("resultcode", -1);
			if (code == 0)
			{
				JSONArray arr = js.getJSONArray("alarminfo");
				for (int nIndex = 0; nIndex < arr.length(); nIndex++)
				{
					JSONObject obj = (JSONObject) arr.get(nIndex);
					WarningInfoItem item = new WarningInfoItem();
					item.cameraName = (String) obj.get("devname");
					// "eventtime" is kept raw as the timestamp and also converted to local display
					// time. TimeStamp2Date treats it as seconds.
					item.timestamp = (String) obj.get("eventtime");
					item.warnningTime = TimeStamp2Date((String) obj.get("eventtime"), "yyyy-MM-dd HH:mm:ss");
					item.warnningContent = (String) obj.get("title");
					item.warnningType = (String) obj.get("level");
					item.id = (String) obj.get("id");

					item.warnningPicUrl = new ArrayList<String>();
					JSONArray urlJsonArray = obj.getJSONArray("imgurl");
					for (int j = 0; j < urlJsonArray.length(); j++)
					{
						String temp = urlJsonArray.getString(j);
						// Empty or null image URLs are skipped, so warnningPicUrl may be shorter
						// than the server's array.
						if (temp != null && temp.length() > 0)
						{
							item.warnningPicUrl.add(temp);
						}
					}
					// alarmvideoinfo 是嵌套的 JSON 字符串，需再次解析
					String temp = obj.get("alarmvideoinfo").toString();
					if (temp != null && temp.length() > 0)
					{
						// The nested string is parsed as its own JSON object. recordtime and
						// filesize are cast to Integer, so they must be JSON numbers within int
						// range.
						JSONObject objVideo = new JSONObject(temp);
						item.videoInfo = item.new VideoInfo();
						item.videoInfo.alarmName = (String) objVideo.get("alarmname"); 
						item.videoInfo.fileName = (String) objVideo.get("filename");
						item.videoInfo.recordTime = (Integer) objVideo.get("recordtime");
						item.videoInfo.fileSize = (Integer) objVideo.get("filesize");
						item.videoInfo.recordImgUrl = (String) objVideo.get("recordimgurl");
					}
					else
					{
						// An empty alarmvideoinfo string leaves videoInfo null, which callers must
						// check before reading video fields.
						item.videoInfo = null;
					}
					warningInfoList.add(item);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			warningInfoList = null;
		}
		return warningInfoList;
	}

	/*
	 * 删除告警 delalarminfo
	 */
	public int delAlarmInfo(String username, String deleteid)
	{
		// Returns resultcode, or -1 when the request or parsing fails.
		int code = -1;
		String url = IP_PORT + "delalarminfo";
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", getToken()));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("deleteid", deleteid));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		url = url + "?" + param;
		Log.i(TAG, "url: " + hideQuery(url));
		try
		{
			JSONObject js = CloudHelper.getHTTPGetJson(url);
			code = js.optInt("resultcode", -1);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return code;
	}

	/*
	 * 获取文件列表 getfileinfo
	 */
	public ArrayList<PlaybackRemoteFileInfo> getFileInfo(String deviceid, String stime, String etime)
	{
		// Returns null on any exception and an empty list when resultcode is non-zero. stime and
		// etime are passed through unchanged.
		String url = IP_PORT + "getfileinfo";
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("deviceid", deviceid));
		params.add(new BasicNameValuePair("stime", stime));
		params.add(new BasicNameValuePair("etime", etime));
		params.add(new BasicNameValuePair("token", getToken()));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		url = url + "?" + param;
		Log.i(TAG, "url: " + hideQuery(url));
		ArrayList<PlaybackRemoteFileInfo> remoteFileInfoList = new ArrayList<PlaybackRemoteFileInfo>();
		try
		{
			JSONObject js = CloudHelper.getHTTPGetJson(url);
			int code = js.optInt("resultcode", -1);
			if (code == 0)
			{
				JSONArray arr = js.getJSONArray("filelist");
				for (int nIndex = 0; nIndex < arr.length(); nIndex++)
				{
					JSONObject obj = (JSONObject) arr.get(nIndex);
					PlaybackRemoteFileInfo item = new PlaybackRemoteFileInfo();

					item.id = (String) obj.get("id");
					item.fileSize = (String) obj.get("filesize");
					item.fileName = (String) obj.get("filename");
					// String.valueOf accepts createtime as either a JSON number or a string. The
					// other fields are cast to String and must arrive as strings.
					item.createTime = String.valueOf(obj.get("createtime"));
					item.imgeUrl = (String) obj.get("imgurl");
					item.purpose = (String) obj.get("purpose");

					remoteFileInfoList.add(item);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			remoteFileInfoList = null;
		}
		return remoteFileInfoList;
	}

	/*
	 * 删除视频文件 delalarminfo
	 */
	public int delVideoInfo(String deviceid, String deleteid)
	{
		// Calls the same endpoint as delAlarmInfo but sends deviceid in place of username. Returns
		// resultcode, or -1 on failure.
		int code = -1;
		String url = IP_PORT + "delalarminfo";
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("deviceid", deviceid));
		params.add(new BasicNameValuePair("deleteid", deleteid));
		params.add(new BasicNameValuePair("token", getToken()));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		url = url + "?" + param;
		Log.i(TAG, "url: " + hideQuery(url));
		try
		{
			JSONObject js = CloudHelper.getHTTPGetJson(url);
			code = js.optInt("resultcode", -1);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return code;
	}

	/*
	 * 微信授权，获取微信二维码 wap/accredit
	 */
	public AccreditInfoItem accredit(String deviceId)
	{
		// Returns null unless the reply code is 0. On success the QR details come from the
		// top-level "user", "accredit" and "url" fields.
		String url = IP_PORT + "wap/accredit";
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("devid", deviceId));
		params.add(new BasicNameValuePair("token", getToken()));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		url = url + "?" + param;
		Log.i(TAG, "url: " + hideQuery(url));
		AccreditInfoItem accreditInfoItem = null;
		try
		{
			JSONObject js = CloudHelper.getHTTPGetJson(url);
			int code = js.optInt("code", -1);
			if (code == 0)
			{
				accreditInfoItem = new AccreditInfoItem();
				accreditInfoItem.user = js.getString("user");
				accreditInfoItem.accredit = js.getString("accredit");
				accreditInfoItem.url = js.getString("url");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			accreditInfoItem = null;
		}
		return accreditInfoItem;
	}
	
	/*
	 * 微信扫描二维码后，进行绑定处理 wap/bindaccredit
	 */
	public int bindaccredit(String user, String accredit)
	{
		// Values are form-encoded here, unlike bindAccredit below, which concatenates them raw.
		// Returns the reply code, or -1 on failure.
		int code = -1;
		String url = IP_PORT + "wap/bindaccredit";
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user", user));
		params.add(new BasicNameValuePair("accredit", accredit));
		params.add(new BasicNameValuePair("token", getToken()));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		url = url + "?" + param;
		Log.i(TAG, "bindaccredit: " + hideQuery(url));
		try
		{
			JSONObject js = CloudHelper.getHTTPGetJson(url);
			Log.i(TAG, "bindaccredit result: " + js.toString());
			code = js.optInt("code", -1);
		} catch (Exception e)
		{
			e.printStackTrace();
			code = -1;
		}
		return code;
	}
	
	/*
	 * 查询摄像头的授权用户列表 wap/getaccreditusers
	 */
	public List<AccreditUserInfoItem> getaccreditusers(String devid)
	{
		// Returns a list only for reply code 0 and null for every other code or error. Each
		// entry's fields must be JSON strings because of the casts.
		String url = IP_PORT + "wap/getaccreditusers";
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("devid", devid));
		params.add(new BasicNameValuePair("token", getToken()));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		url = url + "?" + param;
		Log.i(TAG, "url: " + hideQuery(url));

		try
		{
			JSONObject js = CloudHelper.getHTTPGetJson(url);
			int code = js.optInt("code", -1);
			if (code == 0)
			{
				List<AccreditUserInfoItem> list = new ArrayList<AccreditUserInfoItem>();
				JSONArray arr = js.getJSONArray("data");
				for (int nIndex = 0; nIndex < arr.length(); nIndex++)
				{
					JSONObject obj = (JSONObject) arr.get(nIndex);
					AccreditUserInfoItem item = new AccreditUserInfoItem();
					item.userId = (String) obj.get("userid");
					item.userName = (String) obj.get("name");
					item.nickName = (String) obj.get("nickname");
					item.picUrl = (String) obj.get("accimageurl");
					
					list.add(item);
				}
				return list;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/*
	 * 摄像头主人， 取消某个用户的关注 wap/hostcancelaccredit
	 */
	public int hostcancelaccredit(String devid, List<String> cid)
	{
		String url = IP_PORT + "wap/hostcancelaccredit";
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("devid", devid));
		// Sends the count and then one numbered key per id; two ids give num=2&cid0=...&cid1=... .
		params.add(new BasicNameValuePair("num", String.valueOf(cid.size())));
		for (int index = 0; index < cid.size(); ++index)
		{
			params.add(new BasicNameValuePair("cid"+index, cid.get(index)));
		}
		params.add(new BasicNameValuePair("token", getToken()));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		url = url + "?" + param;
		Log.i(TAG, "url: " + hideQuery(url));
		
		try
		{
			JSONObject js = CloudHelper.getHTTPGetJson(url);
			int code = js.optInt("code", -1);
			if (code == 0)
			{
				JSONArray arr = js.getJSONArray("data");
				// Returns 0 only when the overall code and every per-user code are 0. The first
				// non-zero entry stops the scan, and an empty data array counts as success.
				boolean ret = true;
				for (int nIndex = 0; nIndex < arr.length(); nIndex++)
				{
					JSONObject obj = (JSONObject) arr.get(nIndex);
					int tempret = obj.optInt("code", -1);
					if (tempret != 0)
					{
						ret = false;
						break;
					}
				}
				return ret == true ? 0 : -1;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		return -1;
	}
	
	/*
	 * 摄像头用户， 取消对某个摄像头的关注 wap/guestcancelaccredit
	 */
	public int guestcancelaccredit(String devid)
	{
		String url = IP_PORT + "wap/guestcancelaccredit";
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("devid", devid));
		params.add(new BasicNameValuePair("token", getToken()));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		url = url + "?" + param;
		Log.i(TAG, "url: " + hideQuery(url));
		
		// Stays null if any of the three listed exceptions is caught, which the final line turns
		// into -1.
		JSONObject js = null;
		try
		{
			js = CloudHelper.getHTTPGetJson(url);
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return js != null ? js.optInt("code", -1) : -1;
	}

	/*
	 * 获取用户列表 wap/getusers
	 */
	public ArrayList<UserBO> getUserList() throws Exception
	{
		// Sends no token. Missing fields fall back to the opt defaults: 0 for ints, NaN for
		// doubles and "" for strings.
		ArrayList<UserBO> userList = new ArrayList<UserBO>();
		int i = 0;
		String url = IP_PORT + "wap/getusers";
		Log.i(TAG, "url: " + url);
		JSONObject js = CloudHelper.getHTTPGetJson(url);
		int code = js.optInt("code", -1);
		if (code == 0)
		{
			JSONArray arr = js.getJSONArray("data");
			for (i = 0; i < arr.length(); i++)
			{
				JSONObject obj = (JSONObject) arr.get(i);
				UserBO user = new UserBO();
				user.setAtime(obj.optDouble("atime"));
				user.setCtime(obj.optDouble("ctime"));
				user.setEmail(obj.optString("email"));
				user.setFavicon(obj.optInt("favicon"));
				user.setId(obj.optString("id"));
				user.setIp(obj.optString("ip"));
				user.setLoginCount(obj.optInt("logincount"));
				user.setMobile(obj.optString("mobile"));
				user.setMtime(obj.optDouble("mtime"));
				userList.add(user);
			}
		} else if (code == 1)
			throw new Exception("1 token不存在");
		else if (code == 2)
			throw new Exception("2 token过期");
		return userList;
	}

	/**
	 * 执行升级检查接口函数
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 * @throws NameNotFoundException 
	 */
	@SuppressWarnings("static-access")
    public static UpgradeInfo checkNewVersion(Context mContext) throws PackageManager.NameNotFoundException, ClientProtocolException, IOException, JSONException
    {
		
		String pgname = mContext.getPackageName();
		// The installed app's version name, not its numeric version code, is sent as
		// currentversion.
		String vercode = mContext.getPackageManager().getPackageInfo(pgname, 0).versionName;
        String ip = "";
        String mac = "";

        // getDeviceId needs the phone-state permission. Its value is sent as featurecode, while ip
        // and mac are sent empty.
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE);  
        String devID = manager.getDeviceId();  
        
        String url = IP_PORT + "mobilecheckversion?packagename=" + pgname + "&currentversion=" + vercode + "&ip=" + ip
                + "&featurecode=" + devID + "&mac=" + mac + "&reserve=";
        Log.i(TAG,"GET_VERSION------>url" + url);
		String reString = getHTTPGetString(url);
		
	    // Calls the static single-argument getFileInfo, which parses the upgrade reply and returns
	    // null unless resultcode is 0.
	    return getFileInfo(reString);
    }

	public static File downLoadFile(Context context, String httpUrl)
	{
	    Log.i(TAG, "load apk file url: " + httpUrl);
	    
        // Always the same cache path, so each download replaces the previous package.
        String fileName =  context.getCacheDir().getAbsolutePath() + "/snap.apk";
        Log.i(TAG, "dir: " + fileName);
        
		File file = new File(fileName);

        URL myFileUrl = null;
		try
		{
			myFileUrl = new URL(httpUrl);
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			// A malformed URL returns the file object without downloading. It may point at an
			// older download or at no file at all.
			return file;
		 }
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try
		{
			conn = (HttpURLConnection) myFileUrl.openConnection();
			
			is = conn.getInputStream();
			fos = new FileOutputStream(file);

            // Copies in 256-byte chunks until read reports end of stream.
            byte buf[] = new byte[256]; 

            conn.connect();            
            // count is never changed, so the loop condition stays true and only end of stream or a
            // null stream ends the copy.
            double count = 0;
            int numRead = 1;

            // 响应码小于400时写入文件
            if (conn.getResponseCode() < 400) 
            {         
                while (count <= 100)
                {             
                    if (is != null)
                    {                   
                        numRead = is.read(buf);                
                        if (numRead <= 0)
                        { 
                            break;                
                        }
                        else 
                        {
                            fos.write(buf, 0, numRead);                
                        }
                                     
                    } 
                    else
                    {              
                        break;            
                    }
                }
            }
            else 
            {
                Log.i(TAG, "下载超时，请重试！");   
            } 

            // Closed here on success and again in finally. closeQuietly and disconnect tolerate
            // the repeated call.
            conn.disconnect();            
            fos.close();            
            is.close();

		} catch (IOException e)
		{
			e.printStackTrace();
			// 下载未完成，删除不完整的文件
			file.delete();
			// Null tells the caller the download failed and the partial file has been removed.
			return null;
		} finally
		{
			closeQuietly(fos);
			closeQuietly(is);
			if (conn != null)
			{
				conn.disconnect();
			}
		}

        return file;
	}

	public static void openFile(Context context, File file) throws IOException
	{
	    if (context == null || file == null)
	    { 
	        return; 
	    }

	    Log.e("OpenFile", file.getName());
	    
	    // Makes the cached file world-readable so the installer, running as another app, can read
	    // it from this app's private cache. exec starts the command without waiting for it to
	    // finish.
	    String command = "chmod 644 " + file.getAbsolutePath(); 
	    Runtime runtime = Runtime.getRuntime(); 
		runtime.exec(command);  
	    
	    Intent intent = new Intent();  
	    // FLAG_ACTIVITY_NEW_TASK lets the install screen start even when context is not an
	    // Activity.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	    intent.setAction(Intent.ACTION_VIEW);  

	    String type = "application/vnd.android.package-archive";  
	    intent.setDataAndType(Uri.fromFile(file), type);  
	    context.startActivity(intent);
	}
	
	/**
	 * 执行升级检查接口函数
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 * @throws NameNotFoundException 
	 */
    public UpgradeInfo checkCamNewVersion(String devVersion) throws PackageManager.NameNotFoundException, ClientProtocolException, IOException, JSONException
    {
      // Returns null for null or malformed input, and also when the reply's resultcode is
      // non-zero.
      if (devVersion == null)
      {
          return null;
      }

      // 格式: 版本号##MAC
      String[] versionArray = devVersion.split("##");
      if (versionArray.length < 2)
      {
          return null;
      }

      String vercode = versionArray[0];
      String mac = versionArray[1];

      String ip = "";
      // The package name is fixed, so the server is always asked about the firmware image rather
      // than an app.
      String packagename = "FIRMWARE.bin";
      
      String url = IP_PORT + "camcheckversion?packagename=" + packagename + "&currentversion=" + vercode + "&ip=" + ip
              + "&featurecode=&mac=" + mac + "&reserve=";
      Log.i(TAG,"-----=>>>get new version" + url);
      String reString = getHTTPGetString(url);
      
      return getFileInfo(reString);
    }
    
	/*
	 * 用户访问轨迹 wap/getuserfootprint?user=..
	 */
	public ArrayList<UserFootPrintBO> getUserFootPrint(String userName) throws Exception
	{
		// Sends the user name raw and no token. Codes 1 and 2 throw, and other non-zero codes give
		// an empty list.
		ArrayList<UserFootPrintBO> userFootPrintList = new ArrayList<UserFootPrintBO>();
		int i = 0;
		String url = IP_PORT + "wap/getuserfootprint?user=" + userName;
		Log.i(TAG, "url: " + url);
		JSONObject js = CloudHelper.getHTTPGetJson(url);
		int code = js.optInt("code", -1);
		if (code == 0)
		{
			JSONArray arr = js.getJSONArray("data");
			for (i = 0; i < arr.length(); i++)
			{
				JSONObject obj = (JSONObject) arr.get(i);
				UserFootPrintBO footPrint = new UserFootPrintBO();
				footPrint.setIp(obj.optString("ip"));
				footPrint.setTime(obj.optDouble("time"));
				footPrint.setUserName(obj.optString("user"));
				userFootPrintList.add(footPrint);
			}
		} else if (code == 1)
			throw new Exception("1 token不存在");
		else if (code == 2)
			throw new Exception("2 token过期");
		return userFootPrintList;
	}

	/*
	 * 微信授权，获取微信二维码 wap/accredit?token=..&devid=..
	 */
	public AccreditBO getAccredit(String deviceId) throws Exception
	{
		// Returns an empty AccreditBO for non-zero codes other than 1 and 2, so callers cannot use
		// null to detect failure.
		AccreditBO accredit = new AccreditBO();
		String url = IP_PORT + "wap/accredit?token=" + getToken() + "&devid=" + deviceId;
		Log.i(TAG, "url: " + hideQuery(url));
		JSONObject js = CloudHelper.getHTTPGetJson(url);
		int code = js.optInt("code", -1);
		if (code == 0)
		{
			accredit.setAccredit(js.optString("accredit"));
			accredit.setToken(js.optString("token"));
			accredit.setUrl(js.optString("url"));
			accredit.setUserName(js.optString("user"));
		} else if (code == 1)
			throw new Exception("1 token不存在");
		else if (code == 2)
			throw new Exception("2 token过期");
		return accredit;
	}

	/*
	 * 微信扫描二维码后，进行绑定处理 wap/bindaccredit?token=..&user=..&accredit=..
	 */
	public int bindAccredit(String userName, String accredit) throws ClientProtocolException, IOException, JSONException
	{
		// Values are concatenated without encoding. Failures come back as -1 through
		// getJsonOptInt.
		String url = IP_PORT + "wap/bindaccredit?token=" + getToken() + "&user=" + userName + "&accredit=" + accredit;

		return getJsonOptInt(url);
	}

	/*
	 * 取消对某点摄像头的关注 wap/cancelaccredit?token=..&devid=..
	 */
	public int cancelAccredit(String deviceId) throws ClientProtocolException, IOException, JSONException
	{
		// Returns the reply code, or -1 on any failure.
		String url = IP_PORT + "wap/cancelaccredit?token=" + getToken() + "&devid=" + deviceId;
		return getJsonOptInt(url);
	}

	/*
	 * 授权访问的摄像头列表 wap/getaccreditdev
	 */
	public ArrayList<AccreditDeviceBO> getAccreditDeviceList() throws Exception
	{
		// Missing fields become "" through optString. Codes 1 and 2 throw, and other non-zero
		// codes give an empty list.
		ArrayList<AccreditDeviceBO> accreditDeviceList = new ArrayList<AccreditDeviceBO>();
		int i = 0;
		String url = IP_PORT + "wap/getaccreditdev?token=" + getToken();
		Log.i(TAG, "url: " + hideQuery(url));
		JSONObject js = CloudHelper.getHTTPGetJson(url);
		int code = js.optInt("code", -1);
		if (code == 0)
		{
			JSONArray arr = js.getJSONArray("data");
			for (i = 0; i < arr.length(); i++)
			{
				JSONObject obj = (JSONObject) arr.get(i);
				AccreditDeviceBO accreditDevice = new AccreditDeviceBO();
				accreditDevice.setDeviceId(obj.optString("devid"));
				accreditDevice.setHost(obj.optString("host"));
				accreditDeviceList.add(accreditDevice);
			}
		} else if (code == 1)
			throw new Exception("1 token不存在");
		else if (code == 2)
			throw new Exception("2 token过期");
		return accreditDeviceList;
	}

	/*
	 * 提交意见反馈 wap/comitfeedback?token=..&title=..&conactperson=..&phone=..&desp=..
	 */
	public int submitFeedbackInfo(String title, String conactPerson, String phone, String desp) throws ClientProtocolException, IOException, JSONException
	{
		// All four free-text fields are percent-encoded with Uri.encode, so spaces and '&' in user
		// input stay inside their values.
		String url = IP_PORT + "wap/comitfeedback?token=" + getToken() + "&title=" + Uri.encode(title) + "&conactperson=" + Uri.encode(conactPerson) + "&phone=" + Uri.encode(phone) + "&desp=" + Uri.encode(desp);
		return getJsonOptInt(url);
	}

	/*
	 * 获取所有意见反馈信息 wap/getfeedback?token=..
	 */
	public ArrayList<FeedbackBO> getFeedbackList() throws Exception
	{
		// Reads each entry with opt getters, so missing fields become "" or NaN. Codes 1 and 2
		// throw.
		ArrayList<FeedbackBO> feedbackList = new ArrayList<FeedbackBO>();
		int i = 0;
		String url = IP_PORT + "wap/getfeedback?token=" + getToken();
		Log.i(TAG, "url: " + hideQuery(url));
		JSONObject js = CloudHelper.getHTTPGetJson(url);
		int code = js.optInt("code", -1);
		if (code == 0)
		{
			JSONArray arr = js.getJSONArray("data");
			for (i = 0; i < arr.length(); i++)
			{
				JSONObject obj = (JSONObject) arr.get(i);
				FeedbackBO feedback = new FeedbackBO();
				feedback.setContactPerson(obj.optString("conactperson"));
				feedback.setCtime(obj.optDouble("ctime"));
				feedback.setDesp(obj.optString("desp"));
				feedback.setId(obj.optString("id"));
				feedback.setMtime(obj.optDouble("mtime"));
				feedback.setPhone(obj.optString("phone"));
				feedback.setRpymsg(obj.optString("rpymsg"));
				feedback.setStat(obj.optString("stat"));
				feedback.setTitle(obj.optString("title"));
				feedback.setUser(obj.optString("user"));
				feedbackList.add(feedback);
			}
		} else if (code == 1)
			throw new Exception("1 token不存在");
		else if (code == 2)
			throw new Exception("2 token过期");
		return feedbackList;
	}

	/*
	 * 回复反馈 /replyfeedback?id=..&replymsg=..
	 */
	public int replyFeedback(String id) throws ClientProtocolException, IOException, JSONException
	{
		// The reply text is fixed to "ok", and no token is sent.
		String url = IP_PORT + "/replyfeedback?id=" + id + "&replymsg=ok";
		return getJsonOptInt(url);
	}

	public int deleteFeedback(String id) throws ClientProtocolException, IOException, JSONException
	{
		// Sends only the feedback id; returns the reply code or -1.
		String url = IP_PORT + "/delfeedback?id=" + id;
		return getJsonOptInt(url);
	}
	
	/*
	 * 数据上报 mobiledatareport
	 */
	public int MobileDataReport(DataReportBO dataReportBO, LogType logtype) throws ClientProtocolException, IOException, JSONException
	{
		String currentLogContent;

		// eventtime is the current epoch time in milliseconds. Device id, ip, current version and
		// user name come from static DataReportBO getters, while the other values come from the
		// passed instance. The logtype parameter sent is the instance's getLogType, and it is
		// independent of the logtype argument that picks the content format.
		String url = IP_PORT + "mobiledatareport?devicetype=tv" + "&deviceid=" + DataReportBO.getDeviceid() + "&ip=" + DataReportBO.getIp() + "&eventtime="+ Calendar.getInstance().getTime().getTime() +"&logtype=" + dataReportBO.getLogType() + "&token=" + getToken() + "&logcontent=";

		// Each branch appends a single-quoted, JSON-like object without URL encoding.
		// AppStartOrExit yields
		// logcontent={'featurecode':'F','eventtype':'E','currentversion':'V'}. A null logtype
		// throws NullPointerException here.
		if (logtype.equals(LogType.AppStartOrExit))
		{
			currentLogContent = "{'featurecode':" + "'" + dataReportBO.getFeatureCode() + "'," 
					+ "'eventtype':" +  "'" +dataReportBO.getEventType() + "'," 
					+ "'currentversion':" +  "'" +DataReportBO.getCurrentVersion() + "'}";
			url = url+currentLogContent;
		} 
		else if (logtype.equals(LogType.DevBindOrUnbind))
		{
			currentLogContent = "{'featurecode':" + "'" + dataReportBO.getFeatureCode() + "'," 
					+ "'eventtype':" +  "'" +dataReportBO.getEventType() + "',"
					+ "'ipallocation':" + "'" + dataReportBO.getIpallocation() + "',"
					+ "'username':" + "'" + DataReportBO.getUserName() + "'}";
			url = url+currentLogContent;
		} 
		else if (logtype.equals(LogType.VideoMonitor))
		{
			currentLogContent = "{'featurecode':" + "'" + dataReportBO.getFeatureCode() + "'," 
					+ "'eventtype':" +  "'" +dataReportBO.getEventType() + "',"
					+ "'username':" + "'" + DataReportBO.getUserName() + "'}";
			url = url+currentLogContent;
		} 
		else if (logtype.equals(LogType.VideoPlayBack))
		{
			currentLogContent = "{'featurecode':" + "'" + dataReportBO.getFeatureCode() + "'," 
					+ "'eventtype':" +  "'" +dataReportBO.getEventType() + "',"
					+ "'username':" + "'" + DataReportBO.getUserName() + "',"
					+ "'videoname':" + "'" + dataReportBO.getVideoName() + "'}";
			url = url+currentLogContent;
		} 
		else if (logtype.equals(LogType.VideoSettings))
		{
			currentLogContent = "{'featurecode':" + "'" + dataReportBO.getFeatureCode() + "'," 
					+ "'paramname':" + "'" + dataReportBO.getParamName() + "',"
					+ "'paramvalue':" + "'" + dataReportBO.getParamValue() + "',"
					+ "'username':" + "'" + DataReportBO.getUserName() + "'}";
			url = url+currentLogContent;
		} 
		else if (logtype.equals(LogType.VideoOperations))
		{
			currentLogContent = "{'featurecode':" + "'" + dataReportBO.getFeatureCode() + "'," 
					+ "'eventtype':" +  "'" +dataReportBO.getEventType() + "',"
					+ "'username':" + "'" + DataReportBO.getUserName() + "'}";
			url = url+currentLogContent;
		}
		else if (logtype.equals(LogType.UserLoginOrout))
		{
			currentLogContent = "{'eventtype':" +  "'" +dataReportBO.getEventType() + "'," 
					+ "'username':" + "'" + DataReportBO.getUserName() + "'}";
			url = url+currentLogContent;
		}
		else if (logtype.equals(LogType.DeviceSettings))
		{
			currentLogContent = "{'featurecode':" + "'" + dataReportBO.getFeatureCode() + "'," 
					+ "'paramname':" +  "'" +dataReportBO.getParamName() + "',"
					+ "'paramvalue':" +  "'" +dataReportBO.getParamValue() + "',"
					+ "'paramproperty':" +  "'" +dataReportBO.getParamProperty() + "',"
					+ "'username':" + "'" + DataReportBO.getUserName() + "'}";
			url = url+currentLogContent;
		}
		else if (logtype.equals(LogType.ErrorLog))
		{
			currentLogContent = "{'errortype':" +  "'" +dataReportBO.getErrorType() + "'," 
					+ "'errorinfo':" + "'" + dataReportBO.getErrorInfo() + "'}";
			url = url+currentLogContent;
		}

		// Failures come back as -1 because getJsonOptInt swallows exceptions.
		return getJsonOptInt(url);

	}

	/**
	 * Chooses which keys MobileDataReport writes into logcontent. It has no effect on the logtype
	 * query parameter.
	 */
	public enum LogType
	{
		AppStartOrExit, DevBindOrUnbind, VideoMonitor, VideoPlayBack, VideoSettings
      , VideoOperations, UserLoginOrout, DeviceSettings, ErrorLog;
	}

	
	/**
	 * The downloadurl, filesize and md5 arrays are copied in server order into three separate
	 * lists. A success reply must contain all three, because a missing array gives null and the
	 * length check throws.
	 */
	private static UpgradeInfo getFileInfo(String jsonString) throws JSONException
	{
	    JSONObject js = new JSONObject(jsonString);

        Log.i(TAG,"jsonString-------->" + js);
        
        UpgradeInfo item;
		int code = js.optInt("resultcode", -1);
		
		if (code == 0)
		{
		    item = new UpgradeInfo();

		    JSONArray arr = js.optJSONArray("downloadurl");
		    ArrayList<String> urllist = new ArrayList<String>();
		    if (arr.length() > 0)
		    {
		        for (int i = 0; i < arr.length(); i++)
		        {
		            String obj = arr.get(i).toString();
		            urllist.add(obj);
		        }
		    }
		    
		    arr = js.optJSONArray("filesize");
		    ArrayList<Integer> fsizelist = new ArrayList<Integer>();
		    if (arr.length() > 0)
		    {
		        for (int i = 0; i < arr.length(); i++)
		        {
		            // Casting to Integer requires each size to be a JSON int. A larger or
		            // fractional number throws ClassCastException, which is not declared and
		            // reaches the caller.
		            Integer objfsize = (Integer) arr.get(i);
		            fsizelist.add(objfsize);
		        }
		    }
		    
		    arr = js.optJSONArray("md5");
		    ArrayList<String> md5list = new ArrayList<String>();
		    if (arr.length() > 0)
		    {
		        for (int i = 0; i < arr.length(); i++)
		        {
		            String objmd5 = arr.get(i).toString();
	                Log.i(TAG,"mad5----->" + objmd5);
		            md5list.add(objmd5);
		        }
		    }

		    item.setMd5(md5list);
		    item.setmFileSize(fsizelist);
		    item.setmDownLoadUrl(urllist);
            // updateflag and forceflag default to 0 through optInt when absent.
            item.setIsNeedUpgrade(js.optInt("updateflag"));
            item.setmUpgradeVer(js.optString("latestversionname"));
            item.setVersionDes(js.optString("versiondesp"));
            item.setIsForceUpdate(js.optInt("forceflag"));
		}
		else
		{
			item = null;
		}
		return item;
	}

	/**
	 * Maps every exception to -1, so callers cannot tell a network failure from a server that
	 * really answered -1.
	 */
	private int getJsonOptInt(String url)
	{
		int value = -1;
		try
		{
			Log.i(TAG, "url:" + hideQuery(url));
			JSONObject js = CloudHelper.getHTTPGetJson(url);
			value =  js.optInt("code", -1);
		} catch (Exception e)
		{
		}
		
		return value;
	}

	/**
	 * Unlike getJsonOptInt, this lets network and parse exceptions reach the caller. Only code 0
	 * gives true.
	 */
	private boolean getJsonOptBoolean(String url) throws ClientProtocolException, IOException, JSONException
	{
		Log.i(TAG, "url: " + hideQuery(url));
		JSONObject js = CloudHelper.getHTTPGetJson(url);
		int code = js.optInt("code", -1);
		if (code == 0)
			return true;
		return false;
	}
	
	private String getJsonOptString(String url) throws ClientProtocolException, IOException, JSONException
	{
		Log.i(TAG, "url: " + hideQuery(url));
		JSONObject js = CloudHelper.getHTTPGetJson(url);
		return js.optString("code", "-1");
	}

	/*
	 * 日志中去掉查询参数，避免输出 token 和密码
	 */
	private static String hideQuery(String url)
	{
		// "wap/login?user=a&passwd=b" becomes "wap/login", and a URL without '?' is returned
		// unchanged.
		int index = url.indexOf('?');
		return index < 0 ? url : url.substring(0, index);
	}

	/**
	 * GETs url with 10 s timeouts and returns the body; the client is shut down also when the
	 * request or the read throws.
	 */
	private static String getHTTPGetString(String url) throws ClientProtocolException, IOException
	{
		// A new client is made per call, with 10-second connect and read timeouts, and the finally
		// block shuts it down even when the request or read throws.
		HttpClient mHttpClient = new DefaultHttpClient();
		mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
		mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
		HttpGet httpget = new HttpGet(url);
		try
		{
			HttpResponse response = mHttpClient.execute(httpget);
			HttpEntity resEntity = response.getEntity();
			String reString = EntityUtils.toString(resEntity);
			if (resEntity != null)
			{
				// Releases the connection's stream after the body has been read into a string.
				resEntity.consumeContent();
			}
			return reString;
		} finally
		{
			mHttpClient.getConnectionManager().shutdown();
		}
	}

	private static void closeQuietly(Closeable c)
	{
		// Accepts null and swallows close failures, so it can follow streams already closed on the
		// normal path.
		if (c == null)
		{
			return;
		}
		try
		{
			c.close();
		} catch (IOException e)
		{
		}
	}

	public String TimeStamp2Date(String timestampString, String formats)
	{
		// The string is seconds, possibly fractional, times 1000 and truncated; "1700000000.25"
		// gives 1700000000250 ms. Non-numeric input throws NumberFormatException.
		Long timestamp = (long) (Double.parseDouble(timestampString)*1000);
		// Uses the device's default time zone, while Locale.CHINA only fixes how the pattern's
		// fields are spelled.
		String date = new SimpleDateFormat(formats, Locale.CHINA).format(new Date(timestamp));
		return date;
	}
}
