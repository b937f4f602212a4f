/*
 * Adds zoom and pan to Monitor: onDraw translates, then scales the canvas before the frame is
 * drawn. The caller feeds touches in order: tapdown, then tappointerdown and tappointerup for a
 * pinch, then tapup; a pinch sets a flag so that tapup does not also pan.
 */
package com.zalmevik.idc.recoderplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalnobex.sample.Monitor;

/**
 * 回放视频显示控件：双指缩放（1到4倍），放大后单指拖动平移，setraw恢复原始大小
 */
public class RecMonitor extends Monitor implements IAVRecListener {

	private static final float MAX_SCALE = 4.0f;
	private float mScale = 1.0f;
	/**
	 * Canvas offset in view pixels; moveTo keeps it between view size times (1 - scale) and 0, so
	 * the scaled frame always covers the view.
	 */
	private float mTransX = 0, mTransY = 0;
	private float mDownX, mDownY, mPinchDist;
	private boolean mPinched = false;

	public RecMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(mTransX, mTransY);
		canvas.scale(mScale, mScale);
		super.onDraw(canvas);
		canvas.restore();
	}

	/**
	 * 单指按下，返回画面是否已放大
	 */
	public boolean tapdown(MotionEvent event) {
		mDownX = event.getX();
		mDownY = event.getY();
		mPinched = false;
		return mScale > 1.0f;
	}

	/**
	 * 单指抬起：放大时按移动距离平移画面；event为null时只结束这次触摸
	 */
	public void tapup(MotionEvent event) {
		// Pans by the finger's travel since tapdown, only when zoomed and when no second finger
		// joined this touch.
		if (event != null && !mPinched && mScale > 1.0f) {
			moveTo(mTransX + event.getX() - mDownX, mTransY + event.getY() - mDownY);
		}
	}

	public void tappointerdown(MotionEvent event) {
		mPinched = true;
		mPinchDist = spacing(event);
	}

	/**
	 * 第二指抬起：按两指距离的变化缩放，两指中点保持不动
	 */
	public void tappointerup(MotionEvent event) {
		if (mPinchDist <= 0)
			return;
		// Example: the fingers move from 100 to 300 px apart at scale 1, giving 3; the result is
		// clamped to 1..4.
		float scale = Math.max(1.0f, Math.min(MAX_SCALE, mScale * spacing(event) / mPinchDist));
		float midX = (event.getX(0) + event.getX(1)) / 2, midY = (event.getY(0) + event.getY(1)) / 2;
		float ratio = scale / mScale;
		mScale = scale;
		mPinchDist = 0;
		// Keeps the midpoint fixed: with midX 200, offset 0 and ratio 2, the new offset is -200,
		// and the content point under x 200 stays there.
		moveTo(midX - (midX - mTransX) * ratio, midY - (midY - mTransY) * ratio);
	}

	public float getscale() {
		return mScale;
	}

	public void setraw() {
		mScale = 1.0f;
		moveTo(0, 0);
	}

	private void moveTo(float x, float y) {
		mTransX = Math.min(0, Math.max(getWidth() * (1 - mScale), x));
		mTransY = Math.min(0, Math.max(getHeight() * (1 - mScale), y));
		invalidate();
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1), y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
