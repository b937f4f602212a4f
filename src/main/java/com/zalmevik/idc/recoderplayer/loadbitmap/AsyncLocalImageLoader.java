/*
 * Loads image drawables from local files off the UI thread and keeps soft-referenced results in a
 * map keyed by path. loadDrawableByTag returns a cached drawable at once when one is still held.
 * Otherwise it starts a worker thread that decodes the file through getDrawableIntoTag and posts
 * the filled TagInfo back to a handler, which caches it and hands it to the callback. A video file
 * is represented by a JPEG of the same base name in a thumbnail folder beside it.
 */
package com.zalmevik.idc.recoderplayer.loadbitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncLocalImageLoader {
	/**
	 * When true, lookups skip the cache and still images decode with 600, 300 instead of 153, 86;
	 * results are still written to the cache.
	 */
	private boolean mIsCameraPicType = false;
	/**
	 * Soft references can be cleared under memory pressure, so a present key may still yield null
	 * and force a reload.
	 */
	public HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public void setCameraPicLoadType(boolean type){
		mIsCameraPicType = type;
	}
	/**
	 * Returns null whenever a load is needed; the caller then receives the image later through
	 * callback.obtainImage.
	 */
	public Drawable loadDrawableByTag(final TagInfo tag,
			final ImageCallBack1 callback) {
		if (imageCache.containsKey(tag.getUrl())&&!mIsCameraPicType) {
			SoftReference<Drawable> softReference = imageCache.get(tag
					.getUrl());
			final Drawable drawable1 = softReference.get();
			if (drawable1 != null) {
				return drawable1;
			}
		}
		// The handler binds to the calling thread's Looper, so this method must be called on a
		// Looper thread, and the cache write and callback both run back on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TagInfo info = (TagInfo) msg.obj;
				imageCache.put(info.url,
						new SoftReference<Drawable>(info.drawable));
				callback.obtainImage(info);
				super.handleMessage(msg);
			}
		};
		new Thread(new Runnable() {
			public void run() {
				TagInfo info = getDrawableIntoTag(tag);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		}).start();
		return null;
	}

	public TagInfo getDrawableIntoTag(TagInfo info) {
		Drawable drawable = null;
		try {
			drawable = getDiskDrawable(info.getUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed or missing decode leaves a null drawable in the tag, which is still delivered
		// and cached.
		info.setDrawable(drawable);
		return info;
	}

	private Drawable getDiskDrawable(String pathString) {
		Bitmap bitmap = null;
		Drawable drawable = null;
		try {
			File file = new File(pathString);
			if (file.exists()) {
				if (isVideo(pathString)) {
					String videoName = file.getName();
					// For clip.mp4 this builds parent/thumbnail/clip.jpg; for a.b.mp4 everything
					// after the first dot is replaced, giving a.jpg.
					String thumbnailPath = file.getParent() + File.separator
							+ "thumbnail" + File.separator
							+ videoName.substring(0, videoName.indexOf(".") + 1)
							+"jpg";
					File thumbnail = new File(thumbnailPath);
					if (thumbnail.exists()) {
						bitmap = BitmapUntil.decodeSampledBitmapFromSd(
								thumbnailPath, 153, 86);
					}

					Log.i("aaaaaaaaaa",  "thumbnailPath:"+thumbnailPath);
				} else {
					if(!mIsCameraPicType){
						bitmap = BitmapUntil.decodeSampledBitmapFromSd(
								pathString, 153, 86);
					}else{
						bitmap = BitmapUntil.decodeSampledBitmapFromSd(
								pathString, 600, 300);
					}
					Log.i("aaaaaaaaaa", "picture bitmap:" + bitmap.getByteCount());
				}
				// The drawable stays null when the file or thumbnail is absent or no bitmap was
				// produced; any exception also ends with null rather than an error.
				if (bitmap != null) drawable = new BitmapDrawable(bitmap);
			}
		} catch (Exception e) {

		}
		return drawable;
	}

	private boolean isVideo(String path) {
		// Only the last three characters are compared, case-sensitively, so a name ending in MP4
		// is decoded as a still image.
		return path.substring(path.length() - 3, path.length()).equals("mp4");
	}

	// 引入回调接口
	public interface ImageCallBack1 {
		public void obtainImage(TagInfo info);
	}
}
