/*
 * Saves the user's physical activity as the "physicalActivity" PersonalAssistantContext record,
 * but only when the user enters or leaves a vehicle. register builds an activity recognition
 * GoogleApiClient, connects it and registers a receiver for BROADCAST_FILTER. Once connected,
 * onConnected requests updates every minute, delivered as broadcasts with that action through a
 * PendingIntent. The receiver tracks the last activity type seen with confidence of at least 30.
 * The ManagedDetector schedule is unused: update does nothing, updateFrequency returns null, and
 * shouldUpdate and updateOnReconnect return false.
 */
package com.welderix.assist.app.detectors;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.galteria.data.object.context.PersonalAssistantContext;
import com.galteria.olios.detector.ManagedDetector;
import com.galteria.util.ALog;

/**
 * Detects physical activity of the user and updates the physical activity entry of
 * {@code PersonalAssistantContext}.
 * It uses GoogleApi to detect the current physical activity.
 */
public class PhysicalActivityDetector implements ManagedDetector,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private Context mContext;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Starts at 0, which equals DetectedActivity.IN_VEHICLE, so the first confident result of any
     * other type counts as leaving a vehicle and is written.
     */
    private int mLastKnownActivity;
    /**
     * Created lazily once and reused, so unregister removes the same instance that register added.
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * The PendingIntent in onConnected, the receiver's filter and the PendingIntent in unregister
     * all use this action, so updates can reach the receiver and later be removed.
     */
    public static final String BROADCAST_FILTER = "com.galteria.detector:PHYSICAL_ACTIVITY_DETECTOR";

    // Send detection updates back to the receiver every minute
    private static final long DETECTOR_UPDATE_INTERVAL = 1 * 60 * 1000;

    public PhysicalActivityDetector(Context context) {
        mContext = context;
    }

    @Override
    public void update() {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public Long updateFrequency() {
        return null;
    }

    @Override
    public boolean updateOnReconnect() {
        return false;
    }

    @Override
    public boolean shouldUpdate() {
        return false;
    }

    @Override
    public void register() {
        GoogleApiClient googleApiClient = getGoogleApiClient();
        // Connecting and registering happen only when the client is not connected, so calling
        // register again while connected does not add the receiver a second time.
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
            mContext.registerReceiver(getBroadcastReceiver(), new IntentFilter(BROADCAST_FILTER));
        }
    }

    @Override
    public void unregister() {
        // removeActivityUpdates needs a connected client; the PendingIntent is rebuilt with the
        // same action, request code 0 and flags, so it matches the one used in onConnected.
        if (getGoogleApiClient().isConnected()) {
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(getGoogleApiClient(),
                    PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_FILTER), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        getGoogleApiClient().disconnect();
        // Unregistered whatever the client state, pairing with the registration that register
        // makes.
        mContext.unregisterReceiver(getBroadcastReceiver());
    }

    /**
     * Converts the activity type to a string and creates the physical activity record
     * in {@code PersonalAssistantContext} if it does not exist, else updates it.
     *
     * @param activityType the activity type returned by {@code GoogleApiClient}.
     *                     All the possible activity types are defined in {@code DetectedActivity}
     *                     class.
     */
    private void setPhysicalActivityContext(int activityType) {
        // Looks up the single record keyed "physicalActivity"; null means none has been saved yet.
        PersonalAssistantContext physicalActivityContext =
                PersonalAssistantContext.personalAssistantContext(mContext.getContentResolver(),
                        "physicalActivity");
        String activityName = getActivityName(activityType);

        // Both branches end in save: the first creates the record with its value, the second
        // changes only the value of the existing record.
        if (physicalActivityContext == null) {
            physicalActivityContext = new PersonalAssistantContext(
                    "physicalActivity", activityName);
            physicalActivityContext.save(mContext.getContentResolver());
        } else {
            physicalActivityContext.setContextValue(activityName);
            physicalActivityContext.save(mContext.getContentResolver());
        }
    }

    private GoogleApiClient getGoogleApiClient() {
        // Built once with this object as both the connection and the failure listener, so
        // onConnected, onConnectionSuspended and onConnectionFailed below receive its events.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addApi(ActivityRecognition.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        return mGoogleApiClient;
    }

    private BroadcastReceiver getBroadcastReceiver() {
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts with this action but no recognition result are logged and
                    // ignored.
                    if (ActivityRecognitionResult.hasResult(intent)) {
                        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                        DetectedActivity mostProbableActivity = result.getMostProbableActivity();
                        int confidence = mostProbableActivity.getConfidence();
                        int activityType = mostProbableActivity.getType();
                        // Results below 30 are dropped entirely and do not change
                        // mLastKnownActivity.
                        if (confidence >= 30) {
                            ALog.d("Most Probable Name : " + getActivityName(mostProbableActivity.getType()));
                            ALog.d("Confidence : " + confidence);
                            // Example: STILL then IN_VEHICLE writes "inVehicle"; IN_VEHICLE then
                            // WALKING writes "walking"; WALKING then RUNNING updates the stored
                            // type but leaves the record as "walking".
                            if (activityType != mLastKnownActivity) {
                                int previousActivity = mLastKnownActivity;
                                mLastKnownActivity = activityType;
                                // Only entering or leaving a vehicle updates the context
                                if (previousActivity == DetectedActivity.IN_VEHICLE
                                        || activityType == DetectedActivity.IN_VEHICLE) {
                                    setPhysicalActivityContext(activityType);
                                }
                            }
                        }
                    } else {
                        ALog.d("Intent had no data returned");
                    }
                }
            };
        }
        return mBroadcastReceiver;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The request intent for the activity detection query.
        Intent detectorServiceIntent = new Intent(BROADCAST_FILTER);
        // With request code 0 and FLAG_UPDATE_CURRENT, each connect reuses the one PendingIntent
        // for this action instead of adding another.
        PendingIntent activityRecognitionPendingIntent = PendingIntent.getBroadcast(mContext, 0, detectorServiceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        ALog.d("Connected to ActivityRecognition");

        GoogleApiClient googleApiClient = getGoogleApiClient();
        // Requests updates at a 60000 ms interval; they arrive at the receiver that register
        // added.
        ActivityRecognition.ActivityRecognitionApi
                .requestActivityUpdates(googleApiClient, DETECTOR_UPDATE_INTERVAL,
                        activityRecognitionPendingIntent);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logged; nothing here tries to reconnect.
        ALog.d("Google Api Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged; register's receiver stays registered even though no updates will be
        // requested.
        ALog.d("Google Api Connection failed");
    }

    /**
     * Maps recognition types to the names stored in the record. ON_FOOT and WALKING share
     * "walking", and any other type, such as UNKNOWN, becomes "unknown".
     */
    private String getActivityName(int activityType) {
        String activityName;
        switch (activityType) {
            case DetectedActivity.ON_BICYCLE:
                activityName = "onBicycle";
                break;
            case DetectedActivity.IN_VEHICLE:
                activityName = "inVehicle";
                break;
            case DetectedActivity.ON_FOOT:
            case DetectedActivity.WALKING:
                activityName = "walking";
                break;
            case DetectedActivity.RUNNING:
                activityName = "running";
                break;
            case DetectedActivity.STILL:
                activityName = "still";
                break;
            case DetectedActivity.TILTING:
                activityName = "tilting";
                break;
            default:
                activityName = "unknown";
                break;
        }
        return activityName;
    }
}
