/*
 * Drives the camera settings screen through the shared fixture: renaming, unbinding, the summary
 * and the indicator lamp on the more page. It also covers requests queued while the camera
 * connects, an offline camera, and sending a home Wi-Fi network to the camera. Each test owns a
 * fresh camera and opens settings with the online flag "yes" or "no". It then checks toasts,
 * titles, the cloud's record and the value the camera holds under a key.
 */
package com.zalmevik.snap.ui.camerasetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.snap.Interface.InterfaceToCamera;
import com.zalmevik.snap.R;
import com.zalmevik.snap.utils.MyToggleButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

/** Rename, unbind, summary and lamp, and the camera's Wi-Fi on the settings screen. */
public class CM_Camera_SettingTest extends CameraSettingsFixture {

	/**
	 * Opens the rename dialog, types the name, taps OK and idles the main looper so the toast or
	 * new title is in place. The dialog is returned so a caller can check whether it stayed open.
	 */
	private Dialog rename(CM_Camera_Setting setting, String name) {
		setting.findViewById(R.id.tv_camera_rename).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_camera_rename_newName)).setText(name);
		dialog.findViewById(R.id.btn_camera_rename_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void renameReachesTheCloudAndTheTitle() throws Exception {
		String dev = ownCamera("13911270001", "SETREN000001");
		CM_Camera_Setting setting = openSettings(dev, "yes");
		rename(setting, "卧室");
		assertEquals("重命名成功", toast());
		assertEquals("卧室", text(setting, R.id.tv_resetguide_title));
		assertEquals("卧室", inCloud(dev).getCameraName());
		// Spaces and the symbols #, & and % reach the cloud unchanged.
		rename(setting, "Baby Room #2 & 100%");
		assertEquals("Baby Room #2 & 100%", inCloud(dev).getCameraName());
	}

	@Test
	public void renameRejectsTheSameOrAnEmptyName() throws Exception {
		String dev = ownCamera("13911270002", "SETREN000002");
		CM_Camera_Setting setting = openSettings(dev, "yes");
		// The name is trimmed before comparing: " 客厅 " padded with spaces matches the current name
		// 客厅 and is refused as the same.
		rename(setting, " 客厅 ");
		assertEquals("请输入不同名称！", toast());
		// A name of only spaces trims to empty, is refused, and leaves the dialog open and the
		// cloud name unchanged.
		Dialog dialog = rename(setting, "  ");
		assertEquals("设备名称不能为空", toast());
		assertTrue(dialog.isShowing());
		assertEquals("客厅", inCloud(dev).getCameraName());
	}

	@Test
	public void unbindRemovesTheCameraAndClosesTheScreen() throws Exception {
		String dev = ownCamera("13911270003", "SETUNB000003");
		CM_Camera_Setting setting = openSettings(dev, "yes");
		setting.findViewById(R.id.tv_camera_unbind).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera_unbind_ok).performClick();
		waitUntil(setting::isFinishing);
		assertTrue(setting.isFinishing());
		assertNull(inCloud(dev));
	}

	@Test
	public void summaryShowsTheCameraAndTheLampFollowsIt() throws Exception {
		String dev = ownCamera("13911270004", "SETLMP000004");
		CM_Camera_Setting setting = openSettings(dev, "yes");
		// With the camera's starting values, the three summary switches read as not enabled and
		// the lamp toggle starts on.
		assertEquals("未开启", text(setting, R.id.tv_onoff_switch));
		assertEquals("未开启", text(setting, R.id.tv_video_switch));
		assertEquals("未开启", text(setting, R.id.tv_alert_switch));
		MyToggleButton lamp = (MyToggleButton) setting.findViewById(R.id.tb_indicatorLamp);
		assertTrue(lamp.Checked());
		// The lamp toggle sits on the more page, which replaces the title. Back later restores the
		// camera name as the title.
		setting.findViewById(R.id.tv_camera_more).performClick();
		assertEquals("更多", text(setting, R.id.tv_resetguide_title));
		lamp.performClick();
		waitUntil(() -> !lamp.Checked());
		assertFalse(lamp.Checked());
		// Turning the lamp off leaves 0 under key 149.
		assertEquals("0", cameraHolds(dev, 149));
		// The back key with a null event is handled by the screen and leaves the more page.
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("客厅", text(setting, R.id.tv_resetguide_title));
	}

	@Test
	public void twoRequestsMadeWhileTheCameraConnectsEachSendTheirOwnData() throws Exception {
		String dev = ownCamera("13911270007", "SETTWO000007");
		CM_Camera_Setting setting = openSettings(dev, "yes");
		InterfaceToCamera camera = InterfaceToCamera.getInstance();
		// the first connection is still under way, so both requests wait for it
		ReflectionHelpers.setField(camera, "mIsFirstConnectEnd", false);
		// With mIsFirstConnectEnd false, both the lamp tap and a direct startCam on key 146 are
		// made before the connection has ended. Setting the field true lets them go out.
		setting.findViewById(R.id.tv_camera_more).performClick();
		setting.findViewById(R.id.tb_indicatorLamp).performClick();
		camera.startCam(146, "ssid=Home psw=1A2B3C type=1");
		ReflectionHelpers.setField(camera, "mIsFirstConnectEnd", true);
		// Each request must carry its own data: key 146 gets the Wi-Fi string and key 149 gets the
		// lamp's 0.
		waitUntil(() -> "ssid=Home psw=1A2B3C type=1".equals(cameraHolds(dev, 146)));
		assertEquals("0", cameraHolds(dev, 149));
	}

	@Test
	public void anOfflineCameraOpensNothing() throws Exception {
		String dev = ownCamera("13911270005", "SETOFF000005");
		CM_Camera_Setting setting = openSettings(dev, "no");
		// Info, remote switch and more each refuse an offline camera with the same toast. The
		// toast is reset before each tap so every assert sees that tap's own toast.
		for (int id : new int[] { R.id.tv_camera_info, R.id.tv_camera_remote_switch, R.id.tv_camera_more }) {
			ShadowToast.reset();
			setting.findViewById(id).performClick();
			assertEquals("摄像头不在线，请检查网络！", toast());
		}
		// None of the three taps started an activity.
		assertNull(shadowOf(setting).getNextStartedActivity());
		// With no Wi-Fi set up in this test, the network entry asks for the phone's Wi-Fi to be
		// turned on.
		setting.findViewById(R.id.tv_camera_setting_network).performClick();
		assertEquals("请打开手机wifi", toast());
	}

	@Test
	public void changeWifiSendsTheHomeNetworkToTheCamera() throws Exception {
		String dev = ownCamera("13911270006", "SETWIF000006");
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Before the screen opens: mobile disconnected, Wi-Fi connected, connection info naming
		// Home, and a scan listing Home as WEP.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setScanResults(Arrays.asList(scan("Home", "[WEP]"), scan("HIS123456", "[WPA2-PSK-CCMP]")));

		CM_Camera_Setting setting = openSettings(dev, "yes");
		// The scan broadcast is sent and the looper idled so any receiver the screen registered
		// takes in the first scan.
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		setting.findViewById(R.id.tv_camera_setting_network).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog preselects the network the phone is connected to.
		assertEquals("Home", ((TextView) dialog.findViewById(R.id.tv_network)).getText().toString());
		// a network that came into range shows in the list after Refresh
		shadowOf(wifi).setScanResults(Arrays.asList(scan("Home", "[WEP]"), scan("Office-2G", "[WPA2-PSK-CCMP]")));
		dialog.findViewById(R.id.btn_find_wifi_refresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView networks = (ListView) dialog.findViewById(R.id.lv_find_wifi_list);
		// Each adapter item is a map keyed by Wifi_SSID. Office-2G at index 1 shows the list was
		// rebuilt from the newer scan.
		assertEquals("Office-2G", ((Map<?, ?>) networks.getAdapter().getItem(1)).get("Wifi_SSID"));
		((EditText) dialog.findViewById(R.id.et_wifi_password)).setText("1a2b3c");
		// The key typed as 1a2b3c is sent as 1A2B3C with type 1, because Home is listed as WEP.
		dialog.findViewById(R.id.button_add_ac_ok).performClick();
		waitForToast("正在设置，请等待摄像头上线");
		// a WEP key of hex digits goes upper-cased with type 1
		assertEquals("ssid=Home psw=1A2B3C type=1", cameraHolds(dev, 146));
	}

	/**
	 * Builds a scan result through its public fields. The level of -50 is a fixed signal strength
	 * in dBm.
	 */
	private static ScanResult scan(String ssid, String caps) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.capabilities = caps;
		r.level = -50;
		return r;
	}
}
