/*
 * Robolectric tests that drive the sliding-menu main screen against the CloudServer started before
 * each test. Static helpers register a fresh account and sign on, bind cameras through the app's
 * cloud client, launch SlidFragActivity and poll the main looper until a condition holds. Each
 * test uses a number that no other test here registers. Each test then checks which fragment fills
 * R.id.content, which toast appears last and whether the activity finishes. The other test classes
 * reuse signOn, bind, startMain and waitFor, so changing them affects more than this file.
 */
package com.zalmevik.snap.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.Interface.KeylibCloudInterface;
import com.zalmevik.snap.R;
import com.zalmevik.snap.entity.HicloudTokenBO;
import com.zalmevik.snap.hicloud.AccountActivity;
import com.zalmevik.snap.hicloud.HiCloudInterface;
import com.zalmevik.snap.stub.CloudServer;
import com.zalmevik.snap.ui.CA_mainFragment;
import com.zalmevik.snap.ui.CM_mainFragment;
import com.zalmevik.snap.ui.CM_settingFragment;
import com.zalmevik.snap.warning.WarningFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The main screen with the sliding menu. */
@RunWith(RobolectricTestRunner.class)
public class SlidFragActivityTest {

	/** Registers a new user with the sign-in stand-in and signs on; returns its customer id. */
	public static String signOn(String name) {
		Map<String, String> account = new HashMap<String, String>();
		account.put("loginName", name);
		account.put("password", "secret");
		account.put("mobilePhone", name);
		// The account is created directly through the HiCloud account service with a blank
		// HiSDKInfo, so no app screen is involved, and the phone number is set equal to the login
		// name.
		HiCloudServiceFactory.getHiCloudAccountService(new HiSDKInfo()).register(account);
		// The interface singleton gets the application context before the blocking sign-on;
		// AccountActivityTest.signOn does not make this call.
		HiCloudInterface.getInstance().setContext(RuntimeEnvironment.getApplication());
		HiCloudInterface.getInstance().signonBlock(name, "secret");
		// The customer id is read from HicloudTokenBO only after signonBlock has returned, and
		// String.valueOf turns it into the returned text.
		return String.valueOf(HicloudTokenBO.getCustomerId());
	}

	/** Binds a camera to the signed-in user through the app's cloud client. */
	public static void bind(String devid, String name) {
		// The one-element JSON array is built by concatenation with devid and name inserted
		// unescaped, so neither may contain a quote or a backslash.
		InterfaceToCloud.getInstance().bindDevices("[{\"devid\":\"" + devid + "\",\"name\":\"" + name + "\"}]", 1);
	}

	/** Starts the main screen with the Intent the sign-in screen builds. */
	public static ActivityController<SlidFragActivity> startMain() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlidFragActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// setup() takes the activity through create, start, post-create and resume, so the
		// returned controller already holds a resumed, visible activity.
		return Robolectric.buildActivity(SlidFragActivity.class, intent).setup();
	}

	/** Idles the main looper until the condition holds or about five seconds pass. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 25 ms of sleep add up to 5000 ms, plus the idle time. Each round runs the
		// work queued on the main looper before it tests the condition.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			// The sleep gives work running off the main thread time to post its result before the
			// next idle.
			Thread.sleep(25);
		}
		// Callers wrap the result in assertTrue, so a timeout fails the test instead of passing
		// silently.
		return false;
	}

	static Fragment content(SlidFragActivity main) {
		// Returns null while no fragment is attached to the R.id.content container.
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** The camera list is shown and its list request answered (its wait dialog is gone). */
	static boolean listLoaded(SlidFragActivity main) {
		// The instanceof check runs first, so the latest dialog is consulted only once the camera
		// list is shown. It relies on the list request having shown a dialog, because
		// getLatestDialog returns null when none was ever shown.
		return content(main) instanceof CM_mainFragment && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
	}

	static String toast() {
		// Returns null when no toast has been shown; otherwise reads the text of the custom toast
		// layout's tx_toast_custom view.
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.tx_toast_custom)).getText().toString();
	}

	@Before
	public void setUp() throws Exception {
		// Started before every test. The unreachable-cloud test stops it and restarts it in a
		// finally block, so later tests find it running.
		CloudServer.start();
	}

	@Test
	public void noCamerasKeepTheAddCameraScreen() throws Exception {
		signOn("13700001102");
		ActivityController<SlidFragActivity> controller = startMain();
		final SlidFragActivity main = controller.get();
		// With no camera bound to this account, the screen that remains once the wait dialog
		// closes must be CA_mainFragment.
		assertTrue(waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
		assertTrue(content(main) instanceof CA_mainFragment);
		controller.pause().stop().destroy();
	}

	@Test
	public void unreachableCloudSaysSoAndShowsTheCameraList() throws Exception {
		signOn("13700001103");
		// The server is stopped after sign-on, so only the main screen's own requests fail.
		CloudServer.stop();
		try {
			ActivityController<SlidFragActivity> controller = startMain();
			final SlidFragActivity main = controller.get();
			assertTrue(waitFor(() -> listLoaded(main)));
			// Besides the camera list still being shown, the failure must leave exactly this text
			// as the latest toast.
			assertEquals("无法连接到服务器,请稍后再试", toast());
			controller.pause().stop().destroy();
		} finally {
			CloudServer.start();
		}
	}

	@Test
	public void listReplyAfterTheAppWentToTheBackgroundShowsTheListOnReturn() throws Exception {
		signOn("13700001105");
		bind("MAIN0CAM0005", "门口");
		ActivityController<SlidFragActivity> controller = startMain();
		final SlidFragActivity main = controller.get();
		assertTrue(waitFor(() -> listLoaded(main)));
		final Fragment shown = content(main);
		// Pause, save state and stop, in the order Android uses when the user presses Home.
		controller.pause().saveInstanceState(new Bundle()).stop();
		// a list request still running when the user pressed Home answers now
		KeylibCloudInterface.getInstance().getDeviceListFirst();
		// The content fragment must be replaced even though the activity is stopped.
		assertTrue(waitFor(() -> content(main) != shown));
		// Restart, start and resume bring the activity back in the order Android uses when the app
		// returns to the foreground.
		controller.restart().start().resume();
		assertTrue(waitFor(() -> listLoaded(main)));
		controller.pause().stop().destroy();
	}

	@Test
	public void menuAvatarAndBackTwice() throws Exception {
		signOn("13700001104");
		bind("MAIN0CAM0004", "门口");
		ActivityController<SlidFragActivity> controller = startMain();
		final SlidFragActivity main = controller.get();
		assertTrue(waitFor(() -> listLoaded(main)));
		ListView menu = (ListView) main.findViewById(R.id.slip_menu_list);

		// Menu position 1 opens WarningFragment, position 2 opens CM_settingFragment, and position
		// 0 returns to the camera list.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		assertTrue(waitFor(() -> content(main) instanceof WarningFragment));
		// Back on a screen other than the list returns to the list without finishing the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(waitFor(() -> listLoaded(main)));
		assertFalse(main.isFinishing());
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		assertTrue(waitFor(() -> content(main) instanceof CM_settingFragment));
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		assertTrue(waitFor(() -> listLoaded(main)));

		// getNextStartedActivity takes the recorded intent off the queue, so each started activity
		// is checked once.
		main.findViewById(R.id.face).performClick();
		assertEquals(AccountActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The first Back on the camera list only shows the toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次，退出应用！", toast());
		assertFalse(main.isFinishing());
		Thread.sleep(2300); // the second press counts only within two seconds
		// After 2300 ms this press counts as a new first press, so it must not finish. Only the
		// next press, sent at once, finishes.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		controller.pause().stop().destroy();
	}
}
