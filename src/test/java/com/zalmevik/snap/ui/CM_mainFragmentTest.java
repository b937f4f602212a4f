/*
 * Drives the camera list on the main screen against the local CloudServer, with external storage
 * marked mounted. Each test signs on, binds cameras and calls open, which keeps the controller so
 * tearDown can end the activity. The tests check names and online state, the Wi-Fi rule for live
 * view, and the intents and extras for playback and settings. They also check the thumbnail source
 * and unbinding or unfollowing through the long-press menu, which returns to the list fragment
 * with the cloud's list emptied.
 */
package com.zalmevik.snap.ui;

import static com.zalmevik.snap.common.SlidFragActivityTest.bind;
import static com.zalmevik.snap.common.SlidFragActivityTest.signOn;
import static com.zalmevik.snap.common.SlidFragActivityTest.startMain;
import static com.zalmevik.snap.common.SlidFragActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnobex.sample.PlayActivity;
import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.common.CommonFunction;
import com.zalmevik.snap.common.SlidFragActivity;
import com.zalmevik.snap.entity.CameraInfo;
import com.zalmevik.snap.playback.PlaybackActivity;
import com.zalmevik.snap.stub.CloudServer;
import com.zalmevik.snap.ui.camerasetting.CM_Camera_Setting;
import com.zalmevik.snap.ui.camerasetting.CM_Camera_Setting_auth;
import com.zalmevik.snap.wechat.AccreditInfoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The camera list. */
@RunWith(RobolectricTestRunner.class)
public class CM_mainFragmentTest {

	/**
	 * Set by open. It stays null if a test fails before that, so tearDown skips the shutdown.
	 */
	private ActivityController<SlidFragActivity> controller;
	private SlidFragActivity main;
	/**
	 * Looked up inside the wait in open, because the view may not exist yet when the activity
	 * first returns.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		CloudServer.start();
		// Marks storage mounted for every test, so the SD card path used by the thumbnail test
		// reads as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Runs the activity through its remaining lifecycle so it does not outlive the test.
			controller.pause().stop().destroy();
		}
	}

	/** Opens the main screen and waits for the list to show that many cameras. */
	private void open(final int cameras) throws Exception {
		controller = startMain();
		main = controller.get();
		// Each poll finds the list again and compares its child views with the expected count.
		// This passes once every row is laid out.
		assertTrue(waitFor(() -> {
			list = (ListView) main.findViewById(R.id.lv_camera_list);
			return list != null && list.getChildCount() == cameras;
		}));
	}

	private View row(int position) {
		// The child index equals the position here because the list holds only a few rows and is
		// never scrolled.
		return list.getChildAt(position);
	}

	private static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network, so the play button's Wi-Fi check passes.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static String toast() {
		// The app's toasts carry their text in the tx_toast_custom view, not in the toast's own
		// text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tx_toast_custom)).getText().toString();
	}

	/** Long-presses a row the way the list does and picks the first entry of the menu it shows. */
	private String unbindFromLongPress(int position) throws Exception {
		// Calls the long-click listener with the row as view and the position as both position and
		// id, then shows the context menu for that row, which together stand for a real long
		// press.
		list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
		list.showContextMenuForChild(row(position));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The label of the first entry is returned so callers can check that the menu fits the
		// camera's owner.
		String first = menu.getListView().getAdapter().getItem(0).toString();
		shadowOf(menu).clickOnItem(0);
		// Clicking the entry opens a confirm dialog, found as the first latest dialog that differs
		// from the menu. Its OK view does the unbind.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != menu));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera_unbind_ok).performClick();
		return first;
	}

	@Test
	public void listShowsNamesAndOnlineStateAndOpensLiveView() throws Exception {
		signOn("13700001201");
		bind("LIST0CAM0001", "客厅");
		bind("OFFLINE0CAM1", "车库");
		open(2);
		assertEquals("客厅", ((TextView) row(0).findViewById(R.id.tv_camera_name)).getText().toString());
		assertEquals("车库", ((TextView) row(1).findViewById(R.id.tv_camera_name)).getText().toString());
		// Online state fills in after the rows appear, so it is polled: the first row must read
		// online and the second offline.
		assertTrue(waitFor(() -> "[在线]".equals(((TextView) row(0).findViewById(R.id.tv_camera_offline)).getText().toString())
				&& "[离线]".equals(((TextView) row(1).findViewById(R.id.tv_camera_offline)).getText().toString())));

		onWifi();
		row(0).findViewById(R.id.iv_camera_play).performClick();
		Intent live = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), live.getComponent().getClassName());
		// Live view gets the camera id under both ukey and camId, owner "mine" for a camera this
		// user bound, and the camera's name.
		assertEquals("LIST0CAM0001", live.getStringExtra("ukey"));
		assertEquals("LIST0CAM0001", live.getStringExtra("camId"));
		assertEquals("mine", live.getStringExtra("owner"));
		assertEquals("客厅", live.getStringExtra("camName"));
	}

	@Test
	public void liveViewOnlyOnWifiByDefault() throws Exception {
		signOn("13700001202");
		bind("LIST0CAM0002", "书房");
		open(1);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a connected mobile network and default options, live view is refused with a toast
		// and no activity starts.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		row(0).findViewById(R.id.iv_camera_play).performClick();
		assertEquals("监控功能仅WiFi网络下可用！", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void playbackAndSettingsOfOwnCamera() throws Exception {
		signOn("13700001203");
		bind("LIST0CAM0003", "卧室");
		open(1);
		row(0).findViewById(R.id.iv_camera_replay).performClick();
		Intent playback = shadowOf(main).getNextStartedActivity();
		assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
		// Playback gets the whole camera info as a serializable extra. Settings below gets the id
		// and name as strings.
		assertEquals("LIST0CAM0003", ((CameraInfo) playback.getSerializableExtra("camInfo")).getCameraId());

		row(0).findViewById(R.id.iv_camera_setting).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(CM_Camera_Setting.class.getName(), settings.getComponent().getClassName());
		assertEquals("LIST0CAM0003", settings.getStringExtra("devId"));
		assertEquals("卧室", settings.getStringExtra("devName"));
	}

	@Test
	public void thumbnailIsTheSavedScreenshotAndTheLastFrameAfterLiveView() throws Exception {
		signOn("13700001204");
		bind("LIST0CAM0004", "阳台");
		bind("LIST0CAM0005", "厨房");
		// A screenshot saved as the camera id plus .jpg under the app's screenshot folder becomes
		// that row's thumbnail. Its 64 pixel width tells it apart from any other bitmap.
		File shot = new File(CommonFunction.getSDCardPath() + "/com.zalmevik.snap/screenshot/LIST0CAM0004.jpg");
		shot.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		open(2);
		final ImageView saved = (ImageView) row(0).findViewById(R.id.iv_camera_pic);
		assertTrue(waitFor(() -> saved.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) saved.getDrawable()).getBitmap().getWidth() == 64));
		ImageView none = (ImageView) row(1).findViewById(R.id.iv_camera_pic);
		// A camera with no saved screenshot shows the default background drawable.
		assertEquals(R.drawable.default_cam_bk, shadowOf(none.getDrawable()).getCreatedFromResId());

		// the user taps play once the online checks have ended
		assertTrue(waitFor(() -> ((TextView) row(1).findViewById(R.id.tv_camera_offline)).getVisibility() == View.VISIBLE));
		// Forty rounds of a 25 ms sleep plus a looper idle give about 1000 ms for the remaining
		// online checks to end before play is tapped.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		onWifi();
		row(1).findViewById(R.id.iv_camera_play).performClick();
		Bitmap lastFrame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
		// lastBitmap is set before the pause and restart cycle. On resuming, the played row must
		// show that very bitmap, which is compared by identity, not by size.
		CommonFunction.lastBitmap = lastFrame;
		controller.pause().stop().restart().start().resume();
		assertTrue(waitFor(() -> {
			ImageView played = (ImageView) row(1).findViewById(R.id.iv_camera_pic);
			return played.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) played.getDrawable()).getBitmap() == lastFrame;
		}));
	}

	@Test
	public void unbindFromLongPressLeavesTheCloudAndTheList() throws Exception {
		signOn("13700001205");
		bind("LIST0CAM0006", "走廊");
		open(1);
		// The owner's menu lists unbind first. Afterwards the content is the list fragment again
		// and the cloud holds no cameras for this user.
		assertEquals("解除绑定", unbindFromLongPress(0));
		assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CA_mainFragment));
		assertTrue(InterfaceToCloud.getInstance().getDeviceList().isEmpty());
	}

	@Test
	public void sharedCameraOpensGuestSettingsAndCanBeUnfollowed() throws Exception {
		String owner = signOn("13700001206");
		bind("LIST0CAM0007", "前院");
		// The owner creates a share code. A second user then binds it with the owner's id, and
		// bindaccredit returns 0 in this flow.
		AccreditInfoItem share = InterfaceToCloud.getInstance().accredit("LIST0CAM0007");
		signOn("13700001207");
		assertEquals(0, InterfaceToCloud.getInstance().bindaccredit(owner, share.accredit));
		open(1);
		row(0).findViewById(R.id.iv_camera_setting).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		// For a shared camera, the settings tap starts the guest settings activity, not the
		// owner's.
		assertEquals(CM_Camera_Setting_auth.class.getName(), settings.getComponent().getClassName());

		// For a shared camera, the first menu entry is unfollow instead of unbind.
		assertEquals("取消关注", unbindFromLongPress(0));
		assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CA_mainFragment));
		assertTrue(InterfaceToCloud.getInstance().getDeviceList().isEmpty());
		signOn("13700001206");
		// Signed on as the owner again, the camera is still listed and no longer marked shared.
		assertFalse(InterfaceToCloud.getInstance().getDeviceList().get(0).isShared());
	}
}
