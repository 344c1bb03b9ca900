package com.galteria.communication.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.preference.PreferenceManager;

import com.galteria.util.ALog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The RFCOMM link to the watch. The phone is the client: {@link #start()} connects to the serial
 * port service of the paired watch (the unit id the app keeps in its default preferences, which is
 * the watch's Bluetooth address) on a thread of its own, which then reads the link and hands what
 * arrives to the handler in pieces as they come. {@link #write(byte[])} sends on the caller's
 * thread. State changes go to the handler as well: 0 not connected, 1 connecting, 3 connected.
 */
public class BluetoothConnection {

    /** The serial port profile service that the watch offers. */
    public static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** Default preference that holds the paired watch's address. */
    private static final String PREF_UNIT_ID = "unit_id";

    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 3;

    private static final int READ_BUFFER_SIZE = 1024;

    private final Context context;
    private final BluetoothStatusHandler handler;
    private final Object writeLock = new Object();

    private int state = STATE_NONE;
    private ConnectionThread connectionThread;

    public BluetoothConnection(Context context, BluetoothStatusHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Drops the current link, if any, and connects to the paired watch. Without Bluetooth or a
     * paired watch the connection stays not connected.
     */
    public synchronized void start() {
        cancelConnection();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String address = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_UNIT_ID, "");
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            ALog.d("No Bluetooth or no paired watch, not connecting");
            setState(STATE_NONE, null);
            return;
        }

        BluetoothDevice device = adapter.getRemoteDevice(address);
        connectionThread = new ConnectionThread(device);
        setState(STATE_CONNECTING, device);
        connectionThread.start();
    }

    /** Closes the link. */
    public synchronized void stop() {
        cancelConnection();
        setState(STATE_NONE, null);
    }

    /** Sends the bytes if connected; otherwise they are dropped. */
    public void write(byte[] bytes) {
        ConnectionThread thread;
        synchronized (this) {
            thread = state == STATE_CONNECTED ? connectionThread : null;
        }
        if (thread == null) {
            ALog.w("Not connected, dropping %d bytes", bytes.length);
            return;
        }
        thread.write(bytes);
    }

    public synchronized int getState() {
        return state;
    }

    private void cancelConnection() {
        if (connectionThread != null) {
            connectionThread.cancel();
            connectionThread = null;
        }
    }

    /** Records the state and tells the handler when it changed. */
    private synchronized void setState(int newState, BluetoothDevice device) {
        if (state != newState) {
            state = newState;
            handler.obtainMessage(BluetoothStatusHandler.MESSAGE_STATE_CHANGE, newState, -1, device).sendToTarget();
        }
    }

    private synchronized void connected(ConnectionThread thread) {
        if (connectionThread == thread) {
            setState(STATE_CONNECTED, thread.device);
        }
    }

    private synchronized void connectionEnded(ConnectionThread thread) {
        if (connectionThread == thread) {
            connectionThread = null;
            setState(STATE_NONE, null);
        }
    }

    /** Connects one socket, then reads it until it fails or is cancelled. */
    private class ConnectionThread extends Thread {

        private final BluetoothDevice device;
        private volatile boolean cancelled;
        private volatile BluetoothSocket socket;
        private volatile OutputStream outputStream;

        ConnectionThread(BluetoothDevice device) {
            super("BluetoothConnection");
            this.device = device;
        }

        @Override
        public void run() {
            InputStream inputStream;
            try {
                socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                socket.connect();
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                ALog.d("Unable to connect to %s: %s", device.getAddress(), e.getMessage());
                close();
                connectionEnded(this);
                return;
            }
            if (cancelled) {
                close();
                return;
            }
            connected(this);

            byte[] buffer = new byte[READ_BUFFER_SIZE];
            try {
                int length;
                while (!cancelled && (length = inputStream.read(buffer)) != -1) {
                    if (length > 0) {
                        handler.obtainMessage(BluetoothStatusHandler.MESSAGE_READ, length, -1,
                                Arrays.copyOf(buffer, length)).sendToTarget();
                    }
                }
            } catch (IOException e) {
                if (!cancelled) {
                    ALog.d("Connection lost: %s", e.getMessage());
                }
            }
            close();
            connectionEnded(this);
        }

        void write(byte[] bytes) {
            synchronized (writeLock) {
                try {
                    outputStream.write(bytes);
                    outputStream.flush();
                    handler.obtainMessage(BluetoothStatusHandler.MESSAGE_WRITE, bytes.length, -1, bytes).sendToTarget();
                } catch (IOException e) {
                    ALog.e("Unable to write %d bytes, closing the connection", bytes.length, e);
                    cancel();
                }
            }
        }

        void cancel() {
            cancelled = true;
            close();
            interrupt();
        }

        private void close() {
            BluetoothSocket current = socket;
            if (current != null) {
                try {
                    current.close();
                } catch (IOException e) {
                    ALog.e("Unable to close the socket", e);
                }
            }
        }
    }
}
