/*
 * Lets the user search for a city and resolves the picked place to coordinates with the Google
 * Places API. It then resolves the coordinates to a time zone id through TimeZoneApi and hands the
 * result to the host activity through AddTimeZoneCallback. The GoogleApiClient is built in
 * onViewCreated, connected in onStart and disconnected in onStop. Once it connects, a suggestion
 * adapter is attached and every text change filters it. A pick disables the input and the list and
 * shows progress until the selection is reported or onLookupFailed restores them.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.welderix.assist.R;
import com.welderix.assist.app.adapters.CitySelectionAdapter;
import com.welderix.assist.app.api.TimeZoneApi;
import com.welderix.assist.app.api.TimeZoneService;
import com.welderix.assist.app.core.Utils;

import java.util.Objects;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddTimeZoneFragment extends Fragment implements TitleChanger, GoogleApiClient
        .OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    private AddTimeZoneCallback mCallbacks;
    private GoogleApiClient mGoogleApiClient;
    /** The suggestion filter added in onConnected, removed again when the connection is lost. */
    private TextWatcher mFilterWatcher;
    @InjectView(R.id.location_autocomplete) EditText mLocationQuery;
    @InjectView(R.id.input_icon) ImageView mInputIcon;
    @InjectView(R.id.found_locations_list) ListView mCityList;

    public AddTimeZoneFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement AddTimeZoneCallback fails at attach time with
        // ClassCastException, not on the first pick.
        if (activity instanceof AddTimeZoneCallback) {
            mCallbacks = (AddTimeZoneCallback) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement " +
                    "AddTimeZoneCallback");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_time_zone, container, false);
        ButterKnife.inject(this, view);
        initializeView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The client is built after the view exists, because onConnected writes to mCityList and
        // mLocationQuery.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop means onConnected can run again after each
        // restart, and each run installs a new adapter and filter watcher.
        mGoogleApiClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();

        Utils.showKeyboardDelayed(getActivity(), mLocationQuery);
    }

    @Override
    public void onPause() {
        super.onPause();

        Utils.hideKeyboard(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void setActivityTitle(@NonNull Activity activity) {
        activity.setTitle(R.string.navigation_title_time_zone);
    }

    @OnClick(R.id.input_icon)
    @SuppressWarnings("unused")
    public void onInputIconClick() {
        // Setting empty text fires the icon watcher from initializeView, which returns the icon to
        // level 0. Once connected, it also fires the filter watcher.
        mLocationQuery.setText("");
    }

    @OnItemClick(R.id.found_locations_list)
    @SuppressWarnings("unused")
    public void onItemClick(int position) {
        // Taps that arrive after onDetach has cleared mCallbacks are ignored.
        if (mCallbacks != null) {
            Utils.hideKeyboard(getActivity());
            // The input, the list rows and the progress are locked here. A successful lookup only
            // hides the progress, while onLookupFailed releases all three.
            mLocationQuery.setEnabled(false);
            mCallbacks.showProgress();

            CitySelectionAdapter adapter = (CitySelectionAdapter) mCityList.getAdapter();
            adapter.setAllEnabled(false);
            // The tapped item is read now, so both callbacks work with this suggestion's placeId
            // and description.
            final CitySelectionAdapter.PlaceAutocomplete place = adapter.getItem(position);

            ResultCallback<PlaceBuffer> resultCallback =
                    new ResultCallback<PlaceBuffer>() {
                        @Override
                        public void onResult(@NonNull PlaceBuffer places) {
                            // On a failed status no time zone request is made and the error is
                            // shown, but the buffer is still released below.
                            if (!places.getStatus().isSuccess()) {
                                onLookupFailed(places.getStatus().getStatusMessage());
                            } else {
                                // Only the first place in the buffer is used, and its coordinates
                                // are read before the buffer is released below.
                                final LatLng latLng = places.get(0).getLatLng();

                                retrofit.Callback<TimeZoneService.TimeZoneResponse> callback = new
                                        retrofit.Callback<TimeZoneService
                                                .TimeZoneResponse>() {
                                            @Override
                                            public void success(
                                                    TimeZoneService.TimeZoneResponse
                                                            timeZoneResponse, Response response) {
                                                // Any status other than "OK" counts as a failure,
                                                // including null. A null status reaches
                                                // onLookupFailed as null, so the toast reads "Error
                                                // contacting API: null".
                                                if (!Objects.equals(timeZoneResponse.status,
                                                        "OK")) {
                                                    onLookupFailed(timeZoneResponse.status);
                                                    return;
                                                }

                                                if (mCallbacks != null) {
                                                    // The host gets the suggestion's description, the
                                                    // time zone id and the coordinates before the
                                                    // progress is hidden. The input and list stay
                                                    // disabled on this path.
                                                    mCallbacks.onPlaceSelected(place.description,
                                                            timeZoneResponse.timeZoneId, latLng);
                                                    mCallbacks.hideProgress();
                                                }
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                // Network errors carry no response
                                                String reason = error.getResponse() != null
                                                        ? error.getResponse().getReason()
                                                        : error.getMessage();
                                                onLookupFailed(reason);
                                            }
                                        };
                                // The coordinates go to TimeZoneApi together with the current time
                                // in milliseconds.
                                TimeZoneApi.resolve(getActivity(), latLng.latitude, latLng
                                        .longitude, System.currentTimeMillis(), callback);
                            }

                            places.release();
                        }
                    };

            // The place is fetched by the suggestion's placeId. Its description is the text later
            // reported to the host.
            Places.GeoDataApi.getPlaceById(mGoogleApiClient,
                    place.placeId).setResultCallback(resultCallback);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Without a connection no suggestions can load, so the filter watcher added in onConnected
        // is taken off the query field.
        mLocationQuery.removeTextChangedListener(mFilterWatcher);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Set up the adapter that retrieves place suggestions
        final CitySelectionAdapter adapter =
                new CitySelectionAdapter(getActivity());
        // Each connection replaces any earlier adapter, and setAllEnabled(true) makes its rows
        // tappable.
        mCityList.setAdapter(adapter);
        adapter.setAllEnabled(true);

        // Filter the suggestions whenever the query text changes
        mLocationQuery.addTextChangedListener(mFilterWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters the suggestions with the full current query text.
                adapter.getFilter().filter(s);
            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mLocationQuery.removeTextChangedListener(mFilterWatcher);
    }

    /**
     * Shows why the pick failed and gives the input and the list back, so another city can be
     * picked; does nothing once the fragment is detached.
     */
    private void onLookupFailed(String reason) {
        if (mCallbacks != null) {
            Toast.makeText(getActivity(), "Error contacting API: " + reason, Toast.LENGTH_SHORT)
                    .show();
            mLocationQuery.setEnabled(true);
            ((CitySelectionAdapter) mCityList.getAdapter()).setAllEnabled(true);
            // Progress is hidden last, after the input and the rows are usable again.
            mCallbacks.hideProgress();
        }
    }

    private void initializeView() {
        mLocationQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query sets level 0 and any text sets level 1. For example, typing one
                // letter moves the icon to level 1, and clearing the field returns it to 0.
                mInputIcon.setImageLevel(s.length() == 0 ? 0 : 1);
            }
        });
    }

    /**
     * Implemented by the host activity. showProgress is called when a city is picked, and
     * hideProgress after the selection is reported or the lookup fails.
     */
    public interface AddTimeZoneCallback {
        /**
         * description is the suggestion text the user tapped, and timeZoneId is the id from the
         * time zone lookup for latLng.
         */
        void onPlaceSelected(String description, String timeZoneId, LatLng latLng);

        void showProgress();

        void hideProgress();
    }
}
