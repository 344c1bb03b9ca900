// Stand-in for Google Play services' DetectedActivity (not on this machine): an activity type and its confidence.
package com.google.android.gms.location;

import java.io.Serializable;

public class DetectedActivity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int IN_VEHICLE = 0;
    public static final int ON_BICYCLE = 1;
    public static final int ON_FOOT = 2;
    public static final int STILL = 3;
    public static final int TILTING = 5;
    public static final int WALKING = 7;
    public static final int RUNNING = 8;

    private final int mType;
    private final int mConfidence;

    public DetectedActivity(int activityType, int confidence) {
        mType = activityType;
        mConfidence = confidence;
    }

    public int getType() {
        return mType;
    }

    /**
     * @return 0 to 100.
     */
    public int getConfidence() {
        return mConfidence;
    }
}
