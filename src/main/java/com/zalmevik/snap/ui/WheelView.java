package com.zalmevik.snap.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of rows the user turns by dragging; on release it snaps to the nearest row, which
 * becomes the current item, and the changing listeners are told.
 */
public class WheelView extends View {

	/** Text size of the current row in pixels; the other rows use two thirds of it. */
	public int CURRENT_SIZE = 40;
	/** Number of rows shown. */
	public int DEF_VISIBLE_ITEMS = 5;
	/** Height a row adds to its text size, in pixels. */
	public int ADDITIONAL_ITEM_HEIGHT = 15;
	/** Blank band above (BT) and below (BB) the rows, in pixels. */
	public int BT = 0;
	public int BB = 0;

	private static final int LABEL_GAP = 8;

	private WheelAdapter adapter;
	private boolean cyclic;
	private String label;
	private int currentItem;
	/** Row at the centre while dragging, and how far (pixels) the rows are moved off it. */
	private int shownItem;
	private int offset;
	private float lastY;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = shownItem = offset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Makes the row at index current (a cyclic wheel wraps the index, another ignores one out of
	 * range) and tells the changing listeners when it differs from the old one.
	 */
	public void setCurrentItem(int index) {
		int count = itemCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		int old = currentItem;
		currentItem = shownItem = index;
		offset = 0;
		invalidate();
		if (old != index) {
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private int itemCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int rowHeight() {
		return CURRENT_SIZE + ADDITIONAL_ITEM_HEIGHT;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(CURRENT_SIZE);
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		float width = paint.measureText(new String(new char[maxLength]).replace('\0', '0')) + labelWidth()
				+ getPaddingLeft() + getPaddingRight();
		int height = rowHeight() * DEF_VISIBLE_ITEMS + BT + BB;
		setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	private float labelWidth() {
		if (label == null || label.length() == 0) {
			return 0;
		}
		paint.setTextSize(CURRENT_SIZE * 2 / 3);
		return LABEL_GAP + paint.measureText(label);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = itemCount();
		if (count == 0) {
			return;
		}
		int rowHeight = rowHeight();
		float labelWidth = labelWidth();
		float centerX = (getWidth() - labelWidth) / 2;
		float centerY = BT + (getHeight() - BT - BB) / 2f;
		canvas.save();
		canvas.clipRect(0, BT, getWidth(), getHeight() - BB);
		// the band behind the current row
		paint.setColor(0x2200A0E9);
		canvas.drawRect(0, centerY - rowHeight / 2f, getWidth(), centerY + rowHeight / 2f, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		int half = DEF_VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = shownItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			boolean current = i == 0;
			paint.setTextSize(current ? CURRENT_SIZE : CURRENT_SIZE * 2 / 3);
			paint.setColor(current ? 0xFF000000 : 0xFF999999);
			Paint.FontMetrics fm = paint.getFontMetrics();
			float baseline = centerY + i * rowHeight + offset - (fm.ascent + fm.descent) / 2;
			String text = adapter.getItem(index);
			canvas.drawText(text, centerX, baseline, paint);
			if (current && labelWidth > 0) {
				float labelX = centerX + paint.measureText(text) / 2 + LABEL_GAP;
				paint.setTextSize(CURRENT_SIZE * 2 / 3);
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, labelX, baseline, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = itemCount();
		if (count == 0) {
			return false;
		}
		int rowHeight = rowHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			offset += (int) (event.getY() - lastY);
			lastY = event.getY();
			// dragging down brings the rows above to the centre
			while (offset >= rowHeight && (cyclic || shownItem > 0)) {
				offset -= rowHeight;
				shownItem = cyclic ? (shownItem - 1 + count) % count : shownItem - 1;
			}
			while (offset <= -rowHeight && (cyclic || shownItem < count - 1)) {
				offset += rowHeight;
				shownItem = cyclic ? (shownItem + 1) % count : shownItem + 1;
			}
			if (!cyclic && ((shownItem == 0 && offset > 0) || (shownItem == count - 1 && offset < 0))) {
				offset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int target = shownItem;
			if (offset > rowHeight / 2) {
				target--;
			} else if (offset < -rowHeight / 2) {
				target++;
			}
			setCurrentItem(target);
			shownItem = currentItem;
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
