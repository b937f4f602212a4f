/*
 * Turns PlaybackGridInfoItem entries into list rows that show a thumbnail loaded from each item's
 * path, a play overlay for video items and a formatted time stamp. Thumbnails come from an
 * in-memory cache keyed by path or, on a miss, from an asynchronous loader. The loader's callback
 * caches the result and finds the row image by its TagInfo tag in the ListView passed to
 * setListView. setListView must therefore be called before any load completes.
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
import com.zalmevik.snap.playback.AsyncLocalImageLoader;
import com.zalmevik.snap.playback.PlaybackGridInfoItem;
import com.zalmevik.snap.playback.TagInfo;

import java.util.HashMap;
import java.util.List;

public class PlaybackViewAdapter extends BaseAdapter {
	
	private final String TAG = "PlaybackViewAdapter";
	private Context mContext;
	private LayoutInflater listContainer;
	
	private List<PlaybackGridInfoItem> mPlaybackItemList;
	private HashMap<String, Drawable> imgCacheLocal;
	private AsyncLocalImageLoader loaderLocal;
	/**
	 * Maps each position to the TagInfo most recently set on its image, which the load callback
	 * uses as the search tag.
	 */
	private HashMap<Integer, TagInfo> tag_mapLocal;
	private ListView lv_playback;
	
	public PlaybackViewAdapter(Context context, List<PlaybackGridInfoItem> playbackItemList) {
		mContext = context;
		listContainer = LayoutInflater.from(context);  
		mPlaybackItemList =  playbackItemList;
		imgCacheLocal = new HashMap<String, Drawable>();
		loaderLocal = new AsyncLocalImageLoader();
		tag_mapLocal = new HashMap<Integer, TagInfo>();		
	}
	
	public void setListView(ListView lv_playback) {
		this.lv_playback = lv_playback;
	}

	public int getCount() {
		return mPlaybackItemList.size();
	}

	public Object getItem(int arg0) {
		return mPlaybackItemList.get(arg0);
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
		 
		// test_pic1 stays as the background behind the image, which is set to null until a
		// thumbnail arrives.
		listItemView.iv_preImg.setBackgroundResource(R.drawable.test_pic1);

		String imgUrl = mPlaybackItemList.get(position).path; 
		Drawable drawable = imgCacheLocal.get(imgUrl); 
		TagInfo info = new TagInfo();
		info.setPosition(position);
		info.setUrl(imgUrl);
		listItemView.iv_preImg.setTag(info);
		tag_mapLocal.put(position, info);	
		if (drawable != null) {
			listItemView.iv_preImg.setImageDrawable(drawable);
		}else {
			listItemView.iv_preImg.setImageDrawable(null);
			loaderLocal.loadDrawableByTag(info, new AsyncLocalImageLoader.ImageCallBack1() {					
				public void obtainImage(TagInfo ret_info) {
					imgCacheLocal.put(ret_info.getUrl(), ret_info.getDrawable());
					// A row recycled to another position carries a different TagInfo, so
					// findViewWithTag misses it and only the cache is updated; the thumbnail then
					// shows when getView next finds it in the cache.
					ImageView tag_view = (ImageView)lv_playback.findViewWithTag(tag_mapLocal.get(ret_info.getPosition()));
					if (tag_view != null) {
						Drawable drawable = ret_info.getDrawable(); 
						tag_view.setImageDrawable(drawable);
					}
				}
			});
		}
		
		// Both branches set visibility because recycled rows keep the previous item's state.
		if(!mPlaybackItemList.get(position).isVideo){
			listItemView.iv_playImg.setVisibility(View.GONE);
		} else {
			listItemView.iv_playImg.setVisibility(View.VISIBLE);
		}
		
		// date followed by time must give at least 12 characters for str2Time.
		String timeStr = mPlaybackItemList.get(position).date + mPlaybackItemList.get(position).time;
		timeStr = str2Time(timeStr);
		listItemView.tv_time.setText(timeStr);
		return convertView;
	}
	
	/**
	 * 将   yyyyMMddHHmmss   转为     yyyy-MM-dd HH:mm:ss
	 */
	private String str2Time(String str) {
		// Splits at fixed offsets 4/2/2/2/2 and gives the seconds everything after offset 12, so
		// "12345678901234" becomes "1234-56-78 90:12:34". A string shorter than 12 characters
		// throws StringIndexOutOfBoundsException.
		String year = str.substring(0, 4);
		String month = str.substring(4, 6);
		String day = str.substring(6, 8);
		String hour = str.substring(8, 10);
		String min = str.substring(10, 12);
		String sec = str.substring(12, str.length());
		String time = year + "-" + month + "-" + day + " " + hour + ":" + min + ":" + sec;
		return time;
	}

	public final class ListItemView{                //自定义控件集合  
        public ImageView iv_preImg;
        public ImageView iv_playImg;   
        public TextView tv_time;  
 }  
}
