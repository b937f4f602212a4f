/*
 * Tests that an owner can list and cancel the users a camera is shared with. Each test first
 * creates a guest entirely through InterfaceToCloud: the owner calls accredit and the guest passes
 * its user and token to bindaccredit. It then signs the owner back on. openManage taps "manage
 * authorization" on the settings screen and captures the intent that screen starts. It closes
 * settings and builds AccreditManageActivity from that intent. The tests check the rows, the
 * delete mode, and what the cloud holds after confirming.
 */
package com.zalmevik.snap.wechat;

import static com.zalmevik.snap.common.SlidFragActivityTest.bind;
import static com.zalmevik.snap.common.SlidFragActivityTest.signOn;
import static com.zalmevik.snap.wechat.AccreditDialogTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.stub.CloudServer;
import com.zalmevik.snap.ui.camerasetting.CM_Camera_Setting;
import com.zalmevik.snap.ui.camerasetting.CameraSettingsFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The owner sees who a camera is shared with and cancels them. */
@RunWith(RobolectricTestRunner.class)
public class AccreditManageActivityTest {

	@Before
	public void setUp() throws Exception {
		CloudServer.start();
	}

	/** The camera settings' "manage authorization" asks the cloud, then opens the manage screen. */
	private AccreditManageActivity openManage(String devId) throws Exception {
		Intent intent = new Intent().putExtra("ukey", devId).putExtra("devName", "卧室").putExtra("devId", devId)
				.putExtra("isOnline", "yes");
		ActivityController<CM_Camera_Setting> setting = Robolectric.buildActivity(CM_Camera_Setting.class, intent)
				.setup();
		setting.get().findViewById(R.id.tv_camera_manage_authorilization).performClick();
		final CM_Camera_Setting screen = setting.get();
		// peekNextStartedActivity leaves the intent queued; getNextStartedActivity on the next
		// line removes it.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		CameraSettingsFixture.closeSettings(setting);
		// Fails if the settings screen started any other activity.
		assertEquals(AccreditManageActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(AccreditManageActivity.class, next).setup().get();
	}

	/**
	 * Builds the row straight from the adapter with no recycled view, so it needs no laid-out
	 * ListView.
	 */
	private static String nameInRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString();
	}

	@Test
	public void ownerCancelsAGuest() throws Exception {
		signOn("13700003901");
		bind("SHARE39CAM01", "卧室");
		AccreditInfoItem share = InterfaceToCloud.getInstance().accredit("SHARE39CAM01");
		String guest = signOn("13700003902");
		// 0 is the success code; the guest now holds the share.
		assertEquals(0, InterfaceToCloud.getInstance().bindaccredit(share.user, share.accredit));
		// The manage screen lists the shares of whoever is signed on, so the owner must be current
		// again.
		signOn("13700003901");

		AccreditManageActivity manage = openManage("SHARE39CAM01");
		final ListView users = (ListView) manage.findViewById(R.id.lv_accredit_users);
		assertEquals(1, users.getAdapter().getCount());
		assertEquals(guest, nameInRow(users, 0));
		assertEquals(View.GONE, manage.findViewById(R.id.tv_no_accredit).getVisibility());

		// delete_btn enters selection mode, which shows the ll_btns bar.
		manage.findViewById(R.id.delete_btn).performClick();
		assertEquals(View.VISIBLE, manage.findViewById(R.id.ll_btns).getVisibility());
		// Selects row 0; btn_ok then sends the cancellation, and the list empties only once the
		// cloud has answered.
		users.performItemClick(null, 0, 0);
		manage.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> users.getAdapter().getCount() == 0);

		assertEquals(0, users.getAdapter().getCount());
		// Confirms the cancellation reached the cloud, not just the adapter.
		assertTrue(InterfaceToCloud.getInstance().getaccreditusers("SHARE39CAM01").isEmpty());
		// the refreshed list opens no second manage screen from the settings screen below
		assertNull(shadowOf(manage).getNextStartedActivity());
		signOn("13700003902");
		// Cancelling also removes the camera from the guest's device list.
		assertTrue(InterfaceToCloud.getInstance().getDeviceList().isEmpty());
	}

	@Test
	public void nothingTickedSendsNothingAndNoGuestsShowsTheEmptyText() throws Exception {
		signOn("13700003903");
		bind("SHARE39CAM03", "卧室");
		AccreditInfoItem share = InterfaceToCloud.getInstance().accredit("SHARE39CAM03");
		signOn("13700003904");
		InterfaceToCloud.getInstance().bindaccredit(share.user, share.accredit);
		signOn("13700003903");

		AccreditManageActivity manage = openManage("SHARE39CAM03");
		ListView users = (ListView) manage.findViewById(R.id.lv_accredit_users);
		// A long press is the other way into selection mode; btn_cancel then leaves it, so btn_ok
		// afterwards sends nothing and the guest stays.
		users.getOnItemLongClickListener().onItemLongClick(users, null, 0, 0);
		users.performItemClick(null, 0, 0);
		manage.findViewById(R.id.btn_cancel).performClick();
		manage.findViewById(R.id.btn_ok).performClick();
		assertEquals(View.GONE, manage.findViewById(R.id.ll_btns).getVisibility());
		assertEquals(1, InterfaceToCloud.getInstance().getaccreditusers("SHARE39CAM03").size());

		// A second camera of the same owner with no guests, for the empty case.
		bind("SHARE39CAM05", "卧室");
		AccreditManageActivity empty = openManage("SHARE39CAM05");
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_no_accredit).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.tv_accredit_tip).getVisibility());
		empty.findViewById(R.id.delete_btn).performClick();
		// With no guests, delete_btn does not enter selection mode.
		assertEquals(View.GONE, empty.findViewById(R.id.ll_btns).getVisibility());
	}
}
