/*
 * One playback entry, either a local file or a remote recording, that can be passed between
 * components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so adding or moving a field means changing both together.
 */
package com.zalmevik.snap.playback;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaybackGridInfoItem implements Parcelable{

	public boolean isRemote;
	public String fileName;
	public String path;
	public String date;
	public String time;
	public boolean isVideo;
	public String id;
	public String imgeUrl;
	public boolean isSelected;
	public long level;
	
	public PlaybackGridInfoItem() {
		
	}
	
	public PlaybackGridInfoItem(Parcel source) {
		// Booleans travel as one byte, 1 for true and 0 for false; any nonzero byte reads back as
		// true.
		isRemote = source.readByte() != 0;
		fileName = source.readString();
		path = source.readString();
		date = source.readString();
		time = source.readString();
		isVideo = source.readByte() != 0;
		id = source.readString();
		imgeUrl = source.readString();
		isSelected = source.readByte() != 0;
		level = source.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (isRemote ? 1 : 0));
		dest.writeString(fileName);
		dest.writeString(path);
		dest.writeString(date);
		dest.writeString(time);
		dest.writeByte((byte) (isVideo ? 1 : 0));
		dest.writeString(id);
		dest.writeString(imgeUrl);
		dest.writeByte((byte) (isSelected ? 1 : 0));
		dest.writeLong(level);
	}

	/**
	 * Required by the Parcelable contract; createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<PlaybackGridInfoItem> CREATOR = new Parcelable.Creator<PlaybackGridInfoItem>() {

		@Override
		public PlaybackGridInfoItem[] newArray(int size) {
			return new PlaybackGridInfoItem[size];
		}

		@Override
		public PlaybackGridInfoItem createFromParcel(Parcel source) {
			return new PlaybackGridInfoItem(source);
		}
	};
}
