/*
 * Tests the home screen GeeView with three saved cameras, Cam 1 to Cam 3. It covers the list,
 * selection and deletion kept across restarts, which screen each button starts and with which EX
 * extra, and the notify switch. setUp saves the data with no camera tapped and then builds the
 * activity. start() rebuilds the activity from the saved data and refreshes the list field the
 * tests read.
 */
package com.ixderia.geeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderia.geeview.service.NotifyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeeViewTest {
	final Application app = RuntimeEnvironment.getApplication();
	GeeView home;
	ListView list;

	@Before
	public void setUp() throws Exception {
		DataManager dm = AppRun.fresh();
		// SSIDs end in 0001 to 0003, so position 1 (Cam 2) has GNET_BB_GN700_0002, which the
		// notify test expects.
		for (int n = 1; n <= 3; n++)
			AppRun.register("GNET_BB_GN700_000" + n, "000000", "", 1, 2, 0).setNickName("Cam " + n);
		dm.setSelectBB(0); // none tapped yet
		// The data is saved before start() so the new activity reads these three entries.
		dm.saveInstanceData(app);
		start();
	}

	private void start() {
		home = Robolectric.buildActivity(GeeView.class).setup().get();
		list = home.findViewById(R.id.geeview_list);
	}

	/** The saved cameras are listed; the tapped one is selected and the selected one deleted, both kept over a restart. */
	@Test
	public void selectAndDeleteSurviveRestart() throws Exception {
		assertEquals(3, list.getChildCount());
		assertEquals("Cam 3", ((TextView) list.getChildAt(2).findViewById(R.id.geeview_item_name)).getText().toString());
		// Tapping row 2 selects Cam 3, so the saved selected index becomes 2.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(2, AppRun.reload().getSelectBB());
		start();
		// Delete removes the selected Cam 3; the checks after it show the selection then pointing
		// at Cam 2.
		home.findViewById(R.id.geeview_delete).performClick();
		DataManager dm = AppRun.reload();
		assertEquals(2, dm.getBbLists().size());
		assertEquals("Cam 2", dm.getBbLists().get(dm.getSelectBB()).getNickName());
		start();
		// Two more deletes empty the list, after which Connect is disabled and Add stays enabled.
		home.findViewById(R.id.geeview_delete).performClick();
		home.findViewById(R.id.geeview_delete).performClick();
		assertFalse(home.findViewById(R.id.geeview_connect).isEnabled());
		assertTrue(home.findViewById(R.id.geeview_add).isEnabled());
		assertEquals(0, AppRun.reload().getBbLists().size());
	}

	@Test
	public void buttonsOpenTheirScreens() {
		// Each row holds a button id, the activity class it must start, and the expected EX value,
		// or null when the intent must carry no EX extra. Firmware download and update share
		// UpdateDownActivity and differ only by EX.
		Object[][] screens = {{R.id.geeview_connect, InitActivity.class, null}, {R.id.geeview_setup, InitSetupActivity.class, null},
				{R.id.geeview_add, ListActivity.class, null}, {R.id.geeview_repair, ButtonAddExActivity.class, null},
				{R.id.geeview_fwdown, UpdateDownActivity.class, true}, {R.id.geeview_fwupdate, UpdateDownActivity.class, false},
				{R.id.geeview_help, HelpActivity.class, null}, {R.id.geeview_guide, Notice1Activity.class, true}};
		for (Object[] s : screens) {
			home.findViewById((Integer) s[0]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(((Class<?>) s[1]).getName(), started.getComponent().getClassName());
			// A missing extra maps to null, so a null in the table checks that EX is absent.
			assertEquals(s[2], started.hasExtra("EX") ? started.getBooleanExtra("EX", false) : null);
		}
	}

	/** The switch binds and starts NotifyService with the selected camera's SSID, and stops it; the choice is saved. */
	@Test
	public void notifySwitchStartsAndStopsService() throws Exception {
		// Selecting Cam 2 rather than the first camera shows that the SSID extra follows the
		// tapped camera.
		list.performItemClick(list.getChildAt(1), 1, 1);
		home.findViewById(R.id.geeview_notify).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());
		assertEquals("GNET_BB_GN700_0002", started.getStringExtra("SSID"));
		// Turning the switch on both binds and starts the service; turning it off must stop and
		// unbind it.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertTrue(AppRun.reload().getUseNotifyService());
		home.findViewById(R.id.geeview_notify).performClick();
		assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertFalse(AppRun.reload().getUseNotifyService());
	}
}
