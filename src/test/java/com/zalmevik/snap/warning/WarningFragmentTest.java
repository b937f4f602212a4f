package com.zalmevik.snap.warning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.common.SlidFragActivity;
import com.zalmevik.snap.hicloud.HiCloudInterface;
import com.zalmevik.snap.stub.CloudServer;
import com.zalmevik.snap.ui.CM_mainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The alarm list of the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class WarningFragmentTest {

	/**
	 * Static, so ids differ across test instances within a run.
	 */
	private static int next = 1;
	private String user, hall, door;
	private ActivityController<SlidFragActivity> main;
	private View screen;

	/** Registers and signs on a new user and binds the cameras (id, name, id, name...) to it. */
	static void signOnWithCameras(String user, String... cams) throws Exception {
		Map<String, String> account = new HashMap<String, String>();
		account.put("loginName", user);
		account.put("password", "secret");
		account.put("mobilePhone", user);
		HiCloudServiceFactory.getHiCloudAccountService(new HiSDKInfo()).register(account);
		HiCloudInterface.getInstance().setContext(RuntimeEnvironment.getApplication());
		HiCloudInterface.getInstance().signonBlock(user, "secret");
		org.json.JSONArray data = new org.json.JSONArray();
		for (int i = 0; i < cams.length; i += 2) {
			data.put(new org.json.JSONObject().put("devid", cams[i]).put("name", cams[i + 1]));
		}
		InterfaceToCloud.getInstance().bindDevices(data.toString(), 1);
	}

	/** A signed-in user with two cameras; the hall camera reported two alarms, the door one. */
	@Before
	public void userWithAlarms() throws Exception {
		CloudServer.start();
		int n = next++;
		user = "1370000220" + n;
		hall = "WARN0HALL00" + n;
		door = "WARN0DOOR00" + n;
		signOnWithCameras(user, hall, "客厅", door, "门口");
		CloudServer.reportAlarm(hall, 4, "有人移动");
		CloudServer.reportAlarm(door, 2, "声音异常");
		// The hall gets two alarms, at levels 4 and 1, and the door gets one at level 2, giving
		// three rows when unfiltered.
		CloudServer.reportAlarm(hall, 1, "画面变化");
	}

	@After
	public void closeMain() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	/**
	 * Gives up silently after 150 tries of 20 ms, about 3 s, so each wait is followed by an assert
	 * that reports a failure.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Main screen, then the menu's "消息" entry, until the alarms are shown. */
	private void openAlarms(int expected) throws Exception {
		main = Robolectric.buildActivity(SlidFragActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SlidFragActivity.class)).setup();
		final SlidFragActivity a = main.get();
		// the camera list has its answer (its wait dialog is gone) before the user opens the menu
		waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CM_mainFragment
				&& !ShadowDialog.getLatestDialog().isShowing());
		ListView menu = (ListView) a.findViewById(R.id.slip_menu_list);
		// Menu position 1 puts the alarm fragment into the content container.
		menu.performItemClick(null, 1, 1);
		waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof WarningFragment);
		screen = a.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		// The rows arrive after the fragment is shown, so the count is polled before it is
		// asserted.
		waitFor(() -> rows() == expected);
		assertEquals(expected, rows());
	}

	private RefreshListView list() {
		return (RefreshListView) screen.findViewById(R.id.warnning_listview);
	}

	/** Alarm rows (the list's first row is the pull-to-refresh header). */
	private int rows() {
		return list().getAdapter().getCount() - 1;
	}

	private View row(int i) {
		// Builds a new row view instead of reusing a recycled one, so it reflects the item's
		// current state.
		return list().getAdapter().getView(i + 1, null, list());
	}

	private String rowText(int i, int id) {
		return ((TextView) row(i).findViewById(id)).getText().toString();
	}

	private void pullDown() {
		long t = SystemClock.uptimeMillis();
		list().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// A 790-pixel downward drag over 200 ms, sent straight to the list's onTouchEvent.
		list().onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 800, 0));
		list().onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 800, 0));
	}

	private static String toast() {
		// Reads the text of the app's custom toast layout; throws if no toast has been shown yet.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tx_toast_custom)).getText().toString();
	}

	@Test
	public void filterByCameraOpenAnAlarmAndItStaysRead() throws Exception {
		openAlarms(3);
		assertEquals(View.GONE, screen.findViewById(R.id.tv_no_warning).getVisibility());
		// A newly fetched alarm shows the unread mark.
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_news_sign).getVisibility());

		screen.findViewById(R.id.ll_camera_name).performClick();
		ListView cameras = (ListView) screen.findViewById(R.id.lv_cameraName);
		assertEquals(View.VISIBLE, cameras.getVisibility());
		// Three entries: the all-cameras choice at position 0 and the two cameras, whose order may
		// vary, so the door's position is looked up.
		assertEquals(3, cameras.getAdapter().getCount());
		int doorAt = "门口".equals(cameras.getAdapter().getItem(1)) ? 1 : 2;
		cameras.performItemClick(null, doorAt, doorAt);
		assertEquals(View.GONE, cameras.getVisibility());
		assertEquals("门口", ((TextView) screen.findViewById(R.id.tv_camera_name)).getText().toString());
		assertEquals(1, rows());
		assertEquals("声音异常", rowText(0, R.id.tv_warnning_content));
		// The door's level 2 alarm reads 黄色告警.
		assertEquals("黄色告警", rowText(0, R.id.tv_warnning_type));

		list().performItemClick(null, 1, 1);
		Intent detail = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(WarningDetailActivity.class.getName(), detail.getComponent().getClassName());
		WarningInfoItem shown = (WarningInfoItem) detail.getSerializableExtra("warningInfo");
		assertEquals("门口", shown.cameraName);
		assertEquals(2, shown.warnningPicUrl.size());
		// Opening the alarm clears its unread mark in the list at once.
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.iv_news_sign).getVisibility());

		// a new fetch (another visit to the alarms) keeps the read mark, from the local table
		main.pause().stop().destroy();
		// A new main activity shows the list unfiltered again, and exactly one row, the door's,
		// must still be marked read.
		openAlarms(3);
		int read = 0;
		for (int i = 0; i < 3; i++) {
			if (row(i).findViewById(R.id.iv_news_sign).getVisibility() == View.INVISIBLE) {
				assertEquals("门口", rowText(i, R.id.tv_camera_name));
				read++;
			}
		}
		assertEquals(1, read);
	}

	@Test
	public void pullingTheListDownFetchesNewAlarms() throws Exception {
		openAlarms(3);
		CloudServer.reportAlarm(door, 3, "有人按门铃");
		pullDown();
		waitFor(() -> rows() == 4);
		assertEquals(4, rows());
		assertEquals("全部摄像头", ((TextView) screen.findViewById(R.id.tv_camera_name)).getText().toString());

		// a reply with two alarms 40 s apart, the older one first: the newer one is listed on top
		java.util.ArrayList<WarningInfoItem> reply = new java.util.ArrayList<WarningInfoItem>();
		for (String t : new String[] {"1700000469", "1700000509"}) {
			WarningInfoItem a = new WarningInfoItem();
			a.id = a.timestamp = t;
			a.cameraName = "客厅";
			reply.add(a);
		}
		((WarningFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content)).refreshed(reply);
		// Item 1, the first alarm after the header, must carry the later timestamp even though the
		// reply listed it second.
		assertEquals("1700000509", ((WarningInfoItem) list().getAdapter().getItem(1)).timestamp);
	}

	@Test
	public void deleteRemovesTheChosenAlarmsInTheCloud() throws Exception {
		openAlarms(3);
		// The long press only enters delete mode; the click then ticks the second alarm, which is
		// the only one deleted, so the first row's text survives.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_btns).getVisibility());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_check).getVisibility());
		list().performItemClick(null, 2, 2);
		String kept = rowText(0, R.id.tv_warnning_content);
		screen.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> rows() == 2 && ShadowToast.getLatestToast() != null);
		assertEquals("删除成功！", toast());
		assertEquals(View.GONE, screen.findViewById(R.id.ll_btns).getVisibility());
		// The cloud itself now holds two alarms, not just the list.
		assertEquals(2, InterfaceToCloud.getInstance().getAlarmInfo(user, "").size());
		assertEquals(kept, rowText(0, R.id.tv_warnning_content));

		// all of them
		screen.findViewById(R.id.delete_btn).performClick();
		((CheckBox) screen.findViewById(R.id.all_check_cb)).setChecked(true);
		// The toast count is taken first because the earlier delete's toast, with the same text,
		// is still the latest one.
		final int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.btn_ok).performClick();
		// the delete's own answer (its toast)
		waitFor(() -> rows() == 0 && ShadowToast.shownToastCount() > toasts);
		assertEquals("删除成功！", toast());
		assertEquals(0, InterfaceToCloud.getInstance().getAlarmInfo(user, "").size());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_warning).getVisibility());
	}

	@Test
	public void deleteInAFilteredListKeepsTheFilter() throws Exception {
		openAlarms(3);
		screen.findViewById(R.id.ll_camera_name).performClick();
		ListView cameras = (ListView) screen.findViewById(R.id.lv_cameraName);
		int hallAt = "客厅".equals(cameras.getAdapter().getItem(1)) ? 1 : 2;
		cameras.performItemClick(null, hallAt, hallAt);
		// The hall has two alarms, so filtering to it leaves two rows.
		assertEquals(2, rows());
		// Delete mode is entered from the button instead of a long press; position 1 ticks the
		// first hall alarm.
		screen.findViewById(R.id.delete_btn).performClick();
		list().performItemClick(null, 1, 1);
		screen.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("删除成功！", toast());
		assertEquals(2, InterfaceToCloud.getInstance().getAlarmInfo(user, "").size());
		// The filter survives the delete: one hall row remains, while the cloud still holds two
		// alarms overall.
		assertEquals(1, rows());
		assertEquals("客厅", rowText(0, R.id.tv_camera_name));
		assertEquals("客厅", ((TextView) screen.findViewById(R.id.tv_camera_name)).getText().toString());
		screen.findViewById(R.id.ll_camera_name).performClick();
		// Entry 0 is all cameras, showing the remaining hall alarm and the door alarm.
		cameras.performItemClick(null, 0, 0);
		assertEquals(2, rows());
	}

	@Test
	public void anUnreachableCloudIsReported() throws Exception {
		openAlarms(3);
		// The cloud is stopped after the first fetch, so only the pull-down request fails; it is
		// restarted in finally for the tests that follow.
		CloudServer.stop();
		try {
			pullDown();
			// A failed fetch empties the list rather than keeping the old rows.
			waitFor(() -> rows() == 0);
			assertEquals("获取告警信息失败，请检查网络！", toast());
			assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_warning).getVisibility());
		} finally {
			CloudServer.start();
		}
	}
}
