/*
 * Hosts the app's main screens: the navigation drawer calls goToConfigScreen, which either sends
 * an unpaired user into SetupActivity or has showScreen clear the back stack and put a new
 * top-level fragment into R.id.container. Fragments call back through the implemented interfaces
 * to push sub-screens with startFragment, save watch names and time zones, and show progress. A
 * back stack listener hides the top-level screen while a sub-screen is stacked and refreshes
 * title, drawer indicator and menu. The Google API client, the event bus registration and a server
 * compatibility check are tied to the activity's lifecycle.
 */
package com.welderix.assist.app.activities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.galteria.data.object.unit.ui.TimeZone;
import com.galteria.data.object.unit.ui.TimeZones;
import com.galteria.data.object.unit.ui.WatchNameBuilder;
import com.galteria.data.object.user.LocationBuilder;
import com.squareup.otto.Subscribe;
import com.welderix.assist.BuildConfig;
import com.welderix.assist.R;
import com.welderix.assist.app.api.ApiResultCallback;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.api.models.AppRequirementsResponse;
import com.welderix.assist.app.core.OlioApplication;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.events.UserLoggedOutEvent;
import com.welderix.assist.app.fragments.AboutFragment;
import com.welderix.assist.app.fragments.AccountInfoFragment;
import com.welderix.assist.app.fragments.AddTimeZoneFragment;
import com.welderix.assist.app.fragments.BaseFragment;
import com.welderix.assist.app.fragments.ChangeWatchNameFragment;
import com.welderix.assist.app.fragments.ConfigWatchFragment;
import com.welderix.assist.app.fragments.HelpFragment;
import com.welderix.assist.app.fragments.NavigationFragment;
import com.welderix.assist.app.fragments.PersonalInfoFragment;
import com.welderix.assist.app.fragments.RulesFragment;
import com.welderix.assist.app.fragments.ServicesFragment;
import com.welderix.assist.app.fragments.TitleChanger;

import retrofit.RetrofitError;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The app's home after setup: a navigation drawer picks the top-level screen shown in
 * R.id.container, and screens push their sub-screens into R.id.edit_container on the back stack.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationFragment.NavigationCallbacks,
        ConfigWatchFragment.ConfigWatchCallbacks,
        ChangeWatchNameFragment.ChangeNameCallbacks,
        AddTimeZoneFragment.AddTimeZoneCallback {

    private DrawerLayout mDrawerLayout;
    private NavigationFragment mNavigationFragment;
    private View mContainer;
    private View mProgress;
    /**
     * Built in onCreate with the Places geo data and location APIs, connected in onStart and
     * disconnected in onStop; callers get it through getGoogleApiClient.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Label of the Services edit/done menu item; a new Services screen starts out of edit mode.
     */
    private int mServicesModeLabel = R.string.menu_edit;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportActionBar(toolbar);
        // The drawer toggle keeps the toolbar's up arrow for sub-screens.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.fixToolbarTypefaceHack(getResources(), toolbar);

        mDrawerLayout = ButterKnife.findById(this, R.id.drawer_layout);
        mContainer = ButterKnife.findById(this, R.id.container);
        mProgress = ButterKnife.findById(this, R.id.progress);
        mNavigationFragment = (NavigationFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        // setup gives the drawer fragment the DrawerLayout and toolbar it controls.
        mNavigationFragment.setup(R.id.navigation_drawer, mDrawerLayout, toolbar);

        // Fires after every push and pop of a sub-screen, including the clearing in showScreen.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The back stack holds only sub-screens; while one shows, the screen below is
                // hidden and the sub-screen gets the title through its parent.
                boolean isEditing = getSupportFragmentManager().getBackStackEntryCount() > 0;
                // INVISIBLE rather than GONE keeps the top-level screen laid out while a
                // sub-screen covers it.
                mContainer.setVisibility(isEditing ? View.INVISIBLE : View.VISIBLE);
                mNavigationFragment.updateDrawerIndicator();
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment instanceof TitleChanger) {
                    ((TitleChanger) fragment).setActivityTitle(MainActivity.this);
                }
                // Rebuilds the menu so onPrepareOptionsMenu can show or hide the Services toggle
                // for the new stack depth.
                invalidateOptionsMenu();
            }
        });

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(LocationServices.API)
                .build();

        // On a recreation the fragment manager restores the previous screen, so a first screen is
        // shown only on a fresh start; the compatibility check below runs on every creation.
        if (savedInstanceState == null) {
            showScreen(NavigationFragment.SCREEN_WATCH_CONFIG);
        }
        checkAppServerCompatibility();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connect and disconnect pair onStart with onStop, so the client is connected only while
        // the activity is visible.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so bus events such as the logout reach this activity only
        // in the foreground; onPause undoes it.
        OlioApplication.getApplication().getBus().register(this);
    }

    @Override
    protected void onPause() {
        OlioApplication.getApplication().getBus().unregister(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void showTitle() {
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    public void hideTitle() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // The sub-screen on top, else the top-level screen, may consume the press first.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.edit_container);
        if (fragment == null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        }
        // A fragment that is not a BaseFragment, or that returns false, leaves the press to the
        // activity, which pops the back stack or finishes.
        if (!(fragment instanceof BaseFragment) || !((BaseFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The edit/done toggle belongs to the Services screen while no sub-screen covers it.
        MenuItem item = menu.findItem(R.id.services_mode);
        // Visible only for ServicesFragment at stack depth 0, which also makes the cast in
        // onOptionsItemSelected hold.
        item.setVisible(getSupportFragmentManager().findFragmentById(R.id.container) instanceof ServicesFragment
                && getSupportFragmentManager().getBackStackEntryCount() == 0);
        // invalidateOptionsMenu re-inflates the menu with its default title, so the stored label
        // is applied again here.
        item.setTitle(mServicesModeLabel);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.services_mode) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            // toggleMode switches the Services screen's mode and returns the label resource for
            // the next tap; keeping it in the field lets onPrepareOptionsMenu restore it.
            mServicesModeLabel = ((ServicesFragment) fragment).toggleMode();
            item.setTitle(mServicesModeLabel);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isPaired() {
        // Paired means a unit id is stored; TextUtils.isEmpty counts both null and "" as unpaired.
        return !TextUtils.isEmpty(UserManager.getInstance().getUnitId());
    }

    /**
     * Shows the chosen top-level screen; without a paired watch, My watch ("Add a watch") leads
     * into the setup's pairing screens instead.
     */
    @Override
    public void goToConfigScreen(@NavigationFragment.MainActivityScreen int screen) {
        if (screen == NavigationFragment.SCREEN_WATCH_CONFIG && !isPaired()) {
            startActivity(new Intent(this, SetupActivity.class)
                    .putExtra(SetupActivity.EXTRA_FIRST_SCREEN, SetupActivity.SETUP_CHARGE_CLEAR_STACK));
            // finish removes this activity, so back from setup does not return to an unpaired My
            // watch screen.
            finish();
        } else {
            showScreen(screen);
        }
    }

    /**
     * Shows the chosen top-level screen in place of the current one, dropping any sub-screens.
     */
    private void showScreen(@NavigationFragment.MainActivityScreen int screen) {
        Fragment fragment;
        switch (screen) {
            case NavigationFragment.SCREEN_WATCH_CONFIG:
            case NavigationFragment.SCREEN_WATCH_CONFIG_RETAIL:
                // Both watch screens share one fragment for the stored unit id; the retail variant
                // differs only in the confirmation switched on below.
                fragment = ConfigWatchFragment.newInstance(UserManager.getInstance().getUnitId());
                break;
            case NavigationFragment.SCREEN_SERVICES_SETTINGS:
                fragment = new ServicesFragment();
                break;
            case NavigationFragment.SCREEN_SERVICES_RULES:
                fragment = new RulesFragment();
                break;
            case NavigationFragment.SCREEN_INFO_PERSONAL:
                fragment = new PersonalInfoFragment();
                break;
            case NavigationFragment.SCREEN_INFO_ACCOUNT:
                fragment = new AccountInfoFragment();
                break;
            case NavigationFragment.SCREEN_SUPPORT:
                fragment = new HelpFragment();
                break;
            case NavigationFragment.SCREEN_ABOUT:
                fragment = new AboutFragment();
                break;
            default:
                // The suggestions and activity screens have no fragment.
                return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so no sub-screen of the old
        // screen stays on top of the new one.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        // Runs both now, so the new screen has its views and has set its title.
        fragmentManager.executePendingTransactions();

        // The cast holds because both watch cases created a ConfigWatchFragment.
        if (screen == NavigationFragment.SCREEN_WATCH_CONFIG_RETAIL) {
            ((ConfigWatchFragment) fragment).setRetailModeConfirmationVisibility(true);
        }
        // Resetting here keeps a stale done label from showing on the next Services screen.
        mServicesModeLabel = R.string.menu_edit;
        invalidateOptionsMenu();
        // The drawer hid the title when it opened and leaves it hidden after a pick.
        showTitle();
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void onAddTimeZone() {
        // Pushed as a sub-screen; onPlaceSelected pops it once a place is chosen.
        startFragment(new AddTimeZoneFragment());
    }

    @Override
    public void onChangeName(@NonNull String name) {
        // onDeviceNameChanged pops this sub-screen after saving the new name.
        startFragment(ChangeWatchNameFragment.newInstance(name));
    }

    @Override
    public BluetoothDevice getDevice(@NonNull String address) {
        // No device for a missing or malformed address, e.g. while no watch is paired.
        return BluetoothAdapter.checkBluetoothAddress(address)
                ? BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address) : null;
    }

    /**
     * The watch data is gone: My watch, now unpaired, leads into pairing.
     */
    @Override
    public void handleUnpairing() {
        goToConfigScreen(NavigationFragment.SCREEN_WATCH_CONFIG);
    }

    @Override
    public void onDeviceNameChanged(String name) {
        // The name is stored with the current unit id through the content resolver before the
        // sub-screen is popped.
        WatchNameBuilder.aWatchName()
                .setName(name)
                .setUnitId(UserManager.getInstance().getUnitId())
                .build()
                .save(getContentResolver());
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onPlaceSelected(String description, String timeZoneId, LatLng latLng) {
        TimeZone timeZone = new TimeZone();
        timeZone.setDisplayName(description);
        timeZone.setTimeZoneId(timeZoneId);
        timeZone.setLocation(LocationBuilder.aLocation()
                .setDisplayName(description)
                .setLatitude(latLng.latitude)
                .setLongitude(latLng.longitude)
                .build());
        // Reads the saved zones, appends the picked place with its coordinates, and saves the
        // whole list back before leaving the sub-screen.
        TimeZones timeZones = TimeZones.get(getContentResolver());
        timeZones.getTimeZones().add(timeZone);
        timeZones.save(getContentResolver());
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Delivered by the bus only while resumed; SetupActivity takes over and this activity
     * finishes, so back cannot return to a logged-out screen.
     */
    @Subscribe
    public void onUserLoggedOut(UserLoggedOutEvent event) {
        startActivity(new Intent(this, SetupActivity.class));
        finish();
    }

    /**
     * Tells a user whose app version the server no longer supports, with a way to the store; a
     * failed check tells nothing.
     */
    private void checkAppServerCompatibility() {
        // Runs once per onCreate, so a rotation repeats the request.
        OlioApi.getInstance().checkAppServerCompatibility(new ApiResultCallback<AppRequirementsResponse>() {
            @Override
            public void success(AppRequirementsResponse result) {
                // A missing minimum means no requirement; otherwise a VERSION_NAME of "1.7.54"
                // against a minimum of "1.10.0" counts as older and the dialog shows the server's
                // message with a button to the store.
                if (result.apkMinVersion != null && isOlderVersion(BuildConfig.VERSION_NAME, result.apkMinVersion)) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(result.message)
                            .setPositiveButton(R.string.force_update_overview, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Utils.launchPlayStore(MainActivity.this);
                                }
                            })
                            .show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Compares dotted versions number by number ("1.7.54" is older than "1.10.0"); a missing
     * number counts as 0.
     */
    private static boolean isOlderVersion(String version, String minVersion) {
        String[] numbers = version.split("\\.");
        String[] minNumbers = minVersion.split("\\.");
        // Loops to the longer length, padding the shorter with 0, so "2.0" and "2.0.0" compare
        // equal and return false.
        for (int i = 0; i < Math.max(numbers.length, minNumbers.length); i++) {
            int number = i < numbers.length ? Integer.parseInt(numbers[i]) : 0;
            int minNumber = i < minNumbers.length ? Integer.parseInt(minNumbers[i]) : 0;
            // The first differing number decides: for "1.7.54" against "1.10.0", index 0 gives 1
            // and 1, index 1 gives 7 and 10, so 7 < 10 returns true.
            if (number != minNumber) {
                return number < minNumber;
            }
        }
        // Equal versions meet the minimum, so they are not older.
        return false;
    }

    /**
     * Pushes a sub-screen into edit_container on the back stack (BaseFragment.startFragment comes here).
     */
    public void startFragment(Fragment fragment) {
        // The four animations slide the sub-screen in from the right when pushed and back out to
        // the right when popped; addToBackStack(null) makes back undo this replace, which fires
        // the back stack listener that hides R.id.container.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.edit_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
