/*
 * Runs the scan loop between the main thread and a private decode thread: the constructor starts
 * the preview and asks for one frame, which CameraManager sends to the decode handler. On failure
 * the main thread asks for the next frame; on success the result and a thumbnail go to the
 * activity and no further frame is requested. The camera must be open before construction, since
 * the framing rectangle in preview coordinates is null until then.
 */
package com.zalmevik.snap.decoding;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalmevik.snap.bindDevice.ScanCodeActivity;
import com.zalmevik.snap.camera.CameraManager;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Starts the preview and decodes its frames, one at a time on a decode thread, until a code is read;
 * the result goes back to the activity on the main thread.
 */
public final class ScanCodeActivityHandler extends Handler {
	private static final int DECODE = 1;

	private final ScanCodeActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;

	public ScanCodeActivityHandler(ScanCodeActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// A null or empty format list falls back to QR codes only.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
				? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		CameraManager.get().startPreview();
		requestFrame();
	}

	private void requestFrame() {
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		activity.drawViewfinder();
	}

	/** Runs on the decode thread: reads the viewfinder part of the frame. */
	private void decode(byte[] data, int width, int height) {
		// Coordinates are in preview-frame pixels, matching the width and height the message
		// carries.
		Rect rect = CameraManager.get().getFramingRectInPreview();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, rect.left,
				rect.top, rect.width(), rect.height(), false);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// no code in this frame
		} finally {
			// Reset after each attempt so the reader carries no state from one frame into the
			// next.
			reader.reset();
		}
		if (result == null) {
			// The next request goes through the main thread only after this decode ends, so one
			// frame at a time is decoded.
			post(new Runnable() {
				public void run() {
					requestFrame();
				}
			});
			return;
		}
		final Result decoded = result;
		final Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		post(new Runnable() {
			public void run() {
				activity.handleDecode(decoded, barcode);
			}
		});
	}

	/** Stops the preview and the decode thread; nothing reaches the activity afterwards. */
	public void quitSynchronously() {
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Clears frame requests and results still queued on this handler.
		removeCallbacksAndMessages(null);
	}
}
