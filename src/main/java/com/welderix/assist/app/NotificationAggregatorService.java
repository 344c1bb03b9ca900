/*
 * Long-running started service that bridges local broadcasts to a Bluetooth link with the paired
 * unit and hosts the phone-side detectors, controllers and sync monitors while it lives. onCreate
 * registers a permission-guarded broadcast receiver, creates and registers the controller manager,
 * registers the detector manager and attaches two sync monitors; onDestroy unregisters all of
 * these again. Each onStartCommand looks up the paired device from the stored unit id and either
 * creates and initializes the BluetoothMessageManager or resets it to that address. Incoming
 * broadcasts carry either a Message or a file Uri, both forwarded through that manager once it
 * exists.
 */
package com.welderix.assist.app;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.galteria.communication.bluetooth.BluetoothStatusHandler;
import com.galteria.communication.messages.Message;
import com.galteria.data.object.bluetooth_status.BluetoothNotificationObserver;
import com.galteria.olios.controller.OlioController;
import com.galteria.olios.controller.OlioControllerManager;
import com.galteria.olios.detector.DetectorManager;
import com.galteria.olios.detector.ManagedDetector;
import com.galteria.util.ALog;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.controller.TransferManager;
import com.welderix.assist.app.controller.sync.PersonalAssistantContextSyncMonitor;
import com.welderix.assist.app.controller.sync.SerializedRecordSyncMonitor;
import com.welderix.assist.app.detectors.BroadcastDelegate;
import com.welderix.assist.app.detectors.LocationDetector;
import com.welderix.assist.app.detectors.LookDetector;
import com.welderix.assist.app.detectors.NotificationDetector;
import com.welderix.assist.app.detectors.OlioCalendarComplicationUpdater;
import com.welderix.assist.app.detectors.PersonalAssistantContextDetector;
import com.welderix.assist.app.detectors.PhoneSyncConnectionMonitor;
import com.welderix.assist.app.detectors.PhysicalActivityDetector;
import com.welderix.assist.app.detectors.SettingsJsonDetector;
import com.welderix.assist.app.detectors.SoftwareDetector;
import com.welderix.assist.app.detectors.TimeDetector;
import com.welderix.assist.app.detectors.WeatherDetector;
import com.welderix.assist.app.detectors.firmware.FirmwareDetector;
import com.welderix.assist.app.detectors.status_bar_detectors.NotificationHandlerService;
import com.welderix.assist.bluetooth.BluetoothMessageManager;

import java.util.Arrays;
import java.util.List;

/**
 * Service that receives notification broadcasts and forwards the contained
 * messages or files over Bluetooth. It also runs the detectors, controllers
 * and sync monitors while it is alive.
 */
public class NotificationAggregatorService extends Service {

    /**
     * Action the receiver listens for; senders must also hold
     * NotificationHandlerService.BROADCAST_PERMISSION or the broadcast is not delivered.
     */
    public static final String NOTIFICATION_RECEIVER_INTENT_FILTER = "com.welderix.bluetooth_host.notification_receiver";

    public static final String NOTIFICATION_CONNECTION_STATE = "com.welderix.bluetooth_host.bluetooth.connection_state";

    public static final String CONNECTION_STATE = "CONNECTION_STATE";

    public static final String DEVICE_NAME = "DEVICE_NAME";

    public static final String DEVICE_ADDRESS = "DEVICE_ADDRESS";

    public static final String NOTIFICATION_ACTION_EXTRA = "notification_action";

    /**
     * Extra holding a Parcelable Message; the receiver checks it before NOTIFICATION_FILE_URI, so
     * a broadcast carrying both sends only the message.
     */
    public static final String NOTIFICATION_EXTRA_KEY = "notification";

    public static final String NOTIFICATION_FILE_URI = "file_uri";

    private static String TAG = "BroadcastDelegate";

    public static String BLUETOOTH_DEVICE = "BLUETOOTH_DEVICE";

    private NotificationReceiver mNotificationReceiver;
    /**
     * Created lazily in onStartCommand, and only when a unit id is stored, so it can be null;
     * sendMessage and the receiver's file path both check for null and drop the data in that case.
     */
    private BluetoothMessageManager bluetoothMessageManager;

    /**
     * the main device to connect to
     */
    BluetoothDevice mDevice;

    private BluetoothStatusHandler bluetoothStatusHandler;

    private OlioControllerManager controllerManager;

    private PersonalAssistantContextSyncMonitor personalAssistantContextSyncMonitor;

    private SerializedRecordSyncMonitor serializedRecordSyncMonitor;

    private DetectorManager detectorManager;

    @Override
    public void onCreate() {
        ALog.d( "onCreate" );
        super.onCreate();

        // Set up the notification receiver
        IntentFilter intentFilter = new IntentFilter(NOTIFICATION_RECEIVER_INTENT_FILTER);
        mNotificationReceiver = new NotificationReceiver();
        // The permission argument limits delivery to broadcasters holding that permission; with a
        // null scheduler, onReceive runs on the main thread.
        registerReceiver(mNotificationReceiver,intentFilter, NotificationHandlerService.BROADCAST_PERMISSION, null);

        // Each detector that takes a BroadcastDelegate gets its own instance; the list is handed
        // to DetectorManager below, which registers them.
        List<ManagedDetector> detectorList = Arrays.asList(new ManagedDetector[] {
            new LocationDetector(getBaseContext()),
            new LookDetector(getBaseContext()),
            new TimeDetector(getBaseContext()),
            new WeatherDetector(getBaseContext(), new BroadcastDelegate(getBaseContext())),
            new OlioCalendarComplicationUpdater(getBaseContext()),
            new SettingsJsonDetector(getApplicationContext(), new BroadcastDelegate(getBaseContext())),
            new SoftwareDetector(getApplicationContext(), new BroadcastDelegate(getBaseContext())),
            new FirmwareDetector(getApplicationContext(), new BroadcastDelegate(getBaseContext())),
            new PersonalAssistantContextDetector(getApplicationContext(), new BroadcastDelegate(getBaseContext())),
            new PhysicalActivityDetector(getBaseContext()),
            new NotificationDetector(getApplicationContext()),
            new PhoneSyncConnectionMonitor(getApplicationContext())
        });

        controllerManager = new OlioControllerManager(Arrays.<OlioController>asList(new TransferManager(getBaseContext())));
        // create runs before register, and onDestroy mirrors this with unregister followed by
        // destroy.
        controllerManager.create();
        controllerManager.register();
        detectorManager = new DetectorManager(detectorList, this, BluetoothNotificationObserver.Platform.PHONE);
        detectorManager.register();

        serializedRecordSyncMonitor = new SerializedRecordSyncMonitor(getApplicationContext(), getContentResolver());
        // Both monitors get a Handler on the main looper along with the content resolver, and are
        // unregistered again in onDestroy.
        serializedRecordSyncMonitor.register(new Handler(getMainLooper()), getContentResolver());

        personalAssistantContextSyncMonitor = new PersonalAssistantContextSyncMonitor(getApplicationContext(), getContentResolver());
        personalAssistantContextSyncMonitor.register(new Handler(getMainLooper()), getContentResolver());
    }

    @Override
    public void onDestroy() {
        ALog.d( "onDestroy" );

        super.onDestroy();

        // The message manager may never have been created if no unit id was stored, hence the null
        // check; the managers below were all built in onCreate.
        if(bluetoothMessageManager != null) {
            bluetoothMessageManager.destroy();
        }

        detectorManager.unregister();
        serializedRecordSyncMonitor.unregister();
        personalAssistantContextSyncMonitor.unregister();
        controllerManager.unregister();
        controllerManager.destroy();

        // Cleared so that a later sendMessage call finds null and does nothing.
        bluetoothMessageManager =  null;

        if(mNotificationReceiver != null) {
            getBaseContext().unregisterReceiver(mNotificationReceiver);
            mNotificationReceiver = null;
        }
    }

    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        ALog.d( "onStartCommand" );
        // Resolved on every start, so a unit id stored after the service began is picked up by the
        // next startService call.
        BluetoothDevice device = getPairedDevice();

        if(device != null) { // We are paired with a device.

            //Synchronizing on the object to make sure the bluetoothMessageManager does not evaluate
            //to true when there is more than one thread that is calling the
            //onStartService()
            synchronized (this) {
                // The first start with a device creates and initializes the manager; later starts
                // keep it and call resetBluetooth with the address resolved from the current unit
                // id.
                if(bluetoothMessageManager == null) {
                    ALog.d("bluetoothMessageManager is null, creating a messagemanager");
                    //create the message manager because it is null
                    bluetoothMessageManager = new BluetoothMessageManager(device, getBaseContext());
                    bluetoothMessageManager.initialize();
                } else {
                    if(device != null) {
                        bluetoothMessageManager.resetBluetooth(device.getAddress());
                    }
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which does no harm here because it is never read.
        return START_STICKY;
    }


    public void sendMessage(Message message) {
        if(bluetoothMessageManager != null) {
            bluetoothMessageManager.sendMessage(message);
        }
    }

    /**
     * Returning null refuses binding; other components interact only through startService and the
     * broadcast receiver.
     */
    @Override
    public IBinder onBind(Intent intent) {
        ALog.d( "onBind" );
        // For now, we are going to use start/stop to synchronously interact
        return null;
    }

    private BluetoothDevice getPairedDevice() {

        BluetoothDevice device = null;

        // Search for devices in the paired database
        String unitId = UserManager.getInstance().getUnitId();

        // An absent or empty unit id means no pairing, so null is returned and onStartCommand
        // creates nothing.
        if(unitId != null && !("").equals(unitId)) {

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // The stored unit id is used as the Bluetooth hardware address; getRemoteDevice throws
            // IllegalArgumentException if it is not a valid address string.
            device = bluetoothAdapter.getRemoteDevice(unitId);
        }
        return device;
    }

    /**
     * Notification BroadcastReceiver.  This class will get the broadcast from the broadcasters that want to
     * let the phone know that the particular thing has happened
     */
    public class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast carrying neither extra is only logged.
            if (intent.hasExtra(NOTIFICATION_EXTRA_KEY)) {
                Message message = intent.getParcelableExtra(NOTIFICATION_EXTRA_KEY);
                sendMessage(message);
            } else if (intent.hasExtra(NOTIFICATION_FILE_URI)) {
                Uri uri = intent.getParcelableExtra(NOTIFICATION_FILE_URI);
                // Files are dropped without notice until the Bluetooth manager exists, the same as
                // messages in sendMessage.
                if (bluetoothMessageManager != null) {
                  bluetoothMessageManager.sendFile(uri);
                }
            } else {
                ALog.e("Unexpected intent received: %s", intent.toString());
            }
        }
    }
}
