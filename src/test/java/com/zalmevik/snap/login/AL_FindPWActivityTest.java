/*
 * Robolectric tests of the forgotten-password screen, opened through the sign-in screen's link. A
 * code is requested for a phone number, read back with HiCloudAccountService.getFindPasswordCode
 * and typed in with a new password. The tests cover a successful reset that leads on to the main
 * screen, a request made after the screen is recreated, an unregistered number, and a wrong code.
 * clickAndWait resets toasts before each click, so every check reads the toast caused by that
 * click.
 */
package com.zalmevik.snap.login;

import static com.zalmevik.snap.login.AL_SetPicPwdActivityTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import com.zalmevik.snap.R;
import com.zalmevik.snap.common.SlidFragActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Reset a forgotten password with a code. */
@RunWith(RobolectricTestRunner.class)
public class AL_FindPWActivityTest {

	/** Opens the screen as the sign-in screen's "forgot password" link does. */
	private static AL_FindPWActivity open() {
		AL_LoginActivity login = Robolectric.buildActivity(AL_LoginActivity.class).setup().get();
		login.findViewById(R.id.tx_forget_pw).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(AL_FindPWActivity.class, intent).setup().get();
	}

	/** Clicks and waits for the service's answer (a toast, a finish, or the done panel). */
	private static void clickAndWait(AL_FindPWActivity a, int id) throws InterruptedException {
		// Clearing toasts makes the loop below wait for a new toast instead of stopping at one
		// left over from an earlier step.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// Polls up to 100 × 50 ms and stops at the first toast or once the activity is finishing.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null && !a.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void type(AL_FindPWActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void codeResetsPasswordAndSignsIn() throws Exception {
		AL_LoginActivityTest.register("13900000401", "secret4");
		AL_FindPWActivity find = open();
		type(find, R.id.et_register_username, "13900000401");
		clickAndWait(find, R.id.get_correctcode);
		assertEquals("验证码已发送！", toastText());
		// Reads the code the service issued for this number; it is null when none was issued.
		String code = HiCloudAccountService.getFindPasswordCode("13900000401");
		assertNotNull(code);
		type(find, R.id.et_correctcode, code);
		type(find, R.id.et_pw, "newsecret4");
		clickAndWait(find, R.id.button_next);
		assertEquals("密码修改成功！", toastText());
		// Panel rl_02 becomes visible only after a successful reset and stays GONE after a wrong
		// code.
		assertEquals(View.VISIBLE, find.findViewById(R.id.rl_02).getVisibility());
		assertEquals("newsecret4", find.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
				.getString("password", null));

		// The back button on the done panel starts SlidFragActivity.
		clickAndWait(find, R.id.button_back);
		Intent next = shadowOf(find).getNextStartedActivity();
		assertEquals(SlidFragActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void codeIsSentAfterTheScreenIsRecreated() throws Exception {
		AL_LoginActivityTest.register("13900000404", "secret4");
		// recreate() before typing checks that the screen still sends the request after being
		// rebuilt.
		AL_FindPWActivity find = Robolectric.buildActivity(AL_FindPWActivity.class).setup().recreate().get();
		type(find, R.id.et_register_username, "13900000404");
		clickAndWait(find, R.id.get_correctcode);
		assertEquals("验证码已发送！", toastText());
	}

	@Test
	public void unknownNumberGetsNoCode() throws Exception {
		AL_FindPWActivity find = open();
		type(find, R.id.et_register_username, "13900000402");
		clickAndWait(find, R.id.get_correctcode);
		assertEquals("请求验证码失败：该手机号未注册", toastText());
		assertNull(HiCloudAccountService.getFindPasswordCode("13900000402"));
	}

	@Test
	public void wrongCodeKeepsOldPassword() throws Exception {
		AL_LoginActivityTest.register("13900000403", "secret4");
		AL_FindPWActivity find = open();
		type(find, R.id.et_register_username, "13900000403");
		clickAndWait(find, R.id.get_correctcode);
		String code = HiCloudAccountService.getFindPasswordCode("13900000403");
		// Picks a code that cannot match: if the issued code is "000000" it types "111111",
		// otherwise "000000", e.g. issued "123456" gives "000000".
		type(find, R.id.et_correctcode, code.equals("000000") ? "111111" : "000000");
		type(find, R.id.et_pw, "newsecret4");
		clickAndWait(find, R.id.button_next);
		assertEquals("验证码错误", toastText());
		assertEquals(View.GONE, find.findViewById(R.id.rl_02).getVisibility());
		// A wrong attempt leaves the issued code unchanged.
		assertEquals(code, HiCloudAccountService.getFindPasswordCode("13900000403"));
	}
}
