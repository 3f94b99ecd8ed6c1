/*
 * Launches the app from a launcher intent on UpdateActivity, waits up to 20 s for the home screen,
 * and saves a screenshot of it to target/geeview-start.png, printing each screen's class name on
 * the way. NATIVE graphics mode makes Robolectric draw real pixels, so the screenshot has content.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command: launches the app from its launcher and lets it run on to the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeeViewStart {
	@Test
	public void start() throws Exception {
		AppRun.startStandIns();
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity splash = Robolectric.buildActivity(UpdateActivity.class, launcher).setup().get();
			System.out.println("Showing: " + splash.getClass().getSimpleName());
			Activity home = AppRun.next(splash, GeeView.class, 20000);
			// The 500 ms lets queued work on the home screen run before the screenshot is taken.
			AppRun.run(500);
			System.out.println("Showing: " + home.getClass().getSimpleName());
			AppRun.screenshot(home, "target/geeview-start.png");
			System.out.println("Screenshot: target/geeview-start.png");
		} finally {
			// The finally block stops the servers even when the launch fails or times out.
			AppRun.stopStandIns();
		}
	}
}
