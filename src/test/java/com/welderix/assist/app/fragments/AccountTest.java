package com.welderix.assist.app.fragments;

import static com.welderix.assist.app.api.AppDriver.click;
import static com.welderix.assist.app.api.AppDriver.screen;
import static com.welderix.assist.app.api.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.galteria.data.object.user.Location;
import com.galteria.data.object.user.LocationBuilder;
import com.galteria.data.object.user.Locations;
import com.galteria.olios.model.record.SerializedRecord;
import com.welderix.assist.R;
import com.welderix.assist.app.EulaActivity;
import com.welderix.assist.app.activities.MainActivity;
import com.welderix.assist.app.activities.SetupActivity;
import com.welderix.assist.app.api.AppDriver;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.api.WebApiSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Sign-up, log-in, the licence, settings restore and the account screens, through the real
 * screens against the web API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A password that the sign-up form accepts, reused by each test that signs up or logs in; the
     * weak variants in the form test are built by taking something away from it.
     */
    private static final String PASSWORD = "Secret123";

    private final UserManager mUser = UserManager.getInstance();
    /**
     * Resolver of the Robolectric application, where Locations and SerializedRecord keep the
     * records checked after log-in and log-out.
     */
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() throws Exception {
        WebApiSession.start();
    }

    // A new user signs up, reads the licence from the server and agrees
    @Test
    public void signUpShowsTheLicenceAndAgreeingLeadsOn() throws Exception {
        SetupActivity setup = setupScreen(R.id.sign_up);
        String email = WebApiSession.newEmail();
        fillSignUp(setup, "Ann", "Lee", email, PASSWORD, PASSWORD);

        // The licence opens only after the server accepts the sign-up; finishEula waits for it,
        // agrees and hands the result back, which the setup screen needs before it moves on to the
        // success screen.
        EulaActivity eula = finishEula(setup, R.id.agree_button);

        // The licence text comes from the server, so this phrase shows the fetch reached the
        // screen.
        assertTrue(AppDriver.text(eula.findViewById(R.id.eula_textview))
                .contains("End-user licence agreement"));
        assertTrue(screen(setup) instanceof SetupSignUpSuccessFragment);
        assertTrue(mUser.isUserAuthenticated() && mUser.isUserAgreementAccepted());
        assertEquals(email, mUser.getEmailAddress());
        assertTrue(WebApiSession.get("/api/v1/me", mUser.getAccessToken())
                .startsWith("200 {\"id\":" + mUser.getUserId() + ","));
    }

    // The form's checks, in their order, then the server's answer for a taken e-mail
    @Test
    public void signUpChecksTheFormAndShowsTheServersError() throws Exception {
        String taken = WebApiSession.signUp(PASSWORD);
        mUser.clearDetails();
        SetupActivity setup = setupScreen(R.id.sign_up);
        TextView instruction = (TextView) setup.findViewById(R.id.password_instruction);

        // The checks run in a fixed order and each failure writes to the instruction line: the
        // empty last name gives form_incomplete even though the e-mail is malformed and the
        // passwords differ too.
        fillSignUp(setup, "Ann", "", "ann@example", "password1", "other");
        assertEquals(setup.getString(R.string.form_incomplete), AppDriver.text(instruction));
        // With every field filled, the malformed e-mail fails next, before the differing passwords
        // are looked at.
        fillSignUp(setup, "Ann", "Lee", "ann@example", "password1", "other");
        assertEquals(setup.getString(R.string.invalid_email_address), AppDriver.text(instruction));
        // Each weak password lacks one thing PASSWORD has (its length, a capital, a digit) and
        // each gets the same instruction; the password is passed as the assert message to tell
        // which case failed.
        for (String weak : new String[]{"Secret1", "secret123", "Secretive"}) {
            fillSignUp(setup, "Ann", "Lee", "ann@example.com", weak, weak);
            assertEquals(weak, setup.getString(R.string.password_instruction), AppDriver.text(instruction));
        }
        // Valid rules but a differing confirmation gives passwords_do_not_match; with nothing
        // started for a result, none of the failed forms got as far as the licence.
        fillSignUp(setup, "Ann", "Lee", "ann@example.com", PASSWORD, "Secret124");
        assertEquals(setup.getString(R.string.passwords_do_not_match), AppDriver.text(instruction));
        assertNull(shadowOf(setup).peekNextStartedActivityForResult());

        fillSignUp(setup, "Ann", "Lee", taken.toUpperCase(), PASSWORD, PASSWORD);
        waitFor(() -> "The e-mail address is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mUser.isUserAuthenticated());
        assertNull(shadowOf(setup).peekNextStartedActivityForResult());
    }

    // An empty field and a wrong password show their messages; declining the licence signs out
    @Test
    public void logInShowsErrorsAndDecliningTheLicenceSignsOut() throws Exception {
        String email = WebApiSession.signUp(PASSWORD);
        mUser.clearDetails();
        SetupActivity setup = setupScreen(R.id.login);

        // An empty password is caught on the phone, so its toast is there with no wait, unlike the
        // wrong password's, which comes back from the server.
        logIn(setup, email, "");
        assertEquals(setup.getString(R.string.form_incomplete), ShadowToast.getTextOfLatestToast());
        logIn(setup, email, "Secret124");
        waitFor(() -> "The e-mail address or password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mUser.isUserAuthenticated());

        // The right password reaches the licence; disagreeing must undo the whole log-in: no
        // token, user id back to 0, agreement not accepted, a dialog shown and the log-in form
        // back on screen.
        logIn(setup, email, PASSWORD);
        finishEula(setup, R.id.disagree_button);

        assertFalse(mUser.isUserAuthenticated());
        assertEquals(0, mUser.getUserId());
        assertFalse(mUser.isUserAgreementAccepted());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(screen(setup) instanceof SetupLoginFragment);
    }

    // A licence left unanswered when the app closed is shown again: the next launch leads to Welcome
    @Test
    public void anUnansweredLicenceLeadsToWelcomeOnTheNextLaunch() throws Exception {
        String email = WebApiSession.signUp(PASSWORD);
        mUser.clearDetails();
        SetupActivity setup = setupScreen(R.id.login);
        logIn(setup, email, PASSWORD);
        // The licence activity is started for a result but never answered, as when the app closes
        // with the licence open.
        waitFor(() -> shadowOf(setup).peekNextStartedActivityForResult() != null);

        // A fresh SetupActivity stands for the next launch; from the charge screen, proceed finds
        // the user still signed in but, with the licence unanswered, lands on Welcome.
        SetupActivity next = Robolectric.buildActivity(SetupActivity.class).setup(new Bundle()).get();
        next.goToScreen(SetupActivity.SETUP_CHARGE);
        ShadowLooper.idleMainLooper();
        click(next.findViewById(R.id.proceed));
        assertTrue(mUser.isUserAuthenticated());
        assertTrue(screen(next) instanceof SetupWelcomeFragment);
    }

    // Logging in brings the user's settings from the server into the record store
    @Test
    public void logInRestoresTheUsersSettings() throws Exception {
        String email = WebApiSession.signUp(PASSWORD);
        Locations locations = new Locations();
        locations.addLocation(LocationBuilder.aLocation().setDisplayName("Gym").setDisplayAddress("1 Main St")
                .setLatitude(51.5).setLongitude(-0.1).setLocationType(Location.LocationType.OTHER).build());
        OlioApi.getInstance().putUserSettings(Locations.TYPE_NAME, locations);
        // The path holds the user id, so it is built before clearDetails resets that id to 0.
        String settingsPath = "/api/v1/users/" + mUser.getUserId() + "/settings";
        waitFor(() -> WebApiSession.getAsUser(settingsPath).contains("1 Main St"));
        mUser.clearDetails();
        SerializedRecord.deleteAll(mResolver);

        SetupActivity setup = setupScreen(R.id.login);
        logIn(setup, email, PASSWORD);
        finishEula(setup, R.id.agree_button);

        // Restoring happens after the licence is agreed and is not done by the time finishEula
        // returns, so the store is polled; a delta of 0 shows the latitude came back exact.
        waitFor(() -> Locations.get(mResolver).getLocation("Gym") != null);
        assertEquals(51.5, Locations.get(mResolver).getLocation("Gym").getLatitude(), 0);
        assertEquals(email, mUser.getEmailAddress());
        assertTrue(screen(setup) instanceof SetupLoginSuccessFragment);
    }

    @Test
    public void forgotPasswordOpensTheBrowser() throws Exception {
        // Registers a fake browser for exactly the password-reset page's view intent, so that
        // intent resolves to an activity in Robolectric's package manager.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.vendor.example/users/password/new")), browser);
        SetupActivity setup = setupScreen(R.id.login);

        click(setup.findViewById(R.id.forgot_password));

        Intent opened = shadowOf(setup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://api.vendor.example/users/password/new", opened.getDataString());
    }

    // The account screen shows the e-mail; changing it needs the password first
    @Test
    public void accountScreenChangesTheEmailAfterThePasswordIsConfirmed() throws Exception {
        String email = WebApiSession.signUp(PASSWORD);
        MainActivity main = accountScreen();
        assertEquals(email, AppDriver.text(main.findViewById(R.id.email_address)));

        // Editing first opens a password check in edit_container; a wrong password keeps it there
        // with the failure toast from the server's answer.
        click(main.findViewById(R.id.edit_email_address));
        confirmPassword(main, "Secret124");
        waitFor(() -> main.getString(R.string.confirm_password_failure).equals(ShadowToast.getTextOfLatestToast()));
        confirmPassword(main, PASSWORD);
        // Only the right password swaps in the e-mail editor; idling lets its view fill in the
        // current address before it is read.
        waitFor(() -> subScreen(main) instanceof AccountInfoEditEmailAddressFragment);
        ShadowLooper.idleMainLooper();
        assertEquals(email, text(subScreen(main).getView(), R.id.email_address).getText().toString());
        // These checks answer at once with no wait: a malformed address, then an empty one.
        submit(main, R.id.email_address, "ann@example");
        assertEquals(main.getString(R.string.invalid_email_address), ShadowToast.getTextOfLatestToast());
        submit(main, R.id.email_address, "");
        assertEquals(main.getString(R.string.form_incomplete), ShadowToast.getTextOfLatestToast());

        // A valid new address is sent; the editor closes by popping the back stack, after which
        // the account screen and UserManager both show it.
        String newEmail = WebApiSession.newEmail();
        submit(main, R.id.email_address, newEmail);
        waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);

        assertEquals(newEmail, AppDriver.text(main.findViewById(R.id.email_address)));
        assertEquals(newEmail, mUser.getEmailAddress());
        assertTrue(logsIn(newEmail, PASSWORD));
        assertFalse(logsIn(email, PASSWORD));
    }

    @Test
    public void accountScreenChangesThePassword() throws Exception {
        String email = WebApiSession.signUp(PASSWORD);
        MainActivity main = accountScreen();

        click(main.findViewById(R.id.edit_password));
        confirmPassword(main, PASSWORD);
        waitFor(() -> subScreen(main) instanceof AccountInfoEditPasswordFragment);
        ShadowLooper.idleMainLooper();
        // An all-lower-case password fails the rules, then a mismatch fails; both answer with a
        // toast at once, before any server call.
        newPassword(main, "secret456", "secret456");
        assertEquals(main.getString(R.string.password_instruction), ShadowToast.getTextOfLatestToast());
        newPassword(main, "Secret456", "Secret457");
        assertEquals(main.getString(R.string.passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        newPassword(main, "Secret456", "Secret456");
        waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);

        // As with the e-mail, the server must now accept only the new password.
        assertTrue(logsIn(email, "Secret456"));
        assertFalse(logsIn(email, PASSWORD));
    }

    @Test
    public void logOutRevokesTheTokenClearsTheRecordsAndReturnsToSetup() throws Exception {
        WebApiSession.signUp(PASSWORD);
        // The token is read now because log-out clears it from UserManager, yet it is needed
        // afterwards to show the server revoked it.
        String token = mUser.getAccessToken();
        // A saved location gives log-out a record to clear.
        Locations locations = new Locations();
        locations.addLocation(LocationBuilder.aLocation().setDisplayName("Gym").build());
        locations.save(mResolver);
        MainActivity main = accountScreen();

        // Log-out needs a second tap to confirm; the activity finishes only after that work is
        // done, hence waitFor.
        click(main.findViewById(R.id.log_out_button));
        click(main.findViewById(R.id.confirm_log_out_button));
        waitFor(main::isFinishing);

        assertEquals(SetupActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(mUser.isUserAuthenticated());
        assertTrue(Locations.get(mResolver).getLocations().isEmpty());
        // Status 401 for the old token shows the server revoked it, not just that the app forgot
        // it.
        assertTrue(WebApiSession.get("/api/v1/me", token).startsWith("401 "));
    }

    /**
     * SetupActivity's welcome screen, then a tap on its sign-up or log-in button. The activity is
     * made as if recreated, which skips the splash screen and its real-time timer.
     */
    private SetupActivity setupScreen(int button) {
        // Passing a Bundle to setup gives the activity a saved state, which is what makes it act
        // as recreated; goToScreen then jumps to welcome, and idling runs the fragment change
        // before the button is looked up.
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup(new Bundle()).get();
        setup.goToScreen(SetupActivity.SETUP_WELCOME);
        ShadowLooper.idleMainLooper();
        click(setup.findViewById(button));
        return setup;
    }

    /** MainActivity for the signed-in user, on the account screen picked in the drawer. */
    private MainActivity accountScreen() {
        // Callers signed in through WebApiSession.signUp and never saw the licence, so the
        // agreement is marked accepted here before MainActivity is built.
        mUser.updateUserAgreementAccepted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.account_info));
        return main;
    }

    private static Fragment subScreen(FragmentActivity activity) {
        // The fragment in edit_container, where the account screen shows its password check and
        // editors in turn; null while none is open.
        return activity.getSupportFragmentManager().findFragmentById(R.id.edit_container);
    }

    /** The text field inside a SetupInputView. */
    private static TextView text(View root, int inputId) {
        // Each SetupInputView wraps its text field under the shared id edit_text, so the outer id
        // picks the field and the inner id its TextView.
        return (TextView) root.findViewById(inputId).findViewById(R.id.edit_text);
    }

    /**
     * Fills all five fields, empty ones included, before tapping sign up, so each call replaces
     * everything an earlier call left in the form.
     */
    private static void fillSignUp(Activity setup, String first, String last, String email, String password,
                                   String confirm) {
        text(setup.getWindow().getDecorView(), R.id.sign_up_first_name).setText(first);
        text(setup.getWindow().getDecorView(), R.id.sign_up_last_name).setText(last);
        text(setup.getWindow().getDecorView(), R.id.sign_up_email).setText(email);
        text(setup.getWindow().getDecorView(), R.id.sign_up_password).setText(password);
        text(setup.getWindow().getDecorView(), R.id.sign_up_confirm_password).setText(confirm);
        click(setup.findViewById(R.id.sign_up_button));
    }

    /**
     * Both fields are overwritten each time, so an empty password really is empty after an earlier
     * attempt.
     */
    private static void logIn(Activity setup, String email, String password) {
        text(setup.getWindow().getDecorView(), R.id.login_email).setText(email);
        text(setup.getWindow().getDecorView(), R.id.login_password).setText(password);
        click(setup.findViewById(R.id.login_button));
    }

    /** Waits for the licence screen that the setup screen starts, loads it and taps a button. */
    private static EulaActivity finishEula(SetupActivity setup, int button) throws Exception {
        ShadowActivity shadow = shadowOf(setup);
        // The setup screen starts the licence only after the server answers the log-in or sign-up,
        // hence the wait.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        // get, unlike peek, removes the request, so a later peek sees only newer starts.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(EulaActivity.class.getName(), request.getComponent().getClassName());
        // The licence activity is built from the very intent sent, as the system would build it.
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, request).setup().get();
        waitFor(() -> eula.findViewById(R.id.agree_button).isEnabled());
        click(eula.findViewById(button));
        assertTrue(eula.isFinishing());
        // Robolectric does not carry a result between activities by itself; receiveResult hands
        // the licence's result code to the setup screen's onActivityResult, and idling runs what
        // that posts.
        shadow.receiveResult(request, shadowOf(eula).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        return eula;
    }

    private static void confirmPassword(FragmentActivity main, String password) {
        // Works on whatever fragment is in edit_container, so it serves the password check before
        // either editor opens.
        View screen = subScreen(main).getView();
        text(screen, R.id.password).setText(password);
        click(screen.findViewById(R.id.submit_button));
    }

    private static void submit(FragmentActivity main, int inputId, String value) {
        View screen = subScreen(main).getView();
        text(screen, inputId).setText(value);
        click(screen.findViewById(R.id.submit_button));
    }

    private static void newPassword(FragmentActivity main, String password, String confirm) {
        View screen = subScreen(main).getView();
        text(screen, R.id.password).setText(password);
        text(screen, R.id.confirm_password).setText(confirm);
        click(screen.findViewById(R.id.submit_button));
    }

    /** Whether the server accepts the e-mail and password (the app's confirm-password call). */
    private boolean logsIn(String email, String password) throws Exception {
        // The confirm call checks the password against the e-mail held in UserManager, so the
        // address is set first; it stays changed after this returns.
        mUser.updateEmailAddress(email);
        WebApiSession.Outcome<Void> outcome = new WebApiSession.Outcome<>();
        OlioApi.getInstance().confirmPassword(password, outcome);
        // await blocks until the callback answers; no error means the server accepted the pair.
        return outcome.await().error == null;
    }

    // An error the server words otherwise (an HTML page, another field's message) shows the generic message
    @Test
    public void logInAndSignUpErrorsWithoutTheirMessageShowTheGenericOne() throws Exception {
        SetupActivity setup = setupScreen(R.id.login);
        // A 502 with an HTML page carries no message the app can show, so log-in falls back to
        // login_error_unexpected.
        HttpServer server = serverAnswering(502, "text/html", "<html><body>Bad gateway</body></html>");
        logIn(setup, "ann@example.com", PASSWORD);
        waitFor(() -> setup.getString(R.string.login_error_unexpected).equals(ShadowToast.getTextOfLatestToast()));
        server.stop(0);

        SetupActivity signUp = setupScreen(R.id.sign_up);
        // A 422 whose message sits under another field still gives the generic sign-up message.
        server = serverAnswering(422, "application/json", "{\"password\":[\"The password is too common\"]}");
        fillSignUp(signUp, "Ann", "Lee", "ann@example.com", PASSWORD, PASSWORD);
        waitFor(() -> signUp.getString(R.string.sign_up_error_unexpected).equals(ShadowToast.getTextOfLatestToast()));
        server.stop(0);
        WebApiSession.start();
    }

    /** Points the app at a server on this machine that answers every request alike. */
    private static HttpServer serverAnswering(int status, String type, String body) throws Exception {
        // Port 0 lets the system pick a free port, read back below for the app's address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            // The length sent is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        // OlioApi reads the address when it makes its instance, so the cached one is cleared and
        // the next call uses the new server.
        System.setProperty("assist.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
        ReflectionHelpers.setStaticField(OlioApi.class, "sInstance", null);
        return server;
    }
}
