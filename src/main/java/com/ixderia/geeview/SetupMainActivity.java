/*
 * Serves as a settings menu screen for a network-connected device: each row either opens a
 * sub-screen or flips an on/off value in the setup object returned by DataManager.getBBSetup().
 * onCreate copies that setup into mFirstSetup, and on back press the current setup is compared
 * with that copy so the user can choose to save. Three loops run side by side: a background thread
 * that probes the default IP address into ping_state, a 1 s timer handler that closes the screen
 * once ping_state is false, and a 5 s network handler that sends a periodic ping command and, once
 * isChanged is set, sends the setup and finishes. Lifecycle callbacks stop and restart these loops
 * through run_checkpingthread and mAlive.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.geeview.network.Protocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class SetupMainActivity extends Activity {
    private String TAG = "SetupMainActivity";
    /**
     * Singleton store; the toggle rows write through its getBBSetup() object, and onResume reads
     * that object back into mbsetup.
     */
    private DataManager dataManager = DataManager.getInstance();
    private RelativeLayout layout_frontcam, layout_event, layout_system, layout_security_led, layout_time, layout_volume, layout_high_temperature, layout_rearcam;
    private TextView text_adas;
    private ImageView image_rearcam, image_security_led, image_high_temperature;
    private View layout_adas;
    private Context context;

    /**
     * Copy of the setup taken in onCreate, used as the baseline in onBackPressed; it is static, so
     * each new instance overwrites it.
     */
    public static Protocol.BBSETUP mFirstSetup;
    /**
     * Set in onResume from DataManager.getBBSetup(); compared against mFirstSetup on back press
     * and sent by connect().
     */
    private Protocol.BBSETUP mbsetup;
    /**
     * Save request flag: reset in onCreate, set by the dialog's save button, and read by
     * mNetworkHandler, which then calls connect() instead of continuing its loop.
     */
    public static boolean isChanged;

    private GeeviewDialog Gdialog;
    /**
     * Once true, mNetworkHandler stops re-posting itself in its unchanged branch.
     */
    private boolean backkey_pressed = false;
    /**
     * Written by the reachability thread and read by mTimerHandler. It starts false, so the first
     * probe must report reachable before the timer's first check 3 s after onCreate, or the screen
     * closes.
     */
    protected boolean ping_state;
    /**
     * Loop condition of the reachability thread. The thread reads it only at the top of each pass,
     * so clearing it ends the thread after the current probe and sleep.
     */
    protected boolean run_checkpingthread;
    /**
     * Value from get_rear_camera(), passed along with the setup to setsetup.
     */
    private int max_ch;

    /**
     * Lets mTimerHandler re-post itself; set in onCreate and onRestart, cleared in onStop.
     */
    private boolean mAlive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Setting the status bar color needs API 21.
    	if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(Color.BLACK);
        }
        context = this;
        // The first frame of a fresh Throwable is this method, so the log carries the method name
        // and this line number.
        LOGS.d(TAG, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setupmainactivity);

        layout_frontcam = (RelativeLayout) findViewById(R.id.setupmain_frontcam_layout);
		layout_adas = (RelativeLayout) findViewById(R.id.setupmain_rearcam_layout);
		layout_time = (RelativeLayout) findViewById(R.id.setupmain_time_layout);
		layout_event = (RelativeLayout) findViewById(R.id.setupmain_event_layout);
		layout_system = (RelativeLayout) findViewById(R.id.setupmain_system_layout);
		layout_security_led = (RelativeLayout) findViewById(R.id.setupmain_security_led_layout);
		layout_volume = (RelativeLayout) findViewById(R.id.setupmain_vol_layout);
        layout_high_temperature = (RelativeLayout) findViewById(R.id.setupmain_high_temperature_layout);
		image_rearcam = (ImageView) findViewById(R.id.setupmain_rear_cam_image) ;
        image_security_led = (ImageView) findViewById(R.id.imageView3);
        image_high_temperature = (ImageView) findViewById(R.id.imageView6);

		text_adas = (TextView) findViewById(R.id.setupmain_rearcam_text);
        max_ch = dataManager.get_rear_camera();

        isChanged = false;

        // A placeholder only; onResume runs after onCreate and replaces it before any back press
        // can compare it.
        mbsetup = new Protocol.BBSETUP();
        mFirstSetup = new Protocol.BBSETUP();
        // Filled via BBSETUP.copy into a new object rather than assigned, so onBackPressed has a
        // baseline object separate from the live setup.
        Protocol.BBSETUP.copy(mFirstSetup, dataManager.getBBSetup());
		run_checkpingthread = true;
        mAlive = true;
        ArrayAdapters.BBListInfo bb_info_temp;
        // If looking up the selected index throws, for example because the index is out of range,
        // the first list entry is used instead.
        try {
            bb_info_temp = dataManager.getBbLists().get(dataManager.getSelectBB());
        }
        catch(Exception e){
            bb_info_temp = dataManager.getBbLists().get(0);
        }

        // A disabled View does not dispatch to its OnTouchListener, so dimming to 0.3 alpha and
        // disabling the row also keeps its listener in setListener from firing.
        if(!bb_info_temp.isSupport_adas()){
            layout_adas.setEnabled(false);
            layout_adas.setAlpha(0.3f);
        }

        // -1 marks the setting as absent; 1 and 0 pick the icon. Any other value leaves the row as
        // the layout defines it.
        if (dataManager.getBBSetup().get_security_led() == -1) {
            layout_security_led.setEnabled(false);
            layout_security_led.setAlpha(0.3f);
        }
        else{
            if(dataManager.getBBSetup().get_security_led() == 1){
               image_security_led.setBackgroundResource(R.drawable.ic_set_led_on);
                layout_security_led.setEnabled(true);
                layout_security_led.setAlpha(1.0f);
            }
            else if(dataManager.getBBSetup().get_security_led() == 0){
                image_security_led.setBackgroundResource(R.drawable.ic_set_led_off);
                layout_security_led.setEnabled(true);
                layout_security_led.setAlpha(1.0f);
            }
        }


        // Same -1/1/0 scheme as the security LED row.
        if (dataManager.getBBSetup().get_high_temperature_shutdown() == -1) {
            layout_high_temperature.setEnabled(false);
            layout_high_temperature.setAlpha(0.3f);
        }
        else{
            if(dataManager.getBBSetup().get_high_temperature_shutdown() == 1){
                image_high_temperature.setBackgroundResource(R.drawable.ic_set_temperature_on);
                layout_high_temperature.setEnabled(true);
                layout_high_temperature.setAlpha(1.0f);
            }
            else if(dataManager.getBBSetup().get_high_temperature_shutdown() == 0){
                image_high_temperature.setBackgroundResource(R.drawable.ic_set_temperature_off);
                layout_high_temperature.setEnabled(true);
                layout_high_temperature.setAlpha(1.0f);
            }
        }

        // The volume row stays usable if either voice guidance or volume is present; it is
        // disabled only when both are -1.
        if (dataManager.getBBSetup().get_voice_guidance() == -1 && dataManager.getBBSetup().get_volume() == -1) {
            layout_volume.setEnabled(false);
            layout_volume.setAlpha(0.3f);
        }
        else{
            layout_volume.setEnabled(true);
            layout_volume.setAlpha(1.0f);
        }


		setListener();

        // The timer's first check comes 3 s later, giving the reachability thread started next
        // time to set ping_state; the network loop starts at once.
        mTimerHandler.sendEmptyMessageDelayed(0, 3000);
        checkpingthread();
		mNetworkHandler.sendEmptyMessage(0);
    }

	/**
	 * Each listener acts on ACTION_UP and returns false, leaving the event to the view's own
	 * handling.
	 */
	private void setListener(){
		layout_frontcam.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						Intent intent = new Intent(context,SetupCamActivity.class);
						// The front-camera row opens the camera screen for channel 0.
						intent.putExtra("CHANNEL", 0);
						startActivity(intent);
						break;
				}
				return false;
			}
		});

		layout_adas.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						Intent intent = new Intent(context,SetupAdasActivity.class);
						startActivity(intent);
						break;
				}
				return false;
			}

		});

		layout_time.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						startActivity(new Intent(context, SetupTimeActivity.class));
						break;
				}
				return false;
			}
		});

		layout_event.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						startActivity(new Intent(context, SetupEventActivity.class));
						break;
				}
				return false;
			}
		});

		layout_system.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						startActivity(new Intent(context, SetupSystemActivity.class));
						break;
				}
				return false;
			}
		});

		layout_security_led.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
                        // Writes straight through getBBSetup(): 1 becomes 0, and any other value,
                        // such as 0, becomes 1.
                        if(dataManager.getBBSetup().get_security_led() == 1){
                            dataManager.getBBSetup().set_security_led(0);
                            image_security_led.setBackgroundResource(R.drawable.ic_set_led_off);
                        }
                        else{
                            dataManager.getBBSetup().set_security_led(1);
                            image_security_led.setBackgroundResource(R.drawable.ic_set_led_on);
                        }

						break;
				}
				return false;
			}
		});

		layout_volume.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						startActivity(new Intent(context, SetupVolActivity.class));
						break;
				}
				return false;
			}
		});

        layout_high_temperature.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Same toggle as the LED row: 1 becomes 0, and anything else becomes 1.
                        if(dataManager.getBBSetup().get_high_temperature_shutdown() == 1){
                            dataManager.getBBSetup().set_high_temperature_shutdown(0);
                            image_high_temperature.setBackgroundResource(R.drawable.ic_set_temperature_off);
                        }
                        else{
                            dataManager.getBBSetup().set_high_temperature_shutdown(1);
                            image_high_temperature.setBackgroundResource(R.drawable.ic_set_temperature_on);
                        }
                        break;
                }
                return false;
            }
        });
	}

	/**
	 * Runs on a new thread and always returns true. The setup is sent only if isChanged is set,
	 * and finish() runs after setsetup returns, so the socket disconnect in finish() comes after
	 * the send.
	 */
	private boolean connect(){
		Thread t =  new Thread(){
			@Override
			public void run() {
				if(isChanged){
					dataManager.getManagerSocket().setsetup(mbsetup, max_ch);
				}
				LOGS.d(TAG, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " );
				finish();
			}
		};
		t.start();
		return true;
	}

    /**
     * Runs the system ping binary once with a 3 s wait and reads its output to the end, so a
     * caller blocks for as long as the process runs.
     */
    public boolean ping(String ipAddress) {
        boolean value = true;

        Process process = null;
        try {
            process = Runtime.getRuntime().exec("/system/bin/ping -c 1 -W 3 " + ipAddress);
            BufferedReader sucReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            int read;

            while ((read = sucReader.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            sucReader.close();
            String result = output.toString();

            // Any "unreachable" text wins over a time value.
            if(result.contains("Unreachable") || result.contains("unreachable")){
                value = false;
            }
            else{
                // Slices from just after "time=" to one character before the first "ms" in the
                // output; for "time=1.23 ms" that gives "1.23", which goes through
                // Float.parseFloat and truncates to 1. A bare "0" goes through Integer.parseInt
                // instead.
                if (result.contains("time=")) {
                    int start = result.indexOf("time=") + 5;
                    int end = result.indexOf("ms") - 1;
                    String spingResult = result.substring(start, end);

                    int pingResult = 0;
                    if (spingResult.equals("0")) {
                        pingResult = Integer.parseInt(result.substring(start, end));       //콘솔 결과 예 -> 111
                    } else {
                        pingResult = (int) Float.parseFloat(result.substring(start, end));
                    }
                    value = true;
                } else {    // 응답값이 없는 경우
                    value = false;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            value = false;
        }
        return value;
    }

    /**
     * Starts the reachability thread and returns false without waiting. Each pass probes the
     * default IP address with a 3 s timeout, stores the result in ping_state, then sleeps 5 s, so
     * a change can take about 8 s to show.
     */
    private boolean checkpingthread() {
        Thread t =  new Thread(){
            @Override

            public void run() {
                while (run_checkpingthread) {
                    try {
                        InetAddress ipAddr = InetAddress.getByName(Globals.DEFAULT_IP_ADDRESS);   //인터넷 주소 얻기
                        int timeOut = 3000;
                        if (ipAddr.isReachable(timeOut)) {
                            ping_state = true;
                        }
                        else {
                            ping_state = false;
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        ping_state = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        ping_state = false;
                    }
                    try {
                        sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        t.start();
        return false;
    }

    @Override
    public void onBackPressed() {
        // When compare returns false, the save dialog is shown; otherwise the screen closes at
        // once.
        if(Protocol.BBSETUP.compare(mbsetup, mFirstSetup) == false) {
            Gdialog = new GeeviewDialog(SetupMainActivity.this, 2, new GeeviewDialog.onClickCustomButton() {
                @Override
                public void onClickButton(int which) {
                    switch (which) {
                        // Button 1 carries the Save_Setup_No label: close without sending.
                        case 1:
                            LOGS.d(TAG, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                            finish();
                            break;

                        case 2:
                            // mNetworkHandler picks up isChanged and saves the setup
                            backkey_pressed = true;
                            isChanged = true;
                            break;
                        default:
                            break;
                    }
                }
            });
            Gdialog.set_title((String) getText(R.string.Save_Setup_Title));
            Gdialog.set_message((String) getText(R.string.Save_Setup_Msg));
            // Not cancelable, so the user has to pick one of the two buttons.
            Gdialog.setCancelable(false);
            Gdialog.set_btn1_name((String) getText(R.string.Save_Setup_No));
            Gdialog.set_btn2_name((String) getText(R.string.Save_Setup_Yes));
            Gdialog.show();
        }
        else{
            LOGS.d(TAG,"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " );
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mAlive = true;
        // onPause and onStop stopped the reachability loop and the timer; start both again as
        // onCreate does.
        run_checkpingthread = true;
        checkpingthread();
        // Clears any pending tick first so that only one timer chain runs.
        mTimerHandler.removeMessages(0);
        mTimerHandler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes mbsetup each time the screen comes back to the front, for example after a
        // sub-screen closes.
        mbsetup = dataManager.getBBSetup();
        LOGS.d(TAG, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + mFirstSetup.get_all_info());
        LOGS.d(TAG, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + mbsetup.get_all_info());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only onRestart starts the reachability thread again; onResume does not, so after a pause
        // without a stop, ping_state keeps its last value.
        run_checkpingthread = false;

        if (Gdialog != null) {
            Gdialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This stops the timer from re-arming. onRestart sets the flag again and posts a new
        // message.
        mAlive = false;
        run_checkpingthread = false;

        if (Gdialog != null) {
            Gdialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        run_checkpingthread = false;
        // Drops pending ticks of both handlers so that neither calls finish() or connect() after
        // destruction.
        mTimerHandler.removeMessages(0);
        mNetworkHandler.removeMessages(0);

        if (Gdialog != null) {
            Gdialog.dismiss();
        }
    }
    @Override
    public void finish() {
        LOGS.d(TAG, new Throwable().getStackTrace()[0].getMethodName() +"["+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        // Stops the reachability loop and closes the socket before finishing; this runs from the
        // back press, the save thread and the timer alike.
        run_checkpingthread = false;
        if(dataManager.getManagerSocket() != null) dataManager.getManagerSocket().disconnection();
        LOGS.d(TAG, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] Before" );
        LOGS.d(TAG, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + mbsetup.get_all_info());
        LOGS.d(TAG, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] After" );
        LOGS.d(TAG, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + mFirstSetup.get_all_info());
        super.finish();
    }

    /**
     * Re-arms itself every 1 s while mAlive is set, before checking. A false ping_state ends the
     * reachability loop, shows a toast and closes the screen.
     */
    Handler mTimerHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(mAlive) { mTimerHandler.sendEmptyMessageDelayed(0, 1000); }
            if (ping_state != true) {
                run_checkpingthread = false;
                Toast.makeText(context, R.string.Connection_Detail_Changed, Toast.LENGTH_LONG).show();
                LOGS.d(TAG, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                finish();
            }
        }
    };

    /**
     * Ticks every 5 s while nothing is to be saved. discon_count runs from 1 to 41, and the ping
     * command goes out on the tick that finds it above 40: 41 ticks (205 s) after the first, then
     * every 41 ticks. A negative result from sendPingCommand returns without re-posting, which
     * ends the loop. Once isChanged is set, the next tick calls connect() and does not re-post.
     */
    Handler mNetworkHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(!isChanged){
                    if (backkey_pressed != true) {
                        if (discon_count > 40) {
                            LOGS.d(TAG, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                            if (dataManager.getManagerSocket().sendPingCommand() < 0) {
                                return;
                            }
                            discon_count = 0;
                        }
                        discon_count++;
                        mNetworkHandler.sendEmptyMessageDelayed(0, 5000);
                    }
            }
            else {
                connect();
            }
        }
    };

	/**
	 * Tick counter for mNetworkHandler; it starts at 0 and is reset after each ping command is
	 * sent.
	 */
	private int discon_count;
}
