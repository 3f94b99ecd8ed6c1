/*
 * Shows the registered cameras from DataManager's list and opens every other job for the one
 * selected. Tapping a row, deleting or flipping the notification switch changes DataManager's
 * list, selection or flag, saves them at once with saveInstanceData, then calls list_update so the
 * checked row and the enabled buttons follow. The notification switch binds and starts
 * NotifyService when on, and unbinds and stops it when off. Each resume clears two DataManager
 * flags, drops the camera's Wi-Fi once when a camera screen asked for it, and refreshes the list
 * so changes made by other screens appear.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.ixderia.geeview.network.WifiApManager;
import com.ixderia.geeview.service.NotifyService;

/**
 * Home screen: the registered cameras, and the way into every job for the selected one.
 */
public class GeeView extends Activity {
	public static final String CLASS_NAME = "GeeView";
	// true while the home screen exists; PlayerActivity starts it again on Back when false
	public static boolean ActivityRunning = false;
	// set by the camera screens when they come to the front; checked once on the next resume
	public static boolean try_once_wificheck = false;

	private DataManager dataManager;
	private Context context;
	private ListView list;
	private Switch notify;
	/**
	 * True only after bindService succeeded, so unbindService is called just for a live binding,
	 * both when the switch goes off and in onDestroy.
	 */
	private boolean notifyBound = false;
	/**
	 * Both callbacks do nothing; the object only names the binding that unbindService ends.
	 */
	private ServiceConnection notifyConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {}
		@Override
		public void onServiceDisconnected(ComponentName name) {}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setStatusBarColor exists from API 21 on, hence the version check.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
			getWindow().setStatusBarColor(Color.BLACK);

		// Must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar
		setContentView(R.layout.geeview);

		context = this;
		ActivityRunning = true;
		dataManager = DataManager.getInstance(this);
		WifiApManager.getInstance(this);
		// playback queue: pause the camera above 30 frames, resume below 10
		dataManager.set_queue_level(30, 10);
		// front * 100 + rear frames per second
		dataManager.set_frame_rate(3030);
		dataManager.set_os_1080p(Build.VERSION.SDK_INT, 1, false);

		list = (ListView) findViewById(R.id.geeview_list);
		list.setAdapter(new ArrayAdapters.BBListAdapter(this, R.layout.geeview_item, dataManager.getBbLists()));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dataManager.setSelectBB(position);
				dataManager.saveInstanceData(context);
				list_update();
			}
		});

		findViewById(R.id.geeview_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by index. Selection is clamped afterwards: with 3 entries and index 2
				// removed, size is 2, so the selection becomes 1; removing the only entry leaves
				// index 0 on an empty list.
				dataManager.getBbLists().remove(dataManager.getSelectBB());
				if (dataManager.getSelectBB() >= dataManager.getBbLists().size())
					dataManager.setSelectBB(Math.max(0, dataManager.getBbLists().size() - 1));
				dataManager.saveInstanceData(context);
				list_update();
			}
		});
		// Buttons with a null extra start their screen plain; the two firmware buttons open the
		// same screen and differ only in the boolean "EX".
		start_on_click(R.id.geeview_connect, InitActivity.class, null);
		start_on_click(R.id.geeview_setup, InitSetupActivity.class, null);
		start_on_click(R.id.geeview_add, ListActivity.class, null);
		start_on_click(R.id.geeview_repair, ButtonAddExActivity.class, null);
		start_on_click(R.id.geeview_fwdown, UpdateDownActivity.class, true);
		start_on_click(R.id.geeview_fwupdate, UpdateDownActivity.class, false);
		start_on_click(R.id.geeview_help, HelpActivity.class, null);
		start_on_click(R.id.geeview_guide, Notice1Activity.class, true);

		notify = (Switch) findViewById(R.id.geeview_notify);
		// The saved state is set before the listener is attached, so restoring it neither starts
		// nor stops the service.
		notify.setChecked(dataManager.getUseNotifyService());
		notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dataManager.setUseNotifyService(isChecked);
				dataManager.saveInstanceData(context);
				Intent intent = new Intent(context, NotifyService.class);
				if (isChecked) {
					// NotifyService takes the camera's SSID only when bound
					intent.putExtra("SSID", dataManager.getBbLists().get(dataManager.getSelectBB()).bbSSID);
					notifyBound = bindService(intent, notifyConnection, Context.BIND_AUTO_CREATE);
					// Started as well as bound, so the service keeps running after this screen
					// unbinds until stopService is called.
					startService(intent);
				} else {
					if (notifyBound) unbindService(notifyConnection);
					notifyBound = false;
					stopService(intent);
				}
			}
		});
	}

	/**
	 * ex is a boxed Boolean so that null can mean "no EX extra" besides true and false.
	 */
	private void start_on_click(int id, final Class<?> activity, final Boolean ex) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, activity);
				if (ex != null) intent.putExtra("EX", ex.booleanValue());
				startActivity(intent);
			}
		});
	}

	private void list_update() {
		boolean empty = dataManager.getBbLists().isEmpty();
		((ArrayAdapters.BBListAdapter) list.getAdapter()).notifyDataSetChanged();
		// With no entries there is no row to check, and every button except Add and the guide is
		// disabled, so the delete button and the notification switch are never used on an empty
		// list.
		if (!empty) list.setItemChecked(dataManager.getSelectBB(), true);
		for (int id : new int[] {R.id.geeview_connect, R.id.geeview_setup, R.id.geeview_delete, R.id.geeview_repair,
				R.id.geeview_fwdown, R.id.geeview_fwupdate, R.id.geeview_help, R.id.geeview_notify})
			findViewById(id).setEnabled(!empty);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the camera screens leave the home screen to start afresh
		dataManager.set_InitailizeActivity(false);
		dataManager.set_auto_disconnect(false);
		if (try_once_wificheck) {
			try_once_wificheck = false;
			// leave the camera's network that the camera screens joined
			WifiApManager.getInstance().deleteWifiAll();
		}
		list_update();
	}

	@Override
	protected void onDestroy() {
		// Cleared first so PlayerActivity sees the home screen gone; the binding is released here
		// as well, because the switch may still be on.
		ActivityRunning = false;
		if (notifyBound) unbindService(notifyConnection);
		super.onDestroy();
	}
}
