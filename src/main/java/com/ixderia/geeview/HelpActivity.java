/*
 * Shows a help screen that lists device manuals, opens the chosen manual in a web view, and offers
 * dial and FAQ buttons. On create, a background SearchThread reads the `[Manual]` section of a
 * version file into two lists, one of labels and one of links, kept in the same order, and then
 * sets the volatile `list_update` flag. `mTimerHandler` checks that flag on the main thread every
 * 500 ms and builds the list adapter once it is set. Pressing back saves the retry checkbox into
 * the shared DataManager before finishing.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class HelpActivity extends Activity {
	public static final String CLASS_NAME = "HelpActivity";
	/**
	 * Shared singleton holding the retry setting, the device list and selection, and the manual
	 * link that WebViewActivity is handed.
	 */
	private DataManager dataManager = DataManager.getInstance();
	private CheckBox retry_chbox;
	private Button call;
	private Button faq;
	private Context context;
	// list of manuals
	private ListView List;
	private ArrayAdapter<String> Adapter;
	SearchThread searchthread;
	/**
	 * Hand-off signal between threads: the search thread only sets it, and the handler reads and
	 * clears it on the main thread.
	 */
	volatile boolean list_update = false;
	/**
	 * Parallel to modelname: entry i is the link for label i, so a clicked list position indexes
	 * straight into this list.
	 */
	private ArrayList<String> manuallink;
	private ArrayList<String> modelname;
	private String mFwprefix = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setStatusBarColor exists only from API 21, so older devices skip it.
		if( Build.VERSION.SDK_INT >= 21 ) 
		{
			Window window = this.getWindow();
			window.setStatusBarColor(Color.BLACK);		
		}
		
		context = this;
		
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Android requires window features to be requested before setContentView, which comes
		// next.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar
		setContentView(R.layout.helpactivity);
		
		searchthread = new SearchThread();
		
		manuallink = new ArrayList<String>();
		modelname = new ArrayList<String>();
		manuallink.clear();
		modelname.clear();
		
		List = (ListView) findViewById(R.id.manual_list);
		call = (Button) findViewById(R.id.call_center);
		faq = (Button) findViewById(R.id.faq);
		retry_chbox = (CheckBox) findViewById(R.id.help_retry_chbox);
		if (dataManager.getNoticeRetry() == true)
			retry_chbox.setChecked(true);
		else
			retry_chbox.setChecked(false);

		// Only a ko_KR locale (compared ignoring case) keeps the call button and retry checkbox;
		// under en_US both are hidden.
		if (!getResources().getConfiguration().locale.toString().equalsIgnoreCase("ko_KR")) {
			call.setVisibility(View.GONE);
			retry_chbox.setVisibility(View.GONE);
		}

		// firmware prefix of the selected device, used to pick its version file
		ArrayAdapters.BBListInfo item = dataManager.getBbLists().get(dataManager.getSelectBB());
		// If the selected entry is null, mFwprefix stays null and the thread reads the common
		// version.txt.
		if(item != null)
			mFwprefix = item.getFWPreFix();
		
		// The flag is cleared before the thread starts, so the first handler message can only see
		// the thread's own result.
		list_update = false;
		searchthread.start();
		mTimerHandler.sendEmptyMessage(0);

		// open the selected manual
		List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Valid because the adapter is built from modelname, whose order matches
				// manuallink.
				dataManager.setManualLink(manuallink.get(position));
				Intent i = new Intent(context, WebViewActivity.class);
				startActivity(i);

			}
		});

		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri number = Uri.parse("tel:1800-0000");
				Intent callintent = new Intent(Intent.ACTION_DIAL, number);
				startActivity(callintent);
			}
		});
		
		faq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, FaqActivity.class);
				intent.putExtra("url", "http://www.vendor-site.example/HyAdmin/view.php?&bbs_id=bo04&page=&doc_num=8");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}
	
	Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the flag is seen, the list is built and no further poll is scheduled; until
			// then the handler re-posts itself every 500 ms.
			if (list_update == true) {
				list_update = false;
				list_update();
			} else {
				mTimerHandler.sendEmptyMessageDelayed(0, 500);
			}
		}
	};

	class SearchThread extends Thread {
		@Override
		public void run() {
			try {
				String s;
				FileInputStream fis = null;
				// Prefers the model-specific file when a prefix is known and that file exists,
				// otherwise the common version.txt.
				if( mFwprefix != null && new File(Globals.APP_GET_PATH + "version_" + mFwprefix + ".txt").exists() ) {				
					fis = new FileInputStream(Globals.APP_GET_PATH + "version_" + mFwprefix + ".txt");
					LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] new Version File! " + Globals.APP_GET_PATH + "version_" + mFwprefix + ".txt");
					
					// fall back to the common version file when the model-specific one is empty
					if (fis.available() <= 0) {
						LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] new Version File!");
						fis.close();
						fis = new FileInputStream(Globals.APP_GET_PATH + "version.txt");			
						LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] old Version File!"+ Globals.APP_GET_PATH + "version.txt");
					}
				} else {
					fis = new FileInputStream(Globals.APP_GET_PATH + "version.txt");
					LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] old Version File!"+ Globals.APP_GET_PATH + "version.txt");
				}

				BufferedReader filereader = new BufferedReader(new InputStreamReader(fis));

				// Skips lines until one equals `[Manual]`, ignoring case. Entries are then read
				// until a line contains `[`; that line is consumed by the inner loop, and the
				// outer scan resumes after it.
				while ((s = filereader.readLine()) != null) {
					if (s != null && s.length() > 0) {
						if ("[Manual]".equalsIgnoreCase(s)) {
							while ((s = filereader.readLine()) != null && s.indexOf("[") < 0) {
								int temp = s.indexOf("=");
								// Requires a non-empty key before the first `=`. For example,
								// `X1=manual/x1.html` gives the label `  X1` and the link
								// `manual/x1.html`.
								if (temp > 0) {
									String temp2 = "  " + s.substring(0, temp);
									int janus = temp2.indexOf("Janus");
									// Swaps the first "Janus" for the localized string and
									// upper-cases the rest, e.g. "Janus x1=..." gives "  " +
									// R.string.Janus + " X1"; a name without it is shown as is.
									if (janus >= 0)
										temp2 = temp2.substring(0, janus)+ HelpActivity.this.getResources().getString(R.string.Janus)+ temp2.substring(janus + 5, temp2.length()).toUpperCase();
									modelname.add(temp2);
									manuallink.add(s.substring(temp + 1, s.length()));
									LOGS.d("", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + s.substring(temp + 1, s.length()));
								}
							}
						}
					}

				}
				fis.close();
				filereader.close();

			} catch (FileNotFoundException e) {

			} catch (IOException ioe) {

			}
			// Set even when the file is missing or reading fails, so the screen then shows
			// whatever entries were read, possibly none.
			list_update = true;
		}
	}

	// rebuild the list from the loaded model names
	protected void list_update() {
		// The adapter wraps modelname directly; the thread has finished adding to it before the
		// flag that triggers this call is set.
		Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, modelname);
		List.setAdapter(Adapter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// The checkbox state is copied into DataManager and persisted with saveInstanceData before
		// the activity closes.
		if (retry_chbox.isChecked())
			dataManager.setNoticeRetry(true);
		else
			dataManager.setNoticeRetry(false);
		dataManager.saveInstanceData(context);
		finish();
	}

	@Override
	public void finish() {
		// Drops any pending poll message so the handler does not keep firing after the activity
		// finishes.
		mTimerHandler.removeMessages(0, null);
		super.finish();
	}
}
