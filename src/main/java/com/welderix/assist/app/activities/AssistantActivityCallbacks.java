/*
 * Declares the callbacks an assistant setup screen can invoke on its host activity. They cover
 * stepping through and confirming home, work, current or contact locations, finishing the sleep,
 * VIP, calendar, transportation and notification-access steps, skipping, and getting the shared
 * GoogleApiClient.
 */
package com.welderix.assist.app.activities;

import com.google.android.gms.common.api.GoogleApiClient;
import com.galteria.data.object.user.Location;

public interface AssistantActivityCallbacks {
    void nextLocation(Location.LocationType locationType);
    void getUserLocation(Location.LocationType locationType);
    void confirmLocation(Location.LocationType locationType, Location location);
    void confirmCurrentLocation(Location.LocationType locationType, String displayName);
    void getContactLocation();
    void showContactLocationWarning();
    void finishLocation();
    void showSleepConfirmation();
    void finishSleepTime();
    void showVIPExplanation();
    void finishVIPSelection();
    void finishCalendarSelection();
    void finishTransportationSelection();
    void finishNotificationAccess();
    void onSkipPressed();
    /**
     * Returns the client kept by the host so screens can make Play services calls without building
     * their own.
     */
    GoogleApiClient getGoogleApiClient();
    void finishAssistantSetup();
}
