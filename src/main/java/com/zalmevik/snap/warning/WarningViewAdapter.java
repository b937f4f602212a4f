/*
 * Adapter that feeds a ListView of warning records. Each row shows a camera name, content, time, a
 * read marker and a type label whose text and color come from the record's type code. Rows are
 * recycled through a holder kept in each view's tag, so child views are looked up only once per
 * inflated row. A delete-mode flag, set from outside before notifyDataSetChanged, swaps the type
 * label for a check icon that mirrors each record's isSelected flag. The list can be replaced with
 * setItemList, after which the caller triggers the redraw.
 */
package com.zalmevik.snap.warning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.snap.R;

import java.util.List;

public class WarningViewAdapter extends BaseAdapter
{
    /**
     * Holder for one row's child views, cached in the row's tag so recycled rows skip
     * findViewById.
     */
    public final class ListItemView
    { // 自定义控件集合
        public TextView tv_camera_name;
        public ImageView iv_news_sign;
        public TextView tv_warnning_content;
        public TextView tv_warnning_time;
        public ImageView iv_check;
        public TextView tv_warnning_type;
    }

    private final String TAG = "WarnningViewAdapter";
    private LayoutInflater listContainer; // 视图容器
                                          
    /**
     * Read directly by getCount, getItem and getView with no null check, so it must hold a list
     * whenever the ListView asks for rows.
     */
    private List<WarningInfoItem> mWarnningInfoItemList;

    /**
     * Read on every getView, so a change shows only after the owner calls notifyDataSetChanged.
     */
    private boolean isDelMode = false;

    private Context context;

    public boolean getDelMode()
    {
        return isDelMode;
    }

    public void setDelMode(boolean isDelMode)
    {
        this.isDelMode = isDelMode;
    }

    public WarningViewAdapter(Context context, List<WarningInfoItem> warningInfoItemList)
    {
        this.context = context;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        mWarnningInfoItemList = warningInfoItemList;
    }

    /**
     * Swaps the backing list without notifying; the caller must call notifyDataSetChanged for the
     * ListView to redraw.
     */
    public void setItemList(List<WarningInfoItem> warningInfoItemList)
    {
        mWarnningInfoItemList = warningInfoItemList;
    }

    @Override
    public int getCount()
    {
        return mWarnningInfoItemList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mWarnningInfoItemList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the row index, so it changes when rows are added or removed ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ListItemView listItemView;
        // A null convertView means no recycled row is available: inflate one, look up its children
        // once and park them in the tag. Otherwise the holder is taken back from the tag.
        if (convertView == null)
        {
            // 获取list_item布局文件的视图
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.warnning_list_item, null);
            // 获取控件对象
            listItemView.iv_news_sign = (ImageView) convertView.findViewById(R.id.iv_news_sign);
            listItemView.tv_camera_name = (TextView) convertView.findViewById(R.id.tv_camera_name);
            listItemView.tv_warnning_content = (TextView) convertView.findViewById(R.id.tv_warnning_content);
            listItemView.tv_warnning_time = (TextView) convertView.findViewById(R.id.tv_warnning_time);
            listItemView.tv_warnning_type = (TextView) convertView.findViewById(R.id.tv_warnning_type);
            listItemView.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else
        {
            listItemView = (ListItemView) convertView.getTag();
        }

        // 设置文字和图片
        listItemView.tv_camera_name.setText(mWarnningInfoItemList.get(position).cameraName);
        listItemView.tv_warnning_content.setText(mWarnningInfoItemList.get(position).warnningContent);
        listItemView.tv_warnning_time.setText(mWarnningInfoItemList.get(position).warnningTime);

        String warningTypeStr = warningType2Str(mWarnningInfoItemList.get(position).warnningType);
        listItemView.tv_warnning_type.setText(warningTypeStr);
        setWarningTypeColor(listItemView.tv_warnning_type, warningType2Str(mWarnningInfoItemList.get(position).warnningType));

        // INVISIBLE rather than GONE keeps the marker's space in the layout for read rows.
        if (mWarnningInfoItemList.get(position).isRead)
        {
            listItemView.iv_news_sign.setVisibility(View.INVISIBLE);
        } else
        {
            listItemView.iv_news_sign.setVisibility(View.VISIBLE);
        }

        // Both branches set both views explicitly because a recycled row still carries the
        // visibility left by the position it showed before.
        if (isDelMode)
        {
            listItemView.tv_warnning_type.setVisibility(View.GONE);
            listItemView.iv_check.setVisibility(View.VISIBLE);
        } else
        {
            listItemView.iv_check.setVisibility(View.GONE);
            listItemView.tv_warnning_type.setVisibility(View.VISIBLE);
        }

        // The check icon's background is set even outside delete mode, where it is hidden, so it
        // is already correct when delete mode turns on.
        if (mWarnningInfoItemList.get(position).isSelected)
        {
            listItemView.iv_check.setBackgroundResource(R.drawable.ico_checked);
        } else
        {
            listItemView.iv_check.setBackgroundResource(R.drawable.ico_checked_not);
        }

        return convertView;
    }

    /**
     * Maps codes "1" through "4" to four fixed labels. Any other non-null code, for example "7" or
     * "", gets the same label as "1". A null code is returned unchanged as null.
     */
    private String warningType2Str(String warningType)
    {
        String warningStr = warningType;
        if (warningType == null)
            return warningStr;

        if (warningType.equals("1"))
        {
            warningStr = "蓝色告警";
        } else if (warningType.equals("2"))
        {
            warningStr = "黄色告警";
        } else if (warningType.equals("3"))
        {
            warningStr = "橙色告警";
        } else if (warningType.equals("4"))
        {
            warningStr = "红色告警";
        }  else
        {
            warningStr = "蓝色告警";
        }
        return warningStr;
    }
    
    /**
     * Chooses the color by matching the same four labels that warningType2Str produces, so the two
     * methods must change together. The "4" label gets red_warnning, "3" orange_warnning, "2"
     * yellow_warnning, and the "1" label, any other text or null fall back to blue_warnning.
     */
    private void setWarningTypeColor(TextView tv_type, String warningTypeStr){
     if ("红色告警".equals(warningTypeStr))
          tv_type.setTextColor(context.getResources().getColor(R.color.red_warnning));
        else if ("橙色告警".equals(warningTypeStr))
            tv_type.setTextColor(context.getResources().getColor(R.color.orange_warnning));
        else if ("黄色告警".equals(warningTypeStr))
            tv_type.setTextColor(context.getResources().getColor(R.color.yellow_warnning));
        else if ("蓝色告警".equals(warningTypeStr))
            tv_type.setTextColor(context.getResources().getColor(R.color.blue_warnning));
     else 
         tv_type.setTextColor(context.getResources().getColor(R.color.blue_warnning));
    }

}
