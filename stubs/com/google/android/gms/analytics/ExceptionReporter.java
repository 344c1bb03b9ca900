// Stand-in for Google Play services' analytics ExceptionReporter (not on this machine): sends crashes to a tracker.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends an uncaught exception to the tracker as a fatal exception hit ("&t" = "exception",
 * "&exd" description, "&exf" = "1"), then passes it on to the handler it wraps.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker mTracker;
    private final Thread.UncaughtExceptionHandler mOriginalHandler;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler,
                             Context context) {
        mTracker = tracker;
        mOriginalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "exception");
        hit.put("&exd", throwable.getClass().getSimpleName() + " (@" + thread.getName() + ")");
        hit.put("&exf", "1");
        mTracker.send(hit);
        if (mOriginalHandler != null) {
            mOriginalHandler.uncaughtException(thread, throwable);
        }
    }
}
