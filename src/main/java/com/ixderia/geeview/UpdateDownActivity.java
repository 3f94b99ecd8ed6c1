/*
 * Runs a firmware transfer for the selected camera entry in one of two modes, chosen by the
 * boolean intent extra "EX". One mode fetches the image and its MD5 text file from an FTP server
 * into APP_GET_PATH. The other checks a stored image against that MD5, then joins the device's
 * Wi-Fi so WifiApManager can send it. Background threads and WifiApManager report each step as a
 * Message.arg1 code to mThreadHandler, the one place that changes the text, shows GeeviewDialog
 * prompts and picks retries or finish. Three more handlers poll: mDownloadHandler for the growing
 * local file, mTimerHandler for the upload percentage and mCheckHandler for the Wi-Fi link that
 * starts the upload.
 */
package com.ixderia.geeview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.geeview.network.ManagerSocket;
import com.ixderia.geeview.network.NetworkManager;
import com.ixderia.geeview.network.Protocol;
import com.ixderia.geeview.network.WifiApManager;
import com.ixderia.geeview.service.LocationChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Implements Globals, whose constants such as APP_GET_PATH, DEFAULT_DVR_PORT and the FTP settings
 * are used here without qualification.
 */
public class UpdateDownActivity extends Activity implements Globals {
	private ProgressDialog loadingDialog;

	private final String CLASS_NAME = "UpdateDownActivity.class";

	private Context context = null;
	private DataManager dataManager;

	private ArrayAdapters.BBListInfo bblist;

	public FTPClient mFTP;

	private GeeviewDialog Gdialog; // 각 상태 확인

	private ProgressBar progress;
	private TextView update_progress_text;
	private TextView update_text;
	private TextView update_info_text;

	private boolean connect_run;
	/**
	 * bTimer gates mTimerHandler: FW_BB_CONNECTED sets it true and the upload result codes set it
	 * false, and a tick that finds it false stops the polling chain.
	 */
	private boolean bTimer;
	private boolean breceiver;
	/**
	 * Set by the first arg1 100 message, so the socket teardown and firmware send run once even if
	 * that message arrives again.
	 */
	private boolean bUpload_start;
	/**
	 * Server-side size of the image as found by check_FileSize, or -1 when the listing lacks it;
	 * mDownloadHandler divides the local length by it and stops when the two are equal.
	 */
	private long fwSize;
	private long read_size;

	private final String filter1 = "janus_";
	private final String filter2 = "_bb";

	// Network type
	private final int NET_TYPE_NONE = 0;
	private final int NET_TYPE_WIFI = 1;

	private final int NET_TYPE_3G = 2;

	// Download message
	private final int FW_DOWNLOADING = 3;
	/**
	 * Codes carried in Message.arg1 to mThreadHandler; the background threads post them to move
	 * the screen text and dialogs along.
	 */
	private final int FW_DOWNLOAD_FAIL = 4;
	private final int FW_DOWNLOAD_SUCCESS = 5;
	private final int FW_UPLOADING = 6;
	private final int FW_UPLOAD_SUCCESS = 7;
	private final int FW_UPLOAD_FAIL = 8;
	private final int FW_CANCEL = 9;
	private final int UPDATE_FAIL = 10;
	private final int FW_DOWNLOAD_LOGING = 12;
	private final int FW_DOWNLOAD_SEARCH = 13;
	private final int FW_DOWNLOAD_START = 14;
	private final int FW_BB_CONNECTING = 15;
	private final int FW_BB_CONNECTED = 16;
	private final int FW_UPLOAD_VERSION_FAIL = 17;

	/**
	 * Sent as arg1 to loadingHandler to end the loading dialog.
	 */
	private final int LOADING_END = 50;

	// warning message
	private final int BEFORE_WIFI_CONNECT = -10;
	/**
	 * These two travel in arg2 of an UPDATE_FAIL message and choose which failure dialog and retry
	 * path mThreadHandler shows; BEFORE_WIFI_CONNECT is used as an arg1 code instead.
	 */
	private final int FAILED_CHECKFILESIZE = -20;
	private final int FAILED_CONNECT_FTP = -30;

	/**
	 * FTP attempts left after an exception in fw_download; nothing refills it, so one activity
	 * makes at most one retry.
	 */
	private int ftp_retry = 1;
	private Handler loadingHandler = null;

	private Handler mCheckHandler = null;
	private Handler mTimerHandler = null;
	private Handler mDownloadHandler = null;
	private Handler mThreadHandler = null;

	private WifiApManager wifiApManager = null;
	private NetworkManager networkManager = null;

	private BroadcastReceiver receiver = null;

	private WifiManager wifiMgr;
	protected int searching_count;

	/**
	 * Lets arg1 114 call connectBB_check once until arg1 118 or initManager(true) sets it back to
	 * true.
	 */
	private boolean try_connect_bb = true;

	// for download
	private boolean download_complete = false;
	/**
	 * download_only comes from the "EX" extra: true fetches the image from FTP, false checks the
	 * stored image and uploads it. download_complete must be true before arg1 100 sends a file.
	 */
	private boolean download_only = false;
	/**
	 * False while a download or upload is under way; onBackPressed then refuses to close the
	 * screen.
	 */
	private boolean cancel_available = true;

	/**
	 * Filled from version.txt by get_filename or download_fw_file; the image and its ".txt" MD5
	 * file are both looked up under APP_GET_PATH by this name.
	 */
	String fw_file_name;
	String fw_file_version;
	private boolean scan_once;

	private String mFwprefix = null;
	private String mModelName = null;
	private String mmodel_ver;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The status bar colour call exists from Lollipop on, so older releases skip it.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			Window w  = getWindow();
			w.setStatusBarColor(Color.BLACK);
		}
		
		// Keeps the display on while this screen is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.updatedownactivity);
		
		context = this;
		download_only = getIntent().getBooleanExtra("EX", false);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		dataManager = DataManager.getInstance();

		// If looking up the selected entry throws, for example on an index out of range, the first
		// entry is used, so the list must hold at least one entry.
		try {
			bblist = dataManager.getBbLists().get(dataManager.getSelectBB());
		}catch (Exception e){
			bblist = dataManager.getBbLists().get(0);
		}

		mFwprefix = bblist.getFWPreFix();
		mModelName = bblist.bbName;

		mFTP = null;

		fw_file_version = null;
		fw_file_name = null;

		progress = (ProgressBar) findViewById(R.id.Update_Progress);
		progress.setIndeterminate(false);
		progress.setProgress(0);

		update_text = (TextView) findViewById(R.id.Update_Text);
		update_progress_text = (TextView) findViewById(R.id.Update_Progress_Text);
		update_info_text = (TextView) findViewById(R.id.Update_Information_Text);

		connect_run = true;
		bTimer = false;
		breceiver = false;
		bUpload_start = false;

		// The handlers must exist before fw_download starts, because its thread posts to
		// mThreadHandler right away.
		create_Handler();

		// Download mode registers WifiApManager without connecting and goes straight to FTP;
		// upload mode first reads the file name and version from version.txt so the thread knows
		// which file to hash.
		if (download_only) {
			download_complete = false;
			initManager(false);
			check_wifi();

			fw_download();
		} else {
			update_info_text.setVisibility(View.GONE);
			download_complete = true;

			get_filename(bblist.bbName, bblist.fwprefix);
			check_wifi();
			fw_download();
		}

		networkManager = NetworkManager.getInstance();
	}

	/**
	 * Builds the four main-thread handlers, each only if it is still null, so calling this again
	 * keeps their state, such as mCheckHandler's retry flag.
	 */
	public void create_Handler() {
		if (mCheckHandler == null) {
			mCheckHandler = new Handler() {
				// Goes false after the first link is seen, so the upload trigger fires once for
				// this handler's life; until then the handler posts itself again every second.
				boolean retry = true;

				@Override
				public void handleMessage(Message msg) {

					if (wifiApManager != null) {
						if (wifiApManager.check_connect()) {
							if (retry) {
								// Hands off to mThreadHandler's arg1 100 case, which starts the
								// upload, half a second after the link is reported.
								Message tmpMsg = mThreadHandler.obtainMessage();

								LOGS.w(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
										+ "gogogogogogogogogogogogogogoggoo");
								tmpMsg.arg1 = 100;
								mThreadHandler.sendMessageDelayed(tmpMsg, 500);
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

		if (mTimerHandler == null) {

			mTimerHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// Clearing bTimer ends the chain, since this return posts nothing further.
					if (!bTimer) {
						return;
					}

					int rate = 0;

					try {
						// getSendByte is shown directly as a percentage; if the socket is missing
						// or throws, the tick is retried after 500 ms without touching the views.
						rate = dataManager.getManagerSocket().getSendByte();
					} catch (Exception e) {
						e.printStackTrace();
						mTimerHandler.sendEmptyMessageDelayed(0, 500);
						return;
					}

					if (!download_only) {
						progress.setProgress(rate);
						update_progress_text.setText(rate + "%");
					}

					mTimerHandler.sendEmptyMessageDelayed(0, 500);
				}
			};
		}

		if (mDownloadHandler == null) {
			mDownloadHandler = new Handler() {
				// fw is built on the first tick after FW_DOWNLOAD_START; if the file is not there
				// yet, one re-check is posted 300 ms later, and any later tick that still finds no
				// file ends polling.
				File fw = null;
				double value;

				@Override
				public void handleMessage(Message msg) {

					if (fw == null) {
						fw = new File(APP_GET_PATH + fw_file_name);
						if (fw == null || !fw.exists()) {
							mDownloadHandler.sendEmptyMessageDelayed(0, 300);
						}
					}

					if (fw != null && fw.exists()) {
						if (fw.length() != 0 && fwSize != 0) {
							Double d = Double.valueOf((fw.length()));
							Double sieze = Double.valueOf(fwSize);

							// Fraction done: 512000 local bytes of a 1024000-byte image gives 0.5,
							// shown as 50% in download mode only. The step is skipped while either
							// length is zero.
							value = d / sieze;

							if (download_only) {
								progress.setProgress((int) (value * 100));
								update_progress_text.setText((int) (value * 100) + "%");
							}
						}

						// Polling stops once the local length reaches fwSize; otherwise the file
						// is checked again every 200 ms.
						if (fw.length() == fwSize) {
							LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
							return;
						}
						mDownloadHandler.sendEmptyMessageDelayed(0, 200);
					} else {
						LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
						return;
					}
				}
			};
		}

		if (mThreadHandler == null) {
			// Main-thread state machine: the download thread and the handler passed to
			// WifiApManager by initManager deliver their steps here as arg1 codes. Only this
			// handler changes views or shows dialogs.
			mThreadHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					LOGS.i(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + msg.arg1);

					// Messages that arrive after finish() are dropped, so no dialog opens on a
					// closing screen.
					if (((Activity) context).isFinishing()) {
						return;
					}

					switch (msg.arg1) {

					// Connection failure codes stop the Wi-Fi thread and show a two-button dialog;
					// its retry button deletes every saved network through WifiApManager and
					// connects again.
					case 51:
					case 55:
					case 107:
					case 109: {
						cancel_available = true;
						connect_wifi(false);

						String msg_temp = null;

						if (msg.arg1 == 118) {
							msg_temp = getResources().getString(R.string.Init_Fail_Msg_LoginFail);
						} else if (msg.arg1 == 107) {
							msg_temp = getResources().getString(R.string.Init_Fail_Msg_MultiAccess);
						} else if (msg.arg1 == 117) {
							msg_temp = getResources().getString(R.string.Init_Fail_Msg_PassFail);
						} else if (msg.arg1 == 109) {
							msg_temp = getResources().getString(R.string.LCD_Turnoff);
						} else {
							// For codes with no specific text, a null scan list or one with no
							// SSID containing the entry's SSID switches the message to the
							// Wi-Fi-not-found text.
							msg_temp = getResources().getString(R.string.Init_Fail_Msg_Unknown);

							List<ScanResult> found = wifiApManager.getWifiList();

							if (found != null) {
								boolean Found_SSID = false;

								for (int i = 0; i < found.size(); i++) {

									ScanResult rec = found.get(i);

									if (rec == null) {
										continue;
									}

									if (rec.SSID.contains(bblist.getBbSSID())) {
										LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber()
												+ "] Found SSID");
										Found_SSID = true;
										break;
									}
								}

								if (!Found_SSID) {
									LOGS.e(CLASS_NAME,
											"[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
													+ found.size() + " / " + wifiApManager.foundSSID());

									msg_temp = getResources().getString(R.string.initactivity_wifi_notfound);
								}
							} else {
								LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
								msg_temp = getResources().getString(R.string.initactivity_wifi_notfound);
							}
						}

						// Any earlier dialog is dismissed first so only one GeeviewDialog is on
						// screen; in these two-button dialogs button 1 leaves the screen and
						// button 2 takes the offered action.
						if (Gdialog != null) {
							Gdialog.dismiss();
						}
						Gdialog = new GeeviewDialog(context, 2, new GeeviewDialog.onClickCustomButton() {

							@Override
							public void onClickButton(int index) {
								switch (index) {
								case 1:
									finish();
									break;

								case 2:
									if (wifiApManager != null) {
										wifiApManager.deleteWifiAll();
									}

									connect_wifi(true);
									break;

								default:
									break;
								}
							}
						});

						Gdialog.set_title((String) getText(R.string.Init_Fail_Title));
						Gdialog.set_message(msg_temp);
						Gdialog.setCancelable(false);
						Gdialog.set_btn1_name((String) getText(R.string.Init_Fail_No));
						Gdialog.set_btn2_name((String) getText(R.string.Init_Fail_Yes));

						Gdialog.show();
					}
					break;

					// The second button starts InitAddActivity with "EX" set to true and closes
					// this screen.
					case 52: {
						if (Gdialog != null) {
							Gdialog.dismiss();
						}
						connect_wifi(false);

						Gdialog = new GeeviewDialog(context, 2, new GeeviewDialog.onClickCustomButton() {

							@Override
							public void onClickButton(int index) {
								switch (index) {
								case 1:
									finish();
									break;

								case 2:
									Intent i = new Intent(context, InitAddActivity.class);
									i.putExtra("EX", true);
									startActivity(i);
									finish();
									break;

								default:
									break;
								}
							}
						});

						Gdialog.set_title((String) getText(R.string.Retry_title));
						Gdialog.set_message((String) getText(R.string.Update_Non_Registered));
						Gdialog.setCancelable(false);
						Gdialog.set_btn1_name((String) getText(R.string.Init_Fail_No));
						Gdialog.set_btn2_name((String) getText(R.string.SSID_Register));

						Gdialog.show();
					}
						break;

					// Posted by loadingHandler once LOADING_END arrives; the confirm button drops
					// both device sockets before starting fw_download again.
					case BEFORE_WIFI_CONNECT: {
						Gdialog = new GeeviewDialog(context, 2, new GeeviewDialog.onClickCustomButton() {

							@Override
							public void onClickButton(int index) {
								switch (index) {
								case 1:
									finish();
									break;

								case 2:
									if (dataManager.getManagerSocket() != null) {
										dataManager.getManagerSocket().disconnection();
									}

									if (dataManager.getStreamSocket() != null) {
										dataManager.getStreamSocket().disconnection();
									}

									fw_download();
									break;

								default:
									break;
								}
							}
						});

						Gdialog.set_title((String) getText(R.string.Upgrade_Title));
						Gdialog.set_message((String) getText(R.string.Upgrade_Msg));
						Gdialog.setCancelable(false);
						Gdialog.set_btn1_name((String) getText(R.string.Upgrade_No));
						Gdialog.set_btn2_name((String) getText(R.string.Upgrade_Yes));

						Gdialog.show();
					}
						break;

					case UPDATE_FAIL: {
						cancel_available = true;

						if (Gdialog != null) {
							Gdialog.dismiss();
						}

						// A failed MD5 or file check offers a retry that switches to download
						// mode, so the image is fetched again from FTP.
						if (msg.arg2 == FAILED_CHECKFILESIZE) {
							Gdialog = new GeeviewDialog(context, 2, new GeeviewDialog.onClickCustomButton() {

								@Override
								public void onClickButton(int index) {
									switch (index) {
									case 1:
										connect_wifi(false);
										finish();
										break;

									case 2:
										if (dataManager.getManagerSocket() != null) {
											dataManager.getManagerSocket().disconnection();
										}

										if (dataManager.getStreamSocket() != null) {
											dataManager.getStreamSocket().disconnection();
										}

										download_only = true;
										fw_download();
										break;

									default:
										break;
									}
								}
							});

							Gdialog.set_title((String) getText(R.string.Update_FW_Fail_Title));
							Gdialog.set_message((String) getText(R.string.Update_FW_Fail_Msg) + "\n"
									+ getText(R.string.Invalid_File));
							Gdialog.setCancelable(false);
							Gdialog.set_btn1_name((String) getText(R.string.listactivity_cancel));
							Gdialog.set_btn2_name((String) getText(R.string.Connect_Retry));

							Gdialog.show();

							return;
						}

						connect_wifi(false);

						Gdialog = new GeeviewDialog(context, 2, new GeeviewDialog.onClickCustomButton() {

							@Override
							public void onClickButton(int index) {
								switch (index) {
								case 1:
									finish();
									break;

								// Retry follows the current mode. Download mode re-registers
								// WifiApManager, clears saved networks and downloads again; upload
								// mode rereads version.txt and repeats the check and upload.
								case 2:
									if (download_only) {
										if (dataManager.getManagerSocket() != null) {
											dataManager.getManagerSocket().disconnection();
										}

										if (dataManager.getStreamSocket() != null) {
											dataManager.getStreamSocket().disconnection();
										}

										initManager(false);
										wifiApManager.deleteWifiAll();
										download_only = true;
										fw_download();
									} else {
										update_info_text.setVisibility(View.GONE);

										download_complete = true;
										get_filename(bblist.bbName, bblist.fwprefix);
										check_wifi();
										fw_download();
									}
									break;

								default:
									break;
								}
							}
						});

						if (download_only) {
							Gdialog.set_title((String) getText(R.string.Download_FW_Fail_Title));
							Gdialog.set_message((String) getText(R.string.Download_FW_Fail_Msg));
						} else {
							Gdialog.set_title((String) getText(R.string.Update_FW_Fail_Title));
							Gdialog.set_message((String) getText(R.string.Update_FW_Fail_Msg));
						}
						if (msg.arg2 == FAILED_CONNECT_FTP) {
							Gdialog.set_message(Gdialog.get_message() + "\n"
									+ getText(R.string.Connect_FTPserver_Failed));
						}

						Gdialog.setCancelable(false);
						Gdialog.set_btn1_name((String) getText(R.string.Connect_Cancel));
						Gdialog.set_btn2_name((String) getText(R.string.Connect_Retry));

						Gdialog.show();
					}
						break;

					case 100: {
						LOGS.i(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");

						{
							if (!bUpload_start) {
								bUpload_start = true;
							} else {
								return;
							}

							// Old device sockets are closed and the Wi-Fi polling thread is
							// stopped before the send, and FW_BB_CONNECTED starts the percentage
							// timer.
							if (dataManager.getManagerSocket() != null) {
								dataManager.getManagerSocket().disconnection();
							}

							if (dataManager.getStreamSocket() != null) {
								dataManager.getStreamSocket().disconnection();
							}

							connect_wifi(false);

							Message tm = new Message();
							tm.what = 0;
							tm.arg1 = FW_BB_CONNECTED;
							mThreadHandler.sendMessage(tm);

							// Without a verified image nothing is sent; the attempt is counted as
							// a failure through arg1 53.
							if (download_complete) {
								LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
										+ fw_file_name);
								cancel_available = false;
								wifiApManager.send_fw_file(bblist, bblist.bbName, bblist.fwprefix, fw_file_version,
										fw_file_name);
							} else {
								LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
								Message m = new Message();

								m.what = 0;
								m.arg1 = 53;

								mThreadHandler.sendMessage(m);
							}
						}

					}
						break;

					case FW_DOWNLOADING:
						update_text.setText(getText(R.string.Update_FW_Downloading));
						break;
					case FW_CANCEL:
						finish();
						break;
					case FW_DOWNLOAD_FAIL:
						cancel_available = true;
						update_text.setText(getText(R.string.Update_FW_Download_Fail));
						int wificonn = msg.arg2;
						Gdialog = new GeeviewDialog(context, 1, new GeeviewDialog.onClickCustomButton() {

							@Override
							public void onClickButton(int index) {
								if (index == 1) {
									finish();
								}
							}
						});

						Gdialog.set_title((String) getText(R.string.Update_FW_Fail_Title));
						if (wificonn == 0) {
							Gdialog.set_message((String) getText(R.string.Update_FW_Fail_Msg));
						} else {
							Gdialog.set_message((String) getText(R.string.Update_FW_Fail_Msg));
						}
						Gdialog.setCancelable(false);
						Gdialog.set_btn1_name((String) getText(R.string.Update_FW_Fail_OK));

						Gdialog.show();
						break;

					case FW_DOWNLOAD_SUCCESS:
						update_text.setText(getText(R.string.Update_FW_Download_Success));
						finish();
						break;

					case FW_UPLOADING:
						update_text.setText(getText(R.string.Update_FW_Uploading));
						break;

					// Version failure from the upload side: stops the timer and shows a one-button
					// dialog that closes the screen.
					case 201:
						cancel_available = true;

						bTimer = false;

						update_text.setText(getText(R.string.Update_FW_Version_Fail));

						Gdialog = new GeeviewDialog(context, 1, new GeeviewDialog.onClickCustomButton() {

							@Override
							public void onClickButton(int index) {
								if (index == 1) {
									finish();
								}

							}
						});

						Gdialog.set_title((String) getText(R.string.Update_FW_Fail_Title));
						Gdialog.set_message((String) getText(R.string.Update_FW_Fail_Msg));
						Gdialog.setCancelable(false);
						Gdialog.set_btn1_name((String) getText(R.string.Update_FW_Fail_OK));

						Gdialog.show();
						break;

					case 200:
						int select = dataManager.getSelectBB();
						dataManager.getBbLists().get(select).setVersion(fw_file_version);
						Protocol.VERSION_INFO compare = make_version(fw_file_version);
						Protocol.VERSION_INFO compare2 = make_version("2.0.0.0");
						if (!compVersion1(compare, compare2))
							dataManager.getBbLists().get(select).setVersion("2.0.0.0");
						dataManager.saveInstanceData(context);
						Protocol.VERSION_INFO version = dataManager.getBbLists().get(select)
								.getVersion();
						LOGS.i(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
								+ version.getVersion());
						update_text.setText(getText(R.string.Update_FW_Upload_Success));

						bTimer = false;

						Gdialog = new GeeviewDialog(context, 1, new GeeviewDialog.onClickCustomButton() {

							@Override
							public void onClickButton(int index) {
								if (index == 1) {
									finish();
								}

							}
						});

						Gdialog.set_title((String) getText(R.string.Update_FW_Success_Title));
						Gdialog.set_message((String) getText(R.string.Update_FW_Success_Msg));
						Gdialog.setCancelable(false);
						Gdialog.set_btn1_name((String) getText(R.string.Update_FW_Success_OK));

						Gdialog.show();
						break;

					// Upload failure: stops the percentage timer and shows a one-button dialog
					// that closes the screen.
					case 202:
						bTimer = false;
						update_text.setText(getText(R.string.Update_FW_Upload_Fail));

						Gdialog = new GeeviewDialog(context, 1, new GeeviewDialog.onClickCustomButton() {

							@Override
							public void onClickButton(int index) {
								if (index == 1) {
									finish();
								}
							}
						});

						Gdialog.set_title((String) getText(R.string.Update_FW_Fail_Title));
						Gdialog.set_message((String) getText(R.string.Update_FW_Fail_Msg));
						Gdialog.setCancelable(false);
						Gdialog.set_btn1_name((String) getText(R.string.Update_FW_Fail_OK));

						Gdialog.show();
						break;

					// The same code shows download wording in download mode and file-check wording
					// in upload mode.
					case FW_DOWNLOAD_LOGING:
						if (download_only) {
							update_text.setText(getText(R.string.Update_FW_Download_Loging));
						} else {
							update_text.setText(getText(R.string.Update_FW_FileCheck));
						}
						break;

					case FW_DOWNLOAD_SEARCH:
						if (download_only) {
							update_text.setText(R.string.Save_Msg);
						} else {
							update_text.setText(getText(R.string.Update_FW_FileCheck));
						}
						break;

					// Starts mDownloadHandler polling the local file size for the progress bar.
					case FW_DOWNLOAD_START:
						update_text.setText(getText(R.string.Update_FW_Download_Start));
						mDownloadHandler.sendEmptyMessage(0);
						break;

					case FW_BB_CONNECTING: {
						update_text.setText(getText(R.string.Update_FW_BB_Connecting));

					}
						break;
					// The second setText replaces the first, so the Upload_Msg text is what shows;
					// then the 500 ms percentage timer starts.
					case FW_BB_CONNECTED:
						update_text.setText(getText(R.string.Update_FW_BB_Connected));
						update_text.setText(R.string.Upload_Msg);
						bTimer = true;
						mTimerHandler.sendEmptyMessage(0);
						break;

					case 53:
					case 110:
					case 115: {
						LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] retry"
								+ searching_count);
						// Counts failed attempts: each code bumps searching_count while it is
						// below 8. The ninth in a row, with the count already at 8, resets it,
						// stops Wi-Fi and posts arg1 51 for the failure dialog.
						if (searching_count < 8) {
							searching_count += 1;
						} else {
							LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
							searching_count = 0;
							connect_wifi(false);
							Message tm = mThreadHandler.obtainMessage();
							tm.arg1 = 51;
							mThreadHandler.sendMessage(tm);
						}
					}
						break;

					// Stops the Wi-Fi thread and asks WifiApManager to check the device once;
					// try_connect_bb blocks repeat checks until code 118 resets it.
					case 114:
						LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
						connect_wifi(false);

						if (wifiApManager != null && try_connect_bb) {
							wifiApManager.connectBB_check();
							try_connect_bb = false;
						}

						break;

					// Asks WifiApManager to connect to the network again.
					case 111: {

						if (wifiApManager != null) {
							wifiApManager.connectWifi();
						}
					}
						break;
					case 118: {

						int socket_error = msg.arg2;

						// Worked example: arg2 400 gives tmp -4, and arg2 4 gives tmp 0 (integer
						// division) and tmp2 -4. Either one posts arg1 52 for the not-registered
						// prompt.
						int tmp = (socket_error / -100);
						int tmp2 = (socket_error + tmp) * -1;
						cancel_available = true;

						if (tmp == -4 || tmp2 == -4) {
							{
								Message tm = mThreadHandler.obtainMessage();
								tm.arg1 = 52;
								mThreadHandler.sendMessage(tm);

								LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
							}
						}

						try_connect_bb = true;
					}

						break;

					default:
						break;
					}

				}
			};
		}
	}

	/**
	 * Removes every pending message and callback from the four handlers, so no poller or dialog
	 * step runs afterwards.
	 */
	public void destroy_Handler() {
		if (mCheckHandler != null) {
			mCheckHandler.removeCallbacksAndMessages(null);
		}

		if (mTimerHandler != null) {
			mTimerHandler.removeCallbacksAndMessages(null);
		}

		if (mDownloadHandler != null) {
			mDownloadHandler.removeCallbacksAndMessages(null);
		}

		if (mThreadHandler != null) {
			mThreadHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Gets the shared WifiApManager, points it at the entry's SSID, registers its broadcast
	 * receiver and makes mThreadHandler the target of its messages. With connect true it also
	 * resets try_connect_bb and starts connecting.
	 */
	protected void initManager(boolean connect) {

		if (wifiApManager == null) {
			wifiApManager = WifiApManager.getInstance();
		}

		// Falls back to the context-taking factory when the no-argument one returns null.
		if (wifiApManager == null) {
			wifiApManager = WifiApManager.getInstance(context);
		}

		if (wifiApManager != null) {
			if (bblist.getBbSSID() != null) {
				wifiApManager.setSSID(bblist.getBbSSID());
				LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
			}
		}

		if (wifiApManager != null) {
	
			// The receiver is created only when null; onStop nulls it, so onRestart gets a fresh
			// one through this method.
			if (receiver == null) {
				receiver = wifiApManager.create_ap_receiver();

			}
			
			registerReceiver(receiver, wifiApManager.create_intent());
			wifiApManager.ChangeMessageHandler(mThreadHandler);
			LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
		}

		if (connect) {
			try_connect_bb = true;
			connect_wifi(true);
		}
	}

	/**
	 * True starts WifiApManager's thread, sets the SSID and connects; false only stops that
	 * thread. Both do nothing until initManager has set wifiApManager.
	 */
	private void connect_wifi(boolean connect) {
		if (connect) // wifi
		{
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
	 * Opens a management socket to the device at the default address and port as user "admin" with
	 * the entry's password, and keeps both in DataManager. It maps connectcheck's result: -50 to
	 * -3, -30 to -4, -1 to -2, any other negative to -1, and zero or more to 0. Instance data is
	 * saved either way.
	 */
	private int connectBB() {

		Protocol.DVRPC dvrpc = new Protocol.DVRPC();
		dvrpc.getParam().setIpaddr(Globals.DEFAULT_IP_ADDRESS); // device ip
		dvrpc.getParam().setPort(DEFAULT_DVR_PORT); // default port
		dvrpc.getParam().setUserid("admin"); // device user id
		dvrpc.getParam().setPasswd(bblist.bbPassword); // device password

		dataManager.setDvrPC(dvrpc);
		dataManager.setManagerSocket(new ManagerSocket(dvrpc));

		int ret = dataManager.getManagerSocket().connectcheck(bblist);

		if (ret < 0) {
			if (ret == -50) {
				ret = -3;
			} else if (ret == -30) {
				ret = -4;
			} else if (ret == -1) {
				ret = -2;
			} else {
				ret = -1;
			}
		} else {
			ret = 0;
		}

		dataManager.saveInstanceData(context);

		return ret;
	}

	/**
	 * Reads APP_GET_PATH/version.txt and sets fw_file_name and fw_file_version from the name and
	 * version lines. Returns true when no line matched, including when reading throws first. A
	 * null or empty prefix returns false at once unless bbName is the one fixed model name, which
	 * switches to the prefixed keys.
	 */
	private boolean get_filename(String bbName, String g_BBFW_Prefix) {

		int found = 0;

		try {
			String name;
			String ver;

			if (g_BBFW_Prefix != null && g_BBFW_Prefix.length() != 0) {
				name = "name=";
				ver = "ver=";

				String dest_path = g_BBFW_Prefix + "/";

				String version_file;

				if (g_BBFW_Prefix.contains("/")) {
					version_file = "version_" + bbName + ".txt";
				} else {
					version_file = "version_" + g_BBFW_Prefix + ".txt";
				}
			} else {
				if (!"Classic Limited".equalsIgnoreCase(bbName)) {
					return false;
				}

				name = "g3000_name=";
				ver = "g3000_ver=";
			}

			FileInputStream fis = null;
			BufferedReader sbf = null;

			LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "new Version File!");

			fis = new FileInputStream(APP_GET_PATH + "version.txt");

			LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "old Version File!"
					+ APP_GET_PATH + "version.txt");

			// The section header searched for is the prefix in brackets: prefix "abc" matches a
			// line "[abc]" in any letter case.
			String dest = "[" + g_BBFW_Prefix + "]";

			sbf = new BufferedReader(new InputStreamReader(fis));

			if (name.equalsIgnoreCase("name=") && !"Classic Limited".equalsIgnoreCase(bbName)) {
				// entries are grouped under a "[prefix]" section
				while (true) {
					String val = sbf.readLine();

					int index1 = -1;

					if (val == null)
						break;

					if (val == null || val.length() <= 0)
						continue;
					
					
					if (dest.equalsIgnoreCase(val)) {
						
						// Reads the section until end of file or the next line containing "["; a
						// line "name=x" sets fw_file_name to "x", and a later match overwrites an
						// earlier one.
						while (true) {
							String tmp_val = sbf.readLine();

							if (tmp_val == null)
								break;
							
							if (tmp_val.indexOf("[") >= 0)
								break;

							index1 = tmp_val.indexOf(name);


							if (index1 >= 0) {
								found++;
								fw_file_name = (tmp_val.substring(name.length()));
								LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
										+ fw_file_name);
							}

							index1 = tmp_val.indexOf(ver);

							if (index1 >= 0) {
								found++;
								fw_file_version = (tmp_val.substring(ver.length()));
								
								
								LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
										+ fw_file_version);
							}
						}

					}
				}
			} else {
				while (true) {
					String val = sbf.readLine();

					int index1 = -1;

					if (val == null)
						break;

					if (val == null || val.length() <= 0)
						continue;

					index1 = val.indexOf(name);

					if (index1 >= 0) {
						found++;
						// The offsets 11 and 10 equal the lengths of the prefixed name and version
						// keys, so for a line that starts with the key the value after "=" is
						// kept.
						fw_file_name = (val.substring(11));
						LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
								+ fw_file_name);
					}

					index1 = val.indexOf(ver);

					if (index1 >= 0) {
						found++;
						fw_file_version = (val.substring(10));
						LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
								+ fw_file_version);
					}

				}
			}

			sbf.close();
			fis.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// true when no entry matched
		return found == 0;
	}

	/**
	 * Finds the file's base name, in any case, in the FTP working-directory listing, and returns
	 * true only if the local file exists with exactly that size. A size mismatch deletes the local
	 * file so it is fetched again. A missing server entry, a missing local file, a null path or a
	 * listing IOException gives false.
	 */
	private boolean check_FileSize(String path) {
		long ret = -1;

		if (path == null)
			return false;

		LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + path);

		File f = new File(path);

		try {
			FTPFile[] files = mFTP.listFiles();

			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().equalsIgnoreCase(f.getName())) {
					ret = files[i].getSize();
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// Paths without "txt" are taken as the image, so its server size, or -1 if it is absent,
		// goes into fwSize for the progress poller.
		if (!path.contains("txt")) {
			LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
			fwSize = ret;
		}

		if (f.exists() && ret != -1) {

			LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + path
					+ " / \nserver file size : " + ret + "\ndownloaded file size : " + f.length());

			if (f.length() != ret) {
				f.delete();
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Reads the names from version.txt as get_filename does, then makes sure both the image and
	 * its ".txt" MD5 file match their FTP sizes, fetching whichever is missing or wrong. Returns
	 * true only when the last size check passes; mFTP must already be logged in and in the
	 * firmware folder.
	 */
	private boolean download_fw_file(String name, String ver, String post_name) {
		OutputStream output = null;

		try {
			String story_path = null;

			if (!"Classic Limited".equalsIgnoreCase(mModelName)) {
				if (mFwprefix.contains("/")) {
					story_path = "version_" + mModelName + ".txt";
				} else {
					story_path = "version_" + mFwprefix + ".txt";
				}
			}

			FileInputStream fis = null;
			BufferedReader sbf = null;

			fis = new FileInputStream(APP_GET_PATH + "version.txt");

			LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "new Version File! "
					+ APP_GET_PATH + "version.txt");

			if (fis.available() <= 0) {
				LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
						+ "new Version File!");
				fis.close();
				fis = null;
				fis = new FileInputStream(APP_GET_PATH + "version.txt");
				LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
						+ "old Version File!" + APP_GET_PATH + "version.txt");
			}

			sbf = new BufferedReader(new InputStreamReader(fis));

			String dest = "[" + post_name + "]";

			// The prefixed keys, or the fixed model name, read every line of the file; the plain
			// keys read only the "[post_name]" section.
			if (!name.equalsIgnoreCase("name=") || "Classic Limited".equalsIgnoreCase(mModelName)) {
				while (true) {
					String val = sbf.readLine();

					int index1 = -1;

					if (val == null)
						break;

					if (val == null || val.length() <= 0)
						continue;

					index1 = val.indexOf(name);

					if (index1 >= 0) {
						fw_file_name = (val.substring(11));
						LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
								+ fw_file_name);
					}

					index1 = val.indexOf(ver);

					if (index1 >= 0) {
						fw_file_version = (val.substring(10));
						LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
								+ fw_file_version);
					}

				}
			} else {
				while (true) {
					String val = sbf.readLine();

					int index1 = -1;

					if (val == null)
						break;

					if (val == null || val.length() <= 0)
						continue;
					
					if (dest.equalsIgnoreCase(val)) {
						while (true) {
							String tmp_val = sbf.readLine();
	
							if (tmp_val == null)
								break;
					
							LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
									+ tmp_val.toString());

							if (tmp_val.indexOf("[") >= 0)
								break;
							
							index1 = tmp_val.indexOf(name);

	
							if (index1 >= 0) {
								fw_file_name = (tmp_val.substring(name.length()));
								LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
										+ fw_file_name);
							}

							index1 = tmp_val.indexOf(ver);

							if (index1 >= 0) {
								fw_file_version = (tmp_val.substring(ver.length()));

								LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
										+ fw_file_version);
							}
						}
					}
				}
			}

			sbf.close();
			fis.close();

			sbf = null;
			fis = null;
			File f = new File(APP_GET_PATH + fw_file_name);
			File f2 = new File(APP_GET_PATH + fw_file_name + ".txt");
			boolean download = false;

			// An image already of the right size skips to the MD5 file, and a right-sized MD5 file
			// as well means nothing is fetched.
			if (check_FileSize(APP_GET_PATH + fw_file_name)) {
				if (check_FileSize(APP_GET_PATH + fw_file_name + ".txt")) {
					return true;
				}

				output = new FileOutputStream(f2);

				cancel_available = false;

				LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] md5 down");
				
				download = mFTP.retrieveFile(fw_file_name + ".txt", output);

				if (download) {
					output.close();
					return check_FileSize(APP_GET_PATH + fw_file_name + ".txt");
				}

			} else {
				// Otherwise the image is fetched first, with FW_DOWNLOAD_START starting the
				// progress poller, and the MD5 file is fetched only if the image then passes the
				// size check.
				output = new FileOutputStream(f);

				Message m = new Message();
				m.what = 0;
				m.arg1 = FW_DOWNLOAD_START;

				mThreadHandler.sendMessage(m);

				cancel_available = false;

				download = mFTP.retrieveFile(fw_file_name, output);

				if (download) {
					output.close();

					output = new FileOutputStream(f2);
					cancel_available = false;

					download = false;

					if (!check_FileSize(APP_GET_PATH + fw_file_name)) {
						download = false;
					} else {
						download = mFTP.retrieveFile(fw_file_name + ".txt", output);

						if (download) {
							output.close();
							return check_FileSize(APP_GET_PATH + fw_file_name + ".txt");
						}
					}

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// a failed or short download leaves its stream open otherwise
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}

		return false;
	}

	/**
	 * Runs the chosen mode on a new thread and reports through mThreadHandler. Download mode logs
	 * into FTP and fetches the files; upload mode hashes the stored image, compares it with its
	 * MD5 file and, if they agree, starts Wi-Fi and the link poller.
	 */
	private void fw_download() {

		Thread fw_download = new Thread() {
			@Override
			public void run() {

				String name = "name=";
				String ver = "ver=";
				String post_name = null;

				int select_bb = dataManager.getSelectBB();
				// Reads the selected entry again, so the thread uses the current selection.
				bblist = dataManager.getBbLists().get(select_bb);

				if (download_only) {
					try {
						mFTP = new FTPClient();

						mFTP.connect(Globals.FTP_ADDRESS, Globals.FTP_PORT);

						// Only a positive completion reply after connect goes on to login; any
						// other reply disconnects and reports UPDATE_FAIL with FAILED_CONNECT_FTP.
						if (FTPReply.isPositiveCompletion(mFTP.getReplyCode())) {

							Message m = new Message();
							m.what = 0;
							m.arg1 = FW_DOWNLOAD_LOGING;

							mThreadHandler.sendMessage(m);

							mFTP.login(Globals.FTP_ID, Globals.FTP_PW);
							// Binary type keeps the image bytes unchanged in transfer, and passive
							// mode has the client open the data connection.
							mFTP.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
							mFTP.enterLocalPassiveMode();
							mFTP.changeWorkingDirectory(Globals.FTP_FOLDER_APP_VERSION);

							if (mFTP.listFiles() == null) {
								Message msg = new Message();
								msg.what = 0;
								msg.arg1 = FW_DOWNLOAD_FAIL;
								msg.arg2 = 0;
								mThreadHandler.sendMessage(msg);

								LOGS.i(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
								return;
							}

							String bbName  = bblist.bbName;
							String g_BBFW_Prefix  = bblist.fwprefix;

							// A non-empty prefix gives the folder "prefix/"; the fixed model name
							// switches to the prefixed keys and its own folder; any other entry
							// fails here with arg2 0.
							if (g_BBFW_Prefix != null && g_BBFW_Prefix.length() != 0 ) {
								post_name = g_BBFW_Prefix;
								post_name += "/";
							}
							else if ("Classic Limited".equalsIgnoreCase(bbName)) {
								name = "g3000_" + name;
								ver = "g3000_" + ver;
								post_name = "G3000";
								post_name += "/";
							}
							else {
								Message msg = new Message();
								msg.what = 0;
								msg.arg1 = FW_DOWNLOAD_FAIL;
								msg.arg2 = 0;
								mThreadHandler.sendMessage(msg);

								LOGS.i(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
								return;
							}


							Message m2 = new Message();
							m2.what = 0;
							m2.arg1 = FW_DOWNLOAD_SEARCH;

							mThreadHandler.sendMessage(m2);

							mFTP.printWorkingDirectory();

							LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
									+ mFTP.changeWorkingDirectory("/BlackBox/" + post_name));

							String temp = mFTP.printWorkingDirectory();

							LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + temp);



							// download_fw_file gets the bare prefix, so it searches version.txt
							// for the "[prefix]" section rather than the folder name with "/".
							if (!download_fw_file(name, ver, g_BBFW_Prefix)) {

								Message msg = new Message();
								msg.what = 0;
								msg.arg1 = FW_DOWNLOAD_FAIL;
								msg.arg2 = 1;
								mThreadHandler.sendMessage(msg);

								LOGS.i(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
								mFTP.logout();
								mFTP.disconnect();

								download_complete = false;

								return;
							}

							Message tmpMsg = new Message();
							tmpMsg.what = 0;
							tmpMsg.arg1 = FW_DOWNLOAD_SUCCESS;
							// FW_DOWNLOAD_SUCCESS makes mThreadHandler finish the screen.
							mThreadHandler.sendMessage(tmpMsg);

							download_complete = true;
						} else {
							mFTP.disconnect();

							Message msg = new Message();
							msg.what = 0;
							msg.arg1 = UPDATE_FAIL;
							msg.arg2 = FAILED_CONNECT_FTP;
							mThreadHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
						// After the first exception the thread waits 1.5 s and reruns fw_download
						// on a fresh thread with a new FTPClient; once ftp_retry is used up, the
						// failure goes to the dialog.
						if (ftp_retry > 0) {
							ftp_retry--;
							try {
								Thread.sleep(1500);
								fw_download();
								return;
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
						Message msg = new Message();
						msg.what = 0;
						msg.arg1 = UPDATE_FAIL;
						msg.arg2 = FAILED_CONNECT_FTP;
						mThreadHandler.sendMessage(msg);
					}
				} else {

					boolean error = false;
					// A null hash means the image could not be read, which counts as an error.
					String hash = fileToMD5(APP_GET_PATH + fw_file_name);

					if (hash != null) {
						LOGS.i(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
								+ "hash : " + hash);

						FileInputStream fis = null;
						BufferedReader sbf = null;

						try {
							fis = new FileInputStream(APP_GET_PATH + fw_file_name + ".txt");

							if (fis != null) {
								try {
									if (fis.available() > 0) {
										sbf = new BufferedReader(new InputStreamReader(fis));
										String txt = sbf.readLine();
										LOGS.i(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber()
												+ "] " + "txt : " + txt);
										// the image must match the MD5 in its .txt before it is sent to the camera;
										// a mismatched image goes, so that a retry fetches it again
										if (txt == null || !hash.equalsIgnoreCase(txt.trim())) {
											new File(APP_GET_PATH + fw_file_name).delete();
											error = true;
										}
									} else {
										error = true;
									}
								} catch (IOException e) {
									error = true;
									e.printStackTrace();
								}
							}
						} catch (FileNotFoundException e) {
							error = true;
							e.printStackTrace();
						}
					} else {
						error = true;
					}

					if (error) {
						Message msg = new Message();
						msg.what = 0;
						msg.arg1 = UPDATE_FAIL;
						msg.arg2 = FAILED_CHECKFILESIZE;
						mThreadHandler.sendMessage(msg);
					} else {
						// initManager(true) already calls connect_wifi(true), so the connect is
						// requested twice; mCheckHandler then polls until the link is up and
						// triggers arg1 100.
						initManager(true);
						connect_wifi(true);
						Message m = new Message();
						m.what = 0;
						m.arg1 = FW_BB_CONNECTING;

						mThreadHandler.sendMessage(m);
						mCheckHandler.sendEmptyMessage(0);
					}
				}
			}
		};
		fw_download.start();
	}

	private void check_wifi() {

	}

	/**
	 * Shows a cancelable progress dialog; cancelling turns Wi-Fi off and posts FW_CANCEL, which
	 * finishes the screen. LOADING_END sent to loadingHandler dismisses the dialog and posts
	 * BEFORE_WIFI_CONNECT for the upgrade prompt.
	 */
	private void initLoading() {
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(getText(R.string.End_Application));
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

				if (wifimanager.isWifiEnabled())
					wifimanager.setWifiEnabled(false);

				Message tm = new Message();
				tm.what = 0;
				tm.arg1 = FW_CANCEL;
				mThreadHandler.sendMessage(tm);
			}
		});
		loadingDialog.setCancelable(true);
		loadingDialog.show();

		loadingHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message arg0) {

				if (arg0.arg1 == LOADING_END) {
					Message tm = new Message();
					tm.what = 0;
					tm.arg1 = BEFORE_WIFI_CONNECT;
					mThreadHandler.sendMessage(tm);
					loadingDialog.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Shows loadingDialog with the Init_Cancel text, not cancelable by the user; LOADING_END sent
	 * to loadingHandler cancels it.
	 */
	private void initLoding() {
		new ProgressDialog(context);
		loadingDialog.setMessage(getText(R.string.Init_Cancel));
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		loadingHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message arg0) {

				if (arg0.arg1 == LOADING_END) {
					loadingDialog.cancel();
				}
				return false;
			}
		});
	}

	/**
	 * Joins the given SSID as a WPA/WPA2-PSK network and blocks the calling thread for up to about
	 * 20 seconds while waiting. Returns true at once if already on that SSID, with quotes ignored.
	 * Otherwise it reuses a saved configuration with that SSID, quoted or not, or adds and saves a
	 * new one, then enables it.
	 */
	protected boolean connectWifi_simple(String ssid) {
		WifiConfiguration wc = new WifiConfiguration();

		// The platform stores SSIDs wrapped in double quotes, so the name is quoted here before it
		// is compared with saved configurations.
		wc.SSID = "\"".concat(ssid).concat("\"");
		wc.status = WifiConfiguration.Status.DISABLED;
		wc.priority = 40;
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

		WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		boolean bFound = false;

		int networkId = -1;
		int loop = 40;

		WifiInfo tmpInfo = wifiMan.getConnectionInfo();

		if (tmpInfo.getSSID() == null) {
			if (ssid.equals(tmpInfo.getSSID())) {
				return true;
			}
		} else {
			if (ssid.equals(tmpInfo.getSSID().replaceAll("\"", ""))) {
				return true;
			}
		}

		List<WifiConfiguration> network = wifiMan.getConfiguredNetworks();

		if (network == null)
			return false;

		for (WifiConfiguration rec : network) {
			if (rec.SSID == null)
				continue;

			if (wc.SSID.equals(rec.SSID)) {
				bFound = true;
				networkId = rec.networkId;
				break;
			} else if (wc.SSID.equals(rec.SSID.replaceAll("\"", ""))) {
				bFound = true;
				networkId = rec.networkId;
				break;
			}
		}

		if (!bFound) {
			networkId = wifiMan.addNetwork(wc);
			wifiMan.saveConfiguration();
		}

		wifiMan.enableNetwork(networkId, true);

		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conManager == null)
			return false;

		// Success needs four checks that find the Wi-Fi link connected or connecting on this SSID
		// (ok goes 3, 2, 1, 0, -1), and a check on another SSID resets ok to 3. With 40 checks 500
		// ms apart, true means the loop broke out before running out.
		int ok = 3;

		while (loop > 0) {
			boolean convalue = true;

			NetworkInfo connec = conManager.getActiveNetworkInfo();

			if (connec == null || !connec.isAvailable() || connec.getType() != ConnectivityManager.TYPE_WIFI) {
				convalue = false;
			} else {
				if (!(connec.getState() == NetworkInfo.State.CONNECTED
						|| connec.getState() == NetworkInfo.State.CONNECTING)) {
					convalue = false;
				}
			}

			if (convalue) {
				tmpInfo = wifiMan.getConnectionInfo();

				if (tmpInfo.getSSID() != null) {
					if (ssid.equals(tmpInfo.getSSID().replaceAll("\"", ""))
							|| ssid.equals(tmpInfo.getSSID())) {
						ok--;

						if (ok < 0) {
							break;
						}
					} else {
						ok = 3;
					}
				}
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			loop--;
		}

		return loop > 0;
	}
	
	
	private Protocol.VERSION_INFO make_version(String version) {
		Protocol.VERSION_INFO verinfo = new Protocol.VERSION_INFO();

		int cur_pos = 0;
		int pre_pos = 0;

		int major = 0;
		int minor = 0;
		int patch = 0;
		int ext = 0;

		if (version != null && version.length() > 0) {

			cur_pos = version.indexOf('.');
			major = Integer.parseInt(version.substring(pre_pos, cur_pos));

			pre_pos = cur_pos + 1;

			cur_pos = version.indexOf('.', pre_pos);

			minor = Integer.parseInt(version.substring(pre_pos, cur_pos));

			pre_pos = cur_pos + 1;

			cur_pos = version.indexOf('.', pre_pos);
			patch = Integer.parseInt(version.substring(pre_pos, cur_pos));

			pre_pos = cur_pos + 1;

			ext = Integer.parseInt(version.substring(pre_pos));
		}

		verinfo.setMajor(major);
		verinfo.setMinor(minor);
		verinfo.setPatch(patch);
		verinfo.setExt(ext);

		return verinfo;
	}

	public boolean compVersion1(Protocol.VERSION_INFO version1, Protocol.VERSION_INFO version2) {
		boolean result = false;

		if (version1.getMajor() > version2.getMajor()) {
			result = true;
		} else if (version1.getMajor() == version2.getMajor() && version1.getMinor() > version2.getMinor()) {
			result = true;
		} else if (version1.getMajor() == version2.getMajor() && version1.getMinor() == version2.getMinor()
				&& version1.getPatch() > version2.getPatch()) {
			result = true;
		} else if (version1.getMajor() == version2.getMajor() && version1.getMinor() == version2.getMinor()
				&& version1.getPatch() == version2.getPatch() && version1.getExt() > version2.getExt()) {
			result = true;
		} else if (version1.getMajor() == version2.getMajor() && version1.getMinor() == version2.getMinor()
				&& version1.getPatch() == version2.getPatch() && version1.getExt() == version2.getExt()) {
			result = true;
		}

		return result;
	}

	/**
	 * Unregisters the receivers before closing; WifiApManager's handler is detached only when this
	 * screen still held its receiver.
	 */
	@Override
	public void finish() {
		LOGS.d(CLASS_NAME,
				new Throwable().getStackTrace()[0].getMethodName() + "["
						+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");

		if (mReceiver != null) {
			if (breceiver) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
				breceiver = false;
			}
		}

		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
			
			if (wifiApManager != null) {
				LOGS.i(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				wifiApManager.deleteHandler();
			}
		}
		
		super.finish();
	}

	/**
	 * While cancel_available is false, Back shows a toast and keeps the screen open.
	 */
	@Override
	public void onBackPressed() {
		if (cancel_available == false) {
			Toast.makeText(context, R.string.updatedownactivity_cancel_not_available, Toast.LENGTH_LONG).show();
			return;
		}

		finish();

		return;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		LOGS.d(CLASS_NAME,
				new Throwable().getStackTrace()[0].getMethodName() + "["
						+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");

		if (mReceiver != null) {
			if (breceiver) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
				breceiver = false;
			}
		}

		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;

			if (wifiApManager != null) {
				wifiApManager.deleteHandler();
			}
		}

		if (Gdialog != null) {
			Gdialog.dismiss();
		}

		// FTP logout and disconnect do network I/O, which Android does not allow on the main
		// thread, so they run on their own thread; mFTP is cleared afterwards.
		Thread ftpCloseThread = new Thread() {
			public void run() {
				try {
					LOGS.w(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");

					if (mFTP != null) {
						if (mFTP.isConnected()) {
							LOGS.w(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
							mFTP.logout();
							mFTP.disconnect();
						}

						LOGS.w(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
						mFTP = null;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		ftpCloseThread.start();

		super.onDestroy();

		LocationChecker.DismissPopup();
		// Clearing the handler queues stops every poller and pending dialog step; the Wi-Fi thread
		// is stopped last.
		destroy_Handler();
		connect_wifi(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// onStop let go of the Wi-Fi receiver and the message handler; take them up again
		if (wifiApManager != null && receiver == null) {
			initManager(false);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!LocationChecker.enableCheck(context)) {
				LocationChecker.ShowPopup(context);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		GeeView.try_once_wificheck = true;

		LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");

		// On API 23 and later, shows LocationChecker's popup when its check fails.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!LocationChecker.enableCheck(context)) {
				LocationChecker.ShowPopup(context);
			}
		}
	}

	/**
	 * Releases the Wi-Fi receiver and detaches WifiApManager's handler whenever the screen leaves
	 * view; the null receiver is what makes onRestart call initManager again.
	 */
	@Override
	protected void onStop() {
		LOGS.d(CLASS_NAME,
				new Throwable().getStackTrace()[0].getMethodName() + "["
						+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");

		if (mReceiver != null) {
			if (breceiver) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
				breceiver = false;
			}
		}

		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		
		if (wifiApManager != null) {
			LOGS.i(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
			wifiApManager.deleteHandler();
		}
		super.onStop();
	}

	/**
	 * On a scan result clears scan_once, and on a network state change sends the custom
	 * "wifi.ON_NETWORK_STATE_CHANGED" broadcast. It is unregistered only while breceiver is true.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

				if (scan_once) {

					{
						scan_once = false;
					}
				}
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				UpdateDownActivity.this.sendBroadcast(new Intent("wifi.ON_NETWORK_STATE_CHANGED"));
			}
		}
	};

	/**
	 * Reads the file in 1 KB chunks into an MD5 digest and returns it as 32 lowercase hex digits;
	 * any failure, such as a missing file, gives null. The stream is closed in every case.
	 */
	public static String fileToMD5(String filePath) {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(filePath);
			byte[] buffer = new byte[1024];
			MessageDigest digest = MessageDigest.getInstance("MD5");
			int numRead = 0;
			while (numRead != -1) {
				numRead = inputStream.read(buffer);
				if (numRead > 0)
					digest.update(buffer, 0, numRead);
			}

			return convertHashToString(digest.digest());

		} catch (Exception e) {
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static String convertHashToString(byte[] md5Bytes) {
		String returnVal = "";
		for (int i = 0; i < md5Bytes.length; i++) {
			// Adding 0x100 before formatting forces three hex digits, and dropping the first keeps
			// a leading zero: byte 0x0a gives 266, "10a", then "0a".
			returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
		}
		return returnVal;
	}
}
