/*
 * Lets the user pick a place for one location type by typing and choosing from suggestions.
 * onCreate reads the type and an optional starting name from the arguments that either newInstance
 * stored. onCreateView binds the views, and initializeView sets the title, the list adapter and
 * the text watcher, then fills in the starting name, which fires that watcher. Text longer than
 * two characters calls doSearch. doSearch asks the Places autocomplete API for predictions, biased
 * toward the last known position, and refills the adapter when the reply arrives. Tapping a row
 * hands the chosen Location to the host through mCallbacks.confirmLocation.
 */
package com.welderix.assist.app.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.galteria.data.object.user.Location;
import com.galteria.data.object.user.Location.LocationType;
import com.galteria.data.object.user.LocationBuilder;
import com.welderix.assist.R;
import com.welderix.assist.app.activities.AssistantActivity;
import com.welderix.assist.app.adapters.LocationListAdapter;
import com.welderix.assist.app.core.Constants;
import com.welderix.assist.app.core.Utils;

import java.util.ArrayList;

public class AssistantUserLocationFragment extends AssistantBaseFragment {

    private static final String ARG_LOCATION_TYPE = "location_type";
    private static final String ARG_LOCATION_NAME = "location_name";

    @InjectView(R.id.title) TextView mTitleView;
    @InjectView(R.id.location_autocomplete) AutoCompleteTextView mLocationAutoComplete;
    @InjectView(R.id.clear_input) ImageView mClearInput;

    private LocationType mLocationType;
    private String mLocationName;
    private LocationListAdapter mListAdapter;

    /**
     * No name is stored, so mLocationName stays null: the field starts empty and onResume opens
     * the keyboard.
     */
    public static AssistantUserLocationFragment newInstance(LocationType type) {
        AssistantUserLocationFragment fragment = new AssistantUserLocationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LOCATION_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The name pre-fills the field; a name of three or more characters starts a search as soon as
     * initializeView sets the text.
     */
    public static AssistantUserLocationFragment newInstance(LocationType type, String locationName) {
        AssistantUserLocationFragment fragment = new AssistantUserLocationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LOCATION_TYPE, type);
        args.putString(ARG_LOCATION_NAME, locationName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Read here so that both values are ready before onCreateView builds the view and
            // switches on mLocationType.
            mLocationType = (LocationType) args.getSerializable(ARG_LOCATION_TYPE);
            mLocationName = args.getString(ARG_LOCATION_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assistant_user_location, container, false);
        ButterKnife.inject(this, view);

        initializeView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The keyboard opens only when no starting name was passed in.
        if (mLocationName == null) {
            Utils.showKeyboardDelayed(getActivity(), mLocationAutoComplete);
        }
    }

    @Override
    public int getStage() {
        return AssistantActivity.STAGE_LOCATIONS;
    }

    @Override
    public boolean isSkipVisible() {
        return true;
    }

    @Override
    public void onShowSkipConfirmation() {
    }

    /**
     * Skipping HOME or OTHER ends the location stage. Any other type, such as WORK, moves the host
     * on to the next location and passes the current type along.
     */
    @Override
    public void onConfirmSkip() {
        if (mLocationType == LocationType.HOME) {
            mCallbacks.finishLocation();
        } else if (mLocationType == LocationType.OTHER) {
            mCallbacks.finishLocation();
        } else {
            mCallbacks.nextLocation(mLocationType);
        }
    }

    @Override
    public void onCancelSkip() {
    }

    @OnClick(R.id.clear_input)
    public void onClearInput() {
        // Setting empty text fires the watcher with length 0, which empties the list and hides
        // this button.
        mLocationAutoComplete.setText("");
    }

    /**
     * text is final so the reply callback can compare it with the field. A disconnected client
     * gets a toast and no request is sent.
     */
    private void doSearch(@NonNull final String text) {
        GoogleApiClient apiClient = mCallbacks.getGoogleApiClient();
        if (!apiClient.isConnected()) {
            Utils.showToastMessage(getActivity(), getString(R.string.unable_to_lookup_location));
            return;
        }

        android.location.Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        // With no last known position the search uses Constants.GLOBAL_BOUNDS. With a fix, the
        // bounds shrink to one point: a fix at 51.5, -0.1 gives bounds whose two corners are both
        // 51.5, -0.1.
        LatLngBounds bounds = Constants.GLOBAL_BOUNDS;
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            bounds = LatLngBounds.builder().include(latLng).build();
        }

        // The reply comes later on the callback below; nothing here waits for it, so several
        // requests can be in flight while the user types.
        PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi.getAutocompletePredictions(apiClient, text, bounds, null);
        results.setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
            @Override
            public void onResult(AutocompletePredictionBuffer autocompletePredictions) {
                // The buffer is released on every path, including the failure path. A reply that
                // comes after the fragment is detached, or for text no longer in the field (cleared
                // or typed on since), is dropped.
                if (!isAdded() || !text.equals(mLocationAutoComplete.getText().toString())) {
                    autocompletePredictions.release();
                    return;
                }
                // A failed status shows the same toast as a disconnected client and leaves the
                // list as it was.
                if(!autocompletePredictions.getStatus().isSuccess()) {
                    Utils.showToastMessage(getActivity(), getString(R.string.unable_to_lookup_location));
                    autocompletePredictions.release();
                    return;
                }
                // Each prediction becomes a Location built from its place id, with its description
                // as the display address and this fragment's type.
                final ArrayList<com.galteria.data.object.user.Location> userLocations = new ArrayList<>();
                for (AutocompletePrediction prediction : autocompletePredictions) {
                    com.galteria.data.object.user.Location userLocation = LocationBuilder.aLocation()
                            .setGooglePlaceId(prediction.getPlaceId())
                            .setDisplayAddress(prediction.getDescription())
                            .setLocationType(mLocationType).build();
                    userLocations.add(userLocation);
                }
                // Released only after the loop, because the predictions are read from the buffer;
                // the adapter receives the newly built Location objects.
                autocompletePredictions.release();
                // Clear followed by addAll replaces the whole list, so rows from an older reply
                // never mix with newer ones.
                mListAdapter.clear();
                mListAdapter.addAll(userLocations);
            }
        });
    }

    // --------------------------------------------------
    // Private
    // --------------------------------------------------
    private void initializeView(@NonNull View view) {
        // HOME and WORK each get their own title; every other type gets the OTHER title.
        switch (mLocationType) {
            case HOME:
                mTitleView.setText(R.string.home_location_title);
                break;
            case WORK:
                mTitleView.setText(R.string.work_location_title);
                break;
            default:
                mTitleView.setText(R.string.other_location_title);
                break;
        }

        // The adapter starts empty. Its contents change only in doSearch's reply and in the
        // watcher's short-text branch.
        mListAdapter = new LocationListAdapter(getActivity(), new ArrayList<com.galteria.data.object.user.Location>());
        ListView listView = ButterKnife.findById(view, R.id.location_list);
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored unless the fragment is attached, because hiding the keyboard
                // goes through getActivity().
                if (isAdded()) {
                    hideKeyboard(getActivity());
                    mCallbacks.confirmLocation(mLocationType, mListAdapter.getItem(position));
                }
            }
        });

        mLocationAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Searches start at three characters: "Par" sends a request, while "Pa" just
                // clears the list. Every change of three or more characters sends a new request,
                // and onResult drops replies for text that is no longer in the field.
                if (charSequence.toString().length() > 2) {
                    doSearch(charSequence.toString());
                } else {
                    mListAdapter.clear();
                }
                // The button shows for any non-empty text. INVISIBLE keeps its space in the
                // layout, so the field does not shift.
                mClearInput.setVisibility(charSequence.toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Must come after addTextChangedListener so that a starting name goes through
        // onTextChanged just like typed text.
        mLocationAutoComplete.setText(mLocationName);

    }
}
