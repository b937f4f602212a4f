/*
 * Robolectric tests of the gesture-pattern screen for its types "first", "second" and "reset".
 * draw sends real touch events over the view's nine points in row-major order, 0 to 8. A pattern
 * is saved only after two equal drawings, under the login name followed by "PicPwd" as
 * comma-separated indices. waitFor and toastText are shared by the other test classes. A pattern
 * that is too short leaves the screen waiting for a first drawing, and a mismatch starts over.
 */
package com.zalmevik.snap.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zalmevik.snap.R;
import com.zalmevik.snap.common.SlidFragActivity;
import com.zalmevik.snap.utils.PicPwd.LocusPassWordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Set, reset or change the gesture pattern. */
@RunWith(RobolectricTestRunner.class)
public class AL_SetPicPwdActivityTest {

	/** Draws a pattern with real touch events over the centres of the view's nine points. */
	static void draw(LocusPassWordView view, int... points) {
		// The nine points are taken to fill the largest centred square, so the shorter side sets
		// its size.
		float side = Math.min(view.getWidth(), view.getHeight());
		assertTrue("pattern view was laid out", side > 0);
		// For example, a 300 × 400 view gives side 300, cell 100, left 0 and top 50, so point 5
		// (column 5 % 3 = 2, row 5 / 3 = 1) is touched at x 250, y 200.
		float cell = side / 3, left = (view.getWidth() - side) / 2, top = (view.getHeight() - side) / 2;
		long down = SystemClock.uptimeMillis();
		// Sends points.length + 1 events, so 0,1,2,5 gives DOWN at 0, MOVE at 1, 2 and 5, then UP
		// at 5 again. At least one point is needed, since Math.min caps the index at points.length
		// - 1.
		for (int i = 0; i <= points.length; i++) {
			int p = points[Math.min(i, points.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share one down time and are spaced 20 ms apart, with meta state 0.
			MotionEvent e = MotionEvent.obtain(down, down + i * 20, action,
					left + cell * (p % 3) + cell / 2, top + cell * (p / 3) + cell / 2, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	static LocusPassWordView patternView(android.app.Activity activity) {
		return (LocusPassWordView) activity.findViewById(R.id.locusPassWordView1);
	}

	/**
	 * Polls up to 100 × 50 ms and stops once finishing or at any toast. It never resets toasts, so
	 * an earlier toast ends it at once.
	 */
	public static void waitFor(android.app.Activity activity) throws InterruptedException {
		for (int i = 0; i < 100 && !activity.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Needs a toast to have been shown; with none, getLatestToast is null and this throws.
	 */
	public static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tx_toast_custom))
				.getText().toString();
	}

	private static AL_SetPicPwdActivity start(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AL_SetPicPwdActivity.class);
		intent.putExtra("type", type);
		return Robolectric.buildActivity(AL_SetPicPwdActivity.class, intent).setup().get();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	@Test
	public void firstPatternIsSavedAndSignsOnToMainScreen() throws Exception {
		AL_LoginActivityTest.register("13900000501", "secret5");
		// Seeds the preferences with this account's login name and password before the screen
		// opens.
		prefs().edit().putString("loginName", "13900000501").putString("password", "secret5").commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AL_SetPicPwdActivity.class);
		ActivityController<AL_SetPicPwdActivity> controller =
				Robolectric.buildActivity(AL_SetPicPwdActivity.class, intent.putExtra("type", "first")).setup();
		AL_SetPicPwdActivity set = controller.get();
		draw(patternView(set), 0, 1, 2, 5);
		// After the first drawing the tip asks for the pattern again; the second, equal drawing
		// saves it.
		assertEquals(set.getString(R.string.imglock_tip02),
				((TextView) set.findViewById(R.id.tiptext1)).getText().toString());
		draw(patternView(set), 0, 1, 2, 5);
		waitFor(set);
		// Saved in drawing order, e.g. 0,1,2,5 becomes "0,1,2,5".
		assertEquals("0,1,2,5", prefs().getString("13900000501PicPwd", null));
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(SlidFragActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(set.isFinishing());
		// once gone, the screen answers no later sign-in (one error toast, not two)
		controller.pause().stop().destroy();
		// signIn's loop ends at the service's error toast. The extra sleep and idle give the
		// destroyed screen a chance to post a second toast before the count.
		AL_LoginActivityTest.signIn("13900000501", "wrong-password");
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void changeFromAccountMenuSavesPatternAndCloses() {
		// The pattern already stored is overwritten by the new one.
		prefs().edit().putString("loginName", "13900000502").putString("13900000502PicPwd", "0,1,2,5").commit();
		AL_SetPicPwdActivity set = start("second");
		draw(patternView(set), 6, 3, 0, 1, 2);
		draw(patternView(set), 6, 3, 0, 1, 2);
		assertEquals("6,3,0,1,2", prefs().getString("13900000502PicPwd", null));
		// No wait is needed; saving, the toast and finishing all happen within the touch handling.
		assertEquals("手势密码设置成功！", toastText());
		assertTrue(set.isFinishing());
	}

	@Test
	public void shortOrMismatchedPatternsAreNotSaved() {
		prefs().edit().putString("loginName", "13900000503").commit();
		AL_SetPicPwdActivity set = start("second");
		TextView tip = (TextView) set.findViewById(R.id.tiptext1);
		// A three-point drawing shows imglock_tip03 and does not count as a first drawing. That is
		// why the next two drawings are compared with each other.
		draw(patternView(set), 0, 1, 2);
		assertEquals(set.getString(R.string.imglock_tip03), tip.getText().toString());
		draw(patternView(set), 0, 1, 2, 5);
		draw(patternView(set), 0, 1, 2, 4);
		assertEquals(set.getString(R.string.imglock_tip04), tip.getText().toString());
		// after a mismatch the next drawing is a new first one
		draw(patternView(set), 0, 1, 2, 4);
		assertEquals(set.getString(R.string.imglock_tip02), tip.getText().toString());
		assertNull(prefs().getString("13900000503PicPwd", null));
		assertTrue(!set.isFinishing());
	}

	@Test
	public void resetGoesBackToSignInOnBackAndToMainScreenWhenSet() {
		prefs().edit().putString("loginName", "13900000504").commit();
		AL_SetPicPwdActivity set = start("reset");
		// Back on a "reset" screen starts AL_LoginActivity.
		set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(AL_LoginActivity.class.getName(),
				shadowOf(set).getNextStartedActivity().getComponent().getClassName());

		// A new activity is started for the second part of the test.
		set = start("reset");
		draw(patternView(set), 2, 4, 6, 7, 8);
		draw(patternView(set), 2, 4, 6, 7, 8);
		assertEquals("2,4,6,7,8", prefs().getString("13900000504PicPwd", null));
		assertEquals(SlidFragActivity.class.getName(),
				shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}
}
