/*
 * A started, non-bindable Service that listens for broadcasts carrying a WebAction and runs each
 * one through WebApi.takeAction, logging only success or failure. The receiver is registered in
 * onCreate and removed in onDestroy. The deferred manager it depends on is created in
 * onStartCommand.
 */
package com.welderix.assist.app.detectors.web;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.galteria.communication.actions.WebAction;
import com.galteria.util.ALog;
import com.welderix.assist.app.detectors.status_bar_detectors.NotificationHandlerService;
import com.welderix.assist.app.detectors.web.api.WebApi;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.android.AndroidDeferredManager;

/**
 * A service that listens for broadcast web actions and performs them.
 */
public class WebActionListener extends Service {

    /**
     * Extra key under which senders put the serialized WebAction.
     */
    public static final String NOTIFICATION_ACTION_EXTRA = "NOTIFICATION_EXTRA";
    /**
     * Broadcast action senders must use to reach the receiver.
     */
    public static final String WEB_ACTION_LISTENER_INTENT_FILTER = "com.welderix.WebActionListener";

    AndroidDeferredManager androidDeferredManager;

    WebServiceReceiver webServiceReceiver = new WebServiceReceiver();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command replaces the manager that the receiver uses for every later
        // broadcast.
        this.androidDeferredManager = new AndroidDeferredManager();
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, which creates the manager again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WEB_ACTION_LISTENER_INTENT_FILTER);
        // Only senders holding NotificationHandlerService.BROADCAST_PERMISSION can deliver to this
        // receiver.
        registerReceiver(webServiceReceiver, intentFilter, NotificationHandlerService.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(webServiceReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    class WebServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cast assumes the extra is a WebAction.
            WebAction webAction = (WebAction)intent.getSerializableExtra(NOTIFICATION_ACTION_EXTRA);
            // Both callbacks only log, so the sender gets no result back.
            androidDeferredManager.when(WebApi.takeAction(webAction, getBaseContext())).done(new DoneCallback() {
                @Override
                public void onDone(Object result) {
                    ALog.v("Successfully sent web request");
                }
            }).fail(new FailCallback() {
                @Override
                public void onFail(Object result) {
                    ALog.v("Web Request Failed");
                }
            });
        }
    }
}
