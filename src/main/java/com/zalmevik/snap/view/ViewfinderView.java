/*
 * Overlay drawn from CameraManager.get().getFramingRect(), and nothing at all is drawn until that
 * rectangle exists. drawResultBitmap and drawViewfinder switch between a scanned picture inside
 * the frame and the green outline, and each asks for a redraw.
 */
package com.zalmevik.snap.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zalmevik.snap.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens all but the framing square and outlines it; after a scan it
 * shows the code's picture in the square.
 */
public final class ViewfinderView extends View {
	/**
	 * Black with alpha 0x60, so the preview stays visible but dimmed outside the frame.
	 */
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xff00ff00;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap resultBitmap;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		Rect frame = manager == null ? null : manager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// Four bands, above, left of, right of and below the frame, cover everything except the
		// frame itself, which stays undimmed.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		if (resultBitmap != null) {
			// A null source rectangle scales the whole picture to fill the frame, and the outline
			// is skipped while the picture is shown.
			canvas.drawBitmap(resultBitmap, null, frame, paint);
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);
	}

	/** Back to the live viewfinder. */
	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}
}
