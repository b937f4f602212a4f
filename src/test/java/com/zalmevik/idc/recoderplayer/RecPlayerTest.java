/*
 * Tests RecPlayer against files created in one camera folder on the card. Clips are empty files
 * whose length comes from ShadowMediaPlayer entries, while pictures are real 320x180 JPEGs. open
 * runs RecPlayer through setup with the whole group list, and the tests drive buttons, the seek
 * bar, touches and surface callbacks. They then check the MediaPlayer state, view visibility,
 * toasts and broadcasts. A stored count preference of 1 skips the first-run hint; tests that do
 * not store it get the hint.
 */
package com.zalmevik.idc.recoderplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnobex.sample.PlayActivity;
import com.zalmevik.snap.playback.PlaybackGridInfoItem;
import com.zalmevik.snap.playback.PlaybackListInfoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The media player for the recordings and snapshots on the SD card. */
@RunWith(RobolectricTestRunner.class)
public class RecPlayerTest {

	/**
	 * Folder for the one camera every item belongs to.
	 */
	private File dir;
	/**
	 * Passed whole to RecPlayer so next and previous can cross days; items are reached through
	 * file(group, index).
	 */
	private ArrayList<PlaybackListInfoItem> groups;

	@Before
	public void cardWithTwoDays() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(Environment.getExternalStorageDirectory(), "com.zalmevik.snap/record/REC-PLAYER-1");
		// mkdirs so files can be written into the folder.
		dir.mkdirs();
		// the clips are 640x360 (ShadowMediaPlayer has no setter for the video size)
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			// The listener runs for every MediaPlayer made in the test, including RecPlayer's own.
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 360);
		});
		// as the local list orders them: newest day first, newest file first
		groups = new ArrayList<PlaybackListInfoItem>();
		// file(0, 0) is a 60 s clip, file(0, 1) a picture and file(1, 0) a 30 s clip.
		groups.add(group(item("20240302_120000.mp4", 60000), item("20240302_080000.jpg", 0)));
		groups.add(group(item("20240301_090000.mp4", 30000)));
	}

	/**
	 * Date and time come from the name, e.g. 20240302_120000.mp4 gives 20240302 and 120000; the
	 * name must keep that form.
	 */
	private PlaybackGridInfoItem item(String name, int durationMs) throws Exception {
		File f = new File(dir, name);
		PlaybackGridInfoItem it = new PlaybackGridInfoItem();
		it.path = f.getAbsolutePath();
		it.date = name.substring(0, 8);
		it.time = name.substring(9, 15);
		it.isVideo = name.endsWith(".mp4");
		if (it.isVideo) {
			// The clip file stays empty: the shadow player takes its duration from the entry
			// registered for this path, with no preparation delay.
			new FileOutputStream(f).close();
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		} else {
			// A picture is a real JPEG so it can be decoded and shown.
			ImageIO.write(new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB), "jpg", f);
		}
		return it;
	}

	private static PlaybackListInfoItem group(PlaybackGridInfoItem... items) {
		PlaybackListInfoItem g = new PlaybackListInfoItem();
		g.playbackGridInfoItemList.addAll(java.util.Arrays.asList(items));
		return g;
	}

	/** The intent PlaybackListViewAdapter builds when a grid cell is tapped. */
	private ActivityController<RecPlayer> open(PlaybackGridInfoItem item) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), RecPlayer.class);
		it.putExtra("camName", "客厅");
		it.putExtra("camId", "REC-PLAYER-1");
		it.putExtra("ukey", "REC-PLAYER-1");
		it.putExtra("owner", "mine");
		it.putExtra("isVideo", item.isVideo);
		it.putExtra("path", item.path);
		it.putParcelableArrayListExtra("playbackList", groups);
		ActivityController<RecPlayer> c = Robolectric.buildActivity(RecPlayer.class, it).setup();
		// Runs startup work posted to the main looper before the test looks at the screen.
		idle();
		return c;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MediaPlayer player(RecPlayer p) {
		// Reads RecPlayer's private mediaPlayer field by reflection.
		return ReflectionHelpers.getField(p, "mediaPlayer");
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Up to 100 polls 20 ms apart, about 2 s, and never fails itself; the following assertion
		// reports a timeout.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	private static String text(RecPlayer p, int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private PlaybackGridInfoItem file(int group, int index) {
		return groups.get(group).playbackGridInfoItemList.get(index);
	}

	@Test
	public void playsAClipSeeksAndStepsThroughTheRecordings() throws Exception {
		ActivityController<RecPlayer> c = open(file(0, 0));
		RecPlayer p = c.get();
		// first run: a hint is shown and the clip starts when it is tapped
		Dialog hint = ShadowDialog.getLatestDialog();
		// No count preference is stored, so this first run shows the hint dialog.
		assertTrue(hint.isShowing());
		hint.findViewById(R.id.sImage).performClick();
		idle();
		ShadowMediaPlayer mp = shadowOf(player(p));
		assertEquals(ShadowMediaPlayer.State.STARTED, mp.getState());
		assertEquals("客厅", text(p, R.id.camname));
		// The end label shows the clip length once the progress task has read it: 60000 ms shows
		// 01:00.
		waitFor(() -> text(p, R.id.textprogressend).equals("01:00"));
		assertEquals("01:00", text(p, R.id.textprogressend));

		// drag the progress bar to 0:30
		SeekBar bar = (SeekBar) p.findViewById(R.id.seekBar_X);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// Start, move and stop tracking mirror a user drag.
		drag.onStartTrackingTouch(bar);
		bar.setProgress(30000);
		drag.onStopTrackingTouch(bar);
		idle();
		// Rounds the position down to whole seconds, so anything from 30000 to 30999 passes.
		assertEquals(30000, player(p).getCurrentPosition() / 1000 * 1000);
		assertEquals("00:30", text(p, R.id.textprogressbegin));

		// next: the day's snapshot is shown instead of the clip
		p.findViewById(R.id.dummy_next).performClick();
		// Moving to a picture stops the player and swaps the video surface for the image view,
		// with the seek bar hidden.
		assertEquals(ShadowMediaPlayer.State.STOPPED, mp.getState());
		assertEquals(View.GONE, p.findViewById(R.id.monitor_view).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.monitor_image_view).getVisibility());
		assertTrue(p.findViewById(R.id.monitor_image_view).getBackground() != null);
		assertEquals(View.GONE, p.findViewById(R.id.seekBar_X).getVisibility());

		// next again crosses to the older day's clip, then there is no more
		p.findViewById(R.id.dummy_next).performClick();
		idle();
		// Crossing into the older day is announced by a toast.
		assertEquals("playnext", toast());
		assertEquals(DataSource.toDataSource(file(1, 0).path), mp.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, mp.getState());
		waitFor(() -> text(p, R.id.textprogressend).equals("00:30"));
		assertEquals("00:30", text(p, R.id.textprogressend));
		p.findViewById(R.id.dummy_next).performClick();
		// Nothing follows the older day's clip, so next only shows a toast.
		assertEquals("this is the last file", toast());

		// previous goes back to the snapshot; pause and resume the clip chosen from the file list
		p.findViewById(R.id.dummy_last).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.monitor_image_view).getVisibility());
		p.findViewById(R.id.rl_playback).performClick();
		ListView files = (ListView) p.findViewById(R.id.lv_playback);
		// The file list holds all three items across both days.
		assertEquals(3, files.getAdapter().getCount());
		// A null view with position 0 picks the newest clip.
		files.performItemClick(null, 0, 0);
		idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, mp.getState());
		// the user pauses once the clip's length is shown (the progress task has read the new file)
		waitFor(() -> text(p, R.id.textprogressend).equals("01:00"));
		assertEquals("01:00", text(p, R.id.textprogressend));
		p.findViewById(R.id.dummy_play).performClick();
		// The play button toggles between pause and resume.
		assertEquals(ShadowMediaPlayer.State.PAUSED, mp.getState());
		p.findViewById(R.id.dummy_play).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, mp.getState());
		c.pause().stop().destroy();
	}

	@Test
	public void laterRunsPlayWhenTheSurfaceIsReadyVolumeLockAndDelete() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("count", Context.MODE_PRIVATE).edit()
				.putInt("count", 1).commit(); // the hint was seen before
		ActivityController<RecPlayer> c = open(file(0, 0));
		RecPlayer p = c.get();
		assertNull(ShadowDialog.getLatestDialog());
		SurfaceView surface = (SurfaceView) p.findViewById(R.id.monitor_view);
		// The fake holder's callbacks are fired by the test itself. On later runs with no hint,
		// playback starts once the surface is created.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(p)).getState());

		AudioManager audio = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
		p.findViewById(R.id.button_voice).performClick();
		SeekBar volume = (SeekBar) p.findViewById(R.id.vseekbar);
		assertEquals(View.VISIBLE, volume.getVisibility());
		// The volume bar spans the music stream's full range, and moving it sets that stream's
		// volume.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
		volume.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		p.findViewById(R.id.button_lock).performClick();
		// Locking disables delete; a second press unlocks.
		assertFalse(p.findViewById(R.id.dummy_delete).isEnabled());
		p.findViewById(R.id.button_lock).performClick();
		assertTrue(p.findViewById(R.id.dummy_delete).isEnabled());

		p.findViewById(R.id.dummy_delete).performClick();
		assertFalse(new File(file(0, 0).path).exists());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest broadcast must announce the deletion with the file's path; the screen then
		// finishes.
		Intent deleted = sent.get(sent.size() - 1);
		assertEquals("com.zalmevik.idc.recoderplayer.delete", deleted.getAction());
		assertEquals(file(0, 0).path, deleted.getStringExtra("path"));
		assertTrue(p.isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void aSwipeDownLowersTheVolumeByItsLengthFromTouchDown() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("count", Context.MODE_PRIVATE).edit()
				.putInt("count", 1).commit();
		ActivityController<RecPlayer> c = open(file(0, 0));
		RecPlayer p = c.get();
		AudioManager audio = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// For example a max of 15 gives a start of 10.
		int start = max * 2 / 3;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, start, 0);
		// one swipe down over a fifth of the screen, reported by two move events on the way
		int h = ((DisplayMetrics) ReflectionHelpers.getField(p, "dm")).heightPixels;
		// Down at y=100, moves at a tenth and a fifth of the height, up at the fifth; with h of
		// 800 that is 100, 180, 260, 260.
		int[] ys = { 100, 100 + h / 10, 100 + h / 5, 100 + h / 5 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			p.onTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0));
			idle();
		}
		// The whole swipe is counted once from the down point, as a whole percent of the height.
		// With h 800: 160 / 800 gives 20, and with max 15 the volume drops by 3, from 10 to 7.
		int percent = (int) (100.0f * ((h / 5) / (float) h));
		assertEquals(start - (int) (max * percent * 0.01), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		c.pause().stop().destroy();
	}

	@Test
	public void aClipThatCannotBeOpenedLeavesThePlayButtonOnPlay() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("count", Context.MODE_PRIVATE).edit()
				.putInt("count", 1).commit();
		PlaybackGridInfoItem broken = file(1, 0);
		// Makes opening this path throw, so the clip never plays.
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken.path), new IOException("not a clip"));
		ActivityController<RecPlayer> c = open(broken);
		RecPlayer p = c.get();
		SurfaceView surface = (SurfaceView) p.findViewById(R.id.monitor_view);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		idle();
		View play = p.findViewById(R.id.dummy_play);
		// The button must still show the play drawable after the surface is created and after a
		// tap.
		assertEquals(R.drawable.play_button_selector, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		idle();
		assertEquals(R.drawable.play_button_selector, shadowOf(play.getBackground()).getCreatedFromResId());
		assertEquals("file cannot be played", toast());
		c.pause().stop().destroy();
	}

	@Test
	public void backTwiceLeavesAndSwitchGoesBackToLiveView() throws Exception {
		ActivityController<RecPlayer> c = open(file(0, 1));
		RecPlayer p = c.get();
		// a snapshot: no hint, no playback controls
		assertNull(ShadowDialog.getLatestDialog());
		// A picture shows no hint and no play button.
		assertEquals(View.GONE, p.findViewById(R.id.dummy_play).getVisibility());
		p.findViewById(R.id.backto).performClick();
		// The first back only shows a toast; the second one finishes.
		assertEquals("再次按返回键，退出播放", toast());
		assertFalse(p.isFinishing());
		p.findViewById(R.id.backto).performClick();
		assertTrue(p.isFinishing());
		c.pause().stop().destroy();

		// Reopened so the switch is tried on a screen that has not finished.
		c = open(file(0, 1));
		c.get().findViewById(R.id.switchto).performClick();
		idle();
		// The live view is started with the camera extras RecPlayer was given.
		Intent live = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("REC-PLAYER-1", live.getStringExtra("camId"));
		assertEquals("REC-PLAYER-1", live.getStringExtra("ukey"));
		assertEquals("mine", live.getStringExtra("owner"));
		assertEquals("客厅", live.getStringExtra("camName"));
		c.pause().stop().destroy();
	}

	@Test
	public void aMissingFileIsReported() throws Exception {
		PlaybackGridInfoItem gone = file(0, 1);
		// The file is deleted before opening, so RecPlayer reports it and finishes during setup.
		new File(gone.path).delete();
		ActivityController<RecPlayer> c = open(gone);
		assertEquals("file is not exist", toast());
		assertTrue(c.get().isFinishing());
	}
}
