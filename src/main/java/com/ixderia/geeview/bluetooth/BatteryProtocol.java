/*
 * Declares an empty interface in this package, with no constants or methods.
 */
package com.ixderia.geeview.bluetooth;

public interface BatteryProtocol {

}
