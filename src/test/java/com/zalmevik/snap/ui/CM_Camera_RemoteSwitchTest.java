/*
 * Drives the remote switch screen of an owned, online camera. It switches the camera off, then
 * restarts it, checking after each tap the value the camera holds under key 147. It then sends the
 * restart timer's first status poll by hand so the waiting dialog closes with the success toast.
 */
package com.zalmevik.snap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.zalmevik.snap.R;
import com.zalmevik.snap.ui.camerasetting.CameraSettingsFixture;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Remote on, off and restart. */
public class CM_Camera_RemoteSwitchTest extends CameraSettingsFixture {

	@Test
	public void offThenRestartUntilTheCameraAnswers() throws Exception {
		String dev = ownCamera("13911330001", "REMOTE000001");
		CM_Camera_RemoteSwitch remote = clickAndFollow(openSettings(dev, "yes"), R.id.tv_camera_remote_switch,
				CM_Camera_RemoteSwitch.class);
		remote.findViewById(R.id.tv_remoteswitch_off).performClick();
		// Off is confirmed by key 147 turning 0, and restart below by the same key turning 2.
		waitUntil(() -> "0".equals(cameraHolds(dev, 147)));
		assertEquals("0", cameraHolds(dev, 147));

		remote.findViewById(R.id.tv_remoteswitch_restart).performClick();
		// This is taken right after the restart tap, so it is the dialog that tap opened.
		Dialog waiting = ShadowDialog.getLatestDialog();
		waitUntil(() -> "2".equals(cameraHolds(dev, 147)));
		assertEquals("2", cameraHolds(dev, 147));
		// The waiting dialog is still open while the camera reports 2. It closes after the status
		// poll answers, as the last assert shows.
		assertTrue(waiting.isShowing());
		remote.statusPollHandler.sendEmptyMessage(99); // the restart timer's first status request, due after 45 s
		waitForToast("重启成功！");
		assertFalse(waiting.isShowing());
	}
}
