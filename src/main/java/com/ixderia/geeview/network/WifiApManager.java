/*
 * Keeps the phone joined to one target Wi-Fi network and then opens device sessions over it,
 * reporting every outcome as an integer code to one shared Handler. A single instance holds static
 * platform handles. Its broadcast receiver and a 1.5-second polling thread (create_Thread,
 * prepare_connect) update the shared flags Found_SSID, IsConnected and net_status, and scan,
 * enable Wi-Fi or join the network through connectWifi when needed. The connectBB family starts
 * worker threads that wait on check_connect, then build sockets that are stored in DataManager.
 * Because create_Thread resets the target to "empty", setSSID must come after it, and nothing is
 * delivered until a handler is set.
 */
package com.ixderia.geeview.network;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.ixderia.geeview.ArrayAdapters;
import com.ixderia.geeview.Connect_state;
import com.ixderia.geeview.DataManager;
import com.ixderia.geeview.Globals;
import com.ixderia.geeview.LOGS;

import java.io.File;
import java.util.List;

public class WifiApManager implements Connect_state {
	private final String CLASS_NAME = "WifiApManager.class";
	/**
	 * Static, and written again by every constructor call, so the most recently built instance
	 * decides these handles for all code here.
	 */
	private static WifiManager mWifiManager;
	private static ConnectivityManager mConnectivityManager; 
	private static Context mContext = null;
	/**
	 * Fetched once when the class loads; the connect threads read the selected entry from it and
	 * store the sockets they open.
	 */
	private static DataManager dataManager = DataManager.getInstance();
	private static ArrayAdapters.BBListInfo bblist;
	/**
	 * Stamped only by the scan-results broadcast; getWifiList(long) treats the list as stale 10
	 * seconds later, and because it starts at 0 that getter returns null until the first
	 * broadcast.
	 */
	private long update_time = 0;
    private static BroadcastReceiver mApReceiver;
  	/**
  	 * Replaced both by the receiver and by prepare_connect, but only the receiver stamps
  	 * update_time.
  	 */
  	private List<ScanResult> scanlist;
	
	/**
	 * Set when a scan or a live connection shows the target; prepare_connect keeps scanning only
	 * while it is false.
	 */
	private boolean Found_SSID = false;
	public boolean IsConnected = false;
	/**
	 * Target name stored without quotes; matching elsewhere uses contains, so a partial name also
	 * matches longer SSIDs until prepare_connect swaps in the full scanned name.
	 */
	private String SSID = "empty";
	/**
	 * -1 means unknown; connectWifi stores the enableNetwork outcome here, and prepare_connect
	 * stops sending CONNECTION_AP_FOUND once it equals CONNECTION_AP_SUCCESS.
	 */
	private int net_status = -1;

	/**
	 * Time of the last message other than SCANRESULT_AVAILABLE; the polling thread sends
	 * CONNECT_TIMEOVER once this is 30 seconds old.
	 */
	protected long deadTime = 0;

	protected boolean thread_run = false;
	/**
	 * Armed by connect_oneshot and consumed by the next connectivity broadcast received while
	 * Wi-Fi is enabled.
	 */
	private boolean try_connect_oneshot = false;
	/**
	 * Time of the last startScan request; prepare_connect spaces scans at least 5 seconds apart
	 * from it.
	 */
	private long scanTime = 0;
	/**
	 * Kept in a field so the value set inside the wait loop is still there when the catch block
	 * falls through to the return.
	 */
	private boolean _ret = false;

	private Thread mThread;

	/**
	 * One handler for all instances; SendMessage drops every report while it is null.
	 */
	private static Handler mThreadHandler;
	/**
	 * volatile so the double-checked lock in getInstance(Context) cannot hand out a partly
	 * constructed object.
	 */
	private static volatile WifiApManager uniqueInstance = null;

	/**
	 * Starts a scan at once and stamps scanTime, so prepare_connect waits 5 seconds before asking
	 * for another.
	 */
	public WifiApManager(Context context) {

		mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mContext = context;
		mWifiManager.startScan();
		scanTime = System.currentTimeMillis();
	}

	/**
	 * Only the first call constructs; later calls ignore the context they pass.
	 */
	public static WifiApManager getInstance(Context context) {
		if (uniqueInstance == null) {
			synchronized (WifiApManager.class) {
				if (uniqueInstance == null) {

					uniqueInstance = new WifiApManager(context);
				}

			}
		}
		return uniqueInstance;
	}

	/**
	 * Returns null until getInstance(Context) has run once.
	 */
	public static WifiApManager getInstance() {
		if (uniqueInstance == null)
			return null;

		return uniqueInstance;

	}

	/**
	 * Builds the filter for the receiver from create_ap_receiver; registering both is up to the
	 * caller. Resetting net_status lets prepare_connect report CONNECTION_AP_FOUND again after a
	 * fresh registration.
	 */
	public IntentFilter create_intent() {

		IntentFilter mIntentFilter = null;

		mIntentFilter = new IntentFilter();

		mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		mIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

		mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);

		mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		// reset the connection status
		net_status = -1;

		return mIntentFilter;
	}

	/**
	 * Each call builds a new receiver and overwrites the static reference, so only the latest one
	 * is kept here.
	 */
	public BroadcastReceiver create_ap_receiver() {

		mApReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context mContext, Intent intent) {

				String action = intent.getAction();

				if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				
					if( scanlist != null && !scanlist.isEmpty() )
						scanlist.clear();
					
					// A null result sends SCANRESULT_EMPTY and leaves scanlist null; otherwise the
					// whole list goes to the handler.
					scanlist = mWifiManager.getScanResults();
					update_time = System.currentTimeMillis();
					
					if (scanlist == null) {
						SendMessage(SCANRESULT_EMPTY, 0);
						
						return;
					}
					SendMessage(SCANRESULT_AVAILABLE, 0, scanlist);
			
					// This loop can only set Found_SSID, never clear it, and unlike
					// prepare_connect it leaves SSID unchanged.
					for (int i = 0; i < scanlist.size(); i++) {
						ScanResult result = scanlist.get(i);

						if (result != null) {
							if (result.SSID.contains(SSID)) {
								
								Found_SSID = true;
								return;
							}
						}
					}
				} 
				else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action) ) {
					
					NetworkInfo mNetInfo =  get_NetworkInfo();
						
					WifiInfo wifiinfo =  mWifiManager.getConnectionInfo();
					
					// The armed one-shot join runs once, at the first connectivity broadcast that
					// finds Wi-Fi enabled.
					if(try_connect_oneshot && mWifiManager.isWifiEnabled() ) {
						connectWifi();
	
						try_connect_oneshot = false;
					}
	
					// With no NetworkInfo, IsConnected keeps its old value. Counting as connected
					// needs a BSSID and an SSID containing the target; the quotes WifiInfo may add
					// do not stop a contains match.
					if(mNetInfo != null ) {
						if( mNetInfo.isConnected()) {
							if( wifiinfo.getBSSID() != null ) {
								
								if( wifiinfo.getSSID().contains(SSID) ) {
									IsConnected = true;
									Found_SSID = true;
								} else {
									IsConnected = false;
								}
							} else {
								IsConnected = false;
							}
						} else {
							IsConnected = false;
						}
					}
										
				}
			}
		};
		return mApReceiver;
	}


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public NetworkInfo GetNetworkInfo(int networktype ) {
		NetworkInfo mNetInfo = null;

		// Below API 23 this asks for the requested type. From 23 on it returns the active network,
		// which may be a different type, so a mismatch is only logged and the info is still
		// returned.
		if( Build.VERSION.SDK_INT < 23) {
			mNetInfo = mConnectivityManager.getNetworkInfo(networktype);

		} else if(android.os.Build.VERSION.SDK_INT >= 21) {
			mNetInfo = mConnectivityManager.getActiveNetworkInfo();

		}
		
		if (mNetInfo == null) {
			LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber()
					+ "] NetworkInfo getNetworkinfo failed NULL");
		} else {
			if( mNetInfo.getType() != networktype ) {
				LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber()
						+ "] " + mNetInfo.toString() );
			}
			LOGS.i(CLASS_NAME, "NetworkInfo getNetworkinfo success "
					+mNetInfo.toString());
		}
		return mNetInfo;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private NetworkInfo get_NetworkInfo() {
		NetworkInfo mNetInfo = null;

		if( Build.VERSION.SDK_INT < 23) {
			mNetInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		} else if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			mNetInfo = mConnectivityManager.getActiveNetworkInfo();
		}
				
		if (mNetInfo == null) {
			LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber()
					+ "] NetworkInfo getNetworkinfo failed");
		} else {
			LOGS.i(CLASS_NAME,"[" + new Throwable().getStackTrace()[0].getLineNumber()
					+ "] NetworkInfo getNetworkinfo success "
					+mNetInfo.toString());
		}
		return mNetInfo;
	}

	/**
	 * Returns true only when Wi-Fi is connected to a network whose SSID contains the target. A
	 * connection to any other Wi-Fi network is dropped so the target can be joined.
	 */
	public boolean check_connect() {
		
		NetworkInfo mNetInfo =  get_NetworkInfo();
		
		if(mNetInfo == null) {
			LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber()
					+ "] failed" );

			return false;
		}
		
		// On API 23 and later the active network can be mobile data, which never counts as
		// reaching the target.
		if( mNetInfo.getType() == ConnectivityManager.TYPE_MOBILE ) {
			LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber()
					+ "] failed" );
			return false;

		} 
		
		WifiInfo wifiinfo =  mWifiManager.getConnectionInfo();
		if(mNetInfo != null ) {
			if( mNetInfo.isConnected()) {
				
				if( wifiinfo.getSSID().contains(SSID) ) {
					
					IsConnected = true;
					Found_SSID = true;
				}
				else {
					LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber()
							+ "] Invalid wifi connected : "+wifiinfo.getSSID() );
					// Disconnecting from the foreign network frees the radio; IsConnected is
					// cleared so waiters in connectWifi_return keep polling.
					mWifiManager.disconnect();
	 				IsConnected = false;
				}
									
			} else {
				LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber()
						+ "] failed" );
				IsConnected = false;
			}
		}
					
		return IsConnected;
	}

	public void create_Thread() {
		// An already running poller is kept as it is, so a second call neither restarts it nor
		// resets its state.
		if (mThread != null) {
			if( mThread.isAlive() ) {
				return;
			}
		}
		
		// A fresh deadTime gives a full 30 seconds before the first timeout report.
		deadTime = System.currentTimeMillis();
		
		// This sets SSID to "empty", so any target set before this call is lost and setSSID must
		// be called afterwards.
		this.init_params();
		
		thread_run = true;

		mThread = new Thread() {

			@Override
			public void run() {

				super.run();
				// A loop that stop_THread left for a newer poller ends too, even though
				// create_Thread has set thread_run again.
				while (thread_run && mThread == this) {
					prepare_connect();

					/*
					 * No message sent for 30 sec: report the wifi as dead.
					 */
					if (Math.abs(deadTime - System.currentTimeMillis()) >= 30*1000) {
						SendMessage(CONNECT_TIMEOVER, 0);
					}
					try {
						Thread.sleep(1500);
					
										
					} catch (InterruptedException e) {
						// An interrupt ends this loop for good, while thread_run stays true.
						e.printStackTrace();
						return;
					}
				}
			}
		};

		mThread.start();
	}
	/**
	 * Does not interrupt the thread; the loop sees the cleared flag after its current
	 * prepare_connect and sleep, up to about 1.5 seconds later.
	 */
	public void stop_THread() {
		if (mThread != null) {
			thread_run = false;
			mThread = null;
		}

	}
	public void setSSID(String str_ssid) {

		// A null name and a name equal to the stored one leave all state untouched.
		if ( str_ssid == null )
			return;

		// The raw argument is compared with the stored name, which has no quotes, so a quoted copy
		// of the current name still resets the state.
		if (str_ssid.equals(this.SSID))
			return;

		init_params();

		this.SSID = str_ssid.replaceAll("\"", "");
	
		Found_SSID = false;

	}
	/**
	 * Clears the connection flags and sets the target back to "empty"; it is called by
	 * create_Thread and by setSSID.
	 */
	public void init_params() {
		Found_SSID = false;
		IsConnected = false;
		net_status = -1;
		SSID = "empty";
	}
	/**
	 * Stores the handler only while none is set; ChangeMessageHandler replaces it.
	 */
	public void SetMessageHandler(Handler mHandler) {

		if (mThreadHandler != null)
			return;

		mThreadHandler = mHandler;
	}
	
	/**
	 * Unlike SetMessageHandler this replaces any handler already set, and accepts null, which
	 * silences SendMessage.
	 */
	public void ChangeMessageHandler(Handler mHandler) {
		LOGS.d(CLASS_NAME,
				new Throwable().getStackTrace()[0].getMethodName() +"["+new
						Throwable().getStackTrace()[0].getLineNumber()+"] ");
		
		mThreadHandler = mHandler;
		
		
	}
	
	
	private void SendMessage(int arg1, int arg2) {

		if (mThreadHandler == null)
			return;

		// Scan results arrive by broadcast even when nothing else changes, so they are kept from
		// resetting the 30-second watchdog.
		if( arg1 != SCANRESULT_AVAILABLE ) {
			deadTime = System.currentTimeMillis();
		}
		
		Message msg;
		msg = mThreadHandler.obtainMessage();
		msg.arg1 = arg1;
		msg.arg2 = arg2;

		mThreadHandler.sendMessage(msg);
	}

	/**
	 * Same as the two-argument form, and also attaches obj, which the receiver uses to pass the
	 * scan list.
	 */
	private void SendMessage(int arg1, int arg2, Object obj) {
		if (mThreadHandler == null)
			return;

		if( arg1 != SCANRESULT_AVAILABLE) {
			deadTime = System.currentTimeMillis();
		}
		
		Message msg;
		msg = mThreadHandler.obtainMessage();
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;

		mThreadHandler.sendMessage(msg);

	}
	
	/**
	 * One polling step, run every 1.5 seconds by create_Thread. It turns Wi-Fi back on if it is
	 * off, reports CONNECTION_AP_CONNECTED when already on the target, switches away from any
	 * other network, scans until the target shows up, then repeats CONNECTION_AP_FOUND until
	 * joined.
	 */
	public void prepare_connect() {

		
		// Enabling the radio voids earlier scan and connection results, so both flags are cleared
		// and a scan is started right away.
		if( mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED ) {
		
			Found_SSID = false;
			IsConnected = false;
			mWifiManager.setWifiEnabled(true);
			mWifiManager.startScan();
			scanTime = System.currentTimeMillis();
		}
			
		NetworkInfo mNetInfo =  get_NetworkInfo();
		
		if(mNetInfo == null) {
			// With no NetworkInfo the step ends, and the caller is asked to retry on a later tick.
			SendMessage(CONNECT_NEED_RETRY, 0);
			net_status = CONNECT_NEED_RETRY;
			return;
		}
		
		if( mNetInfo.getState() == NetworkInfo.State.CONNECTED ) {

			WifiInfo wifiinfo =  mWifiManager.getConnectionInfo();
			
			if (wifiinfo.getSSID() != null) {
				String temp_SSID = wifiinfo.getSSID().replaceAll("\"", "");
				
				// The quotes WifiInfo may put around the SSID are stripped, so this is an exact
				// match, unlike the contains checks elsewhere.
				if (SSID.equals(temp_SSID)) {

					
					SendMessage(CONNECTION_AP_CONNECTED, 0);

					return;
				}

				// Connected to another network: drop it and request the target at once, then
				// report CONNECT_NEED_RETRY so the caller waits for the switch.
				if (wifiinfo.getSSID().length() > 0 ){
					
					mWifiManager.disconnect();

					connectWifi();
				}
					
				SendMessage(CONNECT_NEED_RETRY, 0);
				net_status = CONNECT_NEED_RETRY;
			
				return;
			}
		} 

		if (!Found_SSID) {

			// Math.abs also makes a clock that moved backwards count as a due scan.
			if( Math.abs(scanTime - System.currentTimeMillis()) >= 5000) {
				mWifiManager.startScan();
				scanTime = System.currentTimeMillis();
			}
			
			// Reads whatever results the system holds now; a scan started above is only seen on a
			// later tick.
			scanlist = mWifiManager.getScanResults();

			if (scanlist != null) {

				for (int i = 0; i < scanlist.size(); i++) {
					ScanResult result = scanlist.get(i);

					if (result != null) {
							
						if (result.SSID.contains(SSID)) {
							
							Found_SSID = true;

							// Adopts the full scanned name, so a partial target becomes exact: a
							// target of "ABC" that matches a scanned "ABC_12" makes SSID "ABC_12"
							// for connectWifi and later exact comparisons.
							SSID = result.SSID.replaceAll("\"", "");

							return;
						}
						else if( (i == scanlist.size()+1) && !Found_SSID ){
							Found_SSID = true;
						}
					} else { // scan entry is null
						// A null entry clears the flag, but the loop goes on and a later entry can
						// still match.
						Found_SSID = false;
					}
				}
			}

		} else { // Found SSID

			/*
			 * SSID found but not connected yet
			 */
			if( net_status != CONNECTION_AP_SUCCESS && IsConnected == false) {

				SendMessage(CONNECTION_AP_FOUND, 0);
			}			
		}
	}
	
	/**
	 * Joins the current target as a WPA/WPA2-PSK network (CCMP or TKIP) with the shared password.
	 * An existing saved entry is reused, otherwise one is added and saved; net_status records the
	 * outcome.
	 */
	public void connectWifi() {
		WifiConfiguration conf = new WifiConfiguration();

		// The platform expects a quoted SSID in WifiConfiguration, so ABC becomes "ABC" here.
		conf.SSID = "\"".concat( this.SSID ).concat("\"");
	
		conf.status = WifiConfiguration.Status.DISABLED;
		conf.priority = 40;
		conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

		// WPA PSK
		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

		// The pre-shared key is quoted too; in that form the platform treats it as an ASCII
		// passphrase.
		conf.preSharedKey = "\"" + Globals.WIFI_PASSWORD + "\"";
	
		/*
		 * Connect the network
		 */
		
		List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
		// Without the saved list, the existing entry cannot be found, so the join is skipped and a
		// retry is reported.
		if( list == null ) {
			LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber()
					+ "] " );
			SendMessage(CONNECT_NEED_RETRY, 0);
			return;
		}

		int id = -1;
		boolean bb_exist = false;
		
		for (WifiConfiguration i : list) {
			if( i.SSID == null )
				continue;
			
			// Only the first matching saved entry is used, and its stored settings are kept rather
			// than replaced with conf.
			if (i.SSID.equals(conf.SSID)) {
				id = i.networkId;
				bb_exist = true;
				break;
			}
			else if( i.SSID.replaceAll("\"", "").equals(conf.SSID) ) {
				id = i.networkId;
				bb_exist = true;
				break;
			}
		}

		if (bb_exist == false) {
			id = mWifiManager.addNetwork(conf);

			if (id == -1 ) {
				LOGS.e(CLASS_NAME, "["+ new Throwable().getStackTrace()[0].getLineNumber()
						+"] ~~~~~FAILED TO ADD NETWORK");
				// After a failed add, Wi-Fi is switched off; the next prepare_connect tick sees it
				// disabled, turns it back on and rescans.
				mWifiManager.setWifiEnabled(false);
				
				return;
			}
			mWifiManager.saveConfiguration();
		}
		
		// The true argument makes the platform disable other saved networks so it joins this one.
		if (mWifiManager.enableNetwork(id, true))
			net_status = CONNECTION_AP_SUCCESS;
		else
			net_status = CONNECTION_AP_FAILED;

	}
	
	/**
	 * Blocking version of connectWifi: it returns true at once when already on the target,
	 * otherwise it requests the join and then waits until IsConnected turns true. It does not
	 * touch net_status.
	 */
	public boolean connectWifi_return() {

		try {
			
			NetworkInfo mNetInfo =  get_NetworkInfo();
			
			// With no active network there is nothing to check; the network is joined below.
			if( mNetInfo != null && mNetInfo.isConnected() ) {

				WifiInfo wifiinfo =  mWifiManager.getConnectionInfo();
				
				if (wifiinfo.getSSID() != null) {
					String temp_SSID = wifiinfo.getSSID().replaceAll("\"", "");
					
					if (SSID.equals(temp_SSID)) {
						_ret = true;
						
						return _ret;
					}
				}
			} 

			// Same WPA/WPA2-PSK configuration as connectWifi.
			WifiConfiguration conf = new WifiConfiguration();

			conf.SSID = "\"".concat( this.SSID ).concat("\"");
		
			conf.status = WifiConfiguration.Status.DISABLED;
			conf.priority = 40;
			conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

			// WPA PSK
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

			conf.preSharedKey = "\"" + Globals.WIFI_PASSWORD + "\"";
		
			/*
			 * Add the network if it is not configured yet
			 */
			
			int id = -1;
			boolean bb_exist = false;
			
			List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
			
			// Same lookup as connectWifi: the first saved entry with a matching SSID is reused.
			for (WifiConfiguration i : list) {
				
				if( i.SSID == null )
					continue;
				
				if (i.SSID.equals(conf.SSID)) {
					id = i.networkId;
					bb_exist = true;
					break;
				}
				else if( i.SSID.replaceAll("\"", "").equals(conf.SSID) ) {
					id = i.networkId;
					bb_exist = true;
					break;
				}
			}

			if (bb_exist == false) {
				id = mWifiManager.addNetwork(conf);

				mWifiManager.saveConfiguration();
			} 
			mWifiManager.enableNetwork(id, true);
			
			// Blocks with no timeout until the receiver or check_connect sets IsConnected. Never
			// call it on the main thread.
			while( IsConnected == false ) {
				
				_ret = false;
				Thread.sleep(1000);
			}			

			_ret = true;

		} catch (InterruptedException e) {
			// An interrupt during the wait returns false, because _ret was cleared just before
			// each sleep.
			e.printStackTrace();
		}
		
	
		return _ret;
	}

	/**
	 * Joins the network of the entry selected in DataManager and returns without waiting. The
	 * already-connected check still compares against SSID, not the selected entry's name.
	 */
	public void connectWifiQuick() {

		int bb_position = dataManager.getSelectBB();
		bblist = dataManager.getBbLists().get(bb_position);

		NetworkInfo mNetInfo =  get_NetworkInfo();
		
		if( mNetInfo != null && mNetInfo.isConnected() ) {


			WifiInfo wifiinfo =  mWifiManager.getConnectionInfo();
			

			if (wifiinfo.getSSID() != null) {
				String temp_SSID = wifiinfo.getSSID().replaceAll("\"", "");

				if (SSID.equals(temp_SSID)) {
					return;
				}
			}
		}
		
		WifiConfiguration conf = new WifiConfiguration();

		// The selected entry's bbSSID is used here in place of the stored target.
		conf.SSID = "\"".concat( bblist.bbSSID ).concat("\"");
	
		conf.status = WifiConfiguration.Status.DISABLED;
		conf.priority = 40;
		conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

		// WPA PSK
		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

		conf.preSharedKey = "\"" + Globals.WIFI_PASSWORD + "\"";
	
		/*
		 * Add the network if it is not configured yet
		 */
		
		int id = -1;
		boolean bb_exist = false;
		
		List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();

		
		for (WifiConfiguration i : list) {
			
			if( i.SSID == null )
				continue;
			
			if (i.SSID.equals(conf.SSID)) {
				id = i.networkId;
				bb_exist = true;
				break;
			}
			else if( i.SSID.replaceAll("\"", "").equals(conf.SSID) ) {
				id = i.networkId;
				bb_exist = true;
				break;
			}
		}

		if (bb_exist == false) {

			id = mWifiManager.addNetwork(conf);

			mWifiManager.saveConfiguration();
		}
		// Returns straight after the request; the receiver or check_connect will later report
		// whether it worked.
		mWifiManager.enableNetwork(id, true);

	}
	/**
	 * Returns 0 at once; the real result reaches the handler from the worker thread, along with
	 * the list filled in by connectlist.
	 */
	public int connectBB_getInfo(final Protocol.BBSEARCHLIST mSearchlist) {

		new Thread() {
			public void run() {
				
			
				try {
					// Used only to carry arg1 and arg2; SendMessage takes a fresh message from the
					// handler.
					Message msg = new Message();
					int network_retry = 15;
					boolean first = true;
					
					// With network_retry starting at 15 and decremented in the test, a failing
					// check reaches 1 on the 14th pass; that is 13 sleeps of 1.5 seconds, about
					// 19.5 seconds, before code 51 is sent and the thread ends.
					while (network_retry-- > 0) {
						
						if (!check_connect()) {
							
							if( first) {
								// Only the first failed check asks to join; later passes just wait
								// for the receiver or the platform to finish.
								connectWifi();
								first = false;
							}
						
							if( network_retry == 1 ){
							
								msg.arg1 = 51;
								SendMessage(msg.arg1, msg.arg2);
								return;
							}
							
							sleep(1500);
							
						} else {
							break;
						}
					}


					// This session has no user or password; connectlist receives only the empty
					// list object to fill.
					Protocol.DVRPC dvrpc = new Protocol.DVRPC();

						
					dvrpc.getParam().setIpaddr(Globals.DEFAULT_IP_ADDRESS);
					dvrpc.getParam().setPort(Globals.DEFAULT_DVR_PORT);
					
					dataManager.setDvrPC(dvrpc);
	
					dataManager.setManagerSocket( new ManagerSocket(dvrpc));
					
					Protocol.BBSEARCHLIST mlist = new Protocol.BBSEARCHLIST(); 

					/*
					 * connect
					 */
					int loop = 0;
					// Known codes end the loop at once; any other code is retried, up to three
					// calls in all.
					while (loop < 3) {
											
						int ret_connect = dataManager.getManagerSocket().connectlist(mlist);
						
						if( ret_connect == 0 ){
							msg.arg1 = CONNECTION_RESULT_LIST_CONNECTED;

							break;
						} else if ( ret_connect == 1 ) {
							msg.arg1 = CONNECTION_RESULT_NOT_REGISTERMODE;

							break;
						} else if ( ret_connect == 2 ) {
							msg.arg1 = CONNECTION_RESULT_ANOTHER_USER;

							break;
						} else if ( ret_connect == 3 ) {
							msg.arg1 = CONNECTION_RESULT_LCD_TURNOFF;

							break;
						} else if( ret_connect == -1 ){
														
							msg.arg1 = 51;
							break;
						}
						else if( ret_connect == -4 ){
														
							msg.arg1 = CONNECTION_RESULT_FAIL;
							break;
						}
						// If all three calls return unlisted codes, arg1 keeps Message's default
						// of 0 and that is what gets sent.
						loop++;
					}
					
					msg.obj = mlist;
					SendMessage(msg.arg1, msg.arg2, msg.obj);
				
				} catch (Exception e) {
					e.printStackTrace();
				
					Message msg = new Message();
					msg.arg1 = CONNECTION_RESULT_FAIL;
					SendMessage(msg.arg1, msg.arg2);
				}
			}
		}.start();
		
		
		return 0;
	}

	/**
	 * Worker thread that waits for the target Wi-Fi as connectBB_getInfo does, then opens both the
	 * control and stream sockets for the selected entry. It reports CONNECTION_RESULT_CONNECTED or
	 * a failure code with details in arg2.
	 */
	public void connectBB() {

		new Thread() {
			public void run() {
				
			
				try {
					Message msg = new Message();
					int network_retry = 15;
					boolean first = true;
					
					while (network_retry-- > 0) {
						
						if (!check_connect()) {
							
							if( first) {
								connectWifi();
								first = false;
							}
						
							if( network_retry == 1 ){
							
								msg.arg1 = 51;
								SendMessage(msg.arg1, msg.arg2);
								return;
							}
							
							sleep(1500);
							
						} else {
							break;
						}
					}


					int bb_position = dataManager.getSelectBB();
					bblist = dataManager.getBbLists().get(bb_position);
	
					
					Protocol.DVRPC dvrpc = new Protocol.DVRPC();

					dvrpc.getParam().setIpaddr(Globals.DEFAULT_IP_ADDRESS);
					dvrpc.getParam().setPort(Globals.DEFAULT_DVR_PORT);
					// The selected entry supplies the password; the user name is fixed.
					dvrpc.getParam().setUserid("admin");
					dvrpc.getParam().setPasswd( bblist.bbPassword);
					
					dataManager.setDvrPC(dvrpc);
					Protocol.DVRPC dvr = dataManager.getDvrPC();
					

					// Both sockets share the DVRPC object just stored in DataManager.
					dataManager.setManagerSocket(new ManagerSocket(dvr));
					dataManager.setStreamSocket(new StreamSocket(dvr));

					/*
					 * connect
					 */

					int ret = dataManager.getManagerSocket().connect(bblist);
					
					// Saved right after the control connect, whether it succeeded or not.
					dataManager.saveInstanceData(mContext);
					if (ret == 0) {

						int ret_stream = -1;

						ret_stream = dataManager.getStreamSocket().connect();
					
						if (ret == 0
								&& ret_stream == 0) {
							SendMessage(CONNECTION_RESULT_CONNECTED, 0);
							// After reporting success the thread pauses half a second before it
							// ends.
							sleep(500);

							return;
						}

						// In this branch ret is 0, so the mapping below always yields
						// CONNECTION_RESULT_FAIL and arg2 ends up as -ret_stream; for example,
						// ret_stream -3 gives arg2 3.
						msg.what = 0;
						
						if (ret == -2)
							msg.arg1 = CONNECTION_RESULT_PASS_FAIL;
						else if (ret == -30)
							msg.arg1 = CONNECTION_RESULT_MULTI_ACCESS;
						else if (ret == -50)
							msg.arg1 = CONNECT_FAIL;
						else if (ret == -80)
							msg.arg1 = CONNECTION_RESULT_LCD_TURNOFF;
						else
							msg.arg1 = CONNECTION_RESULT_FAIL;
						
						msg.arg2 = ret * -100;
						msg.arg2 += ret_stream * -1;
						SendMessage(msg.arg1, msg.arg2);

					} else {
						msg.what = 0;
						
						if (ret == -2)
							msg.arg1 = CONNECTION_RESULT_PASS_FAIL;
						else if (ret == -30)
							msg.arg1 = CONNECTION_RESULT_MULTI_ACCESS;
						else if (ret == -50)
							msg.arg1 = CONNECT_FAIL;
						else if (ret == -80)
							msg.arg1 = CONNECTION_RESULT_LCD_TURNOFF;
						else
							msg.arg1 = CONNECTION_RESULT_FAIL;
						// arg2 packs the control result as ret*-100 minus 1; for example, ret -2
						// gives arg1 CONNECTION_RESULT_PASS_FAIL and arg2 199.
						msg.arg2 = ret * -100;
						msg.arg2 = msg.arg2 - 1;
						SendMessage(msg.arg1, msg.arg2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = CONNECTION_RESULT_FAIL;
					SendMessage(msg.arg1, msg.arg2);
				}
			}
		}.start();

	}
	/**
	 * Like connectBB, but it only waits for the link without requesting a join, and runs the setup
	 * exchange over the control socket only.
	 */
	public void connectBB_getSetup() {

		new Thread() {
			public void run() {
				
			
				try {
					Message msg = new Message();
					int network_retry = 15;
				
					while (network_retry-- > 0) {
						
						if (!check_connect()) {
							
												
							if( network_retry == 1 ){
							
								msg.arg1 = 51;
								SendMessage(msg.arg1, msg.arg2);
								return;
							}
							
							sleep(1500);
							
						} else {
							break;
						}
					}

					int bb_position = dataManager.getSelectBB();
					bblist = dataManager.getBbLists().get(bb_position);

					Protocol.DVRPC dvrpc = new Protocol.DVRPC();
				
					dvrpc.getParam().setIpaddr(Globals.DEFAULT_IP_ADDRESS);
					dvrpc.getParam().setPort(Globals.DEFAULT_DVR_PORT);
					dvrpc.getParam().setUserid("admin");
					dvrpc.getParam().setPasswd( bblist.bbPassword);
					
					dataManager.setDvrPC(dvrpc);
			
					dataManager.setManagerSocket( new ManagerSocket(dvrpc));

					/*
					 * connect
					 */
					int ret_setup = dataManager.getManagerSocket().connectsetup(bblist);
					
					switch (ret_setup) {
					case 0:
						msg.arg1 = CONNECTION_RESULT_CONNECTED;
						break;
				
					case -1:
						msg.arg1 = 51;
						break;
					case -2:
						msg.arg1 = CONNECTION_RESULT_PASS_FAIL;
						break;
					case -30:
						msg.arg1 = CONNECTION_RESULT_MULTI_ACCESS;
						break;
					case -50:
						msg.arg1 = CONNECT_FAIL;
						break;
					case -80:
						msg.arg1 = CONNECTION_RESULT_LCD_TURNOFF;
						break;
					default:
						msg.arg1 = CONNECTION_RESULT_FAIL;
						break;
					}

					// The handler is told first; DataManager is saved afterwards.
					SendMessage(msg.arg1, msg.arg2);
					dataManager.saveInstanceData(mContext);
				} catch (Exception e) {
					e.printStackTrace();
					
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = CONNECTION_RESULT_FAIL;
					SendMessage(msg.arg1, msg.arg2);
				}
			}
		}.start();

	}
	/**
	 * Same wait as connectBB_getSetup, then a check exchange over a new control socket for the
	 * selected entry.
	 */
	public void connectBB_check() {

		new Thread() {
			public void run() {
				/*
				 * * check network is bb connected?
				 */
				try {
					Message msg = new Message();
					int network_retry = 15;

					while (network_retry-- > 0) {
						
						if (!check_connect()) {
														
							if( network_retry == 1 ){
							
								msg.arg1 = 51;
								SendMessage(msg.arg1, msg.arg2);
								return;
							}
							
							sleep(1500);
							
						} else {
							break;
						}
					}

					LOGS.i(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()
							+ "["+new Throwable().getStackTrace()[0].getLineNumber() +"] ");

					
					int bb_position = dataManager.getSelectBB();
					bblist = dataManager.getBbLists().get(bb_position);

					Protocol.DVRPC dvrpc = new Protocol.DVRPC();

					dvrpc.getParam().setIpaddr(Globals.DEFAULT_IP_ADDRESS);
					dvrpc.getParam().setPort(Globals.DEFAULT_DVR_PORT);
					dvrpc.getParam().setUserid("admin");
					dvrpc.getParam().setPasswd( bblist.bbPassword);
					
					dataManager.setDvrPC(dvrpc);
	
					dataManager.setManagerSocket( new ManagerSocket(dvrpc));

					/*
					 * connect
					 */
					int ret = dataManager.getManagerSocket().connectcheck(bblist);
					
					// There is no case for -1 here, so it falls to the default
					// CONNECTION_RESULT_FAIL.
					switch (ret) {
					case 0:
						msg.arg1 = CONNECTION_RESULT_CONNECTED;
						break;
					case -2:
						msg.arg1 = CONNECTION_RESULT_PASS_FAIL;
						break;
					case -30:
						msg.arg1 = CONNECTION_RESULT_MULTI_ACCESS;
						break;
					case -50:
						msg.arg1 = CONNECT_FAIL;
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
				
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = CONNECTION_RESULT_FAIL;
					SendMessage(msg.arg1, msg.arg2);
				}
			}
		}.start();

	}
	
	/**
	 * Uploads a firmware file to the device on a worker thread and reports FW_UPLOAD_SUCCESS,
	 * FW_UPLOAD_VERSION_FAIL or FW_UPLOAD_FAIL as arg1. It does not wait for or check the Wi-Fi
	 * link first.
	 */
	public void send_fw_file(final ArrayAdapters.BBListInfo info, final String _model, final String _fwprefix, 
			final String _fw_file_version, final String _fw_file_name) {

		new Thread() {
				public void run() {
					
					int ret = 0;
					try {
						Thread.sleep(500);
						Protocol.DVRPC dvrpc = new Protocol.DVRPC();
						Protocol.BBUPDATE mUpdate;
						
						// A missing or empty prefix makes the model name go into the update
						// request in its place.
						if( _fwprefix == null || _fwprefix.length() == 0 ) {						
							mUpdate = new Protocol.BBUPDATE( _fw_file_version,_fw_file_name, _model);
						}
						else {
							mUpdate = new Protocol.BBUPDATE( _fw_file_version,_fw_file_name, _fwprefix);
						}
						
						dvrpc.getParam().setIpaddr(Globals.DEFAULT_IP_ADDRESS);
						dvrpc.getParam().setPort(Globals.DEFAULT_DVR_PORT);

						dataManager.setDvrPC(dvrpc);
						dataManager.setManagerSocket( new ManagerSocket(dvrpc));						
						
						ret = dataManager.getManagerSocket().connectupdate(mUpdate,info);
						
						LOGS.v("test","update test = " + ret );
					
						// The socket is closed before the result is mapped, whatever connectupdate
						// returned.
						dataManager.getManagerSocket().disconnection();
						
						// Any non-negative result counts as success; -30 is the version failure,
						// and every other negative value is a general failure.
						if( ret >= 0 ) {
							ret = FW_UPLOAD_SUCCESS;
						} else {
							
							if( ret == -30) {
								ret = FW_UPLOAD_VERSION_FAIL;
							}
							else {
								ret = FW_UPLOAD_FAIL;
							}
							
						}
										
						
						if( ret != FW_UPLOAD_FAIL ) {
							// Unless the update failed, delete the firmware file and its .txt info
							StringBuffer sb = new StringBuffer(
									Globals.APP_GET_PATH);
							sb.append(_fw_file_name);
							
							File fwfile = new File(sb.toString());
							// append changes the buffer itself, so fwfile must be created first
							// with the bare path; the second file is that path plus ".txt".
							File fwfile_info = new File(sb.append(".txt").toString());

							if( fwfile.isFile())
								fwfile.delete();

							if(fwfile_info.isFile())
								fwfile_info.delete();
						}
						
						// The mapped upload code is sent as arg1 in place of a connection status.
						SendMessage(ret, 0);
						
					} catch (InterruptedException e) {
						e.printStackTrace();
						SendMessage(FW_UPLOAD_FAIL, 0);
					}
				}
	
			}.start();
	
	}
	
	/**
	 * Returns the list only while it is under 10 seconds old; for example, with update_time at
	 * 100000, a time of 109999 returns the list and 110000 returns null.
	 */
	public List<ScanResult> getWifiList(long sytemtime) {

		if( Math.abs(sytemtime - update_time) >= 10*1000) {
			return null;
		}

		return this.scanlist;
	}
	
	/**
	 * No freshness check; the result may also be a list that prepare_connect stored without
	 * stamping update_time.
	 */
	public List<ScanResult> getWifiList() {
		
		return this.scanlist;
	}
	public boolean foundSSID() {
		
		// Reports false for a zero-length target, whatever the flag says.
		if( SSID.length() > 0 ) {
			return Found_SSID;
		} else {
			return false;
		}
		
	}
	
	public void setEnable(boolean enable ) {
		mWifiManager.setWifiEnabled(enable);
	}

	
	/**
	 * Only arms the flag; the join happens at the next connectivity broadcast received while Wi-Fi
	 * is enabled.
	 */
	public void connect_oneshot() {
		try_connect_oneshot = true;
	}

	/**
	 * Disconnects, then removes every saved network whose SSID contains either of the two name
	 * prefixes in Globals, and saves the result.
	 */
	public void deleteWifiAll() {
		mWifiManager.disconnect();
		List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
		if( list == null ) {
			return;
		}
		
		for (WifiConfiguration i : list) {
			
			if( i.SSID == null )
				continue;
			
			if( i.SSID.contains(Globals.SSID_DEFINE) || i.SSID.contains(Globals.SSID_DEFINE_NEW)  ) {
				mWifiManager.removeNetwork(i.networkId);
			}
		}
		mWifiManager.saveConfiguration();
	}
	
	
	/**
	 * Returned unstripped, so it may carry the quotes the other methods remove.
	 */
	public String GetConnectedSSID() {
		WifiInfo wifiinfo =  mWifiManager.getConnectionInfo();

		return wifiinfo.getSSID();
	}
	/**
	 * Does nothing; the shared handler stays set.
	 */
	public void deleteHandler() {
		
	}
	


}
