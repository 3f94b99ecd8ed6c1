/*
 * Shows an animated splash screen while a background thread asks an FTP server whether a newer
 * build of the app exists, then leaves for the main screen or offers a store upgrade. The worker
 * thread posts one result code to mThreadHandler, which stores it in update_state. A half-second
 * timer on mTimerHandler reads that state and acts only from its eighth tick on, so the splash
 * lasts at least 3.5 seconds. The timer gives up after about ten seconds. Lifecycle methods share
 * the FTP client, the exit flag and the upgrade dialog with both paths.
 */
package com.ixderia.geeview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderia.geeview.network.Protocol;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class UpdateActivity extends Activity {
	/**
	 * Static copy of the activity, set in onCreate and used by the handlers, the dialog callbacks
	 * and getSoftwareVersion.
	 */
	private static Context context = null;
	
	private DataManager dataManager = null;
	private TextView mainText;
	private ImageView logoImage;
	private static AnimationDrawable frameAni;
	private Thread connectAPThread = null;
	
	private GeeviewDialog Gdialog;

	private final String CLASS_NAME = "UpdateActivity.class";

    /**
     * Set true when the worker has finished or the activity pauses, stops or is destroyed; only
     * tested at the start of the worker's run.
     */
    protected boolean exit;
    protected String dir_name;

	/**
	 * Timer tick counter. It also acts as a stop signal: any value of 20 or more keeps the timer
	 * from scheduling another tick.
	 */
	private int update_count;
	
	/**
	 * Chooses between the per-model version check and the single version.txt check in the worker
	 * thread.
	 */
	private boolean use_new_ftp_dir = false; 
	/**
	 * When true, the timer leaves for GeeView after five ticks and ignores update_state.
	 */
	private boolean auto_finish;
	
	/**
	 * Zero until the worker reports; afterwards it holds one of the four result codes below,
	 * copied in by mThreadHandler.
	 */
	private int update_state;
	/**
	 * The selected entry from DataManager; the per-model check writes the downloaded manual's name
	 * back into it.
	 */
	private ArrayAdapters.BBListInfo info;
	private String mFwprefix = null;
	private String mModelName = null;
	
    /**
     * Result codes carried in Message.arg1 from the worker and kept in update_state; 0 is reserved
     * for "no result yet".
     */
    private final int UPDATE_FAIL = 1;
	private final int UPDATE_END = 2;
    private final int UPDATE = 3;
    private final int NO_UPDATE = 4;

	/**
	 * Created by the worker thread and disconnected from finish, onStop, onDestroy and the timer,
	 * so it is touched from more than one thread.
	 */
	public FTPClient mFTP = null;

	/**
	 * Builds the splash view, starts the timer at once, reads the selected entry's firmware prefix
	 * and model name, then starts the FTP check.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "OnCreate" );

		super.onCreate (savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.BLACK);
		}

		// Must be set before the timer and the worker run, as both use it to build intents.
		context = this;
		LOGS.isDebuggable(context);
		
		//keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		dataManager = DataManager.getInstance(this); 

		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.updateactivity);
		
		mainText = (TextView) findViewById(R.id.Main_Text);
		logoImage = (ImageView) findViewById(R.id.Logo_Image);
		
		// The logo is a frame animation; it is started and stopped from onWindowFocusChanged, not
		// here.
		logoImage.setBackgroundResource(R.drawable.logo_anim);
		frameAni = (AnimationDrawable) logoImage.getBackground();
		
		update_count = 0;
		auto_finish = false;
		update_state = 0;
		
		// The first tick runs as soon as the message loop is free; each later tick is scheduled
		// 500 ms after the last.
		mTimerHandler.sendEmptyMessage(0);
		
		mainText.setText(getText(R.string.Update_msg0));
		
		// With an empty list, info, mFwprefix and mModelName stay null and the check still runs.
		if (dataManager.getBbLists().size() > 0) {
			try {
				// An index out of range, or any other failure reading the entry, sends the user
				// straight to GeeView.
				info = dataManager.getBbLists().get(dataManager.getSelectBB());
				mFwprefix = info.fwprefix;
				mModelName = info.bbName;
				LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "found fwprefix " + mFwprefix);
			} catch(Exception e) {
				startActivity(new Intent(context, GeeView.class));
				this.finish();
			}
		}

		exit = false;

		// Returns at once; the outcome arrives later through mThreadHandler.
		connectftp_App();
	}
	
	/**
	 * Created with no Looper argument, so it runs on the thread that constructs the activity, the
	 * main thread. Ticks are counted from 0: the tick that sees update_count 7 comes 3.5 s after
	 * the first, and the one that sees 20 comes at 10 s.
	 */
	Handler mTimerHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (auto_finish) {
				// Ticks with counts 0 to 4 reschedule; the sixth tick, at 2.5 s, leaves.
				if (update_count > 4) {
					startActivity(new Intent(context, GeeView.class));
					finish();
				} else {
					update_count++;
					mTimerHandler.sendEmptyMessageDelayed(0, 500);
				}
			} else {
				// Earlier ticks ignore update_state, so even a fast answer keeps the splash on
				// screen for at least 3.5 s.
				if (update_count > 6) {
			    	switch(update_state){
					case UPDATE_FAIL:
						// Each case sets the counter to 20 so that the check below neither
						// reschedules nor, with update_state non-zero, starts GeeView a second
						// time.
						update_count = 20;
						startActivity(new Intent(context, GeeView.class));
						finish();						
						break;

					case UPDATE_END:
						update_count = 20;

						try {
							// mFTP is assumed to be non-null here; this case closes the connection
							// before moving to the download screen.
							mFTP.disconnect();
						} catch (IOException e) {
							e.printStackTrace();
						}

						startActivity(new Intent(context, UpdateDownActivity.class));
						finish();						
						break;

					case UPDATE:
						update_count = 20;
						
						// Both buttons set the counter to 30, past the stop threshold. The timer
						// has already stopped, so the dialog waits for the user with no time
						// limit.
						Gdialog = new GeeviewDialog(context, 2,
			                (int whichBtn) -> {
			                    switch(whichBtn) {
			                        case 1:
										update_count = 30;
										startActivity(new Intent(context, GeeView.class));
										finish();
			                            break;
			                        case 2:
			                            update_count = 30;
										// Opens the app's store page through the market: scheme,
										// then closes the splash.
										Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
										marketLaunch.setData(Uri.parse("market://details?id=com.ixderia.geeview"));
										startActivity(marketLaunch);
			                            finish();
			                            break;
			                    }
			                });

						Gdialog.set_title((String) getText(R.string.App_Upgrade_Title));
						Gdialog.set_message((String) getText(R.string.App_Upgrade_Msg));
						// Not cancelable, so the user must press one of the two buttons to leave.
						Gdialog.setCancelable(false);
						Gdialog.set_btn1_name((String) getText(R.string.App_Upgrade_No));
						Gdialog.set_btn2_name((String) getText(R.string.App_Upgrade_Yes));
						Gdialog.show();
						break;

					case NO_UPDATE:
						update_count = 20;
						startActivity(new Intent(context, GeeView.class));
						finish();
						break;
					}	
				}

				// Ticks reschedule while the counter is below 20. A tick that sees exactly 20 with
				// no result yet ends the wait at about 10 s and falls back to GeeView.
				if (update_count < 20) {
					update_count++;
					mTimerHandler.sendEmptyMessageDelayed(0, 500);
				} else if (update_state == 0){
					startActivity(new Intent(context, GeeView.class));
					finish();
				}
			}
		}
	};
	
    /**
     * Pushes the counter past 20 so a pending tick will not reschedule, then leaves without
     * starting another screen.
     */
    @Override
    public void onBackPressed() 
    { 
       LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " );
       update_count = 30;
       finish();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}	
	
	/**
	 * After the framework is told to finish, the FTP connection is closed so that no socket stays
	 * open once the user leaves the splash.
	 */
	@Override
	public void finish() {
		LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "finish" );
		super.finish();

		if (mFTP != null) {
			try {
				mFTP.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
   
	/**
	 * The logo animation runs only while the window has focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        
		if(hasFocus) {
           if (frameAni != null) frameAni.start();
		} else {
			if (frameAni != null) frameAni.stop();
		}
	}
	
    @Override
    protected void onRestart() {
		LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "onRestart" );
		super.onRestart();
    }
    
    @Override
    protected void onResume() {
    	LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "onResume" );    	
        super.onResume();

		// onPause dismissed the upgrade dialog; show it again, as the timer has stopped
		if (Gdialog != null && !isFinishing()) {
			Gdialog.show();
		}
    }
    
    /**
     * Stops both handlers and the animation, then closes FTP on a separate thread, because Android
     * does not allow network calls on the main thread.
     */
    @Override
    protected void onDestroy() {
		LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "onDestroy" );
		exit = true;

		// Drops pending messages so that a delayed tick or late result cannot start another
		// activity after this one is gone.
		mThreadHandler.removeMessages(0);
		mTimerHandler.removeMessages(0);
    	
		if (frameAni != null) {
			if (frameAni.isRunning()) frameAni.stop();
			// frameAni is static, so it is cleared here to release the drawable tied to this
			// activity's view.
			frameAni = null;
		}

		logoImage.setImageBitmap(null);
		
		System.gc();
    	
    	// Sends FTP logout before disconnect, and only when still connected; any exception is
    	// logged and ignored.
    	new Thread() { 
			public void run() {
				try {
					LOGS.w(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " );
					if(mFTP != null)
					{
						if(mFTP.isConnected()){
							LOGS.w(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " );
							mFTP.logout();
							mFTP.disconnect();
						}
						LOGS.w(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " );
						mFTP = null;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
    	
		if(connectAPThread != null){
			connectAPThread = null;
		}
    	
        super.onDestroy();

		// The dialog is dismissed after super.onDestroy, as in onPause and onStop.
		if (Gdialog != null) {
			Gdialog.dismiss();
		}
    }
    
    @Override
    protected void onPause() {
		LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "onPause" );
    	// Marks the worker as not to start its check if it has not begun yet.
    	exit = true;
        super.onPause();

		if (Gdialog != null) {
			Gdialog.dismiss();
		}
    }
    
    @Override
    protected void onStop() {
		LOGS.d(CLASS_NAME, 	new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " );
    	exit = true;
    	
        super.onStop();

		if (Gdialog != null) {
			Gdialog.dismiss();
		}

		// Drops the connection when the activity is no longer visible, even if the worker is still
		// using it.
		if (mFTP != null) {
			try {
				mFTP.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
   
	/**
	 * Below API 23 this asks for the network of the given type. From API 23 on, it returns the
	 * active network whatever its type, and a type mismatch is only logged. Returns null when
	 * there is no such network.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NetworkInfo GetNetworkInfo(int type)
	{
		ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (Build.VERSION.SDK_INT < 23) ? connectivity.getNetworkInfo(type) :
				connectivity.getActiveNetworkInfo();
		if(info == null)
		{
			LOGS.e(CLASS_NAME, "NetworkInfo getNetworkinfo failed NULL");
		}
		else
		{
			if(info.getType() != type)
			{
				LOGS.e(CLASS_NAME, "NetworkInfo getNetworkinfo failed "+info.toString());
			}
			LOGS.i(CLASS_NAME, "NetworkInfo getNetworkinfo success");
		}
		return info;
	}
    
	/**
	 * Runs the version check on a new thread. The steps are: confirm a network, connect and log
	 * in, enter the version folder, and list it. It then compares versions and posts exactly one
	 * result code to mThreadHandler. Any exception posts UPDATE_FAIL.
	 */
	private boolean connectftp_App() {
		connectAPThread = new Thread() {
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public void run() {
				// Checked once; a pause between thread start and here skips the whole check and
				// posts nothing, leaving the timer to time out.
				if (exit) return;
				try {
					LOGS.d(CLASS_NAME, 	new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " );

					boolean wifi_connected = false;
					boolean wdata_connected = false;
					
					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo niMoible = GetNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo niWifi = GetNetworkInfo(ConnectivityManager.TYPE_WIFI);

					// On API 23 and later both lookups return the same active network, so either
					// flag being set means a connection exists.
					if (niMoible != null) {
						if (niMoible.isConnected()) wdata_connected = true;
					}
					if (niWifi != null) {
						if (niWifi.isConnected()) wifi_connected = true;	
					}

					if (!wifi_connected && !wdata_connected) {
						exit = true;
						Message msg = new Message();
						msg.what =0;
						msg.arg1 = UPDATE_FAIL;
						mThreadHandler.sendMessage(msg);
						return;
					}

					mFTP = new FTPClient();
					// Only the connect is limited to five seconds here.
					mFTP.setConnectTimeout(5000);
					mFTP.connect(Globals.FTP_ADDRESS, Globals.FTP_PORT);
					
					int reply = mFTP.getReplyCode();
					
					// The per-model check changes into dir_name for its second download.
					dir_name = Globals.FTP_FOLDER_APP_VERSION;

					LOGS.d("FTP", "reply code" + reply);
					// Any reply other than a 2xx completion is treated as a failure and the socket
					// is closed.
					if (FTPReply.isPositiveCompletion(reply)) {
						// The login result is only logged; a failed login shows up later as failed
						// listing or retrieval.
						boolean ret = mFTP.login(Globals.FTP_ID, Globals.FTP_PW);
						LOGS.d("FTP", "Login ret "+ret);
						
						// Binary mode and passive mode are set before any transfer; passive mode
						// lets the client open the data connection.
						mFTP.setFileType(FTPClient.BINARY_FILE_TYPE);
						mFTP.enterLocalPassiveMode();
						
						mFTP.changeWorkingDirectory(Globals.FTP_FOLDER_APP_VERSION);

						use_new_ftp_dir = false;
						
						// The listing is only tested for null; its contents are not used.
						FTPFile[] ftpfiles = null;
						ftpfiles = mFTP.listFiles();
						if (ftpfiles == null) {
							LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "]");
							Message msg = new Message();
							msg.what =0;
							msg.arg1 = UPDATE_FAIL;
							mThreadHandler.sendMessage(msg);
							exit = true;
							return;						
						}
						
						// Both branches post UPDATE when the server's version is newer than the
						// installed one and NO_UPDATE otherwise, including when the file could not
						// be read.
						if (use_new_ftp_dir) {
							boolean ret_dwload = download_version_file_new(mModelName, mFwprefix);

							if (ret_dwload == true) {
								LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " );
								Message msg = new Message();
								msg.what =0;
								msg.arg1 = UPDATE;
								mThreadHandler.sendMessage(msg);
							} else {
								LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " );
								Message msg = new Message();
								msg.what =0;
								msg.arg1 = NO_UPDATE;
								mThreadHandler.sendMessage(msg);
							}
						} else {							
							boolean ret_dwload = download_version_file_old();
							
							if (ret_dwload == true) {
								Message msg = new Message();
								msg.what =0;
								msg.arg1 = UPDATE;
								mThreadHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what =0;
								msg.arg1 = NO_UPDATE;
								mThreadHandler.sendMessage(msg);
							}
						}
						exit = true;
					} else {
						LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " );
						exit = true;
						Message msg = new Message();
						msg.what =0;
						msg.arg1 = UPDATE_FAIL;
						mThreadHandler.sendMessage(msg);
						
						mFTP.disconnect();
						return;
					}					
				} catch (Exception e) {
					e.printStackTrace();
					
					LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " );
					exit = true;
					Message msg = new Message();
					msg.what =0;
					msg.arg1 = UPDATE_FAIL;
					mThreadHandler.sendMessage(msg);
				} finally {
					// Runs after every path, including the early returns, so the connection never
					// outlives the thread.
					if (mFTP != null && mFTP.isConnected()) {
						try {
							LOGS.i(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " );
							mFTP.disconnect();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		connectAPThread.start();
		
		LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " );
		// The return value is always false and says nothing about the result.
		return false;
	}
	
	/**
	 * Walks the view tree depth-first, detaching background drawables from their views. Each
	 * group's children are emptied only after all of them are visited, so the loop's indices stay
	 * valid.
	 */
	@SuppressWarnings("deprecation")
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
	
	/**
	 * Also bound to the main thread, so update_state is written and read on the same thread as the
	 * timer. Unknown codes are ignored.
	 */
	Handler mThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + msg.arg1);
			switch(msg.arg1)
			{
			case UPDATE_FAIL:
				update_state = UPDATE_FAIL;
				break;
			case UPDATE_END:
				update_state = UPDATE_END;
				break;
			case UPDATE:
				update_state = UPDATE;
				break;
			case NO_UPDATE:
				update_state = NO_UPDATE;
				break;
			}
		}
	};
	
	/**
	 * Parses the installed package's versionName with make_appversion; if the package cannot be
	 * found the result stays 0.0.0.0.
	 */
	private Protocol.VERSION_INFO getSoftwareVersion(){
    	PackageInfo info;
    	Protocol.VERSION_INFO current_version = new Protocol.VERSION_INFO(0,0,0,0);
		try {
    		info = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
			current_version = make_appversion(info.versionName);
    	} catch( PackageManager.NameNotFoundException e ){
    		// version stays 0.0.0.0
    	}
		
		return current_version;
	}

	private Protocol.VERSION_INFO make_appversion(String data) {
		Protocol.VERSION_INFO version_info = new Protocol.VERSION_INFO();

		int major=0, minor=0, step=0;
		
		if(data != null) {
			if (data.length() > 0) {
				int res = 0;
				int res2 = 0;
				
				res = data.indexOf('.');
				major = Integer.parseInt(data.substring(0, res));
				res2 = data.indexOf('.', res + 1);
				minor = Integer.parseInt(data.substring(res + 1, res2));
				step = Integer.parseInt(data.substring(res2 + 1));
			}
		}

		version_info.setMajor(major);
		version_info.setMinor(minor);
		version_info.setPatch(step);
		version_info.setExt(0);
		return version_info;
	}

	private Protocol.VERSION_INFO make_version(String data) {
		Protocol.VERSION_INFO version_info = new Protocol.VERSION_INFO();
		
		int major=0, minor=0, step=0, ext=0;
		
		if(data != null) {
			if (data.length() > 0) {
				int res = 0;
				int res2 = 0;
				int res3 = 0;
				
				res = data.indexOf('.');
				major = Integer.parseInt(data.substring(0, res));
				res2 = data.indexOf('.', res + 1);
				minor = Integer.parseInt(data.substring(res + 1, res2));
				res3 = data.indexOf('.', res2 + 1);
				step = Integer.parseInt(data.substring(res2 + 1, res3));
				ext = Integer.parseInt(data.substring(res3 + 1));
			}
		}

		version_info.setMajor(major);
		version_info.setMinor(minor);
		version_info.setPatch(step);
		version_info.setExt(ext);
		return version_info;
	}

	/**
	 * Downloads version.txt from the FTP working directory set by the caller into APP_GET_PATH. It
	 * returns true only when the version found there is newer than the installed app.
	 */
	private boolean download_version_file_old() {
		OutputStream os = null; 
		try {
			String PATH = Globals.APP_GET_PATH;
			StringBuffer strBuf = new StringBuffer(PATH);
			
			File dirs = new File(strBuf.toString());
			if (dirs.isDirectory() == false) dirs.mkdirs();

			// The file name is appended directly, so APP_GET_PATH must end with a path separator.
			strBuf.append("version.txt");
		
			File ftpFile = new File(strBuf.toString());
			if (ftpFile.isFile() == true) ftpFile.delete();
			
			os = new FileOutputStream(ftpFile);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		try {
			// Run on a failed retrieval, or on an IOException, the code falls through to close the
			// stream and return false.
			if (mFTP.retrieveFile("version.txt", os)) {
				os.close();

				FileInputStream fis = null;
				BufferedReader br = null;
				
				fis = new FileInputStream(Globals.APP_GET_PATH+"version.txt");
				br = new BufferedReader(new InputStreamReader(fis));
								
				String strLine = "";
				String strFwVersion = null;
				
				// Only the first line containing "version=" is used.
				while ((strLine = br.readLine()) != null) {
           			if(strLine != null && strLine.length() > 0) {
               			if (strLine.indexOf("version=") >= 0) {
							// substring(8) skips exactly the eight characters of "version=", so
							// the key must start the line. For example, "version=1.5.0" gives
							// "1.5.0".
							strFwVersion = strLine.substring(8);
							break;
						}
           			}
				}

				br.close();
				
				// With no version line the server version parses as 0.0.0, which can never be
				// newer, so the result is false. A malformed value throws past the IOException
				// catch and becomes UPDATE_FAIL in the worker.
				boolean bupdate = compVersion(make_appversion(strFwVersion), getSoftwareVersion());
				
				if (bupdate == true) { 
					return true;
				} else {
					return false;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Fetches the app version from the shared version folder and decides whether an update exists.
	 * It then fetches version.txt from dir_name again into a per-model local file, and looks there
	 * for a manual name that matches the device locale. If a manual is named and not already on
	 * disk, it downloads it. The returned value reflects only the version comparison.
	 */
	private boolean download_version_file_new(String mModelName, String mFwprefix) {
		OutputStream os = null; 
		OutputStream os2 = null;

		String file_name = null;
		
		try {
			String PATH = Globals.APP_GET_PATH;
			StringBuffer strBuf = new StringBuffer(PATH);
			
			File dirs = new File(strBuf.toString());
			if (dirs.isDirectory() == false) dirs.mkdirs();

			// The local file name comes from the model name or the firmware prefix. A prefix
			// containing a slash cannot be used as a file name, so the model name is used instead.
			// A null prefix for any other model throws, and the worker reports that as
			// UPDATE_FAIL.
			if ("Classic Limited".equalsIgnoreCase(mModelName)) {
				file_name = "version_G3000.txt";				
			} else if (mFwprefix.contains("/")) {
				file_name = "version_"+mModelName+".txt";
			} else {
				file_name = "version_"+mFwprefix+".txt";				
			}
			
			LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + file_name);

			strBuf.append(file_name);
		
			File ftpFile = new File(strBuf.toString());
			// The name comes from the selected entry's strings. Any name that resolves outside
			// APP_GET_PATH, for example through "..", ends the check with false before anything is
			// written.
			if (!isInsideFolder(PATH, ftpFile)) return false;
			if (ftpFile.isFile() == true) ftpFile.delete();
			
			os = new FileOutputStream(ftpFile);

			// A second local file receives the app version data, so the two downloads do not
			// overwrite each other.
			ftpFile = new File(Globals.APP_GET_PATH+Globals.FILE_NAME_APPVERSION);
			if (ftpFile.isFile() == true) ftpFile.delete();
			
			os2 = new FileOutputStream(ftpFile);			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}		
		
		new File(file_name);

		try {
			boolean ret = false;

			mFTP.changeWorkingDirectory(Globals.FTP_FOLDER_APP_VERSION);
			LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + mFTP.printWorkingDirectory());

			// The check at 710 is always true at this point; if the retrieval fails, ret stays
			// false.
			if (mFTP.retrieveFile("version.txt", os2)) {
				if (ret == false) {
					FileInputStream fis = null;
					BufferedReader br = null;
					
					fis = new FileInputStream(Globals.APP_GET_PATH+Globals.FILE_NAME_APPVERSION);
					br = new BufferedReader(new InputStreamReader(fis));
									
					String strLine = "";
					String strFwVersion = null;
					
					while ((strLine = br.readLine()) != null) {
	           			if(strLine != null && strLine.length() > 0) {
	               			if (strLine.indexOf("version=") >= 0) {
								strFwVersion = strLine.substring(8);
								break;
							}
	           			}
					}
	
					br.close();
					
					boolean bupdate = compVersion(make_appversion(strFwVersion), getSoftwareVersion());
					
					if (bupdate == true) { 
						ret = true;
					} else {
						ret = false;
					}
				}
            }

			os2.close();
			
			//latest version of the information
			LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "+"GO TO " + dir_name);
			
			// Changes into dir_name and downloads version.txt again. This copy is saved under the
			// per-model local name and used only for the manual lookup.
			mFTP.changeWorkingDirectory(dir_name);			

			String man_file = null;
			if (mFTP.retrieveFile("version.txt", os)) {
				FileInputStream fis = null;
				BufferedReader br = null;
				
				fis = new FileInputStream(Globals.APP_GET_PATH+file_name);
				br = new BufferedReader(new InputStreamReader(fis));
								
				String strLine = "";
				String strFwVersion = null;
				
				// Scanning stops at the first "version=" line, so only manual lines above it
				// count. A later matching line replaces an earlier one.
				while ((strLine = br.readLine()) != null) {
	       			if(strLine != null && strLine.length() > 0) {
	           			if (strLine.indexOf("version=") >= 0) {
							strFwVersion = strLine.substring(8);
							break;
						} else if (getResources().getConfiguration().locale.toString().equalsIgnoreCase("ko_KR")) {
							if (strLine.indexOf("manual_ko") >= 0) {
								// substring(10) skips a ten-character key with its separator. For
								// example, "manual_ko=guide.pdf" gives "guide.pdf".
								man_file = strLine.substring(10);
								LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + man_file);
							} else if (strLine.indexOf("manual_en") >= 0) {
								man_file = strLine.substring(10);
								LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + man_file);
							}
						} else if (getResources().getConfiguration().locale.toString().equalsIgnoreCase("ja_JP")) {
							if (strLine.indexOf("manual_jp") >= 0) {
								man_file = strLine.substring(10);
								LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + man_file);
							} else if (strLine.indexOf("manual_en") >= 0) {
								man_file = strLine.substring(10);
								LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + man_file);
							}
						} else {
							if (strLine.indexOf("manual_en") >= 0) {
								man_file = strLine.substring(10);
								LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + man_file);
							}
						}
	           		}
				}
				
				if (man_file == null) {
					LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " );
				}
				
				br.close();
				os.close();
			}

			if (man_file != null) {
				String PATH = Globals.APP_GET_PATH;
				StringBuffer strBuf = new StringBuffer(PATH);
				
				File dirs = new File(strBuf.toString());
				if (dirs.isDirectory() == false) dirs.mkdirs();
	
				strBuf.append(man_file);
			
				File ftpFile = new File(strBuf.toString());
	
				// Returns early, without touching info.manual_name, when the name resolves outside
				// the folder or the manual is already on disk.
				if (!isInsideFolder(PATH, ftpFile)) return ret;
				if (ftpFile.isFile() == true) return ret;
				os2 = new FileOutputStream(ftpFile);
	
				LOGS.w(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "+"MANUAL DOWNLOAD!!!!!");
				mFTP.retrieveFile(man_file, os2);
				
				os2.close();
				
				// Recorded on the selected entry so that other screens can find the downloaded
				// manual.
				info.manual_name = man_file;
			}

			return ret; 
	    } catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}
    
	/**
	 * Compares canonical paths, so "." and ".." parts and symbolic links are resolved before the
	 * prefix test. A null or empty base means the working directory.
	 */
	private static boolean isInsideFolder(String base, File file) throws IOException {
		String basePath = new File(base != null && base.length() > 0 ? base : ".").getCanonicalPath();
		// The trailing separator keeps a sibling such as "/data/app2" from matching the base
		// "/data/app".
		if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	public boolean compVersion(Protocol.VERSION_INFO server_version, Protocol.VERSION_INFO current_version) {
        // true when the server version is newer than the current one
        int result = 0;

		LOGS.d(CLASS_NAME, 	"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "Server version : " + server_version.getVersion() + "Current version : " + current_version.getVersion());
		
		if (server_version.getMajor() > current_version.getMajor()) {
			result = 1;
		}
		else if (server_version.getMajor() == current_version.getMajor()
			&& server_version.getMinor() > current_version.getMinor()) {
			result = 1;
		}
		else if (server_version.getMajor() == current_version.getMajor()
			&& server_version.getMinor() == current_version.getMinor()
			&& server_version.getPatch() > current_version.getPatch()) {
			result = 1;
		}
		else if (server_version.getMajor() == current_version.getMajor()
			&& server_version.getMinor() == current_version.getMinor()
			&& server_version.getPatch() == current_version.getPatch()
			&& server_version.getExt() > current_version.getExt()) {
			result = 1;
		}
		
		return result == 1;
	}

}
