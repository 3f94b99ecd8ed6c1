package com.ixderia.geeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.CameraServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	GeeView home;

	@Before
	public void setUp() throws Exception {
		AppRun.startStandIns();
	}

	@After
	public void tearDown() {
		AppRun.stopStandIns();
	}

	/** The camera (firmware a.b.c.d) registered as the add flow saves it, and the home screen up. */
	void register(int... v) throws Exception {
		AppRun.camera.set("ver", v[0] + "." + v[1] + "." + v[2] + ".0");
		AppRun.fresh().getBbLists().clear();
		// below 1.2.0 the add flow saves the password the user gave the camera
		AppRun.register(AppRun.camera.get("ssid"), v[1] < 2 ? AppRun.camera.get("password") : "000000", "", v);
		home = Robolectric.buildActivity(GeeView.class).setup().get();
	}

	/** Settings opened from the home screen: the camera joined and its settings read. */
	SetupMainActivity open() {
		home.findViewById(R.id.geeview_setup).performClick();
		InitSetupActivity init = AppRun.next(home, InitSetupActivity.class, 5000);
		return AppRun.next(init, SetupMainActivity.class, 30000);
	}

	/** A finger lifted on a row that acts on ACTION_UP. */
	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static <T extends Activity> T screen(Activity from, int row, Class<T> to) {
		touch(from.findViewById(row));
		T t = AppRun.next(from, to, 2000);
		AppRun.run(200);
		return t;
	}

	static void answer(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	static boolean checked(Activity a, int id) {
		return ((Checkable) a.findViewById(id)).isChecked();
	}

	/** An edit on a screen, Back: No sends nothing (the next visit shows the camera's value), Yes saves it. */
	@Test
	public void savesAnEditAndShowsItOnTheNextVisit() throws Exception {
		register(1, 2, 0);
		for (int answer : new int[] {R.id.custom_dialog_Button01, R.id.custom_dialog_Button02}) {
			SetupMainActivity main = open();
			assertNull(AppRun.camera.settingsText());
			SetupSystemActivity sys = screen(main, R.id.setupmain_system_layout, SetupSystemActivity.class);
			assertTrue(checked(sys, R.id.setupsystem_audio_title_value));
			sys.findViewById(R.id.setupsystem_audio_layout).performClick();
			sys.onBackPressed();
			main.onBackPressed();
			answer(answer);
			AppRun.until(main::isFinishing, 10000);
		}
		assertEquals("0", AppRun.camera.settings().get("audio_input"));
		SetupSystemActivity sys = screen(open(), R.id.setupmain_system_layout, SetupSystemActivity.class);
		assertFalse(checked(sys, R.id.setupsystem_audio_title_value));
	}

	/** The settings menu keeps the camera's session alive with a ping every 41 ticks of 5 s. */
	@Test
	public void pingsTheCameraWhileOpen() throws Exception {
		register(1, 2, 0);
		open();
		AppRun.run(3500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(210));
		assertTrue(AppRun.camera.pings() > 0);
	}

	/** Summer time shows the camera's value, the loaded zone leaves it as it is, and stays locked below 1.0.9. */
	@Test
	public void summerTimeShowsAndKeepsTheCameraValue() throws Exception {
		// (GMT+01:00) Amsterdam, a zone with summer time
		AppRun.camera.set("gmt", "30").set("gmt_new", "1").set("summertime_idx", "0").set("use_summertime", "1");
		register(1, 0, 8);
		SetupMainActivity main = open();
		SetupTimeActivity time = screen(main, R.id.setupmain_time_layout, SetupTimeActivity.class);
		assertTrue(checked(time, R.id.setuptime_userSummertime_text));
		assertFalse(time.findViewById(R.id.setuptime_userSummertime_layout).isEnabled());
		time.onBackPressed();
		main.onBackPressed();
		assertTrue(main.isFinishing());

		AppRun.camera.set("use_summertime", "0");
		main = open();
		time = screen(main, R.id.setupmain_time_layout, SetupTimeActivity.class);
		assertFalse(checked(time, R.id.setuptime_userSummertime_text));
		time.onBackPressed();
		main.onBackPressed();
		assertTrue(main.isFinishing()); // nothing changed: no save prompt
	}

	/** Info shows stored text its filter would refuse; the filter judges only what is typed. */
	@Test
	public void infoFiltersOnlyTypedText() throws Exception {
		AppRun.camera.set("car_info", "12 GA 3456");
		register(1, 2, 0);
		SetupMainActivity main = open();
		SetupSystemActivity sys = screen(main, R.id.setupmain_system_layout, SetupSystemActivity.class);
		SetupInfoActivity info = screen(sys, R.id.setupsystem_info_layout, SetupInfoActivity.class);
		EditText car = info.findViewById(R.id.setupinfo_car_edittext);
		assertEquals("12 GA 3456", car.getText().toString());
		car.getText().append("-");
		car.getText().append("7");
		info.onBackPressed();
		sys.onBackPressed();
		main.onBackPressed();
		answer(R.id.custom_dialog_Button02); // Yes: saved before the menu closes
		AppRun.until(main::isFinishing, 10000);
		assertEquals("12 GA 34567", AppRun.camera.settings().get("car_info"));
	}

	/** The resolution row steps through every supported resolution. */
	@Test
	public void resolutionReachesEverySupportedEntry() throws Exception {
		AppRun.camera.set("videomode", "1080P@30:720P@30:450P@30,720P@30");
		register(1, 2, 0);
		SetupCamActivity cam = screen(open(), R.id.setupmain_frontcam_layout, SetupCamActivity.class);
		TextView shown = cam.findViewById(R.id.setupcam_resolution_value_text);
		assertEquals("1080P", shown.getText().toString());
		for (String next : new String[] {"450P", "720P", "1080P"}) {
			cam.findViewById(R.id.setupcam_resolution_layout).performClick();
			assertEquals(next, shown.getText().toString());
		}
	}

	/** On the limited model each channel tab has its own frame-rate cap: 25 FPS in front, 15 behind. */
	@Test
	public void limitedModelCapsEachChannel() throws Exception {
		register(1, 2, 0);
		DataManager.getInstance().getBbLists().get(0).bbName = "Classic Limited";
		SetupCamActivity cam = screen(open(), R.id.setupmain_frontcam_layout, SetupCamActivity.class);
		TextView event = cam.findViewById(R.id.setupcam_eventFrame_value_text);
		assertEquals("25FPS", event.getText().toString());
		cam.findViewById(R.id.setupcam_ch2).performClick();
		assertEquals("15FPS", event.getText().toString());
	}

	/** With ADAS off its three features show off. */
	@Test
	public void adasOffShowsItsFeaturesOff() throws Exception {
		AppRun.camera.set("use_adas", "0");
		register(1, 2, 0);
		SetupAdasActivity adas = screen(open(), R.id.setupmain_rearcam_layout, SetupAdasActivity.class);
		for (int id : new int[] {R.id.setupevent_use_ADAS_button, R.id.setupevent_use_ADAS_CW_button,
				R.id.setupevent_use_ADAS_FVSA_button, R.id.setupevent_use_ADAS_LDWS_button})
			assertFalse(checked(adas, id));
	}

	/** Below firmware 1.2.0 the voltage rows stay locked when low-battery protection is switched on. */
	@Test
	public void voltageRowsStayLockedOnOldFirmware() throws Exception {
		AppRun.camera.set("use_lbp", "0");
		register(1, 1, 0);
		SetupSystemActivity sys = screen(open(), R.id.setupmain_system_layout, SetupSystemActivity.class);
		sys.findViewById(R.id.setupsystem_lbp_use_layout).performClick();
		assertFalse(sys.findViewById(R.id.setupsystem_lbp_poweron_layout).isEnabled());
		assertFalse(sys.findViewById(R.id.setupsystem_lbp_poweroff_layout).isEnabled());
	}

	/** A camera whose Wi-Fi is up but which does not answer: after four retries the connection guide opens. */
	@Test
	public void offersTheGuideAfterFourRetries() throws Exception {
		register(1, 2, 0);
		AppRun.camera.stop();
		CameraServer.running = AppRun.camera;
		home.findViewById(R.id.geeview_setup).performClick();
		InitSetupActivity init = AppRun.next(home, InitSetupActivity.class, 5000);
		for (int retry = 0; retry < 4; retry++) {
			AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30000);
			answer(R.id.custom_dialog_Button02);
			assertNull(shadowOf(init).getNextStartedActivity());
		}
		AppRun.next(init, Notice1Activity.class, 30000);
	}
}
