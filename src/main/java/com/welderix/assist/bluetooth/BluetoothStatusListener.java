/*
 * Callback for Bluetooth connection state changes, with device name and address.
 */
package com.welderix.assist.bluetooth;

public interface BluetoothStatusListener {
	public void connectionStateChanged(int state, String deviceName, String deviceAddr);
}
