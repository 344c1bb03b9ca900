/*
 * Requests a notification resync by broadcasting a fixed intent on each update. updateFrequency
 * returns null and shouldUpdate returns false, so the only trigger it declares is a reconnect,
 * through updateOnReconnect.
 */
package com.welderix.assist.app.detectors;

import android.content.Context;
import android.content.Intent;

import com.galteria.olios.detector.ManagedDetector;

public class NotificationDetector implements ManagedDetector {

    private Context mContext;

    public NotificationDetector(Context context) {
        mContext = context;
    }

    @Override
    public void update() {
        // Implicit broadcast with no extras; any receiver registered for this action carries out
        // the sync.
        Intent syncIntent = new Intent("com.galteria.notification_detectors.notification_detector.sync_sbn");
        mContext.sendBroadcast(syncIntent);
    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public Long updateFrequency() {
        return null;
    }

    @Override
    public boolean updateOnReconnect() {
        return true;
    }

    @Override
    public boolean shouldUpdate() {
        return false;
    }

    @Override
    public void register() {

    }

    @Override
    public void unregister() {

    }
}
