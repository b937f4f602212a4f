/*
 * Builds the rows of a playback list, each with a thumbnail, a play marker shown only for videos,
 * and a timestamp made from the item's date and time fields. getView reuses row holders stored as
 * view tags, then looks up the item's path in an in-memory drawable cache. On a miss it asks the
 * async loader for the image, and the callback caches the result and pushes it to whichever row is
 * still tagged for that position. setListView must be called before any load finishes, because the
 * callback searches that list view.
 */
package com.zalmevik.idc.recoderplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.idc.recoderplayer.loadbitmap.AsyncLocalImageLoader;
import com.zalmevik.idc.recoderplayer.loadbitmap.TagInfo;
import com.zalmevik.snap.playback.PlaybackGridInfoItem;

import java.util.HashMap;
import java.util.List;

public class PlaybackViewAdapter extends BaseAdapter
{
    private final String TAG = "PlaybackViewAdapter";
    
    private Context mContext;
    private LayoutInflater listContainer;
    private List<PlaybackGridInfoItem> mPlaybackItemList;

    private AsyncLocalImageLoader loaderLocal;
    /**
     * Drawables keyed by file path; entries are added only by loader callbacks and never removed
     * here.
     */
    private HashMap<String, Drawable> imgCacheLocal;
    /**
     * Latest TagInfo per list position; rebinding a position replaces its entry, so the callback
     * finds only the row bound most recently.
     */
    private HashMap<Integer, TagInfo> tag_mapLocal;
    private ListView lv_playback;

    public PlaybackViewAdapter(Context context, List<PlaybackGridInfoItem> playbackItemList)
    {
        super();
        mContext = context;
        listContainer = LayoutInflater.from(context);
        mPlaybackItemList = playbackItemList;

        imgCacheLocal = new HashMap<String, Drawable>();
        loaderLocal = new AsyncLocalImageLoader();
        tag_mapLocal = new HashMap<Integer, TagInfo>();
    }
    
    public void setListView(ListView lv)
    {
        this.lv_playback = lv;
    }
    
    @Override
    public int getCount()
    {
        return mPlaybackItemList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mPlaybackItemList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ListItemView listItemView = null;

        // Inflate and look up child views once per row; recycled rows reuse the holder kept in the
        // view's tag.
        if (convertView == null)
        {
            // build view according to name_row.xml
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.name_row, null);

            listItemView.iv_preImg = (ImageView) convertView.findViewById(R.id.iv_preImg);
            listItemView.iv_playImg = (ImageView) convertView.findViewById(R.id.iv_playImg);
            listItemView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(listItemView);
        }
        else
        {
            listItemView = (ListItemView) convertView.getTag();
        }

        listItemView.iv_preImg.setBackgroundResource(R.drawable.test_pic);
        String path = mPlaybackItemList.get(position).path;
        Drawable cachedImage = imgCacheLocal.get(path);

        // A fresh TagInfo for every bind, set as the image view's tag, so a late callback can tell
        // which binding it belongs to.
        final TagInfo info = new TagInfo();

        info.setPosition(position);
        info.setUrl(path);
        listItemView.iv_preImg.setTag(info);
        tag_mapLocal.put(position, info);

        if (cachedImage != null)
        {
            listItemView.iv_preImg.setImageDrawable(cachedImage);
        }
        else
        {
            // Clears the recycled row's old thumbnail so it does not show another item's image
            // while this one loads.
            listItemView.iv_preImg.setImageDrawable(null);
            loaderLocal.loadDrawableByTag(info, new AsyncLocalImageLoader.ImageCallBack1() {

                @Override
                public void obtainImage(TagInfo ret_info)
                {
                    imgCacheLocal.put(ret_info.getUrl(), ret_info.getDrawable());

                    // Looks up the current tag for the returned position; if the row scrolled away
                    // or was rebound, no view matches and the image is only cached.
                    ImageView tag_view = (ImageView) lv_playback.findViewWithTag(tag_mapLocal.get(ret_info.getPosition()));

                    if (tag_view != null)
                    {
                        Drawable drawable = ret_info.getDrawable();
                        tag_view.setImageDrawable(drawable);
                    }
                }
            });
        }

        if (!mPlaybackItemList.get(position).isVideo)
        {
            listItemView.iv_playImg.setVisibility(View.GONE);
        }
        else
        {
            listItemView.iv_playImg.setVisibility(View.VISIBLE);
        }

        // The date is turned into text and the time string appended; str2Time expects the first
        // eight characters to be year, month and day and the next ones hour, minute and second.
        String dateAndTime = String.valueOf(mPlaybackItemList.get(position).date) + mPlaybackItemList.get(position).time;
        listItemView.tv_time.setText(str2Time(dateAndTime));
        return convertView;
    }
    
    /**
     * Fixed-width slicing: characters 0-3 year, 4-5 month, 6-7 day, 8-9 hour, 10-11 minute, and
     * the rest seconds; input shorter than 12 characters throws StringIndexOutOfBoundsException.
     */
    private String str2Time(String str)
    {
        String year = str.substring(0, 4);
        String month = str.substring(4, 6);
        String date = str.substring(6, 8);
        String hour = str.substring(8, 10);
        String min = str.substring(10, 12);
        String sec = str.substring(12, str.length());
        
        StringBuilder sb = new StringBuilder();
        sb.append(year).append("-").append(month).append("-").append(date).append(" ").append(hour).append(":").append(min).append(":").append(sec);
        return sb.toString();
    }

    public final class ListItemView
    { // 自定义控件集合
        public ImageView iv_preImg;
        public ImageView iv_playImg;
        public TextView tv_time;
    }
}
