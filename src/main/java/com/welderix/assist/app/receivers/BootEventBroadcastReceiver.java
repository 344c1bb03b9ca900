/*
 * Starts the app's services, passing false, on any broadcast it receives, without checking the
 * action.
 */
package com.welderix.assist.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galteria.util.ALog;
import com.welderix.assist.app.core.Utils;

public class BootEventBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ALog.d("BootEventBroadcastReceiver.onReceive");

        // Start the services
        Utils.startServices(context, false);

    } // end onReceive

} // end BootEventBroadcastReceiver
