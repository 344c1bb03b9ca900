/*
 * Process-wide singleton that keeps the signed-in user's id, email, access token, agreement flag,
 * paired unit id and a "device profile sent" flag in memory, mirrored in the application's default
 * SharedPreferences. The constructor loads the stored values. Each update method changes a field
 * and then calls persist, which rewrites all six keys with apply(). clearDetails removes the keys
 * and reloads, which resets the fields to 0, "" and false. updateUnitId also writes the pairing
 * status through PairingProgress and can push a PairedDeviceProfile through OlioApi.
 */
package com.welderix.assist.app.api;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.galteria.communication.messages.unit.PairedDeviceProfile;
import com.galteria.data.object.bluetooth_status.PairingProgress;
import com.galteria.util.ALog;
import com.welderix.assist.app.core.OlioApplication;

public class UserManager {

    private static final String PREF_USER_ID = "user_id";
    private static final String PREF_EMAIL_ADDRESS = "email_address";
    private static final String PREF_ACCESS_TOKEN = "access_token";
    private static final String PREF_USER_AGREEMENT_ACCEPTED = "user_agreement";
    private static final String PREF_UNIT_ID = "unit_id";
    private static final String PREF_PAIRED_DEVICE_PROFILE_SENT = "paired_device_profile_sent";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static UserManager sInstance;

    private long mUserId;
    private String mEmailAddress;
    private String mAccessToken;
    private boolean mUserAgreementAccepted;
    private String mUnitId;
    private boolean mDeviceProfileSent;

    public static UserManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserManager();
        }
        return sInstance;
    }

    private UserManager() {
        load();
    }

    /**
     * Missing keys fall back to 0, "" or false, so after a load the string fields are never null.
     */
    public void load() {
        SharedPreferences preferences = OlioApplication.getApplication().getDefaultSharedPreferences();
        mUserId = preferences.getLong(PREF_USER_ID, 0);
        mEmailAddress = preferences.getString(PREF_EMAIL_ADDRESS, "");
        mAccessToken = preferences.getString(PREF_ACCESS_TOKEN, "");
        mUnitId = preferences.getString(PREF_UNIT_ID, "");
        mUserAgreementAccepted = preferences.getBoolean(PREF_USER_AGREEMENT_ACCEPTED, false);
        mDeviceProfileSent = preferences.getBoolean(PREF_PAIRED_DEVICE_PROFILE_SENT, false);
    }

    private void persist() {
        SharedPreferences preferences = OlioApplication.getApplication().getDefaultSharedPreferences();
        // All six keys are written each time. A null string is passed to putString, which
        // SharedPreferences treats as removing the key, so the next load reads "".
        preferences.edit()
                .putLong(PREF_USER_ID, mUserId)
                .putString(PREF_EMAIL_ADDRESS, mEmailAddress)
                .putString(PREF_ACCESS_TOKEN, mAccessToken)
                .putString(PREF_UNIT_ID, mUnitId)
                .putBoolean(PREF_USER_AGREEMENT_ACCEPTED, mUserAgreementAccepted)
                .putBoolean(PREF_PAIRED_DEVICE_PROFILE_SENT, mDeviceProfileSent)
                .apply();
    }

    /**
     * Touches only storage and leaves the in-memory fields as they were; clearDetails follows it
     * with load to reset them.
     */
    private void clear() {
        SharedPreferences preferences = OlioApplication.getApplication().getDefaultSharedPreferences();
        preferences.edit()
                .remove(PREF_USER_ID)
                .remove(PREF_EMAIL_ADDRESS)
                .remove(PREF_ACCESS_TOKEN)
                .remove(PREF_UNIT_ID)
                .remove(PREF_USER_AGREEMENT_ACCEPTED)
                .remove(PREF_PAIRED_DEVICE_PROFILE_SENT)
                .apply();
    }

    public void storeAccessToken(String accessToken) {
        mAccessToken = accessToken;
        persist();
    }

    public void storeUserDetails(long userId, String emailAddress) {
        mUserId = userId;
        mEmailAddress = emailAddress;
        persist();
    }

    public void updateEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
        persist();
    }

    public void updateUnitId(String unitId) {
        // Worked out before mUnitId is overwritten. A stored "A" with incoming "B" gives true, and
        // a stored "A" with incoming "A" gives false.
        boolean storedIdDifferentThanIncomingId = mUnitId != null && !mUnitId.equals(unitId);
        mUnitId = unitId;
        // The rule monitor follows context changes only once this phone is paired (status 5).
        PairingProgress pairingProgress = PairingProgress.pairingProgress(OlioApplication.getApplication().getContentResolver());
        // Null maps to status 0 and any non-null id to 5, and the status is saved to the content
        // resolver before the profile logic runs.
        pairingProgress.setPairingStatus(unitId == null ? 0 : 5);
        pairingProgress.save(OlioApplication.getApplication().getContentResolver());
        // Clearing the sent flag makes the next non-null unit id send its profile again.
        if (unitId == null) {
            ALog.d("reset unitId and device profile");
            mDeviceProfileSent = false;
        } else if (!mDeviceProfileSent || storedIdDifferentThanIncomingId) {
            PairedDeviceProfile deviceProfile = new PairedDeviceProfile(unitId);
            ALog.d(deviceProfile.toString());
            OlioApi.getInstance().updatePairedDeviceProfileSetting(deviceProfile);
            // The flag is set as soon as the update call returns, without waiting for any result.
            mDeviceProfileSent = true;
        }
        // Saves the new unit id and sent flag in one write for every branch.
        persist();
    }

    public void updateUserAgreementAccepted(boolean userAgreementAccepted) {
        mUserAgreementAccepted = userAgreementAccepted;
        persist();
    }

    public void clearDetails() {
        clear();
        load();
    }

    public long getUserId() {
        return mUserId;
    }

    @NonNull
    public String getEmailAddress() {
        return mEmailAddress != null ? mEmailAddress : "";
    }

    /**
     * Falls back to a readable marker for analytics, unlike getEmailAddress, which returns "".
     */
    @NonNull
    public String getEmailForAnalytics() {
        return mEmailAddress != null ? mEmailAddress : "Unknown Email";
    }

    @NonNull
    public String getAccessToken() {
        return mAccessToken != null ? mAccessToken : "";
    }

    @NonNull
    public String getUnitId() {
        return mUnitId != null ? mUnitId : "";
    }

    public boolean isUserAgreementAccepted() {
        return mUserAgreementAccepted;
    }

    /**
     * Authenticated means the token is non-empty; after clearDetails it is "", so this returns
     * false.
     */
    public boolean isUserAuthenticated() {
        return !mAccessToken.isEmpty();
    }
}
