/*
 * Lists the recordings reported by a connected device over the manager socket, fetched in pages of
 * up to 100 by a background ScanThread and shown in a grid through BbListAdapter. ScanThread fills
 * the shared arbbList and posts progress codes to listHandler on the main thread. listHandler
 * either drives the progress dialog or, in notify mode, forwards each code to searchHandler, so
 * that findEvent can find the recording matching a stored event time and open it. A 500 ms
 * mTimerHandler tick refreshes the grid when m_list_update is set, sends periodic pings, and
 * closes the screen when a background reachability loop reports the device gone or after long
 * idle. The move_page flag tells onPause whether leaving is a move to another screen or a teardown
 * that disconnects the sockets and turns Wi-Fi off.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class PlayBackListActivity extends Activity {
    private Context context;
    /**
     * Shared singleton that holds the sockets and the values passed between screens; onCreate
     * fetches it again if this initializer gave null.
     */
    private DataManager dataManager = DataManager.getInstance();
    private GridView pbList;
    ScanThread scanthread;
    public static String CLASS_NAME = "PlayBackList";
    /**
     * mAlive gates rescheduling of the timer. ping_state is written by the reachability loop and
     * read by the timer. run_checkpingthread stops that loop. move_page marks the next pause as a
     * move to another screen. moveFirstPosition asks list_update to scroll once after a restore.
     */
    private boolean mAlive, event_found, moveFirstPosition, ping_state, run_checkpingthread, move_page;
    /**
     * Shared list of rows: ScanThread appends to it and the adapter reads the same instance.
     * Special rows use fid/eid -1 for the "more" row and -2 for the "no data" row.
     */
    ArrayList<BbItem> arbbList;
    ArrayList<BbItem> tempList;
    /**
     * madd_count is the zero-based page number of the last fetch. disconnect_count counts 500 ms
     * timer ticks since the last reset. FirstPosition is the restored first visible row.
     */
    private int madd_count, disconnect_count, FirstPosition;
    /**
     * run_scanthread is true while a scan runs, and the timer sends no pings then. is_pblist is
     * true only while this screen is in front.
     */
    boolean run_scanthread, run_pingthread, is_pblist;
    PingThread pingthread;
    private GridView BbList;
    private BbListAdapter BbAdapter;
    private GeeviewProgressDialog listDialog;
    private Handler listHandler, searchHandler;
    private String event_string;
    /**
     * Codes carried in Message.arg1 from ScanThread to listHandler, and on to searchHandler in
     * notify mode.
     */
    private final int LIST_FINISH = 1, LIST_START = 2, LIST_ERROR = 3,
            LIST_END = 4, LIST_SEARCH_NOT_FOUND = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title
        setContentView(R.layout.playbacklistactivity);

        // CONTEXT Create
        context = this;

        mAlive = true;
        run_scanthread = false;
        run_pingthread = false;
        is_pblist = true;
        move_page = false;

        arbbList = new ArrayList<BbItem>();
        madd_count = 0;

        scanthread = new ScanThread();
        event_found = false;

        // The adapter is given this same list instance, so later appends only need
        // notifyDataSetChanged.
        BbAdapter = new BbListAdapter(this, R.layout.playbacklistadapter,
                arbbList);
        BbList = (GridView) findViewById(R.id.playbacklist);
        BbList.setAdapter(BbAdapter);

        // initlist must run before any scan starts, because ScanThread posts to the listHandler it
        // creates.
        initlist();
        disconnect_count = 0;
        ping_state = true;

        if (dataManager == null) {
            dataManager = DataManager.getInstance();
        }

        // Fresh start: no saved state
        if (savedInstanceState == null) {
            // A fresh entry forgets any earlier password result and mode; ScanThread asks the
            // device again when it fetches page 0.
            dataManager.setCorrectPassword(-1);
            dataManager.setPlayback_PasswordMode(false);
            moveFirstPosition = false;
            // Once playback scan start, get playback list
            scanthread.start();
        } else { // Restored after the activity was removed by the system
            // After a restore no scan is started. The saved rows, page number and scroll position
            // are reused, and m_list_update lets the first timer tick refresh the grid and scroll
            // to FirstPosition.
            moveFirstPosition = true;
            arbbList.clear();
            tempList = new ArrayList<BbItem>();
            tempList = savedInstanceState
                    .getParcelableArrayList("arbbList");
            // Rows are copied into arbbList rather than replacing it, because the adapter holds
            // the arbbList instance.
            for (int i = 0; i < tempList.size(); i++) {
                arbbList.add(tempList.get(i));
            }
            madd_count = savedInstanceState.getInt("madd_count");
            FirstPosition = savedInstanceState.getInt("first");
            m_list_update = true;
        }

        // THREAD CHECK
        run_checkpingthread = true;
        // Starts the background reachability loop that feeds ping_state, which the timer checks on
        // each tick.
        checkpingthread();
        // Socket Connection PINGTIMER START

        mTimerHandler.sendEmptyMessage(0);

        // grid view
        pbList = (GridView) findViewById(R.id.playbacklist);
        // A click acts on the row's ids: the single no-data row (-2/-2) is ignored, the "more" row
        // (-1/-1) fetches the next page, and any other row opens playback.
        pbList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A click counts as activity, so the idle counter restarts.
                disconnect_count = 0;
                BbItem temp = arbbList.get(position);
                if (arbbList.size() == 1 && temp.fid == -2 && temp.eid == -2) {
                    // do nothing
                } else {
                    if (temp.fid == -1 && temp.eid == -1) {
                        // Example: after page 0 returned 100 items, madd_count becomes 1 and the
                        // new ScanThread reads socket indices 100 onward.
                        madd_count++;
                        scanthread = new ScanThread();
                        scanthread.start();
                    } else {
                        // selected item color change
                        RelativeLayout layout = (RelativeLayout) view
                                .findViewById(R.id.pblist_layout);
                        // The row is colored right away, and its select flag is set so getView
                        // keeps the color when views are redrawn.
                        layout.setBackgroundResource(R.color.playbacklist_pressed);
                        arbbList.get(position).select = true;

                        // Set before startActivity so the onPause that follows keeps the sockets
                        // open.
                        move_page = true;
                        dataManager.getManagerSocket().bb_SetRecSelect(
                                temp.fid, temp.eid, temp.maxch);

                        // position is used as the socket record index. The two match because each
                        // page is appended at madd_count*100 and the trailing "more" row is
                        // removed before the next page is added.
                        String title = getFileName(position);
                        dataManager.setPlayBackTitle(title);
                        dataManager.setarbbList(arbbList);
                        dataManager.setSelectList(position);

                        startActivity(new Intent(PlayBackListActivity.this,
                                PlayBackActivity.class));
                    }
                }
            }
        });

        // In notify mode the screen searches for a stored event instead of waiting for a tap.
        // searchHandler is created here, after scanthread.start(). This still works because
        // listHandler runs on the main thread, so it handles its first message only after onCreate
        // returns.
        if (dataManager.getNotifyMode()) {
            if (listDialog == null) {
                listDialog = new GeeviewProgressDialog(context);
            }
            listDialog.set_message((String) getText(R.string.Search_List_Search));
            listDialog.setCancelable(true);
            listDialog.show();

            createSearchHandler();
            // Dashes are replaced with slashes so the event string can be compared with
            // Info_datetime in findEvent.
            event_string = dataManager.getEventString().replaceAll("-", "/");
        }
    }

    private void createSearchHandler() {
        // Receives the codes that listHandler forwards in notify mode; LIST_START has no case
        // here, so it is dropped.
        searchHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.arg1) {
                    case LIST_FINISH:
                        // In notify mode the page count is advanced by findEvent when it fetches
                        // the next page, and not by tapping "more".
                        findEvent(true);
                        break;
                    case LIST_END:
                        // LIST_END means there are no more pages, so findEvent runs its tolerant
                        // match and reports not-found if that fails too.
                        findEvent(false);
                        break;
                    case LIST_ERROR:
                        // In notify mode onCreate creates listDialog before any forwarded message
                        // can arrive.
                        listDialog.dismiss();
                        Toast.makeText(context, R.string.Search_List_Error,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case LIST_SEARCH_NOT_FOUND:
                        listDialog.dismiss();
                        Toast.makeText(context, R.string.Search_List_Notfound,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Looks for the impact event (eventID 2) whose date-time matches event_string. type true means
     * a page just finished and more may follow: only an exact substring match is accepted, and on
     * a miss the next page is requested. type false means the list has ended: a row with the same
     * date, hour and minute within 20 seconds is accepted, and otherwise LIST_SEARCH_NOT_FOUND is
     * posted.
     */
    private void findEvent(boolean type) {
        // Returns without action when DataManager has no event string.
        if (dataManager.getEventString() == null) {
            LOGS.e(CLASS_NAME, "findevent failed");
            return;
        }
        LOGS.e(CLASS_NAME, "findevent gogo");
        boolean isFind = false;
        int i = 0;

        // 정확히 일치할 때
        for (i = 0; i < arbbList.size(); i++) {
            if (arbbList.get(i).eventID == 2) {
                LOGS.i(CLASS_NAME, event_string + " / "
                        + arbbList.get(i).Info_datetime);

                if (arbbList.get(i).Info_datetime.contains(event_string)) {
                    LOGS.d(CLASS_NAME, arbbList.get(i).Info_datetime);
                    isFind = true;
                    break;
                }
            }
        }
        // IF SEARCH FINISHED, PLAYBACK START
        if (isFind == true) {
            BbItem temp = arbbList.get(i);
            LOGS.w(CLASS_NAME, "index " + i + " fid " + temp.fid + " eid "
                    + temp.eid);

            // error
            if (arbbList.size() == 1 && temp.fid == -2 && temp.eid == -2) {
                if (type == false) {
                    Message msg = searchHandler.obtainMessage();
                    msg.arg1 = LIST_SEARCH_NOT_FOUND;
                    searchHandler.sendMessage(msg);
                }
            } else {
                // Same steps as a tap: mark the row, set move_page so onPause keeps the sockets,
                // select the record on the device, and pass the list, index and title to
                // DataManager.
                arbbList.get(i).select = true;
                temp = arbbList.get(i);

                move_page = true;
                dataManager.getManagerSocket().bb_SetRecSelect(temp.fid,
                        temp.eid, temp.maxch);
                String title = getFileName(i);
                dataManager.setPlayBackTitle(title);
                dataManager.setarbbList(arbbList);
                dataManager.setSelectList(i);

                // event_found records that a matching recording was opened; only this branch and
                // the tolerant branch set it.
                event_found = true;
                startActivity(new Intent(PlayBackListActivity.this,
                        PlayBackActivity.class));
            }
        } else {
            // 정확히 일치하지 않을 때
            if (type == false) {
                // year, month, day, hour, min are the same and sec differs by at most 20
                for (i = 0; i < arbbList.size(); i++) {
                    // Fields are compared at fixed offsets: 0-4 year, 5-7 month, 8-10 day, 11-13
                    // hour and 14-16 minute. Both strings need at least 19 characters, or
                    // substring throws.
                    if (arbbList.get(i).eventID == 2
                            && arbbList.get(i).Info_datetime.substring(0, 4)
                            .contains(event_string.substring(0, 4))
                            && arbbList.get(i).Info_datetime.substring(5, 7)
                            .contains(event_string.substring(5, 7))
                            && arbbList.get(i).Info_datetime.substring(8, 10)
                            .contains(event_string.substring(8, 10))
                            && arbbList.get(i).Info_datetime
                            .substring(11, 13).contains(
                                    event_string.substring(11, 13))
                            && arbbList.get(i).Info_datetime
                            .substring(14, 16).contains(
                                    event_string.substring(14, 16))) {

                        LOGS.i(CLASS_NAME, event_string + " / "
                                + arbbList.get(i).Info_datetime);

                        // Seconds sit at offsets 17-19. Example: list 50 and event 35 differ by 15
                        // and match; list 10 and event 35 differ by 25 and do not. The minute must
                        // already match, so the 20-second window never crosses a minute boundary.
                        int listsec = Integer.parseInt(arbbList.get(i).Info_datetime
                                .substring(17, 19));

                        int eventsec = Integer.parseInt(event_string.substring(17, 19));

                        if (listsec == eventsec) {
                            isFind = true;
                            break;
                        } else if (listsec > eventsec) {
                            if (listsec - eventsec <= 20) {
                                isFind = true;
                                break;
                            }
                        } else if (listsec < eventsec) {
                            if (eventsec - listsec <= 20) {
                                isFind = true;
                                break;
                            }
                        }
                    }
                }

                if (isFind == true) {
                    BbItem temp = arbbList.get(i);
                    LOGS.w(CLASS_NAME, "index " + i + " fid " + temp.fid
                            + " eid " + temp.eid);
                    // error
                    if (arbbList.size() == 1 && temp.fid == -2 && temp.eid == -2) {
                        if (type == false) {
                            Message msg = searchHandler.obtainMessage();
                            msg.arg1 = LIST_SEARCH_NOT_FOUND;
                            searchHandler.sendMessage(msg);
                        }
                    } else {
                        arbbList.get(i).select = true;
                        temp = arbbList.get(i);

                        move_page = true;
                        dataManager.getManagerSocket().bb_SetRecSelect(
                                temp.fid, temp.eid, temp.maxch);
                        String title = getFileName(i);
                        dataManager.setPlayBackTitle(title);
                        dataManager.setarbbList(arbbList);
                        dataManager.setSelectList(i);

                        event_found = true;
                        startActivity(new Intent(PlayBackListActivity.this,
                                PlayBackActivity.class));
                    }
                } else {
                    // No row passed either test on the final page, so the search ends with a
                    // not-found toast.
                    Message msg = searchHandler.obtainMessage();
                    msg.arg1 = LIST_SEARCH_NOT_FOUND;
                    searchHandler.sendMessage(msg);
                }
            } else {
                // An exact match was not in this page, so the next page is fetched.
                madd_count++;
                scanthread = new ScanThread();
                scanthread.start();
            }
        }
    }

    // Thread Check Function
    private boolean checkpingthread() {
        // Each call starts a new thread that loops until run_checkpingthread is cleared, so
        // onRestart sets the flag back to true before calling this again. Each pass tests the
        // default device address with a 3 s timeout and then sleeps 5 s; a lookup or I/O error
        // counts as unreachable. The return value is always false and callers do not read it.
        Thread thread = new Thread() {
            public void run() {
                while (run_checkpingthread) {

                    try {
                        if (InetAddress.getByName(Globals.DEFAULT_IP_ADDRESS).isReachable(
                                3000)) {
                            ping_state = true;
                        } else {
                            ping_state = false;
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        ping_state = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        ping_state = false;
                    }
                    // THREAD SLEEP 5000 -> 5S
                    try {
                        sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
        return false;
    }

    /**
     * Redraws the grid from arbbList. After a restore it also scrolls once to the saved first row,
     * and clearing moveFirstPosition leaves the scroll alone on later refreshes.
     */
    protected void list_update() {
        BbAdapter.notifyDataSetChanged();
        if (moveFirstPosition) {
            moveFirstPosition = false;
            pbList.setSelection(FirstPosition);
        }
    }

    /**
     * Set by ScanThread after each fetch and by onCreate on restore, then read and cleared by the
     * timer, so the adapter is always notified on the main thread.
     */
    boolean m_list_update = false;
    /**
     * Main-thread timer that reposts itself every 500 ms while mAlive is true. onCreate and
     * onRestart start it, onStop stops the reposting, and finish removes pending ticks.
     */
    Handler mTimerHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (m_list_update) {
                m_list_update = false;
                list_update();
            }

            // Each listed divisor is a multiple of 60, so a ping goes out whenever the count is a
            // multiple of 60, about every 30 s. No ping is sent while a scan runs or while the
            // screen is not in front.
            disconnect_count++;
            if ((disconnect_count % 60 == 0)
                    || (disconnect_count % 120 == 0)
                    || (disconnect_count % 180 == 0)
                    || (disconnect_count % 240 == 0)
                    || (disconnect_count % 300 == 0)
                    || (disconnect_count % 360 == 0)
                    || (disconnect_count % 420 == 0)
                    || (disconnect_count % 480 == 0)
                    || (disconnect_count % 540 == 0)) {
                if (run_scanthread == false && is_pblist == true) {
                    pingthread = new PingThread();
                    pingthread.start();
                }
            }

            // A failed reachability check ends the screen. The check loop stops, move_page keeps
            // onPause from repeating the teardown, both sockets are closed and DataManager's
            // initialize flag is set.
            if (ping_state == false) {
                run_checkpingthread = false;
                disconnect_count = 0;
                move_page = true;
                dataManager.set_InitailizeActivity(true);

                if (dataManager.getManagerSocket() != null)
                    dataManager.getManagerSocket().disconnection();
                if (dataManager.getStreamSocket() != null)
                    dataManager.getStreamSocket().disconnection();
                Toast.makeText(context, R.string.Connection_Detail_Changed,
                        Toast.LENGTH_LONG).show();
                finish();
            }
            // if activity is running, this timer runs again
            if (mAlive) {
                // More than 600 ticks of 500 ms, about 300 s without a reset, ends the screen with
                // the auto-disconnect flag set; onResume checks that flag.
                if (disconnect_count > 600) {
                    dataManager.set_auto_disconnect(true);
                    finish();
                } else
                    mTimerHandler.sendEmptyMessageDelayed(0, 500);
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the loaded rows (BbItem is Parcelable), the page number and the first visible row;
        // onCreate restores all three.
        savedInstanceState.putInt("madd_count", madd_count);
        savedInstanceState.putParcelableArrayList("arbbList", arbbList);
        savedInstanceState.putInt("first", pbList.getFirstVisiblePosition());
    }

    @Override
    public void onBackPressed() {
        // move_page is set first so the onPause caused by finish skips the socket and Wi-Fi
        // teardown.
        move_page = true;
        is_pblist = false;

        // Takes the device out of playback and drops the cached image before returning to the
        // player screen.
        dataManager.getManagerSocket().set_is_playback(0);
        dataManager.setBeforeImage(null);
        // SERVER IS (playback to non playback status change)
        RecStartThread recthread = new RecStartThread();
        // bb_SetRec(false) runs on its own thread. join blocks the main thread until that call
        // returns, so the device is switched before this screen closes.
        recthread.start();
        try {
            recthread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (dataManager.getNotifyMode()) {
            dataManager.setNotifyMode(false);
        }
        // A new PlayerActivity is started only when its flag says none is running.
        if (!PlayerActivity.ActivityRunning) {
            startActivity(new Intent(getApplicationContext(),
                    PlayerActivity.class));
        }
        finish();
    }

    @Override
    protected void onRestart() {
        // Coming back from PlayBackActivity restarts the timer that onStop halted by clearing
        // mAlive and the check loop that onPause stopped, and resets the idle count.
        mAlive = true;
        is_pblist = true;
        move_page = false;
        super.onRestart();
        disconnect_count = 0;
        mTimerHandler.sendEmptyMessage(0);
        run_checkpingthread = true;
        checkpingthread();
        // Redraws the rows, including any select flag set before PlayBackActivity opened.
        list_update();
    }

    @Override
    protected void onResume() {
        LOGS.d(CLASS_NAME,
                new Throwable().getStackTrace()[0].getMethodName() + "["
                        + new Throwable().getStackTrace()[0].getLineNumber()
                        + "] ");
        // Clears the recording-stop flag and marks the screen as in front again. The screen closes
        // at once if a teardown or an auto-disconnect was flagged while it was away.
        dataManager.setRecordingStop(false);
        is_pblist = true;
        move_page = false;

        super.onResume();
        disconnect_count = 0;
        if (dataManager.get_InitailizeActivity()) {
            finish();
        } else if (dataManager.get_auto_disconnect()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the reachability loop after its current pass and dismisses any open dialog.
        run_checkpingthread = false;
        is_pblist = false;

        if (listDialog != null)
            listDialog.dismiss();
    }

    @Override
    protected void onPause() {
        is_pblist = false;

        super.onPause();
        run_checkpingthread = false;
        // move_page false means the screen is being left other than by one of its own moves. In
        // that case the sockets are closed, Wi-Fi is switched off if it is on, and the screen
        // finishes. Item clicks, findEvent, Back and the ping failure all set move_page first.
        if (move_page == false) {
            dataManager.set_InitailizeActivity(true);
            if (dataManager.getManagerSocket() != null) {
                LOGS.e(CLASS_NAME,
                        "["
                                + new Throwable().getStackTrace()[0]
                                .getLineNumber() + "] ");
                dataManager.getManagerSocket().disconnection();
            }
            if (dataManager.getStreamSocket() != null) {
                LOGS.e(CLASS_NAME,
                        "["
                                + new Throwable().getStackTrace()[0]
                                .getLineNumber() + "] ");
                dataManager.getStreamSocket().disconnection();
            }
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            }
            finish();
        }
    }

    @Override
    protected void onStop() {
        // Clearing mAlive stops the timer from reposting after its next tick; onRestart sets it
        // again and restarts the timer.
        mAlive = false;
        is_pblist = false;
        super.onStop();
        run_checkpingthread = false;
        if (listDialog != null)
            listDialog.dismiss();
    }

    @Override
    public void finish() {
        // Each call to finish stops the check loop, drops pending timer ticks and clears the
        // playback password on the device before closing.
        run_checkpingthread = false;
        is_pblist = false;
        mTimerHandler.removeMessages(0, null);
        dataManager.getManagerSocket().bb_ClearPassword();
        super.finish();
    }

    /**
     * Turns recording off on the device away from the main thread; onBackPressed waits for it with
     * join.
     */
    class RecStartThread extends Thread {

        public RecStartThread() {
        }

        @Override
        public void run() {
            dataManager.getManagerSocket().bb_SetRec(false);
        }
    }

    /* --- list update related code ----------- */
    class ScanThread extends Thread {
        public ScanThread() {
        }

        @Override
        public void run() {
            run_scanthread = true;
            LOGS.d(CLASS_NAME, "Start Scan");
            int testscan_int = 0;

            while (run_scanthread) {
                // LIST_START shows the progress dialog outside notify mode.
                Message msg = listHandler.obtainMessage();
                msg.arg1 = LIST_START;
                listHandler.sendMessage(msg);
                // Checking REC start or REC STOP
                if (dataManager.getManagerSocket().getRecStart()) {
                    dataManager.getManagerSocket().setRecStart(false);
                    dataManager.getManagerSocket().bb_SetRec(true);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The branches below treat res as the number of records in the fetched page: 0
                // when there are no more, negative on failure.
                int res = 0;
                if (madd_count == 0) {
                    // Once per fresh start: the device tells whether playback asks for a password.
                    dataManager.setPlayback_PasswordMode(
                            dataManager.getManagerSocket().bb_PlaybackPassword_exsist() > 0);
                    res = dataManager.getManagerSocket().bb_GetFirstRecList();
                } else {
                    // On later pages the last item is the "more" placeholder after a full page,
                    // so it is removed before the new records are appended.
                    if (arbbList.get(arbbList.size() - 1).fid == -1 && arbbList.get(arbbList.size() - 1).eid == -1)
                        arbbList.remove(arbbList.size() - 1);
                    res = dataManager.getManagerSocket().bb_GetNextRecList();
                }
                LOGS.i(CLASS_NAME, "get list res : " + res);

                // if socket returns a negative value, reset playback list and
                // show the "no data" item
                if (res < 0) {
                    // On failure all rows are replaced by one no-data row with fid and eid -2,
                    // which the click handler ignores.
                    arbbList.clear();
                    BbItem item = new BbItem(
                            0, getText(
                            R.string.Search_List_NoData).toString(), "",
                            -2, -2);
                    arbbList.add(item);
                    Message msg2 = listHandler.obtainMessage();
                    msg2.arg1 = LIST_ERROR;
                    listHandler.sendMessage(msg2);
                    // if value is 0, no more change playback list
                } else if (res == 0) {
                    Message msg2 = listHandler.obtainMessage();
                    msg2.arg1 = LIST_END;
                    listHandler.sendMessage(msg2);
                    // otherwise, append the received items
                } else {
                    // Socket records are indexed across pages, so page n covers n*100 up to
                    // n*100+res-1. Example: madd_count 2 and res 37 read indices 200 to 236.
                    for (int i = madd_count * 100; i < madd_count * 100 + res; i++) {
                        String datestr = dataManager.getManagerSocket()
                                .bb_GetRecData(i);
                        String Eventstr = getEventText(i);

                        BbItem Bbitem = new BbItem(0, datestr,
                                Eventstr,
                                dataManager.getManagerSocket().bb_GetRecfid(i),
                                dataManager.getManagerSocket().bb_GetReceid(i),
                                dataManager.getManagerSocket()
                                        .bb_GetRecmaxch(i));
                        Bbitem.setEventId(dataManager.getManagerSocket()
                                .bb_GetRecEventId(i));
                        arbbList.add(Bbitem);
                        LOGS.d(CLASS_NAME,
                                "["
                                        + new Throwable().getStackTrace()[0]
                                        .getLineNumber() + "] " + datestr
                                        + " " + i);
                    }

                    // Exactly 100 records means the page was full and more may exist, so a "more"
                    // row (-1/-1) is added; a shorter page gets none. A full page followed by an
                    // empty next page ends with LIST_END.
                    if (res == 100) {
                        BbItem item = new BbItem(0, getText(
                                R.string.Search_List_More).toString(), "", -1,
                                -1);
                        arbbList.add(item);
                    }

                    Message msg2 = listHandler.obtainMessage();
                    msg2.arg1 = LIST_FINISH;
                    listHandler.sendMessage(msg2);
                }
                // Tells the timer to refresh the grid on its next tick, within 500 ms.
                m_list_update = true;
                run_scanthread = false;
                LOGS.i(CLASS_NAME, "Thread loop " + testscan_int);
                testscan_int++;
            }
        }
    }

    /**
     * Sends one ping command on the manager socket; the timer starts one about every 30 s.
     */
    class PingThread extends Thread {

        public PingThread() {
        }

        @Override
        public void run() {
            run_pingthread = true;
            dataManager.getManagerSocket().sendPingCommand();
            run_pingthread = false;
        }
    }

    /**
     * Maps the record's event id on the socket to its label; ids outside -1 to 12 give null.
     */
    private String getEventText(int index) {
        String eventText = null;
        switch (dataManager.getManagerSocket().bb_GetRecEventId(index)) {
            case -1:
                eventText = (String) getText(R.string.Event_Unknown);
                break;
            case 0:
                eventText = (String) getText(R.string.Event_Normal);
                break;
            case 1:
                eventText = (String) getText(R.string.Event_Emergency);
                break;
            case 2:
                eventText = (String) getText(R.string.Event_Impact);
                break;
            case 3:
                eventText = (String) getText(R.string.Event_OverSpeed);
                break;
            case 4:
                eventText = (String) getText(R.string.Event_SuddenStop);
                break;
            case 5:
                eventText = (String) getText(R.string.Event_AccelateFast);
                break;
            case 6:
                eventText = (String) getText(R.string.Event_ParkingModeEnter);
                break;
            case 7:
                eventText = (String) getText(R.string.Event_ParkingModeLeave);
                break;
            case 8:
                eventText = (String) getText(R.string.Event_Motion);
                break;
            case 9:
                eventText = (String) getText(R.string.Event_Parking);
                break;
            case 10:
                eventText = (String) getText(R.string.Event_WifiStart);
                break;
            case 11:
                eventText = (String) getText(R.string.Event_WifiConnection);
                break;
            case 12:
                eventText = (String) getText(R.string.Event_WifiEnd);
                break;
        }
        return eventText;
    }

    /**
     * Builds the playback title as the name from bb_GetAviFileName, a dash, then the same label
     * getEventText uses. Ids outside -1 to 12 give null. index is a socket record index, and
     * callers take it from the list position.
     */
    private String getFileName(int index) {
        String eventText = null;
        switch (dataManager.getManagerSocket().bb_GetRecEventId(index)) {
            case -1:
                eventText = dataManager.getManagerSocket().bb_GetAviFileName(
                        index)
                        + "-" + getText(R.string.Event_Unknown);
                break;
            case 0:
                eventText = dataManager.getManagerSocket().bb_GetAviFileName(
                        index)
                        + "-" + getText(R.string.Event_Normal);
                break;
            case 1:
                eventText = dataManager.getManagerSocket().bb_GetAviFileName(
                        index)
                        + "-" + getText(R.string.Event_Emergency);
                break;
            case 2:
                eventText = dataManager.getManagerSocket().bb_GetAviFileName(
                        index)
                        + "-" + getText(R.string.Event_Impact);
                break;
            case 3:
                eventText = dataManager.getManagerSocket().bb_GetAviFileName(
                        index)
                        + "-" + getText(R.string.Event_OverSpeed);
                break;
            case 4:
                eventText = dataManager.getManagerSocket().bb_GetAviFileName(
                        index)
                        + "-" + getText(R.string.Event_SuddenStop);
                break;
            case 5:
                eventText = dataManager.getManagerSocket().bb_GetAviFileName(
                        index)
                        + "-" + getText(R.string.Event_AccelateFast);
                break;
            case 6:
                eventText = dataManager.getManagerSocket().bb_GetAviFileName(
                        index)
                        + "-"
                        + getText(R.string.Event_ParkingModeEnter);
                break;
            case 7:
                eventText = dataManager.getManagerSocket().bb_GetAviFileName(
                        index)
                        + "-"
                        + getText(R.string.Event_ParkingModeLeave);
                break;
            case 8:
                eventText = dataManager.getManagerSocket().bb_GetAviFileName(
                        index)
                        + "-" + getText(R.string.Event_Motion);
                break;
            case 9:
                eventText = dataManager.getManagerSocket().bb_GetAviFileName(
                        index)
                        + "-" + getText(R.string.Event_Parking);
                break;
            case 10:
                eventText = dataManager.getManagerSocket().bb_GetAviFileName(
                        index)
                        + "-" + getText(R.string.Event_WifiStart);
                break;
            case 11:
                eventText = dataManager.getManagerSocket().bb_GetAviFileName(
                        index)
                        + "-"
                        + getText(R.string.Event_WifiConnection);
                break;
            case 12:
                eventText = dataManager.getManagerSocket().bb_GetAviFileName(
                        index)
                        + "-" + getText(R.string.Event_WifiEnd);
                break;
        }
        return eventText;
    }

    /* ------ list update related code ----- */
    class BbListAdapter extends BaseAdapter {
        private String CLASS_NAME = "PlayBackListActivity.class";
        Context adaptercontext;
        ArrayList<BbItem> arSrc;
        LayoutInflater Inflater;
        int layout, select_item;

        public BbListAdapter(Context c, int alayout, ArrayList<BbItem> src) {
            adaptercontext = c;
            Inflater = (LayoutInflater) adaptercontext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arSrc = src;
            layout = alayout;
            select_item = 0;
        }

        public int getCount() {
            return arSrc.size();
        }

        public String getItem(int idx) {
            return arSrc.get(idx).Info_datetime + arSrc.get(idx).Info_eventname;
        }

        public String getItem_datetime(int idx) {
            return arSrc.get(idx).Info_datetime;
        }

        public String getItem_eventname(int idx) {
            return arSrc.get(idx).Info_eventname;
        }

        public long getItemId(int idx) {
            return idx;
        }

        /**
         * Reuses the passed view when there is one. For that reason the text color and the
         * background are assigned on every call, in both branches, so no styling carries over from
         * another row.
         */
        public View getView(int idx, View view, ViewGroup parent) {
            View v = view;
            TextView datetv;
            TextView eventnametv;
            if (v == null)
                v = Inflater.inflate(layout, parent, false);
            datetv = (TextView) v.findViewById(R.id.pbtext_datetime);
            eventnametv = (TextView) v.findViewById(R.id.pbtext_event);
            RelativeLayout layout_list = (RelativeLayout) v
                    .findViewById(R.id.pblist_layout);
            if (datetv.getText().equals(R.string.Search_List_More)) {
                    datetv.setTypeface(datetv.getTypeface(), Typeface.BOLD);
                    datetv.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            datetv.setText(arSrc.get(idx).Info_datetime); // datetime text set
            eventnametv.setText(arSrc.get(idx).Info_eventname); // eventname text set

            LOGS.d(
                    CLASS_NAME, "["
                            + new Throwable().getStackTrace()[0].getLineNumber()
                            + "] " + datetv.getText().toString()
                            + " " + idx);

            // Event ids 0, 6, 7, 9, 10, 11 and 12 are drawn in white (#FFFFFF). Every other id,
            // including -1 and the impact id 2, uses #FFF200. The "more" and no-data rows have
            // eventID 0, so they are white.
            if (arSrc.get(idx).getEventId() == 0 || arSrc.get(idx).getEventId() == 6
                    || arSrc.get(idx).getEventId() == 7 || arSrc.get(idx).getEventId() == 9
                    || arSrc.get(idx).getEventId() == 10 || arSrc.get(idx).getEventId() == 11
                    || arSrc.get(idx).getEventId() == 12) {
                eventnametv.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                eventnametv.setTextColor(Color.parseColor("#FFF200"));
            }

            // Change LayoutColor select = true
            if(arSrc.get(idx).select == true){
                layout_list.setBackgroundResource(R.color.playbacklist_pressed);
            } else {
                layout_list.setBackgroundResource(R.color.playbacklist_unpressed);
            }

            return v;
        }

        public void selectItem(int select) {
            select_item = select;
        }
    }

    /**
     * One grid row, Parcelable so the list can be saved in the instance-state bundle. fid, eid and
     * maxch are passed to bb_SetRecSelect, select drives the pressed background, and eventID
     * drives the text color and the notify search.
     */
    public static class BbItem implements Parcelable {
        int Pic;
        String Info_datetime;
        String Info_eventname;
        int fid;
        int eid;
        int maxch;
        boolean select;
        int eventID;

        public BbItem() {

        }

        /**
         * This form sets maxch to 1 and leaves eventID at 0; ScanThread uses it for the "more" and
         * no-data rows.
         */
        public BbItem(int apic, String adatetime, String aeventname, int afid,
                      int aeid) {
            Pic = apic;
            Info_datetime = adatetime;
            Info_eventname = aeventname;
            fid = afid;
            eid = aeid;
            maxch = 1;
            select = false;
        }

        public BbItem(int apic, String adatetime, String aeventname, int afid,
                      int aeid, int amaxch) {
            Pic = apic;
            Info_datetime = adatetime;
            Info_eventname = aeventname;
            fid = afid;
            eid = aeid;
            maxch = amaxch;
            select = false;
        }

        public BbItem(int apic, String adatetime, String aeventname, int afid,
                      int aeid, int amaxch, boolean selected) {
            Pic = apic;
            Info_datetime = adatetime;
            Info_eventname = aeventname;
            fid = afid;
            eid = aeid;
            maxch = amaxch;
            select = selected;
        }

        public BbItem(int apic, String adatetime, String aeventname, int afid,
                      int aeid, int amaxch, boolean selected, int aeventid) {
            Pic = apic;
            Info_datetime = adatetime;
            Info_eventname = aeventname;
            fid = afid;
            eid = aeid;
            maxch = amaxch;
            select = selected;
            eventID = aeventid;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one without the
         * other corrupts restored rows.
         */
        public BbItem(Parcel src) {
            Pic = src.readInt();
            Info_datetime = src.readString();
            Info_eventname = src.readString();
            fid = src.readInt();
            eid = src.readInt();
            maxch = src.readInt();
            boolean[] btemp = new boolean[1];
            // select travels as a one-element boolean array to match writeBooleanArray.
            // readBooleanArray throws if the array length differs from the written length.
            src.readBooleanArray(btemp);
            select = btemp[0];
            eventID = src.readInt();
        }

        public void setEventId(int eventID) {
            this.eventID = eventID;
        }

        public int getEventId() {
            return eventID;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(Pic);
            dest.writeString(Info_datetime);
            dest.writeString(Info_eventname);
            dest.writeInt(fid);
            dest.writeInt(eid);
            dest.writeInt(maxch);
            boolean[] btemp = new boolean[1];
            btemp[0] = select;
            dest.writeBooleanArray(btemp);
            dest.writeInt(eventID);
        }

        /**
         * Same order as the Parcel constructor, but refills an existing row in place.
         */
        public void readFromParcel(Parcel src) {
            Pic = src.readInt();
            Info_datetime = src.readString();
            Info_eventname = src.readString();
            fid = src.readInt();
            eid = src.readInt();
            maxch = src.readInt();
            boolean[] btemp = new boolean[1];
            src.readBooleanArray(btemp);
            select = btemp[0];
            eventID = src.readInt();
        }

        /**
         * Parcelable requires this field; getParcelableArrayList in onCreate uses it to rebuild
         * the rows.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public BbItem createFromParcel(Parcel in) {
                LOGS.i(
                        CLASS_NAME,
                        new Throwable().getStackTrace()[0].getMethodName() + "["
                                + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                return new BbItem(in);
            }

            public BbItem[] newArray(int size) {
                LOGS.i(
                        CLASS_NAME,
                        new Throwable().getStackTrace()[0].getMethodName() + "["
                                + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                return new BbItem[size];
            }
        };
    }

    /* ------ list update related code ----- */
    private void initlist() {
        // Outside notify mode a progress dialog is prepared here; in notify mode onCreate creates
        // it later with the search message.
        if (dataManager.getNotifyMode() == false) {
            if (listDialog == null) {
                listDialog = new GeeviewProgressDialog(context);
            }
            listDialog.set_message((String) getText(R.string.Search_List_Start));
            listDialog.setCancelable(true); // back button set active
        }

        // Created on the main thread, so ScanThread's messages are handled there, where dialogs
        // and toasts may be shown. In notify mode every code, LIST_START included, is copied to
        // searchHandler instead.
        listHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (dataManager.getNotifyMode()) {
                    Message searchmsg = searchHandler.obtainMessage();
                    searchmsg.arg1 = msg.arg1;
                    searchHandler.sendMessage(searchmsg);
                } else
                    switch (msg.arg1) {
                        case LIST_FINISH:
                            if (listDialog != null) {
                                // dismiss can throw IllegalArgumentException when the dialog's
                                // window is no longer attached; the exception is ignored so the
                                // list keeps working.
                                try {
                                    listDialog.dismiss();
                                } catch (IllegalArgumentException e) {

                                }
                            }
                            break;
                        case LIST_START:
                            listDialog.show();
                            break;
                        case LIST_ERROR:
                            if (listDialog != null) {
                                try {
                                    listDialog.dismiss();
                                } catch (IllegalArgumentException e) {

                                }
                            }
                            Toast.makeText(context, R.string.Search_List_Error,
                                    Toast.LENGTH_SHORT).show();
                            break;
                        // LIST_END arrives when a page request returns no records.
                        case LIST_END:
                            if (listDialog != null) {
                                try {
                                    listDialog.dismiss();
                                } catch (IllegalArgumentException e) {

                                }
                            }
                            Toast.makeText(context, R.string.Search_List_End,
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                return false;
            }
        });
    }
}
