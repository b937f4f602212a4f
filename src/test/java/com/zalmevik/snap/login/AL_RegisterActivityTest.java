/*
 * Robolectric tests of the register screen, opened through the sign-in screen's link. The local
 * helper fills in the number and password, presses next and waits. signonReply asks the service
 * directly whether a number and password sign on; other test classes use it too. The tests cover a
 * new number, which goes to first-time pattern setup, a number already taken, and a bad number or
 * short password, including after the screen is recreated.
 */
package com.zalmevik.snap.login;

import static com.zalmevik.snap.login.AL_SetPicPwdActivityTest.toastText;
import static com.zalmevik.snap.login.AL_SetPicPwdActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.snap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Register, then set the gesture pattern. */
@RunWith(RobolectricTestRunner.class)
public class AL_RegisterActivityTest {

	/** Opens the register screen as the sign-in screen's register link does, fills it in and sends it. */
	private static AL_RegisterActivity register(String name, String password) throws InterruptedException {
		AL_LoginActivity login = Robolectric.buildActivity(AL_LoginActivity.class).setup().get();
		login.findViewById(R.id.tx_login_register).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		AL_RegisterActivity reg = Robolectric.buildActivity(AL_RegisterActivity.class, intent).setup().get();
		((EditText) reg.findViewById(R.id.et_register_username)).setText(name);
		((EditText) reg.findViewById(R.id.et_pw)).setText(password);
		reg.findViewById(R.id.button_next).performClick();
		waitFor(reg);
		return reg;
	}

	/**
	 * Returns the raw reply code of a direct sign-on: 0 when it succeeds, as the tests here
	 * expect, and 1 for a number that was never registered.
	 */
	public static int signonReply(String name, String password) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginName", name);
		map.put("password", password);
		return HiCloudServiceFactory.getHiCloudAccountService(new HiSDKInfo()).signon(map).getReply();
	}

	@Test
	public void newNumberIsRegisteredAndGoesToFirstPatternSetup() throws Exception {
		AL_RegisterActivity reg = register("13900000301", "secret3");
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(AL_SetPicPwdActivity.class.getName(), next.getComponent().getClassName());
		// A newly registered account goes to pattern setup with type "first", unlike sign-in,
		// which uses "reset".
		assertEquals("first", next.getStringExtra("type"));
		assertEquals("13900000301", reg.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
				.getString("loginName", null));
		assertEquals(0, signonReply("13900000301", "secret3"));
	}

	@Test
	public void registeredNumberIsRefused() throws Exception {
		AL_LoginActivityTest.register("13900000302", "secret3");
		AL_RegisterActivity reg = register("13900000302", "other-3");
		assertEquals("注册失败：该手机号已注册过！", toastText());
		assertNull(shadowOf(reg).getNextStartedActivity());
		// The refused attempt leaves the original password working.
		assertEquals(0, signonReply("13900000302", "secret3"));
	}

	@Test
	public void badNumberOrPasswordIsNotSent() throws Exception {
		// "2390000030" has ten digits and starts with 2, so it is refused with
		// register_name_error.
		register("2390000030", "secret3");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.register_name_error), toastText());
		// "abc" has three characters. This call's wait returns at once because the previous toast
		// remains, so it relies on the refusal toast being shown synchronously.
		register("13900000303", "abc");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_input_password), toastText());
		// Reply 1 shows the number was never registered, so the short password was not sent.
		assertEquals(1, signonReply("13900000303", "abc"));
	}

	@Test
	public void shortPasswordIsRefusedAfterTheScreenIsRecreated() {
		// recreate() runs before typing, so validation must still work on the rebuilt screen.
		AL_RegisterActivity reg = Robolectric.buildActivity(AL_RegisterActivity.class).setup().recreate().get();
		((EditText) reg.findViewById(R.id.et_register_username)).setText("13900000304");
		((EditText) reg.findViewById(R.id.et_pw)).setText("abc");
		reg.findViewById(R.id.button_next).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_input_password), toastText());
	}
}
