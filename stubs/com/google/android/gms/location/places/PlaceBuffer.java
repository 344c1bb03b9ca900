// Stand-in for Google Play services' PlaceBuffer (not on this machine): the places a lookup found.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Like the real buffer, its entries are gone once it is released.
 */
public class PlaceBuffer {

    private final Status mStatus;
    private final List<Place> mPlaces;

    PlaceBuffer(Status status, List<? extends Place> places) {
        mStatus = status;
        mPlaces = new ArrayList<>(places);
    }

    public Status getStatus() {
        return mStatus;
    }

    public int getCount() {
        return mPlaces.size();
    }

    public Place get(int position) {
        return mPlaces.get(position);
    }

    public void release() {
        mPlaces.clear();
    }
}
