/*
 * Supplies a list view with one row per camera name, inflating camera_name_list_item and putting
 * the name at each position into its tv_camera_name view. Each row keeps its ListItemView holder
 * in the view tag, so the lookup by id runs only when a row is first inflated.
 */
package com.zalmevik.snap.warning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmevik.snap.R;

import java.util.List;

public class CameraNameViewAdapter extends BaseAdapter {

	private final String TAG = "WarnningViewAdapter";
	private LayoutInflater listContainer;
	private Context context;

	/**
	 * Held by reference, not copied, and read on every getCount and getView call.
	 */
	private List<String> cameraNameList;

	public CameraNameViewAdapter(Context context, List<String> cameraNameList) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.cameraNameList = cameraNameList;
	}

	@Override
	public int getCount() {
		return cameraNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return cameraNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// A null convertView means there is no row to reuse, so one is inflated and its holder
		// stored as the tag; a reused row gives back the holder stored there earlier.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.camera_name_list_item,
					null);
			listItemView.tv_camera_name = (TextView) convertView
					.findViewById(R.id.tv_camera_name);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.tv_camera_name.setText(cameraNameList.get(position));
		return convertView;
	}

	public final class ListItemView {
		public TextView tv_camera_name;
	}

}
