/*
 * Tests the launcher WelcomeActivity under Robolectric. Each test builds it with a given intent,
 * lets the main looper run three seconds of posted delays, then reads which activity it started.
 * The target depends on what the "userInfo" preferences hold. A VIEW link in the launch intent is
 * stored there for the main screen.
 */
package com.zalmevik.snap.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher shows the splash, then sends the user on. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private Intent startAndFollow(Intent intent) {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		// Three seconds of looper time cover the splash delay before the splash forwards the user.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void freshStartGoesToSignIn() {
		// With no saved account the user goes to password sign-in.
		Intent next = startAndFollow(new Intent());
		assertEquals(AL_LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void leavingTheSplashOpensNothing() {
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, new Intent()).setup();
		// Back and destroy happen before the delay runs out; nothing starts afterwards, so the
		// pending forward is dropped when the splash is left.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void savedAccountWithPatternGoesToGestureSignIn() {
		// A saved name, password and a "<name>PicPwd" pattern are what send the launcher to
		// gesture sign-in.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("loginName", "13800000001").putString("password", "secret1")
				.putString("13800000001PicPwd", "0,1,2,5").commit();
		Intent next = startAndFollow(new Intent());
		assertEquals(PicPwdLoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void shareLinkIsKeptForTheMainScreen() {
		String link = "http://127.0.0.1/camera/share?user=42&accredit=abc";
		startAndFollow(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// The link is kept whole under "authUri", with "isAuth" set to "1".
		assertEquals("1", prefs.getString("isAuth", null));
		assertEquals(link, prefs.getString("authUri", null));
	}
}
