/*
 * Loads images by URL with a soft-reference cache: a hit returns at once; a miss starts a download
 * thread and returns null, and the result comes back through a Handler that caches it and calls
 * the callback.
 */
package com.zalmevik.snap.playback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步加载网络图片
 */
public class AsyncImageLoader {

	// 软引用
	public HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	// 回调接口
	public interface ImageCallBack {
		public void obtainImage(TagInfo data);
	}

	/**
	 * Returns a cached drawable at once, or null and delivers it later through the callback on the
	 * calling thread's Looper.
	 */
	public Drawable loadDrawableByTag(final TagInfo tag, final ImageCallBack callback) {
		// A reference the collector has cleared falls through to a new download.
		if (imageCache.containsKey(tag.getUrl())) {
			Drawable drawable = imageCache.get(tag.getUrl()).get();
			if (drawable != null) {
				return drawable;
			}
		}
		// A Handler built without a Looper argument binds to the calling thread and throws if that
		// thread has none.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				TagInfo data1 = (TagInfo) message.obj;
				if (data1.drawable != null) {
					// Failed downloads are not cached, so a later call retries; the callback still
					// gets the tag, with a null drawable.
					imageCache.put(data1.url, new SoftReference<Drawable>(data1.drawable));
				}
				callback.obtainImage(data1);
			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = BitmapUntil.getNetPic(tag.getUrl());
				tag.setDrawable(bitmap == null ? null : new BitmapDrawable(bitmap));
				handler.sendMessage(handler.obtainMessage(0, tag));
			}
		}).start();

		return null;
	}
}
