/*
 * Shows a loading screen while the phone joins the selected device's Wi‑Fi network and logs into
 * it, then opens the live player or the playback list. onCreate turns Wi‑Fi on, starts a scan and
 * builds the handlers. onResume calls initManager, which points the shared WifiApManager at the
 * selected SSID, registers its broadcast receiver and hands it mThreadHandler, so each connection
 * stage arrives as a status code in msg.arg1. mThreadHandler moves the percentage text through the
 * stages and keeps progress in loading_count and searching_count. On failure it stops the
 * connection thread and shows a quit-or-retry dialog; onStop, onDestroy and finish unregister the
 * receiver and stop the thread again.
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
import com.ixderia.geeview.network.WifiApManager;
import com.ixderia.geeview.service.LocationChecker;

import java.util.List;
import java.util.Locale;

/**
 * The status codes switched on in mThreadHandler are not declared here and come from the two
 * implemented interfaces, so they are used unqualified.
 */
public class InitActivity extends Activity implements Globals, Connect_state {
    /**
     * Tag passed to every LOGS call in this class.
     */
    private final String CLASS_NAME = "InitActivity.class";

    private Context context;

    /**
     * Selected device entry: its SSID is the target network and is matched against scan results on
     * timeout, and its language value gates the locale check after login.
     */
    private ArrayAdapters.BBListInfo bblist;
    // 초기화 과정 타케스트
    private TextView loading_text;
    private TextView percentage_text;
    private ImageView img;
    // 로딩 과정 에니메이션
    private AnimationDrawable frameAni;
    private GeeviewDialog Gdialog;
    /**
     * Counts retries chosen in the failure dialog; every fourth retry turns a hard failure
     * (errorlevel 1) into an extra guide screen.
     */
    private int deleteWifi_count;
    /**
     * Progress marker read by the failure branch: 3 while searching, 5 after the AP is found, 8
     * once the AP is joined, 20 when finishing. Any value below 7 means the Wi‑Fi stage was not
     * completed.
     */
    private int loading_count;
    /**
     * Number of searching or not-found reports in the current attempt; capped at 8 before the
     * attempt is failed.
     */
    private int searching_count;

    private boolean quit_limit_thread;
    private GeeviewProgressDialog loadingDialog;
    private Handler loadingHandler;

    private boolean connect_run;
    private boolean scan_once;
    /**
     * Last login failure code, written only by the CONNECTION_RESULT_PASS_FAIL and
     * CONNECTION_RESULT_FAIL cases, and used to pick the failure text.
     */
    private int login_fail_state;
    WifiManager wifiMgr;

    private DataManager dataManager;
    private WifiApManager wifiApManager;
    private NetworkManager networkManager;
    private BroadcastReceiver receiver;
    /**
     * Lets connectBB run once per Wi‑Fi connection, since CONNECTION_AP_CONNECTED can arrive more
     * than once; set back to true before each new attempt and after a login failure.
     */
    private boolean try_connect_bb;
    /**
     * Chooses where a successful connection leads: the playback list when true, the live player
     * otherwise.
     */
    private boolean notify_mode;

    /**
     * The DataManager singleton is fetched at construction, so it is available before onCreate
     * reads the selected device from it.
     */
    public InitActivity() {
        dataManager = DataManager.getInstance();
        quit_limit_thread = false;
        wifiApManager = null;
        networkManager = null;
        receiver = null;
        try_connect_bb = true;
        notify_mode = false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Logs the current method name and line number, taken from a fresh Throwable's stack
        // trace.
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()
                + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");

        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop on, hence the SDK check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.initactivity);

        // WIFI 등록실패시 삭제 count
        deleteWifi_count = 0;

        context = this;

        networkManager = NetworkManager.getInstance();

        // If the saved index lookup throws, for example an index past the end of the list, the
        // first entry is used; that fallback still needs at least one entry.
        int selectBB = dataManager.getSelectBB();
        try{
            bblist = dataManager.getBbLists().get(selectBB);
        }catch (Exception e){
            bblist = dataManager.getBbLists().get(0);
        }

        notify_mode = dataManager.getNotifyMode();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        img = (ImageView) this.findViewById(R.id.Loading_Image);
        img.setBackgroundResource(R.drawable.loading_anim2);
        // The background resource is an animation list, so it is cast to AnimationDrawable and
        // started at once.
        frameAni = (AnimationDrawable) img.getBackground();
        frameAni.start();

        loading_text = (TextView) findViewById(R.id.Init_LoadingText);
        percentage_text = (TextView) findViewById(R.id.Init_LoadingText2);
        percentage_text.setText("0%");
        loading_text.setText(getText(R.string.initactivity_wifi_searching));

        // The application context is used to get the WifiManager, and Wi‑Fi is switched on before
        // requesting a scan.
        wifiMgr = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr.isWifiEnabled() == false) {
            wifiMgr.setWifiEnabled(true);
        }
        wifiMgr.startScan();
        // loading count
        loading_count = 0;
        searching_count = 0;

        // Handler  생성
        create_Handler();
    }

    /**
     * Polls WifiApManager once a second and, on the first check that reports a connection, posts
     * CONNECTION_RESULT_CONNECTED to mThreadHandler.
     */
    private Handler mCheckHandler;

    /**
     * Receives the connection status codes in arg1, both from WifiApManager and from this class
     * when it reposts a failure.
     */
    private Handler mThreadHandler;

    /**
     * Each handler is built only when its field is null, so repeated calls keep the same instances
     * and any messages already queued to them. Both are created with the no-argument constructor
     * and so run on the thread that calls this method, here the main thread.
     */
    public void create_Handler() {
        if (mCheckHandler == null) {
            mCheckHandler = new Handler() {
                // Belongs to this handler instance: once the success message is posted it turns
                // false, which both blocks a second post and stops the polling.
                boolean retry = true;

                @Override
                public void handleMessage(android.os.Message msg) {
                    if (wifiApManager != null && wifiApManager.check_connect() == true) {
                        if (retry == true) {
                            android.os.Message msg1 = mThreadHandler.obtainMessage();
                            LOGS.w(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "gogogogogogogogogogogogogogoggoo");
                            msg1.arg1 = CONNECTION_RESULT_CONNECTED;
                            mThreadHandler.sendMessageDelayed(msg1, 500);
                            retry = false;
                        }
                    }

                    // Reposts itself every 1000 ms until a connection has been seen.
                    if (retry == true) {
                        mCheckHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            };
        }

        if (mThreadHandler == null) {
            mThreadHandler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    // Messages that arrive after finish has been called are dropped, so no dialog
                    // or activity is opened from a closing screen.
                    if (((Activity) context).isFinishing() == true) {
                        return;
                    }

                    switch (msg.arg1) {
                        // Code 51 is posted internally by the search-limit and login-failure
                        // paths, so all of these cases share one failure dialog.
                        case 51:
                        case CONNECT_TIMEOVER:
                        case CONNECTION_RESULT_MULTI_ACCESS:
                        case CONNECTION_RESULT_LCD_TURNOFF:
                            loading_text.setText(getText(R.string.initactivity_connectBB));
                            int temp_count = loading_count;
                            percentage_text.setText("0%");
                            String msgs;
                            int errorlevel = 0;
                            // The message is chosen in order. For example, a timeout right after
                            // CONNECTION_AP_FOUND has loading_count 5, so the Wi‑Fi failure text
                            // is shown with errorlevel 1. Only the Wi‑Fi, login-fail and unknown
                            // cases set errorlevel 1, which counts toward the guide screen.
                            if (loading_count < 7) {
                                msgs = getResources().getString(R.string.Init_Fail_Msg_Wifi);
                                errorlevel = 1;
                            } else if (login_fail_state == CONNECTION_RESULT_FAIL) {
                                percentage_text.setText("60%");
                                msgs = getResources().getString(R.string.Init_Fail_Msg_LoginFail);
                                errorlevel = 1;
                            } else if (msg.arg1 == CONNECTION_RESULT_MULTI_ACCESS) {
                                percentage_text.setText("90%");
                                msgs = getResources().getString(R.string.Init_Fail_Msg_MultiAccess);
                            } else if (login_fail_state == CONNECTION_RESULT_PASS_FAIL) {
                                percentage_text.setText("90%");
                                msgs = getResources().getString(R.string.Init_Fail_Msg_PassFail);
                            } else if (msg.arg1 == CONNECTION_RESULT_LCD_TURNOFF) {
                                percentage_text.setText("90%");
                                msgs = getResources().getString(R.string.LCD_Turnoff);
                            } else {
                                msgs = getResources().getString(R.string.Init_Fail_Msg_Unknown);
                                errorlevel = 1;
                            }

                            // A timeout replaces the text chosen above: if no scan result's SSID
                            // contains the device SSID (a substring match), or there is no scan
                            // list, the not-found text is shown instead.
                            if (msg.arg1 == CONNECT_TIMEOVER) {
                                msgs = getResources().getString(R.string.Connect_Timeout);
                                List list = wifiApManager.getWifiList();
                                if (list != null) {
                                    boolean found = false;
                                    for (int ii = 0; ii < list.size(); ii++) {
                                        ScanResult result = (ScanResult) list.get(ii);
                                        if (result != null && result.SSID.contains(bblist.getBbSSID())) {
                                            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "Found SSID");
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (found == false) {
                                        LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + list.size() + " / " + wifiApManager.foundSSID());
                                        msgs = getResources().getString(R.string.initactivity_wifi_notfound);
                                    }
                                } else {
                                    LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                                    msgs = getResources().getString(R.string.initactivity_wifi_notfound);
                                }
                            }
                            // The connection thread is stopped before the dialog so that no
                            // further stage messages arrive while the user decides.
                            connect_wifi(false);
                            // Button 1 quits. Button 2 resets both counters, removes saved
                            // networks through deleteWifiAll and starts a new attempt, re-checking
                            // location services on Android 6 and later.
                            Gdialog = new GeeviewDialog(context, 2, new GeeviewDialog.onClickCustomButton() {
                                @Override
                                public void onClickButton(int idx) {
                                    if (idx == 1) {
                                        loading_count = 20;
                                        finish();
                                    } else if (idx == 2) {
                                        loading_count = 0;
                                        searching_count = 0;
                                        deleteWifi_count++;
                                        percentage_text.setText("0%");
                                        if (wifiApManager != null) {
                                            wifiApManager.deleteWifiAll();
                                        }
                                        try_connect_bb = true;
                                        connect_wifi(true);
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                            if (LocationChecker.enableCheck(context) == false) {
                                                LocationChecker.ShowPopup(context);
                                            }
                                        }
                                    }
                                }
                            });
                            Gdialog.set_title((String) getText(R.string.Init_Fail_Title));
                            Gdialog.set_message(msgs);
                            Gdialog.setCancelable(false);
                            Gdialog.set_btn1_name((String) getText(R.string.Init_Fail_No));
                            Gdialog.set_btn2_name((String) getText(R.string.Init_Fail_Yes));
                            Gdialog.show();

                            // 실패가 반복되면 가이드 화면 표시
                            if ((errorlevel == 1) && (deleteWifi_count % 4 == 0) && (deleteWifi_count != 0)) {
                                startActivity(new Intent(context, Notice1Activity.class));
                            }
                            break;

                        // Offers to register the network again: button 2 opens InitAddActivity
                        // with the boolean extra "EX" set, then closes this screen.
                        case CONNECT_FAIL:
                            percentage_text.setText("90%");
                            connect_wifi(false);

                            Gdialog = new GeeviewDialog(context, 2, new GeeviewDialog.onClickCustomButton() {
                                @Override
                                public void onClickButton(int idx) {
                                    if (idx == 1) {
                                        finish();
                                    } else if (idx == 2) {
                                        Intent intent = new Intent(context, InitAddActivity.class);
                                        intent.putExtra("EX", true);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });
                            Gdialog.set_title((String) getText(R.string.Retry_title));
                            Gdialog.set_message((String) getText(R.string.New_Add_Not_Add));
                            Gdialog.setCancelable(false);
                            Gdialog.set_btn1_name((String) getText(R.string.Init_Fail_No));
                            Gdialog.set_btn2_name((String) getText(R.string.SSID_Register));
                            Gdialog.show();
                            break;

                        // No break here: after setting 20% it falls through into the retry group
                        // below.
                        case CONNECTION_AP_SERACHING:
                            percentage_text.setText("20%");

                        case CONNECT_NEED_RETRY:
                        case CONNECTION_AP_NOT_FOUND:
                            if (msg.arg1 == CONNECTION_AP_SERACHING) {
                                loading_text.setText(getText(R.string.initactivity_wifi_searching));
                            } else if (msg.arg1 == CONNECTION_AP_NOT_FOUND) {
                                loading_text.setText(getText(R.string.initactivity_wifi_notfound));
                            } else if (msg.arg1 == CONNECT_NEED_RETRY) {
                                loading_text.setText(getText(R.string.initactivity_wifi_searching));
                            }

                            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "retry" + searching_count);
                            // Example: reports 1 to 8 raise searching_count from 0 to 8. The ninth
                            // report stops the thread and posts 51 to this handler, and with
                            // loading_count 3 (below 7) the failure branch shows the Wi‑Fi failure
                            // text.
                            loading_count = 3;
                            if (searching_count < 8) {
                                searching_count++;
                            } else {
                                connect_wifi(false);
                                loading_count = 3;
                                android.os.Message msg1 = mThreadHandler.obtainMessage();
                                msg1.arg1 = 51;
                                mThreadHandler.sendMessage(msg1);
                            }
                            break;

                        // Once the AP shows up in a scan, the join is requested and the progress
                        // moves to 5.
                        case CONNECTION_AP_FOUND:
                            loading_text.setText(getText(R.string.initactivity_wifi_found));
                            percentage_text.setText("30%");
                            if (wifiApManager != null) {
                                wifiApManager.connectWifi();
                            }
                            loading_count = 5;
                            break;

                        case CONNECTION_AP_SUCCESS:
                            percentage_text.setText("40%");
                            loading_count = 8;
                            break;

                        // Wi‑Fi is joined: the connection thread is stopped and the device login
                        // is started, once per attempt because of try_connect_bb.
                        case CONNECTION_AP_CONNECTED:
                            loading_count = 8;
                            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");

                            percentage_text.setText("70%");
                            connect_wifi(false);

                            if (wifiApManager != null && try_connect_bb == true) {
                                wifiApManager.connectBB();
                                try_connect_bb = false;
                            }

                            break;

                        // Login succeeded; it is checked against the device's locale rule before
                        // moving on.
                        case CONNECTION_RESULT_CONNECTED:
                            loading_text.setText(getText(R.string.initactivity_connectBB));
                            connect_wifi(false);

                            // 언어 제한 기기는 한국어 로케일에서만 사용 가능
                            if (bblist.getLanguage() == 0) {
                                if (!getResources().getConfiguration().locale.equals(Locale.KOREAN)
                                        && !getResources().getConfiguration().locale.equals(Locale.KOREA)) {
                                    LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()
                                            + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                                    // Both device sockets are closed before the dialog, so the
                                    // blocked session does not stay open.
                                    if (dataManager.getManagerSocket() != null) {
                                        dataManager.getManagerSocket().disconnection();
                                    }
                                    if (dataManager.getStreamSocket() != null) {
                                        dataManager.getStreamSocket().stop();
                                        dataManager.getStreamSocket().disconnection();
                                    }
                                    Gdialog = new GeeviewDialog(context, 1, new GeeviewDialog.onClickCustomButton() {
                                        @Override
                                        public void onClickButton(int idx) {
                                            if (idx == 1) {
                                                Gdialog.dismiss();
                                                finish();
                                            }
                                        }
                                    });
                                    Gdialog.set_title((String) getText(R.string.Locale_limit_title));
                                    Gdialog.set_message((String) getText(R.string.Locale_limit_msg));
                                    Gdialog.setCancelable(false);
                                    Gdialog.set_btn1_name((String) getText(R.string.Check_FW_OK));
                                    Gdialog.show();
                                    // The return skips navigation: the only way out from here is
                                    // the dialog's button, which finishes the screen.
                                    return;
                                }
                                LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()
                                        + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                            }

                            // loading_count is left at 20, so any failure message that still
                            // arrives is treated as past the Wi‑Fi stage.
                            percentage_text.setText("100%");
                            loading_count = 7;

                            loading_count = 20;

                            // The next screen is started before finish, so this screen is not left
                            // on the back stack behind it.
                            if (notify_mode == true) {
                                goPlaybacklistActivity();
                            } else {
                                startActivity(new Intent(context, PlayerActivity.class));
                            }
                            finish();
                            break;

                        // Only records the password failure; the dialog appears when a
                        // failure-group code later arrives, where it picks the password text and
                        // 90% if loading_count is 7 or more.
                        case CONNECTION_RESULT_PASS_FAIL:
                            login_fail_state = CONNECTION_RESULT_PASS_FAIL;
                            try_connect_bb = true;
                            break;
                        // 로그인 실패 상태를 기록하고 실패 팝업 표시
                        case CONNECTION_RESULT_FAIL:
                            // Reposts as code 51 so the shared failure branch builds the dialog.
                            // With loading_count at 8 it shows the login-fail text at 60% and
                            // counts as errorlevel 1.
                            android.os.Message msg1 = mThreadHandler.obtainMessage();
                            login_fail_state = CONNECTION_RESULT_FAIL;
                            msg1.arg1 = 51;
                            mThreadHandler.sendMessage(msg1);
                            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                            try_connect_bb = true;
                            break;

                        default:
                            break;
                    }
                }
            };
        }
    }


    /**
     * Drops all pending messages and callbacks from the three handlers; the handler objects
     * themselves are kept.
     */
    public void destroy_Handler() {
        if (mCheckHandler != null) {
            mCheckHandler.removeCallbacksAndMessages(null);
        }
        if (mThreadHandler != null) {
            mThreadHandler.removeCallbacksAndMessages(null);
        }
        if (loadingHandler != null) {
            loadingHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Gets the WifiApManager singleton, first without and then with a context if the first call
     * returned null, and sets it to the device SSID. It then registers the receiver and redirects
     * the manager's messages to mThreadHandler before starting a new attempt. This runs on each
     * onResume, and a receiver cleared in onStop is created again here.
     */
    protected void initManager() {
        // AP on Manager
        if (wifiApManager == null) {
            wifiApManager = WifiApManager.getInstance();
        }

        if (wifiApManager == null) {
            wifiApManager = WifiApManager.getInstance(context);
        }

        if (wifiApManager != null && bblist.getBbSSID() != null) {
            wifiApManager.setSSID(bblist.getBbSSID());
            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        } else {
            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        }

        LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "OS not Support wifip2p");

        if (wifiApManager != null) {
            if (receiver == null) {
                receiver = wifiApManager.create_ap_receiver();
            }
            // The receiver is registered on every call; onStop, finish and onDestroy unregister it
            // and set the field to null, so each registration is matched by one unregistration.
            registerReceiver(receiver, wifiApManager.create_intent());
            // From here on the manager's status codes go to mThreadHandler on this screen.
            wifiApManager.ChangeMessageHandler(mThreadHandler);
            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        }
        try_connect_bb = true;
        connect_wifi(true);
    }


    @Override
    protected void onRestart() {
        LOGS.d(CLASS_NAME, "onRestart");
        super.onRestart();
        if (wifiApManager != null) {
            wifiApManager.setEnable(true);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (LocationChecker.enableCheck(context) == false) {
                LocationChecker.ShowPopup(context);
            }
        }
    }

    @Override
    protected void onResume() {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()
                + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");

        GeeView.try_once_wificheck = true;
        super.onResume();
        // Starts a connection attempt each time the screen comes to the front, because onStop
        // stops the connection thread.
        initManager();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (LocationChecker.enableCheck(context) == false) {
                LocationChecker.ShowPopup(context);
            }
        }
    }

    /**
     * The receiver may already have been unregistered by onStop or finish. The null check avoids
     * unregistering it twice, which Android rejects with an exception.
     */
    @Override
    protected void onDestroy() {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()
                + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");

        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
            if (wifiApManager != null) {
                wifiApManager.deleteHandler();
            }
        }
        destroy_Handler();
        if (Gdialog != null) {
            Gdialog.dismiss();
        }
        LocationChecker.DismissPopup();
        connect_wifi(false);

    }

    /**
     * Dismisses any open dialog so it does not outlive the visible activity.
     */
    @Override
    protected void onPause() {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()
                + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        super.onPause();
        if (Gdialog != null) {
            Gdialog.dismiss();
        }
    }

    /**
     * Stops the attempt when the screen leaves the foreground: the dialog is closed, the receiver
     * is unregistered and the manager's handler is removed, and the connection thread is stopped.
     */
    @Override
    protected void onStop() {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()
                + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        super.onStop();
        if (Gdialog != null) {
            Gdialog.dismiss();
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
            if (wifiApManager != null) {
                wifiApManager.deleteHandler();
            }
        }
        connect_wifi(false);
    }

    /**
     * With true, the manager's worker thread is created before the SSID is set and the join is
     * requested; with false, only that thread is stopped. Both do nothing when no manager exists
     * yet.
     */
    private void connect_wifi(boolean connect) {
        if (connect == true) {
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

    /**
     * Back presses and every dialog exit come here. The receiver is unregistered at once rather
     * than waiting for onStop, so no more Wi‑Fi broadcasts reach this screen after it starts
     * closing.
     */
    @Override
    public void finish() {
        quit_limit_thread = true;
        loading_count = 20;
        super.finish();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
            if (wifiApManager != null) {
                wifiApManager.deleteHandler();
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog and creates a handler that closes it when a
     * LOADING_END message arrives. Returning false from the callback lets the Handler's own
     * handleMessage run as well.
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
            public boolean handleMessage(android.os.Message msg) {
                if (msg.arg1 == LOADING_END) {
                    loadingDialog.cancel();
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
     * Puts the manager socket into playback mode, clears the previous image and any received
     * frames, and requests the "normal" list when getEventFolder returns 0 and the "event" list
     * otherwise. It then opens PlayBackListActivity and closes this screen.
     */
    public void goPlaybacklistActivity() {
        dataManager.getManagerSocket().set_is_playback(1);
        dataManager.setBeforeImage(null);
        dataManager.getStreamSocket().clearrecvframe();
        if (dataManager.getEventFolder() == 0) {
            dataManager.getManagerSocket().setGetListEvent("normal");
        } else {
            dataManager.getManagerSocket().setGetListEvent("event");
        }
        dataManager.getManagerSocket().setRecStart(true);
        startActivity(new Intent(context, PlayBackListActivity.class));
        finish();
    }
}
