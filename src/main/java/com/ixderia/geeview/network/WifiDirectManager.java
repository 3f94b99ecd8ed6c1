/*
 * Keeps a Wi-Fi Direct link to the peer whose device name equals SSID, then opens manager and
 * stream sockets to it, reporting each step as an arg1 code through one shared Handler. The P2P
 * broadcast receiver and listener callbacks write the static flags Found_Mac, IsConnected and
 * DoDisconnect and the address Mac_Address. The watchdog thread reads those flags in
 * prepare_connect every two seconds and toggles Wi-Fi after 30 seconds without a sent message.
 * StartManager, run by the constructor, must come before any P2P call, since it sets mWifiManager,
 * mWifiP2pManager and mChannel. A handler must be set first, or messages are dropped with only a
 * log line. The socket methods each start their own thread and return before any result exists.
 */
package com.ixderia.geeview.network;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.os.Handler;
import android.os.Message;

import com.ixderia.geeview.ArrayAdapters;
import com.ixderia.geeview.ArrayAdapters.BBListInfo;
import com.ixderia.geeview.Connect_state;
import com.ixderia.geeview.DataManager;
import com.ixderia.geeview.Globals;
import com.ixderia.geeview.LOGS;
import com.ixderia.geeview.network.Protocol.BBSEARCHLIST;
import com.ixderia.geeview.network.Protocol.BBUPDATE;
import com.ixderia.geeview.network.Protocol.DVRPC;

import java.util.ArrayList;
import java.util.List;

public class WifiDirectManager implements Connect_state {

	private final String CLASS_NAME = "WifiDirectManager.class";
	private static DataManager dataManager = DataManager.getInstance();
	/**
	 * One handler shared by all instances; every SendMessage goes to it, and while it is null the
	 * message is only logged.
	 */
	private static Handler mThreadHandler = null;
	private Context mContext;
	private static NetworkManager networkManager = NetworkManager.getInstance();

	private static WifiP2pManager mWifiP2pManager;
	private static BroadcastReceiver mP2pReceiver = null;
	private static Channel mChannel;
	/**
	 * Holds the last peer a scan loop looked at, which is the matching one when a match ended the
	 * loop; the this-device-changed branch logs its status.
	 */
	private static WifiP2pDevice BLACKBOX = new WifiP2pDevice();
	private static List<WifiP2pDevice> list = null;
	/**
	 * Address passed to connect; filled from the matched peer's deviceAddress, from setMac, or
	 * from the selected entry's serial in connect_oneshot.
	 */
	private static String Mac_Address = "empty";
	/**
	 * Peer device name to look for; the same value must also equal a group's network name for that
	 * group to count as the wanted link.
	 */
	public static String SSID = "empty";

	public static boolean Found_Mac = false;
	public static boolean IsConnected = false;
	/**
	 * Set when a group is up but is not the wanted one; prepare_connect and connectWifi_Direct
	 * then remove the group.
	 */
	public static boolean DoDisconnect = false;
	private static WifiManager mWifiManager;
	/**
	 * Time of the last discovery started by init_params or prepare_connect, used to keep
	 * rediscovery at least 7 seconds apart.
	 */
	private long discoverTime;
	/**
	 * Gate for prepare_connect: cleared by init_params and create_receiver, set by any
	 * connection-changed broadcast.
	 */
	private boolean ready_p2p;

	private Thread mThread = null;
	/**
	 * -1 after a reset, otherwise the last CONNECTION_AP_* value stored, or -10 after a failed
	 * connect in connectWifi_Direct_return.
	 */
	private int net_status = -1;
	/**
	 * Time of the last message actually posted; the watchdog compares it with now.
	 */
	protected long deadTime = 0;
	protected boolean thread_run = false;
	protected int fail_count = 0;

	public boolean try_connect_oneshot = false;
	private boolean discover_peer = false;
	private boolean _ret = false;

	private static ArrayAdapters.BBListInfo bblist;
	private static volatile WifiDirectManager uniqueInstance = null;

	/**
	 * When the version check fails every field is left unset, so no P2P method may be used on that
	 * object; getInstance never builds one in that case.
	 */
	@SuppressLint("NewApi")
	public WifiDirectManager(Context context) {
		super();

		if( !networkManager.os_versionCheck() ){
			LOGS.v("D_manager", "Create WifiDirectManager failed");
			uniqueInstance = null;
			return;
		}

		LOGS.v("D_manager", "Create WifiDirectManager");

		mContext = context;

		this.StartManager(context);
	}

	/**
	 * Double-checked locking on the volatile uniqueInstance, so only the first context passed is
	 * used. The no-argument getInstance returns null until this has run. On a device that fails
	 * the version check no instance is made and both return null.
	 */
	public static WifiDirectManager getInstance(Context context) {

		if (uniqueInstance == null) {
			synchronized (WifiDirectManager.class) {
				if (uniqueInstance == null && networkManager.os_versionCheck()) {
					uniqueInstance = new WifiDirectManager(context);
				}
			}
		}
		return uniqueInstance;

	}

	public static WifiDirectManager getInstance() {
		return uniqueInstance;
	}

	/**
	 * A new non-null name clears Found_Mac so the next peer list is searched again; passing null
	 * or the current name changes nothing and logs a failure.
	 */
	public void setSSID(String _ssid) {
		if (_ssid != null && !(SSID.equals(_ssid))) {
			SSID = _ssid;
			Found_Mac = false;
			LOGS.d(this.CLASS_NAME, "["
					+ new Throwable().getStackTrace()[0].getLineNumber() + "] "
					+ _ssid);
		} else {
			LOGS.d(this.CLASS_NAME,
					"["
							+ new Throwable().getStackTrace()[0]
									.getLineNumber()
							+ "] failed to SET SSID%%%%%%%%%%%%%%%%%%%%%%" + _ssid);
		}

	}

	/**
	 * Ignores null and leaves Found_Mac alone, unlike setSSID, so a new address is used by the
	 * next connect without a new peer search.
	 */
	public void setMac(String mac) {
		if( mac == null){
			return;
		}
		if (!(Mac_Address.equals(mac))) {
			Mac_Address = mac;
			LOGS.d(this.CLASS_NAME, "["
					+ new Throwable().getStackTrace()[0].getLineNumber() + "] "
					+ mac);
		}

	}

	/**
	 * Returns the link state to its start and restarts discovery; discoverTime is set to now, so
	 * prepare_connect waits more than 7 seconds before its own next discovery. Called by the
	 * watchdog timeout and when P2P is reported disabled.
	 */
	public void init_params() {
		LOGS.d(this.CLASS_NAME, new Throwable().getStackTrace()[0]
				.getMethodName()
				+ "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
		DoDisconnect = false;
		Found_Mac = false;
		IsConnected = false;
		net_status = -1;
		mWifiP2pManager.discoverPeers(mChannel, null);
		discoverTime = System.currentTimeMillis();
		fail_count = 0;
		ready_p2p = false;
	}

	public int GetStatus() {
		return net_status;
	}

	/**
	 * Starts at most one live watchdog; a call while one runs returns at once. deadTime starts at
	 * now so the first timeout counts from here, and discoverTime 0 makes the first pass without a
	 * found peer start discovery at once, since far more than 7000 ms separate zero from now.
	 */
	public void create_Thread() {
		if (mThread != null && mThread.isAlive()) {
			return;
		}
		deadTime = System.currentTimeMillis();
		discoverTime = 0;
		thread_run = true;
		mThread = new Thread() {

			@Override
			public void run() {
				super.run();

				// A loop that stop_THread left for a newer watchdog ends too, even though
				// create_Thread has set thread_run again.
				while (thread_run && mThread == this) {
					prepare_connect();
					// no message sent for 30 seconds: reset and toggle wifi
					if (Math.abs(deadTime - System.currentTimeMillis()) >= 30000) {
						LOGS.d(CLASS_NAME, "["
								+ new Throwable().getStackTrace()[0]
										.getLineNumber() + "] ");
						// Timeout path: reset state and discovery, cycle Wi-Fi, then report
						// CONNECT_TIMEOVER; that send also moves deadTime to now when a handler is
						// set, so the next timeout is 30 seconds later.
						init_params();
						turnOnOff();
						SendMessage(CONNECT_TIMEOVER, 0);
					}
					try {
						// Passes run every 2 seconds plus the time prepare_connect takes; an
						// interrupt ends the loop.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		};

		mThread.start();
	}

	/**
	 * Arms two one-time steps in the receiver: the next P2P-enabled broadcast starts discovery and
	 * the next peers-changed broadcast calls connect_oneshot. Each flag is cleared when used.
	 */
	public void connect_oneshot_prepare() {
		try_connect_oneshot = true;
		discover_peer = true;
	}

	/**
	 * Connects to the selected list entry only when its connection type is 2, using its serial as
	 * the device address with push-button setup; the outcome is only logged and net_status is
	 * untouched.
	 */
	public void connect_oneshot() {
		LOGS.d(this.CLASS_NAME, new Throwable().getStackTrace()[0]
				.getMethodName()
				+ "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");

		// An empty list leaves Mac_Address unchanged and makes no connect.
		if (dataManager.getBbLists().size() == 0) {
			return;
		}

		bblist = dataManager.getBbLists().get(dataManager.getSelectBB());

		if (bblist.getConnType() != 2) {
			return;
		}

		Mac_Address = bblist.getBbSerial();

		WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = Mac_Address;
		config.wps.setup = WpsInfo.PBC;

		LOGS.d(this.CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber()
				+ "] direct gogo " + config.deviceAddress);

		mWifiP2pManager.connect(mChannel, config,
				new WifiP2pManager.ActionListener() {

					@Override
					public void onSuccess() {
						LOGS.d(CLASS_NAME, "["
								+ new Throwable().getStackTrace()[0]
										.getLineNumber() + "] " + "~~~~~~~~~~~~ success");
					}

					@Override
					public void onFailure(int reason) {
						LOGS.d(CLASS_NAME, "["
								+ new Throwable().getStackTrace()[0]
										.getLineNumber() + "] " + "~~~~~~~~~~~~~~ failed"+ reason);
					}
				});
	}

	/**
	 * Only signals the loop: clearing mThread makes the loop's identity check fail, so it ends
	 * after its current sleep without an interrupt, and create_Thread may start a new one at once.
	 */
	public void stop_THread() {
		if (mThread != null) {
			thread_run = false;
			mThread = null;
		}
	}

	/**
	 * The channel is bound to the main looper, so P2P listener callbacks run on the main thread
	 * while prepare_connect reads the same static flags from the watchdog thread. It also
	 * allocates the shared peer list and starts a first discovery.
	 */
	public void StartManager(Context context) {

		if (!networkManager.os_versionCheck()) {
			return;
		}

		LOGS.d(CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber()
				+ "] Start Manager");
		this.mContext = context;
		mWifiManager = (WifiManager) this.mContext.getApplicationContext()
				.getSystemService( Context.WIFI_SERVICE);
		mWifiP2pManager = (WifiP2pManager) this.mContext
				.getSystemService(Context.WIFI_P2P_SERVICE);
		mChannel = mWifiP2pManager.initialize(this.mContext,
				this.mContext.getMainLooper(), null);
		list = new ArrayList<WifiP2pDevice>();
		mWifiP2pManager.discoverPeers(mChannel, null);

	}

	/**
	 * Lists the five actions for the receiver from create_receiver; no branch there acts on scan
	 * results, so those broadcasts pass through onReceive with no effect.
	 */
	public IntentFilter create_intent() {
		LOGS.d(CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber()
				+ "] create intent");
		IntentFilter mIntentFilter = new IntentFilter();

		mIntentFilter
				.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		mIntentFilter
				.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		mIntentFilter
				.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		mIntentFilter
				.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

		return mIntentFilter;
	}

	/**
	 * Builds a new receiver on each call and keeps it in mP2pReceiver; ready_p2p is cleared so
	 * prepare_connect waits for the next connection-changed broadcast.
	 */
	public BroadcastReceiver create_receiver() {
		LOGS.d(CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber()
				+ "] create receiver");
		ready_p2p = false;
		mP2pReceiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {
				String actionWifi = intent.getAction();
				if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION
						.equals(actionWifi)) {
					int state = intent.getIntExtra(
							WifiP2pManager.EXTRA_WIFI_STATE, -1);
					// Any state other than enabled, including the -1 default for a missing extra,
					// resets everything through init_params.
					if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
						LOGS.d(CLASS_NAME, "WIFI_P2P_STATE_ENABLED");

						if (discover_peer == true) {
							discover_peer = false;
							mWifiP2pManager.discoverPeers(mChannel, null);
						}
					} else {
						LOGS.d(CLASS_NAME, "WIFI_P2P_STATE_DISABLED");
						init_params();
					}
				} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION
						.equals(actionWifi)) {

					LOGS.d(CLASS_NAME, "WIFI_P2P_PEERS_CHANGED_ACTION");

					// The one-shot connect runs before the peer request, so it uses the selected
					// entry's serial, not an address from this peer list.
					if (try_connect_oneshot) {
						try_connect_oneshot = false;
						connect_oneshot();
					}
					if (mWifiP2pManager != null) {

						mWifiP2pManager.requestPeers(mChannel,
								new PeerListListener() {

									public void onPeersAvailable(
											WifiP2pDeviceList peers) {
										LOGS.d(CLASS_NAME,
												"["
														+ new Throwable()
																.getStackTrace()[0]
																.getLineNumber()
														+ "] Peer available!!!!!!!!!!!!!!!!");
										// The shared list is replaced with this result; the peer
										// callback in prepare_connect writes the same list, both
										// on the main looper.
										list.clear();
										list.addAll(peers.getDeviceList());

										// The first peer whose deviceName equals SSID gives its
										// address. Example: peers A and B with B named as SSID
										// leaves BLACKBOX as B, Mac_Address as B's address and
										// Found_Mac true; with no match BLACKBOX is the last peer
										// and Found_Mac stays false.
										if (!Found_Mac) {
											for (int i = 0; i < list.size(); i++) {

												BLACKBOX = list.get(i);
												LOGS.d(CLASS_NAME,
														"["
																+ new Throwable()
																		.getStackTrace()[0]
																		.getLineNumber()
																+ "] "
																+ SSID
																+ "\n"
																+ BLACKBOX.deviceName);
												if (BLACKBOX.deviceName
														.equals(SSID)) {
													LOGS.d(CLASS_NAME,
															"["
																	+ new Throwable()
																			.getStackTrace()[0]
																			.getLineNumber()
																	+ "] ");
													Mac_Address = BLACKBOX.deviceAddress;
													Found_Mac = true;
													break;
												}
											}
										}

										// Only logs whether the address appears in the text form
										// of the peer list; no state changes.
										if (Mac_Address != null) {
											if (peers.toString().contains(
													Mac_Address)) {
												LOGS.d(CLASS_NAME,
														"["
																+ new Throwable()
																		.getStackTrace()[0]
																		.getLineNumber()
																+ "] Found P2P Device!");
											}
										}
									}
								});
					}
				} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION
						.equals(actionWifi)) {
					LOGS.d(CLASS_NAME, "WIFI_P2P_CONNECTION_CHANGED_ACTION");
					// Any connection-changed broadcast opens the gate in prepare_connect, whether
					// it reports connected or not.
					ready_p2p = true;

					NetworkInfo info = intent
							.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

					if (info != null) {

						LOGS.d(CLASS_NAME, "["
								+ new Throwable().getStackTrace()[0]
										.getLineNumber() + "] info state"
								+ info.getState());
						// Taken from the broadcast first; the group check below may then keep it
						// true and also set DoDisconnect.
						IsConnected = info.isConnected();
						if (info.isConnected()) {
							if (mWifiP2pManager != null) {
								mWifiP2pManager.requestGroupInfo(mChannel,
										new WifiP2pManager.GroupInfoListener() {

											@Override
											public void onGroupInfoAvailable(
													WifiP2pGroup group) {
												if (group != null) {
													LOGS.d(CLASS_NAME,
															"["
																	+ new Throwable()
																			.getStackTrace()[0]
																			.getLineNumber()
																	+ "] "
																	+ group.getNetworkName()
																	+ "\n"
																	+ group.getInterface());

													// A group counts as the wanted link only when its
													// network name equals SSID and its interface name
													// contains p2p; both tests are needed.
													if (group
															.getNetworkName()
															.equals(SSID)
															&& group.getInterface()
																	.contains(
																			"p2p")) {
														LOGS.d(CLASS_NAME,
																"["
																		+ new Throwable()
																				.getStackTrace()[0]
																				.getLineNumber()
																		+ "] ");
														SendMessage(CONNECTION_AP_CONNECTED, 0);
														net_status = CONNECTION_AP_CONNECTED;
														IsConnected = true;
													} else {

														// Any other group still counts as connected but is
														// marked for removal; the next prepare_connect pass
														// removes it and asks for a retry.
														IsConnected = true;
														DoDisconnect = true;
														LOGS.d(CLASS_NAME,
																"["
																		+ new Throwable()
																				.getStackTrace()[0]
																				.getLineNumber()
																		+ "] Need to Disconnect "
																		+ group.getNetworkName()
																		+ "\n"
																		+ SSID
																		+ "\n"
																		+ group.getInterface());
													}

												}
											}
										});

							}
						} else {
							// A disconnected broadcast clears both flags, ending any pending
							// removal.
							IsConnected = false;
							DoDisconnect = false;
						}
					}
				} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION
						.equals(actionWifi)) {
					LOGS.d(CLASS_NAME, "WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");
					LOGS.d(CLASS_NAME, "["
							+ new Throwable().getStackTrace()[0]
									.getLineNumber() + "] BLACKBOX STATUS"
							+ BLACKBOX.status);
				}
			}

		};
		return mP2pReceiver;
	}

	@SuppressWarnings("deprecation")
	private void disconnect_AP() {
		// Drops an infrastructure Wi-Fi link whose SSID, with double quotes removed, contains
		// janus; the platform wraps UTF-8 SSIDs in quotes, hence the strip. Other networks are
		// left alone.
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info != null) {
			String ssid = info.getSSID();
			ssid = ssid.replaceAll("\"", "");

			if (ssid.contains("janus")) {
				mWifiManager.disconnect();
				LOGS.d(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0].getLineNumber()
						+ "] ");
			}
		}
	}

	/**
	 * Clears both flags, then asks for the current group and runs the receiver's
	 * name-and-interface test in the callback. The flag is returned right after the request is
	 * queued, so the group result reaches callers through the flags, net_status and the handler
	 * message; a null group leaves both flags false.
	 */
	public boolean check_connect() {

		IsConnected = false;
		DoDisconnect = false;

		mWifiP2pManager.requestGroupInfo(mChannel,
				new WifiP2pManager.GroupInfoListener() {

					@Override
					public void onGroupInfoAvailable(WifiP2pGroup group) {
						if (group == null) {
							return;
						}

						if (group.getNetworkName().equals(SSID)
								&& group.getInterface().contains("p2p")) {
							LOGS.d(CLASS_NAME, "["
									+ new Throwable().getStackTrace()[0]
											.getLineNumber() + "] ");
							SendMessage(CONNECTION_AP_CONNECTED, 0);
							net_status = CONNECTION_AP_CONNECTED;
							IsConnected = true;
						} else {
							LOGS.d(CLASS_NAME, "["
									+ new Throwable().getStackTrace()[0]
											.getLineNumber() + "] ");
							IsConnected = true;
							DoDisconnect = true;
							LOGS.d(CLASS_NAME, "["
									+ new Throwable().getStackTrace()[0]
											.getLineNumber()
									+ "] Need to Disconnect "
									+ group.getNetworkName());
						}

					}
				});

		return IsConnected;
	}

	/**
	 * One watchdog step, in order: switch Wi-Fi on, wait for ready_p2p, drop a janus network, then
	 * act on the flags: wanted group up reports connected, another group is removed with a retry
	 * request, no peer found rediscovers, a found peer is reported.
	 */
	public void prepare_connect() {
		LOGS.d(CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber()
				+ "] prepare connect");

		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		if (ready_p2p == false) {
			LOGS.d(CLASS_NAME, "["
					+ new Throwable().getStackTrace()[0].getLineNumber()
					+ "] ready for use");

			return;
		}
		disconnect_AP();

		if (IsConnected) {
			if (!DoDisconnect) {
				LOGS.d(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0].getLineNumber()
						+ "] ");
				// already connected
				LOGS.d(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0].getLineNumber()
						+ "] ");
				SendMessage(CONNECTION_AP_CONNECTED, 0);
				net_status = CONNECTION_AP_CONNECTED;
			} else {

				// removeGroup runs asynchronously; IsConnected is cleared now so the next pass
				// does not remove again before a broadcast arrives, while DoDisconnect stays set
				// until a disconnected broadcast or check_connect clears it.
				disconnect();
				IsConnected = false;
				SendMessage(CONNECT_NEED_RETRY, 0);
				LOGS.d(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0].getLineNumber()
						+ "] ");
			}
			return;
		} else {
			if (!Found_Mac) {
				LOGS.d(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0].getLineNumber()
						+ "] " + SSID);

				// Throttle example: discoverTime 1000 ms and now 8500 ms gives 7500, above 7000,
				// so discovery runs and discoverTime becomes 8500; at 9000 ms the gap is 500 and
				// nothing is started.
				if (Math.abs(discoverTime - System.currentTimeMillis()) > 7000) {
					mWifiP2pManager.discoverPeers(mChannel,
							new WifiP2pManager.ActionListener() {

								@Override
								public void onSuccess() {

									mWifiP2pManager.requestPeers(mChannel,
											new PeerListListener() {

												public void onPeersAvailable(WifiP2pDeviceList peers) {
													list.clear();
													list.addAll(peers
															.getDeviceList());

													if (!Found_Mac) {
														for (int i = 0; i < list
																.size(); i++) {

															BLACKBOX = list
																	.get(i);
															LOGS.d(CLASS_NAME,
																			"["
																					+ new Throwable()
																							.getStackTrace()[0]
																							.getLineNumber()
																					+ "] "
																					+ SSID
																					+ "\n"
																					+ BLACKBOX.deviceName);
															if (BLACKBOX.deviceName
																	.equals(SSID)) {
																LOGS.d(CLASS_NAME,
																		"["
																				+ new Throwable()
																						.getStackTrace()[0]
																						.getLineNumber()
																				+ "] ");
																Mac_Address = BLACKBOX.deviceAddress;
																Found_Mac = true;
																break;
															}
														}
													}

													if (Mac_Address != null) {
														if (peers
																.toString()
																.contains(
																		Mac_Address)) {
															LOGS.d(CLASS_NAME,
																			"["
																					+ new Throwable()
																							.getStackTrace()[0]
																							.getLineNumber()
																					+ "] Found P2P Device!");
														}
													}
												}
											});
								}

								@Override
								public void onFailure(int reason) {
								}
							});

					LOGS.d(CLASS_NAME, "["
							+ new Throwable().getStackTrace()[0]
									.getLineNumber() + "] Discover~!");
					discoverTime = System.currentTimeMillis();

					// Sent at each throttled discovery, this also refreshes deadTime, so an
					// ongoing search keeps the 30-second timeout from firing while a handler is
					// set.
					SendMessage(CONNECTION_AP_SERACHING, 0);
				}

			}

			else {

				// CONNECTION_AP_FOUND is sent on every pass while not connected and before a
				// connect has reported success; once onSuccess in connectWifi_Direct stores
				// CONNECTION_AP_SUCCESS it is held back until net_status is reset.
				if (!IsConnected && net_status != CONNECTION_AP_SUCCESS) {
					LOGS.d(CLASS_NAME, "["
							+ new Throwable().getStackTrace()[0]
									.getLineNumber() + "] ");
					net_status = CONNECTION_AP_FOUND;
					SendMessage(CONNECTION_AP_FOUND, 0);
				}

				else {
					LOGS.d(CLASS_NAME,
							"["
									+ new Throwable().getStackTrace()[0]
											.getLineNumber()
									+ "] block AP_FOUND ");
				}
				LOGS.d(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0].getLineNumber()
						+ "] ");
			}

		}
	}

	/**
	 * Removes the current P2P group with no result listener; the later connection-changed
	 * broadcast updates the flags.
	 */
	public void disconnect() {
		LOGS.d(this.CLASS_NAME, new Throwable().getStackTrace()[0]
				.getMethodName()
				+ "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
		mWifiP2pManager.removeGroup(mChannel, null);
	}

	/**
	 * Starts a push-button connect to Mac_Address unless the wanted group is already up. A foreign
	 * group is removed first, and the connect is still issued in the same call.
	 */
	public boolean connectWifi_Direct() {
		LOGS.d(this.CLASS_NAME, new Throwable().getStackTrace()[0]
				.getMethodName()
				+ "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");

		if (IsConnected) {

			if (!DoDisconnect) {
				LOGS.d(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0].getLineNumber()
						+ "] ");
				// already connected
				LOGS.d(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0].getLineNumber()
						+ "] ");
				SendMessage(CONNECTION_AP_CONNECTED, 0);
				net_status = CONNECTION_AP_CONNECTED;
				return true;
			} else {
				LOGS.d(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0].getLineNumber()
						+ "] ");
				disconnect();
			}
		}

		LOGS.d("WifiDirectManager.class!!!!!", "CONNECT GOGO" + net_status);

		if (Found_Mac) {
			if (IsConnected && !DoDisconnect) {
				LOGS.d(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0].getLineNumber()
						+ "] ");
				SendMessage(CONNECTION_AP_CONNECTED, 0);
				net_status = CONNECTION_AP_CONNECTED;
				IsConnected = true;
				return true;
			}
		}

		WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = Mac_Address; // for connecting SSID, we connect
		// device address
		config.wps.setup = WpsInfo.PBC;

		LOGS.d(this.CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber()
				+ "] direct gogo " + config.deviceAddress);

		mWifiP2pManager.connect(mChannel, config,
				new WifiP2pManager.ActionListener() {

					@Override
					public void onSuccess() {
						net_status = CONNECTION_AP_SUCCESS;
						LOGS.d(CLASS_NAME, "["
								+ new Throwable().getStackTrace()[0]
										.getLineNumber() + "]" + "connect success");
					}

					@Override
					public void onFailure(int reason) {
						LOGS.d(CLASS_NAME, "["
								+ new Throwable().getStackTrace()[0]
										.getLineNumber() + "]" + "connect failed : "
								+ reason);

						net_status = CONNECTION_AP_FAILED;

						// Reason 0 or 2 restarts discovery each time: fail_count reaches 1 on its
						// first increment and is then reset to 0.
						if ((reason == 2 || reason == 0)) {

							LOGS.d(CLASS_NAME, "["
									+ new Throwable().getStackTrace()[0]
											.getLineNumber() + "] "
									+ "cancel connect");
							fail_count++;
							if (fail_count >= 1) {
								LOGS.d(CLASS_NAME, "["
										+ new Throwable().getStackTrace()[0]
												.getLineNumber() + "] ");
								mWifiP2pManager.discoverPeers(mChannel, null);
								fail_count = 0;
							}
						}

					}
				});

		LOGS.d(this.CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber()
				+ "] ================================");

		// The callbacks run later on the main looper, so this test sees net_status as it was
		// before the connect unless a callback ran first; a CONNECTION_AP_FAILED left by an
		// earlier attempt gives false.
		if (net_status == CONNECTION_AP_FAILED) {
			LOGS.d(this.CLASS_NAME, "["
					+ new Throwable().getStackTrace()[0].getLineNumber()
					+ "] connect failed, retry gogo");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns true at once when net_status already says connected or the flags show the wanted
	 * group. Without a found peer it only starts discovery and returns false. Otherwise it queues
	 * a connect and returns true when val is true, else _ret, which is true only if onSuccess has
	 * already run.
	 */
	public boolean connectWifi_Direct_return(boolean val) {

		if (net_status == CONNECTION_AP_CONNECTED) {
			return true;
		}

		_ret = false;

		disconnect_AP();

		LOGS.d("WifiDirectManager.class!!!!!", "CONNECT GOGO");


		try {
			if (Found_Mac && IsConnected && (!DoDisconnect)) {

				LOGS.d(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0]
								.getLineNumber() + "] ");
				_ret = true;
				return true;
			}

			LOGS.d(CLASS_NAME, "["
					+ new Throwable().getStackTrace()[0]
							.getLineNumber() + "] " + Found_Mac
					+ IsConnected + DoDisconnect);

			if (!Found_Mac) {
				mWifiP2pManager.discoverPeers(mChannel, null);

				return false;
			}

			WifiP2pConfig config = new WifiP2pConfig();
			config.deviceAddress = Mac_Address; // for connecting SSID, we
			// connect
			// device address
			config.wps.setup = WpsInfo.PBC;

			LOGS.d(this.CLASS_NAME, "["
					+ new Throwable().getStackTrace()[0].getLineNumber()
					+ "] direct gogo " + config.deviceAddress);

			mWifiP2pManager.connect(mChannel, config,
					new WifiP2pManager.ActionListener() {

						@Override
						public void onSuccess() {
							net_status = CONNECTION_AP_SUCCESS;
							LOGS.d(CLASS_NAME, "["
									+ new Throwable().getStackTrace()[0]
											.getLineNumber() + "]"
									+ "connect success");
							_ret = true;
						}

						@Override
						public void onFailure(int reason) {
							LOGS.d(CLASS_NAME, "["
									+ new Throwable().getStackTrace()[0]
											.getLineNumber() + "]"
									+ "connect failed : " + reason);

							net_status = -10;
							_ret = false;
						}
					});

			if (val == true) {
				return true;
			}

		} catch (Exception ev) {

			ev.printStackTrace();

		}
		return _ret;
	}

	/**
	 * Opens the manager socket and then the stream socket to the selected device on a background
	 * thread, using the default address and port, user admin and the entry's stored password. The
	 * result is posted to the handler; the method returns before any of it runs.
	 */
	public void connectBB() {

		LOGS.d(this.CLASS_NAME, new Throwable().getStackTrace()[0]
				.getMethodName()
				+ "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");

		new Thread() {

			public void run() {
				try {
					int selectBB = dataManager.getSelectBB();
					bblist = dataManager.getBbLists().get(selectBB);

					LOGS.d(CLASS_NAME, "["
							+ new Throwable().getStackTrace()[0]
									.getLineNumber() + "] " + bblist.bbName
							+ " " + selectBB);

					DVRPC dvrPC = new DVRPC();
					dvrPC.getParam().setIpaddr(Globals.DEFAULT_IP_ADDRESS);
					dvrPC.getParam().setPort(Globals.DEFAULT_DVR_PORT);
					dvrPC.getParam().setUserid("admin");
					dvrPC.getParam().setPasswd(bblist.bbPassword);

					dataManager.setDvrPC(dvrPC);

					// Both sockets are built from the object read back from dataManager, so they
					// share the stored DVRPC.
					DVRPC dvrPC_Tmp = dataManager.getDvrPC();

					dataManager.setManagerSocket( new ManagerSocket( dvrPC_Tmp ) );
					dataManager.setStreamSocket( new StreamSocket( dvrPC_Tmp ) );

					int ret_manager = dataManager.getManagerSocket().connect(
							bblist);

					// Instance data is saved after the manager connect whatever its result.
					dataManager
							.saveInstanceData(mContext);

					LOGS.d(CLASS_NAME, "["
							+ new Throwable().getStackTrace()[0]
									.getLineNumber() + "]"
							+ " managerSocketConnection!!!! :" + ret_manager);

					// The stream socket is tried only after the manager socket returns 0.
					if (ret_manager == 0) {

						int ret_stream = dataManager.getStreamSocket()
								.connect();

						if (ret_manager == 0 && ret_stream == 0) {
							LOGS.d(CLASS_NAME, "["
									+ new Throwable().getStackTrace()[0]
											.getLineNumber() + "] ");
							SendMessage(CONNECTION_RESULT_CONNECTED, 0);

							Thread.sleep(500);

						} else {

							// Here ret_manager is 0, so arg1 falls to CONNECTION_RESULT_FAIL and
							// arg2 is minus ret_stream: ret_stream -5 gives arg2 5.
							Message msg = new Message();
							msg.what = 0;

							if (ret_manager == -2) {
								msg.arg1 = CONNECTION_RESULT_PASS_FAIL;
							} else if (ret_manager == -30) {
								msg.arg1 = CONNECTION_RESULT_MULTI_ACCESS;
							} else if (ret_manager == -50) {
								msg.arg1 = CONNECT_FAIL;
							} else if (ret_manager == -80) {
								msg.arg1 = CONNECTION_RESULT_LCD_TURNOFF;
							} else {
								msg.arg1 = CONNECTION_RESULT_FAIL;
							}

							msg.arg2 = ( ret_manager * -100) + (ret_stream * -1);

							LOGS.d(CLASS_NAME,
									"["
											+ new Throwable().getStackTrace()[0]
													.getLineNumber() + "] ");

							SendMessage(msg.arg1, msg.arg2);

						}
					} else {

						// arg2 packs the manager code times -100, less 1: ret_manager -2 gives
						// arg1 CONNECTION_RESULT_PASS_FAIL and arg2 199; ret_manager -7 gives
						// CONNECTION_RESULT_FAIL and 699.
						Message msg = new Message();
						msg.what = 0;

						if (ret_manager == -2) {
							msg.arg1 = CONNECTION_RESULT_PASS_FAIL;
						} else if (ret_manager == -30) {
							msg.arg1 = CONNECTION_RESULT_MULTI_ACCESS;
						} else if (ret_manager == -50) {
							msg.arg1 = CONNECT_FAIL;
						} else if (ret_manager == -80) {
							msg.arg1 = CONNECTION_RESULT_LCD_TURNOFF;
						} else {
							msg.arg1 = CONNECTION_RESULT_FAIL;

						}

						msg.arg2 = (ret_manager * -100) + -1;

						LOGS.d(CLASS_NAME, "["
								+ new Throwable().getStackTrace()[0]
										.getLineNumber() + "] ");

						SendMessage(msg.arg1, msg.arg2);

					}
				} catch (Exception ev) {
					// A fresh Message has arg2 0, so any exception, including a select index
					// outside the list, is sent as CONNECTION_RESULT_FAIL with 0.
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = CONNECTION_RESULT_FAIL;

					LOGS.d(CLASS_NAME, "["
							+ new Throwable().getStackTrace()[0]
									.getLineNumber() + "] ");

					SendMessage(msg.arg1, msg.arg2);
				}

			}
		}.start();

	}

	/**
	 * Asks the device for its list on a background thread and returns 0 at once; the result code
	 * and the BBSEARCHLIST handed to connectlist reach the handler as arg1 and obj. No user or
	 * password is set on the DVRPC here.
	 */
	public int connectList(final BBSEARCHLIST bblist) {

		LOGS.d(this.CLASS_NAME, new Throwable().getStackTrace()[0]
				.getMethodName()
				+ "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");

		new Thread() {
			public void run() {

				LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0]
						.getLineNumber() + "] ");

				DVRPC dvrPC = new DVRPC();
				dvrPC.getParam().setIpaddr(Globals.DEFAULT_IP_ADDRESS);
				dvrPC.getParam().setPort(Globals.DEFAULT_DVR_PORT);

				dataManager.setDvrPC(dvrPC);
				BBSEARCHLIST bblist = new BBSEARCHLIST();

				dataManager.setManagerSocket(new ManagerSocket(dvrPC));

				int ret = 0;

				Message msg = new Message();

				LOGS.d(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0].getLineNumber()
						+ "] ");

				ret = dataManager.getManagerSocket().connectlist(bblist);

				LOGS.d(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0].getLineNumber()
						+ "] connect list" + ret);

				// Both 0 and any code not named below map to CONNECTION_RESULT_LIST_CONNECTED, so
				// ret 7 is reported the same as 0; -1 maps to the literal 51.
				if (ret == 0) {
					msg.arg1 = CONNECTION_RESULT_LIST_CONNECTED;
				} else if (ret == 1) {
					msg.arg1 = CONNECTION_RESULT_NOT_REGISTERMODE;
				} else if (ret == 2) {
					msg.arg1 = CONNECTION_RESULT_ANOTHER_USER;
				} else if (ret == 3) {
					msg.arg1 = CONNECTION_RESULT_LCD_TURNOFF;
				} else if (ret == -1) {
					msg.arg1 = 51;
				} else if (ret == -4) {
					msg.arg1 = CONNECTION_RESULT_FAIL;
				} else {

					msg.arg1 = CONNECTION_RESULT_LIST_CONNECTED;

				}
				msg.obj = bblist;

				SendMessage(msg.arg1, msg.arg2, msg.obj);

			}

		}.start();

		return 0;
	}

	/**
	 * Same manager-socket setup as connectBB but calls connectsetup and opens no stream socket.
	 * The result is posted before instance data is saved, so a save that throws after a success
	 * sends a second message, CONNECTION_RESULT_FAIL.
	 */
	public void connectBB_getSetup() {
		new Thread() {
			public void run() {
				try {
					int selectBB = dataManager.getSelectBB();
					bblist = dataManager.getBbLists().get(selectBB);

					LOGS.d(CLASS_NAME, "["
							+ new Throwable().getStackTrace()[0]
									.getLineNumber() + "] " + bblist.bbName
							+ " " + selectBB);

					DVRPC dvrPC = new DVRPC();
					dvrPC.getParam().setIpaddr(Globals.DEFAULT_IP_ADDRESS);
					dvrPC.getParam().setPort(Globals.DEFAULT_DVR_PORT);
					dvrPC.getParam().setUserid("admin");
					dvrPC.getParam().setPasswd(bblist.bbPassword);

					dataManager.setDvrPC(dvrPC);

					DVRPC dvrPC_Tmp = dataManager.getDvrPC();

					dataManager.setManagerSocket(new ManagerSocket(dvrPC_Tmp));

					int ret = dataManager.getManagerSocket().connectsetup(
							bblist);
					Message msg = new Message();

					// Codes map as in connectBB: 0 connected, -2 password, -50 CONNECT_FAIL, -30
					// multi access, -80 LCD off, anything else fail; arg2 stays 0.
					switch (ret) {
					case 0:
						msg.arg1 = CONNECTION_RESULT_CONNECTED;
						break;
					case -2:
						msg.arg1 = CONNECTION_RESULT_PASS_FAIL;
						break;
					case -50:
						msg.arg1 = CONNECT_FAIL;
						break;
					case -30:
						msg.arg1 = CONNECTION_RESULT_MULTI_ACCESS;
						break;
					case -80:
						msg.arg1 = CONNECTION_RESULT_LCD_TURNOFF;
						break;
					default:
						msg.arg1 = CONNECTION_RESULT_FAIL;
						break;
					}

					LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + ret);

					SendMessage(msg.arg1, msg.arg2);

					dataManager.saveInstanceData(mContext);

				} catch (Exception ev) {

					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = CONNECTION_RESULT_FAIL;

					LOGS.d(CLASS_NAME, "["
							+ new Throwable().getStackTrace()[0]
									.getLineNumber() + "] ");

					SendMessage(msg.arg1, msg.arg2);
				}

			}
		}.start();
	}

	/**
	 * Same as connectBB_getSetup with connectcheck, except that the socket uses the local DVRPC
	 * rather than the one read back from dataManager.
	 */
	public void connectBB_check() {

		new Thread() {
			public void run() {

				try {
					int selectBB = dataManager.getSelectBB();
					bblist = dataManager.getBbLists().get(selectBB);

					DVRPC dvrPC = new DVRPC();
					dvrPC.getParam().setIpaddr(Globals.DEFAULT_IP_ADDRESS);
					dvrPC.getParam().setPort(Globals.DEFAULT_DVR_PORT);
					dvrPC.getParam().setUserid("admin");
					dvrPC.getParam().setPasswd(bblist.bbPassword);

					dataManager.setDvrPC(dvrPC);

					dataManager.setManagerSocket(new ManagerSocket(dvrPC));

					// An exception from the list lookup or the socket is reported as 118 below.
					int ret = dataManager.getManagerSocket().connectcheck(bblist);
					Message msg = new Message();

					switch (ret) {
					case 0:
						msg.arg1 = CONNECTION_RESULT_CONNECTED;
						break;
					case -2:
						msg.arg1 = CONNECTION_RESULT_PASS_FAIL;
						break;
					case -50:
						msg.arg1 = CONNECT_FAIL;
						break;
					case -30:
						msg.arg1 = CONNECTION_RESULT_MULTI_ACCESS;
						break;
					case -80:
						msg.arg1 = CONNECTION_RESULT_LCD_TURNOFF;
						break;
					default:
						msg.arg1 = CONNECTION_RESULT_FAIL;
						break;
					}

					SendMessage(msg.arg1, msg.arg2);

					dataManager.saveInstanceData(mContext);
				} catch (Exception ev) {

					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = CONNECTION_RESULT_FAIL;

					SendMessage(msg.arg1, msg.arg2);
				}
			}

		}.start();

	}

	/**
	 * Ignored on devices failing the version check, as ChangeMessageHandler is.
	 */
	public void SetMessageHandler(Handler messageHandler) {

		if (!networkManager.os_versionCheck()) {
			return;
		}

		// Stores the handler only while none is set; ChangeMessageHandler replaces it.
		if (mThreadHandler != null) {
			return;
		}

		mThreadHandler = messageHandler;

	}

	/**
	 * Replaces any handler, so messages from threads already running go to the new one from now
	 * on.
	 */
	public void ChangeMessageHandler(Handler messageHandler) {
		if (!networkManager.os_versionCheck()) {
			return;
		}

		mThreadHandler = null;
		mThreadHandler = messageHandler;
		LOGS.d(CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber()
				+ "] Set Handler");
	}

	/**
	 * With no handler, SendMessage no longer refreshes deadTime, which the watchdog's 30-second
	 * test reads.
	 */
	public void deleteHandler() {
		net_status = -1;
		mThreadHandler = null;
	}

	/**
	 * Posts only arg1 and arg2, with what left at the obtained message's default; each post also
	 * resets deadTime, the watchdog's idle clock. Message objects built by callers only carry the
	 * numbers here.
	 */
	private void SendMessage(int msg, int arg2) {

		if (mThreadHandler == null) {
			LOGS.d(CLASS_NAME, "Handler is null");
			return;
		}
		deadTime = System.currentTimeMillis();
		Message message = mThreadHandler.obtainMessage();
		message.arg1 = msg;
		message.arg2 = arg2;
		LOGS.d(CLASS_NAME, "Send Message " + message.arg1);
		mThreadHandler.sendMessage(message);

	}

	/**
	 * Same as the two-argument form plus obj; connectList uses it to deliver the list object.
	 */
	private void SendMessage(int msg, int arg2, Object obj) {

		LOGS.d(CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");

		if (mThreadHandler == null) {
			LOGS.d(CLASS_NAME, "["
					+ new Throwable().getStackTrace()[0].getLineNumber()
					+ "] Handler is null");
			return;
		}
		deadTime = System.currentTimeMillis();
		Message message = mThreadHandler.obtainMessage();
		message.arg1 = msg;
		message.arg2 = arg2;
		message.obj = obj;
		LOGS.d(CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber()
				+ "] Send Message " + message.arg1);
		mThreadHandler.sendMessage(message);

	}

	/**
	 * Removes every saved network whose SSID contains either configured name; a null list from
	 * getConfiguredNetworks ends the method with nothing removed.
	 */
	public void deleteWifiAll() {
		WifiManager wm = (WifiManager) mContext.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);

		List<WifiConfiguration> list = wm.getConfiguredNetworks();

		if (list == null) {
			return;
		}
		for (WifiConfiguration i : list) {
			if (i.SSID != null
					&& (i.SSID.contains(Globals.SSID_DEFINE) || i.SSID
							.contains(Globals.SSID_DEFINE_NEW))) {
				wm.removeNetwork(i.networkId);
			}

		}

	}

	/**
	 * Static, yet it needs mWifiManager from StartManager; Wi-Fi is disabled and re-enabled back
	 * to back.
	 */
	public static void turnOnOff() {
		mWifiManager.setWifiEnabled(false);
		mWifiManager.setWifiEnabled(true);
	}

	/**
	 * Uploads firmware on a background thread through a new manager socket with no user or
	 * password set. A non-empty prefix is passed to BBUPDATE in place of the model.
	 * connectupdate's result is not read; FW_UPLOAD_SUCCESS is posted once disconnection returns.
	 */
	public void send_fw_file(final BBListInfo _info, final String _model,
			final String _fwprefix, final String _fw_file_version,
			final String _fw_file_name) {
		new Thread() {
			public void run() {
				super.run();

				DVRPC dvrPC = new DVRPC();
				BBUPDATE info;

				if (_fwprefix != null && _fwprefix.length() != 0) {
					info = new BBUPDATE(_fw_file_version, _fw_file_name,
							_fwprefix);
				} else {
					info = new BBUPDATE(_fw_file_version, _fw_file_name, _model);
				}
				dvrPC.getParam().setIpaddr(Globals.DEFAULT_IP_ADDRESS);
				dvrPC.getParam().setPort(Globals.DEFAULT_DVR_PORT);

				dataManager.setDvrPC(dvrPC);

				dataManager.setManagerSocket(new ManagerSocket(dvrPC));

				dataManager.getManagerSocket().connectupdate(info, _info);

				dataManager.getManagerSocket().disconnection();

				SendMessage(FW_UPLOAD_SUCCESS, 0);

			}

		}.start();
	}

}
