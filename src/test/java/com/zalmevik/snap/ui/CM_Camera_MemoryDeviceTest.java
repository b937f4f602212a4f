/*
 * Opens the storage screen of an online camera owned by the signed-on user, then checks the total
 * and free sizes it shows and the width of the used bar.
 */
package com.zalmevik.snap.ui;

import static org.junit.Assert.assertEquals;

import com.zalmevik.snap.R;
import com.zalmevik.snap.ui.camerasetting.CameraSettingsFixture;

import org.junit.Test;

/** The camera's storage card. */
public class CM_Camera_MemoryDeviceTest extends CameraSettingsFixture {

	@Test
	public void showsSizeFreeSpaceAndTheUsedBar() throws Exception {
		String dev = ownCamera("13911340001", "MEMORY000001");
		CM_Camera_MemoryDevice memory = clickAndFollow(openSettings(dev, "yes"), R.id.tv_camera_memorydevice,
				CM_Camera_MemoryDevice.class);
		// The total text is polled because it is filled in after the screen opens. The asserts
		// below then read the values once they have arrived.
		waitUntil(() -> text(memory, R.id.memoryspace).equals("7600M"));
		assertEquals("7600M", text(memory, R.id.memoryspace));
		assertEquals("5200M", text(memory, R.id.spare_memoryspace));
		int full = memory.findViewById(R.id.text).getWidth();
		// The used bar is the full width scaled by used over total. With 7600M total and 5200M
		// free, 2400M is used, so a 760 pixel text view gives 760*2400/7600 = 240 pixels. Integer
		// division truncates.
		assertEquals(full * 2400 / 7600, memory.findViewById(R.id.camera_memoryprogress).getLayoutParams().width);
	}
}
