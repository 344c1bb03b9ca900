// Stand-in for Google Play services' AutocompletePrediction (not on this machine): one autocomplete match.
package com.google.android.gms.location.places;

public interface AutocompletePrediction {

    String getPlaceId();

    String getDescription();
}
