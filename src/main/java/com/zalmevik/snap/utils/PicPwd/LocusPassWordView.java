/*
 * A 3x3 gesture pad. onSizeChanged lays the nine points out in a centred square, onTouchEvent
 * collects the points the finger passes over in order, and onDraw joins them with lines plus a
 * loose line to the finger. When the finger lifts, a path of at least mPasswordMinLength points
 * goes to the listener and stays on screen, while a shorter path is cleared. Each point can be
 * chosen once per gesture.
 */
package com.zalmevik.snap.utils.PicPwd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码。点按行从左到右编号0到8，密码为划过的点号，以逗号连接，如"0,1,2,5"。
 */
public class LocusPassWordView extends View {

	public interface OnCompleteListener {
		public void onComplete(String password);
	}

	/**
	 * Centres of the nine points, indexed row * 3 + column; onSizeChanged fills them, and they are
	 * all zero before the first layout.
	 */
	private final float[] mPointX = new float[9];
	private final float[] mPointY = new float[9];
	private float mRadius;
	/**
	 * Chosen point numbers in the order touched, with no repeats; they become the password.
	 */
	private final List<Integer> mSelected = new ArrayList<Integer>();
	/**
	 * Last finger position, drawn as the loose end of the line while mMoving is true.
	 */
	private float mMoveX, mMoveY;
	private boolean mMoving = false;
	private int mPasswordMinLength = 4;
	private boolean mTouchEnabled = true;
	private OnCompleteListener mCompleteListener;
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LocusPassWordView(Context context) {
		this(context, null);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(2 * density);
		mCirclePaint.setColor(Color.GRAY);
		mSelectedPaint.setStyle(Paint.Style.STROKE);
		mSelectedPaint.setStrokeWidth(3 * density);
		mSelectedPaint.setColor(0xff2ea7e0);
		mLinePaint.setStrokeWidth(4 * density);
		mLinePaint.setColor(0xff2ea7e0);
	}

	public void setPasswordMinLength(int length) {
		mPasswordMinLength = length;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mCompleteListener = listener;
	}

	public void clearPassword() {
		mSelected.clear();
		mMoving = false;
		invalidate();
	}

	public void disableTouch() {
		mTouchEnabled = false;
	}

	public void enableTouch() {
		mTouchEnabled = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float side = Math.min(w, h);
		// Example: a 300x400 view gives side 300, cell 100, left 0, top 50 and radius 25, which
		// puts point 4 at (150, 200).
		float cell = side / 3;
		float left = (w - side) / 2;
		float top = (h - side) / 2;
		mRadius = cell / 4;
		for (int i = 0; i < 9; i++) {
			mPointX[i] = left + cell * (i % 3) + cell / 2;
			mPointY[i] = top + cell * (i / 3) + cell / 2;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Lines join consecutive chosen points and are drawn before the circles, so the circles
		// cover their ends.
		for (int i = 1; i < mSelected.size(); i++) {
			int a = mSelected.get(i - 1), b = mSelected.get(i);
			canvas.drawLine(mPointX[a], mPointY[a], mPointX[b], mPointY[b], mLinePaint);
		}
		if (mMoving && !mSelected.isEmpty()) {
			int last = mSelected.get(mSelected.size() - 1);
			canvas.drawLine(mPointX[last], mPointY[last], mMoveX, mMoveY, mLinePaint);
		}
		for (int i = 0; i < 9; i++) {
			boolean selected = mSelected.contains(i);
			canvas.drawCircle(mPointX[i], mPointY[i], mRadius, selected ? mSelectedPaint : mCirclePaint);
			if (selected) {
				canvas.drawCircle(mPointX[i], mPointY[i], mRadius / 3, mLinePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled) {
			return false;
		}
		mMoveX = event.getX();
		mMoveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch starts a fresh path and drops whatever the previous gesture left
			// selected.
			mSelected.clear();
			mMoving = true;
			selectPointAt(mMoveX, mMoveY);
			break;
		case MotionEvent.ACTION_MOVE:
			selectPointAt(mMoveX, mMoveY);
			break;
		case MotionEvent.ACTION_UP:
			mMoving = false;
			// With no listener, even a long enough path is cleared. A reported path stays drawn
			// until clearPassword is called or the next touch begins.
			if (mSelected.size() >= mPasswordMinLength && mCompleteListener != null) {
				StringBuilder password = new StringBuilder();
				for (int i = 0; i < mSelected.size(); i++) {
					if (i > 0) {
						password.append(',');
					}
					password.append(mSelected.get(i));
				}
				mCompleteListener.onComplete(password.toString());
			} else {
				mSelected.clear();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPassword();
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private void selectPointAt(float x, float y) {
		// A point is hit within 1.5 times the drawn radius of its centre, so radius 25 gives a
		// reach of 37.5 px; comparing squared distances avoids a square root.
		float hit = mRadius * 1.5f;
		// Only the finger position of each event is tested, so a fast move that jumps across a
		// point does not add it.
		for (int i = 0; i < 9; i++) {
			float dx = x - mPointX[i], dy = y - mPointY[i];
			if (dx * dx + dy * dy <= hit * hit && !mSelected.contains(i)) {
				mSelected.add(i);
			}
		}
	}
}
