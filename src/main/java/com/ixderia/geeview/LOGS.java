/*
 * Passes tag and message to android.util.Log at five levels, each writing only while one shared
 * static flag is set. isDebuggable sets that flag from the app's debuggable flag.
 */
package com.ixderia.geeview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class LOGS {
    /**
     * Starts true, so messages sent before isDebuggable runs are still written.
     */
    private static boolean mIsEnabled = true;
 
    /**
     * Returns nothing and stores the result in mIsEnabled for later calls.
     */
    public static void isDebuggable(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        boolean debuggable = false;
 
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            /* ignore */
        }
 
        // If the package lookup fails, debuggable stays false and logging is turned off.
        mIsEnabled = debuggable;
    }
 
    public static void d(String aTag, String aMsg) {
        if (mIsEnabled)
            Log.d(aTag, aMsg);
    }
 
    public static void i(String aTag, String aMsg) {
        if (mIsEnabled)
            Log.i(aTag, aMsg);
    }
 
    public static void w(String aTag, String aMsg) {
        if (mIsEnabled)
            Log.w(aTag, aMsg);
    }
 
    public static void e(String aTag, String aMsg) {
        if (mIsEnabled)
            Log.e(aTag, aMsg);
    }
 
    public static void v(String aTag, String aMsg) {
        if (mIsEnabled)
            Log.v(aTag, aMsg);
    }
}
