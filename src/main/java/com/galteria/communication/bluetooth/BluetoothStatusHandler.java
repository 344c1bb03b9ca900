package com.galteria.communication.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.util.ALog;

/**
 * Brings the events of the connection's threads onto the main thread. A state change is written
 * to the BluetoothStatus record (connection state, radio state, and the device once connected),
 * which the detectors and screens watch, and then told to the listener; bytes read and written go
 * straight to the listener.
 */
public class BluetoothStatusHandler extends Handler {

    static final int MESSAGE_STATE_CHANGE = 1;
    static final int MESSAGE_READ = 2;
    static final int MESSAGE_WRITE = 3;

    private final BluetoothMessageListener listener;
    private final Context context;

    public BluetoothStatusHandler(BluetoothMessageListener listener, Context context) {
        super(Looper.getMainLooper());
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_STATE_CHANGE:
                ALog.d("Bluetooth connection state %d", msg.arg1);
                saveStatus(msg.arg1, (BluetoothDevice) msg.obj);
                listener.connectionChanged(msg.arg1);
                break;
            case MESSAGE_READ:
                listener.readBytes((byte[]) msg.obj);
                break;
            case MESSAGE_WRITE:
                listener.wroteBytes((byte[]) msg.obj);
                break;
        }
    }

    private void saveStatus(int state, BluetoothDevice device) {
        BluetoothStatus status = BluetoothStatus.bluetoothStatus(context.getContentResolver());
        status.setBluetooth3ConnectionStatus(state);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            status.setRadioStatus(adapter.getState());
        }
        if (device != null) {
            status.setConnectionAddress(device.getAddress());
            status.setConnectedDeviceName(device.getName());
        }
        status.save(context.getContentResolver());
    }
}
