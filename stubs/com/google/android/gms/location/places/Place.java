// Stand-in for Google Play services' Place (not on this machine): a place's id, address and coordinates.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    String getId();

    CharSequence getAddress();

    LatLng getLatLng();
}
