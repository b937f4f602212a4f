/*
 * Supplies rows for a list of plain strings: each row is a TextView inflated from a layout, and
 * rows are reused through a holder kept in the view's tag. A colour flag given at construction
 * decides whether row text is forced to white.
 */
package com.zalmevik.snap.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmevik.snap.R;

public class PopWindowAdapter extends BaseAdapter {
	
	private Context mContext;
	private String[] mItemList;
	private int mTextColor=-1;
	
	public PopWindowAdapter(Context context, String[] itemList, int textcolor) {
		mContext = context;
		mTextColor=textcolor;
		// Cloning the array means later writes to the caller's array do not change what the list
		// shows.
		mItemList = itemList.clone();
	}

	@Override
	public int getCount() {
		return mItemList.length;
	}

	@Override
	public Object getItem(int position) {
		return mItemList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if (convertView == null) {
			holder =new Holder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.cc_pop_window_item, null);
			
			holder.groupItem = (TextView)convertView.findViewById(R.id.tx_pop_window_item);
			
			// Storing the holder on the row lets a recycled convertView skip findViewById on later
			// calls.
			convertView.setTag(holder);
		} else {
			holder=(Holder)convertView.getTag();
		}
		
		holder.groupItem.setText(mItemList[position]);
		// Any value other than -1 switches the row text to white.
		if(mTextColor!=-1){
			holder.groupItem.setTextColor(Color.rgb(255, 255, 255));
		}
		return convertView;
	}
	
	static class Holder{
		TextView groupItem;
	}

}
