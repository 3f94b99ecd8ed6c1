/*
 * Runs the first connection to a device over its Wi-Fi access point, showing an animated loading
 * screen and a percentage as it goes. onCreate turns Wi-Fi on, starts a scan and begins the
 * mCheckHandler poll. On every resume, initManager registers the access-point receiver, routes
 * wifiApManager's status messages to mThreadHandler and starts the connect thread. mThreadHandler
 * works as a state machine keyed on msg.arg1: search and found codes move the percentage forward,
 * the connected code asks the device for its setup, and result codes either open SetupMainActivity
 * or show a failure dialog whose retry button restarts the attempt. Both handlers are built in
 * onCreate, so they post to the main thread's looper and share the counters and flags below with
 * the dialog callbacks.
 */
package com.ixderia.geeview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.Toast;

import com.ixderia.geeview.network.ManagerSocket;
import com.ixderia.geeview.network.NetworkManager;
import com.ixderia.geeview.network.Protocol;
import com.ixderia.geeview.network.WifiApManager;
import com.ixderia.geeview.service.LocationChecker;

import java.util.List;
import java.util.Locale;

public class InitSetupActivity extends Activity implements Globals, Connect_state {
	private final String CLASS_NAME = "InitSetupActivity.class";
	/**
	 * Singleton that supplies the device list, the selected index and the sockets used here.
	 */
	private DataManager dataManager = DataManager.getInstance();
	private NetworkManager networkManager;
	/**
	 * The entry chosen by getSelectBB in onCreate; its SSID drives the connection and its language
	 * value drives the locale check.
	 */
	private ArrayAdapters.BBListInfo bblist;
	private ImageView img;
	private AnimationDrawable frameAni;
	private GeeviewDialog Gdialog;
	private TextView loading_text;
	private TextView percentage_text;
	private GeeviewProgressDialog loadingDialog;
	private Context context;
	private Handler loadingHandler;
	WifiManager wifiMgr;
	/**
	 * Stays null until initManager runs in the first onResume.
	 */
	private WifiApManager wifiApManager = null;
	private boolean scan_once;
	/**
	 * Progress marker set by the state cases (3, 5, 7 or 8). The failure dialog shows the Wi-Fi
	 * message while it is below 7, and the value 20 is written when the activity ends.
	 */
	private int loading_count;
	/**
	 * Counts search and retry codes; once it reaches 6, the next such code forces the failure
	 * path.
	 */
	private int searching_count;
	private Handler mCheckHandler;
	private Handler mThreadHandler;
	/**
	 * Counts retry presses. When it is a nonzero multiple of 4, such as 4 or 8, and deleteWifi is
	 * true, the next failure dialog also opens Notice1Activity.
	 */
	private int deleteWifi_count;
	/**
	 * Built by wifiApManager and registered in initManager. It is nulled whenever it is
	 * unregistered, so the next resume builds and registers a new one.
	 */
	private BroadcastReceiver receiver = null;
	/**
	 * Guards connectBB_getSetup so a repeated connected code asks the device only once; result
	 * codes, retry and initManager arm it again.
	 */
	private boolean try_connect_bb = true;
	/**
	 * Holds the last login result code seen, which later steers the failure message.
	 */
	private int login_fail_state;
	// Lets mCheckHandler hand off code 114; the retry button arms it again.
	private boolean retry = true;

	@TargetApi(21)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
		super.onCreate(savedInstanceState);
		// Setting the status bar color needs API 21, which matches the @TargetApi annotation
		// above.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			this.getWindow().setStatusBarColor(Color.BLACK);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.initactivity);
		deleteWifi_count = 0;
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		networkManager = NetworkManager.getInstance();

		// This index is read only when the list is non-empty, in the else branch below.
		int select = dataManager.getSelectBB();

		if (dataManager.getBbLists().isEmpty()) {
			Toast.makeText(context, R.string.ERROR_INITSETUP, Toast.LENGTH_LONG).show();
			finish();
		}else {
			bblist = dataManager.getBbLists().get(select);
		}
		this.img = (ImageView) this.findViewById(R.id.Loading_Image);
		this.img.setBackgroundResource(R.drawable.loading_anim2);
		// The frame animation is read back from the background set just above, so the cast depends
		// on loading_anim2 being an animation drawable.
		this.frameAni = (AnimationDrawable) this.img.getBackground();
		this.frameAni.start();
		this.loading_text = (TextView) this.findViewById(R.id.Init_LoadingText);
		this.percentage_text = (TextView) this.findViewById(R.id.Init_LoadingText2);
		percentage_text.setText("0%");

		loading_text.setText(getText(R.string.initactivity_wifi_searching));

		wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on if it is off, and a scan is started so results are being gathered
		// before initManager starts the connect thread.
		if (!wifiMgr.isWifiEnabled()) {
			wifiMgr.setWifiEnabled(true);
		}
		wifiMgr.startScan();
		loading_count = 0;
		searching_count = 0;

		// Both handlers must exist before the first message. The first poll does nothing useful
		// until initManager has set wifiApManager.
		create_Handler();
		mCheckHandler.sendEmptyMessage(0);
	}

	/**
	 * Builds each handler only when it is still null, so repeated calls keep the existing handlers
	 * and their queued messages.
	 */
	public void create_Handler() {
		if (mCheckHandler == null) {
			// Polls once a second until wifiApManager reports a connection, then hands off to
			// mThreadHandler with code 114 after 500 ms and stops re-posting. retry starts true
			// and only the retry button sets it back, so that hand-off happens once per attempt.
			mCheckHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (wifiApManager != null) {
						LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["
								+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
						if (wifiApManager.check_connect() == true) {
							if (retry) {
								// Access point connected: ask the device for its setup
								Message message = mThreadHandler.obtainMessage();
								message.arg1 = CONNECTION_AP_CONNECTED;
								LOGS.w("InitSetupActivity.class", "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] gogogogogogogogogogogogogogoggoo");
								mThreadHandler.sendMessageDelayed(message, 500);
								retry = false;
							}
						}
					}
					if (retry) {
						mCheckHandler.sendEmptyMessageDelayed(0, 1000);
					}
				}
			};
		}
		// Receives wifiApManager's status codes once initManager passes it in through
		// ChangeMessageHandler, plus the messages it posts to itself. msg.arg1 selects the state.
		if (mThreadHandler == null) {
			mThreadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					LOGS.d(CLASS_NAME,"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + msg.arg1);
					switch (msg.arg1) {
					// Failure group. The code 51 is the one this handler posts to itself after too
					// many search rounds.
					case 51:
					case CONNECT_TIMEOVER:
					case CONNECTION_RESULT_MULTI_ACCESS:
					case CONNECTION_RESULT_LCD_TURNOFF: {
						loading_text.setText(getText(R.string.initactivity_connectBB));
						percentage_text.setText("0%");
						String message = "";
						boolean deleteWifi = true;
						// The first matching test wins. For example, a
						// CONNECTION_RESULT_MULTI_ACCESS that arrives while loading_count is 3
						// shows the Wi-Fi message, not the multi-access one, because loading_count
						// < 7 is tested first.
						if (loading_count < 7) {
							Resources res = getResources();
							message = res.getString(R.string.Init_Fail_Msg_Wifi);
						} else if (login_fail_state == CONNECTION_RESULT_FAIL) {
							deleteWifi = true;
							Resources res = getResources();
							message = res.getString(R.string.Init_Fail_Msg_LoginFail);
						} else if (msg.arg1 == CONNECTION_RESULT_MULTI_ACCESS) {
							deleteWifi = false;
							Resources res = getResources();
							percentage_text.setText("90%"); 
							message = res.getString(R.string.Init_Fail_Msg_MultiAccess);
						} else if (login_fail_state == CONNECTION_RESULT_PASS_FAIL) {
							deleteWifi = false;
							Resources res = getResources();
							percentage_text.setText("90%"); 
							message = res.getString(R.string.Init_Fail_Msg_PassFail);
						} else if (msg.arg1 == CONNECTION_RESULT_LCD_TURNOFF) {
							deleteWifi = false;
							Resources res = getResources();
							percentage_text.setText("90%"); 
							message = res.getString(R.string.LCD_Turnoff);
						} else {
							Resources res = getResources();
							message = res.getString(R.string.Init_Fail_Msg_Unknown);
						}
						// A timeout replaces whatever message was chosen above. It shows the
						// timeout text, or the not-found text when the scan list is null or has no
						// entry matching the device SSID.
						if (msg.arg1 == CONNECT_TIMEOVER) {
							Resources res = getResources();
							message = res.getString(R.string.Connect_Timeout);
							List<ScanResult> results = wifiApManager.getWifiList();
							boolean state = false;
							if (results != null) {
								for (int i = 0; i < results.size(); i++) {
									ScanResult result = results.get(i);
									if (result != null) {
										// This is a substring match, so any SSID that contains the
										// device SSID counts as found.
										if (result.SSID.contains(bblist.getBbSSID())) {
											LOGS.d(CLASS_NAME,
													"[" + new Throwable().getStackTrace()[0].getLineNumber()
															+ "] Found SSID");
											state = true;
											break;
										}
									}
								}
								if (!state) {
									LOGS.e(CLASS_NAME,
											"[" + new Throwable().getStackTrace()[0].getLineNumber()
													+ "] " + results.size() + " / " + wifiApManager.foundSSID());
									res = getResources();
									message = res.getString(R.string.initactivity_wifi_notfound);
								}
							} else {
								LOGS.e(CLASS_NAME,
										"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
								res = getResources();
								message = res.getString(R.string.initactivity_wifi_notfound);
							}
						}
						// Stops the connect thread before the dialog appears; the retry button
						// starts it again with connect_wifi(true).
						connect_wifi(false);
						Gdialog = new GeeviewDialog(context, 2, new GeeviewDialog.onClickCustomButton() {
							@Override
							public void onClickButton(int which) {
								// Button 1 ends the activity. The other button resets both
								// counters, counts the retry, clears saved Wi-Fi entries,
								// restarts polling and starts a fresh connect attempt.
								if (which == 1) {
									// 20 is the same end-of-activity value that finish writes.
									loading_count = 20;
									finish();
								} else {
									loading_count = 0;
									searching_count = 0;
									deleteWifi_count++;
									percentage_text.setText("0%");
									if (wifiApManager != null) {
										wifiApManager.deleteWifiAll();
									}
									retry = true;
									// retry must already be true here, or the poll would neither
									// hand off nor post itself again.
									mCheckHandler.sendEmptyMessage(0);
									try_connect_bb = true;
									connect_wifi(true);
									// On API 23 and up, LocationChecker is asked again, and its
									// popup is shown when enableCheck returns false.
									if (android.os.Build.VERSION.SDK_INT >= 23) {
										if (!LocationChecker.enableCheck(context)) {
											LocationChecker.ShowPopup(context);
										}
									}
								}
							}
						});
						Gdialog.set_title((String) getText(R.string.Init_Fail_Title));
						Gdialog.set_message(message);
						Gdialog.setCancelable(false);
						Gdialog.set_btn1_name((String) getText(R.string.Init_Fail_No));
						Gdialog.set_btn2_name((String) getText(R.string.Init_Fail_Yes));
						Gdialog.show();
						// Notice1Activity opens on top of the dialog that was just shown.
						if (deleteWifi == true && deleteWifi_count % 4 == 0 && deleteWifi_count != 0) {
							startActivity(new Intent(context, Notice1Activity.class));
						}
					}
						break;
					// Posted by the CONNECTION_RESULT_FAIL case. There is no retry here: the
					// second button opens InitAddActivity with the "EX" extra set to true and
					// closes this activity.
					case CONNECT_FAIL: {
						LOGS.d(CLASS_NAME, "["
								+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
						percentage_text.setText("0%");
						connect_wifi(false);
						Gdialog = new GeeviewDialog(context, 2, new GeeviewDialog.onClickCustomButton() {
							@Override
							public void onClickButton(int which) {
								if (which == 1) {
									finish();
								} else {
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
					}
						break;
					// These cases set 50% and then fall through to the shared retry counting.
					case CONNECTION_AP_SERACHING:
					case CONNECTION_AP_NOT_FOUND:
						percentage_text.setText("50%"); 
						// falls through
					case CONNECT_NEED_RETRY: {
						if (msg.arg1 == CONNECTION_AP_SERACHING) {
							loading_text.setText(getText(R.string.initactivity_wifi_searching));
						} else if (msg.arg1 == CONNECTION_AP_NOT_FOUND) {
							loading_text.setText(getText(R.string.initactivity_wifi_notfound));
						} else if (msg.arg1 == CONNECT_NEED_RETRY) {
							loading_text.setText(getText(R.string.initactivity_wifi_searching));
						}
						LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber()
								+ "] retry" + searching_count);
						// Keeping loading_count at 3, below 7, means a forced failure shows the
						// Wi-Fi message.
						loading_count = 3;
						// searching_count starts at 0, and codes one through six raise it to 6.
						// The seventh code stops the thread and posts 51, which reaches the
						// failure dialog.
						if (searching_count < 6) {
							searching_count++;
						} else {
							loading_count = 3;
							LOGS.d(CLASS_NAME,
									"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
							connect_wifi(false);

							// Too many retries: show the failure dialog
							Message message = mThreadHandler.obtainMessage();
							message.arg1 = 51;
							mThreadHandler.sendMessage(message);
						}
					}
						break;
					// The access point has been seen, so the connect call is made and progress
					// moves to 30%.
					case CONNECTION_AP_FOUND: {
						percentage_text.setText("30%");
						if (wifiApManager != null) {
							wifiApManager.connectWifi();
						}
						loading_text.setText(getText(R.string.initactivity_wifi_found));
						loading_count = 5;
					}
						break;
					case CONNECTION_AP_SUCCESS: {
						percentage_text.setText("40%");
						loading_count = 8;
					}
						break;
					// The connect thread is stopped before the setup request, and try_connect_bb
					// ensures the request is sent only once per attempt.
					case CONNECTION_AP_CONNECTED: {
						loading_count = 8;
						percentage_text.setText("70%");
						LOGS.d(CLASS_NAME, "["
								+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
						connect_wifi(false);
						if (wifiApManager != null && try_connect_bb == true) {
							wifiApManager.connectBB_getSetup();
							try_connect_bb = false;
						}
					}
						break;
					case CONNECTION_RESULT_PASS_FAIL: {
						percentage_text.setText("60%");
						// This stores 117 here, and 118 in the next case. A stored 118 or 117 makes
						// later failures with loading_count of 7 or more show the login-fail or
						// password-fail message, because login_fail_state is never cleared here.
						login_fail_state = msg.arg1;
						try_connect_bb = true;
					}
						break;
					// Records the state and posts CONNECT_FAIL, so the register-again dialog is
					// built while handling a fresh message.
					case CONNECTION_RESULT_FAIL: {
						percentage_text.setText("60%");
						Message message = mThreadHandler.obtainMessage();
						login_fail_state = msg.arg1;
						// Ask the user to register the device again
						message.arg1 = CONNECT_FAIL;
						mThreadHandler.sendMessage(message);
						LOGS.d(CLASS_NAME, "["
								+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
						try_connect_bb = true;
					}
						break;
					// When the language value is 0 and the locale equals neither Locale.KOREAN
					// ("ko") nor Locale.KOREA ("ko_KR"), both sockets are closed and a one-button
					// dialog ends the activity. For example, "en_US" takes that path, while
					// "ko_KR" goes on to SetupMainActivity.
					case CONNECTION_RESULT_CONNECTED: {
						loading_text.setText(getText(R.string.initactivity_connectBB));
						percentage_text.setText("100%");
						loading_count = 7;
						if (bblist.getLanguage() == 0) {
							if (!getResources().getConfiguration().locale.equals(Locale.KOREAN) &&
									!getResources().getConfiguration().locale.equals(Locale.KOREA)) {
								LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["
										+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
								if (dataManager.getManagerSocket() != null) {
									dataManager.getManagerSocket().disconnection();
								}
								if (dataManager.getStreamSocket() != null) {
									dataManager.getStreamSocket().stop();
									dataManager.getStreamSocket().disconnection();
								}
								Gdialog = new GeeviewDialog(context, 1, new GeeviewDialog.onClickCustomButton() {
									@Override
									public void onClickButton(int which) {
										if (which == 1) {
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
								// Returning here skips opening SetupMainActivity; the activity
								// stays open until OK is pressed.
								return;
							}
							LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["
									+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
						}
						startActivity(new Intent(context, SetupMainActivity.class));
						loading_count = 20;
						finish();
					}
						break;
					}
				}
			};
		}
	}

	/**
	 * Drops every queued message, including delayed polls and posted state codes, so none of them
	 * runs after teardown. The handler objects themselves are kept.
	 */
	public void destroy_Handler() {
		if (loadingHandler != null) {
			loadingHandler.removeCallbacksAndMessages(null);
		}
		if (mCheckHandler != null) {
			mCheckHandler.removeCallbacksAndMessages(null);
		}
		if (mThreadHandler != null) {
			mThreadHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * true restarts the connect thread with the device SSID and calls connectWifi; false stops the
	 * thread. Neither does anything while wifiApManager is null.
	 */
	private void connect_wifi(boolean enable) {
		if (enable) {
			if (wifiApManager != null) {
				LOGS.d(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				wifiApManager.create_Thread();
				wifiApManager.setSSID(bblist.getBbSSID());
				wifiApManager.connectWifi();
			}
		} else {
			if (wifiApManager != null) {
				LOGS.d(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				wifiApManager.stop_THread();
			}
		}
	}

	/**
	 * Runs on every resume. The no-argument getInstance is tried first, and the context form is
	 * used when it returns null. After the receiver is registered and the status handler is set, a
	 * fresh connect attempt starts with try_connect_bb armed.
	 */
	protected void initManager() {
		if (wifiApManager == null) {
			wifiApManager = WifiApManager.getInstance();
		}
		if (wifiApManager == null) {
			wifiApManager = WifiApManager.getInstance(context);
		}
		if (wifiApManager != null && bblist.getBbSSID() != null) {
			wifiApManager.setSSID(bblist.getBbSSID());
			LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
		}
		if (wifiApManager != null) {
			if (receiver == null) {
				receiver = wifiApManager.create_ap_receiver();
			}
			// Registered again on each resume; onStop, finish and onDestroy unregister it and null
			// it.
			registerReceiver(receiver, wifiApManager.create_intent());
			wifiApManager.ChangeMessageHandler(mThreadHandler);
			LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
		}
		try_connect_bb = true;
		connect_wifi(true);
	}

	/**
	 * onResume follows onRestart, so initManager still runs afterward. This method re-enables
	 * wifiApManager and restarts the poll that was stopped.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			if (!LocationChecker.enableCheck(context)) {
				LocationChecker.ShowPopup(context);
			}
		}
		if (wifiApManager != null) {
			wifiApManager.setEnable(true);
		}
		mCheckHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			if (!LocationChecker.enableCheck(context)) {
				LocationChecker.ShowPopup(context);
			}
		}
		GeeView.try_once_wificheck = true;
		initManager();
	}

	/**
	 * The receiver teardown is guarded by the null check, so whichever of finish, onStop or
	 * onDestroy runs first unregisters it. Unregistering twice would throw
	 * IllegalArgumentException. Dismissing Gdialog keeps its window from outliving the activity.
	 */
	@Override
	protected void onDestroy() {
		LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
			if(wifiApManager != null){
				wifiApManager.deleteHandler();
			}
		}
		destroy_Handler();
		if (Gdialog != null) {
			Gdialog.dismiss();
			Gdialog = null;
		}
		LocationChecker.DismissPopup();
		connect_wifi(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
		super.onStop();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
			if(wifiApManager != null){
				wifiApManager.deleteHandler();
			}
		}
		connect_wifi(false);
	}

	/**
	 * Nulling the receiver here stops onStop and onDestroy from unregistering it a second time.
	 */
	@Override
	public void finish() {
		loading_count = 20;
		LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
		super.finish();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
			if(wifiApManager != null){
				wifiApManager.deleteHandler();
			}
		}
	}

	/**
	 * Shows a progress dialog that the user cannot cancel; loadingHandler cancels it when it
	 * receives a LOADING_END message.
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
				if (msg.arg1 == LOADING_END) {
					loadingDialog.cancel();
				}
				return false;
			}
		});
	}

	/**
	 * Sends back presses through finish so the receiver teardown runs.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Replaces dataManager's manager socket with one built from the DVRPC and tries a setup
	 * connection. Negative results are mapped: -1 becomes -2, -50 becomes -3, -30 becomes -4 and
	 * -80 becomes -5, and any other negative value, such as -7, becomes -1. Only a non-negative
	 * result saves instance data and returns 0.
	 */
	private int connectBB() {
		Protocol.DVRPC dvrpc = dataManager.getDvrPC();
		dataManager.setManagerSocket(new ManagerSocket(dvrpc));
		int ret = dataManager.getManagerSocket().connectsetup(bblist);
		if (ret < 0) {
			if (ret == -1) {
				return -2;
			} else if (ret == -50) {
				return -3;
			} else if (ret == -30) {
				return -4;
			}else if (ret == -80) {
				return -5;
			}else {
				return -1;
			}
		}
		dataManager.saveInstanceData(context);
		return 0;
	}
}
