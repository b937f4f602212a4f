/*
 * Shows video frames: a decoding thread hands each frame to updateVFrame, which keeps a copy and
 * requests a redraw, and onDraw stretches the latest copy over the whole view. surfaceChanged
 * sizes the layout to the requested size capped by the screen size, so setScreenWidth and
 * setScreenHeight must run first, or the caps stay 0.
 */
package com.jalnobex.sample;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

/**
 * 视频显示控件：保存最新一帧的副本，按控件大小缩放绘制
 */
public class Monitor extends View implements IAVListener {

	/**
	 * Volatile because updateVFrame writes it on the decoding thread while onDraw reads it on the
	 * UI thread.
	 */
	private volatile Bitmap mFrame = null;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 解码线程调用；解码器会复用或回收传入的位图，所以这里复制一份
	 */
	@Override
	public void updateVFrame(Bitmap bmp) {
		mFrame = bmp.copy(Bitmap.Config.RGB_565, false);
		postInvalidate();
	}

	@Override
	public void updateAVInfo(int av_type, int grade, String session) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap frame = mFrame;
		if (frame != null) {
			canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}

	/**
	 * 视频窗口改为width x height，不超过屏幕；holder不使用（可为null）
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = Math.min(width, mScreenWidth);
		lp.height = Math.min(height, mScreenHeight);
		setLayoutParams(lp);
	}

	public void setScreenWidth(int width) {
		mScreenWidth = width;
	}

	public void setScreenHeight(int height) {
		mScreenHeight = height;
	}
}
