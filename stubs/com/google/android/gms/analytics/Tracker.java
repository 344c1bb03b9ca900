// Stand-in for Google Play services' analytics Tracker (not on this machine): keeps the hits it is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each hit sent is kept as a map of Measurement Protocol parameters: the tracker's own
 * ("&tid", and "&cd" once a screen name is set) merged with the hit's (see {@link HitBuilders}).
 */
public class Tracker {

    private final Map<String, String> mParams = new HashMap<>();
    private final List<Map<String, String>> mHits = new ArrayList<>();

    Tracker(String trackingId) {
        mParams.put("&tid", trackingId);
    }

    public synchronized void setScreenName(String screenName) {
        mParams.put("&cd", screenName);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(mParams);
        hit.putAll(params);
        mHits.add(hit);
    }

    /**
     * Stand-in only: the hits sent so far, oldest first.
     */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<>(mHits));
    }
}
