/*
 * Starts the app's services when the Bluetooth device whose address matches the user's unit id
 * connects. Broadcasts with no device, or from any other device, return before the action is
 * examined. A connection-state change starts services only on a move from disconnected or
 * connecting to connected, while an ACL connection starts them directly.
 */
package com.welderix.assist.app.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galteria.util.ALog;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.core.Utils;

/**
 * Receiver that starts the services when our paired Olio connects over Bluetooth.
 */
public class BluetoothBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive (Context context, Intent intent)
    {
        String action = intent.getAction();

        ALog.d("BluetoothBroadcastReceiver.onReceive: %s", action);

        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // The unit id is read from the UserManager singleton on every broadcast, and a null
        // address is rejected before the comparison.
        if ((device == null) || (device.getAddress() == null)
                || (!device.getAddress().equals(UserManager.getInstance().getUnitId())))
        {
            return;
        }

        ALog.d("BT connected to our paired Olio (%s)", device.getAddress());

        if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action))
        {
            // -1 is the fallback for an absent extra and matches none of the adapter states, so
            // such an intent starts nothing.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
            int prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, -1);
            ALog.d("Connection state changed: from %d to %d", prevState, state);

            // Only on a transition into the connected state
            if (((prevState == BluetoothAdapter.STATE_DISCONNECTED) || (prevState == BluetoothAdapter.STATE_CONNECTING))
                    && (state == BluetoothAdapter.STATE_CONNECTED))
            {
                Utils.startServices(context, false);
            }
        }
        else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
        {
            ALog.d("ACL connection established");
            // Runs on every ACL connection from the matching device, with no check of the earlier
            // state.
            Utils.startServices(context, false);
        }
    }

} // end BluetoothBroadcastReceiver
