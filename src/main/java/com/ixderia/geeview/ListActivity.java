/*
 * Shows nearby Wi-Fi access points whose SSID contains either of two markers from Globals as
 * selectable devices, three per page, and passes the chosen one to the add flow. onCreate fills
 * arbbList from WifiApManager's cached scan list, opens a progress dialog through initSearch and
 * starts a scan. The receiver registered in onResume calls searchWifi once for each arming of
 * scan_once. searchWifi merges and sorts results, appends new SSIDs, then posts to mTimerHandler
 * (list_update, then draw_list) and to searchHandler (dialog). Tapping a slot appends a BBListInfo
 * to DataManager's shared list, opens InitAddActivity and finishes.
 */
package com.ixderia.geeview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.geeview.network.Protocol;
import com.ixderia.geeview.network.WifiApManager;
import com.ixderia.geeview.service.LocationChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListActivity extends Activity {

    private Context context;
    /**
     * Tag passed to every LOGS call in this class.
     */
    private final String CLASS_NAME = "ListActivity.class";
    private final String BLUETOOTH_BATTERY_CONNECT_SUCCESS = "com.ixderia.geeview.ListActivity.bluetoothSuccess";
    private final String BLUETOOTH_BATTERY_CONNECT_FAILED = "com.ixderia.geeview.ListActivity.bluetoothFailed";

    /***************************
     * 블랙박스 찾기 관련 변수
     ***************************/
    WifiManager wifiMgr;
    protected List<ScanResult> Aplist;
    private GeeviewProgressDialog searchDialog;
    /**
     * Message codes carried in msg.arg1 to searchHandler; for SEARCH_INDEX, arg2 also packs an
     * index and a count as index * 1000 + count.
     */
    private final int SEARCH_FINISH = 1;
    private final int SEARCH_INDEX = 2;
    private final int SEARCH_NOBB = 3;
    private BroadcastReceiver mReceiver;
    private Handler searchHandler;
    /**
     * Set just before each startScan, and cleared by the receiver after its first scan-results
     * broadcast. Later result broadcasts, such as scans started by the system, leave the list
     * alone until Search arms it again.
     */
    private boolean scan_once;


    /**
     * Devices in the order they were found; entry page * LIST_ITEM_COUNT + slot fills that slot on
     * screen.
     */
    ArrayList<BbItem> arbbList;
    /**
     * Display size in pixels, read once in onCreate and used by draw_list to size slot images and
     * slots.
     */
    private int dev_width, dev_height;
    /**
     * Slots per page. The view arrays are sized by it, but setListner and the removeView calls in
     * draw_list name slots 0 to 2 directly, so a larger value also needs more layout slots and
     * handlers.
     */
    private final int LIST_ITEM_COUNT = 3;
    private Button searchButton, cancelButton;

    /**
     * Shared singleton of registered devices: check_registerSSID reads it and addBlackBox appends
     * to it.
     */
    private DataManager dataManager = DataManager.getInstance();

    private LinearLayout total_layout;
    private ImageButton prevButton, nextButton;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        context = this;

        // requestWindowFeature has to run before setContentView, or the platform throws an
        // exception.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.listactivity);

        // Opens the searching dialog before the scan starts; searchHandler closes it when
        // searchWifi reports back.
        initSearch();

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        dev_height = dm.heightPixels;
        dev_width = dm.widthPixels;

        arbbList = new ArrayList<>();
        // The view arrays already exist here, because field initializers run before onCreate.
        item_layout[0] = (RelativeLayout) findViewById(R.id.listactivity_item1_layout);
        item_layout[1] = (RelativeLayout) findViewById(R.id.listactivity_item2_layout);
        item_layout[2] = (RelativeLayout) findViewById(R.id.listactivity_item3_layout);

        item_image[0] = (ImageView) findViewById(R.id.listactivity_item1_image);
        item_image[1] = (ImageView) findViewById(R.id.listactivity_item2_image);
        item_image[2] = (ImageView) findViewById(R.id.listactivity_item3_image);

        item_text1[0] = (TextView) findViewById(R.id.listactivity_item1_text1);
        item_text1[1] = (TextView) findViewById(R.id.listactivity_item2_text1);
        item_text1[2] = (TextView) findViewById(R.id.listactivity_item3_text1);

        item_text2[0] = (TextView) findViewById(R.id.listactivity_item1_text2);
        item_text2[1] = (TextView) findViewById(R.id.listactivity_item2_text2);
        item_text2[2] = (TextView) findViewById(R.id.listactivity_item3_text2);

        item_text3[0] = (TextView) findViewById(R.id.listactivity_item1_text3);
        item_text3[1] = (TextView) findViewById(R.id.listactivity_item2_text3);
        item_text3[2] = (TextView) findViewById(R.id.listactivity_item3_text3);

        total_layout = (LinearLayout) findViewById(R.id.listactivity_layout);

        prevButton = (ImageButton) findViewById(R.id.listactivity_prev);
        nextButton = (ImageButton) findViewById(R.id.listactivity_next);

        searchButton = (Button) findViewById(R.id.listactivity_search);
        cancelButton = (Button) findViewById(R.id.listactivity_cancel);

        // Stays hidden until draw_list has at least one device to show.
        total_layout.setVisibility(View.INVISIBLE);

        wifiMgr = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);


        // Seeds the list from the cached scan results. Nothing is drawn yet; the first draw
        // happens after searchWifi runs. searchWifi skips SSIDs already listed, so these seeded
        // entries keep their cached signal level and their place at the front.
        if (apManager.getWifiList(System.currentTimeMillis()) != null) {
            List<ScanResult> scanList = apManager.getWifiList(System.currentTimeMillis());
            if ((scanList == null) || (scanList.size() == 0)) {
            } else {
                for(int i=0; i<scanList.size(); i++) {
                    ScanResult scan = scanList.get(i);
                    // indexOf >= 0 accepts either marker anywhere in the SSID, not only as a
                    // prefix.
                    if ((scan.SSID.indexOf(Globals.SSID_DEFINE) >= 0) || (scan.SSID.indexOf(Globals.SSID_DEFINE_NEW) >= 0)) {
                        arbbList.add(new BbItem(get_model_name(scanList.get(i).SSID), scanList.get(i).BSSID, scanList.get(i).SSID, scanList.get(i).level));
                    }
                }
            }
        }


        // Arms the flag so that the next scan-results broadcast runs searchWifi once.
        scan_once = true;
        wifiMgr.startScan();



        setListner();
    }

    /**
     * pos is page * LIST_ITEM_COUNT + slot. draw_list disables and removes every slot past the
     * last item on the page, so pos stays inside arbbList. The new entry copies the name, BSSID,
     * SSID and level, with a zero version and fixed defaults for the other fields.
     */
    private void addBlackBox(int pos) {
        BbItem bbitem = arbbList.get(pos);
        Protocol.VERSION_INFO verinfo = new Protocol.VERSION_INFO(0,0,0,0);
        ArrayAdapters.BBListInfo item = new ArrayAdapters.BBListInfo(bbitem.getName(), bbitem.getMac_address(), "tibet", 0, false, bbitem.getSsid(), bbitem.getRssi(),verinfo, null, 0, false, -1, false, false, false);
        item.setLanguage(-1);
        LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + bbitem.getSsid());
        dataManager.getBbLists().add(item);

        Intent intent = new Intent(context, InitAddActivity.class);
        // The "EX" extra is sent as false on this path.
        intent.putExtra("EX", false);
        startActivity(intent);

        // The overridden finish also unregisters the Wi-Fi receiver and drops any pending list
        // refresh.
        finish();

    }

    /**
     * Each slot handler maps to element item_index * 3 + slot; for example, slot 2 on page 1 opens
     * element 5.
     */
    public void setListner() {
        item_layout[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBlackBox(item_index * LIST_ITEM_COUNT);
            }
        });
        item_layout[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBlackBox(item_index * LIST_ITEM_COUNT + 1);
            }
        });
        item_layout[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBlackBox(item_index * LIST_ITEM_COUNT + 2);
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 0 is the first page, so Previous stops there; draw_list also disables the
                // button on it.
                if(item_index == 0) return;
                item_index--;
                draw_list();

            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // draw_list disables Next on the last page, so this handler normally runs only
                // when a later page exists.
                if( item_index > item_max_index )
                    return;
                item_index++;
                draw_list();

            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new search clears the list so every entry comes back from the fresh pass in
                // signal order; the old slots go with it.
                arbbList.clear();
                // With the list now empty, list_update sets zero pages and draw_list hides the
                // slots.
                list_update();
                // Builds a new dialog and a new searchHandler, replacing the ones held in the
                // fields.
                initSearch();

                scan_once = true;
                wifiMgr.startScan();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }



    /**
     * The start offset depends on which marker the SSID contains, with the first literal check
     * taking priority. The name is the upper-cased text from that offset up to the next "_". For
     * example, with start_pos 6 and "_" at 9, characters 6 to 8 become the name. indexOf from
     * start_pos returns either -1 or a value of at least start_pos, so substring is only called
     * with a valid range.
     */
    private String get_model_name(String ssid) {
        String noti_ssid;
        int start_pos = -1, end_pos = -1;

        if (ssid.indexOf("DIRECT-janus") >= 0) {
            start_pos = 16;
            end_pos = ssid.indexOf("_", start_pos);
        } else if (ssid.indexOf(Globals.SSID_DEFINE) >= 0) {
            start_pos = Globals.SSID_DEFINE_LENGTH;
            end_pos = ssid.indexOf("_", start_pos);
        } else if (ssid.indexOf(Globals.SSID_DEFINE_NEW) >= 0) {
            start_pos = Globals.SSID_DEFINE_NEW_LENGTH;
            end_pos = ssid.indexOf("_", start_pos);
        }

        // The label is chosen by marker, but the offset above may come from the first literal
        // check when both are present. With the first marker, a middle part equal to V2 in any
        // case is reported as V3, and a missing "_" gives a fixed fallback name.
        if (ssid.indexOf(Globals.SSID_DEFINE) >= 0) {
            if (end_pos >= 0) {
                if (ssid.substring(start_pos, end_pos).toUpperCase().equalsIgnoreCase("V2"))
                    noti_ssid = "V3";
                else
                    noti_ssid = ""+ssid.substring(start_pos, end_pos).toUpperCase();
            } else {
                noti_ssid = "Classic Limited";
            }
        } else if (ssid.indexOf(Globals.SSID_DEFINE_NEW) >= 0) {
            if (end_pos >= 0)
                noti_ssid = ""+ssid.substring(start_pos, end_pos).toUpperCase();
            else
                noti_ssid = "Unknown";
        } else {
            if (ssid.indexOf("jch_bb") >= 0)
                noti_ssid = "Runz View";
            else if (ssid.indexOf("janus_echo") >= 0)
                noti_ssid = "Janus Echo";
            else
                noti_ssid = "Unknown";
        }

        return noti_ssid;
    }



    /***************************************
     * 블랙박스 리스트
     ***************************************/

    Handler mTimerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            list_update();
        }
    };



    /**
     * Page count is the ceiling of size / 3: 7 items give 7 / 3 + 1 = 3 pages, 6 give 2, and 0
     * give 0, in which case draw_list hides everything. Each refresh goes back to the first page.
     */
    protected void list_update() {
        if(arbbList.size() % LIST_ITEM_COUNT == 0 ) item_max_index =  arbbList.size() / LIST_ITEM_COUNT;
        else item_max_index= arbbList.size() / LIST_ITEM_COUNT + 1;

        item_size = arbbList.size();
        item_index = 0;

        draw_list();

    }
    /**
     * item_index is the page shown; item_size mirrors arbbList.size() as of the last list_update.
     */
    private int item_index = 0, item_max_index = 0, item_size = 1;
    private RelativeLayout[] item_layout = new RelativeLayout[LIST_ITEM_COUNT];
    private ImageView[] item_image = new ImageView[LIST_ITEM_COUNT];
    private TextView[] item_text1 = new TextView[LIST_ITEM_COUNT];
    private TextView[] item_text2 = new TextView[LIST_ITEM_COUNT];
    private TextView[] item_text3 = new TextView[LIST_ITEM_COUNT];
    private boolean[] is_battery = new boolean[LIST_ITEM_COUNT];

    /**
     * Rebuilds the visible page from item_index and item_max_index, so list_update must have run
     * since arbbList last changed size.
     */
    protected void draw_list() {
        int current_item = 0;
        if ((arbbList == null) || (arbbList.size() == 0)) {
            // Nothing to show: the slots of an earlier list are hidden, so none can be tapped.
            total_layout.setVisibility(View.INVISIBLE);
            return;
        }
        String model_name;
        if (item_index == 0)
            prevButton.setEnabled(false);
        else
            prevButton.setEnabled(true);

        // Next is disabled only on the last page, where item_index + 1 equals the page count.
        if (item_index + 1 == item_max_index)
            nextButton.setEnabled(false);
        else
            nextButton.setEnabled(true);

        // Only the last page can be partly filled. With 7 items the last page (index 2) shows 7 %
        // 3 = 1 slot; with 6 items a remainder of 0 means a full page of 3.
        if (item_index == item_max_index - 1)
            if ( item_size % LIST_ITEM_COUNT == 0) current_item = LIST_ITEM_COUNT;
            else current_item = item_size % LIST_ITEM_COUNT;
        else
            current_item = LIST_ITEM_COUNT;

        // All three slots are disabled and detached first, and only the ones in use are added back
        // in slot order. Leftover slots from a fuller page therefore disappear, and a disabled
        // slot does not fire its click handler. removeView on a child that is not attached does
        // nothing.
        total_layout.setVisibility(View.INVISIBLE);

        item_layout[0].setEnabled(false);
        item_layout[1].setEnabled(false);
        item_layout[2].setEnabled(false);

        total_layout.removeView(item_layout[0]);
        total_layout.removeView(item_layout[1]);
        total_layout.removeView(item_layout[2]);

        LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] [itemindex " + item_index + " / " + item_max_index + " [current item " + current_item + "] [item_index_size " + item_size + "]");

        for (int i = 0; i < current_item; i++) {
            BbItem item = arbbList.get(item_index * LIST_ITEM_COUNT + i);

            item_layout[i].setEnabled(true);

            model_name = item.getName();
            item_image[i].setImageResource(ModelImage.getModelImage(context, model_name));


            RelativeLayout.LayoutParams image_params = (RelativeLayout.LayoutParams) item_image[i].getLayoutParams();
            // Image size scales with the screen: on a 1080 x 1920 display this is 240 x 505
            // pixels.
            image_params.width = (int) (dev_width / 4.5);
            image_params.height = (int) (dev_height / 3.8);

            LinearLayout.LayoutParams layout_params = (LinearLayout.LayoutParams) item_layout[i].getLayoutParams();

            // A page of two widens each slot to width / 3.3 (327 px at 1080). A single item gets a
            // larger image (360 x 768 at 1080 x 1920) and keeps the slot width it already had. A
            // full page uses width / 3.8 (284 px).
            if( current_item == 2) {
                layout_params.width = (int)(dev_width / 3.3);
            } else if( current_item == 1 ) {
                image_params.width = dev_width / 3;
                image_params.height = (int)(dev_height / 2.5);
            } else {
                layout_params.width = (int) (dev_width / 3.8);
            }

            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + i + " | " + layout_params.width + " | " + image_params.width);

            try {
                // The params objects were changed in place; setting them again makes the views lay
                // out with the new sizes.
                item_image[i].setLayoutParams(image_params);
                item_layout[i].setLayoutParams(layout_params);
            } catch (Exception e) {
                e.printStackTrace();
            }



            item_text1[i].setText(item.getSsid());
            item_text2[i].setText(item.getName());

            // Signal bands are > -50 highest, > -70 higher, > -80 lower, and anything else lowest;
            // -65 dBm, for example, falls in "higher". An SSID that matches a registered device,
            // ignoring case, gets the registered label after a tab and a blue colour instead of
            // the band colour.
            int rssi = item.getRssi();
            String rssi_color, registered = item.getSsid();
            if (rssi > -50) {
                if (!check_registerSSID(registered)) {
                    item_text3[i].setText(getText(R.string.Level_Highest));
                    rssi_color = "#000000";
                }
                else {
                    item_text3[i].setText(getText(R.string.Level_Highest) + "\t" + getText(R.string.SSID_Register));
                    rssi_color = "#0085BD";
                }
            } else if (rssi > -70) {
                if (!check_registerSSID(registered)) {
                    item_text3[i].setText(getText(R.string.Level_Higher));
                    rssi_color = "#616161";
                }
                else {
                    item_text3[i].setText(getText(R.string.Level_Higher) + "\t" + getText(R.string.SSID_Register));
                    rssi_color = "#00b2ff";
                }
            } else if (rssi > -80) {
                if (!check_registerSSID(registered)) {
                    item_text3[i].setText(getText(R.string.Level_Lower));
                    rssi_color = "#FF8000";
                }
                else {
                    item_text3[i].setText(getText(R.string.Level_Lower) + "\t" + getText(R.string.SSID_Register));
                    rssi_color = "#00b2ff";
                }
            } else {
                if (!check_registerSSID(registered)) {
                    item_text3[i].setText(getText(R.string.Level_Lowest));
                    rssi_color = "#FF0000";
                }
                else {
                    item_text3[i].setText(getText(R.string.Level_Lowest) + "\t" + getText(R.string.SSID_Register));
                    rssi_color = "#00b2ff";
                }
            }
            item_text3[i].setTextColor(Color.parseColor(rssi_color));

            // The loop runs at least once for a non-empty list, so the container is made visible
            // again here.
            total_layout.addView(item_layout[i]);
            total_layout.setVisibility(View.VISIBLE);
        }
        return;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On Android 6.0 and later, the platform returns Wi-Fi scan results only while location is
        // enabled, so a popup asks for it when LocationChecker reports it off.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Android M location check
            if (!LocationChecker.enableCheck(context)) {
                LocationChecker.ShowPopup(context);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration happens on every resume; createBroadCastReceiver first drops any receiver
        // still held, so only one is registered at a time.
        createBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, filter);


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Android M location check
            if (!LocationChecker.enableCheck(context)) {
                LocationChecker.ShowPopup(context);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null checks here, in onStop and in finish keep the receiver from being unregistered
        // twice, which would throw IllegalArgumentException.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if (searchDialog != null) {
            searchDialog.dismiss();
            searchDialog = null;
        }
        LocationChecker.DismissPopup();
    }
    @Override
    protected void onPause() {
        super.onPause();

    }
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering on stop pairs with registering on resume, and the field is nulled so
        // finish and onDestroy skip it.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (searchDialog != null) {
            searchDialog.dismiss();
            searchDialog = null;
        }
    }
    @Override
    public void finish() {

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        // Drops a refresh already queued by searchWifi so list_update does not run while the
        // activity is going away.
        mTimerHandler.removeMessages(0);
        super.finish();
    }

    private void createBroadCastReceiver() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();


                LOGS.d(CLASS_NAME, "[" +new Throwable().getStackTrace()[0].getLineNumber() + "] " + action);
                // Only the first results broadcast after scan_once is set runs searchWifi; the
                // flag is cleared afterwards.
                if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    if( scan_once ) {
                        searchWifi();
                        scan_once = false;
                    }
                }
                if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    // Passes network-state changes on as an app-level broadcast for other
                    // receivers listening for that action.
                    Intent wifiIntent = new Intent("wifi.ON_NETWORK_STATE_CHANGED");
                    sendBroadcast(wifiIntent);
                }

            }
        };
    }


    /**
     * Shared singleton whose cached scan list is read in onCreate and in searchWifi.
     */
    private WifiApManager apManager = WifiApManager.getInstance();

    /**
     * Each call shows a new progress dialog and replaces searchHandler; the handler is bound to
     * the calling thread, which is the main thread in both callers.
     */
    private void initSearch() {
        searchDialog = new GeeviewProgressDialog(context);
        searchDialog.set_message((String) getText(R.string.Dialog_Searching));
        searchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Back closes the dialog; the empty cancel listener means the scan and its later
        // processing continue anyway.
        searchDialog.setCancelable(true);
        searchDialog.show();

        searchHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String dialogMessage = "";
                switch (msg.arg1) {
                    case SEARCH_FINISH:
                        /* Dismiss Search Dialog */
                        if (searchDialog != null) {
                            // dismiss can throw this when the dialog's window is no longer
                            // attached; the exception is ignored.
                            try {
                                searchDialog.dismiss();
                            } catch (IllegalArgumentException e) {
                            }
                        }
                        break;
                    case SEARCH_INDEX:
                        // arg2 is unpacked as index * 1000 + count. For example, 5003 gives index
                        // 5 and count 3, and the text shows "3 / 5", using the smaller of the two
                        // first.
                        int index = msg.arg2 / 1000;
                        int count = msg.arg2 % 1000;
                        int percent = 0;
                        if (index < count)
                            percent = index;
                        else
                            percent = count;
                        dialogMessage = "   " + percent + " / " + index;
                        searchDialog.set_message((String) getText(R.string.Dialog_Searching) + dialogMessage);
                        break;
                    case SEARCH_NOBB:
                        Toast.makeText(context, getText(R.string.Search_NO_BB), Toast.LENGTH_SHORT).show();
                        if (searchDialog != null) {
                            searchDialog.dismiss();
                        }

                        // An empty or failed scan on Android 6.0 and later can come from location
                        // being off, so the location popup is offered after the toast.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            // Android M location check
                            if (!LocationChecker.enableCheck(context)) {
                                LocationChecker.ShowPopup(context);
                                break;
                            }
                        }
                        break;

                }
                // Returning false lets Handler.handleMessage run as well, and it does nothing by
                // default.
                return  false;
            }
        });
    }


    /***************************************
     * Wifi 탐색에서 찾은 항목을 정렬-비교
     ***************************************/

    private void searchWifi() {

        // Merges the cached list with the platform's latest results, sorts by signal, and appends
        // marker SSIDs not yet listed, then reports the outcome through both handlers.
        List<ScanResult> targetList = null;

        try {

            if (apManager.getWifiList(System.currentTimeMillis()) != null) {
                // Copies the cached list so addAll below adds to the copy, not to the cache. When
                // the cache is null, the platform's own result list is used and sorted in place.
                targetList = new ArrayList<>(apManager.getWifiList(System.currentTimeMillis()));
            }

            if (wifiMgr.getScanResults() != null) {
                if (targetList == null) {
                    targetList = wifiMgr.getScanResults();
                } else {
                    targetList.addAll(wifiMgr.getScanResults());
                }
            }

            // Sorts by level, strongest first (-40 before -72). When an SSID appears in both
            // sources, its strongest reading comes first and the weaker duplicate is then skipped.
            Collections.sort(targetList, new Comparator<ScanResult>() {
                public int compare(ScanResult arg0, ScanResult arg1) {
                    return arg0.level > arg1.level ? -1 : (arg0.level < arg1.level) ? 1 : 0;
                }
            });
            for(int i=0; i<targetList.size(); i++) {
                ScanResult scan = targetList.get(i);
                if ((scan.SSID.indexOf(Globals.SSID_DEFINE) >= 0) || (scan.SSID.indexOf(Globals.SSID_DEFINE_NEW) >= 0)) {
                    LOGS.i("WIFI", scan.SSID + " / " + scan.toString());
                    boolean is_add = false;
                    // Exact SSID match against entries from onCreate and from earlier passes; an
                    // existing entry keeps its earlier level and position.
                    for (int j = 0; j < arbbList.size(); j++) {
                        if (arbbList.get(j).getSsid().equals(scan.SSID)) {
                            is_add = true;
                            break;
                        }
                    }
                    if(!is_add) {
                        LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ADD " + targetList.get(i).SSID);
                        arbbList.add(new BbItem(get_model_name(targetList.get(i).SSID), targetList.get(i).BSSID, targetList.get(i).SSID, targetList.get(i).level));
                    }
                }
            }
        } catch (RuntimeException e) {
            Message msg = searchHandler.obtainMessage();
            msg.arg1 = SEARCH_NOBB;
            searchHandler.sendMessage(msg);
            e.printStackTrace();
            return;
        }

        // Checks the size of the merged scan list, not how many devices matched. A non-empty scan
        // with no matches still queues a refresh, and draw_list then keeps the slots hidden.
        if(targetList.size()==0) {
            Message msg = searchHandler.obtainMessage();
            msg.arg1 = SEARCH_NOBB;
            searchHandler.sendMessage(msg);
        }
        else{
            mTimerHandler.sendEmptyMessage(0);
            Message msg = searchHandler.obtainMessage();
            msg.arg1 = SEARCH_FINISH;
            searchHandler.sendMessage(msg);
        }
    }


    /**
     * Compares against bbSSID of each registered device, ignoring case. An empty registry, or no
     * match, gives false; equalsIgnoreCase returns false for a null argument.
     */
    private boolean check_registerSSID(String ssid) {
        int list_size = dataManager.getBbLists().size();
        if( list_size > 0 ) {
            for(int i=0; i<list_size; i++) {
                if (dataManager.getBbLists().get(i).bbSSID.equalsIgnoreCase(ssid))
                    return  true;
            }
            return false;
        }
        return false;
    }
    /**
     * One discovered access point: a model label from get_model_name, the BSSID stored as the MAC
     * address, the SSID, and the scan level in dBm.
     */
    class BbItem {
        String name;
        String mac_address;
        String ssid;
        int rssi;
        public BbItem(String name, String mac_address, String ssid, int rssi) {
            this.name = name;
            this.mac_address = mac_address;
            this.ssid = ssid;
            this.rssi = rssi;
        }
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMac_address() {
            return mac_address;
        }

        public void setMac_address(String mac_address) {
            this.mac_address = mac_address;
        }

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public int getRssi() {
            return rssi;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }
    }

}
