/*
 * A Robolectric test that signs on and opens the profile screen. It checks that the four text
 * fields show the account's values and an avatar is set, and that the edit link starts
 * UpdateUserInfoActivity.
 */
package com.zalmevik.snap.hicloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.snap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** View the profile. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	private static String text(UserInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheSignedInProfileAndOpensTheEditor() {
		AccountActivityTest.signOn("13900000801", "secret8");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// The account was registered without a nickname, yet both nickname fields show the login
		// number.
		assertEquals("13900000801", text(info, R.id.tv_nick_name));
		assertEquals("13900000801", text(info, R.id.tv_nick_name1));
		assertEquals("13900000801", text(info, R.id.tv_phone_num));
		assertEquals("13900000801@example.com", text(info, R.id.tv_email));
		// Only checks that a drawable is present, not which one.
		assertNotNull(((ImageView) info.findViewById(R.id.iv_pic)).getDrawable());
		info.findViewById(R.id.tv_edit).performClick();
		assertEquals(UpdateUserInfoActivity.class.getName(),
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}
}
