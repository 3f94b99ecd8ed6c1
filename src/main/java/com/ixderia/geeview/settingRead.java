/*
 * Static helpers around Android system services. They read the poor-network-avoidance Wi-Fi
 * setting and open advanced Wi-Fi settings when some activity handles them. They also read string
 * resources of another installed package. Finally, they check the network operator name and look
 * for the package "com.kt.wificm" among running and installed apps, and launch it. Each helper
 * works only from the Context it is given and keeps no state.
 */
package com.ixderia.geeview;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

public class settingRead {
	static final String CLASS_NAME = "settingRead.Class";
	
	/**
	 * Tri-state result of isPoorNetworkAvoidanceEnabled; the raw setting value is returned as is,
	 * so other integers are possible.
	 */
	public static final int SETTING_UNKNOWN = -1;
    public static final int SETTING_DISABLED = 0;
    public static final int SETTING_ENABLED = 1;
    
    final static  String olleh_name = "olleh";
    final static  String olleh_wifi_package_name = "com.kt.wificm";
	
	/**
	 * API 17 and later read Settings.Global, API 15 and 16 read Settings.Secure, and older
	 * versions or a missing setting give SETTING_UNKNOWN.
	 */
	public static int isPoorNetworkAvoidanceEnabled(Context context) {
		ContentResolver resolver = context.getContentResolver();
		try { 
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				return Settings.Global.getInt(resolver, "wifi_watchdog_poor_network_test_enabled");
			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				return Settings.Secure.getInt(resolver, "wifi_watchdog_poor_network_test_enabled");
			} 
			return SETTING_UNKNOWN;

		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return SETTING_UNKNOWN;
	}
	
	/**
	 * MATCH_DEFAULT_ONLY counts only activities that accept implicit intents with the default
	 * category.
	 */
	public static boolean activityExists(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
     }
	
	
	/**
	 * The check prevents an ActivityNotFoundException on devices that have no advanced Wi-Fi
	 * screen.
	 */
	public static void showAdvancedWifiIfAvailable(Context context) {
		Intent advWifiIntent = new Intent(Settings.ACTION_WIFI_IP_SETTINGS);
        if(activityExists(context, advWifiIntent))
            context.startActivity(advWifiIntent);
	}
	
	/**
	 * Returns null when the package is not installed or no PackageManager is available.
	 */
	private static Resources getExternalResources(Context context, String packageName) {
		Resources resources = null;
		
		PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			try {
				resources = packageManager.getResourcesForApplication(packageName);
			} catch (PackageManager.NameNotFoundException e) {
				resources = null;
			}
		}
		return resources;
	}
	
	/**
	 * getIdentifier returns 0 when no resource matches, so 0 means not found.
	 */
	private static int getExternalIdentifier(Context context, String packageName, String name, String defType) {
		int identifier = 0;
		
		Resources resources = getExternalResources(context, packageName);
		if (resources != null) {
			identifier = resources.getIdentifier(name, defType, packageName);
		}
		
		return identifier;
	}
	
	/**
	 * Falls back to defaultValue when the package or the named string is missing.
	 */
	public static String getExternalString(Context context, String packageName, String name, String defaultValue) {
		String value = defaultValue;
		
		int identifier = getExternalIdentifier(context, packageName, name, "string");
		if (identifier != 0) {
			Resources resources = getExternalResources(context, packageName);
			value = resources.getString(identifier);
		};
		
		return value;
	}
	
	/**
	 * Case-sensitive substring match on the operator name.
	 */
	public static boolean check_KT(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telManager.getNetworkOperatorName();
		
		if(operator.contains(olleh_name)) return true;
		else
			return false;
	}
	
	/**
	 * Matches the process name exactly against the package name.
	 */
	public static boolean check_OllehWifi(Context context){
		LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " );
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
	    for(ActivityManager.RunningAppProcessInfo proc:procList)
	    {
	    	if(proc.processName.equals(olleh_wifi_package_name)) { 
	    		LOGS.d(CLASS_NAME, "[" +  new Throwable().getStackTrace()[0].getLineNumber() + "] " + proc.processName);
	    		return true;
	    	}
	    }
	
		return false;
	}
	
	/**
	 * Searches all installed applications, not only running ones.
	 */
	public static boolean find_olleh_wifi(Context context){
		List<ApplicationInfo> packages;
	    PackageManager pm;
	    pm = context.getPackageManager();
	    packages = pm.getInstalledApplications(0); 
	    for(ApplicationInfo appInfo : packages) {
	    	if(appInfo.processName.equals(olleh_wifi_package_name)) return true;
	    }
		return false;
	}
	
	/**
	 * Any failure to launch is caught and swallowed.
	 */
	public static void run_olleh_wifi(Context context){
		Intent intent=context.getPackageManager().getLaunchIntentForPackage(olleh_wifi_package_name);
    	try{
    		context.startActivity(intent);	
    	}catch(ActivityNotFoundException e){
    		e.printStackTrace();
    	}catch(Exception e){
    		
    	}

	}

}
