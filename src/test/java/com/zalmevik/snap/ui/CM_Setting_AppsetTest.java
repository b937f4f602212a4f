/*
 * Checks the app options screen and the text screen it opens. The two toggles, Wi-Fi-only playback
 * and push messages, start on. Switching them off writes 0 to the private "setinfo" preferences
 * and clears the matching static flags in DateSpan, and a newly built screen shows the stored off
 * state. The about and disclaimer entries both start the same text activity, which shows one panel
 * and hides the other depending on the entry.
 */
package com.zalmevik.snap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.snap.R;
import com.zalmevik.snap.utils.DateSpan;
import com.zalmevik.snap.utils.MyToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** App options (play on Wi-Fi only, push messages), the about and the disclaimer texts. */
@RunWith(RobolectricTestRunner.class)
public class CM_Setting_AppsetTest {

	/**
	 * Casts the view with the given id to the app's toggle so Checked() can be read.
	 */
	private static MyToggleButton toggle(CM_Setting_Appset screen, int id) {
		return (MyToggleButton) screen.findViewById(id);
	}

	@Test
	public void optionsAreSwitchedOffKeptAndShownAgain() {
		CM_Setting_Appset screen = Robolectric.buildActivity(CM_Setting_Appset.class).setup().get();
		assertTrue(toggle(screen, R.id.app_setting_appset_wifi).Checked());
		assertTrue(toggle(screen, R.id.app_setting_appset_pushmsg).Checked());

		// Turning Wi-Fi-only off warns with a custom toast whose text sits in tx_toast_custom
		// rather than in the toast's plain text.
		toggle(screen, R.id.app_setting_appset_wifi).performClick();
		assertEquals("关闭此选项，可能会引起流量自费问题", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.tx_toast_custom)).getText().toString());
		toggle(screen, R.id.app_setting_appset_pushmsg).performClick();
		SharedPreferences set = screen.getSharedPreferences("setinfo", Context.MODE_PRIVATE);
		// Both reads default to 1, so a 0 can only come from a write by the screen.
		assertEquals(0, set.getInt("flag_wifi", 1));
		assertEquals(0, set.getInt("flag_pushmsg", 1));
		assertFalse(DateSpan.flag_wifi);
		assertFalse(DateSpan.flag_pushmsg);

		// A second activity instance shows both toggles off, so the screen takes its state from
		// the stored preferences when built.
		CM_Setting_Appset again = Robolectric.buildActivity(CM_Setting_Appset.class).setup().get();
		assertFalse(toggle(again, R.id.app_setting_appset_wifi).Checked());
		assertFalse(toggle(again, R.id.app_setting_appset_pushmsg).Checked());
		// Reset so the null check below sees only what turning Wi-Fi-only back on produces: no
		// warning toast.
		ShadowToast.reset();
		toggle(again, R.id.app_setting_appset_wifi).performClick();
		// This read defaults to 0, so a 1 proves the screen wrote it.
		assertEquals(1, set.getInt("flag_wifi", 0));
		assertEquals(null, ShadowToast.getLatestToast());
	}

	/**
	 * Taps an entry, checks that it started the text activity and builds that activity from the
	 * same intent, so the intent's extras choose which panel it shows.
	 */
	private static CM_Setting_AppText open(CM_Setting_Appset screen, int entry) {
		screen.findViewById(entry).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(CM_Setting_AppText.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(CM_Setting_AppText.class, next).setup().get();
	}

	@Test
	public void aboutShowsTheVersionAndDisclaimerItsText() {
		CM_Setting_Appset screen = Robolectric.buildActivity(CM_Setting_Appset.class).setup().get();
		CM_Setting_AppText about = open(screen, R.id.app_setting_appset_about);
		assertEquals("关于", ((TextView) about.findViewById(R.id.iv_apptext_title)).getText().toString());
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.about_vercode)).getText().toString());
		// About shows the version and hides the disclaimer panel.
		assertEquals(View.GONE, about.findViewById(R.id.appset_disclaimer).getVisibility());

		CM_Setting_AppText disclaimer = open(screen, R.id.app_setting_appset_disclaimer);
		assertEquals("免责声明", ((TextView) disclaimer.findViewById(R.id.iv_apptext_title)).getText().toString());
		assertEquals(View.VISIBLE, disclaimer.findViewById(R.id.appset_disclaimer).getVisibility());
		// The disclaimer entry shows its panel and hides the about panel.
		assertEquals(View.GONE, disclaimer.findViewById(R.id.app_about).getVisibility());
		// The back view finishes the text activity.
		disclaimer.findViewById(R.id.title_back_apptext).performClick();
		assertTrue(disclaimer.isFinishing());
	}
}
