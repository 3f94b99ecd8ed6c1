/*
 * Runs in the ko-rKR locale and checks HelpActivity for a camera registered without a firmware
 * prefix. It covers the manual list built from the downloaded version.txt, a manual page showing
 * an image from the local FTP server, the FAQ page and the call button. The second test writes its
 * own version.txt with an extra line to see how a manual name lacking the brand word is listed.
 */
package com.ixderia.geeview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/** Help for a camera without a firmware prefix, in the locale that offers the call. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class HelpTest {
	@Before
	public void setUp() throws Exception {
		AppRun.fresh();
		AppRun.startStandIns();
		AppRun.register("GNET_BB_GN700_0001", "000000", "", 1, 2, 0);
	}

	@After
	public void tearDown() {
		AppRun.stopStandIns();
	}

	@Test
	public void manualsFaqAndCall() throws Exception {
		// Going through UpdateActivity fetches version.txt first, and the manual list is read from
		// it.
		GeeView home = AppRun.next(Robolectric.buildActivity(UpdateActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get(), GeeView.class, 10000);
		home.findViewById(R.id.geeview_help).performClick();
		HelpActivity help = AppRun.next(home, HelpActivity.class, 1000);
		ListView list = help.findViewById(R.id.manual_list);
		// The adapter is set only after loading, so the test waits up to 3 s for it.
		AppRun.until(() -> list.getAdapter() != null, 3000);
		assertEquals(2, list.getAdapter().getCount());
		// The label is two spaces, the Janus string, a space and GN700.
		assertEquals("  " + help.getString(R.string.Janus) + " GN700", list.getAdapter().getItem(0));

		// A null view is enough for performItemClick to open the first manual.
		list.performItemClick(null, 0, 0);
		WebViewActivity manual = AppRun.next(help, WebViewActivity.class, 1000);
		String link = "ftp://127.0.0.1:2121/BlackBox/GN700/manual.png";
		assertTrue(shadowOf((WebView) manual.findViewById(R.id.WebView)).getLastLoadDataWithBaseURL().data.contains("<img src=\"" + link + "\">"));
		try (InputStream in = new URL(link).openStream()) {
			// Reading the same link directly confirms the server returns a file starting with the
			// PNG signature bytes.
			assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(in.readAllBytes(), 4));
		}

		help.findViewById(R.id.faq).performClick();
		FaqActivity faq = AppRun.next(help, FaqActivity.class, 1000);
		// The FAQ WebView must load exactly the url extra its intent carries.
		assertEquals(faq.getIntent().getStringExtra("url"), shadowOf((WebView) faq.findViewById(R.id.FaqWebView)).getLastLoadedUrl());

		help.findViewById(R.id.call_center).performClick();
		Intent dial = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The call button starts ACTION_DIAL, which only opens the dialler with the number.
		assertEquals("tel:1800-0000", dial.getDataString());
	}

	/** A manual whose name lacks the brand word is listed under its own name. */
	@Test
	public void listsAManualNamedWithoutTheBrand() throws Exception {
		Files.createDirectories(Path.of(Globals.APP_GET_PATH));
		// The file is written straight into APP_GET_PATH, so no UpdateActivity run is needed. It
		// holds the copied contents plus one name=url line.
		Files.writeString(Path.of(Globals.APP_GET_PATH, "version.txt"), Files.readString(Path.of("stubs/ftp/BlackBox/App_Version/version.txt"))
				+ "Dash cam=ftp://127.0.0.1:2121/BlackBox/GN700/manual.png\n");
		GeeView home = Robolectric.buildActivity(GeeView.class).setup().get();
		home.findViewById(R.id.geeview_help).performClick();
		ListView list = AppRun.next(home, HelpActivity.class, 1000).findViewById(R.id.manual_list);
		AppRun.until(() -> list.getAdapter() != null, 3000);
		// The added line becomes item 2, after the two entries from the copied file, listed under
		// its own name with the two-space indent.
		assertEquals("  Dash cam", list.getAdapter().getItem(2));
	}
}
