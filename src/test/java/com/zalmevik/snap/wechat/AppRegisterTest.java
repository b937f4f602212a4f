/*
 * Sends WeChat's refresh broadcast to the app's own package and checks that the app registered its
 * app id. The result is read from WXAPIFactory.lastRegisteredAppId.
 */
package com.zalmevik.snap.wechat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app registers with WeChat when WeChat broadcasts its refresh. */
@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {

	@Test
	public void refreshBroadcastRegistersTheApp() {
		// Cleared so that a registration from an earlier test cannot make this one pass.
		WXAPIFactory.lastRegisteredAppId = null;
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		RuntimeEnvironment.getApplication().sendBroadcast(refresh);
		// The broadcast is delivered on the main looper, so idling runs the receiver before the
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.lastRegisteredAppId);
	}
}
