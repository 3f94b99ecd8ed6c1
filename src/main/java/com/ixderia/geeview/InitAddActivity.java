/*
 * Connects to the device entry picked from DataManager over Wi-Fi and, once the device reports its
 * details, stores a rebuilt list entry and opens the next add screen. onCreate picks the entry,
 * starts the loading animation and a one-second poll on mCheckHandler. Each onResume runs
 * initManager, which gives mThreadHandler to the WifiApManager singleton and starts its connect
 * thread. Progress codes from that manager and from the poll all land in mThreadHandler, which
 * moves the percentage text, asks the device for its info and, on a failure code, offers a retry
 * that restarts the cycle. All handlers and dialog callbacks are created on the main thread, so
 * the flags and counters they share are only touched there.
 */
package com.ixderia.geeview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderia.geeview.network.NetworkManager;
import com.ixderia.geeview.network.Protocol;
import com.ixderia.geeview.network.WifiApManager;
import com.ixderia.geeview.service.LocationChecker;

import java.util.List;

/**
 * Implements Globals and Connect_state so the progress codes switched on in mThreadHandler, such
 * as CONNECTION_AP_FOUND or CONNECT_TIMEOVER, can be used unqualified.
 */
public class InitAddActivity extends Activity implements Globals, Connect_state {
    private final String CLASS_NAME = "InitAddActivity.class";
    private final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    private WifiApManager wifiApManager = null;
    private NetworkManager networkManager = null;

    private BroadcastReceiver receiver = null;

    private Context context;
    private GeeviewProgressDialog loadingDialog;
    private Handler loadingHandler;
    private GeeviewDialog Gdialog;

    private Handler mThreadHandler;
    private Handler mCheckHandler;

    private ImageView img;
    private AnimationDrawable frameAni;
    private TextView loading_text;
    private TextView percentage_text;
    /**
     * Rough progress stage written by mThreadHandler; the failure branch reads it (more than 8
     * forces the notice path), and 20 is stored just before finishing.
     */
    private int loading_count;
    /**
     * Counts absorbed search or not-found reports; it is reset to 0 in onCreate and by the retry
     * button.
     */
    private int searching_count;
    /**
     * Guards the single connectBB_getInfo request per connection attempt; initManager and the
     * retry button set it back to true.
     */
    private boolean try_connect_bb = true;
    /**
     * Has the same default as the other flags but is not read in this class.
     */
    private boolean try_direct_once = true;
    /**
     * True when started with the "EX" extra; onCreate then reads the entry at the selected index
     * instead of taking the last one.
     */
    private boolean ex_version = false;
    private DataManager dataManager = DataManager.getInstance();
    /**
     * The device entry being connected; its SSID drives setSSID and the scan match, and its name
     * and serial seed the rebuilt entry.
     */
    private ArrayAdapters.BBListInfo bblist;
    private int changepwd;
    private Protocol.VERSION_INFO version;
    private String fwprefix;
    private boolean support_event_service;
    private boolean support_adas;
    /**
     * Number of times the retry button was pressed; every fourth one, together with noticeType,
     * opens Notice1Activity.
     */
    private int deleteWifi_count;
    // Lets mCheckHandler post the code 100 step; create_handler and the retry button arm it.
    private boolean retry;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        super.onCreate(savedInstanceState);
        // setStatusBarColor only exists from Lollipop on, so older releases keep their default
        // status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(Color.BLACK);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to run before setContentView, otherwise the platform throws
        // when the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.initactivity);

        ex_version = getIntent().getBooleanExtra("EX", false);
        if (ex_version)
        {
            // In EX mode the entry stays in the list; if the selected index does not exist, get
            // throws and the first entry is used instead.
            int indexEx = dataManager.getSelectBB();
            try{
                bblist = dataManager.getBbLists().get(indexEx);
            }catch(Exception e){
                bblist = dataManager.getBbLists().get(0);
            }
        }else if (savedInstanceState != null) {
            // A recreated screen takes its entry from the saved state; the list no longer holds it.
            bblist = (ArrayAdapters.BBListInfo) savedInstanceState.getSerializable("bblist");
        }else {
            try{
                bblist = dataManager.getBbLists().get(dataManager.getBbLists().size() - 1);
            }catch(Exception e){
                bblist = dataManager.getBbLists().get(0);
            }
            dataManager.getBbLists().remove(dataManager.getBbLists().size() - 1);
        }
        // Defaults that the CONNECTION_RESULT_LIST_CONNECTED case replaces with the values the
        // device reports.
        changepwd = 1;
        fwprefix = null;
        support_event_service = false;
        support_adas = false;
        deleteWifi_count = 0;

        networkManager = NetworkManager.getInstance();
        context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        img = (ImageView) findViewById(R.id.Loading_Image);
        // The frame animation is read back from the view's background after it is set, so the cast
        // to AnimationDrawable relies on loading_anim2 being an animation list.
        img.setBackgroundResource(R.drawable.loading_anim2);
        frameAni = (AnimationDrawable) img.getBackground();
        frameAni.start();


        loading_text = (TextView) findViewById(R.id.Init_LoadingText);
        percentage_text = (TextView) findViewById(R.id.Init_LoadingText2);
        percentage_text.setText("0%");
        loading_text.setText(getText(R.string.initactivity_wifi_searching));
        loading_count = 0;

        // Wi-Fi is switched on here, early, so it has had time to start before initManager asks
        // the manager to connect.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        searching_count = 0;
        // Builds both handlers before the first poll message is sent, because mCheckHandler posts
        // into mThreadHandler.
        create_handler();
        mCheckHandler.sendEmptyMessage(0);
    }

    /**
     * Can run again, so any old handler first loses its queued messages; without that an old
     * delayed poll would keep firing and start a second polling chain next to the new one.
     */
    public void create_handler() {
        if (mCheckHandler != null){
            mCheckHandler.removeCallbacksAndMessages(null);
            mCheckHandler = null;
        }
        retry = true;
        mCheckHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Before initManager has run wifiApManager is null, so the tick only reschedules
                // itself; once the manager reports a link, one delayed connected code is sent and
                // the chain stops until retry is set again.
                if (wifiApManager != null) {
                    LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                    if (wifiApManager.check_connect()) {
                        if (retry) {
                            Message message = mThreadHandler.obtainMessage();
                            LOGS.w(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] gogogogogogogogogogogogogogoggoo");
                            message.arg1 = CONNECTION_RESULT_CONNECTED;
                            mThreadHandler.sendMessageDelayed(message, 1000);
                            retry = false;
                        }
                    }
                }
                if (retry){
                    mCheckHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        };
        if (mThreadHandler != null) {
            mThreadHandler.removeCallbacksAndMessages(null);
            mThreadHandler = null;
        }
        // Receives the codes posted by the manager (see initManager) and by the poll; arg1 selects
        // the step and loading_count records how far the attempt got.
        mThreadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "loading : " + loading_count + " msg : " + msg.arg1);
                // Delayed codes can still arrive after finish(); returning here keeps them from
                // changing views or opening dialogs on a closing screen.
                if (((Activity) context).isFinishing()) {
                    return;
                }
                switch (msg.arg1) {
                    case CONNECT_NEED_RETRY:
                    case CONNECTION_AP_SERACHING:
                    case CONNECTION_AP_NOT_FOUND:
                        // scan retry; after six attempts the search is reported as failed (51)
                        if (msg.arg1 == CONNECTION_AP_SERACHING) {
                            loading_text.setText(getText(R.string.initactivity_wifi_searching));
                        } else if (msg.arg1 == CONNECTION_AP_NOT_FOUND) {
                            loading_text.setText(getText(R.string.initactivity_wifi_notfound));
                        } else {
                            loading_text.setText(getText(R.string.initactivity_wifi_searching));
                        }
                        LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] retry" + searching_count);
                        percentage_text.setText("20%");
                        loading_count = 3;
                        // Trace: searching_count 0 through 5 is increased and the message is
                        // dropped; the seventh such report, with the count at 6, falls through,
                        // stops the connect thread and queues code 51.
                        if (searching_count < 6) {
                            searching_count++;
                            return;
                        }
                        loading_count = 3;
                        connect_wifi(false);
                        LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                        Message retryMessage = mThreadHandler.obtainMessage();
                        retryMessage.arg1 = 51;
                        mThreadHandler.sendMessage(retryMessage);
                        return;
                    // The network was seen in a scan, so the manager is told to join it; without a
                    // manager the step only logs.
                    case CONNECTION_AP_FOUND:
                        loading_text.setText(getText(R.string.initactivity_wifi_found));
                        percentage_text.setText("30%");
                        if (wifiApManager != null) {
                            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                            wifiApManager.connectWifi();
                        } else {
                            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                        }
                        loading_count = 5;
                        break;
                    case CONNECTION_AP_SUCCESS:
                        percentage_text.setText("50%");
                        loading_count = 8;
                        break;
                    case CONNECTION_RESULT_CONNECTED:
                    case CONNECTION_AP_CONNECTED:
                        percentage_text.setText("70%");
                        loading_count = 7;
                        LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                        Protocol.BBSEARCHLIST s = new Protocol.BBSEARCHLIST();
                        // The Wi-Fi connect thread is stopped before the device request, since the
                        // link already exists.
                        connect_wifi(false);
                        // Both 100 (poll) and 114 (connect thread) arrive for one connection; only
                        // the first makes the request, so two never share the socket.
                        if (try_connect_bb) {
                            wifiApManager.connectBB_getInfo(s);
                            try_connect_bb = false;
                        }
                        break;
                    // Only one button is offered and it finishes the screen; no retry is possible
                    // from this code.
                    case CONNECTION_RESULT_ANOTHER_USER:
                        percentage_text.setText("90%");
                        connect_wifi(false);
                        Gdialog = new GeeviewDialog(context, 1, new GeeviewDialog.onClickCustomButton() {
                            @Override
                            public void onClickButton(int which) {
                                switch (which) {
                                    case 1:
                                        loading_count = 20;
                                        finish();
                                        break;
                                }
                            }
                        });
                        Gdialog.set_title((String) getText(R.string.Init_Fail_Title));
                        Gdialog.set_message((String) getText(R.string.Init_Fail_AnotherUser));
                        Gdialog.setCancelable(false);
                        Gdialog.set_btn1_name((String) getText(R.string.Backup_OK));
                        Gdialog.show();
                        break;
                    case CONNECTION_RESULT_LIST_CONNECTED:
                        loading_text.setText(getText(R.string.initactivity_connectBB));
                        percentage_text.setText("100%");
                        loading_count = 10;

                        // This code carries the device's reply as a Protocol.BBSEARCHLIST in
                        // msg.obj; its fields replace the defaults set in onCreate.
                        Protocol.BBSEARCHLIST nowbb = (Protocol.BBSEARCHLIST) msg.obj;
                        changepwd = nowbb.getChangepwd();
                        version = nowbb.getVersion();
                        fwprefix = nowbb.getFWPreFix();
                        support_event_service = nowbb.getSupportEventService();
                        support_adas = nowbb.isSupport_adas();

                        // A reported language of 0 is accepted only when the phone locale string
                        // equals "ko_KR" (case ignored); any other locale gets a dialog that
                        // finishes the screen without storing an entry.
                        if (nowbb.getLanguage() == 0){
                            String lang = getResources().getConfiguration().locale.toString();
                            if (lang.equalsIgnoreCase("ko_KR")){
                                LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                            }else{
                                LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                                Gdialog = new GeeviewDialog(context, 1, new GeeviewDialog.onClickCustomButton() {
                                    @Override
                                    public void onClickButton(int which) {
                                        switch (which) {
                                            case 1:
                                                Gdialog.dismiss();
                                                finish();
                                                break;
                                        }
                                    }
                                });
                                Gdialog.set_title((String) getText(R.string.Locale_limit_title));
                                Gdialog.set_message((String) getText(R.string.Locale_limit_msg));
                                Gdialog.setCancelable(false);
                                Gdialog.set_btn1_name((String) getText(R.string.Check_FW_OK));
                                Gdialog.show();
                                return;
                            }
                        }

                        LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                        // The new entry keeps the name, serial and SSID of the entry picked in
                        // onCreate and takes password, version, firmware prefix and feature flags
                        // from the reply.
                        ArrayAdapters.BBListInfo bb = new ArrayAdapters.BBListInfo(bblist.bbName, bblist.bbSerial, "tibet", 0, false, bblist.bbSSID, changepwd, version, fwprefix, 1, support_event_service, nowbb.getLanguage(),support_adas,nowbb.isSupport_nightvision(),nowbb.isSupport_mirror());

                        if (dataManager.getBbLists().size() > 0) {
                            int i = 0;
                            for (i = 0; i < dataManager.getBbLists().size(); i++) {
                                if (bblist.bbSSID.equals(dataManager.getBbLists().get(i).bbSSID)) {
                                    break;
                                }
                            }
                        }
                        dataManager.getBbLists().add(bb);
                        // compVersion returns true for a reported version at or above this one,
                        // which opens ButtonAddActivity; older firmware goes to AddActivity.
                        Protocol.VERSION_INFO standard = new Protocol.VERSION_INFO(1,2,0,0);
                        if (compVersion(version, standard)) {
                            Intent intent = new Intent(context, ButtonAddActivity.class);
                            intent.putExtra("EX",false);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(context, AddActivity.class));
                        }
                        // The screen closes once the next activity is started; finish() then also
                        // closes both DataManager sockets.
                        loading_count = 20;
                        finish();
                        break;
                    case 51:
                    case CONNECT_TIMEOVER:
                    case CONNECTION_RESULT_NOT_REGISTERMODE:
                    case CONNECTION_RESULT_MULTI_ACCESS:
                    case CONNECTION_RESULT_LCD_TURNOFF:
                        // connection failed: ask the user whether to retry
                        loading_text.setText(getText(R.string.initactivity_connectBB));
                        percentage_text.setText("90%");
                        // For the register-mode and LCD codes, noticeType comes only from
                        // loading_count being above 8; the scan branch below resets it and sets it
                        // again on every path.
                        boolean noticeType = false;
                        String message;
                        if (loading_count > 8){
                            noticeType = true;
                        }else {
                            message = getResources().getString(R.string.Init_Fail_Msg_Wifi);
                        }

                        if (msg.arg1 == CONNECTION_RESULT_NOT_REGISTERMODE){
                            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                            message = getResources().getString(R.string.Init_Fail_Msg_NewPushButton);
                        }else if (msg.arg1 == CONNECTION_RESULT_LCD_TURNOFF){
                            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                            message = getResources().getString(R.string.LCD_Turnoff);
                        } else {
                            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + msg.arg1);
                            boolean found = false;
                            noticeType = false;
                            message = getResources().getString(R.string.Init_Fail_Msg_Unknown);
                            // The scan is searched with contains, so a stored SSID "ABC" also
                            // matches a scanned "ABC_5G"; a match keeps the unknown-failure text,
                            // while no match or no list switches to the not-found text.
                            List<ScanResult> mResult = wifiApManager.getWifiList();
                            if (mResult != null){
                                for(int i=0;i<mResult.size();i++){
                                    ScanResult result = mResult.get(i);
                                    if (result != null && result.SSID.contains(bblist.getBbSSID())) {
                                        LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "Found SSID");
                                        found = true;
                                        noticeType = true;
                                        break;
                                    }
                                }
                                if (found == false) {
                                    LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + mResult.size() + " / " + wifiApManager.foundSSID());
                                    message = getResources().getString(R.string.initactivity_wifi_notfound);
                                    noticeType = true;
                                }
                            }else{
                                LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                                message = getResources().getString(R.string.initactivity_wifi_notfound);
                                noticeType = true;
                            }
                        }

                        // Stops the connect thread and closes any dialog that is still open, so
                        // repeated failures show one dialog rather than a stack.
                        connect_wifi(false);
                        if (Gdialog!=null) {
                            if (Gdialog.isShowing ()) Gdialog.dismiss();
                        }
                        Gdialog = new GeeviewDialog(context, 2, new GeeviewDialog.onClickCustomButton() {
                            @Override
                            public void onClickButton(int which) {
                                switch (which) {
                                    // Button 1 gives up and closes the screen; button 2 clears
                                    // saved networks and runs the whole attempt again from 0%.
                                    case 1:
                                        loading_count = 20;
                                        finish();
                                        break;
                                    case 2:
                                        loading_count = 0;
                                        searching_count = 0;
                                        deleteWifi_count ++;
                                        if(wifiApManager != null){
                                            wifiApManager.deleteWifiAll();
                                        }
                                        percentage_text.setText("0%");
                                        // retry must be set before the poll message, otherwise the
                                        // first tick would not reschedule itself and the connected
                                        // code could never be posted.
                                        retry = true;
                                        mCheckHandler.sendEmptyMessage(0);
                                        try_connect_bb = true;
                                        connect_wifi (true);
                                        // From Android 6 on, Wi-Fi scan results need location
                                        // turned on, so the user is prompted when it is off.
                                        if (Build.VERSION.SDK_INT >= 23)
                                        {
                                            if ( !LocationChecker.enableCheck(context) ) {
                                                LocationChecker.ShowPopup(context);
                                            }
                                        }
                                        break;
                                }
                            }
                        });
                        Gdialog.set_title ((String) getText(R.string.Init_Fail_Title));
                        Gdialog.set_message (message);
                        Gdialog.setCancelable(false);
                        Gdialog.set_btn1_name((String) getText(R.string.Init_Fail_No));
                        Gdialog.set_btn2_name((String) getText(R.string.Init_Fail_Yes));
                        Gdialog.show();
                        // Trace: after the fourth retry press deleteWifi_count is 4, so the next
                        // failure that sets noticeType also opens Notice1Activity; the eighth
                        // press does the same again.
                        if (noticeType == true){
                            if ((deleteWifi_count%4 == 0) && (deleteWifi_count != 0)){
                                startActivity(new Intent(context, Notice1Activity.class));
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
        };
    }
    /**
     * Clears queued messages on both handlers but keeps the objects, so a delayed poll or progress
     * code cannot run after onDestroy.
     */
    public void destroy_Handler() {
        if (mCheckHandler != null) {
            mCheckHandler.removeCallbacksAndMessages(null);
        }
        if (mThreadHandler != null) {
            mThreadHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Called from every onResume. The no-argument getInstance may return null, in which case the
     * context form creates the manager. The receiver is registered on each call because onStop and
     * finish unregister it and set it to null. Handing mThreadHandler to the manager routes its
     * progress codes into this screen.
     */
    protected void initManager() {
        if (wifiApManager == null) {
            wifiApManager = WifiApManager.getInstance();
        }

        if (wifiApManager == null) {
            wifiApManager = WifiApManager.getInstance(context);
        }
        if (wifiApManager != null) {
            if (bblist.getBbSSID() != null) {
                wifiApManager.setSSID(bblist.getBbSSID());

                LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
            }
        }

        if (wifiApManager != null) {
            if (receiver == null) {
                receiver = wifiApManager.create_ap_receiver();
            }
            registerReceiver(receiver, wifiApManager.create_intent());
            if (mThreadHandler == null) {
                create_handler();
            }
            LOGS.w(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

            wifiApManager.ChangeMessageHandler(mThreadHandler);
            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        }
        // Every resume allows one new device request and restarts the connect thread with the
        // current SSID.
        try_connect_bb = true;

        connect_wifi(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the chosen entry across recreation, because the fresh-start path in onCreate has
        // already removed it from the list.
        outState.putSerializable("bblist", bblist);
    }

    @Override
    protected void onRestart() {
        LOGS.i(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        super.onRestart();
        // Restarts the poll after the screen comes back; if retry is already false, only one check
        // runs and nothing is rescheduled.
        mCheckHandler.sendEmptyMessage(0);
        if (Build.VERSION.SDK_INT >= 23)
        {
            if ( !LocationChecker.enableCheck(context) ) {
                LocationChecker.ShowPopup(context);
            }
        }
    }

    @Override
    protected void onResume() {
        LOGS.i(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");

        super.onResume();
        initManager();
        if (Build.VERSION.SDK_INT >= 23)
        {
            if ( !LocationChecker.enableCheck(context) ) {
                LocationChecker.ShowPopup(context);
            }
        }
    }

    @Override
    protected void onDestroy() {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        super.onDestroy();

        // The receiver may already have been unregistered by onStop or finish; the null check
        // avoids a second unregister, which Android rejects with IllegalArgumentException.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
            if (wifiApManager != null){
                wifiApManager.deleteHandler();
            }
        }
        destroy_Handler();

        LocationChecker.DismissPopup();
        frameAni.stop();
        connect_wifi(false);
    }

    @Override
    protected void onPause() {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        super.onPause();
        // Dismisses the progress dialog when leaving the screen so its window is not left attached
        // to a paused activity.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    protected void onStop() {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        super.onStop();
        // Stops the connect thread and drops the receiver while the screen is not visible;
        // onResume later sets both up again through initManager.
        connect_wifi(false);
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
            if (wifiApManager != null){
                wifiApManager.deleteHandler();
            }
        }
    }

    /**
     * true starts a new manager thread, sets the SSID of bblist and joins it; false only stops the
     * thread. Both do nothing before initManager has set the manager.
     */
    private void connect_wifi(boolean connect) {
        if (connect) {
            if (wifiApManager != null) {
                LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                wifiApManager.create_Thread();
                wifiApManager.setSSID(bblist.getBbSSID());
                wifiApManager.connectWifi();
            }
        } else {
            if (wifiApManager != null) {
                LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                wifiApManager.stop_THread();
            }
        }
    }
    @Override
    public void finish() {
        loading_count = 20;
        if (dataManager.getManagerSocket()!=null) {
            LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
            dataManager.getManagerSocket().disconnection();
        }
        if (dataManager.getStreamSocket()!=null) {
            LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
            dataManager.getStreamSocket().disconnection();
        }
        super.finish();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
            if (wifiApManager != null){
                wifiApManager.deleteHandler();
            }
        }
    }

    /**
     * Builds a non-cancelable progress dialog whose handler cancels it when a LOADING_END code
     * arrives.
     */
    private void initLoding() {
        loadingDialog = new GeeviewProgressDialog(context);
        loadingDialog.set_message((String) getText(R.string.Init_Cancel));
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        loadingDialog.setCancelable(false);
        loadingDialog.show();


        loadingHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.arg1) {
                    case LOADING_END:
                        loadingDialog.cancel();
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Compares major, then minor, then patch, and returns true when A is greater than or equal to
     * B on those three fields. Example: 1.3.0 against 1.2.0 gives true through the minor check,
     * 1.2.0 against 1.2.0 gives true through the equality line, and 1.1.9 gives false.
     */
    public boolean compVersion(Protocol.VERSION_INFO A, Protocol.VERSION_INFO B){
        boolean Acomp = false;
        if(A.getMajor() > B.getMajor()) Acomp = true;
        else if(A.getMajor() == B.getMajor() && A.getMinor() > B.getMinor()) Acomp = true;
        else if(A.getMajor() == B.getMajor() && A.getMinor() == B.getMinor() && A.getPatch() > B.getPatch()) Acomp = true;
        else if(A.getMajor() == B.getMajor() && A.getMinor() == B.getMinor() && A.getPatch() == B.getPatch()) Acomp = true;
        return Acomp;
    }
}
