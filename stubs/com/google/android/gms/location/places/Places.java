// Stand-in for Google Play services' Places (not on this machine): the Places APIs, answering from stubs/places.json.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");

    public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API");

    public static final GeoDataApi GeoDataApi = new GeoDataApi();
}
