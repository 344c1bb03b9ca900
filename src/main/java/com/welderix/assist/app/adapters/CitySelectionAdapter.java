/*
 * Supplies city suggestions for an autocomplete field, fetched from a time-zone web API as the
 * user types. getFilter builds a Filter whose worker thread calls TimeZoneApi.autocomplete and
 * reconciles the predictions into a copy of the current results. publishResults then moves them
 * into mResultList on the UI thread, and getCount and getItem read that list. The enabled state of
 * every row follows the single flag set by setAllEnabled.
 */
package com.welderix.assist.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.galteria.util.ALog;
import com.welderix.assist.R;
import com.welderix.assist.app.api.TimeZoneApi;
import com.welderix.assist.app.api.TimeZoneService;

import java.util.ArrayList;

public class CitySelectionAdapter extends ArrayAdapter<CitySelectionAdapter.PlaceAutocomplete> implements Filterable {

    /**
     * Starts false, so rows cannot be selected until setAllEnabled(true) is called; isEnabled
     * ignores the position.
     */
    private boolean mEnabled;
    /**
     * Changed only by publishResults, on the UI thread.
     */
    private final ArrayList<PlaceAutocomplete> mResultList = new ArrayList<>();


    /**
     * Overrides of ArrayAdapter methods
     */

    public CitySelectionAdapter(Context context) {
        super(context, R.layout.view_time_zone_item);
    }

    @Override
    public int getCount() {
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    public void setAllEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return mEnabled;
    }

    /**
     * Filterable implementation
     */
    @Override
    public Filter getFilter() {
        // Copied here, on the UI thread: the filter's worker thread fills only this copy.
        final ArrayList<PlaceAutocomplete> filterList = new ArrayList<>(mResultList);
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count 0, so publishResults keeps the
                // current list but invalidates the data set.
                if (constraint != null) {
                    // performFiltering runs on the Filter's worker thread and fills filterList in
                    // place; publishResults puts its results in mResultList, which getCount and
                    // getItem read, on the UI thread.
                    getWebAutocomplete(constraint, filterList);
                    // Assign the data to the FilterResults
                    filterResults.values = new ArrayList<>(filterList);
                    filterResults.count = filterList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Null values keep the previous rows; a non-null empty list clears them.
                if (results != null && results.values != null) {
                    mResultList.clear();
                    mResultList.addAll((ArrayList<PlaceAutocomplete>) results.values);
                }
                // A count of 0, from empty text, a null constraint or no predictions, invalidates
                // instead of reporting a change.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    private void getWebAutocomplete(CharSequence constraint, @NonNull ArrayList<PlaceAutocomplete> resultList) {
        // Cleared text empties the suggestions, so an empty list with count 0 is published.
        if (constraint.length() == 0) {
            resultList.clear();
            return;
        }

        TimeZoneService.CityResponse autocompletePredictions;
        try {
            autocompletePredictions = TimeZoneApi.autocomplete(getContext(), constraint.toString());
        } catch (RuntimeException e) {
            ALog.e("Error trying to find a city: %s", e);
            return;
        }

        int newItems = autocompletePredictions.predictions.size();
        int oldItems = resultList.size();

        // replace as many items as are common
        int commonItems = Math.min(newItems, oldItems);
        for (int i = 0; i < commonItems; ++i) {
            TimeZoneService.City prediction = autocompletePredictions.predictions.get(i);

            PlaceAutocomplete oldItem = resultList.get(i);
            oldItem.placeId = prediction.place_id;
            oldItem.description = prediction.description;
        }
        // now adjust list size as needed
        if (newItems < oldItems) {
            resultList.subList(newItems, oldItems).clear();
        }
        else if (newItems > oldItems) {
            for (int i = oldItems; i < newItems; ++i) {
                TimeZoneService.City prediction = autocompletePredictions.predictions.get(i);
                PlaceAutocomplete newItem = new PlaceAutocomplete(prediction.place_id, prediction.description);
                resultList.add(newItem);
            }
        }
    }

    /**
     * Holder for a city autocomplete result.
     */
    public static class PlaceAutocomplete {

        public String placeId;
        public String description;

        PlaceAutocomplete(String placeId, String description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // ArrayAdapter's default row view and the autocomplete field display this value, so
            // each row shows the description.
            return description;
        }
    }
}
