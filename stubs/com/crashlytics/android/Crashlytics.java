// Stand-in for Crashlytics (crash reporting service, not to be had here): keeps the crashes it sees, reports nothing.
package com.crashlytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.fabric.sdk.android.Kit;

/**
 * Once started by Fabric it handles uncaught exceptions: each crash is kept, then passed on to the
 * handler that was in place before.
 */
public class Crashlytics extends Kit {

    private static final List<Throwable> sCrashes = Collections.synchronizedList(new ArrayList<Throwable>());

    @Override
    protected void start(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                sCrashes.add(throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /**
     * Stand-in only: the crashes seen so far, oldest first.
     */
    public static List<Throwable> getCrashes() {
        synchronized (sCrashes) {
            return new ArrayList<>(sCrashes);
        }
    }
}
