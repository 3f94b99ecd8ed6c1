/*
 * Installs a package named com.kt.wificm in the shadow package manager, then walks the connection
 * guide. The path runs from the home screen to Notice1Activity, its Wi-Fi settings button and its
 * OK dialog, and on to Notice2Activity's step pages. With that package present, Notice11 is hidden
 * and the step texts are the Olleh_Wifi_Sequence strings.
 */
package com.ixderia.geeview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The connection guide from the home screen, with the carrier's Wi-Fi app on the phone. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	@Test
	public void guideOpensWifiSettingsAndWalksTheSteps() throws Exception {
		AppRun.fresh();
		PackageInfo olleh = new PackageInfo();
		olleh.packageName = "com.kt.wificm";
		olleh.applicationInfo = new ApplicationInfo();
		olleh.applicationInfo.packageName = olleh.applicationInfo.processName = olleh.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(olleh);

		GeeView home = Robolectric.buildActivity(GeeView.class).setup().get();
		home.findViewById(R.id.geeview_guide).performClick();
		Notice1Activity guide = AppRun.next(home, Notice1Activity.class, 1000);
		assertEquals(View.GONE, guide.findViewById(R.id.Notice11).getVisibility());
		guide.findViewById(R.id.Notice1_Setup).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());

		guide.findViewById(R.id.Notice1_OK).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(guide.getString(R.string.Notice10), ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
		// Button02 on the Notice10 dialog opens Notice2Activity.
		dialog.findViewById(R.id.custom_dialog_Button02).performClick();
		Notice2Activity steps = AppRun.next(guide, Notice2Activity.class, 1000);

		// seen[i] is the page expected after press[i], where 0 means no press, for the first page.
		// Three Button2 presses go 1→2→3→4 and a fourth stays on 4. Three Button1 presses go back
		// to 1 and a fourth stays on 1, so both ends are checked.
		int[] seen = {1, 2, 3, 4, 4, 3, 2, 1, 1};
		int[] press = {0, R.id.Notice2_Button2, R.id.Notice2_Button2, R.id.Notice2_Button2, R.id.Notice2_Button2,
				R.id.Notice2_Button1, R.id.Notice2_Button1, R.id.Notice2_Button1, R.id.Notice2_Button1};
		int[] text = {R.string.Olleh_Wifi_Sequence_1, R.string.Olleh_Wifi_Sequence_2, R.string.Olleh_Wifi_Sequence_3, R.string.Olleh_Wifi_Sequence_4};
		for (int i = 0; i < seen.length; i++) {
			if (press[i] != 0) steps.findViewById(press[i]).performClick();
			// The text array is zero-based, hence seen[i] - 1.
			assertEquals(steps.getString(text[seen[i] - 1]), ((TextView) steps.findViewById(R.id.Notice2_Text)).getText().toString());
		}
		// Button3 closes the steps screen.
		steps.findViewById(R.id.Notice2_Button3).performClick();
		assertEquals(true, steps.isFinishing());
	}
}
