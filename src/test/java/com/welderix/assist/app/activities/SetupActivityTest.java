/*
 * Robolectric tests drive SetupActivity through its lifecycle and check which fragment
 * AppDriver.screen reports after each step. Each test builds its own ActivityController in
 * mController, and tearDown closes that controller. The launchPastSplash helper steps the main
 * looper until the splash screen is replaced, so the routing tests start from the first real
 * screen. Other tests check the default locations and activity times written to the content
 * resolver on creation, and the navigation from the welcome screen.
 */
package com.welderix.assist.app.activities;

import static com.welderix.assist.app.api.AppDriver.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;

import com.galteria.data.object.user.ActivityTimes;
import com.galteria.data.object.user.Location;
import com.galteria.data.object.user.Locations;
import com.welderix.assist.R;
import com.welderix.assist.app.api.AppDriver;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.fragments.SetupChargeFragment;
import com.welderix.assist.app.fragments.SetupLoginFragment;
import com.welderix.assist.app.fragments.SetupSignUpFragment;
import com.welderix.assist.app.fragments.SetupWelcomeFragment;
import com.welderix.assist.app.fragments.SplashFragment;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The setup wizard's first steps, through the launcher activity and its fragments: launch and
 * route, default personal info, charge reminder, welcome.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    /**
     * Set by every test, either directly or through launchPastSplash, before tearDown uses it.
     */
    private ActivityController<SetupActivity> mController;

    @Before
    public void setUp() {
        // the singleton outlives the application of an earlier test: read this one's preferences
        UserManager.getInstance().load();
    }

    @After
    public void tearDown() {
        // stops the splash timer, if still running
        mController.pause().stop().destroy();
    }

    /** Launches the app's launcher and returns when the splash's real 2 s timer has moved on. */
    private SetupActivity launchPastSplash() throws InterruptedException {
        long start = System.currentTimeMillis();
        // postCreate and resume bring the activity to the foreground, and the splash fragment is
        // already on screen at that point.
        mController = Robolectric.buildActivity(SetupActivity.class).create().start().postCreate(null).resume();
        assertTrue(screen(mController.get()) instanceof SplashFragment);
        // Making the window visible lets isShown return true for the proceed button in the
        // new-user test.
        mController.visible();
        // The loop stops once the splash is gone, the activity is finishing, or 15 s of wall time
        // have passed. A stuck splash then fails the caller's assertions instead of hanging the
        // test.
        while (screen(mController.get()) instanceof SplashFragment && !mController.get().isFinishing()
                && System.currentTimeMillis() - start < 15000) {
            // The sleep lets the real clock advance, and the idle runs tasks due within 50 ms on
            // the paused looper. A 2 s timer therefore fires after roughly 40 rounds.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return mController.get();
    }

    private void click(int id) {
        AppDriver.click(mController.get().findViewById(id));
    }

    @Test
    public void newUserSeesSplashThenChargeReminder() throws Exception {
        SetupActivity activity = launchPastSplash();
        assertTrue(screen(mController.get()) instanceof SetupChargeFragment);
        assertTrue(activity.findViewById(R.id.proceed).isShown());
    }

    @Test
    public void signedInUserWhoAcceptedEulaGoesToMain() throws Exception {
        // A stored token together with an accepted agreement is the state that sends the user
        // straight to MainActivity.
        UserManager.getInstance().storeAccessToken("token");
        UserManager.getInstance().updateUserAgreementAccepted(true);
        SetupActivity activity = launchPastSplash();
        assertTrue(activity.isFinishing());
        // Robolectric records the intent the activity started, so the check can read its target
        // class.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void defaultPersonalInfoIsStoredOnceAndKeptAcrossCreations() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Only create() runs here, because the defaults are written during creation and no splash
        // wait is needed.
        mController = Robolectric.buildActivity(SetupActivity.class).create();
        Locations locations = Locations.get(resolver);
        // Comparing keySet as a list checks the order as well: Work first, then Home.
        assertEquals(Arrays.asList("Work", "Home"), Arrays.asList(locations.getLocations().keySet().toArray()));
        assertEquals(Location.LocationType.WORK, locations.getLocation("Work").getLocationType());
        assertEquals(Location.LocationType.HOME, locations.getLocation("Home").getLocationType());
        assertNull(locations.getLocation("Home").getDisplayAddress());
        // the user fills in Home; a second creation must not put an empty one back
        locations.getLocation("Home").setDisplayAddress("1 Main St");
        locations.save(resolver);
        // The first instance is destroyed before the second creation, so both do not exist at
        // once.
        mController.pause().stop().destroy();

        mController = Robolectric.buildActivity(SetupActivity.class).create();
        locations = Locations.get(resolver);
        // A count of two shows that the second creation added no duplicate locations.
        assertEquals(2, locations.getLocations().size());
        assertEquals("1 Main St", locations.getLocation("Home").getDisplayAddress());
        ActivityTimes activityTimes = ActivityTimes.get(resolver);
        // The activity time defaults consist of a single Sleep entry.
        assertEquals(Arrays.asList("Sleep"), Arrays.asList(activityTimes.getActivityTimes().keySet().toArray()));
    }

    @Test
    public void welcomeOpensSignUpAndLogIn() throws Exception {
        SetupActivity activity = launchPastSplash();
        click(R.id.proceed);
        assertTrue(screen(activity) instanceof SetupWelcomeFragment);
        click(R.id.sign_up);
        assertTrue(screen(mController.get()) instanceof SetupSignUpFragment);
        // Back pops the sign-up screen, and idling the looper runs the pending fragment
        // transaction before the check.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(mController.get()) instanceof SetupWelcomeFragment);
        // The welcome screen is showing again, so its login button can be found.
        click(R.id.login);
        assertTrue(screen(mController.get()) instanceof SetupLoginFragment);
    }
}
