/*
 * Tests NotifyService's polling of the camera for events, and the screens its notification opens.
 * setUp registers the camera from AppRun.camera and gives its server two event timestamps.
 * switchOn flips the home-screen switch and runs the service from the intent GeeView started.
 * background makes the app look cached, and backgroundOnCameraWifi also joins the camera's Wi-Fi.
 * posted waits for notification 6975 to change. Every service built here is kept in services and
 * destroyed in tearDown before the servers stop.
 */
package com.ixderia.geeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.Switch;

import com.ixderia.geeview.service.NotifyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each service controller a test creates, destroyed in tearDown; a test that destroys one
	 * itself removes it from the list first.
	 */
	final List<ServiceController<NotifyService>> services = new ArrayList<>();
	DataManager dm;

	@Before
	public void setUp() throws Exception {
		AppRun.startStandIns();
		dm = AppRun.fresh();
		AppRun.register(AppRun.camera.get("ssid"), "000000", "", 1, 2, 0);
		AppRun.camera.set("events", "2024-03-15 10:22:37,2024-03-16 08:05:12");
	}

	@After
	public void tearDown() {
		for (ServiceController<NotifyService> s : services) s.destroy();
		AppRun.stopStandIns();
	}

	/** Flips the home screen's switch and lets the system run the service GeeView binds and starts. */
	void switchOn() {
		Robolectric.buildActivity(GeeView.class).setup().get().findViewById(R.id.geeview_notify).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		// Robolectric only records started services, so the service is built from the recorded
		// intent, then created, bound and started with flags 0 and start id 1.
		services.add(Robolectric.buildService(NotifyService.class, started).create().bind().startCommand(0, 1));
	}

	/** The app leaves the front (the phone on mobile data). */
	void background() {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		// IMPORTANCE_CACHED on the app's only listed process makes the app look not in the
		// foreground.
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(p));
	}

	/** The app leaves the front and the phone joins the camera's Wi-Fi. */
	void backgroundOnCameraWifi() {
		background();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration conf = new WifiConfiguration();
		// WifiConfiguration expects the SSID and the pre-shared key wrapped in double quotes.
		conf.SSID = "\"" + AppRun.camera.get("ssid") + "\"";
		conf.preSharedKey = "\"qwertyuiop\"";
		wifi.enableNetwork(wifi.addNetwork(conf), true);
	}

	/** Runs until the service posts a notification other than before, waking its thread from the 10 s sleep between passes. */
	Notification posted(Notification before) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppRun.until(() -> {
			// Scans every thread's stack, skipping the java.lang.Thread frames at its top, such as
			// sleep. A thread whose next frame is in NotifyService is waiting inside the service,
			// so it is interrupted and runs its next pass now instead of after 10 s.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				StackTraceElement[] s = t.getStackTrace();
				for (int i = 0; i + 1 < s.length && s[i].getClassName().equals("java.lang.Thread"); i++)
					if (s[i + 1].getClassName().equals(NotifyService.class.getName())) t.interrupt();
			}
			Notification n = shadowOf(nm).getNotification(6975);
			// The reference comparison with before tells a newly posted notification from the one
			// already there.
			return n != null && n != before;
		}, 15000);
		return shadowOf(nm).getNotification(6975);
	}

	@Test
	public void eventNotificationPlaysTheChosenRecording() throws Exception {
		switchOn();
		backgroundOnCameraWifi();
		Notification n = posted(null);
		// The text ends with the latest event and, in brackets, the event count, 2 for the two set
		// in setUp.
		assertTrue(shadowOf(n).getContentText().toString().endsWith("2024-03-16 08:05:12[2]"));

		n.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(NotifyActivity.class.getName(), tap.getComponent().getClassName());
		NotifyActivity events = Robolectric.buildActivity(NotifyActivity.class, tap).setup().get();
		// NotifyActivity lists the events in a dialog, with the earlier event at item 0.
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.notifyservice_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2024-03-15 10:22:37", list.getAdapter().getItem(0));
		// getView builds a row so performItemClick has a real view to pass.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		InitActivity init = AppRun.next(events, InitActivity.class, 1000);
		PlayBackListActivity recordings = AppRun.next(init, PlayBackListActivity.class, 30000);
		AppRun.next(recordings, PlayBackActivity.class, 30000);
		// Choosing the first event leads through InitActivity and PlayBackListActivity to
		// playback, with the recording whose fid is 1004 selected.
		assertEquals(1004, dm.getarbbList().get(dm.getSelectList()).fid);
		int frames = AppRun.camera.playbackFrames();
		// Playback must keep streaming, so the test waits for more than ten frames beyond the
		// count taken here.
		AppRun.until(() -> AppRun.camera.playbackFrames() > frames + 10, 10000);
	}

	/** A later notification carries its own events (FLAG_UPDATE_CURRENT), and the service polls again after its own poll closed the socket. */
	@Test
	public void aLaterNotificationOpensItsOwnEvents() throws Exception {
		switchOn();
		backgroundOnCameraWifi();
		Notification first = posted(null);
		// ten minutes on, the service starts again, the camera has a new event and the phone is back on its Wi-Fi
		services.remove(0).destroy();
		app.getSharedPreferences("NotifyServicePref", Context.MODE_PRIVATE).edit()
				.putLong("LastTime", System.currentTimeMillis() - 600000).commit();
		AppRun.camera.set("events", "2024-03-16 21:40:55");
		backgroundOnCameraWifi();
		// This service is built without GeeView's intent and is not bound, unlike the one in
		// switchOn.
		services.add(Robolectric.buildService(NotifyService.class).create().startCommand(0, 1));
		Notification second = posted(first);
		assertTrue(shadowOf(second).getContentText().toString().endsWith("2024-03-16 21:40:55[1]"));
		// The saved intent's event_string holds only the new event followed by @, not the first
		// notification's pair, as FLAG_UPDATE_CURRENT gives.
		assertEquals("2024-03-16 21:40:55@", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("event_string"));
	}

	/** Off the camera's Wi-Fi, with mobile data the active network, the service joins the camera's Wi-Fi itself. */
	@Test
	public void theServiceJoinsTheCameraWifi() throws Exception {
		switchOn();
		// Only background is called, with no Wi-Fi join, so a notification shows that the service
		// joined the camera's Wi-Fi itself.
		background();
		assertTrue(shadowOf(posted(null)).getContentText().toString().endsWith("2024-03-16 08:05:12[2]"));
	}

	/** An event list whose first entry is empty: the notification and the event list still come up. */
	@Test
	public void anEmptyFirstEventIsListed() throws Exception {
		AppRun.camera.set("events", ",2024-03-16 08:05:12");
		switchOn();
		backgroundOnCameraWifi();
		Notification n = posted(null);
		assertTrue(shadowOf(n).getContentText().toString().endsWith("2024-03-16 08:05:12[2]"));
		Robolectric.buildActivity(NotifyActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.notifyservice_list);
		// The empty first entry is kept as an empty string rather than dropped, and the count in
		// the notification still reads 2.
		assertEquals(Arrays.asList("", "2024-03-16 08:05:12"), Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
	}

	@Test
	public void bootStartsTheServiceOnlyWhileTheSwitchIsOn() throws Exception {
		Switch on = Robolectric.buildActivity(GeeView.class).setup().get().findViewById(R.id.geeview_notify);
		on.performClick();
		// Clears the start made by the switch so the next started service can only come from the
		// boot broadcast.
		shadowOf(app).clearStartedServices();
		boot();
		assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		on.performClick();
		boot();
		// With the switch off, the boot broadcast must start no service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	void boot() throws Exception {
		// Reloads the saved data before the broadcast, and the 100 ms run afterwards lets the
		// receiver handle it.
		AppRun.reload();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRun.run(100);
	}
}
