/*
 * Receives a list of events packed into one intent string, splits it into entries and shows them
 * in a NotifyServiceList dialog. Picking an entry stores it in DataManager with notify mode on,
 * saves that state and starts InitActivity. The dialog's button or Back just closes the screen.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.ixderia.geeview.service.NotifyServiceList;

import java.util.ArrayList;

public class NotifyActivity extends Activity {
	private final String CLASS_NAME = "NotifyActivity.class";
	private NotifyServiceList list_ui = null;
	private static DataManager dataManager = DataManager.getInstance();
	private ArrayList<String> event_list = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.BLACK);
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notifyactivity);
		
		Intent intent= getIntent();
		String event_string = intent.getStringExtra(Globals.INTENT_NOTIFY_EVENT_NAME);
		// Removing the extra means later reads of this intent in the activity no longer find the
		// event string.
		intent.removeExtra(Globals.INTENT_NOTIFY_EVENT_NAME);
		LOGS.d(CLASS_NAME, "Get INTENT\n" + event_string);
		
		event_list = stringToArrayList(event_string);
		LOGS.d(CLASS_NAME, event_string);
		// With no event string no dialog is built, so list_ui stays null, which onBackPressed
		// checks for.
		if(event_string != null){
			list_ui = new NotifyServiceList(this, event_list, new NotifyServiceList.onClickCustomButton() {
				
				@Override
				public void onClickButton(int whichButton) {
					finish();
				}
			}, new NotifyServiceList.onClickCustomList() {
				
				@Override
				public void onClickListItem(int whichItem) {
					// whichItem indexes event_list, the same list handed to the dialog, so
					// positions match.
					String selectedEvent = event_list.get(whichItem);
					
					if(selectedEvent != null) {
						dataManager.setEventString(selectedEvent);
						dataManager.setNotifyMode(true);
						dataManager.saveInstanceData(getApplicationContext());

						Intent intent = new Intent(getApplicationContext(), InitActivity.class);
						startActivity(intent);
						finish();
					}
					list_ui.dismiss();
					finish();
				}
			});
			list_ui.setCancelable(true);
			list_ui.show();
		} else {
			LOGS.e("NotifyActivity", "NULL!!");
		}
	}
	// Splits the '@'-terminated entries of the event string into a list.
	private ArrayList<String> stringToArrayList(String event_string) {
		LOGS.d(CLASS_NAME, "gogogo" + "\n" + event_string);
		ArrayList<String> result = new ArrayList<String>();
		if (event_string == null)
			return result;
		int tmp = 0;
		int splitter = 0;
		int sub_tmp = 0;
		// tmp holds the position of the last '@' found, and the loop ends only at the break when
		// no further '@' exists. Example: "a@b@" gives "a" (0 to 1), then "b" (2 to 3), then
		// stops, so the result is [a, b]; any text after the final '@' is dropped.
		while(tmp > -1) {
			if(result.isEmpty())
				splitter = event_string.indexOf("@", tmp);
			else
				splitter = event_string.indexOf("@", tmp + 1);
			LOGS.d(CLASS_NAME, "tmp : " + tmp + " splitter : " + splitter);
			if( splitter == -1)
				break;
			if(result.isEmpty())
				sub_tmp = 0;
			else
				sub_tmp = tmp + 1 ;
			String extract = event_string.substring(sub_tmp, splitter );
			LOGS.d(CLASS_NAME, extract);
			result.add(extract);
			tmp = splitter; 
		}
		return result;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(list_ui != null)
			list_ui.dismiss();
		finish();
	}
}
