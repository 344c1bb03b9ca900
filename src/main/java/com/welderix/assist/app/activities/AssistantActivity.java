/*
 * Runs a seven-page setup wizard, placing one step fragment at a time in the container and moving
 * a page indicator to match. Once the Google API client connects, a background task reads the
 * saved user data through the content resolver to learn which steps are already done. A new wizard
 * then begins at notification access, and each start method either shows its fragment or calls its
 * own finish method, which starts the next step, so finished steps are passed over. Step fragments
 * report back through the AssistantActivityCallbacks methods. Overlay views for skip confirmation,
 * the VIP explanation, the sleep warning and the contact-location warning sit over the current
 * step, take the back press and route their buttons to that fragment. Connection failures go to a
 * resolution activity or an error dialog, guarded by a flag that survives recreation.
 */
package com.welderix.assist.app.activities;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.messages.olio_updates.WatchUIEnable;
import com.galteria.data.object.user.ActivityTime;
import com.galteria.data.object.user.ActivityTimes;
import com.galteria.data.object.user.CalendarSettings;
import com.galteria.data.object.user.FavoriteContacts;
import com.galteria.data.object.user.Location;
import com.galteria.data.object.user.Location.LocationType;
import com.galteria.data.object.user.Locations;
import com.galteria.data.object.user.TransportationSettings;
import com.welderix.assist.R;
import com.welderix.assist.app.core.OlioApplication;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.detectors.BroadcastDelegate;
import com.welderix.assist.app.fragments.AssistantBaseFragment;
import com.welderix.assist.app.fragments.AssistantCalendarSelectionFragment;
import com.welderix.assist.app.fragments.AssistantConfirmLocationFragment;
import com.welderix.assist.app.fragments.AssistantContactLocationFragment;
import com.welderix.assist.app.fragments.AssistantLocationFragment;
import com.welderix.assist.app.fragments.AssistantNotificationAccessFragment;
import com.welderix.assist.app.fragments.AssistantSetupCompleteFragment;
import com.welderix.assist.app.fragments.AssistantSleepTimesFragment;
import com.welderix.assist.app.fragments.AssistantTransportationFragment;
import com.welderix.assist.app.fragments.AssistantUserLocationFragment;
import com.welderix.assist.app.fragments.AssistantVIPSelectionFragment;
import com.welderix.assist.app.views.PageIndicatorView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressWarnings("ALL")
public class AssistantActivity extends AppCompatActivity implements
        AssistantActivityCallbacks,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Filled by the injector. mMainView and mProgress trade visibility while saved data loads; the
     * four overlay views are toggled by the show and on-click methods and checked in
     * onBackPressed.
     */
    @InjectView(R.id.main) View mMainView;
    @InjectView(R.id.progress) View mProgress;
    @InjectView(R.id.page_indicator) PageIndicatorView mPageIndicatorView;
    @InjectView(R.id.skip_confirmation) View mSkipConfirmationView;
    @InjectView(R.id.vip_explanation) View mVIPExplanationView;
    @InjectView(R.id.sleep_warning) View mSleepWarning;
    @InjectView(R.id.contact_location_warning) View mContactLocationWarning;

	private static final String DIALOG_ERROR = "dialog_error";
	private static final String STATE_RESOLVING_ERROR = "resolving_error";

    /**
     * Page count handed to the indicator. updateViews passes a fragment's getStage value straight
     * to setCurrentPage, and the STAGE constants below run from 1 to 7 to match.
     */
    private static final int NUM_PAGES = 7;
    public static final int STAGE_NOTIFICATION_ACCESS = 1;
    public static final int STAGE_VIP_SELECTION = 2;
    public static final int STAGE_CALENDAR_SELECTION = 3;
    public static final int STAGE_SLEEP_TIMES = 4;
    public static final int STAGE_LOCATIONS = 5;
    public static final int STAGE_TRANSPORTATION_OPTIONS = 6;
    public static final int STAGE_SETUP_COMPLETE = 7;

    /**
     * Completion flags, set by the background load and read by the start methods. They default to
     * false, so a step whose data is missing or not yet loaded is shown.
     */
    private boolean mIsNotificationAccessGranted;
    private boolean mIsVIPSelectionDone;
    private boolean mIsCalendarSelectionDone;
    private boolean mIsSleepTimeDone;
    private boolean mIsWorkLocationDone;
    private boolean mIsHomeLocationDone;
    private boolean mIsTransportationSelectionDone;

    /**
     * Held so onStop can cancel the load. mIsPersonalInfoRetrieved keeps onConnected from loading
     * again after a later reconnect.
     */
    private AsyncTask mGetPersonalInfoTask;
    private boolean mIsPersonalInfoRetrieved;
	private Tracker mTracker = null;

    // Request code to use when launching the resolution activity
	private static final int REQUEST_RESOLVE_ERROR = 1;
	// Bool to track whether the app is already resolving an error
	private boolean mResolvingError = false;
	private GoogleApiClient mGoogleApiClient;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font handling to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_assistant);
		// Must follow setContentView, since the injector looks up required ids in the inflated
		// layout.
		ButterKnife.inject(this);
		mTracker = ((OlioApplication)getApplication()).getDefaultTracker();

		Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        toolbar.setTitle(R.string.setup_title);
        Utils.fixToolbarTypefaceHack(getResources(), toolbar);
        setSupportActionBar(toolbar);

		// Prepared with all seven pages before any step fragment reports its stage through
		// updateViews.
		mPageIndicatorView.initialize(NUM_PAGES);

        // Back navigation pops the back stack without going through startFragment. This listener
        // refreshes the indicator and the up arrow after each pop, and re-runs
        // onPrepareOptionsMenu so the skip item follows the fragment now showing.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                updateViews();
                invalidateOptionsMenu();
            }
        });

		if (savedInstanceState != null)
		{
			// Restores the flag so a recreated activity does not connect in onStart while a
			// resolution is still pending.
			mResolvingError = savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
		}

		// Built here but connected in onStart and disconnected in onStop; a successful connection
		// reaches onConnected, which starts the data load.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Places.GEO_DATA_API)
				.addApi(Places.PLACE_DETECTION_API)
                .addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	@Override
	public void onConnected(Bundle bundle)
	{
        // The client reconnects on every onStart, so without this check each return to the screen
        // would reload and show the progress view again. A load cancelled in onStop leaves the
        // flag false, so the next connection starts it over.
        if (!mIsPersonalInfoRetrieved)
        {
            retrievePersonalInfo();
        }
    }

	@Override
	public void onConnectionSuspended(int cause)
	{
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		// Called whenever the API client fails to connect.
        if (!mResolvingError)
        {
            // The flag is set before the resolution starts, so another failure callback in the
            // meantime is ignored. The outcome comes back to onActivityResult under
            // REQUEST_RESOLVE_ERROR.
            if (result.hasResolution())
            { // If the error has a resolution, start a Google Play services activity to resolve it.
                try
                {
                    mResolvingError = true;
                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                }
                catch (IntentSender.SendIntentException e)
                { // There was an error with the resolution intent. Try again.
                    mGoogleApiClient.connect();
                }
            }
            else
            {
                // With no resolution available, a Play services error dialog is shown. The flag
                // stays set until that dialog is dismissed and onDialogDismissed clears it.
                int error = result.getErrorCode();
                showErrorDialog(error);
                mResolvingError = true;
            }
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_RESOLVE_ERROR)
		{
			// Cleared whatever the result. Only RESULT_OK reconnects here, so a cancelled
			// resolution leaves the client disconnected until the next onStart.
			mResolvingError = false;
			if (resultCode == RESULT_OK)
			{
				// Make sure the app is not already connected or attempting to connect
				if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
					mGoogleApiClient.connect();
				}
			}
		}
	}

    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.assistant_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean skipVisible = false;
        // The skip item follows the fragment in the container. An empty container, or a fragment
        // that is not an AssistantBaseFragment, hides it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof AssistantBaseFragment) {
            skipVisible = ((AssistantBaseFragment)fragment).isSkipVisible();
        }
        menu.findItem(R.id.skip).setVisible(skipVisible);
        return true;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
    }

	@Override
	protected void onStart()
	{
		super.onStart();

		if (!mResolvingError) {
			mGoogleApiClient.connect();
		}
	}
	
	@Override
	protected void onStop()
	{
		// cancel(true) asks the running load to stop. A cancelled AsyncTask does not run
		// onPostExecute, so the views and mIsPersonalInfoRetrieved keep their earlier state.
		mGoogleApiClient.disconnect();
        if (mGetPersonalInfoTask != null)
        {
            mGetPersonalInfoTask.cancel(true);
        }
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Null when the application supplies no tracker; screen hits are then skipped.
		if (mTracker != null)
		{
			mTracker.setScreenName("AssistantActivity");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

    @Override
    public void onBackPressed()
    {
        // Checked in a fixed order, and only the first visible overlay is handled. Back on the VIP
        // explanation acts as proceed, on the skip confirmation and the sleep warning as cancel,
        // and on the contact-location warning as skip. With no overlay visible, back pops the
        // fragment stack or leaves the activity.
        if (mVIPExplanationView.getVisibility() == View.VISIBLE)
        {
            onVIPProceed();
        }
        else if (mSkipConfirmationView.getVisibility() == View.VISIBLE)
        {
            onCancelSkip();
        }
        else if (mSleepWarning.getVisibility() == View.VISIBLE)
        {
            onSleepCancel();
        }
        else if (mContactLocationWarning.getVisibility() == View.VISIBLE)
        {
            onContactLocationSkip();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Reached from ErrorDialogFragment.onDismiss; clearing the flag lets the next onStart try to
     * connect again.
     */
    private void onDialogDismissed() { mResolvingError = false; }

    /* A fragment to display an error dialog */
    public static class ErrorDialogFragment extends DialogFragment
    {
        public ErrorDialogFragment() {}
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // The code arrives in the arguments that showErrorDialog stores under DIALOG_ERROR.
            // Passing REQUEST_RESOLVE_ERROR routes any resolution the dialog starts back into
            // onActivityResult.
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            return GooglePlayServicesUtil.getErrorDialog(errorCode, this.getActivity(), REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            // The cast relies on the dialog being shown from AssistantActivity, as showErrorDialog
            // does.
            super.onDismiss(dialog);
            ((AssistantActivity)getActivity()).onDialogDismissed();
        }
    }

	private void showErrorDialog(int errorCode)
	{
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_ERROR, errorCode);
		dialogFragment.setArguments(args);
		// DIALOG_ERROR serves both as the argument key and as the fragment tag.
		dialogFragment.show(getSupportFragmentManager(), DIALOG_ERROR);
	}

	@Override
	public GoogleApiClient getGoogleApiClient()
	{
		return mGoogleApiClient;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch(item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so an open overlay is closed before
            // a step is left. The keyboard is hidden first in both cases.
            case android.R.id.home:
                Utils.hideKeyboard(this);
                onBackPressed();
                break;
            case R.id.skip:
                Utils.hideKeyboard(this);
                onSkipPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onSkipPressed() {
        // Only shows the confirmation overlay; the step is skipped when the user presses confirm,
        // which calls onConfirmSkip.
        mSkipConfirmationView.setVisibility(View.VISIBLE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof AssistantBaseFragment) {
            ((AssistantBaseFragment) fragment).onShowSkipConfirmation();
        }
    }
    
    /**
     * Each start method either shows its fragment or calls its finish method right away, so
     * finished steps are skipped in one synchronous pass. For example, with VIP and calendar both
     * done, finishNotificationAccess runs startVIPSelection, then finishVIPSelection, then
     * startCalendarSelection, then finishCalendarSelection, and startSleepTime shows the sleep
     * fragment.
     */
    private void startNotificationAccess() {

        if (mIsNotificationAccessGranted)
        {
            finishNotificationAccess();
        }
        else
        {
            startFragment(new AssistantNotificationAccessFragment());
        }
    }

    @Override
    public void finishNotificationAccess()
    {
        startVIPSelection();
    }

    private void startVIPSelection() {
        if (mIsVIPSelectionDone)
        {
            finishVIPSelection();
        }
        else
        {
            startFragment(new AssistantVIPSelectionFragment());
        }
    }

    @Override
    public void finishVIPSelection()
    {
        startCalendarSelection();
    }

    private void startCalendarSelection() {
        if (mIsCalendarSelectionDone)
        {
            finishCalendarSelection();
        }
        else
        {
            startFragment(new AssistantCalendarSelectionFragment());
        }
    }

    @Override
    public void finishCalendarSelection()
    {
        startSleepTime();
    }

    private void startSleepTime() {
        if (mIsSleepTimeDone)
        {
            finishSleepTime();
        }
        else
        {
            startFragment(new AssistantSleepTimesFragment());
        }
    }

    @Override
    public void finishSleepTime()
    {
        startLocation(LocationType.WORK);
    }

    /**
     * WORK comes first, then HOME; any other type ends the location phase through finishLocation.
     * For example, with work done and home not, nextLocation(WORK) calls startLocation(HOME),
     * which shows the HOME fragment.
     */
    private void startLocation(LocationType locationType) {
        if (locationType == LocationType.WORK)
        {
            if (mIsWorkLocationDone)
            {
                nextLocation(locationType);
            }
            else
            {
                startFragment(AssistantLocationFragment.newInstance(LocationType.WORK));
            }
        }
        else if (locationType == LocationType.HOME)
        {
            if (mIsHomeLocationDone)
            {
                nextLocation(locationType);
            }
            else
            {
                startFragment(AssistantLocationFragment.newInstance(LocationType.HOME));
            }
        }
        else
        {
            finishLocation();
        }
    }

    @Override
    public void nextLocation(LocationType locationType)
    {
        // Any type other than WORK maps to OTHER, which startLocation treats as the end of the
        // phase, so calling this from HOME moves on to transportation.
        LocationType nextLocationType;
        if (locationType == LocationType.WORK)
        {
            nextLocationType = LocationType.HOME;
        }
        else
        {
            nextLocationType = LocationType.OTHER;
        }

        startLocation(nextLocationType);
    }

    @Override
    public void finishLocation()
    {
        startTransportationSelection();
    }

    private void startTransportationSelection() {
        if (mIsTransportationSelectionDone)
        {
            finishTransportationSelection();
        }
        else
        {
            startFragment(new AssistantTransportationFragment());
        }
    }

    @Override
    public void finishTransportationSelection()
    {
        // The completion page has no done flag, so it is shown even when every earlier step was
        // skipped.
        startFragment(new AssistantSetupCompleteFragment());
    }

    @Override
    public void finishAssistantSetup() {
        // Tells the watch to enable its UI before moving on. finish() takes the wizard out of the
        // task, so back from the main screen does not return to it.
        Message message = new MessageBuilder().setSource("phone")
                .setDestination("watch").setAction(Message.Action.CREATE_OR_UPDATE)
                .setPayload(new WatchUIEnable(true)).build();
        new BroadcastDelegate(this).sendMessage(message);
        startActivity(new Intent(AssistantActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void getUserLocation(LocationType locationType)
    {
        // These sub-steps go through startFragment and so join the back stack, which means back
        // returns to the step that opened them.
        startFragment(AssistantUserLocationFragment.newInstance(locationType));
    }

    @Override
    public void getContactLocation()
    {
        startFragment(new AssistantContactLocationFragment());
    }

    @Override
    public void confirmCurrentLocation(LocationType locationType, String displayName)
    {
        startFragment(AssistantUserLocationFragment.newInstance(locationType, displayName));
    }

    @Override
    public void confirmLocation(LocationType locationType, Location location)
    {
        startFragment(AssistantConfirmLocationFragment.newInstance(locationType, location));
    }

    @Override
    public void showVIPExplanation()
    {
        mVIPExplanationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSleepConfirmation()
    {
        mSleepWarning.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContactLocationWarning()
    {
        mContactLocationWarning.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.vip_proceed)
    public void onVIPProceed()
    {
        // Each handler hides its overlay first and then calls the current fragment only when it
        // has the expected type; otherwise only the overlay closes.
        mVIPExplanationView.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof AssistantVIPSelectionFragment) {
            ((AssistantVIPSelectionFragment) fragment).onVIPExplanationDismiss();
        }
    }

    @OnClick(R.id.sleep_confirm)
    public void onSleepConfirm()
    {
        mSleepWarning.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof AssistantSleepTimesFragment) {
            ((AssistantSleepTimesFragment) fragment).onConfirmMeridians();
        }
    }

    @OnClick(R.id.sleep_cancel)
    public void onSleepCancel()
    {
        // Cancel only hides the warning and leaves the sleep fragment untouched for further edits.
        mSleepWarning.setVisibility(View.GONE);
    }

    @OnClick(R.id.confirm_skip)
    public void onConfirmSkip()
    {
        mSkipConfirmationView.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof AssistantBaseFragment) {
            ((AssistantBaseFragment)fragment).onConfirmSkip();
        }
    }

    @OnClick(R.id.cancel_skip)
    public void onCancelSkip()
    {
        mSkipConfirmationView.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof AssistantBaseFragment) {
            ((AssistantBaseFragment) fragment).onCancelSkip();
        }
    }

    @OnClick(R.id.contact_location_search_again)
    public void onContactLocationSearchAgain()
    {
        // Search-again only hides the warning, so the contact-location fragment stays as it was.
        mContactLocationWarning.setVisibility(View.GONE);
    }

    @OnClick(R.id.contact_location_skip)
    public void onContactLocationSkip()
    {
        mContactLocationWarning.setVisibility(View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Skipping from this warning uses the fragment's onConfirmSkip, the same path as
        // confirming the general skip overlay.
        if (fragment instanceof AssistantBaseFragment) {
            ((AssistantBaseFragment)fragment).onConfirmSkip();
        }
    }

    private void startFragment(Fragment fragment)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The first fragment is added without animation or a back stack entry, so back from the
        // first step leaves the activity. Later steps replace it with slide animations and are
        // pushed onto the back stack.
        if (fragmentManager.findFragmentById(R.id.container) == null)
        {
            fragmentTransaction.add(R.id.container, fragment);
        }
        else
        {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                    R.anim.slide_out_left, R.anim.slide_in_left,
                    R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();

        // Runs the commit now, so findFragmentById in updateViews sees the new fragment and its
        // stage.
        fragmentManager.executePendingTransactions();

        updateViews();
    }

    private void updateViews()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof AssistantBaseFragment) {
            int currentStage = ((AssistantBaseFragment)fragment).getStage();
            mPageIndicatorView.setCurrentPage(currentStage);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // The up arrow shows only when a back stack entry exists, that is, after the first
            // step.
            actionBar.setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0);
        }
    }

    private void retrievePersonalInfo()
    {
        mGetPersonalInfoTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected void onPreExecute()
            {
                // The wizard stays hidden behind the progress view until the load finishes.
                mProgress.setVisibility(View.VISIBLE);
                mMainView.setVisibility(View.GONE);
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                if (!isCancelled())
                {
                    ContentResolver cr = getContentResolver();
                    FavoriteContacts favoriteContacts = FavoriteContacts.get(cr);
                    CalendarSettings calendarSettings = CalendarSettings.get(cr);
                    ActivityTimes activityTimes = ActivityTimes.get(cr);
                    Locations locations = Locations.get(cr);
                    TransportationSettings transportationSettings = TransportationSettings.get(cr);

                    // The flags are written from the background thread. A null list leaves its
                    // flag false, an empty list sets it false, and any entry at all counts as
                    // done.
                    mIsNotificationAccessGranted = Utils.isNotificationAccessGranted(AssistantActivity.this);
                    if (favoriteContacts.getFavoriteContacts() != null) {
                        mIsVIPSelectionDone = favoriteContacts.getFavoriteContacts().size() > 0;
                    }
                    if (calendarSettings.getCalendarIdentifiers() != null) {
                        mIsCalendarSelectionDone = calendarSettings.getCalendarIdentifiers().size() > 0;
                    }
                    // Saved locations and activity times are looked up by strings from the app's
                    // resources, so the keys depend on those resource values.
                    mIsWorkLocationDone = isLocationDone(locations, getString(R.string.work));
                    mIsHomeLocationDone = isLocationDone(locations, getString(R.string.home));
                    mIsSleepTimeDone = isActivityTimeDone(activityTimes, getString(R.string.sleep));
                    if (transportationSettings.getTransportation() != null)
                    {
                        mIsTransportationSelectionDone = transportationSettings.getTransportation().size() > 0;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                if (!isCancelled())
                {
                    mProgress.setVisibility(View.GONE);
                    mMainView.setVisibility(View.VISIBLE);
                    mIsPersonalInfoRetrieved = true;
                    // The menu is rebuilt now that loading is over; starting a step below also
                    // refreshes the views.
                    invalidateOptionsMenu();
                    // After a rotation the restored step stays; only a new wizard starts at the
                    // first step not yet done.
                    if (getSupportFragmentManager().findFragmentById(R.id.container) == null)
                    {
                        startNotificationAccess();
                    }
                    else
                    {
                        updateViews();
                    }
                }
            }
        }.execute();
    }

    private boolean isLocationDone(Locations locations, String key)
    {
        Location location = locations.getLocation(key);
        // A location counts as set only when it has a display address; a stored entry without one
        // is treated as not done.
        return location != null && location.getDisplayAddress() != null;
    }

    private boolean isActivityTimeDone(ActivityTimes activityTimes, String key)
    {
        ActivityTime activityTime = activityTimes.getActivityTime(key);
        // Done when either the start or the end is nonzero. For example, start 0 and end 0 gives
        // false, while start 0 and end 420 gives true.
        return activityTime != null && (activityTime.getStart() != 0 || activityTime.getEnd() != 0);
    }
}
