/*
 * One camera together with its playback grid items, passed as a Parcelable; the item list is
 * written after the scalar fields and read back in the same order.
 */
package com.zalmevik.snap.playback;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PlaybackListInfoItem implements Parcelable {

	public String camName;
	public String camId;
	public String ukey;
	public String owner;
	public long level;

	public List<PlaybackGridInfoItem> playbackGridInfoItemList;
	
	public PlaybackListInfoItem() {
		// Starts with an empty list so callers can add items without a null check.
		playbackGridInfoItemList = new ArrayList<PlaybackGridInfoItem>();
	}
	
	public PlaybackListInfoItem(Parcel source) {
		playbackGridInfoItemList = new ArrayList<PlaybackGridInfoItem>();
		
		camName = source.readString();
		camId = source.readString();
		ukey = source.readString();
		owner = source.readString();
		level = source.readLong();
		
		// readList appends into the freshly made empty list and uses PlaybackGridInfoItem's class
		// loader to rebuild each element through its CREATOR.
		source.readList(playbackGridInfoItemList, PlaybackGridInfoItem.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(camName);
		dest.writeString(camId);
		dest.writeString(ukey);
		dest.writeString(owner);
		dest.writeLong(level);
		// writeList writes each element by its own type, so every element must be something a
		// Parcel can write, such as PlaybackGridInfoItem.
		dest.writeList(playbackGridInfoItemList);

	}

	public static final Parcelable.Creator<PlaybackListInfoItem> CREATOR = new Parcelable.Creator<PlaybackListInfoItem>() {

		@Override
		public PlaybackListInfoItem[] newArray(int size) {
			return new PlaybackListInfoItem[size];
		}

		@Override
		public PlaybackListInfoItem createFromParcel(Parcel source) {
			return new PlaybackListInfoItem(source);
		}
	};
}
