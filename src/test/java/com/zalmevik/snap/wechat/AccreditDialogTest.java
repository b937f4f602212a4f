/*
 * Drives the camera settings' "add authorization" into AccreditDialog and checks what reaches the
 * WeChat and QQ share calls. Each test signs a user on, binds a camera, and opens the settings
 * screen through askShare. It then clears the recorded share field and taps inside the dialog.
 * waitFor polls between main-looper runs, because the dialog or toast may appear only after queued
 * tasks run. tearDown closes whatever settings screen askShare built.
 */
package com.zalmevik.snap.wechat;

import static com.zalmevik.snap.common.SlidFragActivityTest.bind;
import static com.zalmevik.snap.common.SlidFragActivityTest.signOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.zalmevik.snap.R;
import com.zalmevik.snap.stub.CloudServer;
import com.zalmevik.snap.ui.camerasetting.CM_Camera_Setting;
import com.zalmevik.snap.ui.camerasetting.CameraSettingsFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Share a camera by QQ or WeChat from the camera settings' "add authorization". */
@RunWith(RobolectricTestRunner.class)
public class AccreditDialogTest {

	/**
	 * Set by askShare; stays null if a test fails before the activity is built, which tearDown
	 * checks.
	 */
	private ActivityController<CM_Camera_Setting> controller;

	/**
	 * Polls at most 100 times with 30 ms sleeps, so it gives up after about 3 s without throwing;
	 * the caller's assertions then report the failure.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// The condition is checked before each sleep, so one that is already true costs no wait.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Reads the custom toast layout's tx_toast_custom view; it throws NullPointerException when no
	 * toast has been shown.
	 */
	static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tx_toast_custom)).getText()
				.toString();
	}

	@Before
	public void setUp() throws Exception {
		CloudServer.start();
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null) {
			CameraSettingsFixture.closeSettings(controller);
		}
	}

	/** Opens the camera settings the way the camera list does and taps "add authorization". */
	private void askShare(String devId) throws Exception {
		// Both ukey and devId carry the device id.
		Intent intent = new Intent().putExtra("ukey", devId).putExtra("devName", "客厅").putExtra("devId", devId)
				.putExtra("isOnline", "yes");
		controller = Robolectric.buildActivity(CM_Camera_Setting.class, intent).setup();
		controller.get().findViewById(R.id.tv_camera_add_authorilization).performClick();
		// Waits for either outcome: the dialog for an owned camera, or a toast on failure, as in
		// the last test.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AccreditDialog
				|| ShadowToast.getLatestToast() != null);
	}

	private AccreditDialog openShareDialog(String devId) throws Exception {
		askShare(devId);
		// Throws ClassCastException when askShare ended on a toast instead of the dialog.
		return (AccreditDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void wechatShareSendsTheCloudLink() throws Exception {
		// The returned user name is the one expected in the link's user parameter.
		String owner = signOn("13700000371");
		bind("SHARE37WX01", "客厅");
		AccreditDialog dialog = openShareDialog("SHARE37WX01");
		// Cleared so the assertions see only the request sent by this click.
		WXAPIFactory.lastSentReq = null;
		// Ticks the agreement through its row; the QQ test sets the checkbox directly, so both
		// ways are covered.
		dialog.findViewById(R.id.rl_agree).performClick();
		dialog.findViewById(R.id.iv_wechat).performClick();

		assertNotNull(WXAPIFactory.lastSentReq);
		String url = ((WXWebpageObject) WXAPIFactory.lastSentReq.message.mediaObject).webpageUrl;
		// The link must be the CloudServer base, then share?user=<owner>&accredit=; the accredit
		// token itself is not checked.
		assertTrue(url, url.startsWith(CloudServer.start() + "share?user=" + owner + "&accredit="));
		// The title contains the device name 客厅 that was given to bind.
		assertEquals("授权客厅摄像头", WXAPIFactory.lastSentReq.message.title);
		assertTrue(WXAPIFactory.lastSentReq.message.thumbData.length > 0);
	}

	@Test
	public void qqShareSendsTheCloudLink() throws Exception {
		String owner = signOn("13700000372");
		bind("SHARE37QQ01", "客厅");
		AccreditDialog dialog = openShareDialog("SHARE37QQ01");
		Tencent.lastSharedParams = null;
		((CheckBox) dialog.findViewById(R.id.cb_agree)).setChecked(true);
		dialog.findViewById(R.id.iv_qq).performClick();

		assertNotNull(Tencent.lastSharedParams);
		assertTrue(Tencent.lastSharedParams.getString("targetUrl")
				.startsWith(CloudServer.start() + "share?user=" + owner + "&accredit="));
		assertEquals("授权客厅摄像头", Tencent.lastSharedParams.getString("title"));
	}

	@Test
	public void nothingIsSentBeforeTheAgreementIsTicked() throws Exception {
		signOn("13700000373");
		bind("SHARE37NO01", "客厅");
		AccreditDialog dialog = openShareDialog("SHARE37NO01");
		WXAPIFactory.lastSentReq = null;
		Tencent.lastSharedParams = null;
		// Both share buttons are tapped with the agreement still unticked.
		dialog.findViewById(R.id.iv_wechat).performClick();
		dialog.findViewById(R.id.iv_qq).performClick();
		assertNull(WXAPIFactory.lastSentReq);
		assertNull(Tencent.lastSharedParams);
		assertEquals("请先同意服务协议及隐私政策！", toastText());
	}

	@Test
	public void aCameraOfAnotherUserGetsNoShareLink() throws Exception {
		signOn("13700000374");
		bind("SHARE37OT01", "客厅");
		// The second user does not own SHARE37OT01, so askShare ends on the failure toast rather
		// than the dialog.
		signOn("13700000375");
		askShare("SHARE37OT01");
		assertEquals("获取授权信息失败！", toastText());
	}
}
