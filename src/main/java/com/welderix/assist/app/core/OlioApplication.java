package com.welderix.assist.app.core;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galteria.util.ALog;
import com.welderix.assist.BuildConfig;
import com.welderix.assist.R;
import com.welderix.assist.app.api.UserManager;
import com.squareup.otto.Bus;

import io.fabric.sdk.android.Fabric;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class OlioApplication extends Application {

    /**
     * The instance is set on construction, so getApplication returns it before onCreate runs. The
     * static null initializer runs at class load, before this point, and does not reset it.
     */
    public OlioApplication() {
        super();
        sInstance = this;
    }

    /**
     * Application singleton, for accessing a global application preferences, for example
     */
    private static OlioApplication sInstance = null;

    /**
     * {@link com.squareup.otto.Bus} instance variable
     */
    private Bus mBus;

    private Tracker mTracker = null;
    private Tracker mWatchTracker = null;

    /**
     * Override onCreate method in order to:
     * 1. Change the default font,
     * 2. Create {@link com.squareup.otto.Bus} instance and
     * 3. Install the analytics exception handler.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Set the appropriate logging level for the library.
        ALog.setTag("Olio Assist");
        ALog.setLevel(BuildConfig.LOG_LEVEL);

      // Crashlytics is started before the analytics exception reporter below. That reporter wraps
      // whatever default handler is in place by then and passes crashes on to it, so both see
      // them.
      Fabric.with(this, new Crashlytics());

        // Register application as notification bus
        mBus = new Bus();
        mBus.register(this);

        // Adding fallback font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Gotham-Medium.ttc")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Custom Exception Handler
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                getDefaultTracker(),                      // Currently used Tracker.
                Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception
                // handler.
                this);                                       // Context of the application.

        // Make myHandler the new default uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);

        // Track App Start using Custom Tracker
        reportWatchTracking("appStarted", UserManager.getInstance().getEmailForAnalytics(), 0);
    }

    /**
     * @return OlioApplication the instance of application
     */
    @NonNull
    public static OlioApplication getApplication() {
        return sInstance;
    }

    /**
     * @return returns {@link com.squareup.otto.Bus} instance
     */
    @NonNull
    public Bus getBus() {
        return mBus;
    }

    /**
     * @return default shared preferences
     */
    @NonNull
    public SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Gets the default tracker for the app. This tracker is used for the
     * in app tracking.
     */
    synchronized public Tracker getDefaultTracker() {
        // Created lazily once. The method is synchronized so concurrent callers share one tracker.
        // Hits are dispatched every 30 seconds.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.enableAutoActivityReports(this);
            analytics.setLocalDispatchPeriod(30);
            mTracker = analytics.newTracker("UA-00000000-2");
        }
        return mTracker;
    }

    /**
     * Gets the tracker for the watch. This tracker is used for tracking
     * watch related information.
     */
    synchronized public Tracker getWatchTracker() {
        if (mWatchTracker == null) {
            // Makes sure the shared analytics instance is configured, with activity reports and
            // dispatch period, before the watch tracker is created.
            getDefaultTracker();
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mWatchTracker = analytics.newTracker("UA-00000000-4");
        }
        return mWatchTracker;
    }

    /**
     * This method logs user actions.
     *
     * @param action A string that describes the action.
     * @param label  A string that labels the event.
     * @param value  A value that provides additional information for the event.
     */
    public void reportUserAction(String action, String label, int value) {
        Tracker tracker = getDefaultTracker();
        if (tracker != null)
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("User Interaction")
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
    }

    /**
     * This method provides tracking related to the watch. The unit id of the watch is used
     * as the event category.
     *
     * @param action    A string that describes the action.
     * @param parameter A string that describes the parameter
     * @param value     Unused.
     */
    public void reportWatchTracking(String action, String parameter, int value) {
        Tracker watchTracker = getWatchTracker();
        String id = UserManager.getInstance().getUnitId();

        // Events are dropped until a unit id is known, since that id is the category. The value
        // argument is never sent. This also drops the app-start event sent from onCreate while no
        // unit id is stored.
        if (id == null || id.length() < 1 || watchTracker == null)
            return;
        watchTracker.send(new HitBuilders.EventBuilder()
                .setCategory(id)
                .setAction(action)
                .setLabel(parameter)
                .build());
    }
}
