/*
 * Robolectric tests of the account menu screen. The signOn helper registers an account, with an
 * email derived from its name, directly through the HiCloud account service and then signs on
 * through HiCloudInterface. The tests click menu rows and check the intents that are started. The
 * sign-out test also asks the service, with the token captured before sign-out, whether that
 * session still answers.
 */
package com.zalmevik.snap.hicloud;

import static com.zalmevik.snap.login.AL_SetPicPwdActivityTest.toastText;
import static com.zalmevik.snap.login.AL_SetPicPwdActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.snap.R;
import com.zalmevik.snap.login.AL_LoginActivity;
import com.zalmevik.snap.login.AL_SetPicPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The account menu and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	/** Registers an account in the sign-in stand-in and signs on as it, as the sign-in screen leaves it. */
	static void signOn(String name, String password) {
		Map<String, String> account = new HashMap<String, String>();
		account.put("loginName", name);
		account.put("password", password);
		account.put("mobilePhone", name);
		account.put("email", name + "@example.com");
		HiCloudServiceFactory.getHiCloudAccountService(new HiSDKInfo()).register(account);
		HiCloudInterface.getInstance().signonBlock(name, password);
	}

	@Test
	public void signOutEndsTheSessionAndGoesToSignIn() throws Exception {
		signOn("13900000701", "secret7");
		// The token is captured before sign-out so it can be tried against the service afterwards.
		String token = HiCloudInterface.getInstance().getToken();
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		account.findViewById(R.id.bt_exit_account).performClick();
		// Returns once the activity finishes or any toast exists, or after about 100 × 50 ms.
		waitFor(account);
		assertEquals("退出账号成功！", toastText());
		Intent next = shadowOf(account).getNextStartedActivity();
		assertEquals(AL_LoginActivity.class.getName(), next.getComponent().getClassName());
		// The flags are compared for equality, so any extra flag on the intent fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
		assertTrue(account.isFinishing());
		HiSDKInfo withToken = new HiSDKInfo();
		withToken.setToken(token);
		// Reply 1 is the value signonReply gives for a number that was never registered, so the
		// old token no longer gets customer info.
		assertEquals(1, HiCloudServiceFactory.getHiCloudAccountService(withToken).getCustomerInfo().getReply());
	}

	@Test
	public void menuOpensProfilePasswordAndPatternScreens() {
		// No one is signed on in this test; only the navigation from each row is checked.
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		account.findViewById(R.id.rl_user_info).performClick();
		assertEquals(UserInfoActivity.class.getName(),
				shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		account.findViewById(R.id.rl_change_pwd).performClick();
		assertEquals(ChangePasswordActivity.class.getName(),
				shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		account.findViewById(R.id.rl_change_pic_pwd).performClick();
		Intent pattern = shadowOf(account).getNextStartedActivity();
		assertEquals(AL_SetPicPwdActivity.class.getName(), pattern.getComponent().getClassName());
		// The pattern screen is opened with type "second", the same type AL_SetPicPwdActivityTest
		// uses for a change made from the account menu.
		assertEquals("second", pattern.getStringExtra("type"));
		account.findViewById(R.id.rl_img_back).performClick();
		assertTrue(account.isFinishing());
	}
}
