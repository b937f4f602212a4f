/*
 * Robolectric tests of the profile editor. One test opens the avatar picker dialog, picks the
 * third image, sets a nickname and saves. It then checks the profile the service holds under the
 * current token and the copy HiCloudInterface caches. The other test types a phone number that is
 * too short and expects a refusal before anything reaches the service.
 */
package com.zalmevik.snap.hicloud;

import static com.zalmevik.snap.login.AL_SetPicPwdActivityTest.toastText;
import static com.zalmevik.snap.login.AL_SetPicPwdActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.snap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Edit the profile and pick an avatar. */
@RunWith(RobolectricTestRunner.class)
public class UpdateUserInfoActivityTest {

	/**
	 * Builds a fresh HiSDKInfo that carries the app's current token, so the assertions see what
	 * the service stores rather than what the app shows.
	 */
	private static CustomerInfo heldByService() {
		HiSDKInfo info = new HiSDKInfo();
		info.setToken(HiCloudInterface.getInstance().getToken());
		return HiCloudServiceFactory.getHiCloudAccountService(info).getCustomerInfo();
	}

	@Test
	public void pickedAvatarAndNewNicknameAreSaved() throws Exception {
		AccountActivityTest.signOn("13900000901", "secret9");
		UpdateUserInfoActivity edit = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get();

		edit.findViewById(R.id.iv_pic).performClick();
		Dialog picker = null;
		// Polls up to 100 × 20 ms and stops early only once the latest dialog is a
		// CustomerPicDialog. If it never is, picker may be another dialog or null, and the next
		// line fails.
		for (int i = 0; i < 100 && !(picker instanceof CustomerPicDialog); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			picker = ShadowDialog.getLatestDialog();
		}
		assertTrue(picker.isShowing());
		GridView grid = (GridView) picker.findViewById(R.id.gv_custome_pic);
		assertEquals(4, grid.getAdapter().getCount());
		// getView(2, null, grid) builds a fresh view for position 2, the third image, which
		// matches the endsWith("avatar3.png") check below.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// Picking an image closes the picker.
		assertFalse(picker.isShowing());

		((EditText) edit.findViewById(R.id.et_nick_name)).setText("小明");
		edit.findViewById(R.id.tv_done).performClick();
		waitFor(edit);
		assertEquals("修改成功！", toastText());
		assertTrue(edit.isFinishing());
		CustomerInfo saved = heldByService();
		assertEquals("小明", saved.getNickName());
		// The phone number and email must stay at their sign-on values; only the nickname and
		// avatar change.
		assertEquals("13900000901", saved.getMobilePhone());
		assertEquals("13900000901@example.com", saved.getEmail());
		assertTrue(saved.getPicUrl().endsWith("avatar3.png"));
		// The cached user info in HiCloudInterface is updated too, not just the copy on the
		// service.
		assertEquals("小明", HiCloudInterface.getInstance().getUserInfo().getNickName());
	}

	@Test
	public void badPhoneNumberIsRefused() throws Exception {
		AccountActivityTest.signOn("13900000902", "secret9");
		UpdateUserInfoActivity edit = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get();
		((EditText) edit.findViewById(R.id.et_nick_name)).setText("小红");
		((EditText) edit.findViewById(R.id.et_phone_num)).setText("1390000");
		edit.findViewById(R.id.tv_done).performClick();
		// There is no wait here, so the refusal toast must appear synchronously on click.
		assertEquals("请输入正确的手机号！", toastText());
		assertFalse(edit.isFinishing());
		// The nickname stays at the number, the same value UserInfoActivityTest shows right after
		// sign-on.
		assertEquals("13900000902", heldByService().getNickName());
	}
}
