/*
 * Drives the live-view screen end to end. Each test signs a fresh user on, binds two cameras,
 * waits for the camera list in SlidFragActivity, taps play on the first row and builds
 * PlayActivity from the intent that tap started. The tests then check drawing, sound, talk,
 * snapshots, recordings, resolution changes and the side lists through views, toasts, files on the
 * card and StandInCamera sessions. The work runs on background threads, so waitFor polls a
 * condition while draining the main looper. tearDown closes both activities so the next test
 * starts with no live session.
 */
package com.jalnobex.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.p2p.jalnobex.StandInCamera;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.idc.recoderplayer.RecPlayer;
import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.common.CommonFunction;
import com.zalmevik.snap.common.SlidFragActivity;
import com.zalmevik.snap.hicloud.HiCloudInterface;
import com.zalmevik.snap.stub.CloudServer;
import com.zalmevik.snap.ui.CM_mainFragment;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Live view of a stand-in camera, opened from the camera list of the main screen. The
 * decoder thread fills RGB_565 bitmaps, which only the native graphics mode supports.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayActivityTest {

	/**
	 * Counts openLiveView calls; its four-digit suffix keeps user names and camera ids apart
	 * between calls, e.g. the third call gives user 13713190003.
	 */
	private static int run = 0;
	/**
	 * camA is the camera whose play icon is tapped; camB is the second one, offered in the
	 * other-camera list.
	 */
	private String camA, camB;
	/**
	 * The main screen; set by openLiveView and destroyed only in tearDown.
	 */
	private ActivityController<SlidFragActivity> host;
	/**
	 * Null when no live view was opened, or when a test destroyed the activity itself and cleared
	 * it so tearDown does not destroy it twice.
	 */
	private ActivityController<PlayActivity> controller;
	private PlayActivity play;

	@Before
	public void setUp() throws Exception {
		// Runs before every test; the return value is ignored here, while StartApp prints it.
		CloudServer.start();
		// Snapshots and clips are looked for under the external storage directory, which needs the
		// card reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception {
		// Drops the microphone source set by the talk test so it cannot feed a later test.
		ShadowAudioRecord.clearSource();
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (host != null) {
			host.destroy();
			// Gives the session up to 3 s to report not ready after the host is gone, so the next
			// test's wait for isP2PReady sees a fresh session; a timeout is ignored.
			waitFor(() -> !P2PDev.isP2PReady, 3000);
		}
	}

	/**
	 * Checks done first, so a condition already true returns at once. Otherwise it sleeps 30 ms
	 * and idles the main looper so posted UI work runs, returning false once ms has passed;
	 * exceptions from done propagate.
	 */
	static boolean waitFor(Callable<Boolean> done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}

	/** A user with two cameras (the first one given) taps play on the first in the camera list. */
	private void openLiveView(String first) throws Exception {
		// The same eleven-digit string serves as login name, phone and password suffix, e.g. run
		// 12 gives 13713190012.
		String user = "1371319" + String.format("%04d", ++run);
		// A caller-given id replaces the generated one; the offline test passes one.
		camA = first != null ? first : "LIVE" + user + "A";
		camB = "LIVE" + user + "B";
		Map<String, String> account = new HashMap<String, String>();
		account.put("loginName", user);
		account.put("password", "pw" + user);
		account.put("mobilePhone", user);
		// The account is registered and signed on synchronously before devices are bound to it.
		HiCloudServiceFactory.getHiCloudAccountService(new HiSDKInfo()).register(account);
		HiCloudInterface.getInstance().signonBlock(user, "pw" + user);
		// Binds both cameras in one call with display names; the other-camera test later checks
		// these names.
		InterfaceToCloud.getInstance().bindDevices("[{\"devid\":\"" + camA + "\",\"name\":\"客厅\"},{\"devid\":\""
				+ camB + "\",\"name\":\"门口\"}]", 1);
		// Reports an active, connected Wi-Fi network to the app's connectivity checks.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		// setup() takes the main screen through create, start and resume.
		host = Robolectric.buildActivity(SlidFragActivity.class).setup();
		// the list is shown and the online check of both cameras is done
		assertTrue(waitFor(() -> P2PDev.isP2PReady && host.get().findViewById(R.id.lv_camera_list) != null
				&& ((ListView) host.get().findViewById(R.id.lv_camera_list)).getCount() == 2
				&& !"".equals(CM_mainFragment.getDeviceList().get(0).get("isOnline"))
				&& !"".equals(CM_mainFragment.getDeviceList().get(1).get("isOnline")), 5000));
		ListView list = (ListView) host.get().findViewById(R.id.lv_camera_list);
		// Builds row 0's view and clicks its play icon. The started intent is only recorded, and
		// the test picks it up below.
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_camera_play).performClick();
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		// The host is paused and stopped as when another screen covers it; it is destroyed in
		// tearDown.
		host.pause().stop();
		controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		play = controller.get();
	}

	/**
	 * Used for online cameras: it also waits for a 640-wide stream, the width the tests expect
	 * before any resolution change.
	 */
	private void openLiveView() throws Exception {
		openLiveView(null);
		assertTrue(waitFor(() -> PlayActivity.m_monitor_view_Width == 640, 5000));
	}

	/** The frame the monitor draws, or null while it draws none. */
	private Bitmap drawnFrame() {
		// The one-element array lets the anonymous Canvas hand out the bitmap, and the last one
		// drawn wins. Only the four-argument drawBitmap is intercepted and not passed on. The 8x8
		// bitmap just backs the canvas.
		Bitmap[] drawn = new Bitmap[1];
		play.findViewById(R.id.monitor_view).draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				drawn[0] = bitmap;
			}
		});
		return drawn[0];
	}

	private static String savedPath() {
		// A saved file is reported by a toast of a fixed prefix followed by the path; the
		// assertion message shows the actual toast on failure.
		String text = ShadowToast.getTextOfLatestToast();
		assertTrue(text, text.startsWith("已经保存到:"));
		return text.substring("已经保存到:".length());
	}

	/** Presses the snapshot button until the saved picture is a video frame of the given width. */
	private String snapshot(int width) throws Exception {
		// One-element array so the lambda can hand back the last saved path.
		String[] path = new String[1];
		assertTrue(waitFor(() -> drawnFrame() != null, 5000));
		// Each poll presses the button and reads the newest toast. An unreadable picture or one of
		// another width makes it press again until 6 s pass, so more than one file may be saved.
		assertTrue(waitFor(() -> {
			play.findViewById(R.id.btn_take_pic).performClick();
			path[0] = savedPath();
			Bitmap pic = BitmapFactory.decodeFile(path[0]);
			return pic != null && pic.getWidth() == width;
		}, 6000));
		return path[0];
	}

	@Test
	public void liveVideoFromTheCameraIsDrawn() throws Exception {
		openLiveView();
		assertEquals(camA, play.getIntent().getStringExtra("camId"));
		assertEquals("mine", play.getIntent().getStringExtra("owner"));
		// A frame must have been drawn before its size and pixels are read.
		assertTrue(waitFor(() -> drawnFrame() != null, 5000));
		Bitmap frame = drawnFrame();
		assertEquals(640, frame.getWidth());
		// The pixel sum must exceed 100, which a black frame would fail.
		int px = frame.getPixel(320, 400);
		assertTrue(Color.red(px) + Color.green(px) + Color.blue(px) > 100);
		// The wait spinner is hidden once video is shown.
		assertEquals(View.GONE, play.findViewById(R.id.pb_wait).getVisibility());
		assertEquals("标清", ((Button) play.findViewById(R.id.btn_resolution)).getText().toString());
	}

	@Test
	public void theCameraSoundIsPlayedWhileAudioIsOn() throws Exception {
		// bytes totals what is written to any AudioTrack; loudest keeps the largest absolute
		// 16-bit sample seen.
		AtomicInteger bytes = new AtomicInteger(), loudest = new AtomicInteger();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			bytes.addAndGet(data.length);
			for (int i = 0; i + 1 < data.length; i += 2) {
				// Joins a little-endian byte pair into a signed short, with the low byte masked
				// and the high byte keeping its sign. For example 0x18, 0xFC gives -1000, counted
				// as 1000. A trailing odd byte is skipped.
				loudest.accumulateAndGet(Math.abs((short) ((data[i] & 0xFF) | data[i + 1] << 8)), Math::max);
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			openLiveView();
			// Audio starts switched off, so nothing may be written during the first 300 ms.
			Thread.sleep(300);
			assertEquals(0, bytes.get());
			Button audio = (Button) play.findViewById(R.id.btn_audio);
			audio.performClick();
			assertTrue(waitFor(() -> bytes.get() > 8000, 3000));
			assertTrue("the 440 Hz tone, decoded from G.711", loudest.get() > 5000);
			// The audio button stays disabled after a click until the main looper has advanced one
			// second.
			assertFalse(audio.isEnabled());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(audio.isEnabled());
			// The second click stops the sound: the byte count must not move over the next 300 ms.
			audio.performClick();
			int stopped = bytes.get();
			Thread.sleep(300);
			assertEquals(stopped, bytes.get());
		} finally {
			// Removed in finally so a failed assertion does not leave the listener on later tests.
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	@Test
	public void holdingTalkSendsTheMicrophoneToTheCamera() throws Exception {
		// Each read fills the requested samples with a sine of amplitude 3000 and blocks 40 ms to
		// pace the recorder; an interrupt returns zero samples.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) buf[offset + i] = (short) (3000 * Math.sin(i / 3.0));
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
		openLiveView();
		StandInCamera camera = StandInCamera.get(camA);
		View talk = play.findViewById(R.id.btn_speak);
		// Talk follows the touch itself: it must start on ACTION_DOWN and stop on ACTION_UP, with
		// no click involved.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(camera.talking());
		// G.711 frames of 320 bytes behind the 20-byte speaker head
		assertTrue(waitFor(() -> camera.talkBytes >= 3 * 340, 3000));
		// Only whole packets may reach the camera, so the count divides evenly by 340.
		assertEquals(0, camera.talkBytes % 340);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5, 5, 0));
		assertFalse(camera.talking());
	}

	@Test
	public void snapshotOfTheVideoIsSavedToTheSdCard() throws Exception {
		openLiveView();
		String path = snapshot(640);
		// Snapshots go into a folder named after the camera id.
		File dir = new File(Environment.getExternalStorageDirectory(), "com.zalmevik.snap/record/" + camA);
		assertEquals(dir, new File(path).getParentFile());
		// Eight digits, an underscore and six digits, the date_time form that RecPlayerTest also
		// splits names by.
		assertTrue(new File(path).getName().matches("\\d{8}_\\d{6}\\.jpg"));
		assertEquals(480, BitmapFactory.decodeFile(path).getHeight());
	}

	@Test
	public void recordedClipIsAnMp4WithTheVideo() throws Exception {
		openLiveView();
		// Starting a recording shows the record menu.
		play.findViewById(R.id.btn_record).performClick();
		assertEquals(View.VISIBLE, play.findViewById(R.id.rl_record_menu).getVisibility());
		// Leaves time for the five or more frames checked below.
		Thread.sleep(2500);
		play.findViewById(R.id.btn_record_stop).performClick();
		String path = savedPath();
		assertTrue(path.endsWith(".mp4"));
		assertEquals(View.GONE, play.findViewById(R.id.rl_record_menu).getVisibility());
		DemuxerTrack video = videoOf(path);
		assertEquals(640, video.getMeta().getVideoCodecMeta().getSize().getWidth());
		assertTrue(video.getMeta().getTotalFrames() >= 5);
		assertNotNull(video.nextFrame());
		// The thumbnail has the clip's name with .jpg, in a thumbnail folder beside the clip.
		String thumb = new File(new File(path).getParentFile(), "thumbnail/" + new File(path).getName().replace(".mp4", ".jpg"))
				.getPath();
		assertEquals(153, BitmapFactory.decodeFile(thumb).getWidth());
	}

	@Test
	public void leavingWhileRecordingKeepsAPlayableClip() throws Exception {
		openLiveView();
		play.findViewById(R.id.btn_record).performClick();
		Thread.sleep(2500);
		// Destroying the screen mid-recording must still finish the file; the field is cleared so
		// tearDown does not destroy it again.
		controller.pause().stop().destroy();
		controller = null;
		File dir = new File(Environment.getExternalStorageDirectory(), "com.zalmevik.snap/record/" + camA);
		File[] clips = dir.listFiles((d, name) -> name.endsWith(".mp4"));
		assertEquals(1, clips.length);
		// a clip that was never closed has no movie box, which the demuxer cannot do without
		assertTrue(new String(Files.readAllBytes(clips[0].toPath()), StandardCharsets.ISO_8859_1).contains("moov"));
		assertTrue(videoOf(clips[0].getPath()).getMeta().getTotalFrames() > 0);
	}

	@Test
	public void videoWindowKeepsTheAspectOfTheVideo() throws Exception {
		openLiveView();
		ViewGroup.LayoutParams window = play.findViewById(R.id.monitor_view).getLayoutParams();
		// Integer check of the 640:480 ratio, e.g. a width of 1080 needs a height of 810.
		assertEquals(window.width * 480 / 640, window.height);
	}

	/** Picks an entry of the resolution pop-up (0 高清, 1 标清, 2 普清). */
	private void chooseResolution(int position) {
		play.findViewById(R.id.btn_resolution).performClick();
		// The resolution list opens as a PopupWindow, found through the application shadow.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView choices = (ListView) pop.getContentView().findViewById(R.id.lv_pop_window);
		// Clicks a freshly built row view, passing the position as the id too; the popup must
		// close on the choice.
		choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
		assertFalse(pop.isShowing());
	}

	private static DemuxerTrack videoOf(String path) throws Exception {
		// Opens the file with the jcodec MP4 demuxer and returns its video track.
		return MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(path))).getVideoTrack();
	}

	@Test
	public void choosingHighDefinitionSwitchesTheStream() throws Exception {
		openLiveView();
		Button resolution = (Button) play.findViewById(R.id.btn_resolution);
		chooseResolution(0);
		assertEquals("高清", resolution.getText().toString());
		// The high setting streams 1280-wide frames.
		assertTrue(waitFor(() -> PlayActivity.m_monitor_view_Width == 1280, 3000));
		// snapshot presses again until a 1280-wide picture is saved, whose height must then be
		// 720.
		assertEquals(720, BitmapFactory.decodeFile(snapshot(1280)).getHeight());
	}

	@Test
	public void sideListsOpenLocalMediaAndSwitchCameras() throws Exception {
		openLiveView();
		// Taken first so the local media list has at least one entry, the picture opened below.
		String pic = snapshot(640);
		play.findViewById(R.id.rl_playback).performClick();
		ListView media = (ListView) play.findViewById(R.id.lv_playback);
		assertEquals(View.VISIBLE, media.getVisibility());
		assertTrue(media.getCount() >= 1);
		media.performItemClick(media.getAdapter().getView(0, null, media), 0, 0);
		Intent player = shadowOf(play).getNextStartedActivity();
		assertEquals(RecPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(pic, player.getStringExtra("path"));
		// The default of true makes this fail if the extra is missing.
		assertFalse(player.getBooleanExtra("isVideo", true));

		play.findViewById(R.id.rl_other_camera).performClick();
		ListView others = (ListView) play.findViewById(R.id.lv_other_camera);
		assertEquals(View.VISIBLE, others.getVisibility());
		// Opening the other-camera list hides the media list; only the camera not being watched is
		// listed.
		assertEquals(View.GONE, media.getVisibility());
		assertEquals(1, others.getCount());
		// The camera name sits in the row's tv_time view.
		TextView name = (TextView) others.getAdapter().getView(0, null, others).findViewById(R.id.tv_time);
		assertEquals("门口", name.getText().toString());
		others.performItemClick(others.getAdapter().getView(0, null, others), 0, 0);
		// Switching moves the single session from camA to camB.
		assertTrue(waitFor(() -> StandInCamera.get(camB).sessions() == 1 && StandInCamera.get(camA).sessions() == 0, 3000));
		name = (TextView) others.getAdapter().getView(0, null, others).findViewById(R.id.tv_time);
		// The list is rebuilt around the new camera, so the first camera is now its only entry.
		assertEquals("客厅", name.getText().toString());
	}

	@Test
	public void newResolutionWhileRecordingClosesTheClipAndRecordsOnAtTheNewSize() throws Exception {
		openLiveView();
		play.findViewById(R.id.btn_record).performClick();
		Thread.sleep(1500);
		// Chosen while recording; the recording must carry on at 320 wide.
		chooseResolution(2);
		assertTrue(waitFor(() -> PlayActivity.m_monitor_view_Width == 320, 3000));
		assertEquals("普清", ((Button) play.findViewById(R.id.btn_resolution)).getText().toString());
		// No toast has been shown in this test, so the first clip was closed without the
		// saved-path toast.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(View.VISIBLE, play.findViewById(R.id.rl_record_menu).getVisibility());
		Thread.sleep(1500);
		play.findViewById(R.id.btn_record_stop).performClick();
		String second = savedPath();
		assertEquals(320, videoOf(second).getMeta().getVideoCodecMeta().getSize().getWidth());
		// The folder must hold exactly two clips: the one named in the toast and the earlier
		// 640-wide one.
		File[] clips = new File(second).getParentFile().listFiles((dir, name) -> name.endsWith(".mp4"));
		assertEquals(2, clips.length);
		// listFiles gives no fixed order, so the first clip is whichever is not the toast's path.
		String first = clips[0].getPath().equals(second) ? clips[1].getPath() : clips[0].getPath();
		assertEquals(640, videoOf(first).getMeta().getVideoCodecMeta().getSize().getWidth());
		assertTrue(videoOf(first).getMeta().getTotalFrames() > 0);
	}

	@Test
	public void offlineCameraShowsTheErrorAndCloses() throws Exception {
		// This overload does not wait for a stream width. The check of the camera fails, the
		// screen finishes and shows its error toast.
		openLiveView("OFFLINE0LIVE");
		assertTrue(waitFor(() -> play.isFinishing(), 3000));
		assertEquals("设备不在线", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backStopsARecordingFirstThenLeavesWithTheLastFrame() throws Exception {
		openLiveView();
		// Read now because the screenshot left on exit is named after this key.
		String ukey = play.getIntent().getStringExtra("ukey");
		// Ensures frames are drawn before the recording starts.
		snapshot(640);
		play.findViewById(R.id.btn_record).performClick();
		// While recording, the first back press only stops the clip and shows its saved toast.
		play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(play.isFinishing());
		assertTrue(savedPath().endsWith(".mp4"));
		play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(play.isFinishing());
		// Leaving keeps the last frame in CommonFunction.lastBitmap.
		assertNotNull(CommonFunction.lastBitmap);
		File shot = new File(Environment.getExternalStorageDirectory(), "com.zalmevik.snap/screenshot/" + ukey + ".jpg");
		// The screenshot file appears after the screen finishes, so it is polled for up to 3 s.
		assertTrue(waitFor(() -> BitmapFactory.decodeFile(shot.getPath()) != null, 3000));
	}
}
