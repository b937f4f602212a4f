/*
 * Checks adding a camera by typing its code: the reset guide opens CA_ManualSetting with bindtype
 * "manual", a code is typed and the add button pressed, and the result is either a CA_ConfigCamera
 * intent offering only the matching camera, or a toast, with or without the screen closing. Wi-Fi
 * scripting, waiting and toast reading come from CA_ConfigCameraTest. The cases cover a lower-case
 * code, an 11-character code, a code with no matching access point, and a code typed before the
 * scan has found anything.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.zalmevik.snap.R;
import com.zalmevik.snap.wifi.WifiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Add a camera by typing its device code. */
@RunWith(RobolectricTestRunner.class)
public class CA_ManualSettingTest {

	@Before
	public void setUp() throws Exception {
		// Reset before each test so the manual screen does not see Wi-Fi state left by another
		// test.
		WifiUtil.ClearState();
	}

	/** The manual screen as the reset guide opens it, its Wi-Fi scan done; types code and presses OK. */
	static CA_ManualSetting type(ActivityController<CA_ManualSetting> controller, String code) {
		CA_ManualSetting screen = controller.get();
		// The looper is idled before typing, so the screen has handled the scan results the test
		// set before the code arrives.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) screen.findViewById(R.id.et_add_manual_id)).setText(code);
		screen.findViewById(R.id.button_manual_add).performClick();
		return screen;
	}

	static ActivityController<CA_ManualSetting> open() {
		// The guide has to lead to the manual screen for bindtype "manual", or the test stops
		// here.
		Intent it = throughResetGuide("manual");
		assertEquals(CA_ManualSetting.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(CA_ManualSetting.class, it).setup();
	}

	static void finished(final CA_ManualSetting screen) throws Exception {
		// Both a found camera and a missing one end with the screen finishing, so this is the
		// common wait before checking what was started.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	@Test
	public void typedCodeOfACameraInTheAirOffersOnlyThatCamera() throws Exception {
		phoneOn("Home2601", HOME_ID, ap("Home2601", "[WPA2-PSK-CCMP]"), ap("HIS26C0D1", "[WPA2-PSK-CCMP]"),
				ap("HIS26E0F1", "[WPA2-PSK-CCMP]"));
		ActivityController<CA_ManualSetting> controller = open();
		// The code is typed in lower case and still matches HIS26C0D1; HIS26E0F1, which is also in
		// the air, is left out.
		CA_ManualSetting screen = type(controller, "camera26c0d1");
		finished(screen);
		Intent config = shadowOf(screen).getNextStartedActivity();
		controller.pause().stop().destroy();
		offersOnly(config, "HIS26C0D1");
	}

	@Test
	public void codeOfWrongLengthIsRefusedAndTheScreenStays() throws Exception {
		phoneOn("Home2602", HOME_ID, ap("HIS26A0B2", "[WPA2-PSK-CCMP]"));
		ActivityController<CA_ManualSetting> controller = open();
		// "CAMERA26A0B" has 11 characters, one fewer than the 12-character codes in the other
		// cases; the toast appears, and the screen stays open.
		CA_ManualSetting screen = type(controller, "CAMERA26A0B");
		assertEquals("请输入12位设备编号！", toastText());
		assertFalse(screen.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void codeOfACameraNotInTheAirClosesTheScreen() throws Exception {
		phoneOn("Home2603", HOME_ID, ap("Home2603", "[WPA2-PSK-CCMP]"), ap("HIS26A0B3", "[WPA2-PSK-CCMP]"));
		ActivityController<CA_ManualSetting> controller = open();
		// The code ends in 4, while the camera in the air ends in 3, so nothing matches.
		CA_ManualSetting screen = type(controller, "CAMERA26A0B4");
		finished(screen);
		assertEquals("没有找到该摄像头！", toastText());
		assertNull(shadowOf(screen).getNextStartedActivity());
		controller.pause().stop().destroy();
	}

	@Test
	public void codeTypedBeforeAScanWithoutCamerasClosesTheScreen() throws Exception {
		phoneOn("Home2604", HOME_ID); // nothing found yet
		ActivityController<CA_ManualSetting> controller = open();
		CA_ManualSetting screen = type(controller, "CAMERA26A0B4");
		// Only now does the scan end, and it finds just the home network; the broadcast wakes the
		// screen that has been waiting with the typed code.
		phoneOn("Home2604", HOME_ID, ap("Home2604", "[WPA2-PSK-CCMP]"));
		app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		finished(screen);
		assertEquals("没有找到该摄像头！", toastText());
		controller.pause().stop().destroy();
	}
}
