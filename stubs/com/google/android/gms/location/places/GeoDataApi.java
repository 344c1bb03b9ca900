// Stand-in for Google Play services' GeoDataApi (not on this machine): autocomplete and place lookup over stubs/places.json.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import standin.PlaceData;

/**
 * Answers from {@link PlaceData}: a prediction's description is the place's address.
 */
public class GeoDataApi {

    GeoDataApi() {
    }

    /**
     * Every place that matches the query (see {@link PlaceData#search}), those inside
     * {@code bounds} first; success even when nothing matches.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        List<PlaceData> inside = new ArrayList<>();
        List<PlaceData> outside = new ArrayList<>();
        for (PlaceData place : PlaceData.search(query)) {
            if (bounds != null && bounds.contains(place.getLatLng())) {
                inside.add(place);
            } else {
                outside.add(place);
            }
        }
        inside.addAll(outside);
        return new PendingResult<>(new AutocompletePredictionBuffer(new Status(0), inside));
    }

    /**
     * The places with these ids, in order; status 13 (error) unless every id is known.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<PlaceData> places = new ArrayList<>();
        for (String placeId : placeIds) {
            PlaceData place = PlaceData.byId(placeId);
            if (place == null) {
                return new PendingResult<>(new PlaceBuffer(
                        new Status(13, "No place with id " + placeId), new ArrayList<Place>()));
            }
            places.add(place);
        }
        return new PendingResult<>(new PlaceBuffer(new Status(0), places));
    }
}
