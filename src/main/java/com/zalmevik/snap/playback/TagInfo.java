/*
 * Mutable holder tying a list position and an image URL to the Drawable loaded for it; position is
 * package-private, while url and drawable are public as well as reachable through setters.
 */
package com.zalmevik.snap.playback;

import android.graphics.drawable.Drawable;

/**
 * 图片加载标签：列表位置、图片地址和加载到的图片
 */
public class TagInfo {
	int position;
	public String url;
	public Drawable drawable;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
