/*
 * Tests CM_Camera_DeviceInfo with CameraSettingsFixture. The info screen shows the camera's name,
 * type, id and firmware version. The update check opens a dialog with the current and offered
 * versions. Confirming hands the update to UpdateService, which the @Before property lets
 * bindService really create. After 90 seconds of main-looper time the service reports the finished
 * update and the screen shows the new version. The property is cleared after each test so other
 * tests keep Robolectric's default binding.
 */
package com.zalmevik.snap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.zalmevik.snap.R;
import com.zalmevik.snap.ui.camerasetting.CM_Camera_Setting;
import com.zalmevik.snap.ui.camerasetting.CameraSettingsFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Device info, and the firmware update the cloud offers, run by UpdateService. */
public class CM_Camera_DeviceInfoTest extends CameraSettingsFixture {

	@Before
	public void bindRealServices() {
		System.setProperty("robolectric.bindRealServices", "true"); // bindService creates the app's UpdateService
	}

	@After
	public void plainServices() {
		System.clearProperty("robolectric.bindRealServices");
	}

	@Test
	public void infoThenUpdateToTheOfferedFirmware() throws Exception {
		String dev = ownCamera("13911350001", "DEVINF000001");
		CM_Camera_Setting setting = openSettings(dev, "yes");
		setting.findViewById(R.id.tv_camera_info).performClick();
		// The info screen starts only after the settings screen's own work, so the test waits
		// until an activity start is pending.
		waitUntil(() -> shadowOf(setting).peekNextStartedActivity() != null);
		CM_Camera_DeviceInfo info = follow(setting, CM_Camera_DeviceInfo.class);
		assertEquals("客厅", text(info, R.id.deviceinfo_name));
		assertEquals("IPC-C1", text(info, R.id.deviceinfo_type));
		assertEquals(dev, text(info, R.id.deviceinfo_id));
		assertEquals("1.0.0", text(info, R.id.deviceinfo_version));

		info.findViewById(R.id.camera_setting_detect).performClick();
		// The latest dialog may be another one at first, so the wait holds until it carries the
		// offered-version view.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.update_new_version) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("V1.0.0", ((TextView) offer.findViewById(R.id.update_cur_version)).getText().toString());
		assertEquals("V1.0.2", ((TextView) offer.findViewById(R.id.update_new_version)).getText().toString());
		offer.findViewById(R.id.btn_camera_update_ok).performClick();
		waitForToast("摄像头正在升级");
		// The check button stays disabled while the update runs.
		assertFalse(info.findViewById(R.id.camera_setting_detect).isEnabled());

		// the camera restarts into the new firmware; the service asks its version after 90 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		waitForToast("摄像头升级完成");
		// Five more seconds let the screen refresh the version and enable the check again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("1.0.2", text(info, R.id.deviceinfo_version));
		assertTrue(info.findViewById(R.id.camera_setting_detect).isEnabled());

		// A second check, now on the offered version, finds no newer firmware.
		info.findViewById(R.id.camera_setting_detect).performClick();
		waitForToast("当前版本为最新版本，不需要升级！");
	}
}
