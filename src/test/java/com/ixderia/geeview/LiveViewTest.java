package com.ixderia.geeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.CameraServer;

/** Live view: GeeView → InitActivity (joins the camera, logs in) → PlayerActivity, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
	@Before
	public void setUp() throws Exception {
		AppRun.startStandIns();
	}

	@After
	public void tearDown() {
		AppRun.stopStandIns();
	}

	/** The camera registered as the add flow leaves it; the home screen's Connect tapped. */
	static InitActivity connect(int... ver) throws Exception {
		AppRun.fresh();
		AppRun.register(AppRun.camera.get("ssid"), "tibet", "", ver);
		AppRun.locationOn();
		GeeView home = Robolectric.buildActivity(GeeView.class).setup().get();
		home.findViewById(R.id.geeview_connect).performClick();
		return AppRun.next(home, InitActivity.class, 2000);
	}

	/** Live view up with the loading dialog closed by the first frame shown. */
	static PlayerActivity live() throws Exception {
		PlayerActivity p = AppRun.next(connect(1, 2, 0), PlayerActivity.class, 40000);
		shown(ShadowDialog.getLatestDialog());
		return p;
	}

	/** The loading dialog closed by the frames shown; then a second's watching (the next "shown" notices pass). */
	static void shown(Dialog loading) {
		AppRun.until(() -> !loading.isShowing(), 10000);
		AppRun.run(1000);
	}

	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		AppRun.run(100);
	}

	/** A new dialog shown, other than old. */
	static Dialog dialog(Dialog old, long ms) {
		Dialog[] d = new Dialog[1];
		AppRun.until(() -> (d[0] = ShadowDialog.getLatestDialog()) != old && d[0].isShowing(), ms);
		return d[0];
	}

	/** The camera stand-in's colour of each channel. */
	static final int[][] COLOURS = {{200, 40, 40}, {40, 160, 60}, {40, 80, 200}, {200, 160, 30}};

	/** The picture is of channel ch (looked at on its left or right edge: a white bar moves across). */
	static void assertChannel(int ch, Bitmap b) {
		int c = b.getPixel(0, 0);
		if (Color.blue(c) > 240) c = b.getPixel(b.getWidth() - 1, 0);
		assertEquals(COLOURS[ch][0], Color.red(c), 10);
		assertEquals(COLOURS[ch][1], Color.green(c), 10);
		assertEquals(COLOURS[ch][2], Color.blue(c), 10);
	}

	/** Switches with the camera button; the loading dialog closes when the new channel's frames show. */
	static void switchTo(PlayerActivity p, int ch, String label) {
		touch(p.findViewById(R.id.Layout_Cam));
		shown(ShadowDialog.getLatestDialog());
		DataManagerStructure.DrawImageInfo shown = DataManager.getInstance().getBeforeImage();
		assertEquals(ch, shown.getCameraFlag());
		assertChannel(ch, shown.getImage());
		assertEquals(label, ((TextView) p.findViewById(R.id.Text_Cam)).getText().toString());
	}

	@Test
	public void liveView() throws Exception {
		PlayerActivity p = live();
		DataManager dm = DataManager.getInstance();
		touch(dm.getGL2JNIView());
		assertEquals(View.VISIBLE, p.findViewById(R.id.PlayerButtons).getVisibility());

		File gnet = new File(Globals.DCIM_GNET);
		new File(Globals.DCIM).getParentFile().mkdirs(); // the phone's storage (Globals keeps the first test's path)
		for (File f : gnet.exists() ? gnet.listFiles() : new File[0]) f.delete();
		touch(p.findViewById(R.id.Layout_Screen));
		AppRun.run(2100);
		touch(p.findViewById(R.id.Layout_Screen));
		String[] shots = gnet.list();
		Arrays.sort(shots);
		assertEquals(2, shots.length);
		assertTrue(shots[0], shots[0].matches("GN700_\\d{4}-\\d\\d-\\d\\d \\.jpg"));
		assertEquals(shots[0].replace(".jpg", "0.jpg"), shots[1]);
		byte[] jpg = Files.readAllBytes(new File(gnet, shots[0]).toPath());
		assertChannel(0, BitmapFactory.decodeByteArray(jpg, 0, jpg.length));

		touch(p.findViewById(R.id.Layout_Fav));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_Button02).performClick();
		DataManager again = AppRun.reload();
		assertTrue(again.isBookmark());
		assertEquals(1, again.getBbLists().size());
	}

	/** Two cameras (an ADAS camera) toggle 0 ↔ 1, the guide line only on channel 0; four step 0, 2, 3, 1. */
	@Test
	public void switchesChannels() throws Exception {
		PlayerActivity p = live();
		touch(DataManager.getInstance().getGL2JNIView());
		View line = p.findViewById(R.id.player_lineSwitch);
		assertEquals(View.VISIBLE, line.getVisibility());
		line.performClick();
		AdasView adas = (AdasView) ((ViewGroup) p.findViewById(R.id.player_main_layout)).getChildAt(0);
		assertTrue(adas.getEnable_line());
		switchTo(p, 1, "Front");
		assertFalse(adas.getEnable_line());
		switchTo(p, 0, "Rear");
		assertTrue(adas.getEnable_line());

		AppRun.stopStandIns();
		AppRun.startStandIns();
		AppRun.camera.set("maxch", "4").set("videomode", "1080P@30,720P@30,720P@30,720P@30");
		p = live();
		switchTo(p, 2, "Cam3");
		switchTo(p, 3, "Cam4");
		switchTo(p, 1, "Rear");
	}

	/** A camera (older firmware: the phone sends its password) refusing the password: the failure dialog offers to register again. */
	@Test
	public void refusedLoginShowsFailure() throws Exception {
		AppRun.camera.set("ver", "1.1.0.0").set("password", "1234");
		InitActivity init = connect(1, 1, 0);
		Dialog d = dialog(null, 40000);
		assertEquals(init.getString(R.string.New_Add_Not_Add), ((TextView) d.findViewById(R.id.custom_dialog_message)).getText().toString());
	}

	/** After four retries the next failure offers the connection guide. */
	@Test
	public void repeatedFailuresOfferGuide() throws Exception {
		InitActivity init = connect(1, 2, 0);
		AppRun.camera.stop();
		CameraServer.running = AppRun.camera; // its Wi-Fi on, the camera not answering
		Dialog d = null;
		for (int i = 0; i < 4; i++) {
			d = dialog(d, 40000);
			assertEquals(init.getString(R.string.Init_Fail_Msg_LoginFail), ((TextView) d.findViewById(R.id.custom_dialog_message)).getText().toString());
			d.findViewById(R.id.custom_dialog_Button02).performClick();
		}
		AppRun.next(init, Notice1Activity.class, 40000);
	}

	/** The camera's video port falls silent in the middle of its greeting: the failure dialog after the six-second wait, not a hang. */
	@Test
	public void videoPortSilentMidGreetingShowsFailure() throws Exception {
		AppRun.camera.stop();
		try (ServerSocket video = new ServerSocket(CameraServer.STREAM_PORT, 1, InetAddress.getByName("127.0.0.1"))) {
			try {
				AppRun.camera.start(); // its manager port; the video port is the one above
			} catch (BindException e) {
				CameraServer.running = AppRun.camera;
			}
			Thread greeting = new Thread(() -> {
				try (Socket s = video.accept()) {
					s.getOutputStream().write("NSP 1".getBytes(StandardCharsets.US_ASCII));
					Thread.sleep(10000);
				} catch (Exception e) { /* the test is over */ }
			});
			greeting.setDaemon(true);
			greeting.start();
			InitActivity init = connect(1, 2, 0);
			Dialog d = dialog(null, 40000);
			assertEquals(init.getString(R.string.Init_Fail_Msg_LoginFail), ((TextView) d.findViewById(R.id.custom_dialog_message)).getText().toString());
		}
	}
}
