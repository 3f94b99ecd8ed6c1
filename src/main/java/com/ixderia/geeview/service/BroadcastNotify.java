/*
 * Starts NotifyService when the device finishes booting, but only if the stored notify-service
 * preference is on. The outcome is reported both in the log and as a long toast.
 */
package com.ixderia.geeview.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixderia.geeview.DataManager;
import com.ixderia.geeview.LOGS;

public class BroadcastNotify extends BroadcastReceiver {

	private final String CLASS_NAME = "BroadcastNotify.class";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// listen BOOT_COMPLETE broadcast
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			// With the preference off, the boot broadcast is ignored and no service is started.
			if(DataManager.getInstance(context).getUseNotifyService()){
				ComponentName comp = new ComponentName(context.getPackageName(), NotifyService.class.getName());
		        ComponentName service = context.startService(new Intent().setComponent(comp));
		        // startService returns null when no matching service can be found, so null is
		        // treated as failure.
		        if(service == null) {
		        	LOGS.e(CLASS_NAME, "Failed to Start Service");
		        	Toast.makeText(context, "Failed to Start Service", Toast.LENGTH_LONG).show();
		        }
		        else {
		        	LOGS.i(CLASS_NAME, "Success to Start Service");
		        	Toast.makeText(context, "Success to Start Service", Toast.LENGTH_LONG).show();
		        }
			}
	    }
	}	
}
