/*
 * Drives firmware download and camera update through UpdateDownActivity, opened by two home-screen
 * buttons. setUp gives the camera server the GN700 firmware prefix and registers one GN700 camera
 * whose saved version reads 1.2.0.0. It then reaches the home screen through UpdateActivity, which
 * fetches version.txt. Each test downloads the image into Globals.APP_GET_PATH first and then
 * starts the update, which depends on the image and the .txt file the download leaves.
 */
package com.ixderia.geeview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** Firmware from the server to the phone (EX=true), then from the phone to the camera (EX=false). */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
	static final String FW = "GN700_2.1.0.0.bin";
	private GeeView home;

	@Before
	public void setUp() throws Exception {
		AppRun.fresh();
		AppRun.startStandIns();
		AppRun.camera.set("fwprefix", "GN700");
		// Clears dialogs from earlier tests so shown() sees only this test's dialogs.
		ShadowDialog.reset();
		AppRun.locationOn();
		AppRun.register("GNET_BB_GN700_0001", "000000", "GN700", 1, 2, 0).setNickName("Car");
		// the launcher's update check fetches version.txt on the way to the home screen
		home = AppRun.next(Robolectric.buildActivity(UpdateActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get(), GeeView.class, 10000);
	}

	@After
	public void tearDown() {
		AppRun.stopStandIns();
	}

	/**
	 * Clicks a home-screen button and returns the UpdateDownActivity it starts, within 1 s;
	 * download and update both use this class.
	 */
	private UpdateDownActivity start(int button) {
		home.findViewById(button).performClick();
		return AppRun.next(home, UpdateDownActivity.class, 1000);
	}

	private static String text(UpdateDownActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the latest dialog only while it is showing, otherwise null, so a dismissed dialog
	 * never counts as a result.
	 */
	private static Dialog shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	@Test
	public void downloadsThenUpdatesTheCamera() throws Exception {
		UpdateDownActivity down = start(R.id.geeview_fwdown);
		AppRun.until(down::isFinishing, 10000);
		// The extra 500 ms lets the last progress update reach the bar and its text after the
		// activity starts finishing.
		AppRun.run(500);
		assertEquals(100, ((ProgressBar) down.findViewById(R.id.Update_Progress)).getProgress());
		assertEquals("100%", text(down, R.id.Update_Progress_Text));
		byte[] fw = Files.readAllBytes(Path.of("stubs/ftp/BlackBox/GN700", FW));
		assertArrayEquals(fw, Files.readAllBytes(Path.of(Globals.APP_GET_PATH, FW)));
		// The download leaves a companion FW + ".txt" file beside the image; the MD5 test shows
		// the update checks the image against it.
		assertTrue(new File(Globals.APP_GET_PATH + FW + ".txt").isFile());

		UpdateDownActivity up = start(R.id.geeview_fwupdate);
		// Success and failure both end in a dialog, so the test waits for any showing dialog and
		// then checks its title.
		AppRun.until(() -> shown() != null, 30000);
		assertEquals(up.getString(R.string.Update_FW_Success_Title), ((TextView) shown().findViewById(R.id.custom_dialog_title)).getText().toString());
		assertEquals("100%", text(up, R.id.Update_Progress_Text));
		assertArrayEquals(fw, AppRun.camera.firmware());
		assertEquals("2.1.0.0", AppRun.camera.firmwareVersion());
		assertEquals("2.1.0.0", AppRun.reload().getBbLists().get(0).getVersion().getVersion());
	}

	/** An image that no longer matches the MD5 in its .txt is not sent to the camera; Retry fetches it again. */
	@Test
	public void keepsAnImageThatFailsItsMd5() throws Exception {
		UpdateDownActivity down = start(R.id.geeview_fwdown);
		AppRun.until(down::isFinishing, 10000);
		Path image = Path.of(Globals.APP_GET_PATH, FW);
		byte[] fw = Files.readAllBytes(image);
		byte[] bytes = fw.clone();
		// Flipping the low bit of the first byte keeps the size but breaks the MD5 match with the
		// .txt file.
		bytes[0] ^= 1;
		Files.write(image, bytes);
		UpdateDownActivity up = start(R.id.geeview_fwupdate);
		AppRun.until(() -> shown() != null, 30000);
		assertEquals(up.getString(R.string.Update_FW_Fail_Msg) + "\n" + up.getString(R.string.Invalid_File),
				((TextView) shown().findViewById(R.id.custom_dialog_message)).getText().toString());
		assertNull(AppRun.camera.firmware());
		// Button02 is Retry; the download it starts must bring back the original bytes.
		shown().findViewById(R.id.custom_dialog_Button02).performClick();
		AppRun.until(up::isFinishing, 10000);
		assertArrayEquals(fw, Files.readAllBytes(image));
		// Both files are deleted so later runs do not start with this download already in place.
		Files.delete(image);
		Files.delete(Path.of(Globals.APP_GET_PATH, FW + ".txt"));
	}

	/** The camera refuses the version it already has; the entry keeps its version. */
	@Test
	public void cameraRefusesItsOwnVersion() throws Exception {
		AppRun.camera.set("ver", "2.1.0.0");
		UpdateDownActivity down = start(R.id.geeview_fwdown);
		AppRun.until(down::isFinishing, 10000);
		UpdateDownActivity up = start(R.id.geeview_fwupdate);
		AppRun.until(() -> shown() != null, 30000);
		assertEquals(up.getString(R.string.Update_FW_Version_Fail), text(up, R.id.Update_Text));
		assertNull(AppRun.camera.firmware());
		assertEquals("1.2.0.0", AppRun.reload().getBbLists().get(0).getVersion().getVersion());
	}
}
