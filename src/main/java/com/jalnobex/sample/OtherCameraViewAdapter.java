/*
 * Turns a list of device maps into list rows that show each device's camera name and a screenshot
 * read from local storage. getView fills recycled rows through the ListItemView holder. It serves
 * screenshots from an in-memory cache keyed by file path, and otherwise starts an asynchronous
 * load. The load callback caches the drawable and finds the row image by its TagInfo tag inside
 * the ListView given to setListView, which must be set before any callback arrives.
 */
package com.jalnobex.sample;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.snap.R;
import com.zalmevik.snap.common.CommonFunction;
import com.zalmevik.snap.playback.AsyncLocalImageLoader;
import com.zalmevik.snap.playback.TagInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class OtherCameraViewAdapter extends BaseAdapter {
	
	private final String TAG = "PlaybackViewAdapter";
	private Context mContext;
	private LayoutInflater listContainer;
	
	/**
	 * Each map needs non-null "camera_name" and "ukey" entries, because getView calls toString on
	 * both.
	 */
	private ArrayList<HashMap<String,Object>> mDeviceList;
	private HashMap<String, Drawable> imgCacheLocal;
	private AsyncLocalImageLoader loaderLocal;
	/**
	 * Latest TagInfo handed out for each position, so a callback can look up which tag the visible
	 * image for that position should carry.
	 */
	private HashMap<Integer, TagInfo> tag_mapLocal;
	private ListView lv_otherCamera;
	
	public OtherCameraViewAdapter(Context context, ArrayList<HashMap<String,Object>> deviceList) {
		mContext = context;
		listContainer = LayoutInflater.from(context);
		mDeviceList =  deviceList;
		imgCacheLocal = new HashMap<String, Drawable>();
		loaderLocal = new AsyncLocalImageLoader();
		tag_mapLocal = new HashMap<Integer, TagInfo>();		
	}
	
	public void setListView(ListView listView) {
		this.lv_otherCamera = listView;
	}

	public int getCount() {
		return mDeviceList.size();
	}

	public Object getItem(int arg0) {
		return mDeviceList.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ListItemView  listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			//获取list_item布局文件的视图  
			convertView = listContainer.inflate(R.layout.playback_list_item1, null);
			//获取控件对象  
			listItemView.iv_preImg = (ImageView)convertView.findViewById(R.id.iv_preImg);
			listItemView.iv_playImg = (ImageView)convertView.findViewById(R.id.iv_playImg);
			listItemView.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			//设置控件集到convertView  
			convertView.setTag(listItemView); 
		} else {
			listItemView = (ListItemView)convertView.getTag();
		}
		 
		loaderLocal.setCameraPicLoadType(true);
		listItemView.iv_preImg.setBackgroundResource(R.drawable.default_cam_bk);
		String imgUrl = mDeviceList.get(position).get("camera_name").toString(); 
		// The file name is the part of ukey before the first comma: ukey "A1,B2" loads A1.jpg from
		// the screenshot folder under the path returned by CommonFunction.getSDCardPath.
		imgUrl = CommonFunction.getSDCardPath() + "/com.zalmevik.snap/screenshot/" + mDeviceList.get(position).get("ukey").toString().split(",")[0] + ".jpg";
		loaderLocal.setCameraPicLoadType(true);
		
		Drawable drawable = imgCacheLocal.get(imgUrl); 
		TagInfo info = new TagInfo();
		info.setPosition(position);
		info.setUrl(imgUrl);
		listItemView.iv_preImg.setTag(info);
		tag_mapLocal.put(position, info);	
		if (drawable != null) {
			listItemView.iv_preImg.setImageDrawable(drawable);
		}else {
			// Clears any image left from the row's previous position while the load runs.
			listItemView.iv_preImg.setImageDrawable(null);
			loaderLocal.loadDrawableByTag(info, new AsyncLocalImageLoader.ImageCallBack1() {					
				public void obtainImage(TagInfo ret_info) {
					imgCacheLocal.put(ret_info.getUrl(), ret_info.getDrawable());
					// findViewWithTag compares tags with equals, so the image goes only to a view
					// whose tag matches the TagInfo currently registered for that position. A row
					// recycled to another position carries its own tag, and in that case only the
					// cache is filled.
					ImageView tag_view = (ImageView)lv_otherCamera.findViewWithTag(tag_mapLocal.get(ret_info.getPosition()));
					if (tag_view != null) {
						Drawable drawable = ret_info.getDrawable(); 
						tag_view.setImageDrawable(drawable);
					}
				}
			});
		}
		listItemView.iv_playImg.setVisibility(View.GONE);
		String cameraName = mDeviceList.get(position).get("camera_name").toString();
		listItemView.tv_time.setText(cameraName);
		return convertView;
	}

	public final class ListItemView{                //自定义控件集合  
        public ImageView iv_preImg;
        public ImageView iv_playImg;   
        public TextView tv_time;  
 }  
}
