/*
 * Joins the selected camera's Wi-Fi network and runs a password exchange over a socket, then lets
 * the user give the device a nickname. onCreate copies the selected entry from DataManager, hides
 * the name field and button, and starts a background thread that calls change_passwordEx, which in
 * turn uses connectWifi and ManagerSocket.connectpassEx. The thread reports success or failure to
 * mThreadHandler on the main thread, which either reveals the name field or offers retry and
 * cancel. Meanwhile mTimerHandler ticks every half second to count the on-screen number down from
 * 20, and the shared countdown field links the worker to that timer.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderia.geeview.network.ManagerSocket;
import com.ixderia.geeview.network.Protocol;

import java.util.List;

public class ButtonAddExActivity extends Activity {


    /**
     * Tag passed to LOGS by every lifecycle method below.
     */
    private final String CLASS_NAME = "ButtonAddExActivity.class";
    private final int ADD_FINISH = 1;
    private final int ADD_FAIL = 2;

    /**
     * ADD_FAIL and ADD_SUCCESS travel in Message.arg1 from the worker thread to mThreadHandler,
     * which switches on them.
     */
    private final int ADD_SUCCESS = 3;


    private Context context;
    /**
     * Copy of the selected entry built in onCreate; its bbName picks the model picture and its
     * bbSSID is the network connectWifi joins.
     */
    ArrayAdapters.BBListInfo bblistinfo;
    /**
     * The selected entry itself, read once in onCreate for the copy and the initial nickname.
     */
    ArrayAdapters.BBListInfo tempbli;
    private Button addButton;
    private TextView title_text;

    private TextView msg_text;

    private ImageView add_pic;

    private EditText nickname;

    private TextView countdown_text;

    private AlertDialog alertdia;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logs the current method name and source line, both taken from a fresh stack trace.
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        context = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.buttonaddactivity);

        // selectBB indexes DataManager's list, so an index outside the list makes get throw here.
        int selectBB = dataManager.getSelectBB();
        tempbli = dataManager.getBbLists().get(selectBB);



        // Copies name, serial, SSID, password flag, version, firmware prefix, connection type,
        // language and feature flags from the selected entry, with three fixed values in between.
        bblistinfo = new ArrayAdapters.BBListInfo(tempbli.bbName, tempbli.bbSerial, "tibet", 0, false, tempbli.bbSSID, tempbli.changepwd, tempbli.ver, tempbli.fwprefix, tempbli.getConnType(),
                tempbli.support_event_service, tempbli.bbLanguage, tempbli.support_adas, tempbli.support_nightvision,
                tempbli.support_mirror);


        addButton = (Button) findViewById(R.id.buttonaddactivity_add);
        title_text = (TextView) findViewById(R.id.button_add_title);
        msg_text = (TextView) findViewById(R.id.button_add_msg);
        add_pic = (ImageView) findViewById(R.id.button_model_Image);
        nickname = (EditText) findViewById(R.id.button_nickname);
        countdown_text = (TextView) findViewById(R.id.button_add_countdown);



        title_text.setText(R.string.ButtonAdd_Title);
        msg_text.setText(R.string.ButtonAdd_Msg);
        add_pic.setImageResource(ModelImage.getModelImage(context,bblistinfo.bbName));

        nickname.setText(tempbli.getNickName());


        // Both stay hidden until mThreadHandler receives ADD_SUCCESS, so a nickname can only be
        // saved after the exchange succeeded.
        nickname.setVisibility(View.INVISIBLE);
        addButton.setVisibility(View.INVISIBLE);




        // Starts at 20 to match mTimerHandler, whose first label change, at tick 2, shows 19.
        countdown_text.setText("20");
        // The exchange blocks for up to about 20 seconds of Wi-Fi polling plus socket time, so it
        // runs off the main thread.
        thread_change_password();



        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The entry is looked up again and edited in place in DataManager's list rather
                // than in the bblistinfo copy, then saved so the nickname persists.
                int selectBB = dataManager.getSelectBB();

                ArrayAdapters.BBListInfo  bli = dataManager.getBbLists().get(selectBB);

                bli.setNickName(nickname.getText().toString());

                dataManager.saveInstanceData(context);

                finish();
            }
        });



    }

    private DataManager dataManager = DataManager.getInstance();


    private void thread_change_password() {



        new Thread()
        {
            @Override
            public void run()
            {
                int res = 0;
                Message message = new Message();
                // 0 means success, -10 means Wi-Fi could not be joined, and other negative values
                // come from connectpassEx.
                res = change_passwordEx();

                if (res == 0)
                {
                    // Setting countdown to 50 makes mTimerHandler stop after at most one more
                    // tick, since it only reschedules while countdown is at most 50.
                    countdown = 50;
                    // what 0 is the code onDestroy removes, so a result still queued when the
                    // screen closes is dropped.
                    message.what = 0;
                    message.arg1 = ADD_SUCCESS;
                    mThreadHandler.sendMessage(message);

                }
                else {
                    message.what = 0;
                    message.arg1 = ADD_FAIL;
                    mThreadHandler.sendMessage(message);
                }


            };
        }.start();



    }



    /**
     * Created on the main thread during field setup, so its messages run there and may touch views
     * even though the worker sends them.
     */
    Handler mThreadHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A result posted after the screen is destroyed, e.g. by a worker still connecting,
            // has no window to show a dialog in.
            if (isDestroyed())
                return;
            switch(msg.arg1) {

                case ADD_SUCCESS:

                    // Switches the screen from the waiting state to naming: the countdown goes
                    // away and the nickname field and save button appear.
                    title_text.setText(R.string.Button_Title);
                    msg_text.setText(R.string.Button_Msg);
                    countdown_text.setVisibility(View.INVISIBLE);
                    nickname.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);


                    break;



                case ADD_FAIL:

                    // setCancelable(false) forces a choice: Retry resets the label and starts a
                    // fresh worker, and Cancel closes the screen.
                    alertdia = new AlertDialog.Builder(context)
                            .setTitle(getText(R.string.SSID_Register))
                            .setMessage(getText(R.string.New_Add_Fail))
                            .setCancelable(false)
                            .setPositiveButton(getText(R.string.Connect_Retry), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    countdown_text.setText("20");
                                    // change_passwordEx resets countdown to 0 and clears any
                                    // pending tick, so the restarted count begins again at 20.
                                    thread_change_password();
                                }
                            })
                            .setNegativeButton(getText(R.string.Connect_Cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ButtonAddExActivity.this.finish();

                                }
                            })
                            .show();

                    break;

                default :
                    break;

            }
        }
    };


    @Override
    protected void onRestart() {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");

        super.onRestart();
    }

    @Override
    protected void onResume() {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");

        super.onResume();

    }


    @Override
    protected void onDestroy() {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");

        super.onDestroy();

        // Drops pending results (what 0); mThreadHandler ignores any posted later.
        if(mThreadHandler != null)
            mThreadHandler.removeMessages(0);

    }

    @Override
    protected void onPause() {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");

        super.onPause();

    }

    @Override
    protected void onStop() {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");

        super.onStop();

    }



    /**
     * Sets up the DVR connection parameters with the default address and port, joins the camera's
     * Wi-Fi, then opens a ManagerSocket and runs connectpassEx. Runs on the worker thread; the
     * socket is disconnected whichever way connectpassEx returns, and only a negative result is
     * passed on, while any other becomes 0.
     */
    private int change_passwordEx() {

        int res = 0;

       Protocol.DVRPC dvrpc = new Protocol.DVRPC();



        dvrpc.getParam().setIpaddr(Globals.DEFAULT_IP_ADDRESS);
        dvrpc.getParam().setPort(Globals.DEFAULT_DVR_PORT);

        // Stored in DataManager so other code shares these parameters; the ManagerSocket below is
        // built from this same object.
        dataManager.setDvrPC(dvrpc);


        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (!wifiManager.isWifiEnabled()) {
            // If Wi-Fi adapter is not enabled, enable it.
            wifiManager.setWifiEnabled(true);
        }



        // -10 marks a Wi-Fi failure, keeping it apart from the codes connectpassEx returns.
        if (connectWifi(bblistinfo.bbSSID) == false)
            return -10;


        dataManager.setManagerSocket(new ManagerSocket(dvrpc));

        // The countdown starts only after Wi-Fi is joined. Resetting to 0 restarts it on retry,
        // and a tick still pending from the last attempt is dropped so only one countdown runs.
        countdown = 0;
        mTimerHandler.removeMessages(0);
        mTimerHandler.sendEmptyMessage(0);

        if ((res = dataManager.getManagerSocket().connectpassEx()) < 0) {
            // Closed on failure too, so a retry leaves no socket open.
            dataManager.getManagerSocket().disconnection();
            return res;
        }
        else {

            dataManager.getManagerSocket().disconnection();
            res = 0;
        }

        return res;

    }





    /**
     * Returns true at once if the device is already on ssid; otherwise finds or adds a
     * WPA/WPA2-PSK configuration, enables it and polls up to 40 times at 500 ms, about 20 seconds,
     * for that network to become active.
     */
    protected boolean connectWifi(String ssid) {


        WifiConfiguration wifiConfig = new WifiConfiguration();
        // WifiConfiguration takes the SSID and key in double quotes; stored configurations are
        // compared below both as stored and with quotes stripped.
        wifiConfig.SSID = "\"".concat(ssid).concat("\"");
        wifiConfig.status = WifiConfiguration.Status.DISABLED;
        wifiConfig.priority = 40;
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        // The key is the shared constant from Globals, also wrapped in quotes.
        wifiConfig.preSharedKey = "\"" + Globals.WIFI_PASSWORD + "\"";







        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        android.net.wifi.WifiInfo info = wifiManager.getConnectionInfo();

        if (info.getSSID() == null) {
            if (ssid.equals(info.getSSID())) {
                return true;
            }
        }
        else {
            // getSSID can report the name in quotes, so these are stripped before comparing with
            // the bare ssid.
            if (ssid.equals(info.getSSID().replaceAll("\"", ""))) {
                return true;
            }
        }

        final List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
        // A null list is treated as failure.
        if (wifiConfigList == null)
            return false;

        int netId = -1;
        boolean find = false;

        for (WifiConfiguration curConfig: wifiConfigList) {
            if (curConfig.SSID == null)
                continue;

            if (curConfig.SSID.equals(wifiConfig.SSID)) {
                netId = curConfig.networkId;
                find = true;
                break;
            }
            else if ((curConfig.SSID.replaceAll("\"", "")).equals(wifiConfig.SSID)) {
                netId = curConfig.networkId;
                find = true;
                break;
            }

        }

        // Only an unknown network is added and saved; an existing one keeps its stored settings
        // and is reused by its id.
        if (find == false) {
            netId = wifiManager.addNetwork(wifiConfig);

            wifiManager.saveConfiguration();

        }





        // Passing true asks the system to disable other networks, so the device moves to this one.
        wifiManager.enableNetwork(netId, true);

        final ConnectivityManager cmmanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cmmanager == null)
            return false;



        // n bounds the polling to 40 rounds; findcount counts matching rounds.
        int n = 40;
        int findcount = 3;



        // Poll until the camera network has been seen connected several times in a row
        for (; n > 0; n--) {
            final NetworkInfo networkinfo = cmmanager.getActiveNetworkInfo();

            if (networkinfo != null &&
                    networkinfo.isAvailable() &&
                    networkinfo.getType() == ConnectivityManager.TYPE_WIFI &&
                    (networkinfo.getState() == NetworkInfo.State.CONNECTED || networkinfo.getState() == NetworkInfo.State.CONNECTING)) {
                android.net.wifi.WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                if (wifiinfo.getSSID() != null) {
                    // Each round on the right network lowers findcount and a different SSID resets
                    // it to 3, so the loop breaks after four matching rounds in a row (3, 2, 1, 0,
                    // then -1). Rounds with no active Wi-Fi neither count nor reset.
                    if (ssid.equals((wifiinfo.getSSID()).replaceAll("\"", "")) || ssid.equals(wifiinfo.getSSID()))
                        findcount -= 1;
                    else
                        findcount = 3;
                    if(findcount < 0) {
                        break;
                    }
                }
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }


        // break skips the loop's n--, so breaking even in the last round leaves n at 1 and returns
        // true; running all 40 rounds leaves n at 0 and returns false.
        return (n > 0 ? true : false);
    }

    /**
     * Counts half-second timer ticks; change_passwordEx resets it to 0 and the worker sets it to
     * 50 on success to stop the timer.
     */
    private int countdown;
    Handler mTimerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only even ticks change the label, so it drops by one each second: tick 2 shows 19,
            // tick 20 shows 10 and tick 40 shows 0.
            if ((countdown %2) == 0) {


                switch (countdown) {
                    case 2:
                        countdown_text.setText("19");
                        break;
                    case 4:
                        countdown_text.setText("18");
                        break;
                    case 6:
                        countdown_text.setText("17");
                        break;
                    case 8:
                        countdown_text.setText("16");
                        break;
                    case 10:
                        countdown_text.setText("15");
                        break;

                    case 12:
                        countdown_text.setText("14");
                        break;

                    case 14:
                        countdown_text.setText("13");
                        break;

                    case 16:
                        countdown_text.setText("12");
                        break;

                    case 18:
                        countdown_text.setText("11");
                        break;

                    case 20:
                        countdown_text.setText("10");
                        break;


                    case 22:
                        countdown_text.setText("9");
                        break;

                    case 24:
                        countdown_text.setText("8");
                        break;

                    case 26:
                        countdown_text.setText("7");
                        break;

                    case 28:
                        countdown_text.setText("6");
                        break;

                    case 30:
                        countdown_text.setText("5");
                        break;

                    case 32:
                        countdown_text.setText("4");
                        break;

                    case 34:
                        countdown_text.setText("3");
                        break;

                    case 36:
                        countdown_text.setText("2");
                        break;

                    case 38:
                        countdown_text.setText("1");
                        break;

                    case 40:
                        countdown_text.setText("0");
                        break;
                }

            }
            // Reschedules while countdown is at most 50, so starting from 0 the timer handles
            // ticks up to 51, about 25 seconds, and then stops; ticks 41 to 50 leave 0 showing.
            if(countdown <= 50) {
                countdown++;
                mTimerHandler.sendEmptyMessageDelayed(0, 500L);
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }


}
