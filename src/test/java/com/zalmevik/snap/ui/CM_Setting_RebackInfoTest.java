/*
 * Fills the feedback screen's title and content, taps confirm and checks what the local
 * CloudServer received for the signed-on user. A full form finishes the screen and stores one
 * entry: the title, the signed-on number twice and the content, joined by newlines. An empty
 * content or title gives a prompt toast, keeps the screen open and sends nothing.
 */
package com.zalmevik.snap.ui;

import static com.zalmevik.snap.common.SlidFragActivityTest.signOn;
import static com.zalmevik.snap.common.SlidFragActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalmevik.snap.R;
import com.zalmevik.snap.stub.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Send feedback to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class CM_Setting_RebackInfoTest {

	@Before
	public void setUp() throws Exception {
		CloudServer.start();
	}

	/**
	 * Builds a new screen on each call, so every fill starts from empty fields. Idling the main
	 * looper runs whatever the confirm tap posted before the caller checks toasts or finishing.
	 */
	private static CM_Setting_RebackInfo fill(String title, String content) {
		CM_Setting_RebackInfo screen = Robolectric.buildActivity(CM_Setting_RebackInfo.class).setup().get();
		((EditText) screen.findViewById(R.id.app_setting_rebackinfo_title)).setText(title);
		((EditText) screen.findViewById(R.id.app_setting_rebackinfo_content)).setText(content);
		screen.findViewById(R.id.btn_setting_rebackinfo_confirm).performClick();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	@Test
	public void feedbackReachesTheCloudWithTheUsersContact() throws Exception {
		String user = signOn("13700004301");
		CM_Setting_RebackInfo screen = fill("画面发白 & 噪点 #2 +50%", "晚上 10 点以后 画面发白");
		waitFor(() -> screen.isFinishing());
		assertTrue(screen.isFinishing());
		// One entry arrives. Symbols such as &, #, + and % in the title are stored unchanged, and
		// the signed-on number appears twice between title and content.
		assertEquals(Arrays.asList("画面发白 & 噪点 #2 +50%\n13700004301\n13700004301\n晚上 10 点以后 画面发白"),
				CloudServer.feedbackOf(user));
	}

	@Test
	public void emptyContentOrTitleIsNotSent() throws Exception {
		String user = signOn("13700004302");
		CM_Setting_RebackInfo screen = fill("标题", "");
		// A title with no content is refused with a prompt for the content.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		screen = fill("", "内容");
		// Content with no title is refused with a prompt for the title.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// Neither refused form reached the cloud.
		assertTrue(CloudServer.feedbackOf(user).isEmpty());
	}
}
