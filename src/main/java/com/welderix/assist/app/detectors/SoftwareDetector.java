/*
 * Sends each APK named in the packages array through the file system mocker on every update, using
 * the delegate given to the constructor. There are two at present. It runs hourly and on
 * reconnect, and only while shouldUpdate holds.
 */
package com.welderix.assist.app.detectors;

import android.content.Context;

import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.olios.detector.ManagedDetector;
import com.welderix.assist.app.detectors.olio.updates.FileSystemAPIMocker;

public class SoftwareDetector implements ManagedDetector {

    /**
     * These are APK file names, not package names; each is passed as-is to
     * sendSoftwareInDirectory, in array order.
     */
    static final String[] packages = new String[]{
            "BluetoothClient-debug.apk",
            "Experiments-debug.apk"
    };
    Context context = null;
    FileSystemAPIMocker mocker;

    public SoftwareDetector(Context context, BroadcastDelegate detectorDelegate) {
        this.context = context;
        this.mocker = new FileSystemAPIMocker(context, detectorDelegate);
    }

    @Override
    public void update() {
        for (String pkg : packages) {
            mocker.sendSoftwareInDirectory(pkg);
        }
    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public Long updateFrequency() {
        // 3600000 ms = 60 × 60 × 1000.
        return 3600000L; //1 hour
    }

    @Override
    public boolean updateOnReconnect() {
        return true;
    }

    @Override
    public boolean shouldUpdate() {
        return BluetoothStatus.bluetoothStatus(context.getContentResolver()).getBluetooth3ConnectionStatus() == 3;
    }

    @Override
    public void register() {

    }

    @Override
    public void unregister() {

    }
}
