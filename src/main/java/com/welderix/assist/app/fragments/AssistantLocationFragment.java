/*
 * Runs one step of the assistant's location stage for a HOME, WORK or OTHER location, chosen by
 * the argument set in newInstance and read in onCreate. For HOME and WORK, retrieveProfileAddress
 * reads a postal address from the device owner's profile on a worker thread and resolves it
 * through Places autocomplete and place details. It then hands the result to setProfileLocation,
 * which ends the loading state; OTHER skips the lookup and shows the contact option instead. The
 * user can save that location, use the device's current location through getDeviceLocation, or go
 * elsewhere through mCallbacks, which is inherited from AssistantBaseFragment. The resolved
 * location survives recreation through the saved state, and onDetach cancels both background
 * tasks.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.galteria.data.object.user.Location;
import com.galteria.data.object.user.LocationBuilder;
import com.galteria.data.object.user.Locations;
import com.welderix.assist.R;
import com.welderix.assist.app.activities.AssistantActivity;
import com.welderix.assist.app.core.Constants;
import com.welderix.assist.app.core.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AssistantLocationFragment extends AssistantBaseFragment
{
	/**
	 * Each of the two awaits in retrieveProfileAddress can wait this long, so a lookup that needs
	 * both steps can block its worker for up to 10 seconds.
	 */
	private static final int TIME_TO_WAIT_FOR_RESPONSE_MILLIS = 5 * 1000; // 5 sec
	/**
	 * onSaveInstanceState stores mProfileLocation under this key even when it is null.
	 * onActivityCreated treats a null entry like a fresh start, so an unfinished or empty lookup
	 * runs again after recreation.
	 */
	private static final String STATE_PROFILE_LOCATION = "profile_location";
	private static final String ARG_LOCATION_TYPE = "location_type";
	@InjectView(R.id.main) View mMainView;
	@InjectView(R.id.progress) View mProgressView;
	@InjectView(R.id.title) TextView mTitleView;
	@InjectView(R.id.profile_location) View mProfileLocationView;
	@InjectView(R.id.contact_location) View mContactLocationView;
	@InjectView(R.id.profile_address) TextView mProfileAddressView;
	/**
	 * Set only in onCreate from the arguments bundle. It decides the title, the skip target, the
	 * display name given on save and which profile address type is queried.
	 */
	private Location.LocationType mLocationType;
	/**
	 * Null while loading and when no profile address resolved; in that case setProfileLocation
	 * hides the profile row. onProfileLocation, reached from that row, renames and saves this same
	 * object.
	 */
	private Location mProfileLocation;
	private AsyncTask mGetLocationTask;
	private AsyncTask mGetAddressTask;

	/**
	 * Fragments are recreated through their empty constructor, so the type travels in the
	 * arguments bundle, which the system restores, rather than in a constructor parameter.
	 */
	public static AssistantLocationFragment newInstance(Location.LocationType locationType)
	{
		AssistantLocationFragment fragment = new AssistantLocationFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_LOCATION_TYPE, locationType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null)
		{
			mLocationType = (Location.LocationType) args.getSerializable(ARG_LOCATION_TYPE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_assistant_location, container, false);
		ButterKnife.inject(this, rootView);

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// A fresh start, or a recreated fragment that saved no location, takes the first path: the
		// lookup may have been cancelled by onDetach, and "other" must offer the contact location
		// again. Otherwise the saved result is reused.
		if (savedInstanceState == null || savedInstanceState.getParcelable(STATE_PROFILE_LOCATION) == null)
		{
			if (mLocationType == Location.LocationType.OTHER)
			{
				// no profile location for "other": offer the contact location instead
				mProgressView.setVisibility(View.GONE);
				mProfileLocationView.setVisibility(View.GONE);
				mContactLocationView.setVisibility(View.VISIBLE);
				mMainView.setVisibility(View.VISIBLE);
			}
			else
			{
				// let's retrieve the address from the profile
				retrieveProfileAddress();
			}
		}
		else
		{
			// on configuration change: re-use location to avoid re-fetching it
			Location location = savedInstanceState.getParcelable(STATE_PROFILE_LOCATION);
			// This also ends the loading state.
			setProfileLocation(location);
		}

		// The default branch covers OTHER, so any type other than HOME or WORK gets the
		// other-location title.
		int titleId;
		switch (mLocationType)
		{
			case HOME:
				titleId = R.string.home_location_title;
				break;
			case WORK:
				titleId = R.string.work_location_title;
				break;
			default:
				titleId = R.string.other_location_title;
				break;
		}
		mTitleView.setText(titleId);
	}

	@Override
	public int getStage()
	{
		return AssistantActivity.STAGE_LOCATIONS;
	}

	@Override
	public boolean isSkipVisible()
	{
		return true;
	}

	@Override
	public void onShowSkipConfirmation()
	{
		// blank
	}

	@Override
	public void onConfirmSkip()
	{
		// Skipping HOME or OTHER ends the location stage. Skipping WORK hands mLocationType to
		// nextLocation so the flow continues with the following location.
		if (mLocationType == Location.LocationType.HOME)
		{
			mCallbacks.finishLocation();
		}
		else if (mLocationType == Location.LocationType.OTHER)
		{
			mCallbacks.finishLocation();
		}
		else // WORK --> next
		{
			mCallbacks.nextLocation(mLocationType);
		}
	}

	@Override
	public void onCancelSkip()
	{
		// blank
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_PROFILE_LOCATION, mProfileLocation);
	}

	@Override
	public void onDetach()
	{
		// cancel(true) interrupts the worker, and a cancelled AsyncTask gets onCancelled instead
		// of onPostExecute. This keeps either task from reaching mCallbacks or the views once the
		// fragment has left its activity.
		if (mGetLocationTask != null)
		{
			mGetLocationTask.cancel(true);
		}
		if (mGetAddressTask != null)
		{
			mGetAddressTask.cancel(true);
		}
		super.onDetach();
	}

	@OnClick(R.id.profile_location)
	public void onProfileLocation()
	{
		// Only HOME and WORK get a fixed display name; any other type keeps the place's address
		// text as its name.
		if (mLocationType == Location.LocationType.HOME)
		{
			mProfileLocation.setDisplayName(getString(R.string.home));
		}
		else if (mLocationType == Location.LocationType.WORK)
		{
			mProfileLocation.setDisplayName(getString(R.string.work));
		}
		// Loads the stored location list, appends this location and writes the list back through
		// the same resolver before advancing.
		ContentResolver contentResolver = getActivity().getContentResolver();
		Locations locations = Locations.get(contentResolver);
		locations.addLocation(mProfileLocation);
		locations.save(contentResolver);
		mCallbacks.nextLocation(mLocationType);
	}

	@OnClick(R.id.contact_location)
	public void onContactLocation()
	{
		mCallbacks.getContactLocation();
	}

	@OnClick(R.id.current_location)
	public void onCurrentLocation()
	{
		getDeviceLocation();
	}

	@OnClick(R.id.another_address)
	public void onAnotherAddress()
	{
		mCallbacks.getUserLocation(mLocationType);
	}

	/**
	 * Ends the loading state in both cases: the main panel always appears. With a null location
	 * only the profile row is hidden, so the remaining options stay usable.
	 */
	private void setProfileLocation(Location location)
	{
		mProfileLocation = location;

		mProgressView.setVisibility(View.GONE);
		mMainView.setVisibility(View.VISIBLE);

		if (mProfileLocation == null)
		{
			mProfileLocationView.setVisibility(View.GONE);
		}
		else
		{
			mProfileAddressView.setText(mProfileLocation.getDisplayAddress());
		}
	}

	/**
	 * Reverse-geocodes the last known device location to one address on a worker thread and passes
	 * the joined text to confirmCurrentLocation. A missing location, a geocoder I/O error or an
	 * empty result each shows a toast and produces no callback.
	 */
	private void getDeviceLocation()
	{
		final GoogleApiClient apiClient = mCallbacks.getGoogleApiClient();
		// Without a connected client the fused location API cannot answer, so the user gets a
		// toast and no task is started.
		if (!apiClient.isConnected())
		{
			Utils.showToastMessage(getActivity(), getString(R.string.unable_to_get_current_location));
		}
		else
		{
			mGetLocationTask = new AsyncTask<Void, Void, String>()
			{
				@Override
				protected String doInBackground(Void... params)
				{
					if (isCancelled())
					{
						return null;
					}

					// Returns quietly, without a toast, when the fragment is no longer resumed at
					// the moment the task runs.
					if (!isResumed())
					{
						return null;
					}

					final Activity activity = getActivity();

					// getLastLocation returns a cached fix rather than requesting a new one, so it
					// can be null, which is handled below.
					@SuppressWarnings("all")
					android.location.Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mCallbacks.getGoogleApiClient());

					if (currentLocation == null) // couldn't get last known location
					{
						// Toasts must be shown on the UI thread; doInBackground runs on a worker
						// thread. The strings come from the activity, since the fragment may be
						// detached by the time these run.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utils.showToastMessage(activity, activity.getString(R.string.unable_to_get_current_location));
							}
						});
						return null;
					}

					Geocoder geocoder = new Geocoder(activity, Locale.getDefault());

					List<Address> addresses;
					try
					{
						addresses = geocoder.getFromLocation(
								currentLocation.getLatitude(),
								currentLocation.getLongitude(),
								// get just a single address
								1);
					}
					catch (IOException ioException)
					{
						// Catch network or other I/O problems.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utils.showToastMessage(activity, activity.getString(R.string.unable_to_get_current_location));
							}
						});
						return null;
					}

					// Handle case where no address was found.
					if (addresses == null || addresses.isEmpty())
					{
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utils.showToastMessage(activity, activity.getString(R.string.unable_to_get_current_location));
							}
						});
						return null;
					}
					else
					{
						// If an address is found, join its lines
						Address address = addresses.get(0);
						ArrayList<String> addressFragments = new ArrayList<>(address.getMaxAddressLineIndex() + 1);
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							addressFragments.add(address.getAddressLine(i));
						}
						return TextUtils.join(", ", addressFragments);
					}
				}

				@Override
				protected void onPostExecute(String result)
				{
					// A null result means the task gave up; any message was already shown from the
					// worker, so nothing more is done here.
					if (result != null)
					{
						mCallbacks.confirmCurrentLocation(mLocationType, result);
					}
				}
			}.execute();
		}
	}

	private void retrieveProfileAddress()
	{
		final GoogleApiClient apiClient = mCallbacks.getGoogleApiClient();
		mGetAddressTask = new AsyncTask<Void, Void, Location>()
		{
			@Override
			protected Location doInBackground(Void... params)
			{
				if (isCancelled())
				{
					return null;
				}

				// Reads the data rows of the device owner's profile contact whose type column
				// equals the type chosen below, returning that type and the formatted address.
				Uri dataUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
						Contacts.Data.CONTENT_DIRECTORY);
				String[] projection = { StructuredPostal.TYPE, StructuredPostal.FORMATTED_ADDRESS };
				String selection = StructuredPostal.TYPE + " = ?";
				// HOME maps to TYPE_HOME and every other type to TYPE_WORK. OTHER never reaches
				// here, because onActivityCreated skips the lookup for it.
				String[] selectionArgs = { String.valueOf(mLocationType == Location.LocationType.HOME ?
						ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME : ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK) };

				if (getActivity() == null)
				{
					return null; // might be detached
				}
				Location location = null;
				Cursor profileCursor = getActivity().getContentResolver().query(dataUri, projection, selection, selectionArgs, null);
				if (profileCursor != null)
				{
					// Only the first matching row is used; further profile rows of the same type
					// are ignored.
					if (profileCursor.moveToNext())
					{
						String formattedAddress = profileCursor.getString(profileCursor.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
						if (formattedAddress != null)
						{
							// The first autocomplete prediction for the address text within
							// Constants.GLOBAL_BOUNDS is taken as the match, and its place details
							// are then fetched. A failed status or zero results at either step
							// leaves location null.
							PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi.getAutocompletePredictions(apiClient, formattedAddress, Constants.GLOBAL_BOUNDS, null);
							AutocompletePredictionBuffer predictions = results.await(TIME_TO_WAIT_FOR_RESPONSE_MILLIS, TimeUnit.MILLISECONDS);
							if (predictions.getStatus().isSuccess() && predictions.getCount() > 0)
							{
								String placeId = predictions.get(0).getPlaceId();
								PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(apiClient, placeId);
								PlaceBuffer place = placeResult.await(TIME_TO_WAIT_FOR_RESPONSE_MILLIS, TimeUnit.MILLISECONDS);
								if (place.getStatus().isSuccess() && place.getCount() > 0)
								{
									LatLng latLng = place.get(0).getLatLng();
									// Display name and display address both start as the place's
									// address text; onProfileLocation later replaces the name for
									// HOME or WORK.
									location = LocationBuilder.aLocation()
											.setDisplayName(place.get(0).getAddress().toString())
											.setGooglePlaceId(place.get(0).getId())
											.setLatitude(latLng.latitude)
											.setLongitude(latLng.longitude)
											.setLocationType(mLocationType)
											.setDisplayAddress(place.get(0).getAddress().toString())
											.build();
								}
								place.release();
							}
							predictions.release();
						}
					}
					profileCursor.close();
				}
				return location;
			}

			@Override
			protected void onPostExecute(Location location)
			{
				// The task can finish after the fragment has been removed; isAdded then keeps it
				// away from the views and mCallbacks.
				if (isAdded())
				{
					setProfileLocation(location);
				}
			}
		}.execute();
	}
}
