/*
 * A SeekBar measured and drawn a quarter turn rotated, so the base class lays out a horizontal bar
 * whose length is this view's height; touches are mapped to progress here, because the base class
 * would read them on the wrong axis.
 */
package com.zalmevik.idc.recoderplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的拖动条（音量）：底部为0，顶部为最大值
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passes height and width swapped so the base class sizes its track along the view's
		// height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null)
				mListener.onStartTrackingTouch(this);
			// 按下也按位置设置进度
		case MotionEvent.ACTION_MOVE:
			int h = getHeight() - getPaddingLeft() - getPaddingRight();
			// The left and right paddings of the rotated bar lie along the view's height; example:
			// height 200, paddings 0, a touch at y 50 gives 0.75 of max.
			float pos = (getHeight() - getPaddingLeft() - event.getY()) / h;
			setProgress(Math.round(getMax() * Math.max(0, Math.min(1, pos))));
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null)
				mListener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}
}
