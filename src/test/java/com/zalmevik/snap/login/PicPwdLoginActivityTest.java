/*
 * Tests gesture sign-in under Robolectric. Each test registers an account with
 * AL_LoginActivityTest.register and writes the saved name, password and pattern into the
 * "userInfo" preferences. Only then does it build PicPwdLoginActivity, so what the screen shows on
 * creation, such as the name parts, comes from those values. Patterns are drawn with helpers
 * shared from AL_SetPicPwdActivityTest. Results are read from the next started intent, the latest
 * toast and the tv_password_error text.
 */
package com.zalmevik.snap.login;

import static com.zalmevik.snap.login.AL_SetPicPwdActivityTest.draw;
import static com.zalmevik.snap.login.AL_SetPicPwdActivityTest.patternView;
import static com.zalmevik.snap.login.AL_SetPicPwdActivityTest.toastText;
import static com.zalmevik.snap.login.AL_SetPicPwdActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalmevik.snap.R;
import com.zalmevik.snap.common.SlidFragActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Gesture sign-in; six wrong patterns lock it for 60 s. */
@RunWith(RobolectricTestRunner.class)
public class PicPwdLoginActivityTest {

	/**
	 * Returns only the activity, for tests that need no lifecycle steps after setup; the others
	 * keep the controller.
	 */
	private static PicPwdLoginActivity start(String name, String password, String pattern) {
		return controller(name, password, pattern).get();
	}

	private static ActivityController<PicPwdLoginActivity> controller(String name, String password, String pattern) {
		// The pattern key is the login name plus "PicPwd", holding comma-separated dot indices, so
		// "0,4,8,5" matches a draw of 0, 4, 8, 5; commit() writes at once, before the activity is
		// built.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("loginName", name).putString("password", password)
				.putString(name + "PicPwd", pattern).commit();
		// setup() runs create, start and resume, so the screen is already showing the saved name
		// when this returns.
		return Robolectric.buildActivity(PicPwdLoginActivity.class).setup();
	}

	@Test
	public void rightPatternSignsOnToMainScreen() throws Exception {
		// The account exists with "secret6"; the saved password passed to start decides whether
		// the service accepts the sign-in.
		AL_LoginActivityTest.register("13900000601", "secret6");
		PicPwdLoginActivity login = start("13900000601", "secret6", "0,4,8,5");
		// For the name "13900000601", part0 shows the first three digits "139" and part2 the last
		// two, "01".
		assertEquals("139", ((TextView) login.findViewById(R.id.tv_userName_part0)).getText().toString());
		assertEquals("01", ((TextView) login.findViewById(R.id.tv_userName_part2)).getText().toString());
		draw(patternView(login), 0, 4, 8, 5);
		// The sign-in result comes after the draw returns, so the test waits before reading the
		// started activity.
		waitFor(login);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(SlidFragActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void rightPatternWithStalePasswordShowsTheServiceError() throws Exception {
		AL_LoginActivityTest.register("13900000602", "secret6");
		// The pattern is right locally, but the saved password "old-secret" differs from the
		// registered one, so the service refuses it: a toast shows and nothing starts.
		PicPwdLoginActivity login = start("13900000602", "old-secret", "0,4,8,5");
		draw(patternView(login), 0, 4, 8, 5);
		waitFor(login);
		assertEquals("登录失败：密码错误", toastText());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void sixWrongPatternsLockInputForSixtySeconds() throws Exception {
		AL_LoginActivityTest.register("13900000603", "secret6");
		PicPwdLoginActivity login = start("13900000603", "secret6", "0,4,8,5");
		TextView error = (TextView) login.findViewById(R.id.tv_password_error);
		// Five wrong draws of 0, 1, 2, 5 leave one try of six, as the error text states.
		for (int i = 0; i < 5; i++) {
			draw(patternView(login), 0, 1, 2, 5);
		}
		assertEquals("密码错了，还可以输入1次  ", error.getText().toString());
		// The sixth wrong draw starts the lock with a 60-second countdown.
		draw(patternView(login), 0, 1, 2, 5);
		assertEquals("密码多次错误，请60秒后重试！", error.getText().toString());
		// Advancing the main looper clock by one second moves the text to 59, so the countdown
		// runs on main-looper delays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("密码多次错误，请59秒后重试！", error.getText().toString());
		// while locked, even the right pattern is ignored
		draw(patternView(login), 0, 4, 8, 5);
		// Gives work started off the main thread time to post its result before the idle, so an
		// attempt made despite the lock would show up below.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
		// No toast at all during this test means no sign-in reached the service.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void lockCountdownGoesOnWhileAnotherScreenIsInFront() throws Exception {
		AL_LoginActivityTest.register("13900000605", "secret6");
		ActivityController<PicPwdLoginActivity> controller = controller("13900000605", "secret6", "0,4,8,5");
		PicPwdLoginActivity login = controller.get();
		for (int i = 0; i < 6; i++) {
			draw(patternView(login), 0, 1, 2, 5);
		}
		// Leaving for another account and stopping the screen puts it in the background while
		// locked.
		login.findViewById(R.id.tv_otherAccount).performClick();
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Two seconds stopped plus one after resume gives 60 − 3 = 57, so the countdown kept
		// running while the screen was not in front.
		assertEquals("密码多次错误，请57秒后重试！",
				((TextView) login.findViewById(R.id.tv_password_error)).getText().toString());
	}

	@Test
	public void forgottenPatternGoesToPasswordSignIn() throws Exception {
		AL_LoginActivityTest.register("13900000604", "secret6");
		ActivityController<PicPwdLoginActivity> controller = controller("13900000604", "secret6", "0,4,8,5");
		PicPwdLoginActivity login = controller.get();
		login.findViewById(R.id.tv_forget).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(AL_LoginActivity.class.getName(), next.getComponent().getClassName());
		// The password screen is told why it was opened through the "type" extra.
		assertEquals("forgetPicPwd", next.getStringExtra("type"));
		// Back from the password screen: the pattern signs on again
		controller.pause().stop().restart().resume();
		draw(patternView(login), 0, 4, 8, 5);
		waitFor(login);
		assertEquals(SlidFragActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
