/*
 * List adapter for device rows, each showing a MyDeviceInfo's name and ID with a ToggleButton. The
 * constructor and setNameList copy the given entries into the adapter's own list, but the entry
 * objects are shared, so toggling a row writes isOpen on the caller's object. getDevList returns
 * that internal list so the toggled flags can be read back.
 */
package com.zalmevik.snap.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalmevik.snap.R;

import java.util.ArrayList;

public class EditAcAdapter extends BaseAdapter
{
	
	private static final String TAG = "EditAcAdapter";
	private Context mContext;
	private ArrayList<MyDeviceInfo> mDevList = new ArrayList<MyDeviceInfo>();
	
	public EditAcAdapter(Context context , ArrayList<MyDeviceInfo> list)
	{
		mContext = context;
		mDevList.addAll(list);
	}

	@Override
	public int getCount()
	{
		return mDevList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDevList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	

		if (convertView == null)
		{
			// tHolder is a static field shared by every instance of this adapter, and here it
			// serves only as a working reference within one getView call.
			tHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cc_camera_list_edit_item,null);
			tHolder.acName = (TextView) convertView.findViewById(R.id.tx_edit_item_name);
			tHolder.acInfo = (TextView) convertView.findViewById(R.id.tx_edit_item_info);
			tHolder.acToggleBut = (ToggleButton) convertView.findViewById(R.id.tb_edit_item);
			// pos is set only when a row is first inflated, so a recycled row keeps its old value;
			// the listener below uses itemPosition instead.
			tHolder.pos = position;
			convertView.setTag(tHolder);
			
		}
		else
		{
			tHolder = (Holder) convertView.getTag();
			
		}
		
		tHolder.acName.setText(mDevList.get(position).mDevName);
		tHolder.acInfo.setText(mDevList.get(position).mDevID);	
		
		// the row this listener belongs to
		final int itemPosition = position;
		// The listener is replaced on every bind, which ties a recycled button to the row it now
		// shows.
		tHolder.acToggleBut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@SuppressLint({ "NewApi", "ResourceAsColor" })
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if(isChecked)
				{
					Log.i(TAG, "isChecked");
					mDevList.get(itemPosition).isOpen = true;
					
				}
				else
				{
					Log.i(TAG, "is not Checked");
					mDevList.get(itemPosition).isOpen = false;
				}
				
				
			}	
				
		});
		return convertView;
		
	} 
	
	public ArrayList<MyDeviceInfo> getDevList()
	{
		return mDevList;
		
	}
	
	/**
	 * Replaces the contents without notifying the list view, so callers must call
	 * notifyDataSetChanged to redraw.
	 */
	public void setNameList(ArrayList<MyDeviceInfo> list)
	{
		this.mDevList.clear();
		this.mDevList.addAll(list);	
	}
	
	
	static class Holder
	{
		TextView acName;
		TextView acInfo;
		ToggleButton acToggleBut;
		int pos;
	}
	private static Holder tHolder;
	

}
