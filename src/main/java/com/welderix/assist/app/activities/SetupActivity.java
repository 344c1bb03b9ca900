/*
 * Hosts the setup flow by swapping fragments in one container: goToScreen maps each screen id to a
 * fragment, a back-stack operation and a transition, or sends a user who is authenticated and has
 * accepted the agreement straight to MainActivity. refreshUI, exposed to fragments through
 * SetupActivityCallbacks, reads the current SetupBaseFragment's title, logo flag and page number
 * to animate the toolbar, logo and page indicator. The skip menu item, directly or through the
 * confirmation overlay, ends in AssistantActivity. Screen changes and resumes go to the analytics
 * tracker, and each creation seeds missing work, home and sleep entries through the content
 * resolver.
 */
package com.welderix.assist.app.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntDef;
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
import com.galteria.data.object.user.ActivityTime;
import com.galteria.data.object.user.ActivityTimeBuilder;
import com.galteria.data.object.user.ActivityTimes;
import com.galteria.data.object.user.Location;
import com.galteria.data.object.user.LocationBuilder;
import com.galteria.data.object.user.Locations;
import com.welderix.assist.R;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.core.OlioApplication;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.fragments.SetupBaseFragment;
import com.welderix.assist.app.fragments.SetupChargeFragment;
import com.welderix.assist.app.fragments.SetupConnectFailedFragment;
import com.welderix.assist.app.fragments.SetupConnectFragment;
import com.welderix.assist.app.fragments.SetupLoginFragment;
import com.welderix.assist.app.fragments.SetupLoginSuccessFragment;
import com.welderix.assist.app.fragments.SetupSignUpFragment;
import com.welderix.assist.app.fragments.SetupSignUpSuccessFragment;
import com.welderix.assist.app.fragments.SetupSuccessFragment;
import com.welderix.assist.app.fragments.SetupWelcomeFragment;
import com.welderix.assist.app.fragments.SplashFragment;
import com.welderix.assist.app.views.PageIndicatorView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SetupActivity extends AppCompatActivity implements SetupActivityCallbacks {

    /**
     * Screen ids handled by goToScreen; the id is also sent as the value of the analytics event,
     * so SETUP_LOGIN reports 3.
     */
    public static final int SETUP_SPLASH = 0;
    public static final int SETUP_CHARGE = 1;
    public static final int SETUP_WELCOME = 2;
    public static final int SETUP_LOGIN = 3;
    public static final int SETUP_SIGN_UP = 4;
    public static final int SETUP_LOGIN_SUCCESS = 5;
    public static final int SETUP_SIGN_UP_SUCCESS = 6;
    public static final int SETUP_CONNECT = 7;
    public static final int SETUP_SUCCESS = 8;
    public static final int SETUP_CONNECT_FAILED = 9;
    /**
     * Unlike SETUP_CHARGE, this id skips the signed-in check, clears the back stack and slides
     * instead of fading.
     */
    public static final int SETUP_CHARGE_CLEAR_STACK = 10;
    /**
     * Int extra of the starting intent: the first screen, one of the ids above; the splash
     * without it.
     */
    public static final String EXTRA_FIRST_SCREEN = "com.welderix.assist.SetupActivity:FIRST_SCREEN";
    /**
     * Passed to startFragment to choose the custom animations for a replace.
     */
    private static final int TRANSITION_SLIDE = 0;
    private static final int TRANSITION_FADE = 1;
    /**
     * Page count given to the page indicator; fragments supply the current page through
     * getPageNumber.
     */
    private static final int NUM_PAGES = 4;
    // Back stack operation
    private static final int NO_CHANGE_TO_BACK_STACK = 0;
    private static final int ADD_TO_BACK_STACK = 1;
    private static final int CLEAR_BACK_STACK = 2;
    @InjectView(R.id.toolbar) Toolbar mToolbar;
    @InjectView(R.id.toolbar_shadow) View mToolbarShadow;
    @InjectView(R.id.progress) View mProgress;
    @InjectView(R.id.page_indicator) PageIndicatorView mPageIndicatorView;
    @InjectView(R.id.logo) View mLogo;
    @InjectView(R.id.skip_confirmation) View mSkipConfirmationView;
    /**
     * Stays null if the application returns no tracker; every use checks for null.
     */
    private Tracker mTracker = null;

    /**
     * Allows overriding our default fonts in this activity
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the manifest's application class to be OlioApplication, otherwise
        // onCreate throws ClassCastException.
        OlioApplication application = (OlioApplication) getApplication();
        mTracker = application.getDefaultTracker();

        setContentView(R.layout.activity_setup);
        ButterKnife.inject(this);

        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        assert ab != null;
        // On a fresh start the back stack is empty, so the up arrow starts hidden; after
        // recreation restored entries can show it at once.
        ab.setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0);

        // Show the up button only while there is something on the back stack
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                ActionBar ab = getSupportActionBar();
                if (ab != null)
                    ab.setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0);
            }
        });
        // Fix the toolbar title typeface if invalid
        Utils.fixToolbarTypefaceHack(getResources(), mToolbar);

        // The listener sits on the toolbar's shared animator, so it fires after each alpha
        // animation from refreshUI: alpha 0 makes the toolbar INVISIBLE and the shadow GONE, any
        // other alpha shows both.
        mToolbar.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                boolean toHide = (SetupActivity.this.mToolbar.getAlpha() == 0);
                mToolbar.setVisibility(toHide ? View.INVISIBLE : View.VISIBLE);
                mToolbarShadow.setVisibility(toHide ? View.GONE : View.VISIBLE);
            }
        });
        // Stays hidden until refreshUI finds a fragment with a non-zero title id.
        mToolbar.setVisibility(View.INVISIBLE);
        mToolbarShadow.setVisibility(View.GONE);

        mPageIndicatorView.initialize(NUM_PAGES);

        // If first time around, start up. If this an orientation config change let fragment tags take care of it.
        if (savedInstanceState == null) {
            // For SETUP_CHARGE the fragment is posted to the decor view, so the
            // executePendingTransactions below finds nothing to run yet and the charge screen
            // attaches a moment later.
            goToScreen(getIntent().getIntExtra(EXTRA_FIRST_SCREEN, SETUP_SPLASH));
            // Runs the first screen's commit at once instead of later, so the fragment is attached
            // before onCreate returns.
            getSupportFragmentManager().executePendingTransactions();
        }
        // Runs on every creation, recreation included; the helpers only write when an entry is
        // missing, so repeats add nothing.
        addRequisitePersonalInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTracker != null) {
            mTracker.setScreenName("SetupActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses the skip confirmation overlay; only when it is hidden does back pop
        // the stack or leave the activity.
        if (mSkipConfirmationView.getVisibility() == View.VISIBLE) {
            mSkipConfirmationView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.assistant_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The fragment currently in the container decides whether skip shows.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // A fragment that is not a SetupBaseFragment, or none at all, leaves the skip item as the
        // menu resource defines it.
        if (fragment instanceof SetupBaseFragment) {
            boolean isSkipVisible = ((SetupBaseFragment) fragment).isSkipVisible();
            MenuItem skipMenuItem = menu.findItem(R.id.skip);
            skipMenuItem.setVisible(isSkipVisible);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            // Up behaves exactly like back, including dismissing the skip overlay first.
            case android.R.id.home:
                Utils.hideKeyboard(this);
                onBackPressed();
                break;

            case R.id.skip:
                Utils.hideKeyboard(this);
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment instanceof SetupBaseFragment) {
                    SetupBaseFragment setupFragment = (SetupBaseFragment) fragment;
                    // The fragment decides whether skipping needs the user to confirm through the
                    // overlay or goes straight to the assistant.
                    if (setupFragment.isSkipConfirmationNeeded()) {
                        mSkipConfirmationView.setVisibility(View.VISIBLE);
                    } else
                        skipPairing();
                }
                break;

            default:
                // Unhandled items fall through to the framework, which returns false for unknown
                // ids.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Go to the specified screen
     */
    @Override
    public void goToScreen(@SetupScreenType final int screen) {
        UserManager userManager = UserManager.getInstance();
        switch (screen) {
            case SETUP_SPLASH:
                startFragment(new SplashFragment(), NO_CHANGE_TO_BACK_STACK, TRANSITION_SLIDE);
                break;
            case SETUP_CHARGE:
                // A user who is authenticated and has accepted the agreement never sees the charge
                // screen: MainActivity starts and setup finishes.
                if(userManager.isUserAuthenticated() && userManager.isUserAgreementAccepted()) {
                    startActivity(new Intent(SetupActivity.this, MainActivity.class));
                    finish();
                }
                else {
                    // Start the fragment later on the UI thread rather than in the current call
                    getWindow().getDecorView().post(new Runnable() {
                        // Deferred, so when called from onCreate the fragment is committed after
                        // onCreate returns.
                        public void run() {
                            startFragment(new SetupChargeFragment(), NO_CHANGE_TO_BACK_STACK, TRANSITION_FADE);
                        }
                    });
                }
                break;

            case SETUP_WELCOME:
                // Already signed in and agreed: go straight to the app
                if(userManager.isUserAuthenticated() && userManager.isUserAgreementAccepted()) {
                    startActivity(new Intent(SetupActivity.this, MainActivity.class));
                    finish();
                }
                else
                    startFragment(new SetupWelcomeFragment(), NO_CHANGE_TO_BACK_STACK, TRANSITION_FADE);
                break;

            case SETUP_LOGIN:
                // Added to the back stack, so back from login returns to the welcome screen.
                startFragment(new SetupLoginFragment(), ADD_TO_BACK_STACK, TRANSITION_SLIDE);
                break;

            case SETUP_SIGN_UP:
                startFragment(new SetupSignUpFragment(), ADD_TO_BACK_STACK, TRANSITION_SLIDE);
                break;

            case SETUP_LOGIN_SUCCESS:
                // Clearing the stack first means back from a success screen leaves the activity
                // instead of returning to login or sign-up.
                startFragment(new SetupLoginSuccessFragment(), CLEAR_BACK_STACK, TRANSITION_SLIDE);
                break;

            case SETUP_SIGN_UP_SUCCESS:
                startFragment(new SetupSignUpSuccessFragment(), CLEAR_BACK_STACK, TRANSITION_SLIDE);
                break;

            case SETUP_CONNECT:
                startFragment(new SetupConnectFragment(), ADD_TO_BACK_STACK, TRANSITION_SLIDE);
                break;

            case SETUP_SUCCESS:
                startFragment(new SetupSuccessFragment(), CLEAR_BACK_STACK, TRANSITION_SLIDE);
                break;

            case SETUP_CONNECT_FAILED:
                startFragment(new SetupConnectFailedFragment(), ADD_TO_BACK_STACK, TRANSITION_SLIDE);
                break;

            case SETUP_CHARGE_CLEAR_STACK:
                startFragment(new SetupChargeFragment(), CLEAR_BACK_STACK, TRANSITION_SLIDE);
                break;

            // An unknown id changes nothing on screen but still produces the analytics event
            // below.
            default:
                break;
        }

        // Sent for every call, including the cases that redirect to MainActivity and ids that
        // matched no case.
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("User Interaction")
                    .setAction("goToScreen")
                    .setLabel("SetupActivity")
                    .setValue(screen)
                    .build());
        }
    }

    @Override
    public void startAssistant() {
        startActivity(new Intent(this, AssistantActivity.class));
        // Finishing removes setup from the task, so back from the assistant does not return here.
        finish();
    }

    @Override
    public void startApp() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Show progress spinner and prevent interaction beneath it
     *
     * @param isBlocking Whether the entire page should be blocked
     */
    @Override
    public void showProgress(boolean isBlocking) {
        // When blocking, the overlay is clickable and tinted, so it takes touches meant for the
        // content below; otherwise it only shows the spinner and lets touches through.
        mProgress.setClickable(isBlocking);
        mProgress.setBackground(isBlocking ? getResources().getDrawable(R.color.semi_transparent_white) : null);
        mProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Hide progress spinner
     */
    @Override
    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Refresh the UI in case of fragment change
     */
    @Override
    public void refreshUI() {
        // Makes onPrepareOptionsMenu run again, so the skip item follows the new fragment's
        // isSkipVisible.
        invalidateOptionsMenu();
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof SetupBaseFragment) {
                SetupBaseFragment setupFragment = (SetupBaseFragment) fragment;
                // A title id of 0 means the screen has no toolbar; the toolbar then fades out and
                // the animation listener hides it.
                int titleId = setupFragment.getTitleId();
                boolean isLogoVisible = setupFragment.isLogoVisible();
                mPageIndicatorView.setCurrentPage(setupFragment.getPageNumber());
                if (isLogoVisible) {
                    mLogo.setVisibility(View.VISIBLE);
                    mLogo.animate().alpha(1).start();
                } else {
                    // Fading out leaves the logo VISIBLE at alpha 0; only the toolbar has an end
                    // listener that changes visibility.
                    mLogo.animate().alpha(0).start();
                }
                if (titleId != 0) {
                    ab.setTitle(titleId);
                    // Set visible before fading in, since the end listener may have left it
                    // INVISIBLE after an earlier fade-out.
                    mToolbar.setVisibility(View.VISIBLE);
                    mToolbar.animate().alpha(1).start();
                    mToolbarShadow.setVisibility(View.VISIBLE);
                    mToolbarShadow.animate().alpha(1).start();
                } else {
                    mToolbar.animate().alpha(0).start();
                    mToolbarShadow.animate().alpha(0).start();
                }
            }
        }
    }

    /**
     * Open up a web page in an activity that can view it
     *
     * @param url Web page to open
     */
    @Override
    public void openWebPage(String url) {
        Uri uriUrl = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
        // resolveActivity returns null when no installed app handles the URL, so the toast
        // replaces an ActivityNotFoundException from startActivity.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Utils.showToastMessage(this, getString(R.string.unable_to_open_web_page));
        }
    }

    @OnClick(R.id.confirm_skip_button)
    public void onConfirmSkip() {
        skipPairing();
    }

    @OnClick(R.id.cancel_skip_button)
    public void onCancelSkip() {
        // Hiding the overlay is all cancel does; the current fragment stays as it was.
        mSkipConfirmationView.setVisibility(View.GONE);
    }

    /**
     * Start the new fragment, replacing the container.
     *
     * @param fragment            Fragment to start
     * @param backStackOperation  Should fragment be added to back stack or clear back stack
     * @param transitionType      Type of transition to next fragment
     */
    private void startFragment(Fragment fragment, @BackStackOperation int backStackOperation,
                               @TransitionType int transitionType) {
        // Popping with a null name and the inclusive flag removes every entry; the pop is queued
        // before the transaction below, so it runs first.
        if (backStackOperation == CLEAR_BACK_STACK)
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Fade sets only enter and exit animations; slide also sets the pop animations so going
        // back slides the other way.
        if (transitionType == TRANSITION_FADE)
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        else if (transitionType == TRANSITION_SLIDE)
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);

        // Replace removes whatever fragment the container holds before adding the new one.
        transaction.replace(R.id.container, fragment);
        // Only ADD_TO_BACK_STACK records an entry; after NO_CHANGE or CLEAR, back from the new
        // screen leaves the activity.
        if (backStackOperation == ADD_TO_BACK_STACK)
            transaction.addToBackStack(null);

        // commit is asynchronous; the transaction runs on a later pass of the main thread unless
        // executePendingTransactions forces it.
        transaction.commit();
    }

    /**
     * Skipping leads to the same place as startAssistant: AssistantActivity starts and setup
     * finishes.
     */
    private void skipPairing() {
        startActivity(new Intent(this, AssistantActivity.class));
        finish();
    }

    /**
     * Seed empty work and home locations and an empty sleep activity time if they are missing.
     */
    private void addRequisitePersonalInfo() {
        ContentResolver contentResolver = getContentResolver();
        Locations locations = Locations.get(contentResolver);
        ActivityTimes activityTimes = ActivityTimes.get(contentResolver);
        // Entries are keyed by the localized display string, so the same install under another
        // language finds no match and adds a new work, home or sleep entry.
        addEmptyLocationIfMissing(contentResolver, locations, getString(R.string.work),
                Location.LocationType.WORK);
        addEmptyLocationIfMissing(contentResolver, locations, getString(R.string.home),
                Location.LocationType.HOME);
        addEmptyActivityTimeIfMissing(contentResolver, activityTimes, getString(R.string.sleep));
    }

    private void addEmptyLocationIfMissing(ContentResolver contentResolver, Locations locations,
                                           String name, Location.LocationType locationType) {
        // An existing location with this name, whatever its contents, is left untouched.
        com.galteria.data.object.user.Location location = locations.getLocation(name);
        if (location == null) {
            location = LocationBuilder.aLocation().setDisplayName(name).setLocationType(locationType).build();
            locations.addLocation(location);
            // Saved right after each addition, so a first run can write the locations twice, once
            // for work and once for home.
            locations.save(contentResolver);
        }
    }

    private void addEmptyActivityTimeIfMissing(ContentResolver contentResolver, ActivityTimes activityTimes, String name) {
        ActivityTime activityTime = activityTimes.getActivityTime(name);
        if (activityTime == null) {
            activityTime = ActivityTimeBuilder.anActivityTime().setName(name).build();
            activityTimes.addActivityTime(activityTime);
            // Saved only when the entry was missing, so existing sleep times are never rewritten
            // here.
            activityTimes.save(contentResolver);
        }
    }

    /**
     * Lint-only constraint on startFragment's backStackOperation argument to these three values.
     */
    @IntDef({NO_CHANGE_TO_BACK_STACK, ADD_TO_BACK_STACK, CLEAR_BACK_STACK})
    public @interface BackStackOperation {
    }

    @IntDef({TRANSITION_SLIDE, TRANSITION_FADE})
    public @interface TransitionType {
    }

    /**
     * Lists all eleven screen ids so goToScreen callers are checked against them.
     */
    @IntDef({SETUP_CHARGE, SETUP_CHARGE_CLEAR_STACK, SETUP_SPLASH, SETUP_CONNECT, SETUP_CONNECT_FAILED, SETUP_LOGIN,
            SETUP_SIGN_UP, SETUP_LOGIN_SUCCESS, SETUP_SIGN_UP_SUCCESS, SETUP_SUCCESS, SETUP_WELCOME})
    public @interface SetupScreenType {
    }
}
