/*
 * Checks the re-pair screen opened by the home screen's repair button: that it saves a new
 * nickname for the selected camera, and that closing it during a join leaves no late failure
 * dialog. setUp gives each test fresh data, started servers and one camera named Car, registered
 * under AppRun.camera's SSID. tearDown stops the servers.
 */
package com.ixderia.geeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.CameraServer;

@RunWith(RobolectricTestRunner.class)
public class ButtonAddExTest {
	@Before
	public void setUp() throws Exception {
		AppRun.fresh();
		AppRun.startStandIns();
		// The nickname is set before any activity starts, so the repair screen's nickname field
		// should open showing "Car".
		AppRun.register(AppRun.camera.get("ssid"), "000000", "", 1, 2, 0).setNickName("Car");
	}

	@After
	public void tearDown() {
		AppRun.stopStandIns();
	}

	/** The selected camera, re-paired by its button from the home screen, gets its new nickname. */
	@Test
	public void repairsAndRenamesSelectedCamera() throws Exception {
		GeeView home = Robolectric.buildActivity(GeeView.class).setup().get();
		home.findViewById(R.id.geeview_repair).performClick();
		ButtonAddExActivity repair = AppRun.next(home, ButtonAddExActivity.class, 2000);
		View save = repair.findViewById(R.id.buttonaddactivity_add);
		TextView nickname = repair.findViewById(R.id.button_nickname);
		// The nickname field is read only once save is shown, with up to 30 s allowed.
		AppRun.until(save::isShown, 30000);
		assertEquals("Car", nickname.getText().toString());
		nickname.setText("Truck");
		save.performClick();
		assertTrue(repair.isFinishing());
		// The name is checked through AppRun.reload() rather than the screen's field, so this
		// proves the new name was saved and not only displayed.
		assertEquals("Truck", AppRun.reload().getBbLists().get(0).getNickName());
	}

	/** The screen closed while it still joins a camera that does not answer: its failure shows no dialog afterwards. */
	@Test
	public void closedScreenShowsNoLateFailure() {
		// Stopping the server and then marking it as CameraServer.running again leaves the camera
		// listed while nothing answers its calls.
		AppRun.camera.stop();
		CameraServer.running = AppRun.camera;
		GeeView home = Robolectric.buildActivity(GeeView.class).setup().get();
		home.findViewById(R.id.geeview_repair).performClick();
		// The started intent is built into a controller, not fetched with AppRun.next, so the test
		// can drive pause, stop and destroy itself.
		ActivityController<ButtonAddExActivity> repair = Robolectric.buildActivity(ButtonAddExActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		AppRun.run(500);
		repair.pause().stop().destroy();
		// The 6 s after destroy gives the unanswered join time to report a failure, which must not
		// reach an alert dialog.
		AppRun.run(6000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
