// Stand-in for Google Play services' ActivityRecognitionApi (not on this machine): keeps the update requests.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requests are kept by PendingIntent with their interval. No activity is detected: a run sends
 * that PendingIntent itself, with an {@link ActivityRecognitionResult} as its extra.
 */
public class ActivityRecognitionApi {

    private final Map<PendingIntent, Long> mRequests = new LinkedHashMap<>();

    ActivityRecognitionApi() {
    }

    public synchronized PendingResult<Status> requestActivityUpdates(GoogleApiClient client,
            long detectionIntervalMillis, PendingIntent callbackIntent) {
        mRequests.put(callbackIntent, detectionIntervalMillis);
        return new PendingResult<>(new Status(0));
    }

    public synchronized PendingResult<Status> removeActivityUpdates(GoogleApiClient client,
            PendingIntent callbackIntent) {
        mRequests.remove(callbackIntent);
        return new PendingResult<>(new Status(0));
    }

    /**
     * Stand-in only: the detection interval (ms) of each request, by its PendingIntent.
     */
    public synchronized Map<PendingIntent, Long> getRequests() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(mRequests));
    }

    /**
     * Stand-in only: forgets every request (this API is one per process, so a test starts with none).
     */
    public synchronized void reset() {
        mRequests.clear();
    }
}
