/*
 * Runs a periodic firmware check for the paired watch by handing the work to the shared
 * FirmwareUpdateHelper. The constructor prepares that helper, and each update() call asks it to
 * fetch the unit's firmware details. shouldUpdate() allows a check only when the Bluetooth status
 * read from the content resolver reports connection status 3.
 */
package com.welderix.assist.app.detectors.firmware;

import android.content.Context;

import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.olios.detector.ManagedDetector;
import com.galteria.util.ALog;
import com.welderix.assist.app.detectors.BroadcastDelegate;
import com.welderix.assist.app.detectors.olio.updates.FileSystemAPIMocker;

public class FirmwareDetector implements ManagedDetector {

    FileSystemAPIMocker mocker;
    Context context;

    public FirmwareDetector(Context context, BroadcastDelegate delegate) {
        this.context = context;
        mocker = new FileSystemAPIMocker(context, delegate);
        // The helper must be initialized before update() runs, because getFirmwareUpdate() logs an
        // error and returns when it has no context.
        FirmwareUpdateHelper.getInstance().initialize(context);
    }

    @Override
    public void update() {
        ALog.d("FirmwareDetector checking for update...");
        FirmwareUpdateHelper.getInstance().getFirmwareUpdate();
    }

    @Override
    public void onDisconnect() {
        // do nothing
    }

    @Override
    public Long updateFrequency() {
        return 60L * 60L * 1000L; // one hour in ms
    }

    @Override
    public boolean updateOnReconnect() {
        return true;
    }

    @Override
    public boolean shouldUpdate() {
        // The status is read again on each call, so the gate follows the current connection state.
        boolean shouldUpdate = BluetoothStatus.bluetoothStatus(context.getContentResolver()).getBluetooth3ConnectionStatus() == 3;
        ALog.d("FirmwareDetector: shouldUpdate = %s", shouldUpdate ? "true" : "false");
        return shouldUpdate;
    }

    @Override
    public void register() {
        // do nothing
    }

    @Override
    public void unregister() {
        // do nothing
    }
}
