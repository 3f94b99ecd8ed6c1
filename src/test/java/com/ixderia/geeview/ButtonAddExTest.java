package com.ixderia.geeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ixderia.geeview.network.Protocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ButtonAddExTest {
	@Before
	public void setUp() throws Exception {
		DataManager dm = AppRun.fresh();
		AppRun.startStandIns();
		ArrayAdapters.BBListInfo bb = new ArrayAdapters.BBListInfo("GN700", "", "000000", 0, false, AppRun.camera.get("ssid"), 0,
				new Protocol.VERSION_INFO(1, 2, 0, 0), null, 1, false, -1, false, false, false);
		bb.setNickName("Car");
		dm.getBbLists().add(bb);
		dm.saveInstanceData(RuntimeEnvironment.getApplication());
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
