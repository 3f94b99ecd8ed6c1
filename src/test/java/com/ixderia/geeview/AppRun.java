package com.ixderia.geeview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.CameraServer;
import stubs.FirmwareFtpServer;
import stubs.ShadowPhoneWifi;

import com.ixderia.geeview.network.Protocol;
import com.ixderia.geeview.network.WifiApManager;

/** Runs the app as a user would: the stand-ins up, real time passing for its worker threads. */
final class AppRun {
	static CameraServer camera;
	static FirmwareFtpServer ftp;

	static void startStandIns() throws Exception {
		camera = new CameraServer().start();
		ftp = new FirmwareFtpServer(new File("stubs/ftp")).start();
	}

	static void stopStandIns() {
		if (camera != null) camera.stop();
		if (ftp != null) ftp.stop();
	}

	/** A new start of the app: its singletons (static, kept between tests) made again, the phone's Wi-Fi off every camera. */
	static DataManager fresh() throws Exception {
		ShadowPhoneWifi.reset();
		setStatic(WifiApManager.class, "uniqueInstance", null);
		return reload();
	}

	/** The app restarted: DataManager read again from setting.dat. */
	static DataManager reload() throws Exception {
		setStatic(DataManager.class, "uniqueInstance", null);
		DataManager dm = DataManager.getInstance(RuntimeEnvironment.getApplication());
		setStatic(WifiApManager.class, "dataManager", dm);
		return dm;
	}
	/** A camera (firmware a.b.c, fwprefix "" when it reports none) registered, selected and saved as the add flow leaves it (InitAddActivity, ButtonAddActivity). */
	/** A camera (firmware a.b.c) registered, selected and saved as the add flow leaves it (InitAddActivity, ButtonAddActivity). */
	static ArrayAdapters.BBListInfo register(String ssid, String password, String fwprefix, int... ver) {
		DataManager dm = DataManager.getInstance(RuntimeEnvironment.getApplication());
		ArrayAdapters.BBListInfo bb = new ArrayAdapters.BBListInfo("GN700", "02:00:00:00:91:00", password, 0, false, ssid, 0,
				new Protocol.VERSION_INFO(ver[0], ver[1], ver[2], 0), fwprefix, 1, true, -1, true, true, true);
		dm.getBbLists().add(bb);
		dm.setSelectBB(dm.getBbLists().size() - 1);
		dm.saveInstanceData(RuntimeEnvironment.getApplication());
		return bb;
	}

	/** The phone's location (GPS and network) switched on. */
	static void locationOn() {
		LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Lets the main looper and the app's threads run for ms milliseconds. */
	static void run(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Runs until cond holds, failing after ms milliseconds. */
	static void until(BooleanSupplier cond, long ms) {
		for (long t = 0; !cond.getAsBoolean(); t += 50) {
			if (t > ms) throw new AssertionError("timed out");
			run(50);
		}
	}

	/** Runs until from starts another screen, and brings that screen up. */
	static <T extends Activity> T next(Activity from, Class<T> to, long ms) {
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, ms);
		if (!started[0].getComponent().getClassName().equals(to.getName()))
			throw new AssertionError("started " + started[0].getComponent().getClassName());
		return Robolectric.buildActivity(to, started[0]).setup().get();
	}

	static void screenshot(Activity a, String path) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
