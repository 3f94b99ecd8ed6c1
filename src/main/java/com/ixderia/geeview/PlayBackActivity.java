/*
 * Plays back a recorded clip from a remote recorder, drawing frames in a GL view with an overlay
 * of buttons, a title and a seek bar. The sockets and shared playback state live in the
 * DataManager singleton, and a handler registered there receives player events. onCreate resets
 * that state, starts playback and starts two loops. One is a one-second tick on the main thread
 * (mTimerHandler) that moves the seek bar, steps to the next clip at the end, times out when idle
 * and reads ping_state. The other is a background thread that writes ping_state from a
 * reachability check. The buttons pause, switch cameras, step through the clip list through
 * moveVideoList, or save to AVI while a 100 ms handler polls progress. The move_page flag tells
 * exits made inside the app apart from pauses caused by leaving it; only the latter drop the
 * connections in onPause.
 */
package com.ixderia.geeview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.geeview.network.Protocol;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PlayBackActivity extends Activity implements Globals, Protocol {
    private final String CLASS_NAME = "PlayBackActivity.class";
    private final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Set to this activity in onCreate; the dialogs, toasts and TimeoutTimerTask take their
     * Context from it.
     */
    private static Context context = null;
    private final int CONNECTION_RESULT_CONNECTED = 1;
    private final int CONNECTION_RESULT_GET_CAMERA_INFO = 2;
    private final int CONNECTION_RESULT_READY = 3;
    private final int CONNECTION_RESULT_DO_PLAY = 4;
    private final int CONNECTION_RESULT_FAIL =  99;
    /**
     * The arg1 value loadingHandler acts on; it is posted by the player-update handler and by the
     * tick once a frame position can be shown.
     */
    private final int LOADING_END = 50;
    private Handler connectionHandler = null;
    private GL2JNIView mView = null;
    private Timer timer = null;	
    private Timer playback_timer;
    private Protocol.CH_STAT[] cameraInfos;
    private DataManager dataManager = DataManager.getInstance();
    private Handler loadingHandler = null;	
    private GeeviewDialog Gdialog = null;
    private PasswordDialog Pdialog = null;
    private GeeviewProgressDialog loadingDialog = null;
    private TextView playback_title = null;
    /**
     * Cleared when the user cancels the loading dialog and set again on LOADING_END or while
     * paused; the two display_button helpers show the overlay only while it is true.
     */
    private boolean cancel_visible = false;
    private ImageView play_image = null;
    private ImageView channel_image = null;
    private TextView channel_text = null;
    private TextView rssi_text = null;
    /**
     * Lets onTimeBarSkip act on only one user change per tick; mTimerHandler clears it at the
     * start of every tick.
     */
    private boolean bpush;
    private LinearLayout bottom_layout = null;
    private RelativeLayout play_layout = null;
    private RelativeLayout save_layout = null;
    private RelativeLayout channel_layout = null;
    private RelativeLayout rew_layout = null;
    private RelativeLayout ff_layout = null;
    /**
     * The tick reschedules itself only while this is true, so onStop, which clears it, ends the
     * one-second loop.
     */
    private boolean mAlive = false;
    /**
     * Whether the overlay is meant to be visible; display_button sets it directly and
     * display_button_toggle flips it.
     */
    private boolean toggle_ui = false;
    /**
     * Counts ticks since the last user action; touches, buttons, clip changes and onResume reset
     * it, and above 300 the tick auto-disconnects.
     */
    private int disconnect_count = 0;
    /**
     * Set while a seek or start-up is pending, so that the tick which next reads a valid position
     * also sends LOADING_END and closes the loading dialog.
     */
    private boolean initMsg;
    private int zoomType = -1;
    /**
     * Camera channel being shown. With two channels it is 0 or 1; with four it is 0 to 3 and also
     * indexes the camera-name array.
     */
    private int playChannelFlag = 0;
    /**
     * Position in the four-camera cycle 0 to 3, which the channel button maps to channels 0, 2, 3,
     * 1.
     */
    private int playChannelBtn = 0;
    private GeeviewDownloadDialog downloadDialog = null;
    private int naviChannel = 0;
    private SeekBar m_TimeBar = null;
    /**
     * A user seek sets both. The tick first clears TimeBar_move, and only on a later tick, once
     * get_chagetime() is false, clears TimeBar_change and redraws the bar.
     */
    private boolean TimeBar_move = false, TimeBar_change = false;
    private int TimeBar_time = 0;
    private String savePath = null;
	/**
	 * Ticks of the save poll to wait before the progress bar is updated; a save resets it to 0 and
	 * progress is shown only once it passes 20, about 2.1 s later at 100 ms per tick.
	 */
	private int wait_count = 0;
	/**
	 * Keeps the reachability thread looping; onPause, onStop, onDestroy, finish and a failed ping
	 * clear it.
	 */
	private boolean run_checkpingthread = false;
	/**
	 * Written by the reachability thread and read by the tick, which tears the session down when
	 * it is false; onCreate sets it true before the thread starts so the first tick does not see
	 * false.
	 */
	private boolean ping_state = false;
	private boolean first_clear = true;
	private boolean pushOnce = false;
	/**
	 * True when the activity is left on purpose (back, errors, end of list, save done). onPause
	 * then skips dropping the sockets and turning Wi-Fi off.
	 */
	private boolean move_page = false;
	private int clear_count = 0;
	/**
	 * Set when a save starts so that the next onPause broadcasts a media scan for media_path, and
	 * then cleared.
	 */
	boolean media_scan = false; 
	String media_path = null;
	/**
	 * Entry for the selected device; check_Rssi reads its connection type.
	 */
	ArrayAdapters.BBListInfo bblist = null;  

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FEATURE_NO_TITLE below must be requested before setContentView, which is why it sits
        // ahead of the view set-up.
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {//상태바 색 지정
            getWindow().setStatusBarColor(Color.BLACK);
        }
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    	// Clear the exit flags so that a later onPause without in-app navigation treats the pause
    	// as leaving the app.
    	move_page = false;
    	bpush = false;



		// Empty the shared draw list, then put back only the stored previous draw info if there is
		// one, so stale frames from another screen are not drawn.
		dataManager.setBeforeImage(null);
		dataManager.getDrawImages().clear();
		loadingDialog = null;
		if(dataManager.getBeforeDrawInfo()!=null)
        {
			dataManager.getDrawImages().add(dataManager.getBeforeDrawInfo());
        }
		
		// getSelectBB() must be a valid index into getBbLists(), or get() throws.
		int select = dataManager.getSelectBB();
		bblist = dataManager.getBbLists().get(select);
		
		// The display size is stored in the DataManager for other code to read.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		dataManager.setDeviceHeight(metrics.heightPixels);
		dataManager.setDeviceWidth(metrics.widthPixels);


    	// Recording is forced off so that a save left over from an earlier session does not keep
    	// writing.
    	dataManager.setRecordingMode(false, null, false);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;

        toggle_ui = false;
        savePath = null;
        wait_count = 20;
        pushOnce = false;
        media_scan = false;
        
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // The GL view is registered in the DataManager and becomes the content view; the button
        // overlay is then added on top with addContentView.
        mView = new GL2JNIView(this);
        dataManager.setGL2JNIView(mView);
        mView.init_view();
        setContentView(mView);

        mView.setPlayMode(false);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.playbackactivity, null);

        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        bottom_layout = (LinearLayout)findViewById(R.id.PlayBackButtons);
        play_layout = (RelativeLayout)findViewById(R.id.Layout_Play);
        save_layout = (RelativeLayout)findViewById(R.id.Layout_Save);
        channel_layout = (RelativeLayout)findViewById(R.id.Layout_Cam);
        rew_layout = (RelativeLayout)findViewById(R.id.Layout_Rew);
        ff_layout = (RelativeLayout)findViewById(R.id.Layout_FF);

        channel_image = (ImageView)findViewById(R.id.Icon_Cam);
        play_image = (ImageView)findViewById(R.id.Icon_Play);
        channel_text = (TextView)findViewById(R.id.Text_Cam);

        rssi_text = (TextView)findViewById(R.id.playback_rssi);
        rssi_text.setText(getText(R.string.Level_Lowest));
        rssi_text.setVisibility(View.INVISIBLE);
        
		// A recorder with one channel greys out and disables the camera button; with four channels
		// the icon is hidden below and the first camera name is shown instead.
		if(dataManager.getManagerSocket().bb_GetRecMaxCh() == 1)
		{
	        channel_image.setBackgroundResource(R.drawable.search_icon_rear_d);
	        channel_text.setTextColor(Color.GRAY);
	        channel_layout.setEnabled(false);
		}
		else
		{
	        channel_image.setBackgroundResource(R.drawable.search_icon_rear);
	        channel_text.setTextColor(Color.WHITE);
	        channel_layout.setEnabled(true);
		}

		if(dataManager.getManagerSocket().bb_GetRecMaxCh() == 4)
		{
	        String[] arrCameraName = getResources().getStringArray(R.array.arSaveCameraName);  
	        channel_layout.setEnabled(true);
	        channel_image.setVisibility(View.GONE);
	        channel_text.setText(arrCameraName[0]);
	        channel_text.setTextColor(Color.WHITE);
		}
        
        
        playback_title = (TextView)findViewById(R.id.playback_title);
        String title = dataManager.getPlayBackTitle();
        playback_title.setText(title);
        
        
        m_TimeBar = (SeekBar)findViewById(R.id.timeline);
        m_TimeBar.setOnSeekBarChangeListener(onTimeBarSkip);
        // Playback starts running, so the play button shows the pause icon and the seek bar starts
        // at 0 of 100.
        play_image.setBackgroundResource(R.drawable.search_icon_pause);
        setListener();

        m_TimeBar.setMax(100);
        m_TimeBar.setProgress(0);

        mAlive = true;
        cancel_visible = true;
        disconnect_count = 0;
        playChannelFlag = 0;
        playChannelBtn = 0;
        TimeBar_time = 0;
        initMsg = false;
        
	    // Starts the one-second tick; after this the handler reschedules itself while mAlive is
	    // true.
	    mTimerHandler.sendEmptyMessage(0);
        display_button(false);
        TimeBar_change = false;
        TimeBar_move = false;
        
        // The playback socket reports player events here by arg1: start of video closes the
        // loading dialog, a touch toggles the overlay, a password request opens a dialog, and a
        // bad password or a player error ends the screen.
        dataManager.setUpdatePlayBackHandler(new Handler(new Handler.Callback() 
		{	
			@Override
			public boolean handleMessage(Message msg) 
			{
				switch (msg.arg1) 
				{
					case PLAYER_UI_UPDATE: //Play Video Start(Dismiss Loading Dialog)
				        // Sent through loadingHandler rather than dismissing directly, so the
				        // overlay is shown again through the same path the tick uses.
				        Message connectMsg = loadingHandler.obtainMessage();
				        connectMsg.arg1 = LOADING_END;
				        loadingHandler.sendMessage(connectMsg);
						break;
					case PLAYER_UI_TOUCH: // Display Screen Touch Event(Display UI)
				        // A touch on the picture counts as activity and holds off the
				        // auto-disconnect.
				        disconnect_count = 0;
				        display_button_toggle();
						break;
					case PLAYER_REQUEST_PASSWORD: // Password Check
				        Pdialog = new PasswordDialog(context,
								new PasswordDialog.onClickCustomButton() {
							@Override
							public void onClickButton(int value) {
								if (value == 1) {// OK
								    // An empty password keeps the dialog open and only shows a
								    // toast; a non-empty one is sent with the ID and the dialog
								    // waits for the recorder's reply.
								    if(Pdialog.get_Password_string().length() == 0)
								    {
								    	Toast.makeText(context, R.string.PasswordDialog_Title, Toast.LENGTH_LONG).show();
								    }
								    else
								    {
								        dataManager.getManagerSocket().bb_SetPlaybackPassword(Pdialog.get_ID_string(), Pdialog.get_Password_string());
								    }
								} else {// CANCEL
								    // Cancel leaves on purpose, so move_page stops onPause from
								    // dropping the connections.
								    Pdialog.dismiss();
									move_page = true;
							        finish();
								}
						        }
					    });
					    Pdialog.show();
						break;
					// A wrong password ends the screen rather than asking again.
					case PLAYER_INVALID_PASSWORD: // Password Uncorrected 
						LOGS.e(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] ");
				        Toast.makeText(context, R.string.PasswordDialog_Wrong, Toast.LENGTH_LONG).show();
						move_page = true;
				        finish();
						break;
					case PLAYER_ERROR: // BB Connection Error(Player Error)
						LOGS.e(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] PLAYING ERROR OCCURED @@@@@@@@@@@@@");
						move_page = true;
				        finish();
						break;
				}
				
				return false;
			}
		}));
        // The playback thread starts once the handler above can take its messages.
        if (!dataManager.getManagerSocket().isStarted()) {
            LOGS.w(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] ");
            dataManager.getManagerSocket().playback_start();
        }
        
        // Marks playback as running before choosing the channel; a negative changeChannel result
        // is only logged and the screen keeps going.
        dataManager.set_playback_play(true);
        dataManager.getManagerSocket().set_playstop(false);
        mView.setChannel(playChannelFlag);
        dataManager.setPlayChannel(playChannelFlag);
        if(dataManager.getManagerSocket().changeChannel(playChannelFlag)<0)
        {
	        LOGS.e(CLASS_NAME, "Manager Socket ERROR");
        }
	    
        // The loading dialog stays up until LOADING_END arrives, either from the player or from
        // the tick.
        initLoding();

	    // ping_state is set true before the thread starts so that the tick does not tear down
	    // before the first check completes.
	    run_checkpingthread = true;
	    ping_state = true;
        checkpingthread();
    }  
      
    /**
     * Switches to clip select in the shared list and returns 0, or returns -1 without changing
     * playback for a negative or too-large index or for an item whose fid and eid are both -1. The
     * callers finish the activity on -1. On success it pauses, selects the recording on the
     * socket, renames the title, resets counters and the frame index, redraws the channel button
     * for the current channel, and shows the loading dialog until the new clip plays.
     */
    private int moveVideoList(int select)
    {
    	if(select<0)
		{
    		return -1;
		}
		
    	ArrayList<PlayBackListActivity.BbItem> list = dataManager.getarbbList();
    	
		if(select >= list.size())
		{
			return -1;
		}
		
		PlayBackListActivity.BbItem item = list.get(select);
		// The item is marked selected before the fid/eid check, so a rejected item is still
		// marked.
		list.get(select).select = true;
		
		if(item.fid == -1 && item.eid == -1)
		{
			return -1;
		}
		
		// Playback is paused before bb_SetRecSelect and resumed after the state reset below.
		dataManager.set_playback_play(false);
		dataManager.getManagerSocket().set_playpause(0); // send stop play message...
		dataManager.getManagerSocket().bb_SetRecSelect(item.fid, item.eid, item.maxch);
        LOGS.d(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] "+dataManager.getManagerSocket().get_total_frame()+" / "+dataManager.getManagerSocket().get_frame_index());   
        
        String title = getFileName(select);
        playback_title.setText(title);
        dataManager.setPlayBackTitle(title);
        dataManager.setSelectList(select);
        mAlive = true;
        cancel_visible = true;
        disconnect_count = 0;
        TimeBar_time = 0;
        initMsg = false;
        display_button(true);
        // Tells the socket the file changed; the frame index is then reset to 0 so the tick reads
        // the new clip from its start.
        dataManager.getManagerSocket().setFileChange(true);
        TimeBar_change = false;
        TimeBar_move = false;
        dataManager.set_playback_play(true);
        dataManager.getManagerSocket().set_frame_index(0, false); // Time Bar index Initiallize...
        dataManager.getManagerSocket().set_playstop(false);
        LOGS.d(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] "+item.Info_datetime+" "+select);
        
		// Same channel-button rules as in onCreate, but the current playChannelFlag is kept, so a
		// clip change stays on the camera that was being viewed.
		if(dataManager.getManagerSocket().bb_GetRecMaxCh() == 1)
		{
	        channel_image.setBackgroundResource(R.drawable.search_icon_rear_d);
	        channel_text.setTextColor(Color.GRAY);
	        channel_text.setText(R.string.playeractivity_cam_rear);
	        channel_layout.setEnabled(false);
		}
		else
		{
			channel_layout.setEnabled(true);
			if(playChannelFlag == 0)
			{
		        channel_image.setBackgroundResource(R.drawable.search_icon_rear);
		        channel_text.setTextColor(Color.WHITE);
		        channel_text.setText(R.string.playeractivity_cam_rear);
			}
			else
			{
		        channel_image.setBackgroundResource(R.drawable.search_icon_front);
		        channel_text.setTextColor(Color.WHITE);
		        channel_text.setText(R.string.playeractivity_cam_front);
			}
		}
		if(dataManager.getManagerSocket().bb_GetRecMaxCh() == 4)
		{
	        String[] arrCameraName = getResources().getStringArray(R.array.arSaveCameraName);  
	        channel_layout.setEnabled(true);
	        channel_image.setVisibility(View.GONE);
	        channel_text.setText(arrCameraName[playChannelFlag]);
	        channel_text.setTextColor(Color.WHITE);
		}
        mView.setChannel(playChannelFlag);
        dataManager.setPlayChannel(playChannelFlag);
        if(dataManager.getManagerSocket().changeChannel(playChannelFlag)<0)
        {
	        LOGS.e(CLASS_NAME, "Manager Socket ERROR");
        }
        
        if(loadingDialog!=null)
    	{
        	if(!loadingDialog.isShowing())
        	{
            	loadingDialog.show();
        	}
    	}
	    run_checkpingthread = true;
	    ping_state = true;
        mView.setUIUpdate();
        return 0;
    }
    
    /**
     * Starts a thread that checks every loop whether DEFAULT_IP_ADDRESS answers within 3000 ms and
     * writes ping_state. It sleeps 5000 ms between checks, so one round takes 5 to 8 s. It stops
     * after the round in which run_checkpingthread becomes false, and the method always returns
     * false.
     */
    private boolean checkpingthread()
    {
    	Thread thread = new Thread()
    	{
    		public void run()
    		{
    	    	while(run_checkpingthread)
    	    	{
    	    		try 
    	    		{
    					if(InetAddress.getByName(Globals.DEFAULT_IP_ADDRESS).isReachable(3000))
    					{
    						ping_state = true;
    					}
    					else
    					{
    						ping_state = false;
    					}
    				} 
    	    		catch (UnknownHostException e1) 
    				{
    					// A failed lookup or I/O error counts the same as no answer.
    					e1.printStackTrace();
    					ping_state = false;
    				} 
    	    		catch (IOException e1) 
    				{
    					e1.printStackTrace();
    					ping_state = false;
    				}
    	    		
    	    		try 
    	    		{
						sleep(5000); // int millis
					} 
    	    		catch (InterruptedException e) { e.printStackTrace(); } 
    	    	}
    		}
    	};
    	
    	thread.start();
    	
    	return false;
    	
    }

    /**
     * Builds the loading dialog and the handler that closes it. Cancelling the dialog clears
     * cancel_visible so the overlay stays hidden; LOADING_END sets it again and reapplies the
     * overlay state before dismissing.
     */
    private void initLoding()
    {
        loadingDialog = new GeeviewProgressDialog(context);
        loadingDialog.set_message((String) getText(R.string.Loading_Data));
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(
        ) {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancel_visible = false;
                display_button_nontoggle();
            }
        });
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        loadingHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.arg1 == LOADING_END) {
                    cancel_visible = true;
                    display_button_nontoggle();
                    if (loadingDialog != null) loadingDialog.dismiss();
                }
                return false;
            }
        });    	
    }
    
    /**
     * Returning here resumes the GL view and resets the idle counter; move_page is cleared so that
     * the next pause is again treated as leaving unless something sets it.
     */
    protected void onResume() {
    	move_page = false;
        super.onResume();
        dataManager.set_BeforeActivity(1);
        mView.setUIUpdate();
		mView.onResume();
        mView.setPlayMode(false);
        toggle_ui = false;
        disconnect_count = 0;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the reachability thread and closes every open dialog, dropping the references so
        // later code sees them as gone.
        run_checkpingthread = false;
        
			mView.onPause();
		
		if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (Gdialog != null && Gdialog.isShowing()) {
        	Gdialog.dismiss();
            Gdialog = null;
        }
        if (Pdialog != null && Pdialog.isShowing()) {
        	Pdialog.dismiss();
            Pdialog = null;
        }
        
        // The GL view is taken out of its parent on every pause; removeView needs it to still be
        // attached.
        removeView(mView);

        // The media scan request is sent once, on pause after a save was started, for the saved
        // file.
        if(media_scan == true)
        {
        	media_scan = false;
        	refreshPic(media_path);
        }
        
        // Reached when the app is left without in-app navigation. Both sockets are disconnected,
        // the next screen is told to initialise, Wi-Fi is switched off unless getCorrectPassword()
        // is 2, and the activity ends.
        if(!move_page)
        {
	        dataManager.set_InitailizeActivity(true);
	        if(dataManager.getManagerSocket() != null)
	        {
		        LOGS.e(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] ");
	        	dataManager.getManagerSocket().disconnection();
	        }
	        if(dataManager.getStreamSocket() != null)
	        {
		        LOGS.e(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] ");
	        	dataManager.getStreamSocket().disconnection();
	        }
	        if(dataManager.getCorrectPassword() != 2)
	        {
		        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
		        if(wifiMgr.isWifiEnabled())
		        {
		            wifiMgr.setWifiEnabled(false);
		        }
	        }
	        finish();
        }
    }    


    /**
     * Clearing mAlive stops the tick from rescheduling itself.
     */
    @Override
    protected void onStop() {
        super.onStop();
        run_checkpingthread = false;
        mAlive = false;
    	dataManager.setRecordingMode(false, null, false);
    }


    /**
     * Coming back after a stop does not resume playback; the activity ends straight away.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mView.setPlayMode(false);
        mAlive = true;
        move_page = false;
        disconnect_count = 0;
        finish();
    }

    /**
     * Pending ticks and save polls are removed so neither handler runs against a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        run_checkpingthread = false;
    	dataManager.setRecordingMode(false, null, false);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        
    	if (mTimerHandler != null)
		{
			mTimerHandler.removeMessages(0);
		}
		saveProgressHandler.removeMessages(0);
        
		dataManager.setBeforeImage(null);
		dataManager.getDrawImages().clear();
        
        
        super.onDestroy();
    }

    /**
     * Asks the media scanner to index the saved file through the scan-file broadcast.
     */
    private void refreshPic(String file)
    {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(file));
        intent.setData(uri);
        sendBroadcast(intent);
    }
    
    /**
     * Installs touch handlers on the five buttons. Each acts on ACTION_DOWN and returns false.
     */
    private void setListener()
    {
    	play_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
		    	// At the last frame the play button does nothing; the tick handles the end of the
		    	// clip.
		    	if(dataManager.getManagerSocket().get_total_frame() == dataManager.getManagerSocket().get_frame_index())
		    	{
		    		return false;
		    	}

				// Flips between paused and playing, with set_playpause(0) to pause and
				// set_playpause(1) to resume; any save in progress is stopped first.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
			    	dataManager.setRecordingMode(false, null, false);
			        disconnect_count = 0;
					if(dataManager.is_playback_play())
					{
						play_image.setBackgroundResource(R.drawable.search_icon_play);
						dataManager.set_playback_play(false);
						dataManager.getManagerSocket().set_playpause(0);
					}
					else
					{
						play_image.setBackgroundResource(R.drawable.search_icon_pause);
						dataManager.set_playback_play(true);
						dataManager.getManagerSocket().set_playpause(1);
						dataManager.getManagerSocket().set_playstop(false);
					}
					
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				
				return false;
			}
    		
    	});

    	channel_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Camera switching is refused when fewer than 75 frames are left; it is also
				// refused while the loading dialog is showing.
				if(dataManager.getManagerSocket().get_total_frame()-dataManager.getManagerSocket().get_frame_index()<75)
    			{
    				return false;
    			}
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
			        if(loadingDialog!=null && loadingDialog.isShowing())
			        {
			        	return false;
			        }
			        disconnect_count = 0;

			        loadingDialog.show();
			        
			        // Two channels toggle 0 and 1. Four channels step playChannelBtn 0 to 3 and
			        // map it to channels 0, 2, 3, 1, so repeated presses from channel 0 show 2, 3,
			        // 1 and then 0 again.
			        if(dataManager.getManagerSocket().bb_GetRecMaxCh() != 4)
					{
						if(playChannelFlag == 0)
						{
							playChannelFlag = 1;
				            channel_image.setBackgroundResource(R.drawable.search_icon_front);
				            channel_text.setTextColor(Color.WHITE);
				            channel_text.setText(R.string.playeractivity_cam_front);
						}
						else
						{
							playChannelFlag = 0;
				            channel_image.setBackgroundResource(R.drawable.search_icon_rear);
				            channel_text.setTextColor(Color.WHITE);
				            channel_text.setText(R.string.playeractivity_cam_rear);
						}
					}
					else
					{
				        String[] arrCameraName = getResources().getStringArray(R.array.arSaveCameraName);  

						playChannelBtn = playChannelBtn + 1;
						if(playChannelBtn > 3) playChannelBtn = 0;
						if(playChannelBtn < 0) playChannelBtn = 0;
						switch(playChannelBtn)
						{
							case 0:
								playChannelFlag = 0;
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
						}
				        channel_image.setVisibility(View.GONE);
				        channel_text.setText(arrCameraName[playChannelFlag]);
				        channel_text.setTextColor(Color.WHITE);
					}
			        // The draw list is cleared and the view re-initialised so the new camera's
			        // frames are not mixed with the old one's.
			        dataManager.getDrawImages().clear();
			        mView.setChannel(playChannelFlag);
			        dataManager.setPlayChannel(playChannelFlag);
			        if(dataManager.getManagerSocket().changeChannel(playChannelFlag)<0)
			        {
				        LOGS.e(CLASS_NAME, "Manager Socket ERROR");
			        }
			        dataManager.getManagerSocket().set_playpause(3); // send for lastest play... Get Current Video Frame
			        mView.init_view();
			        mView.setUIUpdate();
					
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				
				return false;
			}
    		
    	});

    	save_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Needs external storage; the playback is paused while the user chooses how to
				// save.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

			        if(Environment.MEDIA_UNMOUNTED.equals(Environment.getExternalStorageState()))
			        {
			        	Toast.makeText(context, R.string.ImageSave_Error_No_SDCARD, Toast.LENGTH_SHORT).show();
			        	return false;
			        }
			        
			        dataManager.getManagerSocket().set_playpause(0); 

			        savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			        // The files go under DCIM_GNET, and DCIM is created first. mkdir makes only
			        // one level, so the parent has to exist before the child.
			        savePath = DCIM;
			        File baseFile = new File(savePath);
			        if(!baseFile.exists() && !baseFile.mkdir())
			        {
			        	LOGS.e(CLASS_NAME, "Can't make dir" + savePath);
				        return false;
			        }
			        savePath = DCIM_GNET;
			        baseFile  = new File(savePath);
			        if(!baseFile.exists() && !baseFile.mkdir())
			        {
			        	LOGS.e(CLASS_NAME, "Can't make dir" + savePath);
				        return false;
			        }

			        // Button 1 saves without audio and button 2 with audio. Both rewind to frame
			        // 0, play, delete an existing file of the same name, turn on recording, show
			        // the progress dialog and start the 100 ms poll.
			        Gdialog = new GeeviewDialog(context, 
					         2, 
					         new GeeviewDialog.onClickCustomButton()
					         {
								public void onClickButton(int value)
								{
						            String[] arrCameraName = getResources().getStringArray(R.array.arSaveCameraName); 
									switch(value)
									{
										case 1: // NO AUDIO
											dataManager.getManagerSocket().set_playstop(false);
											dataManager.getManagerSocket().set_frame_index(0, true);
									        dataManager.set_playback_play(true);
									        String savePathTemp = new String();
									        // The name is savePath + title + "_" + camera name +
									        // ".avi", built from the current playChannelFlag, so
									        // each camera gets its own file.
									        savePathTemp = String.format("%s_%s.avi", savePath+dataManager.getPlayBackTitle(), arrCameraName[playChannelFlag]);
									        File file = new File(savePathTemp);
									        if(file.isFile())
									        {
									        	file.delete();
									        }
									        dataManager.setRecordingMode(true, savePathTemp, false);  // recording
									        downloadDialog = new GeeviewDownloadDialog(context);
									        downloadDialog.set_title((String) getText(R.string.Save_Msg));
									        downloadDialog.show();
									        wait_count = 0;
									        dataManager.getManagerSocket().setAviDialog();
									        saveProgressHandler.sendEmptyMessage(0);

									        media_path = savePathTemp;
									        // The media scan runs later, from onPause.
									        media_scan = true;
										break;
										case 2: // INCLUDE AUDIO
											dataManager.getManagerSocket().set_playstop(false);
									        dataManager.getManagerSocket().set_frame_index(0, true);
									        dataManager.set_playback_play(true);
									        File avifile = new File(savePath+dataManager.getPlayBackTitle()+"_"+arrCameraName[playChannelFlag]+".avi");
									        if(avifile.isFile())
									        {
									        	avifile.delete();
									        }
									        dataManager.setRecordingMode(true, savePath+dataManager.getPlayBackTitle()+"_"+arrCameraName[playChannelFlag]+".avi", true);  // recording
									        downloadDialog = new GeeviewDownloadDialog(context);
									        downloadDialog.set_title((String) getText(R.string.Save_Msg));
									        downloadDialog.show();
									        wait_count = 0;
									        dataManager.getManagerSocket().setAviDialog();
									        saveProgressHandler.sendEmptyMessage(0);
									        
									        media_path = savePath+dataManager.getPlayBackTitle()+"_"+arrCameraName[playChannelFlag]+".avi";
									        media_scan = true;
										break;
									}
								}
					        }
					);
					Gdialog.set_title((String) getText(R.string.Save_Include_Audio_Title));
					Gdialog.set_message((String) getText(R.string.Save_Include_Audio_Msg));
					Gdialog.setCancelable(true);
					Gdialog.set_btn1_name((String) getText(R.string.Save_Include_Audio_No));
					Gdialog.set_btn2_name((String) getText(R.string.Save_Include_Audio_Yes));
					Gdialog.show();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				
				return false;
			}
    		
    	});
    	

    	rew_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

			        disconnect_count = 0;
			        
			        // This button moves to the next index up in the list; at the end of the list
			        // moveVideoList fails and the screen closes.
			        int select = dataManager.getSelectList()+1;
			        play_image.setBackgroundResource(R.drawable.search_icon_pause);
		          	dataManager.set_playback_play(true);
		          	if(moveVideoList(select)<0)
		          	{
			            move_page = true;
			            disconnect_count = 0;
			            finish();
		          	}
					
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				
				return false;
			}
    		
    	});

    	ff_layout.setOnTouchListener(new View.OnTouchListener() {
 			
 			@Override
 			public boolean onTouch(View v, MotionEvent event) {
 				LOGS.d(CLASS_NAME, (dataManager.getSelectList()-1)+" // "+dataManager.getarbbList().size());
 				// This button moves to the next index down; an index below 0 makes moveVideoList
 				// fail and the screen close.
 				if((dataManager.getSelectList()-1) >= dataManager.getarbbList().size())
 				{
 					return false;
 				}
 				
 				if (event.getAction() == MotionEvent.ACTION_DOWN) {
 
 			        disconnect_count = 0;
 			        
 			        int select = dataManager.getSelectList()-1;
 			        play_image.setBackgroundResource(R.drawable.search_icon_pause);
 		          	dataManager.set_playback_play(true);
 		          	if(moveVideoList(select)<0)
 		          	{
 			            move_page = true;
 			            disconnect_count = 0;
 			            finish();
 		          	}
 					
 				} else if (event.getAction() == MotionEvent.ACTION_UP) {
 				}
 				
 				return false;
 			}
     		
     	});
    }
    
    /**
     * Adds a placeholder novideo image for cameraChannel to the draw list, then cancels the Timer
     * that ran it so the task fires only once.
     */
    private final class TimeoutTimerTask extends TimerTask
    {
        private int cameraChannel = 0;
        private Timer timer;
        private int camera = 0;

        public TimeoutTimerTask(int cameraChannel, Timer timer, int camera)
        {
            this.cameraChannel = cameraChannel;
            this.timer = timer;
            this.camera = camera;
        }

        public void run()
        {
        	Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.novideo);
       	    dataManager.getDrawImages().add(new DataManagerStructure.DrawImageInfo(bmp, 0L, cameraChannel, 0));

            timer.cancel();
            timer = null;
        }
    }
    
    private void clearNoVideoDatas()
    {
    }

    private SeekBar.OnSeekBarChangeListener onTimeBarSkip = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		// Only user drags start a seek, and only the first one per tick because of bpush. The seek
		// stops any save, shows the loading dialog, resets the camera label and sets both TimeBar
		// flags so the tick waits before redrawing the bar.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(fromUser)
			{
				if(bpush)
				{
					return;
				}
				bpush=true;
				TimeBar_change = true;
				TimeBar_move = true;
				dataManager.setRecordingMode(false, null, false); // recording stop
				loadingDialog.show();
				if(dataManager.getManagerSocket().bb_GetRecMaxCh() == 1)
				{
			        channel_layout.setEnabled(false);
			        channel_image.setBackgroundResource(R.drawable.search_icon_rear_d);
			        channel_text.setText(R.string.playeractivity_cam_rear);
			        channel_text.setTextColor(Color.GRAY);
				}
				else
				{
			        channel_layout.setEnabled(true);
			        channel_image.setBackgroundResource(R.drawable.search_icon_rear);
			        channel_text.setTextColor(Color.WHITE);
			        channel_text.setText(R.string.playeractivity_cam_rear);
				}
				if(dataManager.getManagerSocket().bb_GetRecMaxCh() == 4)
				{
			        String[] arrCameraName = getResources().getStringArray(R.array.arSaveCameraName);  
			        channel_layout.setEnabled(true);
			        channel_image.setVisibility(View.GONE);
			        channel_text.setText(arrCameraName[playChannelFlag]);
			        channel_text.setTextColor(Color.WHITE);
				}
				dataManager.getManagerSocket().set_playstop(false); // play reset
		        // progress is passed as a percentage; the socket turns it into a frame index
		        // (changeTime*(total/100)), and the tick handler converts frames back.
		        dataManager.getManagerSocket().set_frame_index(progress, false);
		        display_button(false);
		        dataManager.set_playback_play(true);
			}
		}
	};
    
	
    /**
     * Polls every 100 ms while a save runs. Until getAviDialog() turns true it sets the progress
     * bar from the frame position, once the wait_count delay has passed and only while
     * getRecordingFile() is false. When it turns true it shows a one-button dialog that stops
     * recording, ends the AVI, calls saveFinish and closes the screen.
     */
    Handler saveProgressHandler = new Handler()
    {
    	@SuppressLint("NewApi")
		@Override
    	public void handleMessage(Message msg)
    	{
			// onPause dismisses and drops the save's dialog; the polling ends with it.
			if(downloadDialog == null) return;
			int framet = dataManager.getManagerSocket().get_total_frame();
			int framei = dataManager.getManagerSocket().get_frame_index();
			
			if(dataManager.getManagerSocket().getAviDialog() == false)
			{
				// Clips of fewer than 100 frames use the frame index as the percentage; indexes
				// past 100 show 100.
				if(framet<100){
					if(framei>100)
					{
						if(!dataManager.getRecordingFile()) downloadDialog.setProgress(100);
					}
					else
					{
						if(!dataManager.getRecordingFile())
						{
							if(wait_count>20)
							{
								downloadDialog.setProgress(framei);
							}
							else
							{
								wait_count = wait_count + 1;
							}
						}
					}
				}
				else
				{
					// For longer clips the percentage is framei divided by a hundredth of the
					// total; for example 300 frames at index 150 give 150/3 = 50.
					int time=framei/(framet/100);
					if(time>100)
					{
						if(!dataManager.getRecordingFile()) downloadDialog.setProgress(100);
					}
					else
					{
						if(!dataManager.getRecordingFile()) 
						{
							if(wait_count>20)
							{
								downloadDialog.setProgress(time);
							}
							else
							{
								wait_count = wait_count + 1;
							}
						}
					}
				}
				saveProgressHandler.sendEmptyMessageDelayed(0, 100);
			}
			else
			{
		        String probackmsg = savePath+"  "+getText(R.string.Backup_Msg);
		        Gdialog = new GeeviewDialog(context, 
			         1, 
			         new GeeviewDialog.onClickCustomButton()
			         {
						public void onClickButton(int value)
						{
							switch(value)
							{
								case 1:
							    	dataManager.setRecordingMode(false, null, false);  // recording
									mView.setAviStop();
							        downloadDialog.dismiss();
						            move_page = true;
						            disconnect_count = 0;
							        dataManager.getManagerSocket().saveFinish();
						            finish();
								break;
							}
						}
			        }
			    );
				Gdialog.set_title((String) getText(R.string.Backup_Title));
				Gdialog.set_message(probackmsg);
				Gdialog.setCancelable(false);
				Gdialog.set_btn1_name((String) getText(R.string.Backup_OK));
				Gdialog.show();
			}
    	}
    };
    
    
    
    /**
     * Runs once a second on the main thread. It clears bpush, moves the seek bar unless a seek is
     * pending, goes to the next clip at the end, ends the session on a failed ping or after 300
     * idle ticks, and checks the Wi-Fi signal every five ticks.
     */
    Handler mTimerHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		bpush = false;
    		
            if(TimeBar_change)
            {



            	// While the socket still reports a time change, initMsg stays set and the bar is
            	// not redrawn; the first clear tick only drops TimeBar_move, and the bar and
            	// LOADING_END follow on the next one.
            	if(!dataManager.getManagerSocket().get_chagetime())
            	{
            		if(TimeBar_move)
            		{
            			TimeBar_move = false;
            			initMsg = true;
            		}
            		else
            		{
            	    	TimeBar_change = false;
            			int framet = dataManager.getManagerSocket().get_total_frame();
                        int framei = dataManager.getManagerSocket().get_frame_index();
                        if(initMsg)
                        {
                        	initMsg = false;
     		        	    LOGS.d(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] TimerHandle");
                            Message connectMsg = loadingHandler.obtainMessage();
                            connectMsg.arg1 = LOADING_END;
                            loadingHandler.sendMessage(connectMsg);
                        }
                        // For more than 100 frames, 250 frames at index 125 give 125/(250/100) =
                        // 125/2 = 62. For 100 frames or fewer, 40 frames at index 10 give
                        // (100/40)*10 = 2*10 = 20. The result is capped at 100.
                        if(framet>0 && framei>0){
                        	if(framet>100)
                        	{
                        		TimeBar_time=(framei/(framet/100));
                        	}
                        	else
                        	{
                        		TimeBar_time=((100/framet)*framei);
                        	}
                        }
                        else
                        {
                        	TimeBar_time = 0;
                        }
                        if(TimeBar_time>100) TimeBar_time = 100;
                        m_TimeBar.setProgress(TimeBar_time);            			
            		}
            	}
            	else
            	{
                	initMsg = true;
            	}
            }
            else
            {
            	if(TimeBar_move)
            	{
        			TimeBar_move = false;
            		initMsg = true;
            	}
            	else
            	{
        			int framet = dataManager.getManagerSocket().get_total_frame();
                    int framei = dataManager.getManagerSocket().get_frame_index();
                    if(initMsg)
                    {
                    	initMsg = false;
     		        	LOGS.d(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] TimerHandle");
                        Message connectMsg = loadingHandler.obtainMessage();
                        connectMsg.arg1 = LOADING_END;
                        loadingHandler.sendMessage(connectMsg);
                    }
                    if(framet>0 && framei>0){
                    	if(framet>100)
                    	{
                    		TimeBar_time=(framei/(framet/100));
                    	}
                    	else
                    	{
                    		TimeBar_time=((100/framet)*framei);
                    	}
                    }
                    else
                    {
                    	TimeBar_time = 0;
                    }
                    if(TimeBar_time>100) TimeBar_time = 100;
                    m_TimeBar.setProgress(TimeBar_time);
                    // At the last frame it steps to the next clip one index down. If there is none
                    // it shows the overlay, greys out the camera button, shows the play icon,
                    // stops, fills the bar and closes the loading dialog.
                    if(framet!=0 && framet==framei)
                    {
                    	int i = dataManager.getSelectList()-1;
                    	LOGS.d(CLASS_NAME, "select LIST : "+i);
				    	if(moveVideoList(i)<0)
				    	{
		                	display_button(true);
				            channel_layout.setEnabled(false);
				            channel_image.setBackgroundResource(R.drawable.search_icon_rear_d);
				            channel_text.setTextColor(Color.GRAY);
				            play_image.setBackgroundResource(R.drawable.search_icon_play);
				            if(framet == framei) dataManager.set_playback_play(false);
				            move_page = true;
				            m_TimeBar.setProgress(100);


	                        Message connectMsg = loadingHandler.obtainMessage();
					        LOGS.d(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] TimerHandle");
	                        connectMsg.arg1 = LOADING_END;
	                        loadingHandler.sendMessage(connectMsg);
				    	}
                    }
            	}
            }
            

            
			
	        disconnect_count = disconnect_count + 1;
	        // A failed ping drops both sockets, marks the exit as deliberate and leaves with a
	        // toast.
	        if(!ping_state)
	        {
	        	run_checkpingthread = false;
	            disconnect_count = 0;
	            move_page = true;
	    		dataManager.set_InitailizeActivity(true);
		        if(dataManager.getManagerSocket() != null)
		        {
			        LOGS.e(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] ");
		        	dataManager.getManagerSocket().disconnection();
		        }
		        if(dataManager.getStreamSocket() != null)
		        {
			        LOGS.e(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] ");
		        	dataManager.getStreamSocket().disconnection();
		        }
		        Toast.makeText(context, R.string.Connection_Detail_Changed, Toast.LENGTH_LONG).show();
		        finish();
	        }
	        if(!dataManager.is_playback_play())
	        {
	        	cancel_visible = true;
            	play_image.setBackgroundResource(R.drawable.search_icon_play);
	        }
	        if(mAlive){
	            // More than 300 idle ticks, about five minutes, triggers the auto-disconnect; the
	            // view thread is un-paused before finishing.
	            if(disconnect_count>300)
	            {
		            move_page = true;
			        LOGS.d(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] ");
	            	dataManager.set_auto_disconnect(true);
	                Toast.makeText(context, R.string.Auto_Disconnect, Toast.LENGTH_SHORT).show();
	                if(dataManager.getViewThread() != null)
	                {
		                dataManager.getViewThread().setPauseThread(false);
	                }
	                finish();
	            }
	            else
	            {
	                // The signal check runs every fifth tick, and the low-signal label alternates
	                // red and white each tick, so it blinks while visible.
	                if (disconnect_count % 5 == 0) {
	                    check_Rssi();
	                }
	                if (disconnect_count % 2 == 0){
	                	rssi_text.setTextColor(Color.parseColor("#FF0000"));
	                }else{
	                	rssi_text.setTextColor(Color.parseColor("#FFFFFF"));
	                }
	                // Reschedules the next tick only on this branch, so an auto-disconnect or a
	                // cleared mAlive ends the loop.
	                mTimerHandler.sendEmptyMessageDelayed(0, 1000);
	            }
	        }
    	}
    };
    
    
    /**
     * Shows the low-signal label when Wi-Fi RSSI is below -75 dBm, and returns early when the
     * device's connection type is 2.
     */
    private void check_Rssi() 
    {
    	if(bblist.getConnType() == 2) return;
    	
    	WifiManager mWifiMgr = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    	WifiInfo info = mWifiMgr.getConnectionInfo();
    	
    	
    	int rssi = info.getRssi();
    	
    	if(rssi < -75)
    	{
    		rssi_text.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		rssi_text.setVisibility(View.INVISIBLE);
    	}
    }

    /**
     * Every way out ends up here: the ping loop, recording and playback are stopped on the socket
     * before the activity closes.
     */
    @Override
    public void finish() {
        run_checkpingthread = false;
        dataManager.setRecordingMode(false, null, false);
        dataManager.set_playback_play(false);
        dataManager.getManagerSocket().playback_stop();
        if (Gdialog != null) {
        	Gdialog.dismiss();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.finish();
    } 
    
    
    public void set_playback_playchannel(int value)
    {
        playChannelFlag = value;
    }

    
    
    @Override
    public void onBackPressed() {
        move_page = true;
        finish();
    }

    /**
     * Shows or hides the overlay without regard to cancel_visible and records the state in
     * toggle_ui.
     */
    private void display_button(boolean toggle)
    {
        if(toggle)
        {
        	toggle_ui = true;
            bottom_layout.setVisibility(View.VISIBLE);
            m_TimeBar.setVisibility(View.VISIBLE);
            playback_title.setVisibility(View.VISIBLE);
        }
        else
        {
        	toggle_ui = false;
            bottom_layout.setVisibility(View.GONE);
            m_TimeBar.setVisibility(View.GONE);
            playback_title.setVisibility(View.GONE);
        }
    }
    
    /**
     * Flips toggle_ui on a screen touch; when it turns on, the overlay appears only while
     * cancel_visible is true.
     */
    private void display_button_toggle()
    {
        if(toggle_ui)
        {
        	toggle_ui = false;
            bottom_layout.setVisibility(View.GONE);
            m_TimeBar.setVisibility(View.GONE);
            playback_title.setVisibility(View.GONE);
        }
        else
        {
        	toggle_ui = true;
            if(cancel_visible)
            {
	            bottom_layout.setVisibility(View.VISIBLE);
	            m_TimeBar.setVisibility(View.VISIBLE);
	            playback_title.setVisibility(View.VISIBLE);
            }
            else
            {
	            bottom_layout.setVisibility(View.GONE);
	            m_TimeBar.setVisibility(View.GONE);
	            playback_title.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reapplies the current toggle_ui without flipping it; it is used after the loading dialog
     * closes or is cancelled.
     */
    private void display_button_nontoggle()
    {
        if(toggle_ui)
        {
            if(cancel_visible)
            {
	            bottom_layout.setVisibility(View.VISIBLE);
	            m_TimeBar.setVisibility(View.VISIBLE);
	            playback_title.setVisibility(View.VISIBLE);
            }
            else
            {
	            bottom_layout.setVisibility(View.GONE);
	            m_TimeBar.setVisibility(View.GONE);
	            playback_title.setVisibility(View.GONE);
            }
        }
        else
        {
            bottom_layout.setVisibility(View.GONE);
            m_TimeBar.setVisibility(View.GONE);
            playback_title.setVisibility(View.GONE);
        }
    }
    
    private void removeView(View v)
    {
    	ViewGroup parent = (ViewGroup)v.getParent();
    	parent.removeView(v);
    }

    /**
     * Builds the title as the AVI name, "-" and a label for event ids -1 to 12; any other id
     * leaves the result null.
     */
    private String getFileName(int select)
    {
    	String filename = null;
    	
    	switch(dataManager.getManagerSocket().bb_GetRecEventId(select))
    	{
			case -1: // Event Unknown
				filename = dataManager.getManagerSocket().bb_GetAviFileName(select) + "-" + getText(R.string.Event_Unknown);
				break;
			case 0: // Normal
				filename= dataManager.getManagerSocket().bb_GetAviFileName(select) + "-" + getText(R.string.Event_Normal);
				break;
			case 1: // Emergency
				filename = dataManager.getManagerSocket().bb_GetAviFileName(select) + "-" + getText(R.string.Event_Emergency);
				break;
			case 2: // Impact
				filename= dataManager.getManagerSocket().bb_GetAviFileName(select) + "-" + getText(R.string.Event_Impact);
				break;
			case 3: // Over Speed !!
				filename= dataManager.getManagerSocket().bb_GetAviFileName(select) + "-" + getText(R.string.Event_OverSpeed);
				break;
			case 4: // Sudden Stop !!
				filename= dataManager.getManagerSocket().bb_GetAviFileName(select) + "-" + getText(R.string.Event_SuddenStop);
				break;
			case 5: // Accelate Fast !!
				filename= dataManager.getManagerSocket().bb_GetAviFileName(select) + "-" + getText(R.string.Event_AccelateFast);
				break;
			case 6: // Parking Mode Enter !!
				filename= dataManager.getManagerSocket().bb_GetAviFileName(select) + "-" + getText(R.string.Event_ParkingModeEnter);
				break;
			case 7: // Parking Mode Leave !!
				filename= dataManager.getManagerSocket().bb_GetAviFileName(select) + "-" + getText(R.string.Event_ParkingModeLeave);
				break;
			case 8: // Motion !!
				filename= dataManager.getManagerSocket().bb_GetAviFileName(select) + "-" + getText(R.string.Event_Motion);
				break;
			case 9: // Parking !!
				filename= dataManager.getManagerSocket().bb_GetAviFileName(select) + "-" + getText(R.string.Event_Parking);
				break;
			case 10: // WIFI Start !!
				filename= dataManager.getManagerSocket().bb_GetAviFileName(select) + "-" + getText(R.string.Event_WifiStart);
				break;
			case 11: // WIFI Connection !!
				filename= dataManager.getManagerSocket().bb_GetAviFileName(select) + "-" + getText(R.string.Event_WifiConnection);
				break;
			case 12: // WIFI End !!
				filename= dataManager.getManagerSocket().bb_GetAviFileName(select) + "-" + getText(R.string.Event_WifiEnd);
				break;
    	}
    	
    	return filename;
    }
}
