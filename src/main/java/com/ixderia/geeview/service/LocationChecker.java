/*
 * Checks whether device location is available, and shows a prompt that can send the user to the
 * system location settings. The prompt lives in one static field, so DismissPopup can close it
 * later and ShowPopup will not open a second one while it is still showing.
 */
package com.ixderia.geeview.service;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.ixderia.geeview.GeeviewDialog;
import com.ixderia.geeview.R;

public class LocationChecker {
	private static GeeviewDialog 	Gdialog;
	
	public static boolean enableCheck(Context context){
		boolean gps_enabled = false;
		boolean network_enabled = false;
		
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		try{	gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);		} catch(Exception ex) {		ex.printStackTrace();		}	
		try{	network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);		} catch(Exception ex) {		ex.printStackTrace();	}
		// Returns true only when both GPS and network providers are on; a check that threw leaves
		// its flag false and so counts as off.
		if(!gps_enabled || !network_enabled) {return false;}
		else {return true;}
	}
	
	public static void DismissPopup(){
		if ( (Gdialog != null) && Gdialog.isShowing()) {
        	Gdialog.dismiss();
        }
	}

	/**
	 * Returns false whether or not a new dialog was shown.
	 */
	public static boolean ShowPopup(Context context){
		if ( (Gdialog != null) && Gdialog.isShowing()) {
        	return false;
        }
        
        // two-button dialog; button 2 opens the location settings
        Gdialog = new GeeviewDialog(context, 2, new GeeviewDialog.onClickCustomButton() {
			@Override
			public void onClickButton(int buttonid) {
				switch(buttonid){
				// Only button 2 opens the settings screen; any other id goes straight to
				// dismissing.
				case 2:
					Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
					context.startActivity(gpsOptionsIntent);  
            		break;
            	default:
            		break;
				}	
				// Runs for every button, after any settings activity has been started.
				Gdialog.dismiss();
			}
		});
        
        Gdialog.set_title((String)context.getText(R.string.LocationPopup_Title));
        Gdialog.set_message((String)context.getText(R.string.LocationPopup_Message));
        Gdialog.set_btn1_name((String)context.getText(R.string.Update_Fail_No));	
        Gdialog.set_btn2_name((String)context.getText(R.string.Check_FW_OK));	

        Gdialog.show();
        
        return false;
	}
}
