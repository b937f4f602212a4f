package com.zalmevik.snap.common;

import static com.zalmevik.snap.common.SlidFragActivityTest.bind;
import static com.zalmevik.snap.common.SlidFragActivityTest.content;
import static com.zalmevik.snap.common.SlidFragActivityTest.signOn;
import static com.zalmevik.snap.common.SlidFragActivityTest.startMain;
import static com.zalmevik.snap.common.SlidFragActivityTest.toast;
import static com.zalmevik.snap.common.SlidFragActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.entity.HicloudTokenBO;
import com.zalmevik.snap.login.WelcomeActivity;
import com.zalmevik.snap.stub.CloudServer;
import com.zalmevik.snap.ui.CM_mainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** A share link the app was opened with binds the shared camera when the main screen starts. */
@RunWith(RobolectricTestRunner.class)
public class SlidFragActivityAccreditTest {

	@Before
	public void setUp() throws Exception {
		CloudServer.start();
	}

	/** The owner binds a camera and asks the cloud for a share link, as the share dialog does. */
	private static String shareLink(String owner, String devId) {
		signOn(owner);
		bind(devId, "书房");
		return InterfaceToCloud.getInstance().accredit(devId).url;
	}

	/** The app is opened from the link; the launcher keeps it and moves on after the splash. */
	private static void openLink(String link) {
		Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void guestGetsTheSharedCameraInTheList() throws Exception {
		String link = shareLink("13700003801", "SHARE38CAM01");
		String ownerId = String.valueOf(HicloudTokenBO.getCustomerId());
		openLink(link);
		String guest = signOn("13700003802");

		ActivityController<SlidFragActivity> controller = startMain();
		final SlidFragActivity main = controller.get();
		assertTrue(waitFor(() -> content(main) instanceof CM_mainFragment
				&& ((ListView) main.findViewById(R.id.lv_camera_list)).getCount() == 1));
		Map<?, ?> row = (Map<?, ?>) ((ListView) main.findViewById(R.id.lv_camera_list)).getAdapter().getItem(0);
		assertEquals("书房", row.get("camera_name"));
		assertEquals(Boolean.TRUE, row.get("isAuth"));
		assertEquals(ownerId, row.get("owner"));
		controller.pause().stop().destroy();

		// the link is used once: after the owner cancels the guest, the guest's next start has no camera
		signOn("13700003801");
		assertEquals(0, InterfaceToCloud.getInstance().hostcancelaccredit("SHARE38CAM01", Arrays.asList(guest)));
		signOn("13700003802");
		controller = startMain();
		final SlidFragActivity again = controller.get();
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertTrue(InterfaceToCloud.getInstance().getDeviceList().isEmpty());
		assertFalse(content(again) instanceof CM_mainFragment);
		controller.pause().stop().destroy();
	}

	@Test
	public void aLinkThatCannotBindSaysSoAndStillLoadsTheList() throws Exception {
		String link = shareLink("13700003803", "SHARE38CAM03");
		openLink(link);
		// The owner opens their own link: the cloud refuses it.
		ActivityController<SlidFragActivity> controller = startMain();
		final SlidFragActivity main = controller.get();
		assertTrue(waitFor(() -> content(main) instanceof CM_mainFragment
				&& ((ListView) main.findViewById(R.id.lv_camera_list)).getCount() == 1));
		assertEquals("授权失败！", toast());
		Map<?, ?> row = (Map<?, ?>) ((ListView) main.findViewById(R.id.lv_camera_list)).getAdapter().getItem(0);
		assertEquals(Boolean.FALSE, row.get("isAuth"));
		controller.pause().stop().destroy();
	}
}
