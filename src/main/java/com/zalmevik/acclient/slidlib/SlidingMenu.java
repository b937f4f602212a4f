package com.zalmevik.acclient.slidlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu that lies behind the content. toggle() slides the content aside to show the menu and back.
 * Mode 0 keeps the menu on the left, 1 on the right. The touch mode is only kept.
 */
public class SlidingMenu extends FrameLayout {

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mMode = 0;
	private int mBehindOffset = 0;
	private int mTouchModeAbove = 0;
	private boolean mMenuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, mBehind, false));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
		updateBehindPadding();
	}

	/** The width of the content that stays in sight while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		updateBehindPadding();
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void toggle() {
		mMenuShowing = !mMenuShowing;
		mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		float distance = getWidth() - mBehindOffset;
		mAbove.setTranslationX(mMenuShowing ? (mMode == 1 ? -distance : distance) : 0);
	}

	private void updateBehindPadding() {
		if (mMode == 1) {
			mBehind.setPadding(mBehindOffset, 0, 0, 0);
		} else {
			mBehind.setPadding(0, 0, mBehindOffset, 0);
		}
	}
}
