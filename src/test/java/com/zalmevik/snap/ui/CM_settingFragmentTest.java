/*
 * Opens the settings page of the main screen through the sliding menu and checks the app version
 * check against the local CloudServer. A newer version marks the page and opens an update dialog
 * with both versions and the notes; its OK downloads the package and starts an install view
 * intent. A failed download starts nothing, and an installed version equal to the offered one
 * gives a toast and no mark. Recreating the page and the entries to feedback, questions and
 * options are also checked.
 */
package com.zalmevik.snap.ui;

import static com.zalmevik.snap.common.SlidFragActivityTest.signOn;
import static com.zalmevik.snap.common.SlidFragActivityTest.startMain;
import static com.zalmevik.snap.common.SlidFragActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.snap.R;
import com.zalmevik.snap.common.SlidFragActivity;
import com.zalmevik.snap.stub.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The settings page checks for a newer app and downloads it. */
@RunWith(RobolectricTestRunner.class)
public class CM_settingFragmentTest {

	/**
	 * Kept so tearDown can end the activity each test started.
	 */
	private ActivityController<SlidFragActivity> controller;

	@Before
	public void setUp() throws Exception {
		CloudServer.start();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Signs on, starts the main screen and opens "settings" from the sliding menu. */
	private SlidFragActivity openSettings(String user) throws Exception {
		signOn(user);
		controller = startMain();
		final SlidFragActivity main = controller.get();
		// Waits for the latest dialog to close before using the sliding menu.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		ListView menu = (ListView) main.findViewById(R.id.slip_menu_list);
		// Index 2 of the sliding menu is the settings entry. The child at that index is passed as
		// the clicked view.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		// Polls until the fragment in R.id.content is the settings page, because the swap
		// completes after the click.
		assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content)
				instanceof CM_settingFragment));
		return main;
	}

	private static String toast() {
		// The app's toasts carry their text in tx_toast_custom.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tx_toast_custom)).getText()
				.toString();
	}

	@Test
	public void newerVersionIsMarkedShownAndDownloaded() throws Exception {
		final SlidFragActivity main = openSettings("13700004101");
		// The new-version mark is polled because the version check answers in the background.
		assertTrue(waitFor(() -> main.findViewById(R.id.ico_newversion).getVisibility() == View.VISIBLE));

		main.findViewById(R.id.iv_camera_detectversion).performClick();
		final CM_Dialog_AppUpdate update = (CM_Dialog_AppUpdate) ShadowDialog.getLatestDialog();
		assertEquals("V1.1", ((TextView) update.findViewById(R.id.update_new_version)).getText().toString());
		// The cloud offers V1.1 while the installed app reports V1.0.
		assertEquals("V1.0", ((TextView) update.findViewById(R.id.update_cur_version)).getText().toString());
		assertEquals("修复已知问题，提升稳定性。", ((TextView) update.findViewById(R.id.tv_updatecontent)).getText().toString());

		update.findViewById(R.id.btn_camera_update_ok).performClick();
		// The download runs in the background, so the install intent is first polled with peek and
		// only then taken.
		assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The downloaded file holds exactly the served bytes read as UTF-8. The update dialog is
		// closed by then.
		assertEquals("com.zalmevik.snap 1.1\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		assertTrue(!update.isShowing());
	}

	@Test
	public void failedDownloadOffersNoInstall() throws Exception {
		final SlidFragActivity main = openSettings("13700004103");
		assertTrue(waitFor(() -> main.findViewById(R.id.ico_newversion).getVisibility() == View.VISIBLE));

		main.findViewById(R.id.iv_camera_detectversion).performClick();
		final CM_Dialog_AppUpdate update = (CM_Dialog_AppUpdate) ShadowDialog.getLatestDialog();
		// The server is stopped after the dialog opens, so only the download fails. The finally
		// block restarts it for later tests.
		CloudServer.stop();
		try {
			update.findViewById(R.id.btn_camera_update_ok).performClick();
			// The latest dialog after OK is the download's own dialog, which must close once the
			// download fails.
			final Dialog downloading = ShadowDialog.getLatestDialog();
			assertTrue(waitFor(() -> !downloading.isShowing()));
		} finally {
			CloudServer.start();
		}
		// No install intent follows a failed download.
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void newestVersionSaysSo() throws Exception {
		PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
		// An installed version of 1.1 equals the one the cloud offers, so the check finds nothing
		// newer.
		info.versionName = "1.1";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		final SlidFragActivity main = openSettings("13700004102");
		// The user taps until the background check has answered.
		assertTrue(waitFor(() -> {
			main.findViewById(R.id.iv_camera_detectversion).performClick();
			return "已经是最新版本".equals(toast());
		}));
		// No new-version mark shows when the app is current.
		assertEquals(View.GONE, main.findViewById(R.id.ico_newversion).getVisibility());
	}

	@Test
	public void turningThePhoneOnTheSettingsPageKeepsTheAppRunning() throws Exception {
		openSettings("13700004105");
		// recreate destroys and rebuilds the activity with saved state, as turning the phone does.
		// The rebuilt activity must not be finishing once its dialog closes.
		controller.recreate();
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertTrue(!controller.get().isFinishing());
	}

	@Test
	public void entriesOpenFeedbackQuestionsAndOptions() throws Exception {
		SlidFragActivity main = openSettings("13700004104");
		// The two arrays match by index: tapping each entry must start the activity at the same
		// index.
		int[] entries = { R.id.iv_camera_rebackinfo, R.id.iv_camera_normalproblems, R.id.iv_camera_appset };
		Class<?>[] screens = { CM_Setting_RebackInfo.class, CM_Setting_FrequentProblems.class, CM_Setting_Appset.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
