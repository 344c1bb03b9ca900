/*
 * Runs OlioApi calls against a local web API server that WebApiSession.start brings up before each
 * test; the same call also rebuilds the OlioApi singleton and clears the stored user. Each test
 * signs up a fresh user first, which leaves that user's access token in UserManager for the claims
 * and setting reports that follow. The server outlives a test, so the compatibility test puts the
 * minimum app version back in a finally block, and each claim test uses a unit id of its own. The
 * claim test swaps two users' tokens through UserManager to show that a unit held by one user is
 * refused to the other until it is released.
 */
package com.welderix.assist.app.api;

import static com.welderix.assist.app.api.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galteria.communication.messages.files.TransferStatus;
import com.galteria.communication.messages.files.TransferStatusBuilder;
import com.galteria.communication.messages.unit.WatchProfile;
import com.galteria.state.Unit;
import com.welderix.assist.app.activities.MainActivity;
import com.welderix.assist.app.api.models.AppRequirementsResponse;
import com.welderix.assist.app.core.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import retrofit.client.Response;
import standin.WebApiServer;

/**
 * Calls of OlioApi against the web API stand-in: MainActivity's compatibility check, and the device
 * state reports and the unit claim with its secret key, which no screen makes.
 */
@RunWith(RobolectricTestRunner.class)
public class OlioApiTest {

    /**
     * Every sign-up uses this password; newEmail gives each sign-up a fresh address, so reusing
     * the password does not clash.
     */
    private static final String PASSWORD = "Secret123";

    /**
     * Read when the test object is made, before setUp runs; WebApiSession.start clears this
     * instance's details rather than replacing it, so it is the instance OlioApi keeps using.
     */
    private final UserManager mUser = UserManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // Must run first in every test, because OlioApi reads the server's base URL only when it
        // is made.
        WebApiSession.start();
    }

    // App 1.7.54 is below a minimum of 1.10.0 (number by number), not below 1.7.9
    @Test
    public void compatibilityCheckTellsAnUnsupportedAppToUpdate() throws Exception {
        WebApiSession.signUp(PASSWORD);
        try {
            // The versions are compared part by part: 1 equals 1, then 7 is below 10, so 1.7.54 is
            // out of date whatever its last part.
            WebApiServer.setAppMinVersion("1.10.0");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The check answers on a background thread, so waitFor keeps running the main looper
            // until the dialog has been shown.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().contains("no longer supported"));
            // The positive button sends the user to the store listing; idling the looper lets the
            // click's posted work run before the started activity is read.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("market://details?id=com.welderix.assist", shadowOf(main).getNextStartedActivity().getDataString());

            // Cleared so the first activity's dialog cannot be taken for one shown by the second
            // activity.
            ShadowAlertDialog.reset();
            // Here 1 equals 1 and 7 equals 7, then 54 is above 9, so the app is supported; a text
            // comparison would put "54" below "9".
            WebApiServer.setAppMinVersion("1.7.9");
            Robolectric.buildActivity(MainActivity.class).setup();
            WebApiSession.Outcome<AppRequirementsResponse> outcome = new WebApiSession.Outcome<>();
            // Called directly so the test knows the server's answer has arrived before it checks
            // that no dialog appeared.
            OlioApi.getInstance().checkAppServerCompatibility(outcome);
            assertEquals("1.7.9", outcome.await().result.apkMinVersion);
            // Gives the second activity's own check time to finish; a dialog shown after that
            // would fail the next line.
            AppDriver.settle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // Restores the lower minimum even when an assertion fails, so later MainActivity
            // launches are not refused.
            WebApiServer.setAppMinVersion("1.7.0");
        }
    }

    // The claim reports the paired device; the watch profile and transfer status follow
    @Test
    public void reportsThePairedDeviceWatchProfileAndTransferStatus() throws Exception {
        String unit = "B0:C5:CA:D0:00:03";
        WebApiSession.signUp(PASSWORD);
        // The claim runs with the token that signUp stored, and on success it also stores the unit
        // id in UserManager.
        WebApiSession.Outcome<Unit> claim = WebApiSession.claim(unit);
        assertNull(claim.error);
        assertEquals("H1B-SKU-05", claim.result.getProduct().getSku());
        assertEquals(unit, mUser.getUnitId());

        WatchProfile watchProfile = new WatchProfile();
        watchProfile.setFirmwareName("H1B");
        watchProfile.setFirmwareVersion("1.0.85");
        // These two calls take no callback and return before the server has the data, so the
        // checks below poll the server.
        OlioApi.getInstance().updateWatchProfileSetting(watchProfile);
        OlioApi.getInstance().updateTransferStatusSetting(TransferStatusBuilder.aTransferStatus()
                .setStatus(TransferStatus.TransferStatusActivity.PAUSED).setFileIdentifier("FirmwareUpdate")
                .setProgress(40).setVersion("1.0.92").build());

        // The reports are filed under the claimed unit, so reading them needs the unit id that the
        // claim stored.
        String settings = "/api/v1/units/" + unit + "/settings/";
        // getAsUser returns the status followed by the body; the contains check matches the JSON
        // field wherever it falls in the body.
        waitFor(() -> WebApiSession.getAsUser(settings + "PairedDeviceProfile").contains("\"unit_id\":\"" + unit + "\""));
        waitFor(() -> WebApiSession.getAsUser(settings + "WatchProfile").contains("\"firmware_version\":\"1.0.85\""));
        waitFor(() -> WebApiSession.getAsUser(settings + "TransferStatus").contains("\"progress\":40"));
        // The status is checked without waiting because it arrives in the same upload as the
        // progress waited on above.
        assertTrue(WebApiSession.getAsUser(settings + "TransferStatus").contains("\"status\":\"PAUSED\""));
    }

    // The secret key rule, and a unit that another user holds until it is reset
    @Test
    public void claimTakesTheSecretKeyAndAUnitNoOtherUserHolds() throws Exception {
        String unit = "B0:C5:CA:D0:00:04";
        // The key is 64 hex digits (32 bytes), the same for the same inputs, and different when
        // either the token or the unit changes.
        String key = Utils.generateSecretKey("token-1", unit);
        assertTrue(key.matches("[0-9a-f]{64}"));
        assertEquals(key, Utils.generateSecretKey("token-1", unit));
        assertNotEquals(key, Utils.generateSecretKey("token-2", unit));
        assertNotEquals(key, Utils.generateSecretKey("token-1", "B0:C5:CA:D0:00:02"));

        // The first user's email, id and token are kept so that user can be restored later to
        // release the unit.
        String firstEmail = WebApiSession.signUp(PASSWORD);
        long firstId = mUser.getUserId();
        String firstToken = mUser.getAccessToken();
        assertNull(WebApiSession.claim(unit).error);

        // Signing out first makes the next signUp create a second, separate user.
        mUser.clearDetails();
        WebApiSession.signUp(PASSWORD);
        WebApiSession.Outcome<Unit> refused = WebApiSession.claim(unit);
        // The server refuses the held unit with 401, and the failed claim stores no unit id.
        assertEquals(401, refused.error.getResponse().getStatus());
        assertEquals("", mUser.getUnitId());
        String secondToken = mUser.getAccessToken();
        long secondId = mUser.getUserId();

        // Restoring both the token and the details makes the next call run as the first user, who
        // holds the unit.
        mUser.storeAccessToken(firstToken);
        mUser.storeUserDetails(firstId, firstEmail);
        WebApiSession.Outcome<Response> reset = new WebApiSession.Outcome<>();
        // Releasing as the holder frees the unit for anyone else.
        OlioApi.getInstance().unregisterUnit(unit, reset);
        assertNull(reset.await().error);

        mUser.storeAccessToken(secondToken);
        // The second user's email was not kept, so no email is stored for that user.
        mUser.storeUserDetails(secondId, "");
        // The same claim that failed with 401 now succeeds, because no one holds the unit.
        assertNull(WebApiSession.claim(unit).error);
        assertEquals(unit, mUser.getUnitId());
    }
}
