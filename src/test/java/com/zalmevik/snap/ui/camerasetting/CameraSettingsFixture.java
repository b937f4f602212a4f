package com.zalmevik.snap.ui.camerasetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.p2p.jalnobex.PPPP_APIs;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.snap.Interface.InterfaceToCamera;
import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.entity.CameraInfo;
import com.zalmevik.snap.hicloud.HiCloudInterface;
import com.zalmevik.snap.stub.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the tests of the camera settings screens share: a signed-on user owning a camera
 * in the cloud replacement, the settings screen opened the way the camera list opens it, the screens
 * it starts, and a look at what the stand-in camera holds. The runner is inherited by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraSettingsFixture {

	protected final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void startCloud() throws Exception {
		CloudServer.start();
	}

	/** Closes the screens; the settings screen's onDestroy ends the camera session. */
	@After
	public void closeScreens() throws Exception {
		for (int i = opened.size() - 1; i >= 0; i--) {
			if (!opened.get(i).get().isDestroyed()) {
				opened.get(i).pause().stop().destroy();
			}
		}
		awaitCameraClosed();
	}

	/**
	 * Waits until the settings screen's onDestroy thread has ended the camera session and unregistered its
	 * listener; a late one would end the next test's session.
	 */
	public static void awaitCameraClosed() throws Exception {
		waitUntil(() -> !InterfaceToCamera.getInstance().isConnected());
		waitUntil(() -> {
			List<?> listeners = ReflectionHelpers.getField(
					ReflectionHelpers.getStaticField(InterfaceToCamera.class, "m_curCamera"), "m_listener");
			synchronized (listeners) {
				return !listeners.contains(InterfaceToCamera.getInstance());
			}
		});
	}

	/** Closes a settings screen opened outside this fixture once its connect thread is done, and awaits the close. */
	public static void closeSettings(ActivityController<CM_Camera_Setting> settings) throws Exception {
		((Thread) ReflectionHelpers.getField(settings.get(), "getCameraConfigThread")).join(3000);
		settings.pause().stop().destroy();
		awaitCameraClosed();
	}

	protected static void signOn(String phone) {
		Map<String, String> account = new HashMap<String, String>();
		account.put("loginName", phone);
		account.put("password", "pw-" + phone);
		account.put("mobilePhone", phone);
		HiCloudServiceFactory.getHiCloudAccountService(new HiSDKInfo()).register(account);
		HiCloudInterface.getInstance().signonBlock(phone, "pw-" + phone);
	}

	/** A new user signs on and binds the camera devId (named 客厅) through the app's cloud client. */
	protected static String ownCamera(String phone, String devId) throws Exception {
		signOn(phone);
		InterfaceToCloud.getInstance().bindDevices(new JSONArray().put(new JSONObject().put("devid", devId)
				.put("name", "客厅")).toString(), 0);
		return devId;
	}

	protected static CameraInfo inCloud(String devId) throws Exception {
		for (CameraInfo c : InterfaceToCloud.getInstance().getDeviceList()) {
			if (c.getCameraId().equals(devId)) {
				return c;
			}
		}
		return null;
	}

	/** The settings screen with the camera list's extras, once the camera's summary has arrived. */
	protected CM_Camera_Setting openSettings(String devId, String isOnline) throws Exception {
		if (InterfaceToCamera.getInstance().isConnected()) {
			InterfaceToCamera.getInstance().disconnect();
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CM_Camera_Setting.class);
		intent.putExtra("ukey", devId);
		intent.putExtra("devName", "客厅");
		intent.putExtra("devId", devId);
		intent.putExtra("isOnline", isOnline);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		CM_Camera_Setting setting = open(CM_Camera_Setting.class, intent);
		waitUntil(() -> text(setting, R.id.tv_onoff_switch).length() > 0);
		return setting;
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** Clicks a view of a screen and opens the screen that starts, with its intent. */
	protected <T extends Activity> T clickAndFollow(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		return follow(from, type);
	}

	protected <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return open(type, next);
	}

	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The latest toast's text, plain or the app's ToastCustom. */
	protected static String toast() {
		View custom = ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null ? null
				: ShadowToast.getLatestToast().getView().findViewById(R.id.tx_toast_custom);
		return custom != null ? ((TextView) custom).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String expected) throws Exception {
		waitUntil(() -> expected.equals(toast()));
		assertEquals(expected, toast());
	}

	/** What the stand-in camera holds for a setting: the answer to the query over a session of its own. */
	protected static String cameraHolds(String uid, int query) {
		int h = PPPP_APIs.PPPP_Connect(uid, (byte) 1, 0);
		byte[] ask = { 4, 0, 0, 3, (byte) query, (byte) (query >> 8), 0, 0 };
		PPPP_APIs.PPPP_Write(h, (byte) 4, ask, ask.length);
		byte[] head = new byte[4];
		PPPP_APIs.PPPP_Read(h, (byte) 4, head, new int[] { 4 }, 2000);
		int size = (head[0] & 0xFF) | (head[1] & 0xFF) << 8 | (head[2] & 0xFF) << 16;
		byte[] data = new byte[size];
		PPPP_APIs.PPPP_Read(h, (byte) 4, data, new int[] { size }, 2000);
		PPPP_APIs.PPPP_Close(h);
		return new String(data, 4, size - 4, StandardCharsets.UTF_8);
	}
}
