/*
 * Covers the voice prompt screen and the bandwidth screen opened from it. The bandwidth screen
 * reuses the remote switch activity with its own title and row labels. Each test waits for the
 * latest dialog to close before reading controls, then taps a control. It checks the on-screen
 * state, the success toast and what the camera holds under key 156 or 158.
 */
package com.zalmevik.snap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.zalmevik.snap.R;
import com.zalmevik.snap.ui.camerasetting.CameraSettingsFixture;
import com.zalmevik.snap.utils.MyToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The voice prompt switch and, from its screen, the bandwidth (CM_Camera_RemoteSwitch "banset"). */
public class CM_Camera_VoiceSetTest extends CameraSettingsFixture {

	@Test
	public void voicePromptAndBandwidthReachTheCamera() throws Exception {
		String dev = ownCamera("13911320001", "VOICET000001");
		CM_Camera_VoiceSet voice = clickAndFollow(openSettings(dev, "yes"), R.id.tv_camera_setting_audio,
				CM_Camera_VoiceSet.class);
		// The toggle is read only after the latest dialog has closed, so the asserts see the state
		// left by that dialog's work.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		MyToggleButton prompt = (MyToggleButton) voice.findViewById(R.id.voiceset_togglebtn);
		assertTrue(prompt.Checked());
		prompt.performClick();
		waitForToast("设置成功");
		assertFalse(prompt.Checked());
		// Turning the prompt off leaves 0 under key 156.
		assertEquals("0", cameraHolds(dev, 156));

		CM_Camera_RemoteSwitch ban = clickAndFollow(voice, R.id.tv_camera_voiceset_ban, CM_Camera_RemoteSwitch.class);
		assertEquals("带宽设置", text(ban, R.id.iv_camera_remoteswitch_title));
		// The bandwidth screen also loads behind a dialog before its radio buttons are read.
		// Middle is the starting choice.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(((RadioButton) ban.findViewById(R.id.rbt_middle)).isChecked());
		// On this screen the restart view acts as the low row. Tapping it checks rbt_low, clears
		// rbt_middle and stores 3 under key 158.
		ban.findViewById(R.id.tv_remoteswitch_restart).performClick();
		waitForToast("设置成功！");
		assertTrue(((RadioButton) ban.findViewById(R.id.rbt_low)).isChecked());
		assertFalse(((RadioButton) ban.findViewById(R.id.rbt_middle)).isChecked());
		assertEquals("3", cameraHolds(dev, 158));
	}

	@Test
	public void theBandwidthRowLabelledHighSetsHigh() throws Exception {
		String dev = ownCamera("13911320002", "VOICET000002");
		CM_Camera_VoiceSet voice = clickAndFollow(openSettings(dev, "yes"), R.id.tv_camera_setting_audio,
				CM_Camera_VoiceSet.class);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		CM_Camera_RemoteSwitch ban = clickAndFollow(voice, R.id.tv_camera_voiceset_ban, CM_Camera_RemoteSwitch.class);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The on view is relabelled high here. Tapping it checks rbt_high and stores 1 under key
		// 158.
		assertEquals("高", text(ban, R.id.tv_remoteswitch_on));
		ban.findViewById(R.id.tv_remoteswitch_on).performClick();
		waitForToast("设置成功！");
		assertTrue(((RadioButton) ban.findViewById(R.id.rbt_high)).isChecked());
		assertEquals("1", cameraHolds(dev, 158)); // the camera's 1 is high, 3 low
	}
}
