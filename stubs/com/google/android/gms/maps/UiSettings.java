// Stand-in for Google Play services' maps UiSettings (not on this machine): which map controls show.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
