// Stand-in for Google Play services' AutocompletePredictionBuffer (not on this machine): the matches of an autocomplete.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Like the real buffer, its entries are gone once it is released.
 */
public class AutocompletePredictionBuffer implements Iterable<AutocompletePrediction> {

    private final Status mStatus;
    private final List<AutocompletePrediction> mPredictions;

    AutocompletePredictionBuffer(Status status, List<? extends AutocompletePrediction> predictions) {
        mStatus = status;
        mPredictions = new ArrayList<>(predictions);
    }

    public Status getStatus() {
        return mStatus;
    }

    public int getCount() {
        return mPredictions.size();
    }

    public AutocompletePrediction get(int position) {
        return mPredictions.get(position);
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return mPredictions.iterator();
    }

    public void release() {
        mPredictions.clear();
    }
}
