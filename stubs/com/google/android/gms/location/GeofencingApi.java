// Stand-in for Google Play services' GeofencingApi (not on this machine): keeps the geofences added.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Geofences are kept by request id (a later one with the same id replaces the earlier) with the
 * PendingIntent to send transitions to. No transitions are detected: a run sends that
 * PendingIntent itself, with the extras {@link GeofencingEvent} reads.
 */
public class GeofencingApi {

    private final Map<String, Geofence> mGeofences = new LinkedHashMap<>();
    private final Map<String, PendingIntent> mIntents = new LinkedHashMap<>();

    GeofencingApi() {
    }

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client,
            GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence geofence : request.getGeofences()) {
            mGeofences.put(geofence.getRequestId(), geofence);
            mIntents.put(geofence.getRequestId(), pendingIntent);
        }
        return new PendingResult<>(new Status(0));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client,
            List<String> geofenceRequestIds) {
        for (String requestId : geofenceRequestIds) {
            mGeofences.remove(requestId);
            mIntents.remove(requestId);
        }
        return new PendingResult<>(new Status(0));
    }

    /**
     * Stand-in only: the geofences kept, oldest first.
     */
    public synchronized List<Geofence> getGeofences() {
        return new ArrayList<>(mGeofences.values());
    }

    /**
     * Stand-in only: the PendingIntent that the geofence with this request id reports to, or null.
     */
    public synchronized PendingIntent getPendingIntent(String requestId) {
        return mIntents.get(requestId);
    }

    /**
     * Stand-in only: forgets every geofence (this API is one per process, so a test starts with none).
     */
    public synchronized void reset() {
        mGeofences.clear();
        mIntents.clear();
    }
}
