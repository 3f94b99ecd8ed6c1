/*
 * Background Android service that, while Wi-Fi is on and the app's own process is not in the
 * foreground, polls every ten seconds on its own thread to reach a configured access point and
 * pull pending events from a device over a manager socket. When the phone is already on that
 * network, at most once per ten minutes it opens a fresh manager socket, requests the event
 * string, and posts any result to a handler that shows a notification. When the phone is not on
 * that network, the loop looks for the SSID in scan results and asks the Wi-Fi manager to join it.
 * The target SSID and the last fetch time are kept in private shared preferences so the ten-minute
 * gap carries over when the service is created again.
 */
package com.ixderia.geeview.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ixderia.geeview.DataManager;
import com.ixderia.geeview.Globals;
import com.ixderia.geeview.LOGS;
import com.ixderia.geeview.NotifyActivity;
import com.ixderia.geeview.R;
import com.ixderia.geeview.network.ManagerSocket;
import com.ixderia.geeview.network.Protocol;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class NotifyService extends Service implements Runnable{

    private final String CLASS_NAME = "NotifyService.class";
    private final String PREFERENCE_NAME = "NotifyServicePref";

    private WifiManager mWifiManager;
    private Context context = null;
    /**
     * Shared by every instance. onStartCommand replaces it, Conncect_EVENTNOTIFY creates it when
     * it is still null, and the polling loop stays idle while it holds a connected manager socket.
     */
    private static DataManager dataManager;

    /**
     * Receiver set up by create_conCheck_broadcast; the flag below records the registration so
     * delete_conCheck_broadcast unregisters it at most once.
     */
    protected BroadcastReceiver check = null;
    protected ConnectivityManager con = null;
    protected boolean conCheck_registered = false;
    protected List<ScanResult> Aplist;

    /**
     * Default timestamp in the same "yyyy-MM-dd HH:mm:ss" layout that getDate slices by fixed
     * offsets.
     */
    protected String LastEventTime = "1900-01-01 00:00:00";
    /**
     * Millisecond wall-clock times: LastCon is the last join attempt, LastTime the last event
     * fetch (restored from preferences), and LastScan starts at zero.
     */
    protected Long LastCon, LastTime, LastScan;

    /**
     * Loop flag for run(). It is set before the worker starts and cleared by onDestroy, after
     * which the loop ends at its next check, up to one ten-second sleep later.
     */
    protected boolean run_thread = false;
    /**
     * Poll counter, logged each cycle, wrapped back to zero after it passes 10000, and written to
     * preferences.
     */
    protected int count;
    protected NotifyServiceList list_ui = null;

    /**
     * Number of '@'-terminated events found by the last getLastEventStr call; the handler reads it
     * right after that call to decide whether to notify and to show it in brackets.
     */
    private static int event_count;
    private static boolean SLEEPMODE;
    private String SSID = null;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the service, and notifications are posted there rather than on the polling thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg == null) return;
            if(msg.getData() == null) return;

            String event_string = msg.getData().getString("event_message");
            // getLastEventStr also sets event_count, so it must run before the check below; a
            // message with no '@' gives null and zero and ends here without a notification.
            String last_event = getLastEventStr(event_string);

            if(event_count < 1 || last_event == null){return;}
            else LOGS.i(CLASS_NAME, "date : " + last_event + " count :" + event_count);
            Notification.Builder mBuilder;
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Example: for the string "A@B@" the text is the alarm prefix followed by "B[2]".
            mBuilder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.icon_48)
                    .setContentTitle(getText(R.string.app_name))
                    .setContentText(getText(R.string.NotifyService_alarm_text1) + last_event + "["+ event_count+"]")
                    .setSound(soundUri)
                    .setAutoCancel(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mBuilder.setSmallIcon(R.drawable.notify_icon_marshmallow);
            }
            Intent intent = new Intent(getApplicationContext(), NotifyActivity.class);
            intent.removeExtra(Globals.INTENT_NOTIFY_EVENT_NAME);
            intent.putExtra(Globals.INTENT_NOTIFY_EVENT_NAME, event_string);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LOGS.d(CLASS_NAME, "Intent EventString\n"+ event_string);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
            // notification replaces its extra with the latest event string.
            mBuilder.setContentIntent(PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            // A fixed notification ID makes every new alert replace the previous one instead of
            // stacking.
            manager.notify(Globals.NOTIFY_SERVICE_SYSTEM_ID, mBuilder.build());
        }
    };
    private final String APP_NAME = "com.ixderia.geeview";

    @Override
    public void onCreate(){
        // When the check reports a running instance, onCreate returns before super.onCreate and
        // before the worker thread starts, so this instance never polls.
        if(CheckServiceRunning(this)){
            LOGS.i(CLASS_NAME, "NotifyService is already running");
            return;
        }
        super.onCreate();
        LOGS.i(CLASS_NAME, "NotifyService Create");

        mWifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        con = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Must be set before the thread starts, because IsRunningApp and the handler read context.
        context = this;

        // Restores SSID and LastTime before the loop first reads them.
        getPreferences();

        run_thread = true;

        new Thread(this).start();
    }

    /**
     * SSID falls back to "empty" when nothing was saved. LastCon and LastScan start at zero on
     * each creation so the first join attempt is not held back, while LastTime is restored so the
     * ten-minute fetch gap spans restarts.
     */
    private void getPreferences() {
        SharedPreferences pref = this.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SSID = pref.getString("SSID", "empty");
        LastCon = 0L;
        LastScan = 0L;
        LastTime = pref.getLong("LastTime", 0);
    }

    /**
     * commit writes synchronously; this is called from the polling thread after a fetch returned
     * data.
     */
    private void savePreferences(){
        SharedPreferences pref = this.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("count", count);
        editor.putString("SSID", SSID);
        editor.putLong("LastTime", LastTime);
        editor.commit();
    }

    /**
     * Clears every key in this service's preference file, SSID and LastTime included.
     */
    private void removeAllPreferences() {
        SharedPreferences pref = this.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * The loop's idle test: true only when a manager socket exists and reports itself connected.
     */
    private boolean checkConnection(){
        if (dataManager != null &&
                dataManager.getManagerSocket() != null &&
                dataManager.getManagerSocket().isConnected()) return true;
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NetworkInfo GetNetworkInfo(int networkType) {
        NetworkInfo networkInfo;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            networkInfo = connectivityManager.getNetworkInfo(networkType);
        } else {
            networkInfo = connectivityManager.getActiveNetworkInfo();
            // the active network of another type means the one asked for is not connected
            if (networkInfo != null && networkInfo.getType() != networkType) networkInfo = null;
        }
        if (networkInfo != null) {
            if (networkInfo.getType() != networkType) LOGS.e(CLASS_NAME, "NetworkInfo getNetworkinfo failed " + networkInfo.toString());
            LOGS.i(CLASS_NAME, "NetworkInfo getNetworkinfo success");

        } else LOGS.e(CLASS_NAME, "NetworkInfo getNetworkinfo failed NULL");
        return networkInfo;
    }

    @Override
    public void run() {
        // Every path through one pass ends in a ten-second sleep, including after an exception.
        while (run_thread) {
            try {
                // The comparison sees the value before the increment, so once that value exceeds
                // 10000 the counter is reset and that pass logs 0.
                if(count++ > 10000) count = 0;
                LOGS.i(CLASS_NAME, ""+ count);
                // While another component keeps the device connection open, this cycle does
                // nothing but sleep.
                if (checkConnection()) {
                    LOGS.i(CLASS_NAME, "skip");
                    Thread.sleep(10000);
                    continue;
                }

                // Polling only happens with Wi-Fi on and the app not in the foreground; otherwise
                // the thread just sleeps.
                if (mWifiManager.isWifiEnabled() && !IsRunningApp()) {
                    LOGS.i(CLASS_NAME, "NotifyService Called" + count
                            + " Wifi : " + mWifiManager.getConnectionInfo().getSSID() + " / " + SSID);
                    LOGS.i(CLASS_NAME, mWifiManager.getConnectionInfo().toString());
                    LOGS.i(CLASS_NAME, "Current : " + System.currentTimeMillis() + " / " + LastTime);
                    // WifiInfo.getSSID usually returns the name wrapped in double quotes, so
                    // contains is used instead of equals. COMPLETED means association and
                    // authentication have finished.
                    if (mWifiManager.getConnectionInfo().getSSID().contains(SSID) &&
                            mWifiManager.getConnectionInfo().getSupplicantState() ==
                                    SupplicantState.COMPLETED) {
                        // Ten-minute gap (600000 ms) between fetches, measured from LastTime.
                        if(System.currentTimeMillis() - LastTime >= 1000 * 60 * 10) {
                            LOGS.w(CLASS_NAME, "Connect EVENT NOTIFY");

                            String tmp = Conncect_EVENTNOTIFY();
                            // LastTime advances whether or not the fetch returned anything, so an
                            // empty fetch also waits ten minutes, but only a non-null result is
                            // saved to preferences.
                            LastTime = System.currentTimeMillis();
                            // Saved entries are removed only if the app is still not in the
                            // foreground after the fetch.
                            if (!IsRunningApp()) deleteWifiAll();
                            if (tmp != null) {
                                savePreferences();

                                // The result goes through mHandler so the notification is built on
                                // the handler's thread.
                                final Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putString("event_message", tmp);
                                msg.setData(data);
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                    else {
                        // Joining is tried only when ten minutes have passed since the last fetch.
                        // LastTime does not change on this path, so once past that point it runs
                        // on every ten-second cycle until a fetch happens.
                        if(System.currentTimeMillis() - LastTime >= 1000 * 60 * 10) {
                            NetworkInfo wifiInfo = GetNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            if(wifiInfo == null || !wifiInfo.isConnected()) {
                                        // Uses the scan results the system last delivered; this
                                        // loop does not request a new scan.
                                        Aplist = mWifiManager.getScanResults();
                                        if (Aplist.size() != 0 && Aplist != null) {
                                            for (int j = 0; j < Aplist.size(); j++) {
                                                // Scan-result SSIDs carry no quotes, so a
                                                // case-insensitive equals is used here, unlike the
                                                // contains test above.
                                                if (Aplist.get(j).SSID.equalsIgnoreCase(SSID)) {
                                                    // Join attempts are spaced at least 1.5 s apart;
                                                    // with the ten-second sleep between passes this
                                                    // holds after the first attempt.
                                                    if (System.currentTimeMillis() - LastCon >= 1000 * 1.5) {
                                                        LOGS.w(CLASS_NAME, "CONNECT");
                                                        LastCon = System.currentTimeMillis();
                                                        connectWifi();
                                                    }
                                                    // Stops at the first matching access point whether
                                                    // or not a join was attempted.
                                                    break;
                                                } else if (j == Aplist.size() - 1)
                                                    LOGS.i(CLASS_NAME, "Failed to search");
                                            }
                                        }else if(System.currentTimeMillis() - LastScan == 1000 * 60);
                            }else LOGS.i(CLASS_NAME, "App Running");
                        }
                    }
                    Thread.sleep(10000);
                }else Thread.sleep(10000);
            } catch (Exception e) {
                LOGS.e(CLASS_NAME, e.toString());
                // Sleeping after an error keeps a repeating failure from spinning the loop; an
                // interrupt is ignored, so only run_thread ends it.
                try { Thread.sleep(10000); } catch (InterruptedException ie) {}
            }
        }
        LOGS.w(CLASS_NAME, "Thread Exit");
    }

    /**
     * Splits on '@' and returns the text between the last two marks, or from the start up to the
     * only mark. Anything after the final '@' is ignored. For "A@B@": the mark at 1 gives "A", the
     * search from 2 finds 3 and gives "B", and the search from 4 finds none, so it returns "B"
     * with event_count 2. With no '@' it returns null and sets event_count to 0.
     */
    private String getLastEventStr(String _string){
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        int pos = 0;
        String result = null;
        int count = 0;
        while(pos > -1) {
            // events are separated by '@'; the last complete one is kept
            int next = _string.indexOf("@", (count == 0 ? pos : pos + 1));
            LOGS.i(CLASS_NAME, "splitter pos : "+ next);
            if(next == -1) break;
            else result = _string.substring((count == 0 ? pos : pos + 1), next);
            count++;
            LOGS.i(CLASS_NAME, "split res  : "+ next + "\n" + result);
            pos = next;
        }
        LOGS.i(CLASS_NAME, "getLastEventStr : " + result);
        event_count = count;
        return result;
    }

    /**
     * Returns one more than the number of '@' marks, because the count also rises for the final
     * failed search: "A@B@" gives 3.
     */
    private int getEventCount(String _string){
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        int pos = 0;
        int count = 0;
        while(pos > -1) {
            pos = _string.indexOf("@", (count == 0 ? pos : pos + 1));
            count++;
        }
        return count;
    }

    /**
     * A null date falls back to the default in LastEventTime's layout. Offsets 0, 5, 8, 11, 14 and
     * 17 pick the fields of "yyyy-MM-dd HH:mm:ss", so a string laid out otherwise yields the wrong
     * fields or a NumberFormatException.
     */
    private GregorianCalendar getDate(String _date){
        if(_date == null) _date = "1900-01-01 00:00:00";
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        /* date Example = "2016-01-01 10:00:00";*/

        String _year = new String(Protocol.ByteUtil.divideByteArray(_date.getBytes(), 0, 4));
        String _month = new String(Protocol.ByteUtil.divideByteArray(_date.getBytes(), 5, 2));
        String _day = new String(Protocol.ByteUtil.divideByteArray(_date.getBytes(), 8, 2));
        String _hour = new String(Protocol.ByteUtil.divideByteArray(_date.getBytes(), 11, 2));
        String _minute = new String(Protocol.ByteUtil.divideByteArray(_date.getBytes(), 14, 2));
        String _second = new String(Protocol.ByteUtil.divideByteArray(_date.getBytes(), 17, 2));

        // GregorianCalendar takes a zero-based month, and the parsed month number is passed to it
        // unchanged.
        GregorianCalendar result_date = new GregorianCalendar(
                Integer.valueOf(_year).intValue(),
                Integer.valueOf(_month).intValue(),
                Integer.valueOf(_day).intValue(),
                Integer.valueOf(_hour).intValue(),
                Integer.valueOf(_minute).intValue(),
                Integer.valueOf(_second).intValue()
        );
        LOGS.i(CLASS_NAME, "CALENDAR check\n" + result_date.get(Calendar.YEAR) + result_date.get(Calendar.MONTH) +
                result_date.get(Calendar.DAY_OF_MONTH) + result_date.get(Calendar.HOUR_OF_DAY) +
                result_date.get(Calendar.MINUTE) + result_date.get(Calendar.SECOND));
        return result_date;
    }

    /**
     * Checks year, month, day, hour, minute and second in turn, and returns true as soon as a
     * field of Lastdate is greater than the same field of ConnectDate, or false if none is.
     */
    private boolean CompareDate(GregorianCalendar Lastdate, GregorianCalendar ConnectDate){
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        if(Lastdate.get(Calendar.YEAR) > ConnectDate.get(Calendar.YEAR)) return true;
        if(Lastdate.get(Calendar.MONTH) > ConnectDate.get(Calendar.MONTH)) return true;
        if(Lastdate.get(Calendar.DAY_OF_MONTH) > ConnectDate.get(Calendar.DAY_OF_MONTH)) return true;
        if(Lastdate.get(Calendar.HOUR_OF_DAY) > ConnectDate.get(Calendar.HOUR_OF_DAY)) return true;
        if(Lastdate.get(Calendar.MINUTE) > ConnectDate.get(Calendar.MINUTE)) return true;
        if(Lastdate.get(Calendar.SECOND) > ConnectDate.get(Calendar.SECOND)) return true;
        else return false;
    }

    private String Conncect_EVENTNOTIFY(){
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        String tmp = null;
        // Created with this service's context when onStartCommand has not supplied one.
        if(dataManager == null) {
            LOGS.w(CLASS_NAME, "Create DataManager");
            dataManager = DataManager.getInstance(context);
        }
        if(dataManager != null) {
            // Both existing sockets are closed first, so the new manager socket is the only
            // connection this method opens to the device.
            if(dataManager.getStreamSocket() != null){
                LOGS.w(CLASS_NAME, "DISCONNECT streamsocket");
                dataManager.getStreamSocket().disconnection();
            }
            if(dataManager.getManagerSocket() != null) {
                LOGS.w(CLASS_NAME, "DISCONNECT managesocket");
                dataManager.getManagerSocket().disconnection();
            }
            LOGS.w(CLASS_NAME, "create managesocket");
            // Connection parameters come from Globals defaults and a fixed login, and are stored
            // on dataManager as well as used for the new socket.
            Protocol.DVRPC dvrpc = new Protocol.DVRPC();
            dvrpc.getParam().setIpaddr(Globals.DEFAULT_IP_ADDRESS);
            dvrpc.getParam().setPort(Globals.DEFAULT_DVR_PORT);
            dvrpc.getParam().setUserid("admin");
            dvrpc.getParam().setPasswd("0000");

            dataManager.setDvrPC(dvrpc);
            dataManager.setManagerSocket(new ManagerSocket(dvrpc));
            // The result is whatever EVENT_NOTIFY returns. The socket is disconnected right after,
            // so no connection is held between polls.
            tmp = dataManager.getManagerSocket().EVENT_NOTIFY();
            dataManager.getManagerSocket().disconnection();
        }
        return tmp;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The bind intent carries the target SSID, which is stored and persisted at once.
        // Returning null gives binders no interface.
        setSSID(intent.getStringExtra("SSID"));
        LOGS.w(CLASS_NAME, "NotifyService onBind " + intent.getStringExtra("SSID"));
        return null;
    }

    @Override
    public void onDestroy() {
        LOGS.w(CLASS_NAME, "NotifyService Destroyed");
        // Only ends the loop; the thread may finish its current sleep first.
        run_thread = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOGS.i(CLASS_NAME, "NotifyService onStartCommand");
        // The returned 0 is START_STICKY_COMPATIBILITY. dataManager is replaced by the no-argument
        // getInstance result.
        dataManager = DataManager.getInstance();
        return 0;
    }

    @Override
    public boolean stopService(Intent name) {
        LOGS.w(CLASS_NAME, "NotifyService stopService");
        return super.stopService(name);
    }

    /**
     * Commits the SSID at once, so a newly created service picks it up in getPreferences.
     */
    public void setSSID(String ssid){
        SSID = ssid;
        SharedPreferences pref = this.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("SSID",SSID);
        editor.commit();
    }

    public static void StopService(){}

    /**
     * Walks all running services and returns true only when one reports a class name equal to the
     * literal "NotifyService".
     */
    private Boolean CheckServiceRunning(Context _context) {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        Boolean isServiceRunning = false;
        ActivityManager _ActivityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : _ActivityManager.getRunningServices(Integer.MAX_VALUE)) {
            if ("NotifyService".equals(service.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }
        LOGS.i(CLASS_NAME, "run? " + isServiceRunning);
        return isServiceRunning;
    }

    /**
     * Registers for connectivity broadcasts and sets conCheck_registered, so
     * delete_conCheck_broadcast can pair the unregister call.
     */
    protected void create_conCheck_broadcast() {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        conCheck_registered = true;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        check = new BroadcastReceiver() {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // Acts only once Wi-Fi is reported connected; the receiver keeps its own
                    // WifiManager for the SSID lookup.
                    NetworkInfo wifiInfo = GetNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wifiInfo != null && wifiInfo.isConnected()) {
                        if (!wifi.getConnectionInfo().getSSID().contains(dataManager.get_save_networkSSID())) {
                        }
                    }
                }
            }
        };
        LOGS.w(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "  + "register receiver");
        registerReceiver(check, filter);
    }

    protected void delete_conCheck_broadcast() {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so both
        // checks guard it. Clearing the flag makes a second call do nothing.
        if (check != null) {
            if(conCheck_registered == true) {
                conCheck_registered = false;
                unregisterReceiver(check);
            }
        }
    }

    /**
     * Finds the process named APP_NAME and returns true only when its importance is
     * IMPORTANCE_FOREGROUND; a missing or background process gives false.
     */
    public boolean IsRunningApp(){
        boolean running = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo rap : appList){
            if (rap.processName.equals(APP_NAME)) {
                if (rap.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    running = true;
                } else {
                    running = false;
                }
                break;
            }
        }
        LOGS.i(CLASS_NAME, "IS RUNNING APP? : " + running);
        return running;
    }

    /**
     * Builds a WPA/WPA2 personal config for SSID with the shared password, reuses a saved network
     * of the same name if one exists, and otherwise adds and saves it. It then enables that
     * network with disableOthers set so the device switches to it. Returns false when the
     * configured-network list is unavailable or adding fails, otherwise enableNetwork's result.
     */
    private boolean connectWifi() {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"" + SSID + "\"";   // Please note the quotes. String should contain ssid in quotes
        conf.status = WifiConfiguration.Status.DISABLED;
        conf.priority = 40;
        // RSN and WPA protocols and both CCMP and TKIP ciphers are allowed, so access points using
        // either WPA2 or WPA can match.
        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        conf.preSharedKey = "\"" + Globals.WIFI_PASSWORD + "\"";

        //if configure list already contains same network, network id will be same to "conf".

        List<WifiConfiguration> mWifiConfigurationList = mWifiManager.getConfiguredNetworks();   // Get existing configuration.
        if(mWifiConfigurationList == null) {
            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
            return false;
        }

        int netId = -1;
        boolean networkExists = false;
        for (WifiConfiguration mConfig : mWifiConfigurationList) {
            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " +mConfig.SSID +" / "+ mConfig.networkId);
            // Saved entries without an SSID are skipped.
            if(mConfig.SSID == null) continue;
            if (mConfig.SSID.equals(conf.SSID)) {
                netId = mConfig.networkId;
                networkExists = true;
                break;
            }else if(mConfig.SSID.replaceAll("\"", "").equals(conf.SSID)){
                netId = mConfig.networkId;
                networkExists = true;
                break;
            }
        }
        if(!networkExists) {
            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
            netId = mWifiManager.addNetwork(conf);     // Add network dynamically. This may create duplicate configuration(network).
            if(netId == -1) {
                LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "+ "~~~~~FAILED TO ADD NETWORK");
                return false;
            }else LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "+ netId);
            mWifiManager.saveConfiguration();
        }
        return mWifiManager.enableNetwork(netId, true);
    }

    /**
     * Removes every saved network whose SSID contains either Globals marker, then saves the list.
     * If the list is unavailable it returns without changing anything.
     */
    private void deleteWifiAll(){
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        List<WifiConfiguration> mWifiConfigurationList = wifiManager.getConfiguredNetworks();   // Get existing configuration.
        if(mWifiConfigurationList == null) {
            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] Failed delete Wifi!!");
            return;
        }

        for (WifiConfiguration mConfig : mWifiConfigurationList) {
            if(mConfig.SSID == null) continue;
            if(mConfig.SSID.contains(Globals.SSID_DEFINE) || mConfig.SSID.contains(Globals.SSID_DEFINE_NEW)) {
                LOGS.d(CLASS_NAME, "Delete Wifi " + mConfig.SSID);
                //Delete it
                wifiManager.removeNetwork(mConfig.networkId);
            }
        }
        //Save the configuration list
        wifiManager.saveConfiguration();
    }

    public static void SetSleepMode(boolean sleep) {
        SLEEPMODE = sleep;
    }
}
