/*
 * Asks the user to confirm a place passed in through arguments, shows it on a map, and then stores
 * it among the saved locations. onActivityCreated resolves the place id through the Places API. On
 * a successful, non-empty answer it copies the coordinates into the location and centres the map
 * on them. Yes on HOME or WORK names the location from a string and saves at once. Yes on OTHER
 * switches to a name panel whose proceed button saves under the typed name. Each lifecycle call is
 * forwarded to the map view.
 */
package com.welderix.assist.app.fragments;

import android.content.ContentResolver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galteria.data.object.user.Location;
import com.galteria.data.object.user.Locations;
import com.welderix.assist.R;
import com.welderix.assist.app.activities.AssistantActivity;
import com.welderix.assist.app.core.Constants;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.views.SetupInputView;

public class AssistantConfirmLocationFragment extends AssistantBaseFragment {

    private static final String ARG_LOCATION_TYPE = "location_type";
    private static final String ARG_LOCATION = "location";
    private static final String STATE_LOCATION_CONFIRMED = "location_confirmed";

    @InjectView(R.id.map) MapView mMapView;
    @InjectView(R.id.confirm_location) View mConfirmLocationView;
    @InjectView(R.id.name_location) View mNameLocationView;
    @InjectView(R.id.location_name) SetupInputView mLocationNameView;

    private Location.LocationType mLocationType;
    private Location mLocation;
    private boolean mIsLocationConfirmed;

    /**
     * Type and location travel in the arguments bundle so they survive the system recreating the
     * fragment. onCreate reads them back.
     */
    public static AssistantConfirmLocationFragment newInstance(
            Location.LocationType locationType, Location location) {

        AssistantConfirmLocationFragment fragment = new AssistantConfirmLocationFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_LOCATION_TYPE, locationType);
        arguments.putParcelable(ARG_LOCATION, location);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mLocationType = (Location.LocationType) arguments.getSerializable(ARG_LOCATION_TYPE);
            mLocation = arguments.getParcelable(ARG_LOCATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_assistant_confirm_location, container, false);

        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The map view must receive onCreate with the saved state before getMapAsync or its other
        // lifecycle calls are made.
        mMapView.onCreate(savedInstanceState);

        // The client comes from the host through the callbacks. The lookup is asynchronous, so its
        // answer may arrive after the fragment has left its activity.
        GoogleApiClient googleApiClient = mCallbacks.getGoogleApiClient();
        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                .getPlaceById(googleApiClient, mLocation.getGooglePlaceId());

        placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
                // isAdded stops the callback from touching views or the map of a fragment that is
                // no longer attached.
                if (isAdded() && places.getStatus().isSuccess()) {
                    if (places.getCount() > 0) {
                        // Only the first place is used. Its coordinates are written into mLocation
                        // so the saved entry carries them.
                        final LatLng latLng = places.get(0).getLatLng();
                        mLocation.setLatitude(latLng.latitude);
                        mLocation.setLongitude(latLng.longitude);
                        loadMapView(latLng);
                    }
                }
                // The buffer is released on every path, including a failed status and a detached
                // fragment, so the Places data it holds is freed.
                places.release();
            }
        });

        // Restores the confirmed flag so that after a recreation, an OTHER location stays on the
        // name panel instead of asking again. A fresh instance starts unconfirmed.
        mIsLocationConfirmed = savedInstanceState != null &&
                savedInstanceState.getBoolean(STATE_LOCATION_CONFIRMED);

        // setVisibilities changes nothing while unconfirmed, leaving the panels as the layout
        // defines them.
        setVisibilities();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
        // The map view writes its own state into the same bundle that carries the confirmed flag.
        outState.putBoolean(STATE_LOCATION_CONFIRMED, mIsLocationConfirmed);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public int getStage() {
        return AssistantActivity.STAGE_LOCATIONS;
    }

    @Override
    public boolean isSkipVisible() {
        // Skip is never shown at this stage, so the skip hooks below do nothing.
        return false;
    }

    @Override
    public void onShowSkipConfirmation() {
    }

    @Override
    public void onConfirmSkip() {
    }

    @Override
    public void onCancelSkip() {
    }

    @OnClick(R.id.yes_button)
    public void onYesButton() {
        // Only OTHER asks for a name. HOME takes the home string and every other type takes the
        // work string; for example, WORK saves at once as R.string.work.
        if (mLocationType == Location.LocationType.OTHER) {
            mIsLocationConfirmed = true;
            setVisibilities();
            // Opens the keyboard for the input's inner edit text so the name can be typed straight
            // away.
            Utils.showKeyboardDelayed(getActivity(),
                    mLocationNameView.findViewById(R.id.edit_text));
        } else {
            int locationResId =
                mLocationType == Location.LocationType.HOME ? R.string.home : R.string.work;
            mLocation.setDisplayName(getString(locationResId));
            saveLocation();
        }
    }

    @OnClick(R.id.no_button)
    public void onNoButton() {
        // Declining goes through the activity's back handling, the same as pressing back.
        getActivity().onBackPressed();
    }

    @OnClick(R.id.proceed)
    public void onProceed() {
        String locationName = mLocationNameView.getText().toString();
        // The name is not trimmed, so only a truly empty string is rejected. In that case the
        // input is marked in error, a toast explains why, and nothing is saved.
        if (locationName.isEmpty()) {
            mLocationNameView.setErrorState(true);
            Utils.showToastMessage(getActivity(), getString(R.string.missing_location_name));
        } else {
            Utils.hideKeyboard(getActivity());
            mLocation.setDisplayName(locationName);
            saveLocation();
        }
    }

    private void saveLocation() {
        ContentResolver resolver = getActivity().getContentResolver();
        // The stored locations are read at each save, so the new entry is appended to the latest
        // saved list and written back.
        Locations locations = Locations.get(resolver);

        locations.addLocation(mLocation);
        locations.save(resolver);

        // The next step is requested only after the write, so it runs with the new location
        // already stored.
        mCallbacks.nextLocation(mLocationType);
    }

    private void setVisibilities() {
        if (mIsLocationConfirmed) {
            mConfirmLocationView.setVisibility(View.GONE);
            mNameLocationView.setVisibility(View.VISIBLE);
        }
    }

    private void loadMapView(final LatLng latLng) {
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The my-location button is turned off so the map shows only the place being
                // confirmed. The map view is made visible only after it is centred at the fixed
                // zoom and marked.
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(latLng, Constants.MAP_INITIAL_ZOOM));
                googleMap.addMarker(new MarkerOptions().position(latLng));
                mMapView.setVisibility(View.VISIBLE);
            }
        });
    }

}
