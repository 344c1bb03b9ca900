/*
 * Shows the device's contacts in a filterable list and turns a tapped contact's address into a
 * location for the assistant's locations stage. Contacts load once on a background task into
 * mContacts, which is saved in the instance state and re-rendered on restore. Every filter
 * keystroke rebuilds the adapter from mContacts. A tap resolves the contact's formatted address
 * through a Places autocomplete query and a place lookup on a second task, then reports either the
 * location or a warning through mCallbacks. Both tasks are cancelled in onDetach, and views must
 * be injected in onCreateView before onActivityCreated renders the list.
 */
package com.welderix.assist.app.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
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

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.galteria.data.object.user.Location;
import com.galteria.data.object.user.LocationBuilder;
import com.welderix.assist.R;
import com.welderix.assist.app.activities.AssistantActivity;
import com.welderix.assist.app.adapters.ContactInfoAdapter;
import com.welderix.assist.app.api.models.ContactInfo;
import com.welderix.assist.app.core.Constants;
import com.welderix.assist.app.core.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * UI component that allows you to import a location from your contact
 */
public class AssistantContactLocationFragment extends AssistantBaseFragment {

    /**
     * Bundle key under which onSaveInstanceState stores mContacts and onActivityCreated reads it
     * back.
     */
    private static final String STATE_CONTACT_INFO = "contact_info";

    /**
     * Timeout for each Places await. A lookup waits on two calls in sequence, so one tap can block
     * the background thread for up to 10000 ms.
     */
    private static final int TIME_TO_WAIT_FOR_RESPONSE_MILLIS = 5000;

    @InjectView(R.id.contact_list)
    ListView mListView;
    @InjectView(R.id.filter)
    AutoCompleteTextView mFilter;
    @InjectView(R.id.progress)
    View mProgressView;
    @InjectView(R.id.clear_input)
    ImageView mClearInput;

    private ContactInfoAdapter mListAdapter;
    private ArrayList<ContactInfo> mContacts;
    /**
     * Task references are kept only so onDetach can cancel any work still in progress.
     */
    private AsyncTask mFindContactsTask;
    private AsyncTask mFindLocationTask;
    /**
     * Survives view recreation on the same instance, which is what lets onActivityCreated skip a
     * second contact query.
     */
    private boolean mIsAlreadyLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assistant_contact_location, container, false);
        ButterKnife.inject(this, view);
        initializeView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Contacts are queried on first creation. When the view is rebuilt on the same
        // instance, mIsAlreadyLoaded is set and mContacts is still in memory, so it is only
        // re-rendered.
        if (savedInstanceState == null && !mIsAlreadyLoaded) {
            mContacts = new ArrayList<ContactInfo>();
            retrieveContacts();
        } else {
            if (savedInstanceState  != null) {
                // After a restore, the list comes from the bundle written in onSaveInstanceState.
                // An empty list may be a query that onDetach cancelled, so it is queried again.
                mContacts = savedInstanceState.getParcelableArrayList(STATE_CONTACT_INFO);
                if (mContacts.isEmpty()) {
                    retrieveContacts();
                }
            }
            renderListView();
        }
        // Set after either branch, so any later onActivityCreated on this instance re-renders
        // instead of querying.
        mIsAlreadyLoaded = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(STATE_CONTACT_INFO, mContacts);
    }

    @Override
    public void onDetach() {
        // A cancelled AsyncTask does not deliver onPostExecute, so neither task touches views or
        // mCallbacks after detach.
        if (mFindLocationTask != null) {
            mFindLocationTask.cancel(true);
        }

        if (mFindContactsTask != null) {
            mFindContactsTask.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public int getStage() {
        return AssistantActivity.STAGE_LOCATIONS;
    }

    @Override
    public void onShowSkipConfirmation() {}

    /**
     * Skipping ends the locations stage without confirming any location.
     */
    @Override
    public void onConfirmSkip() {
        mCallbacks.finishLocation();
    }

    @Override
    public void onCancelSkip() {}

    @Override
    public boolean isSkipVisible() {
        return false;
    }

    /*
     * UI Events
     */

    @OnClick(R.id.clear_input)
    public void onClearInput() {
        mFilter.setText("");
    }

    /*
     * Layout
     */

    private void initializeView(View view) {

        mListAdapter = new ContactInfoAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
        // The no_contacts view appears whenever the adapter is empty, which includes a filter that
        // matches no one.
        mListView.setEmptyView(ButterKnife.findById(view, R.id.no_contacts));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard(getActivity());
                ContactInfo contact = mListAdapter.getItem(position);
                // The contact comes from the adapter, so position refers to the filtered list, not
                // to mContacts.
                findLocationForContact(contact);
            }
        });

        mFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change re-filters the whole of mContacts rather than narrowing the current
                // result.
                renderListView();
                // The clear icon is shown only while the box holds text; INVISIBLE keeps its
                // layout space.
                mClearInput.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void retrieveContacts() {
        mFindContactsTask = new AsyncTask<Void, Void, ArrayList<ContactInfo>>() {
            @Override
            protected ArrayList<ContactInfo> doInBackground(Void... params) {
                // A task cancelled before this point returns null without reading contacts;
                // onPostExecute is then not called, so mContacts keeps its earlier value.
                return isCancelled() ? null : Utils.retrieveContactInfo(getActivity());
            }
            @Override
            protected void onPostExecute(ArrayList<ContactInfo> contacts) {
                // Replaces the list wholesale, and renderListView then applies whatever filter is
                // already typed.
                mContacts = contacts;
                renderListView();
            }
        }.execute();
    }

    /**
     * Rebuilds the adapter contents from mContacts using a case-insensitive substring match on the
     * name. For example, the filter "an" keeps "Ann" and "Dan" but drops "Bob". An empty filter
     * keeps every contact, including those with a null name, which any non-empty filter excludes.
     * Requires mContacts to be non-null.
     */
    private void renderListView() {
        List<ContactInfo> contacts = new ArrayList<ContactInfo>();
        String filter = mFilter.getText().toString();

        for (int i=0; i<mContacts.size(); i++) {
            ContactInfo contact = mContacts.get(i);
            if (filter.length() == 0) {
                contacts.add(contact);
            } else {
                String name = contact.getName();
                if (name != null && name.toLowerCase().contains(filter.toLowerCase())) {
                    contacts.add(contact);
                }
            }
        }

        mListAdapter.clear();
        mListAdapter.addAll(contacts);
    }

    private void findLocationForContact(final ContactInfo contact) {
        final GoogleApiClient apiClient = mCallbacks.getGoogleApiClient();
        // Without a connected client the Places calls cannot run, so the user gets a toast and no
        // task is started.
        if (!apiClient.isConnected()) {
            Utils.showToastMessage(getActivity(), getString(R.string.unable_to_lookup_location));
            return;
        }

        mFindLocationTask = new AsyncTask<Void, Void, Location>() {
            @Override
            protected void onPreExecute() {
                mProgressView.setVisibility(View.VISIBLE);
            }

            @Override
            protected Location doInBackground(Void... params) {
                Location location = null;
                if (!isCancelled()) {
                    // The formatted address is sent as an autocomplete query over global bounds,
                    // and only the first prediction is taken as the match.
                    PendingResult<AutocompletePredictionBuffer> results =
                            Places.GeoDataApi.getAutocompletePredictions(apiClient, contact.getFormattedAddress(),
                                    Constants.GLOBAL_BOUNDS, null);
                    AutocompletePredictionBuffer autocompletePredictionBuffer =
                            results.await(TIME_TO_WAIT_FOR_RESPONSE_MILLIS, TimeUnit.MILLISECONDS);
                    // A failed or timed-out first call leaves location null, which onPostExecute
                    // reports as a warning.
                    if (autocompletePredictionBuffer.getStatus().isSuccess()) {
                        if (autocompletePredictionBuffer.getCount() > 0) {
                            String placeId = autocompletePredictionBuffer.get(0).getPlaceId();

                            PendingResult<PlaceBuffer> result = Places.GeoDataApi.getPlaceById(apiClient, placeId);
                            PlaceBuffer placeBuffer = result.await(TIME_TO_WAIT_FOR_RESPONSE_MILLIS, TimeUnit.MILLISECONDS);
                            // The place's address fills both the display name and the display
                            // address, and the location type is always OTHER.
                            if (placeBuffer.getStatus().isSuccess() && placeBuffer.getCount() > 0) {
                                Place place = placeBuffer.get(0);
                                LatLng latLng = place.getLatLng();
                                location = LocationBuilder.aLocation()
                                        .setDisplayName(place.getAddress().toString())
                                        .setGooglePlaceId(place.getId())
                                        .setLatitude(latLng.latitude)
                                        .setLongitude(latLng.longitude)
                                        .setLocationType(Location.LocationType.OTHER)
                                        .setDisplayAddress(place.getAddress().toString())
                                        .build();
                            }
                            // Each buffer is released after it has been read, whether or not its
                            // status was a success.
                            placeBuffer.release();
                        }
                    }
                    autocompletePredictionBuffer.release();
                }
                return location;
            }

            @Override
            protected void onPostExecute(Location location) {
                // The progress view is hidden before the isAdded check, and a result only reaches
                // mCallbacks while the fragment is still attached.
                mProgressView.setVisibility(View.GONE);
                if (isAdded()) {
                    if (location != null) {
                        // A resolved contact confirms an OTHER-type location; a failure at any
                        // step shows the contact-location warning instead.
                        mCallbacks.confirmLocation(Location.LocationType.OTHER, location);
                    } else {
                        mCallbacks.showContactLocationWarning();
                    }
                }
            }
        }.execute();
    }
}
