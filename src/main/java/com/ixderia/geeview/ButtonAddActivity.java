/*
 * Runs a screen that joins a device's Wi-Fi network, runs a password exchange with it over a
 * socket, and then lets the user name the device and keep it in the shared device list. onCreate
 * picks the entry to work on, hides the naming controls and starts a worker thread. The worker
 * joins Wi-Fi, opens a ManagerSocket to the default address, starts a 20-second countdown and
 * posts its result to mThreadHandler on the main thread. Success shows the nickname field and add
 * button; failure shows a dialog offering cancel or retry. The add button writes the nickname and
 * selection into the DataManager singleton and saves it before closing.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.ixderia.geeview.network.WifiApManager;

public class ButtonAddActivity extends Activity
{
    private final String CLASS_NAME = "ButtonAddActivity.class";
    /**
     * Only ADD_FAIL and ADD_SUCCESS are posted; each travels in arg1 of a message whose what is 0.
     */
    private final int ADD_FINISH    = 0x01;
    private final int ADD_FAIL      = 0x02;
    private final int ADD_SUCCESS   = 0x03;

    private Context     context;
    private GeeviewDialog gDialog;

    /**
     * Counts half-second ticks from 0 up to 40. The worker sets it to 50 on success, which matches
     * no case and is not below 40, so the timer chain stops.
     */
    private int countdown;
    private Button      addButton;
    private ImageView   add_pic;
    private TextView    title_text;
    private TextView    msg_text;
    private EditText    nickname;
    private TextView    countdown_text;

    private DataManager dataManager = DataManager.getInstance();

    /**
     * bblistinfo is a copy of tempbli built with three fixed values in place of the source's own.
     * Only its name and SSID are read before the add button is pressed.
     */
    ArrayAdapters.BBListInfo bblistinfo;
    ArrayAdapters.BBListInfo tempbli;
    /**
     * Set from the "EX" intent extra. True renames the already selected list entry; false adds the
     * candidate entry.
     */
    private boolean ex_version      = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] ~~~~~~~~~~~~~~~~~~~");
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep their default bar.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(Color.BLACK);

        Intent intent = getIntent();
        ex_version = intent.getBooleanExtra("EX", false);

        context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView; Android throws if it is called
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.buttonaddactivity);

        if(ex_version)
        {
            // In EX mode the selected entry stays in the list, and the copy is used only for its
            // image and its SSID.
            int select = dataManager.getSelectBB();
            tempbli   = dataManager.getBbLists().get(select);
            bblistinfo = new ArrayAdapters.BBListInfo(tempbli.bbName, tempbli.bbSerial, "tibet", 0, false, tempbli.bbSSID, tempbli.changepwd, tempbli.ver, tempbli.fwprefix, tempbli.getConnType(), tempbli.support_event_service, tempbli.bbLanguage, tempbli.support_adas, tempbli.support_nightvision, tempbli.support_mirror);
            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] ");
        }
        else
        {
            // In the add path the candidate is the last list entry; it is copied and then removed,
            // and goes back into the list only if the user confirms with the add button. A
            // recreated screen takes it from its saved state, since the list no longer holds it.
            tempbli   = savedInstanceState == null ? dataManager.getBbLists().get(dataManager.getBbLists().size() - 1)
                                                   : (ArrayAdapters.BBListInfo) savedInstanceState.getSerializable("tempbli");

            bblistinfo = new ArrayAdapters.BBListInfo(tempbli.bbName, tempbli.bbSerial, "tibet", 0, false, tempbli.bbSSID, tempbli.changepwd, tempbli.ver, tempbli.fwprefix, tempbli.getConnType(), tempbli.support_event_service, tempbli.bbLanguage, tempbli.support_adas, tempbli.support_nightvision, tempbli.support_mirror);

            // Only a fresh start removes the entry; a recreated screen already removed it on its
            // first creation.
            if(savedInstanceState == null)
                dataManager.getBbLists().remove(dataManager.getBbLists().size() - 1);
            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] ");
        }

        addButton      = (Button)  findViewById(R.id.buttonaddactivity_add);
        title_text     = (TextView)  findViewById(R.id.button_add_title);
        msg_text       = (TextView)  findViewById(R.id.button_add_msg);
        add_pic        = (ImageView)  findViewById(R.id.button_model_Image);
        nickname       = (EditText)  findViewById(R.id.button_nickname);
        countdown_text = (TextView)  findViewById(R.id.button_add_countdown);

        title_text.setText(R.string.ButtonAdd_Title);
        msg_text.setText(R.string.ButtonAdd_Msg);
        add_pic.setImageResource(ModelImage.getModelImage(context, bblistinfo.bbName));
        nickname.setVisibility(View.INVISIBLE);
        addButton.setVisibility(View.INVISIBLE);
        // The countdown label starts at "20"; the first tick at count 0 matches no case, so it
        // stays until count 2.
        countdown_text.setText("20");

        thread_change_password();

        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(ex_version)
                {
                    int select = dataManager.getSelectBB();
                    // The nickname goes straight onto the list entry, not onto the copy.
                    dataManager.getBbLists().get(select).setNickName(nickname.getText().toString());

                    dataManager.saveInstanceData(context);
                    ButtonAddActivity.this.finish();
                }
                else
                {
                    bblistinfo.setBbPassword("000000");
                    bblistinfo.setNickName(nickname.getText().toString());

                    // The first entry matching both name and SSID becomes the selection; every
                    // later match is removed, and the index steps back onto the entry that moves up.
                    int cnt = 0;
                    // Example: list [A, B, A2], where A and A2 match. At i=0 cnt becomes 1 and 0
                    // is selected. At i=2 cnt becomes 2, index 2 is removed, and i drops to 1, so
                    // the loop ends at the new size of 2.
                    for(int i = 0 ; i < dataManager.getBbLists().size() ; i++)
                    {
                        LOGS.i("ADDTEST", "["+i+"]"+dataManager.getBbLists().get(i).bbName + " / " + dataManager.getBbLists().get(i).bbSSID);
                        if(dataManager.getBbLists().get(i).bbName.equals(bblistinfo.bbName) && dataManager.getBbLists().get(i).bbSSID.equals(bblistinfo.bbSSID))
                        {
                            if(cnt == 0)
                                dataManager.setSelectBB(i);

                            cnt++;
                            LOGS.i("ADDTEST", "Found ITEM " + i);
                            if(cnt > 1)
                            {
                                LOGS.i("ADDTEST", "["+i+"] REMOVE THIS "+dataManager.getBbLists().get(i).bbName + " / " + dataManager.getBbLists().get(i).bbSSID);
                                dataManager.getBbLists().remove(i--);
                            }
                        }
                    }

                    // With no match the copy is appended and selected at its new index; a list of
                    // 3 grows to 4 and selects 3.
                    if(cnt == 0)
                    {
                        dataManager.getBbLists().add(bblistinfo);
                        int select = dataManager.getBbLists().size() - 1;
                        dataManager.setSelectBB(select);
                    }

                    // Saving happens before finish so the list and the selection survive the
                    // screen closing.
                    dataManager.saveInstanceData(context);
                    ButtonAddActivity.this.finish();
                }
            }
        });
    }

    private void thread_change_password()
    {
        Thread thread = new Thread()
        {
            public void run()
            {
                Message msg = new Message();
                int ret = -1;

                ret = change_passwordEx();

                LOGS.d("ButtonAddActivity.class", "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] !!!!!!!" + ret);
                // Any nonzero result is a failure. That includes -10 when Wi-Fi could not be
                // joined and any negative result from the password exchange.
                if(ret == 0)
                {
                    // Stops the countdown, because the timer only reschedules while the count is
                    // below 40.
                    countdown = 50;
                    msg.what  = 0;
                    msg.arg1 = ADD_SUCCESS;
                    mThreadHandler.sendMessage(msg);
                }
                else
                {
                    msg.what  = 0;
                    msg.arg1 = ADD_FAIL;
                    mThreadHandler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeps the candidate across recreation. In the add path it no longer sits in the list, so
        // the cast in onCreate reads it back from here.
        outState.putSerializable("tempbli", tempbli);
    }

    @Override
    protected void onRestart()
    {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] ");
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] ");
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] ");
        super.onDestroy();
        // Drops a pending result so no dialog or view change runs after teardown.
        if(mThreadHandler != null)
            mThreadHandler.removeMessages(0);

        // Closes the shared socket in case the worker is still mid-exchange when the screen goes
        // away.
        if(dataManager.getManagerSocket() != null)
            dataManager.getManagerSocket().disconnection();

        if(gDialog != null)
            gDialog.dismiss();
    }

    @Override
    protected void onPause()
    {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] ");
        super.onPause();
        if(gDialog != null)
            gDialog.dismiss();
    }

    @Override
    protected void onStop()
    {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] ");
        super.onStop();
        if(gDialog != null)
            gDialog.dismiss();
    }

    /**
     * Created during construction on the main thread, so its ticks run there even though
     * change_passwordEx starts them from the worker. It shows 20 minus count/2 on even counts; for
     * example, count 10 shows "15". Odd counts leave the label unchanged.
     */
    Handler mTimerHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(countdown)
            {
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

            // At 500 ms per step, counts 0 to 40 take 20 seconds, ending on "0". Reaching 0
            // triggers nothing else here.
            if(countdown < 40)
            {
                countdown++;
                mTimerHandler.sendEmptyMessageDelayed(0, 500);
            }
        }
    };

    /**
     * Bound to the main thread like the timer, so the worker's result touches views only from
     * there.
     */
    Handler mThreadHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A result that arrives after the screen is destroyed has no window to show in.
            if(isDestroyed())
                return;
            switch(msg.arg1)
            {
            case ADD_FAIL:
                // A two-button dialog. Button 1 closes the screen, and in the add path the
                // candidate removed in onCreate is not put back. Button 2 resets the label and
                // runs the whole attempt again on a new worker thread.
                gDialog = new GeeviewDialog(context, 2, new GeeviewDialog.onClickCustomButton()
                {
                    @Override
                    public void onClickButton(int idx)
                    {
                        if(idx == 1)
                        {
                            finish();
                        }
                        else if(idx == 2)
                        {
                            countdown_text.setText("20");
                            thread_change_password();
                        }
                    }
                });
                gDialog.set_title((String)getText(R.string.SSID_Register));
                gDialog.set_message((String)getText(R.string.New_Add_Fail));
                // It cannot be cancelled and the back key is ignored, so the user must choose one
                // of the two buttons.
                gDialog.setCancelable(false);
                gDialog.set_btn1_name((String)getText(R.string.Connect_Cancel));
                gDialog.set_btn2_name((String)getText(R.string.Connect_Retry));
                gDialog.show();
                break;
            case ADD_SUCCESS:
                // Switches from the waiting step to the naming step: the countdown hides, and the
                // nickname field and add button appear.
                title_text.setText(R.string.Button_Title);
                msg_text.setText(R.string.Button_Msg);
                countdown_text.setVisibility(View.INVISIBLE);
                nickname.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                break;
            }
        }
    };

    private int change_passwordEx()
    {
        // The connection target is the default address and port. It is stored in the data manager
        // so that the socket built below and any other reader use the same parameters.
        Protocol.DVRPC DVR  = new Protocol.DVRPC();

        {
            DVR.getParam().setIpaddr(Globals.DEFAULT_IP_ADDRESS);
            DVR.getParam().setPort(Globals.DEFAULT_DVR_PORT);
        }
        dataManager.setDvrPC(DVR);

        WifiManager wifiMan = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
        // Wi-Fi is switched on only if it is off, before trying to join the device's network.
        if(!wifiMan.isWifiEnabled())
            wifiMan.setWifiEnabled(true);

        LOGS.d("ButtonAddActivity.class", "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] ");
        if(connectWifi(bblistinfo.bbSSID) == false)
        {
            LOGS.d("ButtonAddActivity.class", "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] ");
            // -10 marks a failed Wi-Fi join, apart from results of the password exchange.
            return -10;
        }

        // The socket is stored in the data manager so that onDestroy can close it even while the
        // worker is still using it.
        dataManager.setManagerSocket(new ManagerSocket(DVR));

        // The countdown restarts from 0 on every attempt, including a retry from the failure
        // dialog, and begins only after Wi-Fi is joined; a tick still pending from the last
        // attempt is dropped so only one countdown runs.
        countdown = 0;
        mTimerHandler.removeMessages(0);
        mTimerHandler.sendEmptyMessage(0);

        int ret = dataManager.getManagerSocket().connectpassEx();

        // The socket is closed here on failure as on success, so a retry leaves none open.
        dataManager.getManagerSocket().disconnection();
        // Only negative results pass through; any non-negative result becomes 0. For example, 3
        // returns 0 and counts as success.
        if(ret < 0)	return ret;

        return 0;
    }

    /**
     * Returns true at once when wifiApManager reports it is already connected. Otherwise it
     * returns whatever connectWifi_return reports.
     */
    protected boolean connectWifi(String SSID)
    {
        WifiApManager wifiApManager = WifiApManager.getInstance();
        boolean ret = false;

        LOGS.d("ButtonAddActivity.class", "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] ");
        if(wifiApManager.check_connect())
        {
            LOGS.d("ButtonAddActivity.class", "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] ");
            return true;
        }

        LOGS.d("ButtonAddActivity.class", "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] ");
        ret = wifiApManager.connectWifi_return();

        LOGS.d("ButtonAddActivity.class", "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] " + ret);
        return ret;
    }
}
