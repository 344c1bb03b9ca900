// Stand-in for Google Play services' GeofencingEvent (not on this machine): a geofence transition read from an intent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the stand-in's extras: {@link #EXTRA_ERROR_CODE} (int, -1 or absent for none),
 * {@link #EXTRA_TRANSITION} (int, a Geofence.GEOFENCE_TRANSITION_* value) and
 * {@link #EXTRA_TRIGGERING_IDS} (String ArrayList of geofence request ids).
 */
public class GeofencingEvent {

    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    public static final String EXTRA_TRIGGERING_IDS = "com.google.android.gms.location.EXTRA_TRIGGERING_IDS";

    private final int mErrorCode;
    private final int mTransition;
    private final List<Geofence> mTriggeringGeofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        mErrorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        mTransition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        List<String> ids = intent.getStringArrayListExtra(EXTRA_TRIGGERING_IDS);
        if (ids != null) {
            for (String id : ids) {
                mTriggeringGeofences.add(new Geofence.Builder().setRequestId(id).build());
            }
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return mErrorCode != -1;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getGeofenceTransition() {
        return mTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return mTriggeringGeofences;
    }
}
