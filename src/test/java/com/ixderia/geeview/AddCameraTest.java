package com.ixderia.geeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import stubs.ShadowPhoneWifi;

import com.ixderia.geeview.network.WifiApManager;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
	@Before
	public void setUp() throws Exception {
		AppRun.fresh();
		AppRun.startStandIns();
		// a camera registered before, in range with two other cameras
		AppRun.register("GNET_BB_GN700_0002", "000000", "", 1, 2, 0);
		int level = -50;
		for (String ssid : new String[] {"GNET_BB_GN700_0002", "GNET_BB_GN200_0003", "GNET_BB_G3000_0004", "HomeWifi"})
			ShadowPhoneWifi.nearby.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", level -= 10, 2437));
	}

	@After
	public void tearDown() {
		AppRun.stopStandIns();
	}

	/** Home screen, scan list (checked), the stand-in camera picked, its device info read: the screen its firmware calls for. */
	private <T extends Activity> T scanAndPick(Class<T> addScreen) {
		return AppRun.next(pick(), addScreen, 30000);
	}

	/** Home screen, scan list (checked), the stand-in camera picked: the screen that joins it. */
	private InitAddActivity pick() {
		GeeView home = Robolectric.buildActivity(GeeView.class).setup().get();
		home.findViewById(R.id.geeview_add).performClick();
		ListActivity list = AppRun.next(home, ListActivity.class, 2000);
		View first = list.findViewById(R.id.listactivity_item1_layout);
		AppRun.until(first::isShown, 5000);
		ViewGroup page = list.findViewById(R.id.listactivity_layout);
		assertEquals(3, page.getChildCount());
		assertEquals(AppRun.camera.get("ssid"), ((TextView) list.findViewById(R.id.listactivity_item1_text1)).getText().toString());
		assertEquals(list.getString(R.string.Level_Highest), ((TextView) list.findViewById(R.id.listactivity_item1_text3)).getText().toString());
		assertTrue(((TextView) list.findViewById(R.id.listactivity_item2_text3)).getText().toString().endsWith(list.getString(R.string.SSID_Register)));
		list.findViewById(R.id.listactivity_next).performClick();
		assertEquals(1, page.getChildCount());
		list.findViewById(R.id.listactivity_prev).performClick();
		first.performClick();
		return AppRun.next(list, InitAddActivity.class, 2000);
	}

	/** A new search that finds no camera leaves none of the old list's slots on screen. */
	@Test
	public void searchFindingNoCameraClearsTheList() {
		GeeView home = Robolectric.buildActivity(GeeView.class).setup().get();
		home.findViewById(R.id.geeview_add).performClick();
		ListActivity list = AppRun.next(home, ListActivity.class, 2000);
		View first = list.findViewById(R.id.listactivity_item1_layout);
		AppRun.until(first::isShown, 5000);
		AppRun.camera.stop();
		ShadowPhoneWifi.nearby.removeIf(scan -> scan.SSID.startsWith("GNET_BB"));
		list.findViewById(R.id.listactivity_search).performClick();
		AppRun.run(2500);
		assertFalse(first.isShown());
	}

	/** Three saved entries for the camera, then another: confirming the camera (last, as InitAddActivity leaves it) keeps one of each, the camera selected. */
	@Test
	public void confirmingKeepsOneEntryPerCamera() throws Exception {
		for (int i = 0; i < 4; i++)
			AppRun.register(i == 3 ? "GNET_BB_GN200_0003" : AppRun.camera.get("ssid"), "000000", "", 1, 2, 0);
		AppRun.register(AppRun.camera.get("ssid"), "tibet", "", 1, 2, 0);
		Robolectric.buildActivity(GeeView.class).setup();
		WifiApManager wifi = WifiApManager.getInstance();
		wifi.setSSID(AppRun.camera.get("ssid"));
		wifi.connectWifi();
		AppRun.until(wifi::check_connect, 5000);
		ButtonAddActivity add = Robolectric.buildActivity(ButtonAddActivity.class, new Intent().putExtra("EX", false)).setup().get();
		View save = add.findViewById(R.id.buttonaddactivity_add);
		AppRun.until(save::isShown, 20000);
		save.performClick();
		DataManager dm = AppRun.reload();
		assertEquals(3, dm.getBbLists().size());
		assertEquals(AppRun.camera.get("ssid"), dm.getBbLists().get(1).bbSSID);
		assertEquals("GNET_BB_GN200_0003", dm.getBbLists().get(2).bbSSID);
		assertEquals(1, dm.getSelectBB());
	}

	/** Within 10 s of a scan that the settings screen received: Add, Cancel, Add again lists each of the 4 cameras in range once (pages of 3 and 1). */
	@Test
	public void reopenedScanListsEachCameraOnce() {
		GeeView home = Robolectric.buildActivity(GeeView.class).setup().get();
		home.findViewById(R.id.geeview_setup).performClick();
		ActivityController<InitSetupActivity> setup = Robolectric.buildActivity(InitSetupActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		AppRun.run(1500);
		setup.get().onBackPressed();
		setup.pause().stop().destroy();
		home.findViewById(R.id.geeview_add).performClick();
		ListActivity list = AppRun.next(home, ListActivity.class, 2000);
		AppRun.run(1500);
		list.findViewById(R.id.listactivity_cancel).performClick();
		home.findViewById(R.id.geeview_add).performClick();
		list = AppRun.next(home, ListActivity.class, 2000);
		AppRun.run(1500);
		list.findViewById(R.id.listactivity_next).performClick();
		assertEquals(1, ((ViewGroup) list.findViewById(R.id.listactivity_layout)).getChildCount());
		assertFalse(list.findViewById(R.id.listactivity_next).isEnabled());
	}

	private static void assertSaved(String nickname, String password) throws Exception {
		DataManager dm = AppRun.reload();
		assertEquals(2, dm.getBbLists().size());
		ArrayAdapters.BBListInfo bb = dm.getBbLists().get(1);
		assertEquals(AppRun.camera.get("ssid"), bb.bbSSID);
		assertEquals(nickname, bb.getNickName());
		assertEquals(password, bb.bbPassword);
		assertEquals(1, dm.getSelectBB());
	}

	@Test
	public void addsCameraConfirmedByItsButton() throws Exception {
		ButtonAddActivity add = scanAndPick(ButtonAddActivity.class);
		View save = add.findViewById(R.id.buttonaddactivity_add);
		AppRun.until(save::isShown, 20000);
		((TextView) add.findViewById(R.id.button_nickname)).setText("Car");
		save.performClick();
		assertTrue(add.isFinishing());
		assertSaved("Car", "000000");
	}

	/** Older firmware: the camera's password is changed; an empty, mismatched or wrong old one is refused. */
	@Test
	public void oldFirmwareAddsCameraWithNewPassword() throws Exception {
		AppRun.camera.set("ver", "1.1.0.0");
		AppRun.camera.set("password", "5555");
		AddActivity add = scanAndPick(AddActivity.class);
		String incorrect = add.getString(R.string.Add_Model_PassIncorrect);
		assertEquals(add.getString(R.string.Add_Model_PassRequired), submit(add, "5555", "", ""));
		assertEquals(incorrect, submit(add, "5555", "1234", "1235"));
		assertEquals(incorrect, submit(add, "0000", "1234", "1234"));
		assertEquals("5555", AppRun.camera.get("password"));
		((TextView) add.findViewById(R.id.add_model_nickname)).setText("Van");
		assertEquals(add.getString(R.string.Add_Model_PassSuccess), submit(add, "5555", "1234", "1234"));
		assertTrue(add.isFinishing());
		assertEquals("1234", AppRun.camera.get("password"));
		assertSaved("Van", "1234");
	}

	/** The password screen recreated (the phone turned) still adds the picked camera, and keeps the one saved before. */
	@Test
	public void recreatedPasswordScreenAddsThePickedCamera() throws Exception {
		AppRun.camera.set("ver", "1.1.0.0");
		AppRun.camera.set("password", "5555");
		InitAddActivity init = pick();
		Intent[] started = new Intent[1];
		AppRun.until(() -> (started[0] = shadowOf(init).getNextStartedActivity()) != null, 30000);
		AddActivity add = Robolectric.buildActivity(AddActivity.class, started[0]).setup().recreate().get();
		((TextView) add.findViewById(R.id.add_model_nickname)).setText("Van");
		assertEquals(add.getString(R.string.Add_Model_PassSuccess), submit(add, "5555", "1234", "1234"));
		assertSaved("Van", "1234");
	}

	private static String submit(AddActivity add, String old, String pass, String again) {
		((TextView) add.findViewById(R.id.add_model_password_old)).setText(old);
		((TextView) add.findViewById(R.id.add_model_password)).setText(pass);
		((TextView) add.findViewById(R.id.add_model_password1)).setText(again);
		int toasts = ShadowToast.shownToastCount();
		add.findViewById(R.id.addactivity_add).performClick();
		AppRun.until(() -> ShadowToast.shownToastCount() > toasts, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Older firmware: a new password with a letter outside ASCII reaches the camera whole (its length counted in bytes). */
	@Test
	public void oldFirmwareTakesPasswordOutsideAscii() throws Exception {
		AppRun.camera.set("ver", "1.1.0.0");
		AppRun.camera.set("password", "5555");
		AddActivity add = scanAndPick(AddActivity.class);
		assertEquals(add.getString(R.string.Add_Model_PassSuccess), submit(add, "5555", "pässwort", "pässwort"));
		// the stand-in decodes each byte it was sent as ASCII
		assertEquals(new String("pässwort".getBytes(), StandardCharsets.US_ASCII), AppRun.camera.get("password"));
	}

	/** Older firmware, the phone off every network when Add is pressed: the camera's Wi-Fi is joined again and the password changed. */
	@Test
	public void oldFirmwareJoinsCameraWifiAgainToChangePassword() throws Exception {
		AppRun.camera.set("ver", "1.1.0.0");
		AppRun.camera.set("password", "5555");
		AddActivity add = scanAndPick(AddActivity.class);
		WifiManager wifi = add.getSystemService(WifiManager.class);
		wifi.disconnect();
		shadowOf(add.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(add.getString(R.string.Add_Model_PassSuccess), submit(add, "5555", "1234", "1234"));
		assertEquals("\"" + AppRun.camera.get("ssid") + "\"", wifi.getConnectionInfo().getSSID());
	}

	/** The search screen left and brought back at once, within the Wi-Fi poller's sleep: one poller runs on, not two. */
	@Test
	public void searchScreenBackAtOnceKeepsOnePoller() {
		long last = Thread.getAllStackTraces().keySet().stream().mapToLong(Thread::getId).max().getAsLong();
		ActivityController<InitAddActivity> search = Robolectric.buildActivity(InitAddActivity.class,
				new Intent().putExtra("EX", true)).setup();
		AppRun.run(500);
		search.pause().stop().restart().start().resume();
		AppRun.run(2000);
		long pollers = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getId() > last
				&& t.getClass().getEnclosingClass() == WifiApManager.class).count();
		search.pause().stop().destroy();
		assertEquals(1, pollers);
	}
}
