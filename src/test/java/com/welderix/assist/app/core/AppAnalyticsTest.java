package com.welderix.assist.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.crashlytics.android.Crashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * Crash reports: an uncaught exception reaches the analytics tracker and Crashlytics, both
 * stand-ins, through the handlers that OlioApplication installs. The watch tracker's events are
 * seen in WatchLinkTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAnalyticsTest {

    @Test
    public void reportsACrashToAnalyticsAndCrashlytics() throws Exception {
        OlioApplication app = (OlioApplication) RuntimeEnvironment.getApplication();
        final IllegalStateException crash = new IllegalStateException("crash");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw crash;
            }
        });
        thread.start();
        thread.join();
        List<Map<String, String>> hits = app.getDefaultTracker().getHits();
        assertEquals("exception", hits.get(hits.size() - 1).get("&t"));
        assertEquals("1", hits.get(hits.size() - 1).get("&exf"));
        assertTrue(Crashlytics.getCrashes().contains(crash));
    }
}
