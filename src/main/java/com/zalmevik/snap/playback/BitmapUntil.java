/*
 * Static bitmap helpers: crop to a circle, read a local file, download from a URL, save to
 * external storage, and decode a file at reduced resolution. The first four return null or do
 * nothing on a null bitmap or path or a failed download.
 */
package com.zalmevik.snap.playback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片工具
 */
public class BitmapUntil {

	/**
	 * 圆形图片（头像），取短边为直径
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps bitmap pixels only where the circle was drawn, so the corners end
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centers the source under the circle: a 200x100 bitmap gives size 100 and is drawn at x
		// -50, y 0.
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}

	/**
	 * 读取本地图片，不存在时返回null
	 */
	public static Bitmap readBitMap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 下载网络图片，失败返回null
	 */
	public static Bitmap getNetPic(String url) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 保存图片到 SD卡/dir/name，type为图片格式（png、jpg...）
	 */
	public static void saveBitmapToSDCard(Bitmap bitmap, String type, String dir, String name) {
		if (bitmap == null) {
			return;
		}
		// dir is appended to the storage path as given, so it needs a leading slash, as in /pics.
		File folder = new File(Environment.getExternalStorageDirectory().getPath() + dir);
		folder.mkdirs();
		// Any type other than png, in any letter case, is written as JPEG.
		Bitmap.CompressFormat format = "png".equalsIgnoreCase(type) ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, name));
			// Quality 100; PNG ignores the quality value.
			bitmap.compress(format, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 按目标宽高缩小采样读取本地图片
	 */
	public static Bitmap decodeSampledBitmapFromSd(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the dimensions into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the sample size while the halved image still meets both targets: 4000x3000 with
		// target 1000x700 passes at 2000x1500 and 1000x750, fails at 500x375, so 4.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
