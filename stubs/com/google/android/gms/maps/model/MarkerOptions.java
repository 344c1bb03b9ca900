// Stand-in for Google Play services' maps model MarkerOptions (not on this machine): where a marker goes.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    public MarkerOptions position(LatLng position) {
        return this;
    }
}
