package com.welderix.assist.app.detectors;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.galteria.data.object.context.PersonalAssistantContext;
import com.galteria.data.object.location.OlioLocation;
import com.galteria.data.object.user.Locations;
import com.galteria.olios.detector.ManagedDetector;
import com.galteria.util.ALog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The LocationDetector determines location contexts from the following sources:
 *
 * 1. The last location on the device, retrieved when the detector starts.
 * 2. Geofence trigger events: when the user enters and exits fences, location
 * changes are updated.
 * 3. Low power location updates with a smallest displacement of 5000 meters and a
 * fastest interval of one hour.
 *
 * Commands are delivered as broadcasts on BROADCAST_FILTER, with the command
 * given as an int extra under EXTRA_OLIO_COMMAND.  Commands that arrive while the
 * GoogleApiClient is not connected are queued and run once it connects.
 */

public class LocationDetector implements ManagedDetector,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status> {

    // Client for Google Play location services.
    private GoogleApiClient mGoogleApiClient;

    // Default value when no command extra is present.
    public static final int ERROR = 0;
    public static final int COMMAND_UPDATE_FENCE = 3;
    public static final int COMMAND_UPDATE_LOCATION = 4;
    public static final int COMMAND_UPDATE_LOCATION_LIST = 5;

    /**
     * Extra that performs updates on the location detectors
     * internal state.
     */
    public static final String EXTRA_OLIO_COMMAND = "OLIO_COMMAND";
    public static final String BROADCAST_FILTER = "com.galteria.detector:LOCATION_DETECTOR_CMD";

    // Guards the list of commands waiting for the client to connect.
    private static final Object mPendingCommandsLock = new Object();
    private final Context mContext;
    private ArrayList<Runnable> mPendingCommands = new ArrayList<>();

    private boolean mPendingCurrentContextReport;
    private boolean mStarted;

    /**
     * The last known location on the device.  Taken from the fused location provider,
     * or loaded from the stored OlioLocation when no current location is available.
     */
    private Location mLastKnownLocation;

    // PendingIntent delivered to our receiver on geo-fence transitions.
    private PendingIntent mGeoFencePendingIntent;

    // PendingIntent delivered to our receiver on location updates.
    private PendingIntent mLocationPendingIntent;

    // List of the geo-fences we browse.  Cached because we do it pretty often.
    private ArrayList<Geofence> mGeoFences;

    /**
     * The radius in meters around a location of interest for us to determine that the user is in that location.
     */
    public static final int LOCATION_RADIUS = 100;

    public LocationDetector(Context context) {
        mContext = context;
    }

    @Override
    public void update() {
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
    public void onDisconnect() {

    }

    @Override
    public void register() {
        GoogleApiClient client = getApiClient();
        if(!mStarted && !client.isConnecting()) {
            client.connect();
        }
    }

    @Override
    public void unregister() {
        queueCommand(new Runnable() {
            @Override
            public void run() {
                onCommandEnd();
                mStarted = false;
            }
        });
    }

    /**
     * The {@link com.google.android.gms.common.api.GoogleApiClient} has successfully connected,
     * so start the detector and process any pending tasks in mPendingCommands.
     */
    @Override
    public void onConnected(Bundle bundle) {
        onCommandStart();
        mStarted = true;

        // Take the pending commands and clear the list before running them.
        ArrayList<Runnable> executeCommands = null;

        synchronized (mPendingCommandsLock) {
            executeCommands = new ArrayList<Runnable>(mPendingCommands);
            mPendingCommands.clear();
        }

        for(Runnable command : executeCommands) {
            command.run();
        }
    }

    /**
     * {@link com.google.android.gms.common.api.GoogleApiClient} is no longer connected.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        ALog.d("Google Api Connection Suspended");
    }

    /**
     * {@link com.google.android.gms.common.api.GoogleApiClient} has failed to connect.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        ALog.d("Google Api connection failed");
    }

    /**
     * Result of adding a geofence or location update.
     *
     */
    @Override
    public void onResult(Status status) {
        ALog.d("Service status message: %s", status.getStatusMessage());
    }

    private synchronized void onCommandStart() {

        if(mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {

            final IntentFilter filter = new IntentFilter(BROADCAST_FILTER);
            mContext.registerReceiver(mReceiver, filter);

            registerLocationUpdateAndGetCurrentLocation();
            registerGeoFences();
            findCurrentContext();
        }
    }

    private synchronized void onCommandEnd() {
        if(mGoogleApiClient.isConnected()) {
            mContext.unregisterReceiver(mReceiver);

            ArrayList<String> geoFenceIds = getGeoFenceIds();
            if(geoFenceIds != null && !geoFenceIds.isEmpty()) {
                LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient,
                        geoFenceIds
                ).setResultCallback(this);
            }

            // Remove location updates.  Make sure to pass in the PendingIntent.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,
                    getLocationPendingIntent())
                    .setResultCallback(this);

            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Get the {@link GoogleApiClient} used to perform Gms actions, creating it on first use.
     *
     * @return The {@link GoogleApiClient}.
     */
    private GoogleApiClient getApiClient() {
        if(mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        return mGoogleApiClient;
    }


    /**
     * The geo-fence intent has come in, so update the location context.
     *
     * Errors other than code 0 are logged.
     * @param intent
     */
    private void onCommandGeoFence(Intent intent) {

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        if (geofencingEvent.hasError()) {
            int errorCode = geofencingEvent.getErrorCode();

            switch(errorCode) {
                case 0:
                    break;
                default:
                    ALog.e("Error getting geo-fences: %d", errorCode);
            }

        } else {
            // Get the transition type.
            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            // Get the geofences that were triggered. A single event can trigger multiple geofences.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

                switch(geofenceTransition) {
                    case Geofence.GEOFENCE_TRANSITION_ENTER:
                        // The request id of each fence is the location tag.
                        for (int i = 0; i < triggeringGeofences.size(); i++) {
                            Geofence geofence = triggeringGeofences.get(i);
                            String tag = geofence.getRequestId();
                            onEnterLocation(tag);
                        }
                        break;
                    case Geofence.GEOFENCE_TRANSITION_EXIT:
                        onExitLocation();
                        break;
                    default:
                        // Do nothing, because we don't support dwelling.
                }
        }
    }

    /**
     * A location update has come in, so store the new location.
     */
    private void onCommandLocation() {
        mLastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastKnownLocation != null) {
            String latitudeString = String.valueOf(mLastKnownLocation.getLatitude());
            String longitudeString = String.valueOf(mLastKnownLocation.getLongitude());
            OlioLocation olioLocation = new OlioLocation(latitudeString, longitudeString);
            olioLocation.save(mContext.getContentResolver());

            if(mPendingCurrentContextReport) {
                findCurrentContext();
            }
        }
    }

    private void onEnterLocation(String contextValue) {
        mPendingCurrentContextReport = false;
        updateLocationTag(contextValue);
    }

    private void onExitLocation() {
        mPendingCurrentContextReport = false;
        updateLocationTag("unknown");
    }

    /**
     * Implementation details to update our location tag.
     * @param tag The tag to update the current location with.
     */
    private void updateLocationTag(String tag) {

        ContentResolver resolver = mContext.getContentResolver();

        PersonalAssistantContext olioContext =
                PersonalAssistantContext.personalAssistantContext(resolver,
                        "location");

        if(olioContext == null) {
            olioContext = new PersonalAssistantContext("location", tag);
            olioContext.save(resolver);
        }
        else {
            olioContext.setContextValue(tag);
            olioContext.save(resolver);
        }
    }


    /**
     * Stores the last known location, if any, and registers for location updates.
     */
    private void registerLocationUpdateAndGetCurrentLocation() {
        mLastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if(mLastKnownLocation != null) {

            String latitudeString = String.valueOf(mLastKnownLocation.getLatitude());
            String longitudeString = String.valueOf(mLastKnownLocation.getLongitude());

            OlioLocation olioLocation = new OlioLocation(latitudeString, longitudeString);
            olioLocation.save(mContext.getContentResolver());
        }

        // Low power updates, at most once an hour and only after moving 5000 meters.
        LocationRequest request = new LocationRequest();
        request.setInterval(Long.MAX_VALUE);
        request.setSmallestDisplacement(5000.0f);
        request.setFastestInterval(60 * 60 * 1000);
        request.setPriority(LocationRequest.PRIORITY_LOW_POWER);

        // Schedule a location request.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                request, getLocationPendingIntent());
    }

    /**
     * Register geo-fences for all of the user's locations.
     */
    private void registerGeoFences() {
        ArrayList<Geofence> geofences = getGeoFences();
        if(!geofences.isEmpty()) {
            GeofencingRequest request = new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL)
                    .addGeofences(geofences)
                    .build();

            // Add geo-fences.  Transitions are delivered through the geo-fence PendingIntent.
            LocationServices.GeofencingApi.addGeofences(mGoogleApiClient,
                    request, getGeoFencePendingIntent()).setResultCallback(this);
        }
    }

    /**
     * Query the current context.  If there is no last known location on the device, the
     * stored location is used instead; if none was ever stored, nothing is done.
     */
    private void findCurrentContext() {
        if(mLastKnownLocation == null) {
            // Load the stored location.
            OlioLocation olioLocation = OlioLocation.olioLocation(mContext.getContentResolver());

            if(olioLocation.getLatitude() != null && olioLocation.getLongitude() != null) {

                Location loadedLocation = new Location("history");
                loadedLocation.setLatitude(Double.parseDouble(olioLocation.getLatitude()));
                loadedLocation.setLongitude(Double.parseDouble(olioLocation.getLongitude()));

                mLastKnownLocation = loadedLocation;

                // This way when the location updates, we will re-query the location
                mPendingCurrentContextReport = true;
            }
            else {
                return;
            }
        }
        else {
            mPendingCurrentContextReport = false;
        }

        Locations locations = Locations.get(mContext.getContentResolver());
        Map<String, com.galteria.data.object.user.Location> locationMap = locations.getLocations();

        // This location is just used as a throwaway.
        Location compareLocation = new Location("custom");

        Set<Map.Entry<String, com.galteria.data.object.user.Location>> entrySet = locationMap.entrySet();
        Iterator<Map.Entry<String, com.galteria.data.object.user.Location>> setIterator;
        setIterator = entrySet.iterator();

        while(setIterator.hasNext()) {
            Map.Entry<String, com.galteria.data.object.user.Location>
                    entry = setIterator.next();
            com.galteria.data.object.user.Location userLocation = entry.getValue();
            double longitude = userLocation.getLongitude();
            double latitude = userLocation.getLatitude();

            compareLocation.setLatitude(latitude);
            compareLocation.setLongitude(longitude);

            float distance = mLastKnownLocation.distanceTo(compareLocation);

            if(distance < LOCATION_RADIUS) {
                String key = entry.getKey();
                updateLocationTag(key);
                return;
            }
        }

        // We are not near any location currently.
        updateLocationTag("unknown");
    }

    private void queueCommand(Runnable command) {
        GoogleApiClient client = getApiClient();

        if(!client.isConnected()) {
            // Put in the pending commands because we are not connected yet.
            synchronized (mPendingCommandsLock) {
                mPendingCommands.add(command);
            }

            // If we are not connecting then we should connect, or else
            // we will never execute anything.
            if(!client.isConnecting()) {
                client.connect();
            }
        }
        else {
            // Already connected, so run the command now.
            command.run();
        }
    }


    /**
     * This function should get the geo-fences needed from our cursor in Locations.
     * @return A list of geo-fences populated into memory.
     */
    private ArrayList<Geofence> getGeoFences() {
        // First query the presence of location in the user provided space.
        Locations locations = Locations.get(mContext.getContentResolver());
        Map<String, com.galteria.data.object.user.Location> locationMap = locations.getLocations();

        // Don't do anything if we don't have anything to fence.
        ArrayList<Geofence> fences = null;

        if(locationMap == null) {
            fences = new ArrayList<>();
        }
        else {
            int size = locationMap.size();
            if(mGeoFences == null) {
                mGeoFences = new ArrayList<>(size);
            }
            else {
                mGeoFences.clear();
            }
            Collection<com.galteria.data.object.user.Location> locationCollection = locationMap.values();

            for(com.galteria.data.object.user.Location location : locationCollection) {

                com.google.android.gms.location.Geofence fence =
                        new com.google.android.gms.location.Geofence.Builder()
                                .setRequestId(location.getDisplayName())
                                .setCircularRegion(location.getLatitude(),
                                        location.getLongitude(), LOCATION_RADIUS)
                                .setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE)
                                .setTransitionTypes(com.google.android.gms.location.Geofence
                                        .GEOFENCE_TRANSITION_ENTER |
                                        com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT)
                                .build();
                mGeoFences.add(fence);
            }

            fences = mGeoFences;
        }

        return fences;
    }

    /**
     * This method returns the geo-fence ids.  This is used
     * when turning the location detector off.
     *
     * @return The list of geo-fence ids.
     */
    private ArrayList<String> getGeoFenceIds() {
        // First query the presence of location in the user provided space.
        Locations locations = Locations.get(mContext.getContentResolver());
        Map<String, com.galteria.data.object.user.Location> locationMap = locations.getLocations();

        ArrayList<String> fenceIds;
        int size = locationMap.size();
        fenceIds = new ArrayList<>(size);
        Collection<com.galteria.data.object.user.Location> locationCollection = locationMap.values();

        for(com.galteria.data.object.user.Location location : locationCollection) {

            String geofenceId = location.getDisplayName();
            fenceIds.add(geofenceId);
        }

        return fenceIds;
    }



    /**
     * Get the {@link android.app.PendingIntent} for geo-fence. This will be attached to the
     * Geofence request as a notification call-back.
     * @return A {@link android.app.PendingIntent} for the current context.
     */
    private PendingIntent getGeoFencePendingIntent() {
        PendingIntent intent = null;

        if (mGeoFencePendingIntent != null) {
            intent = mGeoFencePendingIntent;
        } else {
            // Create an intent that gets produced when a geo-fence transition occurs.
            Intent locationIntent = new Intent(BROADCAST_FILTER);
            locationIntent.putExtra(EXTRA_OLIO_COMMAND, COMMAND_UPDATE_FENCE);

            intent = PendingIntent.getBroadcast(mContext,
                    0,
                    locationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            // Cache it for later use.
            mGeoFencePendingIntent = intent;
        }

        return intent;
    }

    /**
     * Get the {@link android.app.PendingIntent} for locations. This will be attached to the
     * location request.
     *
     * @return A {@link android.app.PendingIntent} for the current context.
     */
    private PendingIntent getLocationPendingIntent() {

        PendingIntent intent = null;

        if (mLocationPendingIntent != null) {
            intent = mLocationPendingIntent;
        } else {
            // Create an intent that gets produced when a location update occurs.
            Intent locationIntent = new Intent(BROADCAST_FILTER);
            locationIntent.putExtra(EXTRA_OLIO_COMMAND, COMMAND_UPDATE_LOCATION);

            // A separate request code keeps this apart from the geo-fence PendingIntent.
            intent = PendingIntent.getBroadcast(mContext,
                    1,
                    locationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            // Cache it for later use.
            mLocationPendingIntent = intent;
        }

        return intent;
    }

    /**
     * This is the handler that handles the broadcast intent
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            int command = intent.getIntExtra(EXTRA_OLIO_COMMAND, ERROR);

            switch(command)
            {
                case COMMAND_UPDATE_FENCE: {

                    queueCommand(new Runnable() {
                        @Override
                        public void run() {
                            onCommandGeoFence(intent);
                        }
                    });
                    break;
                }
                case COMMAND_UPDATE_LOCATION_LIST: {
                    // The location list changed, so rebuild the fences.

                    queueCommand(new Runnable() {
                        @Override
                        public void run() {
                            registerGeoFences();
                            findCurrentContext();
                        }
                    });
                    break;
                }
                case COMMAND_UPDATE_LOCATION: {

                    queueCommand(new Runnable() {
                        @Override
                        public void run() {
                            onCommandLocation();
                        }
                    });
                    break;
                }
                default: {
                }
            }
        }
    };
}
