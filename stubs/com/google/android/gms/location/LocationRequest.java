// Stand-in for Google Play services' LocationRequest (not on this machine): how often and how finely to locate.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_LOW_POWER = 104;

    private long mInterval;
    private long mFastestInterval;
    private float mSmallestDisplacement;
    private int mPriority;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float smallestDisplacementMeters) {
        mSmallestDisplacement = smallestDisplacementMeters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    @Override
    public String toString() {
        return "LocationRequest{priority=" + mPriority + ", interval=" + mInterval
                + ", fastestInterval=" + mFastestInterval
                + ", smallestDisplacement=" + mSmallestDisplacement + "}";
    }
}
