/*
 * Feeds a ListView with one row per user, showing the nickname, a rounded avatar and a check icon.
 * getView reuses rows through a ListItemView holder kept in each row's tag and first shows a
 * rounded default face. It then takes the avatar from an in-memory cache keyed by picture URL, or
 * asks AsyncImageLoader to fetch it. The fetch callback finds the row again through the TagInfo
 * set on the avatar view and searches user_list, so setListView must be called before any image
 * arrives.
 */
package com.zalmevik.snap.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.snap.R;
import com.zalmevik.snap.playback.AsyncImageLoader;
import com.zalmevik.snap.playback.BitmapUntil;
import com.zalmevik.snap.playback.TagInfo;

import java.util.HashMap;
import java.util.List;

public class AccreditUserAdapter extends BaseAdapter {

	private final String TAG = "AccreditUserAdapter";
	
	private Context context;
	private ListView user_list;
    private List<AccreditUserInfoItem> mAccreditUserInfoItemList;
    private LayoutInflater listContainer;   // 视图容器
    private HashMap<String,Drawable> imgCache;
    private AsyncImageLoader loader;
    /**
     * Holds the newest TagInfo for each position; every bind replaces the entry, and the load
     * callback looks the tag up by the finished position before searching the list for a view
     * tagged with it.
     */
    private HashMap<Integer, TagInfo> tag_map;
    private boolean isDelMode = false;
    
    public AccreditUserAdapter(Context context, List<AccreditUserInfoItem> list){
        this.context = context;
        imgCache = new HashMap<String, Drawable>();
    	loader = new AsyncImageLoader();
    	tag_map = new HashMap<Integer, TagInfo>();
    	mAccreditUserInfoItemList = list;  
        listContainer = LayoutInflater.from(context);
    }
    
    public void setListView(ListView view){
    	user_list = view;
    }
	
	public boolean getDelMode() {
		return isDelMode;
	}

	public void setDelMode(boolean isDelMode) {
		this.isDelMode = isDelMode;
	}

	/**
	 * Only swaps the reference; the ListView redraws after notifyDataSetChanged is called.
	 */
	public void setItemList(List<AccreditUserInfoItem> list){
		mAccreditUserInfoItemList = list;
	}
	
	@Override
	public int getCount() {
		return mAccreditUserInfoItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAccreditUserInfoItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
        // A null convertView means no recycled row, so the layout is inflated and its three child
        // views are cached in the holder, which lets later binds skip findViewById.
        if (convertView == null) {
            listItemView = new ListItemView();
             // 获取list_item布局文件的视图
            convertView = listContainer.inflate(R.layout.accredit_user_list_item, null);
            
            listItemView.iv_user_pic = (ImageView)convertView.findViewById(R.id.iv_user_pic);
            listItemView.tv_user_name = (TextView)convertView.findViewById(R.id.tv_user_name);
            listItemView.iv_delete = (ImageView)convertView.findViewById(R.id.iv_delete);
           
            convertView.setTag(listItemView);
        }else {    
            listItemView = (ListItemView)convertView.getTag();    
        }  
        
        listItemView.tv_user_name.setText(mAccreditUserInfoItemList.get(position).nickName);
        
        //设置加载默认图像
        BitmapDrawable default_face_draw = (BitmapDrawable) context.getResources().getDrawable(R.drawable.default_face);
		Bitmap default_face_bitmap = default_face_draw.getBitmap();
		listItemView.iv_user_pic.setImageBitmap(BitmapUntil.getRoundedCornerBitmap(default_face_bitmap));
		
        final String imgUrl = mAccreditUserInfoItemList.get(position).picUrl;
    	Drawable drawable = imgCache.get(imgUrl);
        // A fresh tag is made on every bind and becomes both the avatar view's tag and the tag_map
        // entry for this position.
        TagInfo tag = new TagInfo();
        tag.setPosition(position);
        tag.setUrl(imgUrl);
        listItemView.iv_user_pic.setTag(tag);
        tag_map.put(position, tag);
        // On a cache hit the avatar is drawn at once; the cast assumes cached drawables are
        // BitmapDrawable.
        if (drawable != null) { 
        	BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
    		Bitmap bitmap = bitmapDrawable.getBitmap();
    		listItemView.iv_user_pic.setImageBitmap(BitmapUntil.getRoundedCornerBitmap(bitmap));
        }
        else
        	loader.loadDrawableByTag(tag,new AsyncImageLoader.ImageCallBack(){
				// The drawable is cached by URL even if no row still shows it, so the next bind of
				// that URL is a cache hit.
				public void obtainImage(TagInfo ret_info) {
					imgCache.put(ret_info.getUrl(),ret_info.getDrawable());
                    ImageView tag_view = (ImageView)user_list.findViewWithTag(tag_map.get(ret_info.getPosition()));
                    // The search returns null when no row in the list carries that tag any more,
                    // for example after scrolling away, and then nothing is drawn.
                    if(tag_view!=null){
                    	Drawable drawable = ret_info.getDrawable();
                		BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                		Bitmap bitmap = bitmapDrawable.getBitmap();
                		tag_view.setImageBitmap(BitmapUntil.getRoundedCornerBitmap(bitmap));
                    }
				}
        	});
        
        // Both branches set visibility because recycled rows keep whatever state their last bind
        // left.
        if (isDelMode)
        	listItemView.iv_delete.setVisibility(ImageView.VISIBLE);
        else
        	listItemView.iv_delete.setVisibility(ImageView.GONE);
        
        if ( mAccreditUserInfoItemList.get(position).isSelected )
		    listItemView.iv_delete.setBackgroundResource(R.drawable.ico_checked);
		else 
			listItemView.iv_delete.setBackgroundResource(R.drawable.ico_checked_not);
						
		return convertView;
	}
	
	public final class ListItemView{   
        public ImageView iv_user_pic;
        public TextView  tv_user_name; 
        public ImageView iv_delete;
    }

}
