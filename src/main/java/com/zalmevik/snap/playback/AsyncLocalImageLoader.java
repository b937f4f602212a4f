/*
 * Loads thumbnails of local photos and videos off the calling thread and caches them as soft
 * references keyed by path. loadDrawableByTag returns a cached drawable at once, or else returns
 * null and starts a thread. That thread decodes through getDrawableIntoTag and getDiskDrawable,
 * then posts the TagInfo to a Handler, which caches the drawable and calls back. Camera-picture
 * mode skips the cache lookup and decodes at a larger size.
 */
package com.zalmevik.snap.playback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步加载本地图片
 */
public class AsyncLocalImageLoader {

	// 软引用
	public HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * When true, the cache is not read, but results are still stored in it.
	 */
	private boolean mIsCameraPicType = false;

	// 回调接口
	public interface ImageCallBack1 {
		public void obtainImage(TagInfo data);
	}

	public void setCameraPicLoadType(boolean type) {
		mIsCameraPicType = type;
	}

	/**
	 * The Handler is created inside this method, so it is bound to the caller's Looper. The caller
	 * must therefore be a Looper thread such as the UI thread, and callbacks run there.
	 */
	public Drawable loadDrawableByTag(final TagInfo tag,
			final ImageCallBack1 callback) {
		// 如果软引用中取出的值不为空
		if (imageCache.containsKey(tag.getUrl()) && (!mIsCameraPicType)) {
			SoftReference<Drawable> softReference = imageCache.get(tag.getUrl());
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// 创建一个匿名内部类 Handler
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				TagInfo data1 = (TagInfo) message.obj;
				// 将新加载的图片放入软引用
				imageCache.put(data1.url, new SoftReference<Drawable>(data1.drawable));
				callback.obtainImage(data1);
				super.handleMessage(message);
			};
		};

		new Thread(new Runnable() {

			@Override
			public void run() {

				// 执行加载图片操作
				// 本地路径
				TagInfo data = getDrawableIntoTag(tag);
				Message message = new Message();
				message.what = 0;
				message.obj = data;
				// 发送消息
				handler.sendMessage(message);
			}
		}).start();

		return null;
	}

	/**
	 * 
	 * 方法名字 ：getDrawableIntoTag 功能说明 ：本地路径封装 TagInfo
	 */
	public TagInfo getDrawableIntoTag(TagInfo sTagInfo) {

		Drawable drawable = null;
		try {
			// Any failure leaves the drawable null, which is still passed to the callback.
			drawable = getDiskDrawable(sTagInfo.getUrl());
		} catch (Exception e) {

			e.printStackTrace();
		}
		sTagInfo.setDrawable(drawable);
		return sTagInfo;
	}

	/**
	 * 
	 * 方法名字 ：getDiskDrawable 功能说明 ：获取drawable
	 */
	private Drawable getDiskDrawable(String sUrl) {

		Bitmap bitmap = null;
		Drawable drawable = null;
		try {
			// 照片本地路径
			File file = new File(sUrl);
			if (file.exists()) {
				// Video thumbnails live in a sibling folder, found by the text up to the first dot
				// plus "jpg". For example, /a/clip.mp4 becomes /a/thumbnail/clip.jpg.
				if (isVideo(sUrl)) {
					String fileName = file.getName();
					String thumbnailUrl = file.getParent() + File.separator
							+ "thumbnail" + File.separator
							+ fileName.substring(0, fileName.indexOf(".") + 1)
							+ "jpg";
					File thumbnail = new File(thumbnailUrl);
					if (thumbnail.exists()) {

						bitmap = BitmapUntil.decodeSampledBitmapFromSd(thumbnailUrl, 153, 86);
					}
				} else {
					if (!mIsCameraPicType) {
						bitmap = BitmapUntil.decodeSampledBitmapFromSd(sUrl, 153, 86);
					} else {
						// Camera pictures are decoded for a 600x300 target instead of the 153x86
						// thumbnail size.
						bitmap = BitmapUntil.decodeSampledBitmapFromSd(sUrl, 600, 300);
						Log.i("aaaaaaaaaa", "picture bitmap:"+sUrl.substring(Math.min(45, sUrl.length())));
					}
				}
				if (bitmap != null) drawable = new BitmapDrawable(bitmap);
			}
		} catch (Exception e) {
		}

		return drawable;
	}

	private boolean isVideo(String path) {
		String str = "";
		// Only the last three characters are compared, case-sensitively, so a ".MP4" file is
		// decoded as an image. A path shorter than three characters throws, and getDiskDrawable
		// catches that and returns null.
		str = path.substring(path.length() - 3, path.length());
		if (str.equals("mp4")) {
			return true;
		} else {
			return false;
		}
	}
}
