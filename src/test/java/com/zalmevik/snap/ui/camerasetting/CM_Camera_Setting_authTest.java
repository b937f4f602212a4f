/*
 * An owner binds a camera and shares it, a second account accepts the share, and the test then
 * drives that guest's authorization screen. Both the back arrow and the title close the screen.
 * Confirming the cancel dialog removes the camera from the guest's cloud list and sets the camera
 * list's full-refresh flag back on. The owner's binding stays in place.
 */
package com.zalmevik.snap.ui.camerasetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.ui.CM_mainFragment;
import com.zalmevik.snap.wechat.AccreditInfoItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A guest stops following a camera shared with them. */
public class CM_Camera_Setting_authTest extends CameraSettingsFixture {

	@Test
	public void guestStopsFollowingTheSharedCamera() throws Exception {
		String dev = ownCamera("13911280001", "AUTHUF000001");
		AccreditInfoItem share = InterfaceToCloud.getInstance().accredit(dev);
		signOn("13911280002");
		// The guest accepts with the owner's user and share code; the test requires a result of 0
		// and then sees the camera in the guest's list flagged as shared.
		assertEquals(0, InterfaceToCloud.getInstance().bindaccredit(share.user, share.accredit));
		assertTrue(inCloud(dev).isAuth());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CM_Camera_Setting_auth.class);
		intent.putExtra("ukey", dev);
		intent.putExtra("devName", "客厅");
		intent.putExtra("devId", dev);
		intent.putExtra("isOnline", "yes");
		// Each id gets a newly opened screen because a click finishes the screen it is on.
		for (int id : new int[] { R.id.img_register_back, R.id.tv_resetguide_title }) {
			CM_Camera_Setting_auth visit = open(CM_Camera_Setting_auth.class, intent);
			visit.findViewById(id).performClick();
			assertTrue(visit.isFinishing());
		}
		// the camera list's online check has cleared its full refresh by a later visit
		CM_mainFragment.setTotalRefresh(false);
		CM_Camera_Setting_auth screen = open(CM_Camera_Setting_auth.class, intent);
		screen.findViewById(R.id.tv_camera_cancel_auth).performClick();
		assertEquals("您确定要取消关注该摄像头吗？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_check)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera_unbind_ok).performClick();
		waitUntil(screen::isFinishing);
		assertTrue(screen.isFinishing());
		assertNull(inCloud(dev));
		// Read by reflection from the static field: the cancel must have set back to true the flag
		// cleared above.
		assertTrue((Boolean) ReflectionHelpers.getStaticField(CM_mainFragment.class, "mTotalRefresh"));
		signOn("13911280001");
		assertNotNull(inCloud(dev));
	}
}
