// Stand-in for Google Play services' LocationRequest (not on this machine): how often and how finely to locate.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_LOW_POWER = 104;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float smallestDisplacementMeters) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
