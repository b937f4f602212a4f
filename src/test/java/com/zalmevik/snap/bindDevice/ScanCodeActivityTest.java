/*
 * Checks adding a camera by QR code: the reset guide opens ScanCodeActivity with bindtype
 * "qrcode", a preview frame holding a generated QR code is fed into the shadow camera's preview
 * callback, and the test checks what follows from decoding it. That can be the CA_ConfigCamera
 * intent offering the matching camera, a "not found" toast with the scanner closing, a failed-scan
 * toast for a too-short code, or a wait dialog held until the phone's Wi-Fi scan ends. Wi-Fi
 * scripting, waiting and toast reading come from CA_ConfigCameraTest.
 */
package com.zalmevik.snap.bindDevice;

import static com.zalmevik.snap.bindDevice.CA_ConfigCameraTest.HOME_ID;
import static com.zalmevik.snap.bindDevice.CA_ConfigCameraTest.ap;
import static com.zalmevik.snap.bindDevice.CA_ConfigCameraTest.app;
import static com.zalmevik.snap.bindDevice.CA_ConfigCameraTest.await;
import static com.zalmevik.snap.bindDevice.CA_ConfigCameraTest.offersOnly;
import static com.zalmevik.snap.bindDevice.CA_ConfigCameraTest.phoneOn;
import static com.zalmevik.snap.bindDevice.CA_ConfigCameraTest.throughResetGuide;
import static com.zalmevik.snap.bindDevice.CA_ConfigCameraTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalmevik.snap.R;
import com.zalmevik.snap.camera.CameraManager;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.WifiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Add a camera by reading its QR code with the phone's camera. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {

	@Before
	public void setUp() throws Exception {
		// Reset before each test so scan results from another test are not seen.
		WifiUtil.ClearState();
		// no beep: the raw sound has no media info in Robolectric
		((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	/** The scan screen as the reset guide opens it, its preview surface up. */
	static ActivityController<ScanCodeActivity> openScanner() {
		Intent it = throughResetGuide("qrcode");
		assertEquals(ScanCodeActivity.class.getName(), it.getComponent().getClassName());
		ActivityController<ScanCodeActivity> controller = Robolectric.buildActivity(ScanCodeActivity.class, it).setup();
		ScanCodeActivity scanner = controller.get();
		// surfaceCreated is called directly with the preview view's holder, so the screen goes
		// through its surface-ready path before showCode feeds frames.
		scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
		return controller;
	}

	/** The camera's next preview frame (NV21) shows text as a QR code inside the viewfinder square. */
	static void showCode(String text) throws Exception {
		// The camera object is read from CameraManager's private field, since its shadow is what
		// delivers the frame.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		Rect frame = CameraManager.get().getFramingRectInPreview();
		// The code is a square sized to the shorter side of the framing rectangle, so it fits
		// inside it.
		int side = Math.min(frame.width(), frame.height());
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 is width × height luma bytes followed by half as many chroma bytes: a 640×480
		// preview needs 307200 + 153600 = 460800 bytes.
		byte[] yuv = new byte[size.width * size.height * 3 / 2];
		// All luma is set to 255 (white), and the chroma part after it to 128 (no colour), so only
		// the code's dark modules stand out.
		Arrays.fill(yuv, (byte) 255);
		Arrays.fill(yuv, size.width * size.height, yuv.length, (byte) 128);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (code.get(x, y)) {
					// A dark module becomes luma 0 at row frame.top + y and column frame.left + x,
					// placing the code inside the framing rectangle.
					yuv[(frame.top + y) * size.width + frame.left + x] = 0;
				}
			}
		}
		// The frame goes to whatever preview callback the screen registered with the camera.
		shadowOf(camera).invokePreviewCallback(yuv);
	}

	static Intent nextOrFinish(final ScanCodeActivity scanner) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return scanner.isFinishing();
			}
		});
		// Returns null when the scanner finished without starting another screen.
		return shadowOf(scanner).getNextStartedActivity();
	}

	@Test
	public void readCodeOfACameraInTheAirOffersOnlyThatCamera() throws Exception {
		phoneOn("Home2501", HOME_ID, ap("Home2501", "[WPA2-PSK-CCMP]"), ap("HIS25B0C1", "[WPA2-PSK-CCMP]"),
				ap("HIS25D0E1", "[WPA2-PSK-CCMP]"));
		ActivityController<ScanCodeActivity> controller = openScanner();
		// A lower-case code still matches HIS25B0C1, and the other camera in the air is not
		// offered.
		showCode("camera25b0c1");
		Intent config = nextOrFinish(controller.get());
		controller.pause().stop().destroy();
		offersOnly(config, "HIS25B0C1");
	}

	@Test
	public void codeOfACameraNotInTheAirClosesTheScanner() throws Exception {
		phoneOn("Home2502", HOME_ID, ap("Home2502", "[WPA2-PSK-CCMP]"), ap("HIS25F0A1", "[WPA2-PSK-CCMP]"));
		ActivityController<ScanCodeActivity> controller = openScanner();
		// The code ends in A2, while the camera in the air is HIS25F0A1, so nothing matches.
		showCode("CAMERA25F0A2");
		assertNull(nextOrFinish(controller.get()));
		assertEquals("没有找到该摄像头！", toastText());
		controller.pause().stop().destroy();
	}

	@Test
	public void codeShorterThanSixCharactersIsReportedAsAFailedScan() throws Exception {
		phoneOn("Home2504", HOME_ID, ap("Home2504", "[WPA2-PSK-CCMP]"), ap("HIS25C0D4", "[WPA2-PSK-CCMP]"));
		ActivityController<ScanCodeActivity> controller = openScanner();
		// A five-character code gets a plain failed-scan toast, read through getTextOfLatestToast
		// rather than the custom toast view.
		showCode("25C0D");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "Scan failed!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		controller.pause().stop().destroy();
	}

	/** Reads code before the phone's Wi-Fi scan has ended: the wait shows until the scan ends with the given networks. */
	static ActivityController<ScanCodeActivity> codeBeforeScan(String code, ScanResult... scan) throws Exception {
		// With no scan results yet, the decoded code cannot be matched, so the screen shows its
		// WaitDialog and stays open.
		phoneOn("Home2503", HOME_ID); // nothing found yet
		ActivityController<ScanCodeActivity> controller = openScanner();
		showCode(code);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof WaitDialog;
			}
		});
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(!controller.get().isFinishing());

		// The scan now ends with the given networks, and the broadcast lets the waiting screen go
		// on with the code it has already read.
		phoneOn("Home2503", HOME_ID, scan);
		app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		return controller;
	}

	@Test
	public void codeReadBeforeTheWifiScanEndsWaitsForIt() throws Exception {
		ActivityController<ScanCodeActivity> controller = codeBeforeScan("CAMERA25A0B2",
				ap("Home2503", "[WPA2-PSK-CCMP]"), ap("HIS25A0B2", "[WPA2-PSK-CCMP]"));
		Intent config = nextOrFinish(controller.get());
		// The wait dialog is closed once the scan result arrives and the config screen has been
		// started.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals(CA_ConfigCamera.class.getName(), config.getComponent().getClassName());
		controller.pause().stop().destroy();
	}

	@Test
	public void codeReadBeforeAScanWithoutCamerasClosesTheScanner() throws Exception {
		// The late scan finds only the home network, so the waiting code matches nothing.
		ActivityController<ScanCodeActivity> controller = codeBeforeScan("CAMERA25A0B3", ap("Home2503", "[WPA2-PSK-CCMP]"));
		assertNull(nextOrFinish(controller.get()));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals("没有找到该摄像头！", toastText());
		controller.pause().stop().destroy();
	}
}
