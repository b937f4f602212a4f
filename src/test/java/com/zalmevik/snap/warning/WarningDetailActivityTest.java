package com.zalmevik.snap.warning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.stub.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** One alarm with its pictures from the cloud. */
@RunWith(RobolectricTestRunner.class)
public class WarningDetailActivityTest {

	/**
	 * Static, so the counter carries across test instances and each test gets its own user and
	 * camera ids.
	 */
	private static int next = 1;
	private WarningInfoItem alarm;

	/** An alarm as the alarm list received it from the cloud for a signed-in user's camera. */
	@Before
	public void reportedAlarm() throws Exception {
		CloudServer.start();
		int n = next++;
		String user = "1370000230" + n, cam = "WARN0DETAIL" + n;
		WarningFragmentTest.signOnWithCameras(user, cam, "车库");
		CloudServer.reportAlarm(cam, 4, "有人闯入");
		// The first alarm returned is the only one reported for this user.
		alarm = InterfaceToCloud.getInstance().getAlarmInfo(user, "").get(0);
	}

	private WarningDetailActivity open() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WarningDetailActivity.class);
		it.putExtra("warningInfo", alarm);
		WarningDetailActivity a = Robolectric.buildActivity(WarningDetailActivity.class, it).setup().get();
		Dialog wait = ShadowDialog.getLatestDialog();
		// Polls up to 150 times at 20 ms, about 3 s, idling the main looper each round so posted
		// UI work runs; a null dialog ends the wait at once.
		for (int i = 0; i < 150 && wait != null && wait.isShowing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	private static String text(WarningDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAlarmAndItsPictures() throws Exception {
		WarningDetailActivity a = open();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("车库", text(a, R.id.tv_camera_name));
		assertEquals(alarm.warnningTime, text(a, R.id.tv_time));
		// The level 4 alarm is expected to read 红色告警, shown in the red warning colour.
		assertEquals("红色告警", text(a, R.id.tv_type));
		assertEquals(a.getResources().getColor(R.color.red_warnning), ((TextView) a.findViewById(R.id.tv_type)).getCurrentTextColor());
		assertEquals("有人闯入", text(a, R.id.tv_detail));
		assertTrue(null != ((ImageView) a.findViewById(R.id.img_warning)).getDrawable());
		assertTrue(null != ((ImageView) a.findViewById(R.id.img_warning1)).getDrawable());
		assertNull(((ImageView) a.findViewById(R.id.img_warning2)).getDrawable());

		a.findViewById(R.id.rl_img_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void picturesThatCannotBeFetchedLeaveTheTextAndCloseTheWait() throws Exception {
		// The cloud is stopped before opening, so the picture fetch fails; the restart in finally
		// keeps later tests working.
		CloudServer.stop();
		try {
			WarningDetailActivity a = open();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("有人闯入", text(a, R.id.tv_detail));
			assertNull(((ImageView) a.findViewById(R.id.img_warning)).getDrawable());
		} finally {
			CloudServer.start();
		}
	}
}
