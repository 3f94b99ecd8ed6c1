/*
 * Live-view screen for a connected recorder: it shows the stream in a GL2JNIView and lays a
 * control overlay on top of it. A SurfaceView is used instead only when USE_MEDIACODEC is set.
 * onCreate stores the connection parameters in the DataManager singleton, starts the stream
 * socket, binds the overlay and sends the first message to a self-rescheduling one-second tick
 * handler. onResume starts a thread that probes reachability. It writes ping_state, which the tick
 * reads together with an idle counter to end the session, blink a low-signal warning and send
 * periodic ping commands. Overlay buttons switch camera channels, take screenshots, open the
 * playback list and set the bookmark. finish() is the shared exit that disconnects both sockets,
 * and onPause outside in-app navigation also switches Wi-Fi off.
 */
package com.ixderia.geeview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.geeview.network.Protocol;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Static flag set true in onCreate and false in onDestroy; GeeView keeps a flag of the same
     * name that onBackPressed reads.
     */
    public static boolean ActivityRunning;

    private final String		CLASS_NAME	= "PlayerActivity.class";

	private final String		ACTION_CONNECTIVITY_CHANGE	= "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * While true, each tick of mTimerHandler posts the next one a second later; onStop clears it,
	 * which ends the chain until onRestart sends a new first message.
	 */
	private boolean mAlive;

	/**
	 * Static reference to this activity, assigned in onCreate and used for toasts, dialogs and
	 * intents inside listeners and handlers.
	 */
	private static Context context;

	private AsyncTask<Void, Boolean, Void> asynctask;

	private RelativeLayout layout_main;
	private RelativeLayout layout_home;
	private RelativeLayout layout_capture;
	private RelativeLayout layout_search;
	private RelativeLayout layout_bookmark;
	private RelativeLayout layout_cam;
	private LinearLayout buttons;

	private ImageView cam;
	private ImageView fav;

	private TextView cam_name;
	private Switch lineSwitch;

	private TextView rssi_text;
	private TextView player_title;

	private Timer timer;

	private String[] m_strCamera;

	private GeeviewDialog Gdialog;
	private GeeviewProgressDialog connectDialog;

	private Protocol.CH_STAT[] cameraInfos;

	private GL2JNIView mView;

	private SurfaceView mSurfaceView;

	/**
	 * Counts one-second ticks since the last user activity; touches, channel changes and lifecycle
	 * resumes reset it to 0, and above 300 the tick handler ends the session.
	 */
	private int disconnect_count;

	private String ConnectionType;

	/**
	 * Channel currently shown; it also indexes m_strCamera for the button label and the screenshot
	 * name.
	 */
	private int playChannelFlag = 0;

	private Handler connectionHandler;
    /**
     * Values of msg.arg1 handled by connectionHandler, created in initPlayer.
     */
    private final int		CONNECTION_RESULT_CONNECTED		= 0x01;
    private final int		CONNECTION_RESULT_GET_CAMERA_INFO		= 0x02;
    private final int		CONNECTION_RESULT_READY		= 0x03;
    private final int		CONNECTION_RESULT_DO_PLAY		= 0x04;

    private final int		CONNECTION_AP_NOT_FOUND		= 0x61;
    private final int		CONNECTION_RESULT_PASS_FAIL		= 0x62;
    private final int		CONNECTION_RESULT_FAIL		= 0x63;
    private final int		CONNECTION_RESULT_MULTI_ACCESS		= 30;
	/**
	 * Receives LOADING_END through the player update handler; each initLoding call creates it
	 * again together with loadingDialog.
	 */
	private Handler loadingHandler;
	private GeeviewProgressDialog loadingDialog;
	private final int		LOADING_END		= 0x32;
	/**
	 * Remembers the user's last line switch choice, so returning to channel 0 can turn the ADAS
	 * line back on.
	 */
	private boolean 		is_adasline_check = false;


	/**
	 * Whether the button overlay should be shown; display_button_toggle flips it on each
	 * PLAYER_UI_TOUCH.
	 */
	private boolean toggle_ui;

	private int naviChannel = 0;
	/**
	 * Position in the four-step tap cycle used when get_rear_camera() is 4; the cam listener maps
	 * it to playChannelFlag.
	 */
	private int playChannelBtn = 0;

	private BroadcastReceiver mReceiver;

	ArrayAdapters.BBListInfo bblist = null;

	/**
	 * True when the activity is left through its own navigation: home, search, back, idle limit or
	 * lost ping. When false, onPause treats the pause as leaving the app and shuts Wi-Fi down.
	 */
	private boolean move_page;
	/**
	 * False after the loading dialog is cancelled before data arrived; the overlay stays hidden
	 * until LOADING_END sets it back to true.
	 */
	private boolean cancel_visible;

	/**
	 * Loop condition of the reachability thread started by checkpingthread; onPause, onStop,
	 * onDestroy and finish clear it.
	 */
	private boolean run_checkpingthread;
	/**
	 * True only between onCreate and the first onResume, so that onResume does not rebuild views
	 * that onCreate has just built.
	 */
	private boolean oncreate;

	private boolean	support_adas = false;
	private AdasView adasView;

	/**
	 * This class never assigns it, so onCreate takes the GL2JNIView path.
	 */
	private boolean	USE_MEDIACODEC		= false;

	/**
	 * Folder of the last screenshot, plus a flag asking onPause to send a media-scan broadcast for
	 * it.
	 */
	String media_path;
	boolean media_scan;

	/**
	 * One-second tick that drives the idle timeout, the reachability result and the RSSI warning.
	 * It posts itself again with a 1000 ms delay while mAlive is true, so the 300-tick limit is
	 * about five idle minutes.
	 */
	Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			disconnect_count++;
			// ping_state is written by the reachability thread; an unreachable result ends the
			// session with a toast.
			if (!ping_state) {
				run_checkpingthread = false;
				move_page = true;
				disconnect_count = 0;
				Toast.makeText(context, R.string.Connection_Detail_Changed, Toast.LENGTH_LONG).show();
				finish();
			}
			// Every listed divisor is a multiple of 30, so a PingThread starts on each tick whose
			// count is a multiple of 30, such as 30, 60 or 90, while is_alive holds.
			if((disconnect_count%30 == 0) || (disconnect_count%60 == 0) || (disconnect_count%90 == 0) ||
				(disconnect_count%120 == 0) || (disconnect_count%150 == 0) || (disconnect_count%180 == 0) ||
				(disconnect_count%210 == 0) || (disconnect_count%240 == 0) || (disconnect_count%270 == 0)){
				if(is_alive){
					pingthread = new PingThread();
					pingthread.start();
				}
			}
			if(mAlive == true){
				// Example: after 301 ticks without a reset the count passes 300, a toast is shown
				// and finish() runs; the chain stops because no next message is posted.
				if(disconnect_count > 300) {
					Toast.makeText(context, R.string.Auto_Disconnect, Toast.LENGTH_SHORT).show();
					is_alive = false;
					move_page = true;
					disconnect_count = 0;
					finish();
				}else{
					// Wi-Fi strength is sampled every fifth tick; between samples the warning
					// keeps its last visibility.
					if(disconnect_count%5 == 0){
						check_Rssi();
					}
					// Switching between red and white on even and odd ticks makes the low-signal
					// text blink once a second while it is visible.
					if (disconnect_count % 2 == 0)
						rssi_text.setTextColor(Color.parseColor("#FF0000"));
					else
						rssi_text.setTextColor(Color.parseColor("#FFFFFF"));

					mTimerHandler.sendEmptyMessageDelayed(0,1000);
				}
			}
		}
	};

	/**
	 * Takes the top of the window's visible display frame as the status bar height; the title bar
	 * height is computed only for the log.
	 */
	private int getStatusbarHeight() {
		Rect rectgle= new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int statusBarHeight= rectgle.top;
		int contentViewTop=
				window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		int titleBarHeight= contentViewTop - statusBarHeight;
		LOGS.i("StatusBarTest", "StatusBar Height= " + statusBarHeight + " TitleBar Height = " + titleBarHeight);
		return statusBarHeight;
	}

	private void check_Rssi(){
		// Connection type 2 skips the Wi-Fi check and leaves rssi_text as it is.
		if( bblist.getConnType() == 2 ) {
			return;
		}

		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		int rssi = info.getRssi();
		// getRssi reports dBm: -80 is below -75 and shows the low-signal text, while -60 hides it.
		if(rssi < -75){
			rssi_text.setVisibility(View.VISIBLE);
		}else{
			rssi_text.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Singleton holding the sockets, the selected device, the bookmark and the display data used
	 * throughout this activity.
	 */
	private DataManager dataManager = DataManager.getInstance();

	@Override
	@TargetApi(21)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// From API 21 on the status bar is painted black; both branches log the SDK level.
		if(Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(Color.BLACK);
			LOGS.d(CLASS_NAME,"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] SDK VER CHECK " + Build.VERSION.SDK_INT);
		}else{
			LOGS.d(CLASS_NAME,"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] SDK VER CHECK " + Build.VERSION.SDK_INT);
		}

		ActivityRunning = true;
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		move_page = false;
		oncreate = true;
		toggle_ui = false;
		is_alive = true;
		is_mView = false;

		media_scan = false;

		// A pending before-draw entry in DataManager is appended to the draw images list;
		// onDestroy clears that list again.
		if (dataManager.getBeforeDrawInfo() != null) {
			dataManager.getDrawImages().add(dataManager.getBeforeDrawInfo());
		}
		final int selectBB = dataManager.getSelectBB();
		bblist = dataManager.getBbLists().get(selectBB);

		// The recorder is reached at the default address and port with a fixed user id and the
		// password stored for the selected device; the parameters are kept in DataManager.
		Protocol.DVRPC dvrPC = new Protocol.DVRPC();
		dvrPC.getParam().setIpaddr(Globals.DEFAULT_IP_ADDRESS);
		dvrPC.getParam().setPort(Globals.DEFAULT_DVR_PORT);
		dvrPC.getParam().setUserid("admin");
		dvrPC.getParam().setPasswd(bblist.bbPassword);
		dataManager.setDvrPC(dvrPC);

		support_adas = bblist.support_adas;

		
		// Must stay before setContentView below, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Display disp = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);

		dataManager.setDeviceHeight(metrics.heightPixels);
		dataManager.setDeviceWidth(metrics.widthPixels);

		run_pingthread = false;

		// On the GL path the view is registered in DataManager, becomes the content view and is
		// put in play mode; is_mView marks it as attached for removeView.
		if ( USE_MEDIACODEC  == false ) {
			mView = new GL2JNIView(this);
			dataManager.setGL2JNIView(mView);
			setContentView(mView);
			mView.init_view();

			is_mView = true;
			mView.setPlayMode(true);
		} else {
			mSurfaceView = new SurfaceView(this);
			mSurfaceView.getHolder().addCallback(this);
			setContentView(mSurfaceView);
		}
		
		dataManager.getStreamSocket().start();

		dataManager.setConnected(true);

		// The control layout is added above the video view and fills the screen, so its buttons
		// overlay the picture.
		addContentView(getLayoutInflater().inflate(R.layout.playeractivity, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		context = this;
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		m_strCamera = getResources().getStringArray(R.array.arSaveCameraName);

		layout_main = (RelativeLayout) findViewById(R.id.player_main_layout);
		layout_home = (RelativeLayout) findViewById(R.id.Layout_Home);
		layout_capture = (RelativeLayout) findViewById(R.id.Layout_Screen);
		layout_search = (RelativeLayout) findViewById(R.id.Layout_Search);
		layout_cam = (RelativeLayout) findViewById(R.id.Layout_Cam);
		layout_bookmark = (RelativeLayout) findViewById(R.id.Layout_Fav);
		buttons = (LinearLayout) findViewById(R.id.PlayerButtons);
		cam = (ImageView) findViewById(R.id.Icon_Cam);
		fav = (ImageView) findViewById(R.id.Icon_Fav);

		cam_name = (TextView) findViewById(R.id.Text_Cam);
		rssi_text = (TextView) findViewById(R.id.player_rssi);
		rssi_text.setText(getText(R.string.Level_Lowest));
		rssi_text.setVisibility(View.INVISIBLE);

		player_title = (TextView) findViewById(R.id.player_title);

		lineSwitch = (Switch)findViewById(R.id.player_lineSwitch);
		lineSwitch.setVisibility(support_adas? View.VISIBLE : View.GONE);

		// The ADAS overlay is created only here; onPause detaches it and a later onResume adds the
		// same instance to the rebuilt layout.
		if( support_adas ) {
			createAdasView(context);
		}
			// A rear_camera value of 1 disables and greys the camera button. Value 4 re-enables
			// it, hides the icon and shows the first camera name, overriding the branch above.
			if (dataManager.get_rear_camera() == 1) {
				layout_cam.setEnabled(false);
				cam.setBackgroundResource(R.drawable.live_icon_rear_d);
				cam_name.setTextColor(Color.GRAY);
			} else {
				layout_cam.setEnabled(true);
				cam.setBackgroundResource(R.drawable.live_icon_rear);
				cam_name.setTextColor(Color.WHITE);
			}
			if (dataManager.get_rear_camera() == 4) {
				layout_cam.setEnabled(true);
				cam.setVisibility(View.GONE);
				cam_name.setText(m_strCamera[0]);
				cam_name.setTextColor(Color.WHITE);
			}

		// The bookmark icon is highlighted only when a bookmark is set and points at the selected
		// device index.
		if (dataManager.isBookmark() && dataManager.getBookmark() == selectBB) {
			fav.setBackgroundResource(R.drawable.live_icon_bookmark_s);
		} else {
			fav.setBackgroundResource(R.drawable.live_icon_bookmark);
		}

		disconnect_count = 0;
		playChannelFlag = 0;
		playChannelBtn = 0;
		mAlive = true;
		cancel_visible = true;

		// Sends the first tick at once; the handler posts every later tick itself.
		mTimerHandler.sendEmptyMessage(0);

		display_button(false);

		// Player events arrive in msg.arg1. PLAYER_UI_UPDATE is passed to loadingHandler as
		// LOADING_END, and PLAYER_UI_TOUCH resets the idle count and flips the overlay.
		dataManager.setUpdatePlayerHandler(new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.arg1) {
					case Globals.PLAYER_UI_UPDATE: {
						Message message = loadingHandler.obtainMessage();
						message.arg1 = LOADING_END;
						loadingHandler.sendMessage(message);
						break;
					}
					case Globals.PLAYER_UI_TOUCH: {
						disconnect_count = 0;
						display_button_toggle();
						break;
					}
				}

				return false;
			}
		}));

		setListner();
		// Shows the loading dialog, which stays until the player reports PLAYER_UI_UPDATE.
		initLoding();

		// ping_state starts true so the first ticks do not end the session before the reachability
		// thread started in onResume reports.
		run_checkpingthread = true;
		ping_state = true;
	}

	/**
	 * Asks the media scanner to index the given path; onPause uses it for the screenshot folder.
	 */
	private void refreshPic(String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		sendBroadcast(intent);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop cleared mAlive, so restarting sends a new first tick to resume the chain and
		// hides the overlay.
		is_alive = true;
		move_page = false;
		mAlive = true;
		mView.setPlayMode(true);
		mTimerHandler.sendEmptyMessage(0);
		display_button(false);
		disconnect_count = 0;
	}

	@Override
	protected void onResume() {

		LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()
				+ "[" + new Throwable().getStackTrace()[0].getLineNumber()
				+ "] ");

		// Each resume starts another reachability thread and returns playback to channel 0. It
		// then finishes, keeps the views from onCreate, or rebuilds them.
		super.onResume();

		dataManager.set_BeforeActivity(0);

		run_checkpingthread = true;
		checkpingthread();

		is_alive = true;
		toggle_ui = false;
		disconnect_count = 0;

		mView.setUIUpdate();
		mView.onResume();
		mView.setPlayMode(true);

		// Always resumes on channel 0 and replaces the channel timeout timer.
		changeChannel(0);

		// The activity closes when DataManager asks for re-initialisation or when auto disconnect
		// has been flagged.
		if (dataManager.get_InitailizeActivity()) {
			finish();
		} else if (dataManager.get_auto_disconnect()) {
			finish();
		} else if (oncreate) {
			oncreate = false;
		} else {
			// After onPause, mView has been removed from its parent, so a new GL view and overlay
			// are created. Every view field is then bound again exactly as in onCreate, and the
			// two blocks must be kept in step.
			mView = new GL2JNIView(this);
			dataManager.setGL2JNIView(mView);
			setContentView(mView);
			mView.init_view();
			is_mView = true;


			addContentView(getLayoutInflater().inflate(R.layout.playeractivity,
					null), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			layout_main = (RelativeLayout) findViewById(R.id.player_main_layout);
			layout_home = (RelativeLayout) findViewById(R.id.Layout_Home);
			layout_capture = (RelativeLayout) findViewById(R.id.Layout_Screen);
			layout_search = (RelativeLayout) findViewById(R.id.Layout_Search);
			layout_cam = (RelativeLayout) findViewById(R.id.Layout_Cam);
			layout_bookmark = (RelativeLayout) findViewById(R.id.Layout_Fav);
			buttons = (LinearLayout) findViewById(R.id.PlayerButtons);
			cam = (ImageView) findViewById(R.id.Icon_Cam);
			fav = (ImageView) findViewById(R.id.Icon_Fav);
			cam_name = (TextView) findViewById(R.id.Text_Cam);
			rssi_text = (TextView) findViewById(R.id.player_rssi);
			rssi_text.setText(getText(R.string.Level_Lowest));
			rssi_text.setVisibility(View.INVISIBLE);
			player_title = (TextView) findViewById(R.id.player_title);
			lineSwitch = (Switch)findViewById(R.id.player_lineSwitch);
			lineSwitch.setVisibility(support_adas? View.VISIBLE : View.GONE);

			int selectBB = dataManager.getSelectBB();

			// Reuses the adasView built in onCreate, which onPause took out of the old layout.
			if( support_adas ){
				layout_main.addView(adasView);
			}

			if (dataManager.get_rear_camera() == 1) {
				layout_cam.setEnabled(false);
				cam.setBackgroundResource(R.drawable.live_icon_rear_d);
				cam_name.setTextColor(Color.GRAY);
			}else{
				layout_cam.setEnabled(true);
				cam.setBackgroundResource(R.drawable.live_icon_rear);
				cam_name.setTextColor(Color.WHITE);
			}
			if (dataManager.get_rear_camera() == 4) {
				cam.setVisibility(View.GONE);
				layout_cam.setEnabled(true);
				cam_name.setText(m_strCamera[0]);
				cam_name.setTextColor(Color.WHITE);
			}
			if (dataManager.isBookmark() && dataManager.getBookmark() == selectBB) {
				fav.setBackgroundResource(R.drawable.live_icon_bookmark_s);
			} else {
				fav.setBackgroundResource(R.drawable.live_icon_bookmark);
			}

			setListner();
			initLoding();

		}
	}

	@Override
	protected void onDestroy() {
		LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()
				+ "[" + new Throwable().getStackTrace()[0].getLineNumber()
				+ "] ");

		// Stops the reachability loop, dismisses any dialogs and clears the draw list and
		// before-image held in DataManager.
		super.onDestroy();
		ActivityRunning = false;
		
		run_checkpingthread = false;
		is_alive = false;

		if (connectDialog != null && connectDialog.isShowing()) {
			connectDialog.dismiss();
		}
		if (Gdialog != null) {
			Gdialog.dismiss();
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (!dataManager.getDrawImages().isEmpty()) {
			dataManager.setBeforeImage(null);
			dataManager.getDrawImages().clear();
		}
		if (connectDialog != null) {
			connectDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {

		LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()
				+ "[" + new Throwable().getStackTrace()[0].getLineNumber()
				+ "] ");
		// Stops the background checks, detaches the video view and the ADAS overlay, and sends a
		// pending media scan. It ends the whole session when the pause was not in-app navigation.
		super.onPause();
		run_checkpingthread = false;
		is_alive = false;
		

		mView.onPause();
		removeView(mView);
		if (support_adas){
			if(adasView != null){
				// The line is switched off before the overlay is removed; is_adasline_check still
				// holds the user's choice.
				if(adasView.getEnable_line() == true){
					adasView.setEnable_line(false);
				}
				layout_main.removeView(adasView);
			}
		}
		if(media_scan == true) {
			media_scan = false;
			refreshPic(media_path);
		}

		// move_page false means the screen is being left without the activity's own navigation.
		// Wi-Fi is switched off, the saved recorder networks are deleted and the activity
		// finishes.
		if (!move_page) {
			WifiManager WM = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			if (WM.isWifiEnabled()) {
				WM.setWifiEnabled(false);
			}
			deleteWifiAll();
			finish();
		}

		if (Gdialog != null) {
			Gdialog.dismiss();
		}
		if (connectDialog != null) {
			connectDialog.dismiss();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {

		// Marks an in-app exit so onPause keeps Wi-Fi, starts GeeView if its flag says it is not
		// running, then finishes.
		is_alive = false;
		move_page = true;
		disconnect_count = 0;

		if (!GeeView.ActivityRunning) {
			Intent intent = new Intent(getApplicationContext(), GeeView.class);
			startActivity(intent);
		}

		finish();
	}

	@Override
	protected void onStop() {

		LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()
				+ "[" + new Throwable().getStackTrace()[0].getLineNumber()
				+ "] ");

		super.onStop();
		run_checkpingthread = false;
		is_alive = false;


		// Clearing mAlive stops the tick chain; oncreate is cleared so the next onResume rebuilds
		// the views.
		mAlive = false;

		if (connectDialog != null) {
			connectDialog.dismiss();
		}

		if (Gdialog != null) {
			Gdialog.dismiss();
		}

		oncreate = false;
	}

	private void setListner() {

		// Each overlay listener acts only on ACTION_DOWN and returns false.
		layout_home.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Home sets move_page first so the following onPause leaves Wi-Fi alone; finish()
				// then closes the sockets.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					move_page = true;
					disconnect_count = 0;
					finish();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				} else {
				}

				return false;
			}

		});

		layout_capture.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					disconnect_count = 0;

					// Only an unmounted state blocks the capture; every other storage state goes
					// on to create the folders.
					if (Environment.MEDIA_UNMOUNTED.equals(Environment.getExternalStorageState())) {
						Toast.makeText(context, R.string.ImageSave_Error_No_SDCARD, Toast.LENGTH_SHORT).show();
					} else {

						// mkdir creates a single level, so DCIM is made before DCIM_GNET; a
						// failure on either aborts the capture.
						String desDir = Globals.DCIM;
						File file = new File(desDir);
						if (!file.exists()) {
							if (!file.mkdir()) {
								LOGS.e(CLASS_NAME, "Can't make dir" + desDir);
								return false;
							}
						}
						desDir = Globals.DCIM_GNET;
						file = new File(desDir);
						if (!file.exists()) {
							if (!file.mkdir()) {
								LOGS.e(CLASS_NAME, "Can't make dir" + desDir);
								return false;
							}
						}

						// The name is the folder path, the device nickname (or its name if the
						// nickname is empty), an underscore and the date as yyyy-MM-dd followed by
						// a space. With get_rear_camera() 4 an underscore and the current camera
						// label are appended.
						String today = DateFormat.format("yyyy-MM-dd ", System.currentTimeMillis()).toString();
						String today_pic = new String();
						final int selectBB = dataManager.getSelectBB();
						ArrayAdapters.BBListInfo bblist = dataManager.getBbLists().get(selectBB);
						today_pic = desDir;
						if(bblist.bbNickname.length() == 0){
							today_pic += (bblist.bbName + "_" + today);
						}else{
							today_pic += (bblist.bbNickname + "_" + today);
						}
						if (dataManager.get_rear_camera() == 4) {
							today_pic += ("_" + m_strCamera[playChannelFlag]);
						}
						// The GL view receives the name prefix and writes the image itself.
						mView.screenshot(today_pic);

						// The scan is put off until onPause and covers the whole folder.
						media_path = desDir;
						media_scan = true;

						Toast.makeText(context, desDir + getText(R.string.Message_Image_Saved), Toast.LENGTH_SHORT)
								.show();
						// block repeated captures for two seconds
						layout_capture.setEnabled(false);
						layout_capture.postDelayed(new Runnable() {
							@Override
							public void run() {
								layout_capture.setEnabled(true);
							}
						}, 2000);
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				} else {
				}

				return false;
			}

		});

		layout_search.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Search sets move_page so that leaving for the playback list does not trigger
					// the Wi-Fi teardown in onPause.
					move_page = true;

					// When compVersion(1,0,9) holds, event folders are off and there is no
					// multi-storage list, the normal recording list opens directly.
					if (dataManager.compVersion(1,0,9) && dataManager.getEventFolder() == 0 && dataManager.getManagerSocket().getMulti_storage() == null) {
						disconnect_count = 0;
						dataManager.getManagerSocket().set_is_playback(1);
						dataManager.setBeforeImage(null);
						dataManager.getStreamSocket().clearrecvframe();
						dataManager.getManagerSocket().setGetListEvent("normal");
						dataManager.getManagerSocket().setRecStart(true);
						startActivity(new Intent(context, PlayBackListActivity.class));
					} else {
						// getMulti_storage gives a comma-separated list; "A,B" becomes two dialog
						// entries, and the chosen one is stored as the selected storage before
						// SearchSDFolder runs.
						final String SSDValue = dataManager.getManagerSocket().getMulti_storage();
						if (SSDValue != null) {
							int i = 0;
							ArrayList<String> listdialog = new ArrayList<>();
							final String[] SSD_Value = SSDValue.split(",");
							while (i<SSD_Value.length && SSD_Value[i] != null){
								listdialog.add(SSD_Value[i]);
								i++;
							}

							View custom = View.inflate(context, R.layout.searchstoragedialog, null);

							AlertDialog.Builder adb = new AlertDialog.Builder(PlayerActivity.this);
							adb.setCustomTitle(custom);
							ArrayAdapter coloradapter = new ArrayAdapter<>(PlayerActivity.this, R.layout.mytextview, listdialog);
							adb.setAdapter(coloradapter, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
								dataManager.getManagerSocket().setSelected_storage(SSD_Value[i]);
								SearchSDFolder();

								}
							});
							adb.setCancelable(true);
							adb.create().show();
						}else{
							SearchSDFolder();
						}

					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				} else {
				}

				return false;
			}

		});

		layout_cam.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// A tap hides the overlay, shows the loading dialog and moves to the next
					// channel; LOADING_END later dismisses the dialog.
					display_button(false);
					disconnect_count = 0;
					initLoding();

					// With get_rear_camera() 4, taps cycle playChannelBtn through 0, 1, 2, 3 and
					// back to 0, mapped to channels 0, 2, 3, 1. From a fresh start, three taps
					// give channels 2, 3 and 1, and the fourth returns to 0.
					if (dataManager.get_rear_camera() == 4) {
						playChannelBtn++;
						if (playChannelBtn > 3) {
							playChannelBtn = 0;
						}
						if (playChannelBtn < 0) {
							playChannelBtn = 0;
						}

						switch (playChannelBtn){
							case 0:
								playChannelFlag = 0;
								if(support_adas){
									if(is_adasline_check){
										adasView.setEnable_line(true);
										lineSwitch.setChecked(true);
									}
								}
								break;
							case 1:
								playChannelFlag = 2;

								break;
							case 2:
								playChannelFlag = 3;

								break;
							case 3:
								playChannelFlag = 1;

								break;
							default: break;
						}

						// The ADAS line belongs to channel 0 only, so any other channel turns it
						// off and unchecks the switch.
						if(playChannelFlag != 0){
							if(support_adas){
								adasView.setEnable_line(false);
								lineSwitch.setChecked(false);
							}
						}

						cam.setVisibility(View.GONE);
						// m_strCamera is indexed by channel number, so this mode needs at least
						// four entries.
						cam_name.setText(m_strCamera[playChannelFlag]);
						cam_name.setTextColor(Color.WHITE);
					} else {
						// Otherwise the button toggles between channels 0 and 1; on return to 0
						// the line is restored if the user had it on.
						if (playChannelFlag == 0) {
							playChannelFlag = 1;
							cam.setBackgroundResource(R.drawable.live_icon_front);
							cam_name.setText(R.string.playeractivity_cam_front);
							cam_name.setTextColor(Color.WHITE);

							if(support_adas){
								adasView.setEnable_line(false);
								lineSwitch.setChecked(false);
							}
						} else {
							playChannelFlag= 0;
							if(support_adas) {
								if (is_adasline_check) {
									adasView.setEnable_line(true);
									lineSwitch.setChecked(true);
								}
							}
							cam.setBackgroundResource(R.drawable.live_icon_rear);
							cam_name.setText(R.string.playeractivity_cam_rear);
							cam_name.setTextColor(Color.WHITE);

						}
					}

					// The channel is applied to the view, the live queue is cleared, and
					// DataManager and the stream socket are updated before the view is
					// reinitialised. A negative result from changeChannel is only logged.
					mView.setChannel(playChannelFlag);
					dataManager.getManagerSocket().clearLiveQueue();
					dataManager.setPlayChannel(playChannelFlag);
					if (dataManager.getStreamSocket().changeChannel(playChannelFlag) < 0) {
						LOGS.e(CLASS_NAME, "Manager Socket ERROR");
					}
					mView.init_view();
					mView.setUIUpdate();

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				} else {
				}

				return false;
			}

		});

		layout_bookmark.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// Two-button dialog: button 1 clears the bookmark and button 2 sets it to the
					// selected device. Both update the icon and persist the state with
					// saveInstanceData.
					Gdialog = new GeeviewDialog(context, 2, new com.ixderia.geeview.GeeviewDialog.onClickCustomButton() {
						
						@Override
						public void onClickButton(int button) {
							switch (button) {
							case 1:
								// 취소 버튼
								dataManager.setBookmark(false, 0);
								fav.setBackgroundResource(R.drawable.live_icon_bookmark);
								dataManager.saveInstanceData(context);
								break;
							case 2:
								// 확인 버튼
								dataManager.setBookmark(true, dataManager.getSelectBB());
								fav.setBackgroundResource(R.drawable.live_icon_bookmark_s);
								dataManager.saveInstanceData(context);
								break;
							}
						}
					});

					Gdialog.set_title((String) getText(R.string.Bookmark_Title));
					Gdialog.set_message((String) getText(R.string.Bookmark_Msg));
					// Not cancelable, so the dialog closes only through one of its buttons.
					Gdialog.setCancelable(false);
					Gdialog.set_btn1_name((String) getText(R.string.Bookmark_Cancel));
					Gdialog.set_btn2_name((String) getText(R.string.Bookmark_OK));
					Gdialog.show();

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				} else {
				}
				return false;
			}
		});

		lineSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The switch state drives the line and is kept in is_adasline_check for later
				// channel changes.
				adasView.setEnable_line(lineSwitch.isChecked());
				is_adasline_check = lineSwitch.isChecked();
			}
		});

	}
	/**
	 * With event folders off, the normal list opens directly; otherwise a dialog offers Event and
	 * Normal, and their list order must match cases 0 and 1 below. Returns 1 on every path.
	 */
	private int SearchSDFolder() {
		ArrayList<String> listdialog = new ArrayList<>();
		if (dataManager.getEventFolder() == 0) {
			disconnect_count = 0;
			// Before the playback list starts, playback mode is set, the before-image and received
			// frames are cleared, the list type is chosen and recording start is flagged.
			dataManager.getManagerSocket().set_is_playback(1);
			dataManager.setBeforeImage(null);
			dataManager.getStreamSocket().clearrecvframe();
			dataManager.getManagerSocket().setGetListEvent("normal");
			dataManager.getManagerSocket().setRecStart(true);
			startActivity(new Intent(context, PlayBackListActivity.class));
		} else{
			listdialog.add((String) getText(R.string.Search_Event));
			listdialog.add((String) getText(R.string.Search_Normal));

			View custom = View.inflate(context, R.layout.geeveiwlistdialog, null);

			AlertDialog.Builder adb = new AlertDialog.Builder(PlayerActivity.this);
			adb.setCustomTitle(custom);
			ArrayAdapter coloradapter = new ArrayAdapter<>(this, R.layout.mytextview, listdialog);
			adb.setAdapter(coloradapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					switch (i) {
						case 0:
							disconnect_count = 0;
							dataManager.getManagerSocket().set_is_playback(1);
							dataManager.setBeforeImage(null);
							dataManager.getStreamSocket().clearrecvframe();
							dataManager.getManagerSocket().setGetListEvent("event");
							dataManager.getManagerSocket().setRecStart(true);

							startActivity(new Intent(context, PlayBackListActivity.class));
							break;
						case 1:
							disconnect_count = 0;
							dataManager.getManagerSocket().set_is_playback(1);
							dataManager.setBeforeImage(null);
							dataManager.getStreamSocket().clearrecvframe();
							dataManager.getManagerSocket().setGetListEvent("normal");
							dataManager.getManagerSocket().setRecStart(true);

							startActivity(new Intent(context, PlayBackListActivity.class));
							break;
					}
				}
			});
			adb.setCancelable(true);
			adb.create().show();
		}
		return 1;
	}
	private void saveImage(Bitmap bitmap, String text) {

		// Writes a bitmap as a quality-100 JPEG under DCIM_GNET, named from text with every ':'
		// replaced by '.'.
		text = text.replace(':', '.');
		String state = Environment.getExternalStorageState();
		FileOutputStream fos = null;

		if (Environment.MEDIA_UNMOUNTED.equals(state)) {
			Toast.makeText(context, R.string.ImageSave_Error_No_SDCARD, Toast.LENGTH_SHORT).show();
		}
		else {

			String desDir = Globals.DCIM;
			File file = new File(desDir);

			if (!file.exists()) {
				if (!file.mkdir()) {
					LOGS.e(CLASS_NAME, "Can't make DCIM dir");
					return;
				}
			}

			desDir = Globals.DCIM_GNET;

			file = new File(desDir);
			if (!file.exists()) {
				if (!file.mkdir()) {
					LOGS.e(CLASS_NAME, "Can't make DCIM/janus");
					return;
				}
			}

			desDir += "/" + text;

			// Digits accumulate until the name is free. If a.jpg and a0.jpg exist, the loop moves
			// from a to a0 to a01 and writes a01.jpg.
			for (int i = 0; new File(desDir + ".jpg").exists(); i++) {
				desDir += String.valueOf(i);
			}

			file = new File(desDir + ".jpg");

			try {
				// createNewFile returning false means the name is already taken, and nothing is
				// written.
				if (!file.createNewFile()) {
					LOGS.e(CLASS_NAME, "Can't make new file!!");
					return;
				}
				fos = new FileOutputStream(file);
			} catch (Exception exception) {
				LOGS.e(CLASS_NAME, exception.getMessage());
				return;
			}
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			} catch (Exception exception) {
				LOGS.e(CLASS_NAME, exception.getMessage());
			} finally {
				// The stream is closed in finally whether or not compression threw.
				try {
					fos.close();
					fos = null;
				} catch (Exception exception) {
					LOGS.e(CLASS_NAME, exception.getMessage());
				}
			}
		}
	}

	/**
	 * Shows the connection progress dialog and creates the handler that
	 * reacts to the connection results.
	 */
	private void initPlayer() {

		connectDialog = new GeeviewProgressDialog(context);

		connectDialog.set_message((String) getText(R.string.Connection_Detail_Do_Connecting));
		connectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		
		// The dialog cannot be cancelled; only the result codes below hide it.
		connectDialog.setCancelable(false);
		connectDialog.show();

		// Results arrive in msg.arg1. Each failure code hides the dialog, shows a toast and
		// finishes; CONNECTED only changes the text and READY only hides the dialog.
		connectionHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.arg1) {

					case CONNECTION_RESULT_CONNECTED: {
						connectDialog.set_message((String) getText(R.string.Connection_Detail_Connected));
						break;
					}
					case CONNECTION_RESULT_DO_PLAY: {

						// Same camera-button rules as in onCreate, with the label reset to the
						// rear camera text; playback then starts on channel 0 with the loading
						// dialog shown.
						if (dataManager.get_rear_camera() == 1) {
							layout_cam.setEnabled(false);
							cam.setBackgroundResource(R.drawable.live_icon_rear_d);
							cam_name.setText(R.string.playeractivity_cam_rear);
							cam_name.setTextColor(Color.GRAY);
						} else {
							layout_cam.setEnabled(true);
							cam.setBackgroundResource(R.drawable.live_icon_rear);
							cam_name.setText(R.string.playeractivity_cam_rear);
							cam_name.setTextColor(Color.WHITE);
						}

						if (dataManager.get_rear_camera() == 4) {
							layout_cam.setEnabled(true);
						}

                            changeChannel(0);

						initLoding();
						break;

					}
					case CONNECTION_AP_NOT_FOUND:
						if (connectDialog != null) {
							try {
								connectDialog.hide();
							} catch ( IllegalArgumentException ex) {
							}
						}
						Toast.makeText(context,
								R.string.Ap_NotFound, Toast.LENGTH_SHORT)
								.show();
						finish();
						break;
					case CONNECTION_RESULT_FAIL: {
						// Integer division truncates toward zero. For 404, errCode1 is 404 / -100
						// = -4 and errCode2 is -(404 - 4) = -400, giving the login message. Any
						// value from 400 to 499 gives errCode1 -4, and 4 gives errCode2 -4.
						int nSocketResult = msg.arg2;

						int errCode1 =  nSocketResult / -100;
						int errCode2 = nSocketResult + errCode1;
						errCode2 *= -1;


						if (connectDialog != null) {
							try {
								connectDialog.hide();
							} catch (IllegalArgumentException ex) {
							}
						}

						if ( errCode1 == -4 || errCode2 == -4 ) {
							Toast.makeText(context,
									getText(R.string.Connection_Detail_Fail_Login), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(context,
									getText(R.string.Connection_Detail_Fail), Toast.LENGTH_SHORT)
									.show();
						}
						finish();
						break;
					}
					case CONNECTION_RESULT_PASS_FAIL:
						if (connectDialog != null) {
							try {
								connectDialog.hide();
							} catch ( IllegalArgumentException ex) {
							}
						}
						Toast.makeText(context,
								getText(R.string.Add_Model_PassIncorrect), Toast.LENGTH_SHORT)
								.show();
						finish();
						break;
				case CONNECTION_RESULT_READY:
					if (connectDialog != null) {
						try {
							connectDialog.hide();
						} catch ( IllegalArgumentException ex) {
						}
					}
					break;
				case CONNECTION_RESULT_MULTI_ACCESS:
					if (connectDialog != null) {
						try {
							connectDialog.hide();
						} catch ( IllegalArgumentException ex) {
						}
					}
					Toast.makeText(context, getText(R.string.Multi_Access), Toast.LENGTH_SHORT).show();
					finish();
					break;
				}

				return false;
			}
		});
	}

	private void initLoding() {

		// Creates a cancelable loading dialog and the handler that closes it. Each call replaces
		// both fields, so LOADING_END dismisses the dialog from the latest call.
		loadingDialog = new GeeviewProgressDialog(context);
		loadingDialog.set_message((String) getText(R.string.Loading_Data));
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// Cancelling hides the overlay until loading ends.
				cancel_visible = false;
				display_button_nontoggle();
			}
		});
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		loadingHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {

				switch (message.arg1) {
				case LOADING_END: {
					// Loading is done: the overlay is allowed again and shown if toggle_ui is set.
					cancel_visible = true;
					display_button_nontoggle();
					loadingDialog.dismiss();
					break;
				}
				}

				return false;
			}
		});

	}

	/**
	 * Sends one ping command over the manager socket on its own thread; run_pingthread is true
	 * while the send runs.
	 */
	PingThread pingthread;
	boolean run_pingthread;
	class PingThread extends Thread {
		@Override
		public void run() {
			run_pingthread = true;
			dataManager.getManagerSocket().sendPingCommand();
			run_pingthread = false;
		}
	}
	/**
	 * Written by the reachability thread and read by the tick handler.
	 */
	private boolean ping_state;
	/**
	 * Gates PingThread starts in the tick handler; pause, stop, back, destroy and finish clear it.
	 */
	boolean is_alive;	// Timer Call
	/**
	 * True while mView is attached; removeView clears it so a second removal is skipped.
	 */
	boolean is_mView;
	public boolean ping(String ip) {
		// Runs the system ping once with a 3 second wait and reads all of its output. Returns
		// false on IOException, when the output says unreachable, or when no time= field appears;
		// otherwise returns true.
		try {
			Process p = Runtime.getRuntime().exec(new String[] {"/system/bin/ping", "-c", "1", "-W", "3", ip});

			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			int returnVal = 0;
			char[] buf = new char[4096];
			StringBuffer output = new StringBuffer();
			while((returnVal = in.read(buf)) > 0) {
				output.append(buf, 0, returnVal);
			}
			in.close();
			String str_output = output.toString();

			if (str_output.contains("Unreachable") || str_output.contains("unreachable")) {
				return false;
			}
			if (str_output.contains("time=")) {
				float tmpfloat;
				int i;

				int start = str_output.indexOf("time=") + 5;

				int end = str_output.indexOf("ms") - 1;

				String valuestr = str_output.substring(start, end);

				if(valuestr.equals("0")){
					i= Integer.parseInt(str_output.substring(start, end));
				} else{
					tmpfloat = Float.parseFloat(str_output.substring(start, end));
				}

				return true;
			} else
				return false;
		}catch(IOException ex){
			ex.printStackTrace();
			return false;
		}
	}

	InetAddress ia = null;
	private boolean checkpingthread(){
		// Resolves the default address, then starts a thread that probes it with isReachable(3000)
		// and sleeps 5000 ms per round. ping_state is refreshed every 5 to 8 seconds until
		// run_checkpingthread is cleared, and the method always returns false.
		try {
			ia = InetAddress.getByName(Globals.DEFAULT_IP_ADDRESS);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
			new Thread() {
				@Override
				public void run() {
					while(run_checkpingthread) {
						try {
							if (ia.isReachable(3000)) {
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
						try {
							sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		return false;

	}

	//checkping
	private void checkpingAsync(){

		// Cancels any earlier task, then runs the same reachability loop in an AsyncTask and posts
		// a message to mTimerHandler after each probe. cancel(false) lets the loop end at its next
		// isCancelled check.
		if(asynctask != null){
			asynctask.cancel(false);
			asynctask = null;
		}
		asynctask = new AsyncTask<Void, Boolean, Void>() {
			InetAddress ia = null;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					ia = InetAddress.getByName(Globals.DEFAULT_IP_ADDRESS);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected Void doInBackground(Void... voids) {
				while(!isCancelled()){
					try {
						if(ia.isReachable(3000)){
							ping_state = true;
							mTimerHandler.sendEmptyMessage(0);

						}else{
							ping_state = false;
							mTimerHandler.sendEmptyMessage(0);
						}

					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Boolean... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()
						+ "[" + new Throwable().getStackTrace()[0].getLineNumber()
						+ "] ");
				super.onPostExecute(aVoid);
			}

			@Override
			protected void onCancelled() {
				LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()
						+ "[" + new Throwable().getStackTrace()[0].getLineNumber()
						+ "] ");
				super.onCancelled();
			}
		};
		asynctask.execute();
	}

	@Override
	public void finish(){

		LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()
				+ "[" + new Throwable().getStackTrace()[0].getLineNumber()
				+ "] ");

		// Shared exit for navigation, failures and the tick handler. It stops background checks,
		// disconnects the manager socket, stops and disconnects the stream socket and drops
		// received frames before the activity closes.
		is_alive = false;



		run_checkpingthread = false;

		if (dataManager.getManagerSocket() != null) {
			dataManager.getManagerSocket().disconnection();
		}

		if (dataManager.getStreamSocket() != null) {
			dataManager.getStreamSocket().stop();
			dataManager.getStreamSocket().disconnection();
		}

		dataManager.getStreamSocket().clearrecvframe();
		super.finish();
	}

	/**
	 * Task that changeChannel schedules, carrying the channel, its timer and a camera value.
	 */
	private final class TimeoutTimerTask extends TimerTask{
		private int cameraChannel = 0;
		private Timer timer;
		private int camera = 0;

		public TimeoutTimerTask(int cameraChannel, Timer timer, int camera) {
			this.cameraChannel = cameraChannel;
			this.timer = timer;
			this.camera = camera;
		}

		@Override
		public void run() {
		}
	}
	private void setUISingleChannel() {
		
		// Ends the session with a failure toast when no camera info exists for the current
		// channel.
		if(cameraInfos[dataManager.getPlayChannel()] == null) {
			
			Toast.makeText(this, R.string.Connection_Detail_Fail, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
	}

	
	private void changeChannel(int channelNumber) {
		// Cancels the previous timer, records the channel in both fields and in DataManager, and
		// asks the stream socket to switch. It then schedules a TimeoutTimerTask 5000 ms ahead and
		// registers the timer with DataManager.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// 채널변경
		naviChannel = channelNumber;
		playChannelFlag = channelNumber;
		dataManager.setPlayChannel(channelNumber);
			if (dataManager.getStreamSocket().changeChannel(
				channelNumber) < 0) {

			LOGS.e(CLASS_NAME, "Manager Socket ERROR");
		}
		timer = new Timer();
		timer.schedule(new TimeoutTimerTask(channelNumber, timer, 0), 5000);
		
		dataManager.setCheckCameraTimeout_ch1(new DataManagerStructure.TimeoutTimer(timer, channelNumber));
	}

	private void display_button(boolean type) {
		
		// Sets toggle_ui and the button row only; the title and the line switch keep their current
		// visibility.
		if ( type ) {
			toggle_ui = true;
			buttons.setVisibility(View.VISIBLE);
		} else {
			toggle_ui = false;
			buttons.setVisibility(View.GONE);
		}
		
	}
	private void display_button_toggle() {

		// Flips toggle_ui. When showing, the controls appear only if loading was not cancelled,
		// and the line switch only for ADAS devices on channel 0.
		if (toggle_ui) {
			toggle_ui = false;
			buttons.setVisibility(View.GONE);
			player_title.setVisibility(View.GONE);
			lineSwitch.setVisibility(View.GONE);
		} else {
			toggle_ui = true;
			if (cancel_visible){
				buttons.setVisibility(View.VISIBLE);
				player_title.setVisibility(View.VISIBLE);
				if(bblist.isSupport_adas() && playChannelFlag == 0)
					lineSwitch.setVisibility(View.VISIBLE);
			}else{
				buttons.setVisibility(View.GONE);
				player_title.setVisibility(View.GONE);
				lineSwitch.setVisibility(View.GONE);
			}
		}
	}
	private void display_button_nontoggle() {

		// Applies the current toggle_ui without flipping it, using the same visibility rules as
		// display_button_toggle.
		if (toggle_ui) {
			if (cancel_visible){
				buttons.setVisibility(View.VISIBLE);
				player_title.setVisibility(View.VISIBLE);
				if(bblist.isSupport_adas() && playChannelFlag == 0)
					lineSwitch.setVisibility(View.VISIBLE);
			}else{
				buttons.setVisibility(View.GONE);
				player_title.setVisibility(View.GONE);
				lineSwitch.setVisibility(View.GONE);
			}
		} else {
			buttons.setVisibility(View.GONE);
			player_title.setVisibility(View.GONE);
			lineSwitch.setVisibility(View.GONE);
		}

	}

	private void removeView(View view) {
		// Detaches the view from its parent once while is_mView is true; the parent must be a
		// ViewGroup.
		if (view == null) {
			return;
		}
		if (!is_mView) {
			return;
		}
		((ViewGroup) view.getParent()).removeView(view);
		is_mView = false;
	}

	// Wifi설정 삭제
	
	private void deleteWifiAll() {
		
		// Removes every saved Wi-Fi network whose SSID contains either recorder marker; a null
		// list returns early.
		WifiManager WM = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> configList = WM.getConfiguredNetworks();
		if(configList == null) {
			return;
		}
		for(WifiConfiguration conf : configList) {
			if(conf.SSID != null && (conf.SSID.contains(Globals.SSID_DEFINE) || conf.SSID.contains(Globals.SSID_DEFINE_NEW))) {
				WM.removeNetwork(conf.networkId);
			}
		}
	}

	private void clearNoVideoDatas(){
	}

	//adas
	private void createAdasView(Context context){

		// Adds a transparent full-screen ADAS overlay and places its line from the device's stored
		// line position, scaled from stream pixels to screen pixels.
		Display disp = getWindowManager().getDefaultDisplay();
		final DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);
		dataManager.setDeviceHeight(metrics.heightPixels);
		dataManager.setDeviceWidth(metrics.widthPixels);
		adasView = new AdasView(this);
		adasView.setBackgroundColor(0x00000000);
		layout_main.addView(adasView);
		// The RelativeLayout supplies layout params during addView, so the full-screen size is
		// applied only after the view is added.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)adasView.getLayoutParams();
		params.width = metrics.widthPixels;
		params.height = metrics.heightPixels;
		adasView.setLayoutParams(params);
		int statusBarheight = 38;
		// Below Android N the calculation is posted as a Runnable and takes the status bar height
		// from getStatusbarHeight; from N on, the system status_bar_height dimension is read
		// instead.
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			new LinearLayout(this).post(new Runnable() {
				@Override
				public void run() {


					int statusBarHeight = getStatusbarHeight();
					double xOffset = 0;
					double yOffset = 0;

					int[] linePos = bblist.getAdas_linepos();

					// linePos is in stream pixels; dividing by the frame size that getResolution
					// selects gives fractions. Resolution 1080 with linePos {960, 864} gives 0.5
					// and 0.8.
					if (bblist.getResolution() == 4) {
						xOffset = linePos[0] / (double) 3840;
						yOffset = linePos[1] / (double) 2160;
					} else if (bblist.getResolution() == 3) {
						xOffset = linePos[0] / (double) 3072;
						yOffset = linePos[1] / (double) 1728;
					} else if (bblist.getResolution() == 1080) {
						xOffset = linePos[0] / (double) 1920;
						yOffset = linePos[1] / (double) 1080;
					} else {
						xOffset = linePos[0] / (double) 1280;
						yOffset = linePos[1] / (double) 720;
					}
					// A zero fraction falls back to fixed defaults on each axis separately.
					if (xOffset == 0)
						xOffset = 0.5;
					if (yOffset == 0)
						yOffset = 0.797222222;


					LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] xOffset:" + xOffset + " yOffset:" + yOffset + " witdh:" + metrics.widthPixels + " height:" + metrics.heightPixels);
					// With 0.5 and 0.8 on a 1080 by 2340 screen with a 63 pixel status bar, x is
					// 540 and y is (2340 - 63) * 0.8 = 1821 after truncation.
					adasView.setLinePos(new int[]{0, (int) (metrics.widthPixels * xOffset)}, new int[]{
									(int) ((metrics.heightPixels - statusBarHeight) * yOffset), 0},
							new int[]{metrics.widthPixels, (int) (metrics.widthPixels * xOffset)}
							, new int[]{(int) ((metrics.heightPixels - statusBarHeight) * yOffset), metrics.heightPixels});
				}
			});
		} else{
			// If the system dimension is missing, medium density uses 25, low density 19, and
			// other densities keep the 38 set above.
			int resVal = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if( resVal > 0 )
				statusBarheight = getResources().getDimensionPixelSize( resVal );
			else {
				switch (metrics.densityDpi) {
					case DisplayMetrics.DENSITY_MEDIUM: {
						statusBarheight = 25;
						break;
					}
					case DisplayMetrics.DENSITY_LOW: {
						statusBarheight = 19;
						break;
					}
				}
			}
			
			

			double xOffset = 0;
			double yOffset = 0;

			int[] linePos = bblist.getAdas_linepos();

			if(bblist.getResolution() == 4){
				xOffset = linePos[0] / (double)3840;
				yOffset = linePos[1] / (double)2160;
			}else if(bblist.getResolution() == 3) {
				xOffset = linePos[0] / (double)3072;
				yOffset = linePos[1] / (double)1728;
			}else if(bblist.getResolution() == 1080){
				xOffset = linePos[0] / (double)1920;
				yOffset = linePos[1] / (double)1080;
			}else{
				xOffset = linePos[0] / (double)1280;
				yOffset = linePos[1] / (double)720;
			}
			if(xOffset == 0)
				xOffset = 0.5;
			if(yOffset == 0)
				yOffset = 0.797222222;


			LOGS.d(CLASS_NAME,  "[" + new Throwable().getStackTrace()[0].getLineNumber()+"] xOffset:" + xOffset + " yOffset:" + yOffset + " witdh:" + metrics.widthPixels + " height:" + metrics.heightPixels);
			adasView.setLinePos(new int[] {0, (int)(metrics.widthPixels * xOffset)}, new int[] {
							(int)((metrics.heightPixels - statusBarheight) * yOffset), 0},
					new int[]{metrics.widthPixels, (int)(metrics.widthPixels * xOffset)}
					,new int[] {(int)((metrics.heightPixels - statusBarheight) * yOffset), metrics.heightPixels});
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int with, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
