package com.zalmevik.snap.ui.camerasetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zalmevik.snap.R;
import com.zalmevik.snap.utils.MyToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Timed on/off schedules (recording ones take the same path), their time screen and wheels. */
public class CM_Setting_Onoff_VideoTest extends CameraSettingsFixture {

	/**
	 * Set by openOnoff and read later for the switch's label.
	 */
	private CM_Camera_Setting setting;

	/** The settings screen's timed on/off entry, once the camera's schedule (switch off) has arrived. */
	private CM_Setting_Onoff_Video openOnoff(String dev) throws Exception {
		setting = openSettings(dev, "yes");
		CM_Setting_Onoff_Video onoff = clickAndFollow(setting, R.id.iv_camera_ontime_onoff, CM_Setting_Onoff_Video.class);
		MyToggleButton toggle = (MyToggleButton) onoff.findViewById(R.id.ontime_togglebtn);
		// Waiting until the toggle reads off is how the helper knows the fresh camera's schedule
		// has reached the screen, so later clicks act on loaded data.
		waitUntil(() -> !toggle.Checked());
		return onoff;
	}

	/** Drags a time wheel by whole rows (positive: to later values) and lets go. */
	private static void drag(View wheel, int rows) {
		long t = SystemClock.uptimeMillis();
		// The pointer moves up 95 pixels per row: one row ends at y=5, and minus eleven rows ends
		// at y=1145.
		float y = 100, to = y - rows * 95;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
	}

	@Test
	public void switchOnAndAddATimeSpan() throws Exception {
		String dev = ownCamera("13911300001", "ONOFFT000001");
		CM_Setting_Onoff_Video onoff = openOnoff(dev);
		onoff.findViewById(R.id.ontime_togglebtn).performClick();
		waitForToast("设置成功");
		assertEquals("已开启", text(setting, R.id.tv_onoff_switch));

		CM_Setting_Time time = clickAndFollow(onoff, R.id.iv_camera_ontime_add, CM_Setting_Time.class);
		assertEquals("08:00-18:00", text(time, R.id.timeinterval));
		time.findViewById(R.id.iv_camera_timeset_ico).performClick();
		Dialog wheels = ShadowDialog.getLatestDialog();
		// The dialog's first page sets the start: one row later turns hour 08 into 09.
		drag(wheels.findViewById(R.id.hour), 1);
		wheels.findViewById(R.id.btn_camera_timeset_next).performClick();
		// The second page sets the end: hour 18 becomes 19, and one row back on the minute wheel
		// gives 59, so the span reads 09:00-19:59.
		drag(wheels.findViewById(R.id.hour), 1);
		drag(wheels.findViewById(R.id.minute), -1);
		wheels.findViewById(R.id.btn_camera_timeset_next).performClick();
		waitUntil(() -> text(time, R.id.timeinterval).equals("09:00-19:59"));
		assertEquals("09:00-19:59", text(time, R.id.timeinterval));
		time.findViewById(R.id.btn_camera_timeset_ok).performClick();
		assertTrue(time.isFinishing());
		// A camera answer longer than one character means a span has arrived, so the comparison
		// waits for it.
		waitUntil(() -> cameraHolds(dev, 151).length() > 1);
		// switch on; span 00 from 0900 to 1959, Monday to Friday, selected, not repeated
		assertEquals("1" + "00" + "0900" + "1959" + "0111110" + "10", cameraHolds(dev, 151));
		ListView list = (ListView) onoff.findViewById(R.id.lv_camera_ontime_onoff);
		assertEquals(1, list.getAdapter().getCount());

		// editing the span's end with the wheels keeps it selected
		list.performItemClick(null, 0, 0);
		CM_Setting_Time edit = follow(onoff, CM_Setting_Time.class);
		edit.findViewById(R.id.iv_camera_timeset_ico).performClick();
		Dialog endWheels = ShadowDialog.getLatestDialog();
		// Next without a drag keeps the start at 09:00; the end hour then goes from 19 to 20.
		endWheels.findViewById(R.id.btn_camera_timeset_next).performClick();
		drag(endWheels.findViewById(R.id.hour), 1);
		endWheels.findViewById(R.id.btn_camera_timeset_next).performClick();
		waitUntil(() -> text(edit, R.id.timeinterval).equals("09:00-20:59"));
		edit.findViewById(R.id.btn_camera_timeset_ok).performClick();
		waitUntil(() -> cameraHolds(dev, 151).contains("2059"));
		assertEquals("1" + "00" + "0900" + "2059" + "0111110" + "10", cameraHolds(dev, 151));
	}

	@Test
	public void timeRulesKeepTheScheduleValid() throws Exception {
		String dev = ownCamera("13911300002", "ONOFFT000002");
		CM_Setting_Onoff_Video onoff = openOnoff(dev);
		clickAndFollow(onoff, R.id.iv_camera_ontime_add, CM_Setting_Time.class)
				.findViewById(R.id.btn_camera_timeset_ok).performClick();
		// The first span, the default 08:00-18:00 Monday to Friday, is saved untouched so that the
		// next one has something to overlap.
		waitUntil(() -> cameraHolds(dev, 151).length() > 1);

		CM_Setting_Time time = clickAndFollow(onoff, R.id.iv_camera_ontime_add, CM_Setting_Time.class);
		time.findViewById(R.id.iv_camera_timeset_ico).performClick();
		Dialog wheels = ShadowDialog.getLatestDialog();
		wheels.findViewById(R.id.btn_camera_timeset_next).performClick();
		// Eleven rows back moves the end hour from 18 to 07, before the 08:00 start, so next is
		// refused and the dialog stays open.
		drag(wheels.findViewById(R.id.hour), -11);
		wheels.findViewById(R.id.btn_camera_timeset_next).performClick();
		assertEquals("结束时间必须晚于开始时间", toast());
		assertTrue(wheels.isShowing());

		// Unticks Monday to Thursday; unticking Friday as well is refused with a toast, so Friday
		// stays ticked.
		for (int id : new int[] { R.id.week_first, R.id.week_second, R.id.week_third, R.id.week_forth }) {
			time.findViewById(id).performClick();
		}
		time.findViewById(R.id.week_fifth).performClick();
		assertEquals("至少应选择一天", toast());
		// Friday 08:00-18:00 overlaps the Monday-to-Friday span already saved
		time.findViewById(R.id.btn_camera_timeset_ok).performClick();
		assertEquals("与其他设置的时间段有重复，请稍后再试", toast());
		assertFalse(time.isFinishing());
		// Saturday is ticked before Friday is unticked, so at least one day stays chosen, and
		// Saturday alone no longer overlaps.
		time.findViewById(R.id.week_sixth).performClick();
		time.findViewById(R.id.week_fifth).performClick();
		time.findViewById(R.id.btn_camera_timeset_ok).performClick();
		assertTrue(time.isFinishing());
		waitUntil(() -> cameraHolds(dev, 151).length() > 20);
		// The switch was never turned on, so the leading flag is 0; the second span takes index
		// 01.
		assertEquals("0" + "00" + "0800" + "1800" + "0111110" + "10" + "01" + "0800" + "1800" + "0000001" + "10",
				cameraHolds(dev, 151));
	}

	@Test
	public void aRejectedEditLeavesTheSpanAsItWas() throws Exception {
		String dev = ownCamera("13911300003", "ONOFFT000003");
		CM_Setting_Onoff_Video onoff = openOnoff(dev);
		clickAndFollow(onoff, R.id.iv_camera_ontime_add, CM_Setting_Time.class)
				.findViewById(R.id.btn_camera_timeset_ok).performClick();
		// Six clicks turn Saturday on and Monday to Friday off, giving a Saturday-only span.
		CM_Setting_Time saturday = clickAndFollow(onoff, R.id.iv_camera_ontime_add, CM_Setting_Time.class);
		for (int id : new int[] { R.id.week_sixth, R.id.week_first, R.id.week_second, R.id.week_third, R.id.week_forth,
				R.id.week_fifth }) {
			saturday.findViewById(id).performClick();
		}
		saturday.findViewById(R.id.btn_camera_timeset_ok).performClick();
		waitUntil(() -> cameraHolds(dev, 151).length() > 20);

		// adding Friday to the Saturday span overlaps the Monday-to-Friday one: refused, then given up
		((ListView) onoff.findViewById(R.id.lv_camera_ontime_onoff)).performItemClick(null, 1, 1);
		CM_Setting_Time edit = follow(onoff, CM_Setting_Time.class);
		edit.findViewById(R.id.week_fifth).performClick();
		edit.findViewById(R.id.btn_camera_timeset_ok).performClick();
		assertEquals("与设置的其他时间段有重复，请检查重试", toast());
		edit.findViewById(R.id.btn_camera_timeset_cancel).performClick();

		onoff.findViewById(R.id.ontime_togglebtn).performClick(); // sends the whole schedule again
		// The leading 1 shows the resend arrived; the second span must still be Saturday only, so
		// the cancelled edit changed nothing.
		waitUntil(() -> cameraHolds(dev, 151).startsWith("1"));
		assertEquals("1" + "00" + "0800" + "1800" + "0111110" + "10" + "01" + "0800" + "1800" + "0000001" + "10",
				cameraHolds(dev, 151));
	}
}
