/*
 * Asks the user to confirm a place and then name it before storing it among the saved locations.
 * The Location comes from the arguments. onActivityCreated looks up its place ID through the
 * activity's GoogleApiClient and, on success, shows a marker on the MapView. A yes answer switches
 * from the confirm panel to the naming panel, or saves at once when Utils.isItemProtected holds.
 * onDone writes the named location into Locations through the content resolver and posts a
 * LocationsUpdatedEvent on mBus, and the fragment forwards its lifecycle callbacks to the MapView.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.welderix.assist.app.activities.MainActivity;
import com.welderix.assist.app.core.Constants;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.events.LocationsUpdatedEvent;
import com.welderix.assist.app.views.SetupInputView;

import java.util.Objects;

public class ConfirmLocationFragment extends BaseFragment implements TitleChanger {
    private static final String ARG_LOCATION = "location";

    private static final String STATE_LOCATION_CONFIRMED = "location_confirmed";

    @InjectView(R.id.confirm_location)
    View mConfirmLocationView;

    @InjectView(R.id.name_location)
    View mNameLocationView;

    @InjectView(R.id.location_name)
    SetupInputView mLocationNameView;

    @InjectView(R.id.map)
    MapView mMapView;

    /**
     * Set once yes is pressed; it decides which panel setVisibilities shows, and it survives
     * recreation through saved state.
     */
    private boolean mIsLocationConfirmed;

    private Location mLocation;

    public static ConfirmLocationFragment newInstance(Location location) {
        ConfirmLocationFragment fragment = new ConfirmLocationFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_LOCATION, location);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mLocation = arguments.getParcelable(ARG_LOCATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_location, container, false);
        ButterKnife.inject(this, view);
        initializeView();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The MapView must get its own onCreate before loadMapView calls getMapAsync on it.
        mMapView.onCreate(savedInstanceState);

        // The host must be MainActivity, since any other activity fails this cast.
        GoogleApiClient apiClient = ((MainActivity) getActivity()).getGoogleApiClient();
        PendingResult<PlaceBuffer> result = Places.GeoDataApi.getPlaceById(apiClient, mLocation.getGooglePlaceId());
        result.setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
                // The lookup can finish after the fragment is detached; in that case the map is
                // left untouched.
                if (isAdded()) {
                    if (places.getStatus().isSuccess() && places.getCount() > 0) {
                        loadMapView(places.get(0).getLatLng());
                    }
                }
                // The buffer is released on both paths, whether or not a place was used.
                places.release();
            }
        });

        // Without saved state the flag is false, and setVisibilities leaves the visibilities set
        // by the layout.
        mIsLocationConfirmed = savedInstanceState != null && savedInstanceState.getBoolean(STATE_LOCATION_CONFIRMED);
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
        // The map writes its state into the same bundle that onActivityCreated later hands to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_LOCATION_CONFIRMED, mIsLocationConfirmed);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void setActivityTitle(@NonNull Activity activity) {
        activity.setTitle(R.string.navigation_title_personal_info_location);
    }

    @OnClick(R.id.yes_button)
    public void onYesButton() {
        mIsLocationConfirmed = true;

        // For a protected location the naming panel is skipped, and onDone runs at once with
        // whatever name initializeView put in the field.
        if (Utils.isItemProtected(getActivity(), mLocation)) {
            onDone();
        } else {
            setVisibilities();
            Utils.showKeyboardDelayed(getActivity(), mLocationNameView.findViewById(R.id.edit_text));
        }
    }

    @OnClick(R.id.no_button)
    public void onNoButton() {
        // Declining only goes back and leaves the stored locations unchanged.
        getActivity().onBackPressed();
    }

    @OnClick(R.id.done)
    public void onDone() {
        String name = mLocationNameView.getText().toString();
        if (name.isEmpty()) {
            // An empty name keeps the naming panel up and marks the input as in error.
            mLocationNameView.setErrorState(true);
            Utils.showToastMessage(getActivity(), getString(R.string.missing_location_name));
        } else {
            Utils.hideKeyboard(getActivity());

            ContentResolver resolver = getActivity().getContentResolver();
            Locations locations = Locations.get(resolver);

            // A location that already has a display name goes through removeLocation before it is
            // added again under the new name.
            if (mLocation.getDisplayName() != null) {
                locations.removeLocation(mLocation);
            }
            mLocation.setDisplayName(name);
            // The type follows the exact name: "work" gives WORK, "home" gives HOME, and anything
            // else, including "Work", gives OTHER.
            if (Objects.equals(name, "work")) {
                mLocation.setLocationType(Location.LocationType.WORK);
            } else if (Objects.equals(name, "home")) {
                mLocation.setLocationType(Location.LocationType.HOME);
            } else {
                mLocation.setLocationType(Location.LocationType.OTHER);
            }
            locations.addLocation(mLocation);
            locations.save(resolver);

            mBus.post(new LocationsUpdatedEvent(locations));
        }
    }

    private void initializeView() {
        String originalName = mLocation.getDisplayName();
        if (originalName != null) {
            mLocationNameView.setText(originalName);
        }
    }

    private void setVisibilities() {
        // This only moves forward; nothing here shows the confirm panel again once it is hidden.
        if (mIsLocationConfirmed) {
            mConfirmLocationView.setVisibility(View.GONE);
            mNameLocationView.setVisibility(View.VISIBLE);
        }
    }

    private void loadMapView(final LatLng latLng) {
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constants.MAP_INITIAL_ZOOM));
                googleMap.addMarker(new MarkerOptions().position(latLng));
                // The map is revealed only after the camera and marker are set, so it is never
                // shown unpositioned.
                mMapView.setVisibility(View.VISIBLE);
            }
        });
    }
}
