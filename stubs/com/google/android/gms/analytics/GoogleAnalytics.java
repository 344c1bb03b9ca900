// Stand-in for Google Play services' analytics (not on this machine): hands out trackers that keep their hits.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

/**
 * One instance per process. Nothing is dispatched: each {@link Tracker} keeps the hits it is sent.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public void enableAutoActivityReports(Application application) {
    }

    /**
     * @param dispatchPeriodInSeconds unused: hits are never dispatched.
     */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
    }

    /**
     * @return a new tracker for the given tracking id ("&tid" of its hits).
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
