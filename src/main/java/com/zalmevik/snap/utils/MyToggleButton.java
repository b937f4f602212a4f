/*
 * Custom on/off switch view drawn from bitmaps: an open or closed background plus a knob, drawn at
 * the right when on and at the left when off. The state lives in currentState, which starts true.
 * initView registers the view as its own click listener, so a tap flips the state and redraws.
 * setChecked changes the state without a callback. A caller that sets its own click listener
 * removes the self-toggle and must call onClick itself.
 */
package com.zalmevik.snap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalmevik.snap.R;

public class MyToggleButton extends View implements android.view.View.OnClickListener {
	private final String TAG = "MyToggleButton";

	public boolean Checked() {
		return currentState;
	}
	
	public void setChecked(boolean isChecked){
		this.currentState=isChecked;
		this.invalidate();
	}
	public MyToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private Bitmap backgroundBitmap_open;
	private Bitmap point;
	private boolean currentState = true;// 当前开关状态：true为开 ，false为关
	private Paint paint;
	private Bitmap backgroundBitmap_close;

	private void initView() {
		this.backgroundBitmap_open = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_switch_open);
		this.backgroundBitmap_close= BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_switch_close);
		this.point = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_switch_point);
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is fixed to the open background bitmap, and the measure specs are ignored.
		this.setMeasuredDimension(backgroundBitmap_open.getWidth(), backgroundBitmap_open.getHeight());

	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		// pos centres the knob vertically and is reused as the side margin; a 100x40 background
		// with a 30x30 knob gives pos 5, so the knob sits at x = 100 - 30 - 5 = 65 when on.
		int pos = (backgroundBitmap_open.getHeight() - point.getHeight()) / 2;
		
		if (this.currentState) {

			canvas.drawBitmap(backgroundBitmap_open, 0, 0, paint);
			canvas.drawBitmap(point, backgroundBitmap_open.getWidth() - point.getWidth() - pos, pos, paint);

		} else {
			canvas.drawBitmap(backgroundBitmap_close, 0, 0, paint);
			canvas.drawBitmap(point, pos, pos, paint);

		}
		
	}

	@Override
	public void onClick(View v) {

		this.currentState = !this.currentState;
		this.invalidate();
	}

}
