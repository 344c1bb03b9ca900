// Stand-in for Google Play services' ActivityRecognitionResult (not on this machine): a detection carried by an intent.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;

/**
 * Travels in an intent as the Serializable extra {@link #EXTRA_RESULT}.
 */
public class ActivityRecognitionResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String EXTRA_RESULT = "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT";

    private final DetectedActivity mMostProbableActivity;

    public ActivityRecognitionResult(DetectedActivity mostProbableActivity, long time,
                                     long elapsedRealtimeMillis) {
        mMostProbableActivity = mostProbableActivity;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.getSerializableExtra(EXTRA_RESULT) instanceof ActivityRecognitionResult;
    }

    /**
     * @return the result in the intent, or null if it has none.
     */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_RESULT) : null;
    }

    public DetectedActivity getMostProbableActivity() {
        return mMostProbableActivity;
    }
}
