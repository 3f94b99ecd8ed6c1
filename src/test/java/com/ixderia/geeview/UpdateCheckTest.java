package com.ixderia.geeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import stubs.FirmwareFtpServer;

/** The launcher's app-update check against the firmware server (the app's versionName is 1.0.0). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private FirmwareFtpServer server;

	@Before
	public void setUp() throws Exception {
		AppRun.fresh();
		ShadowDialog.reset();
	}

	@After
	public void tearDown() {
		if (server != null) server.stop();
	}

	/** Serves stubs/ftp with the app version on the server set to version. */
	private void serve(String version) throws Exception {
		Path root = Files.createTempDirectory("ftp");
		for (Path p : (Iterable<Path>) Files.walk(Path.of("stubs/ftp"))::iterator)
			Files.copy(p, root.resolve(Path.of("stubs/ftp").relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		Path txt = root.resolve("BlackBox/App_Version/version.txt");
		Files.writeString(txt, Files.readString(txt).replace("version=1.0.0", "version=" + version));
		server = new FirmwareFtpServer(root.toFile()).start();
	}

	private Activity launch() {
		return Robolectric.buildActivity(UpdateActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	private static Dialog upgradeDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** A newer app on the server asks to upgrade: No goes on to the home screen, Yes opens the store. */
	@Test
	public void newerVersionAsksToUpgrade() throws Exception {
		serve("1.0.1");
		Activity splash = launch();
		AppRun.until(() -> upgradeDialog() != null, 10000);
		Dialog dialog = upgradeDialog();
		assertEquals(splash.getString(R.string.App_Upgrade_Title), ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
		dialog.findViewById(R.id.custom_dialog_Button01).performClick();
		AppRun.next(splash, GeeView.class, 1000);

		ShadowDialog.reset();
		splash = launch();
		AppRun.until(() -> upgradeDialog() != null, 10000);
		upgradeDialog().findViewById(R.id.custom_dialog_Button02).performClick();
		Intent store = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.ixderia.geeview", store.getDataString());
		assertTrue(splash.isFinishing());
	}

	/** Leaving the app while the upgrade dialog shows and coming back shows it again. */
	@Test
	public void upgradeDialogReturnsWithTheApp() throws Exception {
		serve("1.0.1");
		ActivityController<UpdateActivity> splash = Robolectric.buildActivity(UpdateActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		AppRun.until(() -> upgradeDialog() != null, 10000);
		splash.pause().stop();
		assertNull(upgradeDialog());
		splash.restart().resume();
		AppRun.run(500);
		assertNotNull(upgradeDialog());
	}

	/** The same app version on the server, or no server at all, goes straight on to the home screen. */
	@Test
	public void sameVersionOrNoServerGoesHome() throws Exception {
		serve("1.0.0");
		new File(Globals.APP_GET_PATH + "version.txt").delete();
		AppRun.next(launch(), GeeView.class, 10000);
		assertNull(upgradeDialog());
		assertTrue(new File(Globals.APP_GET_PATH + "version.txt").isFile());

		server.stop();
		server = null;
		AppRun.next(launch(), GeeView.class, 15000);
		assertNull(upgradeDialog());
	}
}
