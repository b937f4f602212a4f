/*
 * Asks an update server whether a newer package exists for a device and turns its JSON reply into
 * an UpgradeInfo. checkNewVersion splits the caller's string into serial and MAC, sends a GET
 * carrying the MAC with ten-second connect and read timeouts, reads the whole body, shuts the
 * client down, then hands the text to getFileInfo. The caller gets null when the input lacks a
 * second field or the reply's resultcode is not 0.
 */
package com.solvefen;

import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpGradeApp {

	private static final String CAREMA_PACKAGE = "DeviceUpdate3";

	private static final String TAG = "UpGradeApp";

	public UpgradeInfo checkNewVersion(String mContext) throws PackageManager.NameNotFoundException,
			ClientProtocolException, IOException,JSONException {
		UpgradeInfo upgradeInfo = null;
		if (mContext != null) {
			// expected form: "<serial>##<mac>"
			String[] contexArr = mContext.split("##");
			// A string without "##", such as "ABC123", splits into one part, so no request is sent
			// and null is returned; parts after the MAC are ignored.
			if (contexArr.length >= 2) {
				String serial = contexArr[0];
				String mMac = contexArr[1];
				String url = "https://10.18.212.133:8080/camcheckversion?packagename=DeviceUpdate&currentversion=1.00.001&ip=&featurecode=&mac=" + mMac + "&reserve=";
				HttpClient mHttpClient = new DefaultHttpClient();
				mHttpClient.getParams().setParameter("http.connection.timeout",
						10 * 1000);
				mHttpClient.getParams().setParameter("http.socket.timeout",
						10 * 1000);
				HttpGet httpget = new HttpGet(url);
				String reString;
				try {
				HttpResponse response = mHttpClient.execute(httpget);
				HttpEntity resEntity = response.getEntity();
				reString = EntityUtils.toString(resEntity);
				if (resEntity != null) {
					Log.i(TAG, "resEntity_g: " + reString);
					resEntity.consumeContent();
				}
				} finally {
				// Runs even when execute or reading the body throws, so connections are released
				// before the exception reaches the caller.
				mHttpClient.getConnectionManager().shutdown();
				}
                upgradeInfo = getFileInfo(reString);
            }
        }
        return upgradeInfo;
    }

	private static UpgradeInfo getFileInfo(String jsonSts) throws JSONException {
		int rescode;
		UpgradeInfo updateInfoBean = null;
		JSONObject js = new JSONObject(jsonSts);
			// A missing or non-integer resultcode becomes -1 and counts as failure.
			rescode = js.optInt("resultcode",-1);
			if (rescode == 0) {
				updateInfoBean = new UpgradeInfo();
				updateInfoBean.setmDownLoadUrl(js.optString("downloadurl",""));
				updateInfoBean.setIsNeedUpgrade(js.optInt("updateflag",0));
				updateInfoBean.setmUpgradeVer(js.optString("latestversionname",""));
				updateInfoBean.setVersionDes(js.optString("versiondesp",""));
				updateInfoBean.setmFileSize(js.optLong("filesize",0L));
				updateInfoBean.setIsForceUpdate(js.optInt("forceflag",0));
				updateInfoBean.setMd5(js.optString("md5",""));
			}else{
				updateInfoBean = null;
			}

		return updateInfoBean;
	}


	public void sendCaremaUpdate() {
	}
}
