/*
 * Robolectric tests of the sign-in screen. register creates accounts directly through the HiCloud
 * account service, and signIn types the credentials, presses login and waits. Where sign-in leads
 * depends on whether a gesture pattern is stored under the login name plus "PicPwd": without one
 * the screen goes to pattern setup, with one it goes to the main screen. The main-screen test
 * starts CloudServer itself and then checks the bound camera's row.
 */
package com.zalmevik.snap.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.snap.R;
import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.common.SlidFragActivity;
import com.zalmevik.snap.stub.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Sign in with phone number and password. */
@RunWith(RobolectricTestRunner.class)
public class AL_LoginActivityTest {

	/**
	 * Creates the account directly through the service with no email, unlike
	 * AccountActivityTest.signOn.
	 */
	static void register(String name, String password) {
		Map<String, String> account = new HashMap<String, String>();
		account.put("loginName", name);
		account.put("password", password);
		account.put("mobilePhone", name);
		HiCloudServiceFactory.getHiCloudAccountService(new HiSDKInfo()).register(account);
	}

	/** Types the name and password, presses the login button and waits for the service's answer. */
	static AL_LoginActivity signIn(String name, String password) throws InterruptedException {
		AL_LoginActivity login = Robolectric.buildActivity(AL_LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_username)).setText(name);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.button_login).performClick();
		// Polls up to 100 × 50 ms and stops once finishing or at any toast. Toasts are not reset
		// first, so a toast left from earlier in the same test ends the wait at once.
		for (int i = 0; i < 100 && !login.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return login;
	}

	@Test
	public void newAccountGoesToPatternSetup() throws Exception {
		register("13900000001", "secret1");
		AL_LoginActivity login = signIn("13900000001", "secret1");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(AL_SetPicPwdActivity.class.getName(), next.getComponent().getClassName());
		// An account without a stored pattern is sent to pattern setup with type "reset".
		assertEquals("reset", next.getStringExtra("type"));
		assertEquals("13900000001", login.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
				.getString("loginName", null));
	}

	@Test
	public void accountWithPatternGoesToMainScreenWithItsCameras() throws Exception {
		// This class has no @Before, so the test starts the server that the main screen needs.
		CloudServer.start();
		register("13900000002", "secret2");
		// A stored pattern, held under the login name followed by "PicPwd" as comma-separated
		// point indices, sends sign-in to the main screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("13900000002PicPwd", "0,4,8,5").commit();
		AL_LoginActivity login = signIn("13900000002", "secret2");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(SlidFragActivity.class.getName(), next.getComponent().getClassName());

		// The camera is bound after sign-in but before the main screen is built, so its first list
		// request can include it.
		InterfaceToCloud.getInstance().bindDevices("[{\"devid\":\"LOGIN0CAM0001\",\"name\":\"客厅\"}]", 1);
		ActivityController<SlidFragActivity> controller = Robolectric.buildActivity(SlidFragActivity.class, next).setup();
		SlidFragActivity main = controller.get();
		ListView cameras = null;
		// Polls up to 200 × 25 ms until the list view exists and has at least one row.
		for (int i = 0; i < 200 && (cameras == null || cameras.getCount() == 0); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			cameras = (ListView) main.findViewById(R.id.lv_camera_list);
		}
		// Each adapter item is a HashMap; "camera_name" holds the name given when the camera was
		// bound.
		HashMap<?, ?> camera = (HashMap<?, ?>) cameras.getAdapter().getItem(0);
		assertEquals("客厅", camera.get("camera_name"));
		controller.pause().stop().destroy();
	}

	@Test
	public void wrongPasswordShowsTheServiceErrorAndStays() throws Exception {
		register("13900000003", "secret3");
		AL_LoginActivity login = signIn("13900000003", "wrong-password");
		// A failed sign-in starts no activity.
		assertNull(shadowOf(login).getNextStartedActivity());
		TextView shown = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tx_toast_custom);
		assertEquals("登录失败：密码错误", shown.getText().toString());
	}
}
