/*
 * Lets the user find a place by typing: once the text is longer than two characters, each change
 * starts a Google Places autocomplete search whose predictions fill a list of Location rows.
 * Picking a row fetches the place's coordinates by its place id, copies id, address and
 * coordinates into mLocation and opens ConfirmLocationFragment. Arguments, when present, hold an
 * existing Location to edit, whose address prefills the search box; without them a new Location is
 * created on each pick. Searches and lookups go through the GoogleApiClient of the hosting
 * MainActivity, so the fragment must be attached to that activity.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.galteria.data.object.user.Location;
import com.galteria.data.object.user.LocationBuilder;
import com.welderix.assist.R;
import com.welderix.assist.app.activities.MainActivity;
import com.welderix.assist.app.adapters.LocationListAdapter;
import com.welderix.assist.app.core.Constants;
import com.welderix.assist.app.core.Utils;

import java.util.ArrayList;

public class UpdateLocationFragment extends BaseFragment implements TitleChanger {
    /**
     * Edit mode is chosen by whether any arguments exist, and newInstance is the only shown path
     * that sets them.
     */
    private static final String ARG_LOCATION = "location";

    @InjectView(R.id.title)
    TextView mTitleView;
    @InjectView(R.id.location_autocomplete)
    AutoCompleteTextView mAutoCompleteTextView;
    @InjectView(R.id.clear_input)
    ImageView mClearInput;

    /**
     * Backs the result list; doSearch replaces its contents and the item click reads the picked
     * row from it.
     */
    private LocationListAdapter mListAdapter;

    /**
     * Location handed to the confirm screen; in edit mode it is the passed-in one, which a pick
     * overwrites in place.
     */
    private Location mLocation;
    private boolean mIsEditMode;

    /**
     * Opens the screen to edit the given location; the no-argument constructor alone gives the
     * add-new mode.
     */
    public static UpdateLocationFragment newInstance(Location location) {
        UpdateLocationFragment fragment = new UpdateLocationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_LOCATION, location);
        fragment.setArguments(bundle);
        return fragment;
    }

    public UpdateLocationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_location, container, false);
        // Injection must come before initializeView, which reads the bound fields.
        ButterKnife.inject(this, view);
        initializeView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings up the keyboard for the search box each time the fragment resumes.
        Utils.showKeyboardDelayed(getActivity(), mAutoCompleteTextView);
    }

    /**
     * Runs one asynchronous autocomplete query for constraint; the callback fills the list only if
     * the box still holds that same text.
     */
    private void doSearch(final String constraint) {
        // The cast requires the host activity to be MainActivity.
        GoogleApiClient googleApiClient = ((MainActivity) getActivity()).getGoogleApiClient();

        // Without a connected client no query is made; the user gets a toast and the list keeps
        // its old rows.
        if (!googleApiClient.isConnected()) {
            Utils.showToastMessage(getActivity(), getString(R.string.unable_to_lookup_location));
            return;
        }

        // Set the bounding box for autocomplete searches
        // preferring to use the last known location if available
        android.location.Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        // With no last known location the search uses GLOBAL_BOUNDS; otherwise the bounds shrink
        // to the single last known point.
        LatLngBounds bounds = Constants.GLOBAL_BOUNDS;
        if (lastLocation != null) {
            LatLng firstSearchPoint = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            bounds = LatLngBounds.builder().include(firstSearchPoint).build();
        }
        // Perform the places autocomplete search
        PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi.getAutocompletePredictions(
                googleApiClient, constraint, bounds, null);
        // The null filter applies no place-type filter, and the callback runs after this method
        // has returned.
        results.setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
            @Override
            public void onResult(AutocompletePredictionBuffer predictions) {
                // A failed search still releases the buffer; the toast is skipped when the
                // fragment is detached, since getString and getActivity need it attached.
                if (!predictions.getStatus().isSuccess()) {
                    // search failed. Show an informative message
                    if (isAdded()) {
                        Utils.showToastMessage(getActivity(), getString(R.string.unable_to_lookup_location));
                    }

                    predictions.release();
                    return;
                }

                // Predictions are copied into Location objects before the buffer is released, as
                // its entries must not be used afterwards.
                ArrayList<Location> locations = new ArrayList<>();
                for (AutocompletePrediction prediction : predictions) {
                    Location location = LocationBuilder.aLocation()
                            .setGooglePlaceId(prediction.getPlaceId())
                            .setDisplayAddress(prediction.getDescription())
                            .build();
                    locations.add(location);
                }
                predictions.release();

                // Each finished search replaces the whole list, so results from earlier keystrokes
                // do not pile up; one for text that has changed since is dropped.
                if (!constraint.equals(mAutoCompleteTextView.getText().toString())) {
                    return;
                }
                // E.g. typing "Par" then "Pari" starts two searches; a "Par" result that arrives
                // after "Pari" was typed is dropped above.
                mListAdapter.clear();
                mListAdapter.addAll(locations);
            }
        });
    }

    @Override
    public void setActivityTitle(@NonNull Activity activity) {
        activity.setTitle(R.string.navigation_title_personal_info_location);
    }

    @OnClick (R.id.clear_input)
    public void onClearInput() {
        // Clearing the text fires onTextChanged with an empty string, which empties the list and
        // hides this button.
        mAutoCompleteTextView.setText("");
    }

    private void initializeView(View parent) {
        mListAdapter = new LocationListAdapter(getActivity(), new ArrayList<Location>());

        // Setup the list view
        ListView locationListView = ButterKnife.findById(parent, R.id.location_list);
        locationListView.setAdapter(mListAdapter);
        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap can arrive after detachment, and the code below needs getActivity().
                if (!isAdded()) {
                    return;
                }

                hideKeyboard(getActivity());

                // For a new location a fresh object is made on every tap, so fields from an
                // earlier pick are not carried over.
                if (!mIsEditMode) {
                    mLocation = new Location();
                }

                // The row holds only the prediction's place id and address; the coordinates need
                // this separate lookup.
                final Location item = mListAdapter.getItem(position);
                GoogleApiClient googleApiClient = ((MainActivity)getActivity()).getGoogleApiClient();
                PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(googleApiClient,
                        item.getGooglePlaceId());
                placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(PlaceBuffer places) {
                        // The screen may have been left while the lookup ran.
                        if (!isAdded()) {
                            places.release();
                            return;
                        }
                        if (places.getStatus().isSuccess()) {
                            // Only the first place is used, since the lookup asks for a single id.
                            LatLng latLng = places.get(0).getLatLng();

                            mLocation.setGooglePlaceId(item.getGooglePlaceId());
                            mLocation.setDisplayAddress(item.getDisplayAddress());
                            mLocation.setLatitude(latLng.latitude);
                            mLocation.setLongitude(latLng.longitude);

                            // mLocation reaches the confirm screen only after all four fields are
                            // set from this pick.
                            startFragment(ConfirmLocationFragment.newInstance(mLocation));
                        } else {
                            // Display error message
                            Utils.showToastMessage(getActivity(), "Error trying to fetch selected location data");
                        }

                        // Released after both success and failure; the detached path releases it
                        // above.
                        places.release();
                    }
                });
            }
        });

        // Monitor text entry in the AutoCompleteTextView
        mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches start at three characters; shorter text only empties the list, e.g.
                // "Pa" clears and "Par" searches.
                if (s.toString().length() > 2) {
                    doSearch(s.toString());
                } else {
                    mListAdapter.clear();
                }

                // The clear button shows for any text at all, including the one- and two-character
                // cases that do not search.
                mClearInput.setVisibility(s.toString().length() > 0
                        ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Determine whether we are editing an existing location or adding a new one.
        if(getArguments() != null) {
            mIsEditMode = true;
            mTitleView.setText(R.string.edit_location_title);

            // Get the selected location and update the display address to match
            mLocation = getArguments().getParcelable(ARG_LOCATION);
            assert(mLocation != null);
            String address = mLocation.getDisplayAddress();
            // A null address leaves the box empty; otherwise setText also fires onTextChanged, so
            // an address longer than two characters starts a search at once, and the cursor is
            // moved to its end.
            if (address != null) {
                mAutoCompleteTextView.setText(address);
                mAutoCompleteTextView.setSelection(address.length());
            }
        } else {
            mIsEditMode = false;
            mTitleView.setText(R.string.add_location_title);
        }
    }
}
