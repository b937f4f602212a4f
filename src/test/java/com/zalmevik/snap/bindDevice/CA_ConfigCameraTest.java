/*
 * Drives the add-camera screens under Robolectric by scripting the phone's Wi-Fi (connection info,
 * scan results, connect broadcasts) and clicking through the reset guide into the search, the
 * CA_ConfigCamera list, the password dialog, the hop to the camera's access point and back home,
 * and the cloud bind. Its static helpers are also imported by the manual-code and QR-code tests,
 * so changing one changes those tests too. The tests share static state (CloudServer, WifiUtil,
 * SlidFragActivity fields, the HiCloudInterface singleton), which setUp and tearDown reset around
 * each test. Because the screens do work on other threads and post results back, waiting goes
 * through await, which mixes real sleeps with advancing the main looper's clock.
 */
package com.zalmevik.snap.bindDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.common.SlidFragActivity;
import com.zalmevik.snap.entity.CameraInfo;
import com.zalmevik.snap.hicloud.HiCloudInterface;
import com.zalmevik.snap.stub.CloudServer;
import com.zalmevik.snap.wifi.WifiUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.myclientinterface.MyClientLibrary;

/** Automatic search, provisioning of the camera and binding it in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class CA_ConfigCameraTest {

	/**
	 * Network id given to the home network; tests compare the id of the last network the app
	 * enabled against it to tell "sent home" from "sent to the camera", and provisionAndBind
	 * asserts the camera's network got a different id.
	 */
	static final int HOME_ID = 7;

	@Before
	public void setUp() throws Exception {
		// Started before each test; the two slow-network tests depend on its answers being given
		// while holding the CloudServer class lock.
		CloudServer.start();
		// Resets WifiUtil before any screen is built, so Wi-Fi handling left by an earlier test
		// does not carry into this one.
		WifiUtil.ClearState();
		// Set before any screen starts; the add-camera screens are built directly, so nothing else
		// would fill this field in these tests.
		SlidFragActivity.mContext = app(); // the main screen stays open under the add-camera screens
	}

	/** A bind asks the next main screen to reload its list; that screen is not run here, so the flag must not reach later tests. */
	@After
	public void tearDown() {
		SlidFragActivity.isNewBind = false;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	/** Registers an account with the sign-in stand-in and signs on; the cloud client then acts for it. */
	static void signOn(String name) {
		// The password is always "pw" plus the name, so registration and sign-on agree: for
		// "13900002401" both use "pw13900002401"; the name doubles as the mobile number.
		Map<String, String> account = new HashMap<String, String>();
		account.put("loginName", name);
		account.put("password", "pw" + name);
		account.put("mobilePhone", name);
		HiCloudServiceFactory.getHiCloudAccountService(new HiSDKInfo()).register(account);
		// The context is set before signonBlock, and registration comes first, so the sign-on
		// finds the account.
		HiCloudInterface.getInstance().setContext(app());
		HiCloudInterface.getInstance().signonBlock(name, "pw" + name);
	}

	static ScanResult ap(String ssid, String capabilities) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.capabilities = capabilities;
		// Every access point gets the same fixed signal level of -50 dBm, so only SSID and
		// capabilities differ between entries.
		r.level = -50;
		return r;
	}

	/** The phone is on network ssid (id netId); the scan will find the given access points. */
	static void phoneOn(String ssid, int netId, ScanResult... scan) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setNetworkId(netId);
		shadowOf(wifi()).setConnectionInfo(info);
		// With no access points the scan list is left as it was, which lets joined update only the
		// connection; in a fresh test the list is still empty, which the "nothing found yet" cases
		// rely on.
		if (scan.length > 0) {
			shadowOf(wifi()).setScanResults(Arrays.asList(scan));
		}
	}

	/** The phone joins ssid under netId and Android tells the app. */
	static void joined(String ssid, int netId) {
		phoneOn(ssid, netId);
		// A CONNECTED Wi-Fi NetworkInfo, attached below as the extra that the app reads from the
		// network-state broadcast.
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Receivers run when the main looper is next advanced, so callers follow this with await
		// or idle.
		app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
	}

	/** Runs the main looper (its clock in small steps) until done says so or about 5 s pass. */
	static void await(Callable<Boolean> done) throws Exception {
		// The condition is checked once up front, so an already-true condition returns without
		// moving the clock.
		boolean ok = done.call();
		// At most 200 rounds: 200 × 20 ms gives about 4 s of real sleep for background threads,
		// and 200 × 100 ms gives 20 s of looper clock for posted delays and timeouts.
		for (int i = 0; i < 200 && !ok; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			ok = done.call();
		}
		assertTrue("timed out", ok);
	}

	static String toastText() {
		// The app's toasts carry a custom view, so their text is read from tx_toast_custom rather
		// than through ShadowToast.getTextOfLatestToast.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tx_toast_custom)).getText().toString();
	}

	/** CA_ResetGuide_1 as the add-camera menu opens it; returns the screen its OK button starts. */
	static Intent throughResetGuide(String bindtype) {
		// The bindtype extra picks the next screen: callers assert "auto" leads to CA_ScanWifi,
		// "manual" to CA_ManualSetting and "qrcode" to ScanCodeActivity.
		Intent it = new Intent(app(), CA_ResetGuide_1.class).putExtra("bindtype", bindtype);
		ActivityController<CA_ResetGuide_1> guide = Robolectric.buildActivity(CA_ResetGuide_1.class, it).setup();
		guide.get().findViewById(R.id.blink_ok).performClick();
		assertTrue(guide.get().isFinishing());
		// The started intent is only recorded, not launched; callers build the next activity from
		// it themselves.
		Intent next = shadowOf(guide.get()).getNextStartedActivity();
		// The guide is taken down so it does not stay alive beside the screens that follow.
		guide.pause().stop().destroy();
		return next;
	}

	static Intent nextOf(final Activity a) throws Exception {
		// A one-slot array lets the anonymous callable store its result. getNextStartedActivity
		// removes the intent it returns, so the first non-null value must be kept rather than
		// asked for again.
		final Intent[] next = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/** CA_ScanWifi as the reset guide opens it, with home and camera in the air; returns the list screen it opens. */
	static ActivityController<CA_ConfigCamera> scanToList(String home, String... cameras) throws Exception {
		// Index 0 is the home network, and the cameras follow it, all with the same WPA2
		// capabilities.
		ScanResult[] scan = new ScanResult[cameras.length + 1];
		scan[0] = ap(home, "[WPA2-PSK-CCMP]");
		for (int i = 0; i < cameras.length; i++) {
			scan[i + 1] = ap(cameras[i], "[WPA2-PSK-CCMP]");
		}
		phoneOn(home, HOME_ID, scan);
		Intent scanIntent = throughResetGuide("auto");
		assertEquals(CA_ScanWifi.class.getName(), scanIntent.getComponent().getClassName());
		ActivityController<CA_ScanWifi> scanning = Robolectric.buildActivity(CA_ScanWifi.class, scanIntent).setup();
		// CA_ScanWifi runs its search, starts the config screen and finishes itself; both steps
		// are asserted before the list screen is built.
		Intent config = nextOf(scanning.get());
		assertTrue(scanning.get().isFinishing());
		scanning.pause().stop().destroy();
		assertEquals(CA_ConfigCamera.class.getName(), config.getComponent().getClassName());
		// The list screen is built from the exact intent the scan screen started, so it gets
		// whatever extras that screen put in.
		return Robolectric.buildActivity(CA_ConfigCamera.class, config).setup();
	}

	/** The config screen a code screen opened (provisioning and binding from there are tested here) lists the camera of the code alone. */
	static void offersOnly(Intent config, String camera) {
		assertEquals(CA_ConfigCamera.class.getName(), config.getComponent().getClassName());
		ActivityController<CA_ConfigCamera> list = Robolectric.buildActivity(CA_ConfigCamera.class, config).setup();
		ListView rows = (ListView) list.get().findViewById(R.id.lv_find_camera);
		// Exactly one row, even though the callers put two camera networks in the air; the row's
		// id text must equal the SSID of the camera the code names.
		assertEquals(1, rows.getAdapter().getCount());
		// The adapter is asked for a fresh row view rather than reading the list's laid-out
		// children.
		assertEquals(camera, ((TextView) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.tx_find_camera_item_id)).getText().toString());
		list.pause().stop().destroy();
	}

	/** Presses the start button and gives the home network's password in the dialog; returns the dialog. */
	static CA_Dialog_WifiSetting givePassword(CA_ConfigCamera screen, String password) {
		screen.findViewById(R.id.btnWifiSetting).performClick();
		// The start button's dialog is the newest dialog at this point, and the cast fails if it
		// is some other dialog.
		CA_Dialog_WifiSetting dialog = (CA_Dialog_WifiSetting) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_wifi_password)).setText(password);
		dialog.findViewById(R.id.button_add_ac_ok).performClick();
		// The dialog is returned so callers can check whether a refused password leaves it open.
		return dialog;
	}

	/** Waits until the phone is sent back to the home network, joins it, and waits for the result. */
	static void backHome(String home, final Button button) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The first field of the last enabled network pair is its id; a match means the
				// app has switched the phone back to the home network.
				return shadowOf(wifi()).getLastEnabledNetwork().first == HOME_ID;
			}
		});
		joined(home, HOME_ID);
		// The button is enabled again once the result is shown, so its text can then be read as
		// success, retry and so on.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return button.isEnabled();
			}
		});
	}

	/** Gives the home password, lets the phone reach the camera's access point and come home; checks the success. */
	static void provisionAndBind(CA_ConfigCamera screen, String home, String camera) throws Exception {
		givePassword(screen, "homepass");
		// the app sent the phone to the camera's access point; the phone gets there and the camera answers
		int cameraNet = shadowOf(wifi()).getLastEnabledNetwork().first;
		assertTrue(cameraNet != HOME_ID);
		joined(camera, cameraNet);
		Button button = (Button) screen.findViewById(R.id.btnWifiSetting);
		backHome(home, button);
		assertEquals(screen.getString(R.string.camera_config_success), button.getText().toString());
		button.performClick();
		// The success button leads back to the main screen.
		assertEquals(SlidFragActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void automaticSearchProvisionsTheCameraAndBindsItToTheUser() throws Exception {
		signOn("13900002401");
		ActivityController<CA_ConfigCamera> controller = scanToList("Home2401", "HIS24A0B1");
		CA_ConfigCamera screen = controller.get();
		assertEquals(1, ((ListView) screen.findViewById(R.id.lv_find_camera)).getAdapter().getCount());
		provisionAndBind(screen, "Home2401", "HIS24A0B1");
		// The newest dialog now shows the home SSID in tv_network.
		assertEquals("Home2401", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_network)).getText().toString());
		// Under the camera id, the client library holds the home SSID and the typed password as
		// the first two of three values.
		assertArrayEquals(new String[] { "Home2401", "homepass", "0" }, MyClientLibrary.homeNetworks.get("CAMERA24A0B1"));
		List<CameraInfo> bound = InterfaceToCloud.getInstance().getDeviceList();
		assertEquals(1, bound.size());
		// The bound id CAMERA24A0B1 pairs with the SSID HIS24A0B1 in the air, and that SSID
		// becomes the camera's name.
		assertEquals("CAMERA24A0B1", bound.get(0).getCameraId());
		assertEquals("HIS24A0B1", bound.get(0).getCameraName());
		assertTrue("the camera's access point is not kept", wifi().getConfiguredNetworks().isEmpty());
		controller.pause().stop().destroy();
	}

	@Test
	public void noCameraInTheAirClosesTheSearchWithAToast() throws Exception {
		// HIS2402 is in the air, but it is shorter than the camera SSIDs used elsewhere (HIS plus
		// six characters), and the search does not take it as a camera.
		phoneOn("Home2402", HOME_ID, ap("Home2402", "[WPA2-PSK-CCMP]"), ap("HIS2402", "[WPA2-PSK-CCMP]"));
		ActivityController<CA_ScanWifi> scanning = Robolectric.buildActivity(CA_ScanWifi.class,
				throughResetGuide("auto")).setup();
		final CA_ScanWifi screen = scanning.get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals("没有扫描到摄像头！", toastText());
		// The search closes with the toast and starts no list screen.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		scanning.pause().stop().destroy();
	}

	@Test
	public void backWhileTheNetworkIsSlowLeavesTheAppRunning() throws Exception {
		phoneOn("Home2407", HOME_ID, ap("Home2407", "[WPA2-PSK-CCMP]"), ap("HIS2410A7", "[WPA2-PSK-CCMP]"));
		Intent scan = throughResetGuide("auto");
		final Throwable[] crash = new Throwable[1];
		// Any uncaught exception on any thread is caught here rather than ending the run, so a
		// crash on the search thread shows up as a failed assertion.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		ActivityController<CA_ScanWifi> scanning;
		Thread search = null;
		// While this lock is held every cloud answer blocks, so the search is stuck inside its
		// cloud call when back is pressed.
		synchronized (CloudServer.class) { // the cloud replacement answers under this lock: a slow network
			scanning = Robolectric.buildActivity(CA_ScanWifi.class, scan).setup();
			// Two seconds of looper clock let the screen turn Wi-Fi off and on and start its cloud
			// query.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // Wi-Fi off and on; the search asks the cloud
			// The search thread is found by looking for connectionTest in its stack, polling up to
			// 250 × 20 ms (about 5 s).
			for (int i = 0; i < 250 && search == null; i++, Thread.sleep(20)) {
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					search = Arrays.toString(t.getStackTrace()).contains("connectionTest") ? t : search;
				}
			}
			scanning.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			final Object searchCamera = ReflectionHelpers.getField(scanning.get(), "searchCamera");
			// Back must clear searchCamera's myHandler; that is awaited while the lock is still
			// held, so the blocked call only returns after the handler is gone.
			await(() -> ReflectionHelpers.getField(searchCamera, "myHandler") == null);
		}
		// Once the lock is released the search thread's call returns; joining (up to 10 s) lets
		// any crash in its late result reach the handler before the check.
		search.join(10000);
		// The previous handler is restored before asserting, so it is back in place even when the
		// assertion fails.
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertNull(crash[0]);
		scanning.pause().stop().destroy();
	}

	@Test
	public void backWhileTheCloudBindsLeavesTheAppRunning() throws Exception {
		signOn("13900002408");
		ActivityController<CA_ConfigCamera> controller = scanToList("Home2408", "HIS24B0C8");
		CA_ConfigCamera screen = controller.get();
		givePassword(screen, "homepass");
		// The camera is reached under the id the app enabled; the app then sends the phone home,
		// which is awaited before the lock is taken.
		joined("HIS24B0C8", shadowOf(wifi()).getLastEnabledNetwork().first);
		await(() -> shadowOf(wifi()).getLastEnabledNetwork().first == HOME_ID);
		final Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		Thread bind = null;
		synchronized (CloudServer.class) { // the cloud replacement answers under this lock: a slow network
			// Joining home under the lock starts the bind, which then blocks on the cloud.
			joined("Home2408", HOME_ID);
			for (int i = 0; i < 250 && bind == null; i++, Thread.sleep(20)) {
				// Each round idles the looper so the join broadcast is handled and the bind
				// thread, found by bindDevices in its stack, gets started.
				shadowOf(Looper.getMainLooper()).idle();
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					bind = Arrays.toString(t.getStackTrace()).contains("bindDevices") ? t : bind;
				}
			}
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			final Object bindCamera = ReflectionHelpers.getField(screen, "bindCamera");
			// Back must clear bindCamera's handler before the lock is released and the blocked
			// bind returns.
			await(() -> ReflectionHelpers.getField(bindCamera, "handler") == null);
		}
		bind.join(10000);
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertNull(crash[0]);
		controller.pause().stop().destroy();
	}

	@Test
	public void emptyPasswordAndNoCheckedCameraStartNothing() throws Exception {
		ActivityController<CA_ConfigCamera> controller = scanToList("Home2403", "HIS24E0F1");
		CA_ConfigCamera screen = controller.get();
		// A password of only spaces is refused like an empty one: a toast appears, the dialog
		// stays open, and the last enabled network is still home.
		CA_Dialog_WifiSetting dialog = givePassword(screen, "   ");
		assertEquals("请输入Wi-Fi密码", toastText());
		assertTrue(dialog.isShowing());
		assertEquals(HOME_ID, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
		dialog.dismiss();

		ListView list = (ListView) screen.findViewById(R.id.lv_find_camera);
		// Clicking the only row unchecks it, and with no camera checked the start button is
		// disabled.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(!screen.findViewById(R.id.btnWifiSetting).isEnabled());
		controller.pause().stop().destroy();
	}

	@Test
	public void cameraBoundByAnotherUserIsShownAsBoundAndOffersARetry() throws Exception {
		signOn("13900002404");
		// The first user binds the camera's id directly, so by the time the second user provisions
		// it, it already belongs to someone.
		InterfaceToCloud.getInstance().bindDevices("[{\"devid\":\"CAMERA24C0D1\",\"name\":\"theirs\"}]", 0);
		signOn("13900002405");
		ActivityController<CA_ConfigCamera> controller = scanToList("Home2405", "HIS24C0D1");
		CA_ConfigCamera screen = controller.get();
		givePassword(screen, "homepass");
		joined("HIS24C0D1", shadowOf(wifi()).getLastEnabledNetwork().first);
		Button button = (Button) screen.findViewById(R.id.btnWifiSetting);
		backHome("Home2405", button);

		// The bind failed: the button offers a retry, the row shows its bound-state text, and the
		// second user's device list stays empty.
		assertEquals(screen.getString(R.string.retry), button.getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.lv_find_camera);
		TextView state = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_find_camera_connect_state_failed);
		assertEquals("已绑定", state.getText().toString());
		assertTrue(InterfaceToCloud.getInstance().getDeviceList().isEmpty());
		button.performClick();
		// Retry goes back to the reset guide with bindtype "auto".
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(CA_ResetGuide_1.class.getName(), next.getComponent().getClassName());
		assertEquals("auto", next.getStringExtra("bindtype"));
		controller.pause().stop().destroy();
	}

	@Test
	public void cameraThatNeverAnswersIsNotBound() throws Exception {
		signOn("13900002406");
		ActivityController<CA_ConfigCamera> controller = scanToList("Home2406", "HIS2410A2");
		CA_ConfigCamera screen = controller.get();
		givePassword(screen, "homepass");
		// the phone never reaches the camera: after 40 s the app gives up on it and goes home
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
		Button button = (Button) screen.findViewById(R.id.btnWifiSetting);
		backHome("Home2406", button);

		assertEquals(screen.getString(R.string.retry), button.getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.lv_find_camera);
		TextView state = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_find_camera_connect_state_failed);
		// The row shows a connect-failure text instead of the bound text shown when another user
		// owns the camera.
		assertEquals("连接失败", state.getText().toString());
		assertTrue(InterfaceToCloud.getInstance().getDeviceList().isEmpty());
		controller.pause().stop().destroy();
	}
}
