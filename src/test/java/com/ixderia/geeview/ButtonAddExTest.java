package com.ixderia.geeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonAddExTest {
	@Before
	public void setUp() throws Exception {
		AppRun.fresh();
		AppRun.startStandIns();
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
		AppRun.until(save::isShown, 30000);
		assertEquals("Car", nickname.getText().toString());
		nickname.setText("Truck");
		save.performClick();
		assertTrue(repair.isFinishing());
		assertEquals("Truck", AppRun.reload().getBbLists().get(0).getNickName());
	}
}
