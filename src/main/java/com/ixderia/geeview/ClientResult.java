/*
 * Holds one network client's IP address, hardware address, device string and reachability flag,
 * each readable and replaceable through its own getter and setter.
 */
package com.ixderia.geeview;

public class ClientResult {

    private String IpAddr;
    private String HWAddr;
    private String Device;
    private boolean isReachable;


    /**
     * The reachability flag goes through setReachable, so it is stored the same way at
     * construction as in later updates.
     */
    public ClientResult(String ipAddr, String HWAddr, String Device, boolean isreable) {
        this.IpAddr = ipAddr;
        this.HWAddr = HWAddr;
        this.Device = Device;
        setReachable(isreable);
    }

    public String getIpAddr() {
        return IpAddr;
    }
    public void setIpAddr(String newIp) {
        this.IpAddr = newIp;
    }


    public String getHWAddr() {
        return HWAddr;
    }
    public void setHWAddr(String newMac) {
        this.HWAddr = newMac;
    }


    public String getDevice() {
        return Device;
    }
    public void setDevice(String newDev) {
        this.Device = newDev;
    }

    public void setReachable(boolean reachable) {
        this.isReachable = reachable;
    }

    public boolean isReachable() {
        return this.isReachable;
    }

}
