/*
 * Sends each settings file named in the settings array through the file system mocker on every
 * update, using the delegate passed to the constructor. There is one JSON file at present. It runs
 * hourly and on reconnect, and only while shouldUpdate holds.
 */
package com.welderix.assist.app.detectors;

import android.content.Context;

import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.olios.detector.ManagedDetector;
import com.welderix.assist.app.detectors.olio.updates.FileSystemAPIMocker;

public class SettingsJsonDetector implements ManagedDetector {

    /**
     * Names are passed as-is to sendSettingInDirectory in array order, so adding a name here is
     * enough to have that file sent on the next update.
     */
    static final String[] settings = new String[]{
            "android-notification-to-stream-item-mapper-settings.json"
    };

    FileSystemAPIMocker mocker;
    Context context;

    public SettingsJsonDetector(Context context, BroadcastDelegate delegate) {
        mocker = new FileSystemAPIMocker(context, delegate);
        this.context = context;
    }

    @Override
    public void update() {
        for (String setting : settings) {
            mocker.sendSettingInDirectory(setting);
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
