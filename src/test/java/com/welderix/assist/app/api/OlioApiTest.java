package com.welderix.assist.app.api;

import static com.welderix.assist.app.api.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galteria.communication.messages.files.TransferStatus;
import com.galteria.communication.messages.files.TransferStatusBuilder;
import com.galteria.communication.messages.unit.WatchProfile;
import com.galteria.state.Unit;
import com.welderix.assist.app.api.models.AppRequirementsResponse;
import com.welderix.assist.app.core.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.client.Response;

/**
 * The calls of OlioApi that no screen makes, against the web API stand-in: the compatibility
 * check, the device state reports and the unit claim with its secret key.
 */
@RunWith(RobolectricTestRunner.class)
public class OlioApiTest {

    private static final String PASSWORD = "Secret123";

    private final UserManager mUser = UserManager.getInstance();

    @Before
    public void setUp() throws Exception {
        WebApiSession.start();
    }

    // S15
    @Test
    public void compatibilityCheckGivesTheServersMinimumVersion() throws Exception {
        WebApiSession.signUp(PASSWORD);
        WebApiSession.Outcome<AppRequirementsResponse> outcome = new WebApiSession.Outcome<>();

        OlioApi.getInstance().checkAppServerCompatibility(outcome);

        assertNull(outcome.await().error);
        assertEquals("1.7.0", outcome.result.apkMinVersion);
        assertTrue(outcome.result.message.contains("update"));
    }

    // X2: the claim reports the paired device; the watch profile and transfer status follow
    @Test
    public void reportsThePairedDeviceWatchProfileAndTransferStatus() throws Exception {
        String unit = "B0:C5:CA:D0:00:03";
        WebApiSession.signUp(PASSWORD);
        WebApiSession.Outcome<Unit> claim = WebApiSession.claim(unit);
        assertNull(claim.error);
        assertEquals("H1B-SKU-05", claim.result.getProduct().getSku());
        assertEquals(unit, mUser.getUnitId());

        WatchProfile watchProfile = new WatchProfile();
        watchProfile.setFirmwareName("H1B");
        watchProfile.setFirmwareVersion("1.0.85");
        OlioApi.getInstance().updateWatchProfileSetting(watchProfile);
        OlioApi.getInstance().updateTransferStatusSetting(TransferStatusBuilder.aTransferStatus()
                .setStatus(TransferStatus.TransferStatusActivity.PAUSED).setFileIdentifier("FirmwareUpdate")
                .setProgress(40).setVersion("1.0.92").build());

        String settings = "/api/v1/units/" + unit + "/settings/";
        waitFor(() -> WebApiSession.getAsUser(settings + "PairedDeviceProfile").contains("\"unit_id\":\"" + unit + "\""));
        waitFor(() -> WebApiSession.getAsUser(settings + "WatchProfile").contains("\"firmware_version\":\"1.0.85\""));
        waitFor(() -> WebApiSession.getAsUser(settings + "TransferStatus").contains("\"progress\":40"));
        assertTrue(WebApiSession.getAsUser(settings + "TransferStatus").contains("\"status\":\"PAUSED\""));
    }

    // The secret key rule, and a unit that another user holds until it is reset
    @Test
    public void claimTakesTheSecretKeyAndAUnitNoOtherUserHolds() throws Exception {
        String unit = "B0:C5:CA:D0:00:04";
        String key = Utils.generateSecretKey("token-1", unit);
        assertTrue(key.matches("[0-9a-f]{64}"));
        assertEquals(key, Utils.generateSecretKey("token-1", unit));
        assertNotEquals(key, Utils.generateSecretKey("token-2", unit));
        assertNotEquals(key, Utils.generateSecretKey("token-1", "B0:C5:CA:D0:00:02"));

        String firstEmail = WebApiSession.signUp(PASSWORD);
        long firstId = mUser.getUserId();
        String firstToken = mUser.getAccessToken();
        assertNull(WebApiSession.claim(unit).error);

        mUser.clearDetails();
        WebApiSession.signUp(PASSWORD);
        WebApiSession.Outcome<Unit> refused = WebApiSession.claim(unit);
        assertEquals(401, refused.error.getResponse().getStatus());
        assertEquals("", mUser.getUnitId());
        String secondToken = mUser.getAccessToken();
        long secondId = mUser.getUserId();

        mUser.storeAccessToken(firstToken);
        mUser.storeUserDetails(firstId, firstEmail);
        WebApiSession.Outcome<Response> reset = new WebApiSession.Outcome<>();
        OlioApi.getInstance().unregisterUnit(unit, reset);
        assertNull(reset.await().error);

        mUser.storeAccessToken(secondToken);
        mUser.storeUserDetails(secondId, "");
        assertNull(WebApiSession.claim(unit).error);
        assertEquals(unit, mUser.getUnitId());
    }
}
