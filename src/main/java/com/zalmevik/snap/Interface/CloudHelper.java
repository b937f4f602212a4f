/*
 * Fetches a URL with a blocking HTTP GET through a new Apache client on each call and parses the
 * whole response body as one JSON object. Network, protocol and parse errors all propagate to the
 * caller.
 */
package com.zalmevik.snap.Interface;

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

/**
 * 云端辅助类，与云端交互及相关处理
 * 
 */
public class CloudHelper {
	private static String TAG = "Interface.CloudHelper";

	public static JSONObject getHTTPGetJson(String url) throws ClientProtocolException, IOException, JSONException {
		// 实例化HTTP对象
		HttpClient mHttpClient = new DefaultHttpClient();
		// 参数设定
		mHttpClient.getParams().setParameter("http.connection.timeout", 5000);
		// Connecting and reading each time out after 5000 ms.
		mHttpClient.getParams().setParameter("http.socket.timeout", 5000);
		// 创建HttpGet
		HttpGet httpGet = new HttpGet(url);
		String reString;
		try {
			// 执行请求，获取服务器返回的HttpResponse对象
			HttpResponse response = mHttpClient.execute(httpGet);
			// 获取对象的实体
			HttpEntity resEntity = response.getEntity();
			reString = EntityUtils.toString(resEntity);
			if (resEntity != null) {
				Log.i(TAG, "resEntity: " + reString);
				resEntity.consumeContent();
			}
		} finally {
			// Shutting down in finally releases this call's own client connections whether the
			// request succeeded or threw.
			mHttpClient.getConnectionManager().shutdown();
		}
		// A body that isn't a JSON object throws JSONException here.
		return new JSONObject(reString);
	}
}
