/*
 * Stand-in for the phone's Wi-Fi near the dash camera: a Robolectric shadow of WifiManager,
 * registered in src/test/resources/robolectric.properties. A scan finds the running camera
 * stand-in's SSID (CameraServer.running) and the networks a test puts in nearby, and reports them a
 * second later, as a phone does; enabling a configured network with that SSID and the
 * camera's key makes it the connected Wi-Fi network (connection info with SSID, BSSID and
 * supplicant COMPLETED; Wi-Fi the active, connected network), with the broadcasts a phone sends.
 * The state is shared by every WifiManager of the app, as on a phone.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@Implements(WifiManager.class)
public class ShadowPhoneWifi {
	static final String BSSID = "02:00:00:00:91:00";
	static final long SCAN_MS = 1000;
	private static final Map<Integer, WifiConfiguration> networks = new TreeMap<>();
	private static WifiInfo connected;
	private static boolean enabled = true;
	private static int nextId = 1;
	/** Other networks in range (tests may add some, e.g. more cameras). */
	public static final List<ScanResult> nearby = new ArrayList<>();

	@Resetter
	public static synchronized void reset() {
		networks.clear();
		connected = null;
		enabled = true;
		nextId = 1;
		nearby.clear();
	}

	private static String camera() {
		CameraServer cam = CameraServer.running;
		return cam == null ? null : cam.get("ssid");
	}

	@Implementation
	protected synchronized boolean isWifiEnabled() { return enabled; }

	@Implementation
	protected boolean setWifiEnabled(boolean on) {
		enabled = on;
		if (!on) disconnect();
		return true;
	}

	@Implementation
	protected boolean startScan() {
		// as on a phone, the results come a moment later, to the receivers registered by then
		new Handler(Looper.getMainLooper()).postDelayed(() ->
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)), SCAN_MS);
		return true;
	}

	@Implementation
	protected List<ScanResult> getScanResults() {
		List<ScanResult> found = new ArrayList<>();
		if (enabled && camera() != null)
			found.add(ShadowScanResult.newInstance(camera(), BSSID, "[WPA2-PSK-CCMP][ESS]", -45, 2437));
		if (enabled) found.addAll(nearby);
		return found;
	}

	@Implementation
	protected synchronized List<WifiConfiguration> getConfiguredNetworks() { return new ArrayList<>(networks.values()); }

	@Implementation
	protected synchronized int addNetwork(WifiConfiguration conf) {
		conf.networkId = nextId++;
		networks.put(conf.networkId, conf);
		return conf.networkId;
	}

	@Implementation
	protected boolean removeNetwork(int id) {
		boolean joined;
		synchronized (ShadowPhoneWifi.class) {
			if (networks.remove(id) == null) return false;
			joined = connected != null && connected.getNetworkId() == id;
		}
		if (joined) disconnect();
		return true;
	}

	@Implementation
	protected boolean saveConfiguration() { return true; }

	@Implementation
	protected boolean enableNetwork(int id, boolean attemptConnect) {
		WifiInfo info;
		synchronized (ShadowPhoneWifi.class) {
			WifiConfiguration conf = networks.get(id);
			if (conf == null) return false;
			CameraServer cam = CameraServer.running;
			String ssid = conf.SSID.replace("\"", "");
			if (!enabled || cam == null || !ssid.equals(cam.get("ssid"))
					|| !("\"" + cam.get("wifi_password") + "\"").equals(conf.preSharedKey))
				return true; // accepted, but no network of that name and key answers
			info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setBSSID(BSSID);
			shadowOf(info).setNetworkId(id);
			shadowOf(info).setRssi(-45);
			shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
			connected = info;
		}
		changed(ConnectivityManager.TYPE_WIFI);
		return true;
	}

	@Implementation
	protected boolean disconnect() {
		synchronized (ShadowPhoneWifi.class) {
			if (connected == null) return true;
			connected = null;
		}
		changed(ConnectivityManager.TYPE_MOBILE);
		return true;
	}

	@Implementation
	protected synchronized WifiInfo getConnectionInfo() {
		if (connected != null) return connected;
		WifiInfo none = ShadowWifiInfo.newInstance();
		shadowOf(none).setSupplicantState(SupplicantState.DISCONNECTED);
		return none;
	}

	/** Makes the given network type the active, connected one and tells the app. */
	private static void changed(int type) {
		Context app = RuntimeEnvironment.getApplication();
		NetworkInfo active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(active);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, active));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, active));
	}
}
