/*
 * Lazily shared holder of Wi-Fi helpers: getInstance creates one NetworkManager, and its methods
 * turn Wi-Fi on, start scans and report the API level and peer-to-peer support.
 */
package com.ixderia.geeview.network;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

public class NetworkManager {
    /**
     * volatile makes the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile NetworkManager uniqueInstance = null;
    public boolean support_wifip2p = false;
    public boolean os_version =  os_versionCheck();

    public NetworkManager()
    {

        this.os_version =  os_versionCheck();
    }
    /**
     * The lock is taken on the WifiApManager class object, not on NetworkManager.
     */
    public static NetworkManager getInstance(){
        if(uniqueInstance == null){
            synchronized (WifiApManager.class){
                if(uniqueInstance == null){
                    uniqueInstance = new NetworkManager();
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * Turns Wi-Fi on first if it is off, then asks for a scan.
     */
    public void ap_scan(Context mainAC)
    {
        WifiManager wifi;
        wifi = (WifiManager)mainAC.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(!wifi.isWifiEnabled())
        {
            wifi.setWifiEnabled(true);
        }

        wifi.startScan();
    }

    public void ap_enable(Context mainAC)
    {
        WifiManager wifi;
        wifi = (WifiManager)mainAC.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(!wifi.isWifiEnabled())
        {
            wifi.setWifiEnabled(true);
        }

    }

    /**
     * True on API level 15 or higher.
     */
    public boolean os_versionCheck()
    {
        return Build.VERSION.SDK_INT > 14;
    }

    /**
     * Returns support_wifip2p as 1 or 0.
     */
    public int get_usep2pInt()
    {
        if(support_wifip2p)
            return 1;

        return 0;
    }
}
