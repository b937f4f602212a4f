/*
 * Tests PlaybackActivity and CalendarActivity against a mounted external storage folder that the
 * @Before method fills with files named by timestamp. open() starts the playback screen the way
 * the camera list does and waits for its file scan to set the list adapter. layout() then measures
 * the window so the day ListView and each day's GridView have child views to read. The tests cover
 * grouping by day, the player intent, deletion by broadcast and by selection, and a date range
 * picked in the calendar and kept per camera in "userInfo".
 */
package com.zalmevik.snap.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.idc.recoderplayer.RecPlayer;
import com.zalmevik.snap.R;
import com.zalmevik.snap.entity.CameraInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The recordings and snapshots of one camera on the SD card, by day, in a date range; deleting them. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {

	/**
	 * Static, so each test gets a new camera id and with it its own folder and preference keys.
	 */
	private static int next = 1;
	private String camId;
	private File dir;
	private String today, older;

	@Before
	public void cardWithRecordings() throws Exception {
		// External storage must report mounted before the folder is created and scanned.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		camId = "PLAYBACK-" + next++;
		// the folder and names PlayActivity writes: record/<camId>/yyyyMMdd_HHmmss.jpg|.mp4
		dir = new File(Environment.getExternalStorageDirectory(), "com.zalmevik.snap/record/" + camId);
		// mkdirs on the thumbnail folder also creates the camera folder above it.
		new File(dir, "thumbnail").mkdirs();
		Calendar c = Calendar.getInstance();
		today = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
		// One month back, so this snapshot forms its own day row and falls outside the current
		// month's range used in the calendar test.
		c.add(Calendar.MONTH, -1);
		older = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
		// Today gets an 08:00 snapshot and a 09:30 video with its thumbnail; the older day gets
		// one snapshot, giving two days holding 2 and 1 items.
		picture(today + "_080000.jpg");
		write(today + "_093000.mp4");
		picture("thumbnail/" + today + "_093000.jpg");
		picture(older + "_120000.jpg");
		// not recordings of this app
		write(today + "_1200.jpg");
		write(today + "_120000.gif");
		write("notes.txt");
	}

	private void write(String name) throws Exception {
		// Creates an empty file, enough for the video and the names that must be skipped.
		new FileOutputStream(new File(dir, name)).close();
	}

	private void picture(String name) throws Exception {
		// Writes a real 160×90 JPEG so the snapshot and thumbnail files decode as images.
		ImageIO.write(new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, name));
	}

	/** As the camera list's playback button starts it. */
	private ActivityController<PlaybackActivity> open() throws Exception {
		// The camera id also serves as the UKey; the owner and name come from the screen's extra.
		CameraInfo cam = new CameraInfo();
		cam.setCameraId(camId);
		cam.setCameraName("客厅");
		cam.setUKey(camId);
		cam.setOwner("mine");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class);
		it.putExtra("camInfo", cam);
		ActivityController<PlaybackActivity> c = Robolectric.buildActivity(PlaybackActivity.class, it).setup();
		waitForScan(c.get());
		return c;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 150 rounds of 20 ms, about three seconds: the sleep lets worker threads run and
		// the idle runs what they posted; on timeout it returns quietly and the next assertion
		// fails.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void waitForScan(PlaybackActivity a) throws InterruptedException {
		final ListView lv = (ListView) a.findViewById(R.id.lv_playback);
		final ListAdapter before = lv.getAdapter();
		// −1 stands for no adapter yet, so the wait ends once an adapter appears, is replaced, or
		// changes its count.
		final int count = before == null ? -1 : before.getCount();
		waitFor(() -> lv.getAdapter() != null && (lv.getAdapter() != before || lv.getAdapter().getCount() != count));
		layout(a);
	}

	private static void layout(PlaybackActivity a) {
		// An exact 480×4000 window is tall enough that every day row and grid cell becomes a child
		// view; getChildAt finds only laid-out rows.
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 4000);
	}

	private static ListView list(PlaybackActivity a) {
		return (ListView) a.findViewById(R.id.lv_playback);
	}

	/** The day row at position as the list shows it. */
	private static View day(PlaybackActivity a, int position) {
		// The list is unscrolled, so child index equals adapter position.
		return list(a).getChildAt(position);
	}

	private static GridView grid(PlaybackActivity a, int position) {
		return (GridView) day(a, position).findViewById(R.id.gv_playback);
	}

	/** The app's ToastCustom puts its text in its own view. */
	private static String toast() {
		// Reads the latest toast's text from the view the app's custom toast fills.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tx_toast_custom)).getText().toString();
	}

	private static void longPress(GridView g, int position) {
		// Calls the listener directly with the laid-out cell, passing the position as both
		// position and id.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(position), position, position);
	}

	@Test
	public void showsTheDaysNewestFirstAndOpensTheMediaPlayer() throws Exception {
		PlaybackActivity a = open().get();
		assertEquals("客厅", ((TextView) a.findViewById(R.id.tv_camera_name)).getText().toString());
		assertEquals(2, list(a).getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.tv_no_playback).getVisibility());
		// Newest first: today is row 0, and the 09:30 video comes before the 08:00 snapshot within
		// the day.
		assertEquals("今天", ((TextView) day(a, 0).findViewById(R.id.tv_date)).getText().toString());
		GridView todays = grid(a, 0);
		assertEquals(2, todays.getAdapter().getCount());
		PlaybackGridInfoItem clip = (PlaybackGridInfoItem) todays.getAdapter().getItem(0);
		assertEquals(new File(dir, today + "_093000.mp4").getAbsolutePath(), clip.path);
		assertTrue(clip.isVideo);
		assertEquals(1, grid(a, 1).getAdapter().getCount());

		todays.performItemClick(null, 0, 0);
		Intent player = shadowOf(a).getNextStartedActivity();
		assertEquals(RecPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(clip.path, player.getStringExtra("path"));
		assertTrue(player.getBooleanExtra("isVideo", false));
		assertEquals(camId, player.getStringExtra("camId"));
		// The player gets every day, not just the tapped file, under "playbackList".
		ArrayList<PlaybackListInfoItem> days = player.getParcelableArrayListExtra("playbackList");
		assertEquals(2, days.size());
		assertEquals(2, days.get(0).playbackGridInfoItemList.size());

		// the player deleted the older snapshot: its day leaves the list
		Intent deleted = new Intent("com.zalmevik.idc.recoderplayer.delete");
		deleted.putExtra("path", new File(dir, older + "_120000.jpg").getAbsolutePath());
		a.sendBroadcast(deleted);
		shadowOf(Looper.getMainLooper()).idle();
		layout(a);
		assertEquals(1, list(a).getAdapter().getCount());
	}

	@Test
	public void theLocalTabShowsTheRecordingsAgain() throws Exception {
		PlaybackActivity a = open().get();
		a.findViewById(R.id.rl_local).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitForScan(a);
		assertEquals(2, list(a).getAdapter().getCount());
	}

	@Test
	public void aRecycledCellShowsItsOwnRecording() throws Exception {
		PlaybackActivity a = open().get();
		GridView todays = grid(a, 0);
		// the video's cell comes back for the snapshot
		View cell = todays.getAdapter().getView(1, todays.getChildAt(0), todays);
		assertEquals("08:00:00", ((TextView) cell.findViewById(R.id.tv_startTime)).getText().toString());
		assertEquals(View.GONE, cell.findViewById(R.id.iv_playImg).getVisibility());
	}

	@Test
	public void deletesTheChosenFiles() throws Exception {
		PlaybackActivity a = open().get();
		GridView todays = grid(a, 0);
		// A long press enters selection mode: the button bar shows and the calendar button hides.
		longPress(todays, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_btns).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.calendar_btn).getVisibility());
		// Clicking cell 1 selects the 08:00 snapshot, and OK deletes only that file.
		todays.performItemClick(null, 1, 1);
		a.findViewById(R.id.btn_ok).performClick();
		layout(a);
		assertFalse(new File(dir, today + "_080000.jpg").exists());
		assertTrue(new File(dir, today + "_093000.mp4").exists());
		assertEquals(1, grid(a, 0).getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.ll_btns).getVisibility());

		// all of them: no day is left
		longPress(grid(a, 0), 0);
		shadowOf(Looper.getMainLooper()).idle();
		((android.widget.CheckBox) a.findViewById(R.id.all_check_cb)).setChecked(true);
		a.findViewById(R.id.btn_ok).performClick();
		layout(a);
		assertFalse(new File(dir, today + "_093000.mp4").exists());
		assertFalse(new File(dir, older + "_120000.jpg").exists());
		assertEquals(0, list(a).getChildCount());
	}

	@Test
	public void aDateRangeFromTheCalendarFiltersTheDaysAndIsKept() throws Exception {
		ActivityController<PlaybackActivity> c = open();
		PlaybackActivity a = c.get();
		a.findViewById(R.id.calendar_btn).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CalendarActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(camId, asked.intent.getStringExtra("curCamId"));

		CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class, asked.intent).setup().get();
		GridView month = (GridView) ((android.widget.ViewFlipper) cal.findViewById(R.id.flipper)).getChildAt(0);
		CalendarView days = (CalendarView) month.getAdapter();
		TextView tip = (TextView) cal.findViewById(R.id.tv_tip);
		// Confirming with no start chosen is refused with a toast.
		cal.findViewById(R.id.confirm).performClick();
		assertEquals("请选择开始日期！", toast());
		// an end before the start is refused
		month.performItemClick(null, days.getEndPosition(), 0);
		assertEquals("请选择结束日期", tip.getText().toString());
		month.performItemClick(null, days.getStartPositon(), 0);
		assertEquals("开始日期不能大于结束日期，请重新选择！", toast());
		assertEquals("请选择开始日期", tip.getText().toString());
		// the 1st of this month to its last day
		month.performItemClick(null, days.getStartPositon(), 0);
		cal.findViewById(R.id.confirm).performClick();
		assertEquals("请选择结束日期！", toast());
		month.performItemClick(null, days.getEndPosition(), 0);
		cal.findViewById(R.id.confirm).performClick();
		assertTrue(cal.isFinishing());
		Intent range = shadowOf(cal).getResultIntent();
		// The calendar answers with result code 20, which the playback screen is fed below.
		assertEquals(20, shadowOf(cal).getResultCode());
		String first = today.substring(0, 6) + "01";
		assertEquals(first, range.getStringExtra("startDate"));
		// The month's length gives the last day, so a 30-day month yields yyyyMM plus "30".
		String last = today.substring(0, 6) + Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
		assertEquals(last, range.getStringExtra("endDate"));

		shadowOf(a).receiveResult(asked.intent, 20, range);
		waitForScan(a);
		// Only today lies in this month; the older day from last month is filtered out.
		assertEquals(1, list(a).getAdapter().getCount());
		c.pause().stop().destroy();

		// the range is kept for this camera
		assertEquals(first, a.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
				.getString(camId + "playbackStartDate", null));
		assertEquals(1, list(open().get()).getAdapter().getCount());
	}

	@Test
	public void aStartLeftByClosingTheCalendarIsNotShownAgain() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class);
		it.putExtra("curCamId", camId);
		CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class, it).setup().get();
		GridView month = (GridView) ((android.widget.ViewFlipper) cal.findViewById(R.id.flipper)).getChildAt(0);
		CalendarView days = (CalendarView) month.getAdapter();
		// Tapping the end cell sets it as start; the calendar is then closed from the title
		// without confirming.
		month.performItemClick(null, days.getEndPosition(), 0);
		cal.findViewById(R.id.title_calendar).performClick();
		assertTrue(cal.isFinishing());

		cal = Robolectric.buildActivity(CalendarActivity.class, it).setup().get();
		month = (GridView) ((android.widget.ViewFlipper) cal.findViewById(R.id.flipper)).getChildAt(0);
		days = (CalendarView) month.getAdapter();
		TextView last = (TextView) days.getView(days.getEndPosition(), null, month).findViewById(R.id.tvtext);
		// On reopening, that cell no longer carries the start label, so a start left unconfirmed
		// is not restored.
		assertFalse("起始".equals(last.getText().toString()));
	}
}
