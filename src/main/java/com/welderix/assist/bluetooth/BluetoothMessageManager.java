package com.welderix.assist.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.galteria.communication.actions.AndroidAction;
import com.galteria.communication.actions.MediaAction;
import com.galteria.communication.actions.WebAction;
import com.galteria.communication.bluetooth.BluetoothConnection;
import com.galteria.communication.bluetooth.BluetoothMessageListener;
import com.galteria.communication.bluetooth.BluetoothStatusHandler;
import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.messages.MessageConstants;
import com.galteria.communication.messages.files.ChunkRequest;
import com.galteria.communication.messages.files.TransferStatus;
import com.galteria.communication.messages.unit.WatchProfile;
import com.galteria.communication.notifications.NotificationFilters;
import com.galteria.communication.notifications.Utilities;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;
import com.galteria.data.object.analytics.AnalyticsPayload;
import com.galteria.data.object.transfer.FileTransfer;
import com.galteria.data.object.transfer.FileTransferObserver;
import com.galteria.data.object.unit.DeviceStatus;
import com.galteria.olios.model.SerializedUnitRecordMessagePayload;
import com.galteria.olios.model.SerializedUserRecordMessagePayload;
import com.galteria.phone_state.OlioTimeBuilder;
import com.galteria.phone_state.OlioTimeRequest;
import com.galteria.state.DoNotDisturb;
import com.galteria.state.RetailMode;
import com.galteria.util.ALog;
import com.galteria.util.RecoveryTimer;
import com.galteria.util.SharedUtils;
import com.welderix.assist.R;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.controller.WatchAnalytics;
import com.welderix.assist.app.core.Constants;
import com.welderix.assist.app.core.OlioApplication;
import com.welderix.assist.app.detectors.BroadcastDelegate;
import com.welderix.assist.app.detectors.firmware.FirmwareUpdateHelper;
import com.welderix.assist.app.detectors.status_bar_detectors.NotificationHandlerService;
import com.welderix.assist.app.fragments.ConfigWatchFragment;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * The class responsible for interactions with the BluetoothConnection object. When destroying an
 * instance of this class, the {@link #destroy()} method has to be called to avoid resource leakage.
 */
public class BluetoothMessageManager implements BluetoothMessageListener {
    private static final String TAG = "BluetoothMessageManager Tag";

    public static final String ACTION_WATCH_VERSION_RECEIVED =
            "com.welderix.assist.intent.action.WATCH_VERSION";

    public static final String EXTRA_WATCH_FIRMWARE_VERSION =
            "watch_fw_version";

    public static final String EXTRA_WATCH_FIRMWARE_NAME =
            "watch_fw_name";

    /**
     * Version of the message framing. Received messages with a different version are discarded.
     */
    private static final int MESSAGE_VERSION = 2;

    /**
     * Whether sticky broadcasts are sent for device status and do-not-disturb updates.
     */
    private boolean loaderByPassFlag = true;

    /**
     * Create a bluetooth instance. This can be used to start the high level loop and as an anchor
     * to send messages directly.
     */
    private BluetoothConnection bluetoothConnection;

    /**
     * Screen state changes
     */
    private BroadcastReceiver screenStateReceiver;

    /**
     * Private flag for is the broadcast receivers been registered and the bluetooth manager
     * running, so that we don't do it twice
     */
    boolean isInitialized = false;

    /**
     * Received bytes that haven't been processed into messages yet
     */
    byte[] currentBytes = new byte[0];

    /**
     * Context used for receivers, broadcasts and resources
     */
    private Context context;

    /**
     * Device address of the bluetooth connection. When the address changes, the connection
     * is restarted.
     */
    private String deviceAddress;

    /**
     * Are we connected - used to report connect and disconnect events only once
     */
    private boolean connected = false;

    /**
     * Tracker if bluetooth service is starting to avoid multiple threads starting service
     * together
     */
    boolean starting = false;

    /**
     * Timer that periodically starts the connection if it isn't started
     */
    private RecoveryTimer mTimer;

    // A handler that makes the messages reach on the correct thread, that can be used to start the timer
    private Handler mainLoopHandler;

    // Handles transitions of bluetooth state and calls the busines logic
    // functions of the parent class
    BluetoothStatusHandler bluetoothStatusHandler;

    /**
     * Monitor for Bluetooth on/off events
     */
    private BroadcastReceiver bluetoothStatusReceiver;

    /**
     * Setup the bluetooth manager
     *
     * @param device The bluetooth device we are working with - CAN be null
     * @param context Application context. Needed by some methods of {@link BluetoothConnection}
     */
    public BluetoothMessageManager(BluetoothDevice device, Context context) {
        if(device != null) {
            this.deviceAddress = device.getAddress();
        }
        this.context = context;
        this.bluetoothStatusHandler = new BluetoothStatusHandler(this, context);
    }

    /**
     * Start the checking service
     */
    public void startWatchDog() {
        if(mTimer != null) {
            mTimer.startOrRestart(1000, 100000, new Runnable() {
                @Override
                public void run() {
                    startConnectionIfNotStarted();
                }
            });
        }
    }

    /**
     * Stop the checking service
     */
    public void stopWatchDog() {
        if(mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Check if the bluetooth device address is valid and if it isn't, stop the current bluetooth service
     * and set a new one.
     *
     * @param deviceAddress New device address to check against
     */
    public void resetBluetooth(String deviceAddress) {
        if(!Objects.equals(this.deviceAddress, deviceAddress)) {
            this.deviceAddress = deviceAddress;
            bluetoothConnection.stop();
            bluetoothConnection.start();
            startWatchDog();
        }
    }

    /**
     * Start the bluetooth manager. It starts the bluetooth connection service and registers all
     * of the broadcast receivers needed to properly react to any local and external events
     */
    public void initialize() {
        if (isInitialized) {
            ALog.e("Initializing BluetoothMessageManager twice. Bad.");
        } else {
            isInitialized = true;
            mainLoopHandler = new Handler(Looper.getMainLooper());

            // After a stop command the timer is disposed and setup here ...
            if(mTimer == null){
                mTimer = new RecoveryTimer("BluetoothMessageManager");
                mTimer.init(context, mainLoopHandler);
            }
            // start listening for connections as soon as possible
            bluetoothConnection = new BluetoothConnection(context, bluetoothStatusHandler);
            bluetoothConnection.start();
            startWatchDog();

            screenStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                        ALog.d("Screen turned on, starting connection");
                        startConnectionIfNotStarted();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(screenStateReceiver, filter);

            // Listen for Bluetooth on/off events
            bluetoothStatusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        switch (state) {
                            case BluetoothAdapter.STATE_ON:
                                startListening();
                                break;
                        }
                    }
                }
            };
            IntentFilter bluetoothStatusFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(bluetoothStatusReceiver, bluetoothStatusFilter);
        }
    }

    /**
     * Stop the bluetooth manager, unregistering the receivers, disposing the timer and stopping
     * the bluetooth connection.
     */
    public void destroy() {
        if (screenStateReceiver != null) {
            context.unregisterReceiver(screenStateReceiver);
            screenStateReceiver = null;
        }

        if(mTimer != null) {
            mTimer.dispose();
            // Set to null after dispose is called on the timer
            // to make sure that the next init is called
            mTimer = null;
        }

        if (bluetoothStatusReceiver != null) {
            context.unregisterReceiver(bluetoothStatusReceiver);
            bluetoothStatusReceiver = null;
        }

        if (bluetoothConnection != null) {
            bluetoothConnection.stop();
            bluetoothConnection = null;
        }
        isInitialized = false;
    }

    /**
     * Handle incoming messages. This uses the currentBytes byte array and the ByteBuffer to do
     * that, thus it's fairly complex. Messages pass through being buffered by the data link
     * and we get whatever is allowed in each delivery. This is generally not a full message,
     * thus we need to check the total length of the message to see if it all came. As we
     * accumulate to the same byte array by appending every time, when it comes the time to process
     * messages and by there be multiple messages, we use Buffer's get method to get one complete
     * message at a time out of the total byte array that's stored, then put any remaining bytes
     * in the main byte array. This in turn will be used in the next pass and the process is
     * repeated.
     *
     * @param bytes The bytes that have just arrived
     */
    private void messageReceived(byte[] bytes) {
        ALog.v("MESSAGERECEIVED: Received " + bytes.length + " bytes");
        // append the new bytes to the ones not processed yet
        currentBytes = Utilities.concatenateArrays(currentBytes, bytes);

        // the message version is checked here so that non-interoperable versions are discarded
        boolean bufferIsComplete;
        do {
            // wait for more bytes until the version and length header is complete
            if (currentBytes.length < MessageConstants.MESSAGE_VERSION_SIZE.intValue()
                    + MessageConstants.MESSAGE_LENGTH_INFO_SIZE.intValue()) {
                break;
            }
            bufferIsComplete = false;
            ALog.v("assume capacity is NOT sufficient");

            // create a ByteBuffer to be used
            ByteBuffer currentBytesBuffer = ByteBuffer.wrap(currentBytes);
            // get the *current* message's version
            int messageVersion = currentBytesBuffer.get();

            if(messageVersion == MESSAGE_VERSION) {
                // read the length of the message
                int messageLength = currentBytesBuffer.getInt();
                ALog.v("messageLength = %d .... currentBytesBuffer.length = %d", messageLength,
                        currentBytesBuffer.capacity());
                // check whether the whole message has arrived
                //
                // the currentBytesBuffer.capacity is sort of a const method,
                // doesn't change through manipulation operations
                if(currentBytesBuffer.capacity() - MessageConstants.MESSAGE_PREQUEL_SIZE.intValue() >= messageLength) {
                    bufferIsComplete = true;

                    ALog.v("buffer capacity sufficient");

                    byte[] objectBytes = ByteBuffer.allocate(messageLength).array();

                    // get one whole message out of the series
                    currentBytesBuffer.get(objectBytes);

                    // decode the message
                    Message currentMessage = (Message) Utilities.decode(objectBytes);

                    // move the remaining bytes into a new array so they can be processed on
                    // the next iteration of the loop
                    currentBytes = ByteBuffer.allocate(currentBytesBuffer.capacity() -
                            currentBytesBuffer.position()).array();
                    currentBytesBuffer.get(currentBytes);

                    ALog.v("There's %d leftover bytes in the buffer", currentBytes.length);

                    // now that all has been set in place, proceed to process the message
                    if (currentMessage != null) {
                        currentMessage.setDestination("watch");

                        ALog.v("processing current message");

                        // handle the message payload
                        onMessageReceived(currentMessage);
                    }
                }
            } else {
                // the data doesn't make sense as it is, erase it
                currentBytes = new byte[0];
                ALog.e("Current message's version(%s) doesn't match the received version(%s)",
                        MESSAGE_VERSION, messageVersion);
            }
        } while(currentBytes.length > MessageConstants.MESSAGE_PREQUEL_SIZE.intValue() && bufferIsComplete);
    }

    /**
     * Process the payload of a message
     *
     * @param decodedMessage Message to be processed
     */
    private void onMessageReceived(Message decodedMessage) {
        if (decodedMessage == null) {
            ALog.v("decodedMessage is null");
        } else if (AndroidAction.class.isInstance(decodedMessage.getPayload())) {
            final AndroidAction androidAction = (AndroidAction) decodedMessage.getPayload();
            ALog.v("Received AndroidAction %s", androidAction.getBroadcastFilter());
            final Intent intent = new  Intent(NotificationHandlerService.NOTIFICATION_DETECTOR_INTENT_FILTER);
            intent.putExtra("notification_action",
                    androidAction);
            context.sendBroadcast(intent);
        } else if (WebAction.class.isInstance(decodedMessage.getPayload())) {
            final WebAction webAction = (WebAction) decodedMessage.getPayload();
            ALog.v("Received WebAction for url %s", webAction.getUrl());
            final Intent intent = new Intent("com.welderix.WebActionListener");
            intent.putExtra("NOTIFICATION_EXTRA", webAction);
            context.sendBroadcast(intent);

            // also forward the WebAction to NotificationHandlerService
            final Intent intentHack = new  Intent(NotificationHandlerService.NOTIFICATION_DETECTOR_INTENT_FILTER);
            intentHack.putExtra("notification_action",
                    webAction);
            context.sendBroadcast(intentHack);
        } else if (decodedMessage.getPayload() instanceof ChunkRequest) {
            // handle the FU message
            ChunkRequest chunkRequest = (ChunkRequest) decodedMessage.getPayload();
            ALog.v("Received ChunkRequest for: " + chunkRequest.getFileIdentifier());

            // send it to the file uploader
            Intent intent = new Intent("com.galteria.bluetooth_host.transfer_manager.intent_filter");
            intent.putExtra("CHUNK_REQUEST_EXTRA", chunkRequest);
            context.sendBroadcast(intent);
        } else if (decodedMessage.getPayload() instanceof TransferStatus) {
            ALog.v("Received TransferStatus");
            TransferStatus transferStatus = (TransferStatus) decodedMessage.getPayload();

            // Update the cached setting
            OlioApi.getInstance().updateTransferStatusSetting(transferStatus);

            // handle Firmware Transfer updates here
            FirmwareUpdateHelper fuHelper = FirmwareUpdateHelper.getInstance();
            FileTransfer fileTransfer = fuHelper.getFirmwareTransfer();

            String category = "";
            switch (transferStatus.getStatus()) {
                case STARTED:
                    category = "STARTED";
                    break;
                case NOT_STARTED:
                    category = "NOT_STARTED";
                    break;
                case DOWNLOADING:
                    category = "DOWNLOADING";
                    break;
                case PAUSED:
                    category = "PAUSED";
                    if(fileTransfer != null
                            && fileTransfer.getStatus() == 1) {
                        fuHelper.updateFirmwareTransfer(3, fileTransfer.getBytesTransferred(),
                                SharedUtils.getPauseReasonFromTransferStatus(transferStatus));
                        FileTransferObserver observer = fileTransfer.getObserver();
                        if(observer != null) {
                            observer.downloadProgress(fileTransfer);
                        }
                    }
                    break;
                case DOWNLOADED:
                    category = "DOWNLOADED";
                    if(fileTransfer != null) {
                        fuHelper.updateFirmwareTransfer(4, fileTransfer.getFileSize());
                        FileTransferObserver observer = fileTransfer.getObserver();
                        if(observer != null) {
                            observer.transferComplete(fileTransfer);
                        }
                        // done with the transfer so let the FirmwareUpdateHelper know so that it can clean up
                        fuHelper.removeFirmwareTransfer();
                    }
                    break;
                case APPLIED:
                    category = "APPLIED";
                    break;
            }

            category += " - "; // separator between the status and the progress
            category += String.valueOf(transferStatus.getProgress());

            ALog.v(transferStatus.toString() + category);
            OlioApplication app = OlioApplication.getApplication();
            app.reportWatchTracking(transferStatus.getVersion(), category, 0);
        } else if (decodedMessage.getPayload() instanceof WatchProfile) {
            ALog.d("Received WatchProfile");
            WatchProfile watchProfile = (WatchProfile) decodedMessage.getPayload();
            watchProfile.save(context.getContentResolver());

            // Update the cached setting
            OlioApi.getInstance().updateWatchProfileSetting(watchProfile);

            // check watch FW version is compatible with this version of the app
            checkFirmwareCompatibility(watchProfile);

            context.sendStickyBroadcast(
                    new Intent(ACTION_WATCH_VERSION_RECEIVED)
                            .putExtra(EXTRA_WATCH_FIRMWARE_VERSION, watchProfile.getFirmwareVersion())
                            .putExtra(EXTRA_WATCH_FIRMWARE_NAME, watchProfile.getFirmwareName())
            );
        } else if (decodedMessage.getPayload() instanceof SerializedUnitRecordMessagePayload) {
            SerializedUnitRecordMessagePayload record = (SerializedUnitRecordMessagePayload) decodedMessage.getPayload();
            ALog.v("Received SerializedUnitRecordMessagePayload: %s", record);
            record.applyObjectSync(context.getContentResolver());

            // sticky broadcast of the battery state
            if(loaderByPassFlag && record instanceof DeviceStatus){
                context.sendStickyBroadcast(
                        new Intent("com.welderix.assist.intent.action.UPDATE_BATTERY")
                                .putExtra("battery_level", ((DeviceStatus)record).getBatteryLevel())
                                .putExtra("battery_charge_indicator", ((DeviceStatus)record).isCharging())
                );
            }
        } else if (decodedMessage.getPayload() instanceof SerializedUserRecordMessagePayload) {
            SerializedUserRecordMessagePayload record = (SerializedUserRecordMessagePayload) decodedMessage.getPayload();
            ALog.d("Received SerializedUserRecordMessagePayload: %s", record);
            record.applyObjectSync(context.getContentResolver());

            // sticky broadcast of the do-not-disturb state
            if(loaderByPassFlag && record instanceof DoNotDisturb){
                context.sendStickyBroadcast(
                        new Intent("com.welderix.assist.intent.action.UPDATE_DND")
                                .putExtra("dnd_state", ((DoNotDisturb)record).isEnabled())
                );
            }
        } else if (decodedMessage.getPayload() instanceof OlioTimeRequest) {

            ALog.d("OlioTime request received at " + new Date(System.currentTimeMillis()).toString());

            OlioTimeRequest request = (OlioTimeRequest)decodedMessage.getPayload();

            ALog.d("OlioTime request time = " + new Date(request.getRequestTimeSent()).toString());

            ALog.d("OlioTime setting time to " + new Date().toString());

            // populate the OlioTimeBuilder
            Message message = new MessageBuilder()
                    .setAction(Message.Action.CREATE_OR_UPDATE)
                    .setPayload(new OlioTimeBuilder().setTime(new Date())
                            .setTimeZone(Calendar.getInstance().getTimeZone().getID())
                            .setTimeRequested(request.getRequestTimeSent()).build())
                    .build();

            // send the message
            new BroadcastDelegate(context).sendMessage(message);

        } else if (decodedMessage.getPayload() instanceof MediaAction) {
            MediaAction mediaAction = (MediaAction) decodedMessage.getPayload();
            ALog.d("Received MediaAction: " + mediaAction);

            // forward the media command to NotificationHandlerService
            final Intent intent = new Intent(NotificationHandlerService.MEDIA_ACTION_INTENT_FILTER);

            intent.putExtra("notification_action", mediaAction);
            context.sendBroadcast(intent);

        } else if(decodedMessage.getPayload() instanceof AnalyticsPayload) {
            // unpack the AnalyticsPayload to get the device's analytics data
            final AnalyticsPayload data = (AnalyticsPayload) decodedMessage.getPayload();
            ALog.v("Received AnalyticsPayload");
            WatchAnalytics.getInstance().initialize(context).handleAnalytics(data);
        } else if(decodedMessage.getPayload() instanceof RetailMode) {
            // RetailMode messages are ignored
        } else if(decodedMessage.getPayload() != null) {
            ALog.d("Received a message of type: " + decodedMessage.getPayload().getClass().getSimpleName());
        }
    }

    /**
     * This method sends the specified file to the watch, through the native OS file transfer
     * mechanism.
     *
     * @param uri Uri to the file to be sent
     */
    public void sendFile(Uri uri) {
        ALog.d("Sending file uri: %s", uri.toString());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/zip");
        intent.setComponent(new ComponentName("com.android.bluetooth",
                "com.android.bluetooth.opp.BluetoothOppLauncherActivity"));
        context.grantUriPermission("com.android.bluetooth", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * This method sends the given message to the peer device through the base message sending
     * mechanism. The message will be serialized and the framing fields will be added at this level.
     *
     * @param message Message to be sent through the bluetooth connection
     */
    public void sendMessage(Message message) {
        byte[] toSend = Utilities.encodeWithSerialization(message);
        ByteBuffer messageBufferWithExtraInfo = getMessageBufferWithExtraInfo(toSend);
        bluetoothConnection.write(messageBufferWithExtraInfo.array());
    }

    /**
     * If the bluetooth connection object is not in use and there is no pending operation, in
     * other words if it's in a ready state, start listening for incoming connections
     */
    private void startConnectionIfNotStarted() {
        final BluetoothAdapter bluetoothAdapterInstance = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothConnection != null &&
                bluetoothConnection.getState() == 0 &&
                bluetoothAdapterInstance.isEnabled()) {
            bluetoothConnection.start();
        }
    }

    @Override
    public void connectionChanged(int state) {
        // (re)start service if needed
        if (state == 0) {
            startListening();

            if(connected) {
                connected = false;
                OlioApplication app = OlioApplication.getApplication();
                app.reportWatchTracking("Disconnected",
                        UserManager.getInstance().getEmailForAnalytics(), 0);
            }
            currentBytes = new byte[0];
        } else if(state == 3 && !connected) {
            connected = true;
            OlioApplication app = OlioApplication.getApplication();
            app.reportWatchTracking("Connected",
                    UserManager.getInstance().getEmailForAnalytics(), 0);
        }
    }

    /**
     * Start listening for connections if conditions are as they should be
     */
    private synchronized void startListening() {
        if (starting) {
            ALog.d("startListing failed - already starting");
        } else {
            ALog.d("startListing succeeded");
            starting = true;
            stopWatchDog();
            mainLoopHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ALog.d("startListing postDelayed. Starting");
                    startConnectionIfNotStarted();
                    startWatchDog();
                    starting = false;
                }
            }, 2000);
        }
    }


    private ByteBuffer getMessageBufferWithExtraInfo(byte[] messageBytes) {
        int messageBodyLength = messageBytes.length;
        ByteBuffer byteBuffer = ByteBuffer.allocate(MessageConstants.MESSAGE_VERSION_SIZE.intValue()
                + MessageConstants.MESSAGE_LENGTH_INFO_SIZE.intValue()
                + messageBodyLength);

        // put the message's version
        byteBuffer.put((byte) MESSAGE_VERSION);

        // put the payload size in front of the payload itself
        byteBuffer.putInt(messageBodyLength);

        byteBuffer.put(messageBytes);

        return byteBuffer;
    }

    // BluetoothMessageListener methods
    @Override
    public void wroteBytes(byte[] bytes) {
        ALog.v("Wrote bytes: " + new String(bytes));
    }

    /**
     * This handles all the incoming raw bytes through the connection, passing it further to the
     * correct handling process
     *
     * @param bytes Bytes from the bluetooth connection to be processed
     */
    @Override
    public void readBytes(byte[] bytes) {
        messageReceived(bytes);
    }

    @Override
    public void messageReceived(final Message message){
    }


    /**
     * Sends a force update notification to the watch if its firmware build is too old.
     *
     * @param watchProfile Profile of the watch holding its firmware version
     */
    private void checkFirmwareCompatibility(WatchProfile watchProfile) {
        int fwBuildNumber = SharedUtils.getBuildNumberFromVersionString(watchProfile.getFirmwareVersion());
        if(Constants.MINIMUM_FIRMWARE_BUILD_NUMBER_SUPPORTED > fwBuildNumber) {
            Message message = new MessageBuilder()
                    .setPayload(new StreamItemBuilder()
                                    .setNotificationId("com.galteria.forceUpdate")
                                    .setNotificationCategory(NotificationFilters.Category.LATER)
                                    .setOverviewTopText(context.getString(R.string.force_update_overview))
                                    .setDetailTitle(context.getString(R.string.force_update_detail_title))
                                    .setDetailText(context.getString(R.string.force_update_detail_text))
                                    .build()
                    ).build();

            new BroadcastDelegate(context).sendMessage(message);
        }
    }

    // Callbacks for unpairing the watch in retail mode
    private class RetailModeUnpairingHandler implements ConfigWatchFragment.ConfigWatchCallbacks {

        @Override
        public void onAddTimeZone() {

        }

        @Override
        public void onChangeName(@NonNull String newName) {

        }

        @Override
        public BluetoothDevice getDevice(@NonNull String watchDeviceAddress) {
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            return bluetoothAdapter.getRemoteDevice(watchDeviceAddress);
        }

        @Override
        public void handleUnpairing() {

        }
    }
}
