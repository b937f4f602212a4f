/*
 * Adapter for a grid of playback thumbnails backed by a list of PlaybackGridInfoItem. For each
 * cell it shows a cached thumbnail or starts an asynchronous load. Local items are keyed by file
 * path and remote items by image URL, each kind with its own cache and loader. When a load
 * completes, the callback caches the drawable and, through the GridView given to setGridView,
 * looks up the cell still carrying that position's tag. Each cell also shows the start time, a
 * play icon for videos and, in delete mode, the item's checked state.
 */
package com.zalmevik.snap.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.snap.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class PlaybackGridViewAdapter extends BaseAdapter{
	private final String TAG = "PlaybackGridViewAdapter";

	private Context context;   						//运行上下文
	private List<PlaybackGridInfoItem> mPlaybackGridInfoItemList; 			//信息集合
	private LayoutInflater listContainer;           //视图容器  

	/**
	 * When true, getView shows the check box on every cell; the grid must be redrawn after
	 * toggling for the change to appear.
	 */
	private boolean isDelMode = false;
	
	/**
	 * Used by the load callbacks to find the target cell, so setGridView must be called before any
	 * thumbnail load finishes.
	 */
	private GridView flie_list;

	public final class ListItemView{               //自定义控件集合
		public ImageView iv_preImg;
		public ImageView iv_playImg;
		public TextView tv_startTime;
		public ImageView iv_check;
	}

	public PlaybackGridViewAdapter(Context context, List<PlaybackGridInfoItem> playbackGridInfoItemList) {
		this.context = context;            
		listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文 
		imgCache = new HashMap<String, Drawable>();
		loader = new AsyncImageLoader();
		tag_map = new HashMap<Integer, TagInfo>();
		
		imgCacheLocal = new HashMap<String, Drawable>();
		loaderLocal = new AsyncLocalImageLoader();
		tag_mapLocal = new HashMap<Integer, TagInfo>();
		
		mPlaybackGridInfoItemList = playbackGridInfoItemList;
	}

	public boolean getDelMode() {
		return isDelMode;
	}
	
	public void setDelMode(boolean isDelMode) {
		this.isDelMode = isDelMode;
	}

	/**
	 * Only swaps the reference; the grid shows the new list once it is redrawn.
	 */
	public void setItemList(List<PlaybackGridInfoItem> playbackGridInfoItemList) {
		mPlaybackGridInfoItemList = playbackGridInfoItemList;
	}
	
	public void setGridView(GridView flie_list) {
		this.flie_list = flie_list;
	}

	@Override
	public int getCount() {        
		return mPlaybackGridInfoItemList.size();
	}    

	@Override  
	public Object getItem(int position) {
		return mPlaybackGridInfoItemList.get(position);
	}

	@Override  
	public long getItemId(int position) {  
		return position;  
	}  

	/**
	 * GridView Item设置
	 */

	@Override  
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图  
		ListItemView   listItemView = null; 

		// A recycled cell keeps its holder in the view tag, which saves the findViewById calls.
		if (convertView == null) {  
			// 获取playback_grid_item布局文件的视图  
			listItemView = new ListItemView();

			convertView = listContainer.inflate(R.layout.playback_grid_item, null);   

			// 获取控件对象  
			listItemView.iv_preImg = (ImageView)convertView.findViewById(R.id.iv_preImg);
			listItemView.iv_playImg = (ImageView)convertView.findViewById(R.id.iv_playImg);
			listItemView.tv_startTime = (TextView)convertView.findViewById(R.id.tv_startTime);
			listItemView.iv_check = (ImageView)convertView.findViewById(R.id.iv_check);

			convertView.setTag(listItemView);  
		} else {  
			listItemView = (ListItemView)convertView.getTag();  
		}
			
			// 设置预览图
			
			if (mPlaybackGridInfoItemList.get(position).isRemote == false) {
				// 本地文件从本地路径加载，远程文件从图片地址加载
				listItemView.iv_preImg.setBackgroundResource(R.drawable.test_pic1);
				String imgUrl = mPlaybackGridInfoItemList.get(position).path;
				Drawable drawable = imgCacheLocal.get(imgUrl);
				
				// A new TagInfo is stored per position on every bind, and the callback searches
				// for the view holding the latest tag of the loaded position, so a cell rebound to
				// another position meanwhile is not updated by this load.
				TagInfo tag = new TagInfo();
				tag.setPosition(position);
				tag.setUrl(imgUrl);
				
				listItemView.iv_preImg.setTag(tag);
				tag_mapLocal.put(position, tag);
				
				if(drawable != null) {
					listItemView.iv_preImg.setImageDrawable(drawable);
				} else {
					// Clears the old picture so a recycled cell does not show another item's
					// thumbnail while loading.
					listItemView.iv_preImg.setImageDrawable(null);
					loaderLocal.loadDrawableByTag(tag, new AsyncLocalImageLoader.ImageCallBack1() {
						@Override
						public void obtainImage(TagInfo ret_info) {
							imgCacheLocal.put(ret_info.getUrl(), ret_info.getDrawable());
							// If no cell carries that tag any more, for example after scrolling
							// away, only the cache is updated.
							ImageView tag_view = (ImageView) flie_list.findViewWithTag(tag_mapLocal.get(ret_info.getPosition()));
							
							if (tag_view != null) {	
								Drawable drawable = ret_info.getDrawable();
								tag_view.setImageDrawable(drawable);						
							}
						}				
					});			
				}
				
			} else {
				listItemView.iv_preImg.setBackgroundResource(R.drawable.test_pic1);
				// Remote items are keyed by imgeUrl instead of path and use a separate cache, tag
				// map and loader.
				String imgUrl = mPlaybackGridInfoItemList.get(position).imgeUrl;
				Drawable drawable = imgCache.get(imgUrl);
				
				TagInfo tag = new TagInfo();
				tag.setPosition(position);
				tag.setUrl(imgUrl);
				
				listItemView.iv_preImg.setTag(tag);
				tag_map.put(position, tag);
				
				if(drawable != null) {
					listItemView.iv_preImg.setImageDrawable(drawable);
				} else {
					listItemView.iv_preImg.setImageDrawable(null);
					loader.loadDrawableByTag(tag, new AsyncImageLoader.ImageCallBack() {
						@Override
						public void obtainImage(TagInfo ret_info) {
							imgCache.put(ret_info.getUrl(), ret_info.getDrawable());
							ImageView tag_view = (ImageView) flie_list.findViewWithTag(tag_map.get(ret_info.getPosition()));
							
							if (tag_view != null) {	
								Drawable drawable = ret_info.getDrawable();
	        					tag_view.setImageDrawable(drawable);						
							}
						}				
					});			
				}

			}

			// 设置起始时间
			String time = str2Time(mPlaybackGridInfoItemList.get(position).time);

			listItemView.tv_startTime.setText(time);

			// Visibility is set both ways on each bind because the cell may be recycled from an
			// item of the other kind.
			if (!mPlaybackGridInfoItemList.get(position).isVideo) {
				listItemView.iv_playImg.setVisibility(View.GONE);
			} else {
				listItemView.iv_playImg.setVisibility(View.VISIBLE);
			}

		if (isDelMode) {
			listItemView.iv_check.setVisibility(View.VISIBLE);
		} else {
			listItemView.iv_check.setVisibility(View.GONE);
		}
		
		// The check drawable follows isSelected even while the box is hidden, so it is already
		// right when delete mode turns on.
		if (mPlaybackGridInfoItemList.get(position).isSelected) {
			listItemView.iv_check.setBackgroundResource(R.drawable.ico_checked);
		} else {
			listItemView.iv_check.setBackgroundResource(R.drawable.ico_checked_not);
		}

		return convertView;  
	}  

	private HashMap<String, Drawable> imgCache;
	private AsyncImageLoader loader;
	private HashMap<Integer, TagInfo> tag_map;
	
	private HashMap<String, Drawable> imgCacheLocal;
	private AsyncLocalImageLoader loaderLocal;
	private HashMap<Integer, TagInfo> tag_mapLocal;

	private Bitmap getDiskBitmap(String pathString) {  
		Bitmap bitmap = null;  
		try {  
			File file = new File(pathString); 
			if (file.exists()) {
				bitmap = BitmapUntil.readBitMap(pathString);	
			}

		} catch (Exception e) {  
			Log.e(TAG, e.toString());
		}  
		return bitmap;  
	} 

	// 020601 --> 02:06:01
	private String str2Time(String str) {
		String hour = str.substring(0, 2);
		String min = str.substring(2, 4);
		String sec = str.substring(4, str.length());
		String time = hour +":" + min + ":" + sec;
		
		return time;
	}
}
