/*
 * Shows a dialog holding a grid of pictures taken from the list that UpdateUserInfoActivity
 * supplies, and reports the tapped entry back through a Handler. onCreate sets the layout and
 * wires the click listener, then reads the shared list; if it is null or empty, no adapter is set
 * and the grid stays blank. The inner adapter first puts a default face in each cell, then swaps
 * in the image for that cell's URL from its cache or from an asynchronous load. A click sends the
 * chosen item with MSG_UpdateUserInfo_SelectPicId and dismisses the dialog.
 */
package com.zalmevik.snap.hicloud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalmevik.snap.R;
import com.zalmevik.snap.playback.AsyncImageLoader;
import com.zalmevik.snap.playback.BitmapUntil;
import com.zalmevik.snap.playback.TagInfo;

import java.util.HashMap;
import java.util.List;

public class CustomerPicDialog extends Dialog{

    private GridView gv_custome_pic;

    private List<CustomerPicInfoItem> mCustomerPicInfoItemList;

    private CustomerPicGridViewAdapter mCustomerPicGridViewAdapter;

    private Handler mResultHandler;

    private CustomerPicInfoItem mmCustomerPicInfoItem;

    private Context mContext;

    private final String TAG = "AuthorizeDialog";
    

    public CustomerPicDialog(Context context, int theme, Handler ResultHandler) {
        super(context, theme);
        this.mResultHandler = ResultHandler;
        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.customer_pic_dialog);

        findViewsById();

        // The click listener set in findViewsById reads this field. With a null or empty list,
        // onCreate returns before any adapter is set, so the grid has no cells to click.
        mCustomerPicInfoItemList = UpdateUserInfoActivity.getCustomerPicInfoItemList();
        if (mCustomerPicInfoItemList == null || mCustomerPicInfoItemList.size() <= 0)
            return;



        this.mCustomerPicGridViewAdapter = new CustomerPicGridViewAdapter(mContext);
        gv_custome_pic.setAdapter(mCustomerPicGridViewAdapter);



    }

    private void findViewsById() {

        this.gv_custome_pic = (GridView) findViewById(R.id.gv_custome_pic);
        
     
        
        gv_custome_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the same list whose size the adapter reports as its count,
                // so it stays in range.
                mmCustomerPicInfoItem = mCustomerPicInfoItemList.get(position);
                sendMessage(mResultHandler, UpdateUserInfoActivity.MSG_UpdateUserInfo_SelectPicId, mmCustomerPicInfoItem);
                dismiss();
            }
        });

    }
    
    public class CustomerPicGridViewAdapter extends BaseAdapter{
        
        private final String TAG = "CustomerPicGridViewAdapter";
        
        private LayoutInflater listContainer;
        
        private AsyncImageLoader loader;
        
        private HashMap<String, Drawable> imgCache;
        
        /**
         * Keeps the most recent TagInfo put on a view for each position, so the load callback can
         * look up the view that currently shows that position.
         */
        private HashMap<Integer, TagInfo> tag_map;
        
        
    public CustomerPicGridViewAdapter(Context context) {
        listContainer = LayoutInflater.from(context);
        imgCache = new HashMap<String, Drawable>();
        loader = new AsyncImageLoader();
        tag_map = new HashMap<Integer, TagInfo>();
    }

        public int getCount() {
            return mCustomerPicInfoItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCustomerPicInfoItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        public final class ListItemView{

            public ImageView iv_customer_pic;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            ListItemView listItemView = null;
            if (convertView == null) {
                listItemView = new ListItemView();
                //获取list_item布局文件的视图   
                convertView = listContainer.inflate(R.layout.customer_pic_grid_item, null);
                //获取控件对象
                listItemView.iv_customer_pic = (ImageView)convertView.findViewById(R.id.iv_customer_pic);
              
            }else {
                // A recycled view always carries its holder, because every call sets the holder as
                // the view's tag below.
                listItemView = (ListItemView)convertView.getTag(); 
            }
            
            convertView.setTag(listItemView);
        
            
            // The default face is drawn before any lookup, so a recycled cell does not keep the
            // previous position's picture while its own image loads.
            BitmapDrawable default_face_draw = (BitmapDrawable)mContext.getResources().getDrawable(R.drawable.default_face);
            Bitmap default_face_bitmap = default_face_draw.getBitmap();

            listItemView.iv_customer_pic.setImageBitmap(BitmapUntil.getRoundedCornerBitmap(default_face_bitmap));
            
            String imgUrl = mCustomerPicInfoItemList.get(position).picUrl;
            Drawable drawable = imgCache.get(imgUrl);
            
            // A new TagInfo is made on every call and replaces the map entry for this position.
            // The callback then finds only a view whose tag matches the latest one recorded for
            // the loaded position.
            TagInfo tag = new TagInfo();
            
            tag.setPosition(position);
            tag.setUrl(imgUrl);
            listItemView.iv_customer_pic.setTag(tag);
            tag_map.put(position, tag);
            
            if(drawable != null){
                BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                listItemView.iv_customer_pic.setImageBitmap(BitmapUntil.getRoundedCornerBitmap(bitmap));
            }else{
                // On a cache miss the loader fetches the image by tag. The callback runs later,
                // when the view may already show a different position.
                loader.loadDrawableByTag(tag, new AsyncImageLoader.ImageCallBack() {
                    
                    @Override
                    public void obtainImage(TagInfo ret_info) {
                        // The result is cached by URL before the view lookup, so a later getView
                        // for the same URL uses it even when no matching view is found now.
                        imgCache.put(ret_info.getUrl(), ret_info.getDrawable());
                        ImageView tag_view =(ImageView)gv_custome_pic.findViewWithTag(tag_map.get(ret_info.getPosition()));
                        if(tag_view != null){
                            Drawable drawable = ret_info.getDrawable();
                            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            tag_view.setImageBitmap(BitmapUntil.getRoundedCornerBitmap(bitmap));
                        }
                    }
                });
            }    
            
            return convertView;
        }
        
    }
    
    
    /**
     * Nothing is sent when the handler is null. With null content only the code is sent:
     * sendMessage(h, X, null) becomes h.sendEmptyMessage(X), and the Message built above is
     * dropped.
     */
    private void sendMessage(Handler handler, int type, Object content) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = type;
            msg.obj = content;
            if (content != null)
                handler.sendMessage(msg);
            else
                handler.sendEmptyMessage(type);
        }
    }



}
