package com.galteria.data.object.bluetooth_status;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the stored BluetoothStatus once registered: every change is passed to statusUpdate, and
 * when the platform's link becomes connected (status 3) or stops being connected,
 * connectionStatusUpdate gets CONNECTED or DISCONNECTED. Callbacks run on the given handler.
 */
public abstract class BluetoothNotificationObserver extends ContentObserver {

    /** The side of the Bluetooth link whose state is read. */
    public enum Platform {
        PHONE
    }

    public enum ConnectionStatusChange {
        CONNECTED,
        DISCONNECTED
    }

    private final ContentResolver contentResolver;
    private final Platform platform;
    private boolean connected;

    public BluetoothNotificationObserver(ContentResolver contentResolver, Handler handler, Platform platform) {
        super(handler);
        this.contentResolver = contentResolver;
        this.platform = platform;
    }

    public abstract void statusUpdate(BluetoothStatus status);

    public abstract void connectionStatusUpdate(ConnectionStatusChange change);

    /** Starts watching; changes are reported relative to the state stored now. */
    public void register() {
        connected = BluetoothStatus.isBluetoothConnected(contentResolver, platform);
        contentResolver.registerContentObserver(new BluetoothStatus().tableUri(), true, this);
    }

    public void unregister() {
        contentResolver.unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        BluetoothStatus status = BluetoothStatus.bluetoothStatus(contentResolver);
        statusUpdate(status);
        boolean nowConnected = status.isConnected();
        if (nowConnected != connected) {
            connected = nowConnected;
            connectionStatusUpdate(nowConnected ? ConnectionStatusChange.CONNECTED : ConnectionStatusChange.DISCONNECTED);
        }
    }
}
