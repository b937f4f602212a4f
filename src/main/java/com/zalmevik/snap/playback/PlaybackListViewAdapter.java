/*
 * Drives a list in which each row is one group of playback entries, shown as a date header, a
 * timeline image and a nested grid. getView inflates a fresh row, builds a new
 * PlaybackGridViewAdapter over that row's grid items, and sizes the grid and the timeline line so
 * that every item shows without scrolling. A tap either toggles an item's selection in delete mode
 * or, for a non-remote item, opens RecPlayer with the camera fields, the item path and the whole
 * list. A long press switches the adapter into delete mode and posts a message through the handler
 * from setHandler, so that handler must be set before any long press.
 */
package com.zalmevik.snap.playback;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalmevik.idc.recoderplayer.RecPlayer;
import com.zalmevik.snap.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PlaybackListViewAdapter extends BaseAdapter { 
	 
	private final String TAG = "PlaybackListViewAdapter";

    private  LayoutInflater listContainer;    //视图容器 
    private List<PlaybackListInfoItem> mPlaybackListInfoItemList;
    private Context context;
    private Handler mHandler;
    /**
     * Keyed by the row position written as a decimal string; each getView call replaces the grid
     * adapter stored for that row.
     */
    private HashMap<String, PlaybackGridViewAdapter> adapterMap;
	private boolean isDelMode = false;
	/**
	 * Becomes true once getView is asked for the last position, and setDelMode clears it, so a
	 * caller can tell when a full pass has drawn every row in the new mode.
	 */
	boolean isFlushComplete = false;
    
    public final class ListItemView{                //自定义控件集合
        public ImageView img_line;
        public ImageView img_ball;
        public TextView tv_date;
        public GridView gv_playback;
    } 
    
    public PlaybackListViewAdapter(Context context, List<PlaybackListInfoItem> playbackListInfoItemList) { 
    	this.context = context;
        this.listContainer = LayoutInflater.from(context);    //创建视图容器并设置上下文 
        this.mPlaybackListInfoItemList = playbackListInfoItemList;
        adapterMap = new HashMap<String, PlaybackGridViewAdapter>();
    }
    
    public boolean getDelMode() {
    	return isDelMode;
    }
    
    public void setDelMode(boolean delMode) {
    	isDelMode = delMode;
    	isFlushComplete = false;
    }
    
    /**
     * Only the selection flags change here; rows show the new state once they are redrawn.
     */
    public void checkAll(boolean isCheck) {
    	for(int i=0; i<mPlaybackListInfoItemList.size(); i++) {
    		for(int j=0; j<mPlaybackListInfoItemList.get(i).playbackGridInfoItemList.size(); j++) {
    			mPlaybackListInfoItemList.get(i).playbackGridInfoItemList.get(j).isSelected = isCheck;
    		}
    	}
    }
    
    public void setHandler(Handler handler) {
    	this.mHandler = handler;
    }
    
    /**
     * Only swaps the reference, so the caller has to trigger a refresh afterwards.
     */
    public void setItemList(List<PlaybackListInfoItem> playbackListInfoItemList) {
       	this.mPlaybackListInfoItemList = playbackListInfoItemList;
    }
    
    public int getCount() { 
        return mPlaybackListInfoItemList.size();    //返回数组的长度 
    } 
 
    public Object getItem(int arg0) { 
        return mPlaybackListInfoItemList.get(arg0); 
    } 
 
    public long getItemId(int arg0) { 
        return arg0; 
    } 
 
    public View getView(final int position, View convertView, ViewGroup parent) { 
		// The last row counts as the end of a full pass over the list, even when earlier rows were
		// not requested.
		if(position == (getCount() - 1)) {
			isFlushComplete = true;
		}
    	//自定义视图 
        ListItemView  listItemView = new ListItemView();     
        //获取布局文件视图 
        convertView = listContainer.inflate(R.layout.playback_list_item, null); 
        //获取控件对象 
        listItemView.img_line = (ImageView)convertView.findViewById(R.id.img_line);
        listItemView.img_ball = (ImageView)convertView.findViewById(R.id.img_ball);
        listItemView.tv_date = (TextView)convertView.findViewById(R.id.tv_date);
        listItemView.gv_playback = (GridView)convertView.findViewById(R.id.gv_playback);
        
        Log.w(TAG, "ppppppppppppppppppppppppppppppppp:" + position);
        // convertView is never reused and each call builds a new grid adapter, so every row picks
        // up the current isDelMode and item flags.
        final List<PlaybackGridInfoItem> playbackGridInfoItemList = mPlaybackListInfoItemList.get(position).playbackGridInfoItemList;
        final PlaybackGridViewAdapter playbackGridViewAdapter = new PlaybackGridViewAdapter(context, playbackGridInfoItemList);
        playbackGridViewAdapter.setGridView(listItemView.gv_playback);
        playbackGridViewAdapter.setDelMode(isDelMode);
        listItemView.gv_playback.setAdapter(playbackGridViewAdapter);
        // The header takes its date from the row's first grid item, so each row needs at least one
        // item.
        String date = str2Date(mPlaybackListInfoItemList.get(position).playbackGridInfoItemList.get(0).date);
        listItemView.tv_date.setText(date);
        
        // This has to run after setAdapter, because the sizing reads gridView.getAdapter() and
        // returns early when it is null.
        setListViewHeightBasedOnChildren(listItemView.gv_playback);
        
        int dipValue = 25;
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts 25dp to pixels with rounding; at density 1.5 that gives 37.5 + 0.5 = 38.
        int pxValue = (int) (dipValue * scale + 0.5f);
        
        ViewGroup.LayoutParams layoutParams = listItemView.img_line.getLayoutParams();
        // The timeline spans the header, the grid height just set in pixels by
        // setListViewHeightBasedOnChildren, and a 25dp margin.
        layoutParams.height = listItemView.tv_date.getLayoutParams().height + listItemView.gv_playback.getLayoutParams().height + pxValue;
        listItemView.img_line.setLayoutParams(layoutParams);
        
        final int selectd = position;
        listItemView.gv_playback.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// In delete mode a tap flips the item's flag and refreshes only this row's grid.
				if(isDelMode) {
					if(playbackGridInfoItemList.get(arg2).isSelected) {
						playbackGridInfoItemList.get(arg2).isSelected = false;
					} else {
						playbackGridInfoItemList.get(arg2).isSelected = true;
					}
					playbackGridViewAdapter.notifyDataSetChanged();
				} else {
					// Remote items ignore taps; the two branches below differ only in the isVideo
					// extra.
					if(!mPlaybackListInfoItemList.get(selectd).playbackGridInfoItemList.get(arg2).isRemote) {
						if(mPlaybackListInfoItemList.get(selectd).playbackGridInfoItemList.get(arg2).isVideo) {
							Intent it = new Intent(context, RecPlayer.class);
					    	it.putExtra("camName", mPlaybackListInfoItemList.get(selectd).camName);
		    	        	it.putExtra("camId", mPlaybackListInfoItemList.get(selectd).camId);
		    	        	it.putExtra("ukey", mPlaybackListInfoItemList.get(selectd).ukey);
		    	        	it.putExtra("owner", mPlaybackListInfoItemList.get(selectd).owner);
					    	it.putExtra("isVideo", true);
					    	it.putExtra("path", mPlaybackListInfoItemList.get(selectd).playbackGridInfoItemList.get(arg2).path);
					    	// The cast needs the list to be an ArrayList whose elements are
					    	// Parcelable, or it throws ClassCastException.
					    	it.putParcelableArrayListExtra("playbackList", (ArrayList<? extends Parcelable>) mPlaybackListInfoItemList);
							context.startActivity(it);
						} else {
							Intent it = new Intent(context, RecPlayer.class);
					    	it.putExtra("camName", mPlaybackListInfoItemList.get(selectd).camName);
		    	        	it.putExtra("camId", mPlaybackListInfoItemList.get(selectd).camId);
		    	        	it.putExtra("ukey", mPlaybackListInfoItemList.get(selectd).ukey);
		    	        	it.putExtra("owner", mPlaybackListInfoItemList.get(selectd).owner);
					    	it.putExtra("isVideo", false);
		            		it.putExtra("path", mPlaybackListInfoItemList.get(selectd).playbackGridInfoItemList.get(arg2).path);
					    	it.putParcelableArrayListExtra("playbackList", (ArrayList<? extends Parcelable>) mPlaybackListInfoItemList);
							context.startActivity(it);
						}
					}
				}
			}
        });

        listItemView.gv_playback.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The adapter-wide flag is set, but only this row's grid is redrawn right away;
				// other rows pick up the mode when they are rebuilt. Returning false leaves the
				// long press unconsumed.
				isDelMode = true;
				mHandler.sendEmptyMessage(PlaybackLocalFragment.MSG_PLAYBACK_Selected);
				playbackGridViewAdapter.setDelMode(true);
				playbackGridViewAdapter.notifyDataSetChanged();
				return false;
			}
        });
        adapterMap.put(position+"", playbackGridViewAdapter);
        convertView.setTag(listItemView);
        return convertView; 
    }
    
    /**
     * 自定义方法，根据item的数量来计算GridView高度
     *
     */
    private void setListViewHeightBasedOnChildren(GridView gridView) { 
        // 获取GridView对应的Adapter 
        ListAdapter listAdapter = gridView.getAdapter(); 
        if (listAdapter == null) {
            return; 
        } 
        int totalHeight = 0; 
        // Assumes two columns, so the row count is the item count divided by 2, rounded up; for
        // example, 5 items gives 2 + 1 = 3 rows.
        int netItemNums = listAdapter.getCount() / 2; 
        if (listAdapter.getCount() % 2 != 0 ) {
             netItemNums ++; 
        } 
        for (int i = 0; i < netItemNums; i++) { 
            // Measures the views for the first netItemNums items, one per grid row, with
            // unspecified (0) measure specs, and adds up their heights.
            View listItem = listAdapter.getView(i, null, gridView); 
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        } 
 
        ViewGroup.LayoutParams params = gridView.getLayoutParams(); 
        Log.i(TAG, "android.os.Build.VERSION.SDK_INT================" + Build.VERSION.SDK_INT);
        // GridView.getVerticalSpacing exists only from API 16, so older devices assume 13dp of
        // spacing. For example, with 3 rows of 100px at density 2 this gives 300 + 26 × 2 + 8 =
        // 360.
        if(android.os.Build.VERSION.SDK_INT < 16) {
        	DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float density = dm.density;
        	params.height = totalHeight + (int)(13 * density) * (netItemNums - 1) + 8;
        } else {
        	params.height = totalHeight + gridView.getVerticalSpacing() * (netItemNums - 1) + 8;
        }
        // params.height最后得到整个GridView完整显示需要的高度 
        gridView.setLayoutParams(params); 
    } 
    
    /**
     * Expects four year digits, then two month digits, then the day. Text shorter than six
     * characters makes substring throw.
     */
    private String str2Date(String str) {
    	String year = str.substring(0, 4);
    	String month = str.substring(4, 6);
    	String day = str.substring(6, str.length());
    	String date = year + "年" + month + "月" + day + "日";
    	
    	Calendar c = Calendar.getInstance(); 
        String y = formedDateInt(c.get(Calendar.YEAR)); 
        String m = formedDateInt(c.get(Calendar.MONTH) + 1); 
        String d = formedDateInt(c.get(Calendar.DATE)); 
        // Today's parts are zero-padded by formedDateInt, so the stored month and day must be
        // two-digit strings for "今天" or the same-year match to hit. Otherwise the year is shown
        // only when it differs from the current year.
        if(y.equals(year) && m.equals(month) && d.equals(day)) {
        	return "今天";
        } else if(y.equals(year)) {
        	date = month + "月" + day + "日";
        } else {
        	date = year + "年" + month + "月" + day + "日";
        }
        return date;
    }	
    
    /**
     * Pads values below 10 to two digits: 7 becomes "07", while 12 stays "12".
     */
    private static String formedDateInt(int arg) { 
        if (arg < 10) { 
            return "0" + arg; 
        } 
        return String.valueOf(arg); 
    } 
}
