// Stand-in for Google Play services' maps GoogleMap (not on this machine): keeps its camera and markers, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private LatLng mCameraTarget;
    private float mCameraZoom;
    private final List<MarkerOptions> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.mTarget;
        mCameraZoom = update.mZoom;
    }

    /**
     * The real method returns the Marker it adds; no caller uses it.
     */
    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    /**
     * Stand-in only: the point the camera was last moved to, or null.
     */
    public LatLng getCameraTarget() {
        return mCameraTarget;
    }

    /**
     * Stand-in only: the zoom the camera was last moved to.
     */
    public float getCameraZoom() {
        return mCameraZoom;
    }

    /**
     * Stand-in only: the markers added, oldest first.
     */
    public List<MarkerOptions> getMarkers() {
        return new ArrayList<>(mMarkers);
    }
}
