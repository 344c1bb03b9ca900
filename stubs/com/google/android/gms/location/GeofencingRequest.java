// Stand-in for Google Play services' GeofencingRequest (not on this machine): geofences to add and their initial trigger.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GeofencingRequest {

    public static final int INITIAL_TRIGGER_DWELL = 4;

    private final List<Geofence> mGeofences;

    private GeofencingRequest(List<Geofence> geofences) {
        mGeofences = Collections.unmodifiableList(geofences);
    }

    public List<Geofence> getGeofences() {
        return mGeofences;
    }

    public static final class Builder {
        private final List<Geofence> mGeofences = new ArrayList<>();

        /**
         * Ignored in this stub, unlike Play services, which applies the trigger when geofences are
         * added.
         */
        public Builder setInitialTrigger(int initialTrigger) {
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            mGeofences.addAll(geofences);
            return this;
        }

        public GeofencingRequest build() {
            return new GeofencingRequest(new ArrayList<>(mGeofences));
        }
    }
}
