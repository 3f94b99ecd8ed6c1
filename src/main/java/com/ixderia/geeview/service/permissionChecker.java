/*
 * Asks PackageManager whether the app's own package holds each of a fixed set of eleven
 * permissions. Each one is logged as an error when missing or as info when granted. The result is
 * true only when the ten permissions other than WRITE_SETTINGS are all granted. The class keeps no
 * state, and its single static method can be called with any Context.
 */
package com.ixderia.geeview.service;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixderia.geeview.LOGS;

public class permissionChecker {

    /**
     * Used as the log tag for every line this class writes.
     */
    static final String CLASS_NAME = "permissionChecker";

    /**
     * Every check runs even after one fails, so a single call logs the full set of missing
     * permissions. For example, if only READ_PHONE_STATE is denied, the call writes one error line
     * and ten info lines and returns false. It only queries grants and never prompts the user.
     */
    public static boolean permissioCheck(Context context) {
        PackageManager pm = context.getPackageManager();
        // Starts true and is only ever set to false, so any one failed check decides the result.
        boolean checker = true;

        // A missing WRITE_SETTINGS is logged but does not clear checker. If it is the only denied
        // permission, the method still returns true.
        if(pm.checkPermission("android.permission.WRITE_SETTINGS", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            LOGS.e(CLASS_NAME, "Need to permission WRITE_SETTINGS");

        } else {
            LOGS.i(CLASS_NAME, "Get permission WRITE_SETTINGS");
        }

        if (pm.checkPermission("android.permission.INTERNET", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            LOGS.e(CLASS_NAME, "Need to permission INTERNET");
            checker = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission INTERNET");
        }

        if (pm.checkPermission("android.permission.CHANGE_WIFI_STATE", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            LOGS.e(CLASS_NAME, "Need to permission CHANGE_WIFI_STATE");
            checker = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission CHANGE_WIFI_STATE");
        }

        if (pm.checkPermission("android.permission.ACCESS_WIFI_STATE", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            LOGS.e(CLASS_NAME, "Need to permission ACCESS_WIFI_STATE");
            checker = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission ACCESS_WIFI_STATE");
        }

        if(pm.checkPermission("android.permission.WAKE_LOCK", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            LOGS.e(CLASS_NAME, "Need to permission WAKE_LOCK");
            checker = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission WAKE_LOCK");
        }

        if (pm.checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            LOGS.e(CLASS_NAME, "Need to permission ACCESS_NETWORK_STATE");
            checker = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission ACCESS_NETWORK_STATE");
        }

        if (pm.checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            LOGS.e(CLASS_NAME, "Need to permission READ_PHONE_STATE");
            checker = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission READ_PHONE_STATE");
        }

        if (pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            LOGS.e(CLASS_NAME, "Need to permission WRITE_EXTERNAL_STORAGE");
            checker = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission WRITE_EXTERNAL_STORAGE");
        }

        if (pm.checkPermission("android.permission.RECEIVE_BOOT_COMPLETED", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            LOGS.e(CLASS_NAME, "Need to permission RECEIVE_BOOT_COMPLETED");
            checker = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission RECEIVE_BOOT_COMPLETED");
        }

        // The coarse and fine location permissions are checked separately, and either one missing
        // makes the result false.
        if (pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            LOGS.e(CLASS_NAME, "Need to permission ACCESS_COARSE_LOCATION");
            checker = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission ACCESS_COARSE_LOCATION");
        }

        if (pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            LOGS.e(CLASS_NAME, "Need to permission ACCESS_FINE_LOCATION");
            checker = false;
        } else {
            LOGS.i(CLASS_NAME, "Get permission ACCESS_FINE_LOCATION");
        }

        return checker;
    }

}
