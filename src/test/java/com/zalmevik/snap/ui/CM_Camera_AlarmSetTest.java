/*
 * Tests CM_Camera_AlarmSet through helpers of CameraSettingsFixture. Each test owns a camera,
 * opens its alarm screen from the settings "more" panel and opens the contact panel. It then adds,
 * checks, changes or deletes alert numbers and e-mails. The screen talks to the cloud on its own
 * threads, so every step waits for awaitCloud before reading results. Results are checked on the
 * screen's lists, on DateSpan's static lists after InterfaceToCloud.getAlarmSettings returns 0,
 * and on values the camera holds under numeric keys.
 */
package com.zalmevik.snap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.ui.camerasetting.CM_Camera_Setting;
import com.zalmevik.snap.ui.camerasetting.CM_Setting_Time;
import com.zalmevik.snap.ui.camerasetting.CameraSettingsFixture;
import com.zalmevik.snap.utils.DateSpan;
import com.zalmevik.snap.utils.MyToggleButton;

import org.junit.Test;

import java.util.Arrays;

/** Alarm schedule and switch, sensitivity, alert phone numbers and e-mails. */
public class CM_Camera_AlarmSetTest extends CameraSettingsFixture {

	/**
	 * Kept so a test can read the alarm switch state shown back on the settings screen.
	 */
	private CM_Camera_Setting setting;

	/** From the settings screen's "more" panel, once the camera's alarm schedule (switch off) has arrived. */
	private CM_Camera_AlarmSet openAlarm(String dev) throws Exception {
		setting = openSettings(dev, "yes");
		setting.findViewById(R.id.tv_camera_more).performClick();
		CM_Camera_AlarmSet alarm = clickAndFollow(setting, R.id.rl_alarm_set, CM_Camera_AlarmSet.class);
		MyToggleButton toggle = (MyToggleButton) alarm.findViewById(R.id.tgbtn_alert);
		waitUntil(() -> !toggle.Checked());
		alarm.findViewById(R.id.tv_alarm_target).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitCloud();
		return alarm;
	}

	/** Until the screen's cloud threads have ended and what they hand back to the UI has run. */
	private static void awaitCloud() throws Exception {
		// t.getClass() is the Thread object's own class, so only threads declared as classes
		// nested in CM_Camera_AlarmSet count; other threads never hold up the wait.
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(CM_Camera_AlarmSet.class.getName() + "$")));
	}

	private static void enter(CM_Camera_AlarmSet alarm, int addButton, String value) throws Exception {
		// The add button opens the input, the text goes in, OK submits; the idle runs the click's
		// UI work before waiting on the cloud threads.
		alarm.findViewById(addButton).performClick();
		((EditText) alarm.findViewById(R.id.camera_alarm_input_tel)).setText(value);
		alarm.findViewById(R.id.camera_addtel_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitCloud();
	}

	@Test
	public void alarmSettingsReachTheCameraAndTheCloud() throws Exception {
		String dev = ownCamera("13911310001", "ALARMT000001");
		CM_Camera_AlarmSet alarm = openAlarm(dev);
		enter(alarm, R.id.iv_camera_alarm_addtel, "13812345678");
		enter(alarm, R.id.iv_camera_alarm_addemail, "home@example.cn");
		assertEquals(1, ((ListView) alarm.findViewById(R.id.telephone_list)).getAdapter().getCount());
		// Fetching the settings again refills DateSpan's lists from the cloud, so the lists below
		// show what the cloud stored.
		assertEquals(0, InterfaceToCloud.getInstance().getAlarmSettings(dev));
		assertEquals(Arrays.asList("13812345678"), DateSpan.alerttelList);
		assertEquals(Arrays.asList("home@example.cn"), DateSpan.alertemailList);
		alarm.findViewById(R.id.title_back_alarmset).performClick();

		// The back title click comes first, so the switch is toggled on the schedule view.
		alarm.findViewById(R.id.tgbtn_alert).performClick();
		waitForToast("设置成功！");
		assertEquals("已开启", text(setting, R.id.tv_alert_switch));
		clickAndFollow(alarm, R.id.iv_camera_alarm_addtime, CM_Setting_Time.class)
				.findViewById(R.id.btn_camera_timeset_ok).performClick();
		// Waits until the camera holds more than one character under key 154 before comparing the
		// whole value.
		waitUntil(() -> cameraHolds(dev, 154).length() > 1);
		assertEquals("1" + "00" + "0800" + "1800" + "0111110" + "10", cameraHolds(dev, 154));

		alarm.findViewById(R.id.tv_camera_alarm_exception).performClick();
		RadioButton middle = (RadioButton) alarm.findViewById(R.id.rb_alarm_middle);
		// Opening the sensitivity panel shows the camera's current level, middle, checked.
		waitUntil(middle::isChecked);
		assertTrue(middle.isChecked());
		alarm.findViewById(R.id.tv_alarm_high).performClick();
		// Choosing high makes the camera hold "100" under key 152.
		waitUntil(() -> "100".equals(cameraHolds(dev, 152)));
		assertEquals("100", cameraHolds(dev, 152));
	}

	@Test
	public void alertContactsAreCheckedAndCanBeDeleted() throws Exception {
		String dev = ownCamera("13911310002", "ALARMT000002");
		CM_Camera_AlarmSet alarm = openAlarm(dev);
		// Ten digits, an address without "@", an empty entry and a repeated number are each
		// refused with their own toast.
		enter(alarm, R.id.iv_camera_alarm_addtel, "1381234567");
		assertEquals("请输入11位手机号码", toast());
		enter(alarm, R.id.iv_camera_alarm_addemail, "home.example.cn");
		assertEquals("请输入正确的email地址", toast());
		enter(alarm, R.id.iv_camera_alarm_addemail, "");
		assertEquals("输入内容为空，请输入", toast());
		enter(alarm, R.id.iv_camera_alarm_addtel, "13812345678");
		enter(alarm, R.id.iv_camera_alarm_addtel, "13812345678");
		assertEquals("输入号码已存在，请检查后重试", toast());
		enter(alarm, R.id.iv_camera_alarm_addtel, "13912345678");

		ListView phones = (ListView) alarm.findViewById(R.id.telephone_list);
		shadowOf(phones).populateItems();
		// Tapping a row's name opens the change panel holding that number; its OK removes the
		// number, leaving only the second one in the cloud.
		phones.getChildAt(0).findViewById(R.id.tv_camera_name).performClick();
		assertEquals("13812345678", text(alarm, R.id.camera_telnum));
		alarm.findViewById(R.id.btn_camera_changetel_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitCloud();
		assertEquals(0, InterfaceToCloud.getInstance().getAlarmSettings(dev));
		assertEquals(Arrays.asList("13912345678"), DateSpan.alerttelList);
	}

	@Test
	public void changeThenBackKeepsTheContact() throws Exception {
		String dev = ownCamera("13911310003", "ALARMT000003");
		CM_Camera_AlarmSet alarm = openAlarm(dev);
		enter(alarm, R.id.iv_camera_alarm_addtel, "13812345678");
		ListView phones = (ListView) alarm.findViewById(R.id.telephone_list);
		shadowOf(phones).populateItems();
		phones.getChildAt(0).findViewById(R.id.tv_camera_name).performClick();
		alarm.findViewById(R.id.btn_camera_changetel_cancel).performClick();
		// Cancel and then back return to the contact panel with the number unchanged.
		alarm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, alarm.findViewById(R.id.target).getVisibility());
		assertEquals(Arrays.asList("13812345678"), DateSpan.alerttelList);
		shadowOf(phones).populateItems();
		phones.getChildAt(0).findViewById(R.id.tv_camera_name).performClick();
		assertEquals("13812345678", text(alarm, R.id.camera_telnum));

		// confirming the change replaces the entry, locally and in the cloud
		alarm.findViewById(R.id.btn_camera_changetel_cancel).performClick();
		((EditText) alarm.findViewById(R.id.camera_alarm_input_tel)).setText("13912345678");
		alarm.findViewById(R.id.camera_addtel_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitCloud();
		// The list still holds one entry, so the change replaced the number rather than adding
		// one.
		assertEquals(1, phones.getAdapter().getCount());
		assertEquals(0, InterfaceToCloud.getInstance().getAlarmSettings(dev));
		assertEquals(Arrays.asList("13912345678"), DateSpan.alerttelList);
	}
}
