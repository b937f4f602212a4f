/*
 * Robolectric tests of the change-password screen. changeFrom fills in the old and new password
 * fields, presses done and waits for a toast or a finish. Each outcome is checked through the
 * toast text, whether the screen finishes, the password saved in the "userInfo" preferences, and a
 * direct sign-on reply from the service.
 */
package com.zalmevik.snap.hicloud;

import static com.zalmevik.snap.login.AL_SetPicPwdActivityTest.toastText;
import static com.zalmevik.snap.login.AL_SetPicPwdActivityTest.waitFor;
import static com.zalmevik.snap.login.AL_RegisterActivityTest.signonReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.zalmevik.snap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Change the password. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

	private static ChangePasswordActivity changeFrom(String oldPwd, String newPwd) throws InterruptedException {
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		((EditText) change.findViewById(R.id.et_old_pwd)).setText(oldPwd);
		((EditText) change.findViewById(R.id.et_new_pwd)).setText(newPwd);
		change.findViewById(R.id.bt_done).performClick();
		// Also returns at once when a toast already exists, which covers validation messages shown
		// synchronously on click.
		waitFor(change);
		return change;
	}

	@Test
	public void newPasswordIsSetAndRemembered() throws Exception {
		AccountActivityTest.signOn("13900001001", "secret10");
		ChangePasswordActivity change = changeFrom("secret10", "newsecret10");
		assertEquals("密码修改成功！", toastText());
		assertTrue(change.isFinishing());
		// Only a successful change writes the new password into the "userInfo" preferences.
		assertEquals("newsecret10", change.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
				.getString("password", null));
		assertEquals(0, signonReply("13900001001", "newsecret10"));
	}

	@Test
	public void wrongOldPasswordChangesNothing() throws Exception {
		AccountActivityTest.signOn("13900001002", "secret10");
		ChangePasswordActivity change = changeFrom("not-it", "newsecret10");
		assertEquals("密码修改失败！", toastText());
		assertFalse(change.isFinishing());
		// After a refused change, the preferences still hold no password.
		assertNull(change.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("password", null));
		assertEquals(0, signonReply("13900001002", "secret10"));
	}

	@Test
	public void emptyFieldsAreNotSent() throws Exception {
		AccountActivityTest.signOn("13900001003", "secret10");
		changeFrom("", "newsecret10");
		assertEquals("请输入原密码（6到15位）！", toastText());
		// ShadowToast is not reset between the two calls, so this call's wait returns at once. The
		// check relies on the empty-field toast being shown synchronously on click.
		changeFrom("secret10", "");
		assertEquals("请输新密码（6到15位）！", toastText());
		// The service still accepts the original password.
		assertEquals(0, signonReply("13900001003", "secret10"));
	}
}
