/*
 * Shows the About screen for a paired watch: app version, unit serial number, watch firmware
 * version, battery level and charging state, and the progress of a firmware transfer to the watch.
 * Watch-version and available-firmware intents flow through setFirmwareDetails into
 * setFirmwareInstructions. That method picks which transfer views to show from the transfer held
 * by FirmwareUpdateHelper. Transfer callbacks and Bluetooth disconnects then update the same views
 * directly. mIsConnected and mFirmwareTransfer are shared between these paths. Each receiver and
 * observer registered in onResume is released in onPause, so these callbacks reach the views only
 * between those two calls.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.requests.DeviceStatusRequest;
import com.galteria.data.object.bluetooth_status.BluetoothNotificationObserver;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.data.object.transfer.FileTransfer;
import com.galteria.data.object.transfer.FileTransferObserver;
import com.galteria.data.object.unit.DeviceStatus;
import com.galteria.data.object.unit.DeviceStatusBuilder;
import com.galteria.olios.model.loaders.DataCreator;
import com.galteria.olios.model.loaders.OnUpdate;
import com.galteria.olios.model.loaders.UnitLoaderConfig;
import com.galteria.util.ALog;
import com.galteria.util.SharedUtils;
import com.welderix.assist.R;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.detectors.BroadcastDelegate;
import com.welderix.assist.app.detectors.firmware.FirmwareUpdateHelper;
import com.welderix.assist.app.views.BatteryLevelView;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * Implements TitleChanger through setActivityTitle, which onActivityCreated calls once the host
 * activity exists.
 */
public class AboutFragment extends BaseFragment implements TitleChanger {

    private static final String LEGAL_PAGE_URL = "https://www.watchmaker.example/terms";
    /**
     * Battery levels are shown on a 0 to 100 scale, and setBatteryLevel applies this as the
     * progress view's maximum on each call.
     */
    private static final int MAX_BATTERY_LEVEL = 100;
    /**
     * Loader id under which initWatchLoader registers the device-status loader.
     */
    private static final int WATCH_STATUS_LOADER = 0;
    /**
     * Five minutes, i.e. 300000 ms. onResume asks the watch for a fresh device status only when
     * the stored one has no date or is further than this from now.
     */
    private static final long DEVICE_STATUS_REQUEST_MINIMUM_TIME = TimeUnit.MINUTES.toMillis(5);
    @InjectView(R.id.app_version)
    TextView mAppVersion;
    @InjectView(R.id.serial_number)
    TextView mSerialNumber;
    @InjectView(R.id.software_version)
    TextView mSoftwareVersion;
    @InjectView(R.id.transfer_icon)
    ImageView mTransferIcon;
    @InjectView(R.id.transfer_progress)
    TextView mTransferProgress;
    @InjectView(R.id.transfer_status)
    TextView mTransferStatus;
    @InjectView(R.id.transfer_instructions)
    TextView mTransferInstructions;
    @InjectView(R.id.battery_level_progress_holder)
    FrameLayout mBatteryLevelProgressContainer;
    @InjectView(R.id.battery_status)
    LinearLayout mBatteryStatus;
    @InjectView(R.id.battery_charging_icon)
    ImageView mBatteryChargingIcon;
    @InjectView(R.id.battery_level_text)
    TextView mBatteryLevelText;
    @InjectView(R.id.battery_level_progress)
    BatteryLevelView mBatteryLevelProgress;
    @InjectView(R.id.bluetooth_connection_status_icon)
    ImageView mBluetoothConnectionStatusIcon;
    /**
     * These observers are built once in onCreate and reused across each resume and pause cycle.
     */
    private FirmwareTransferObserver mFirmwareTransferObserver;
    private FirmwareDetailsObserver mFirmwareDetailsObserver;
    private BatteryObserver mBatteryObserver;
    private BluetoothNotificationObserver mBluetoothConnectionObserver;
    /**
     * Holds the latest transfer read from FirmwareUpdateHelper. It is refreshed on disconnect and
     * when firmware details arrive, and setFirmwareInstructions reads it, so it must be fetched
     * before that method runs.
     */
    private FileTransfer mFirmwareTransfer = null;
    /**
     * These four firmware fields start as "unknown" and are replaced by broadcast extras. The
     * extras can set them to null when one is missing from the intent.
     */
    private String mAvailableFirmwareVersion = "unknown";
    private String mAvailableFirmwareName = "unknown";
    private String mCurrentWatchFWVersion = "unknown";
    private String mCurrentWatchFWName = "unknown";
    /**
     * Written only by setConnected, so it changes no view by itself. It chooses instruction texts,
     * and in the loader path it decides whether charging is shown.
     */
    private boolean mIsConnected = false;
    /**
     * Set when the paused transfer display is shown, and cleared when downloadProgress reports
     * status 1 again.
     */
    private boolean mIsPaused = false;
    /**
     * Defaults to true, so the battery receiver is used unless setLoaderByPassFlag(false) is
     * called. onResume and onPause both read it to pair the register and unregister calls, so it
     * must not change while the fragment is resumed.
     */
    private boolean loaderByPassFlag = true;
    /**
     * Guards initWatchLoader so the device-status loader is registered at most once per fragment
     * instance.
     */
    private boolean mDeviceStatusThreadInitialized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ALog.v("onCreate");
        super.onCreate(savedInstanceState);

        // The same instances are registered in onResume and unregistered in onPause.
        // unregisterReceiver needs the exact object that was registered.
        mFirmwareTransferObserver = new FirmwareTransferObserver();
        mFirmwareDetailsObserver = new FirmwareDetailsObserver();
        mBatteryObserver = new BatteryObserver();

        // The handler is bound to the main looper, the UI thread's looper. The observer is
        // registered only between onResume and onPause.
        mBluetoothConnectionObserver = new BluetoothNotificationObserver(getActivity().getContentResolver(), new Handler(
                getActivity()
                        .getMainLooper()), BluetoothNotificationObserver.Platform.PHONE) {
            @Override
            public void statusUpdate(BluetoothStatus status) {
                ALog.v("statusUpdate");
            }

            @Override
            public void connectionStatusUpdate(BluetoothNotificationObserver.ConnectionStatusChange action) {
                // Only CONNECTED and DISCONNECTED change state; any other value is logged and
                // ignored.
                if (action == BluetoothNotificationObserver.ConnectionStatusChange.CONNECTED) {
                    ALog.i("connectionStatusUpdate CONNECTED");
                    AboutFragment.this.setConnected(true);
                } else if (action == BluetoothNotificationObserver.ConnectionStatusChange.DISCONNECTED) {
                    ALog.i("connectionStatusUpdate DISCONNECTED");
                    AboutFragment.this.setConnected(false);
                    // during disconnect, reset the UI state to communicate
                    // that the firmware transfer is paused.
                    FirmwareUpdateHelper updateHelper = FirmwareUpdateHelper.getInstance();
                    // Re-reads the transfer from the helper so the status checked below is
                    // current, not the copy saved from the last firmware broadcast.
                    mFirmwareTransfer = updateHelper.getFirmwareTransfer();
                    if (mFirmwareTransfer != null) {
                        // Handles status 1, which downloadProgress shows as downloading. The
                        // helper is asked to update the transfer with 3 (the status this class
                        // shows as paused), the current byte count and 6. The paused views are
                        // then shown here without waiting for a progress callback.
                        if (mFirmwareTransfer.getStatus() == 1) {
                            ALog.d("pausing transfer");

                            updateHelper.updateFirmwareTransfer(3,
                                    mFirmwareTransfer.getBytesTransferred(),
                                    6);

                            mIsPaused = true;

                            // The percent is computed in long arithmetic and truncated, e.g. 1023
                            // of 2048 bytes gives 102300 / 2048 = 49, the same as transferPercent.
                            int transferPercent = (int) ((100l * mFirmwareTransfer.getBytesTransferred()) / mFirmwareTransfer
                                    .getFileSize());
                            mTransferIcon.setActivated(false);
                            mTransferProgress.setText(String.valueOf(transferPercent) + "%");
                            mTransferStatus.setText(R.string.transfer_paused);
                            mTransferInstructions.setText(R.string.transfer_instructions_connect);
                            mTransferIcon.setVisibility(View.VISIBLE);
                            mTransferProgress.setVisibility(View.VISIBLE);
                            mTransferStatus.setVisibility(View.VISIBLE);
                            mTransferInstructions.setVisibility(View.VISIBLE);
                        } else if (mFirmwareTransfer.getStatus() == 0) {
                            // Status 0 has no progress to show, so only the reconnect instruction
                            // stays visible.
                            mTransferInstructions.setText(R.string.transfer_instructions_connect);
                            mTransferIcon.setVisibility(View.GONE);
                            mTransferProgress.setVisibility(View.GONE);
                            mTransferStatus.setVisibility(View.GONE);
                            mTransferInstructions.setVisibility(View.VISIBLE);
                        } else if (mFirmwareTransfer.getStatus() == 3) {
                            // A transfer already in status 3 keeps its percent and gets the
                            // reconnect instruction. This replaces any paused-reason text that was
                            // shown while connected.
                            int transferPercent = (int) ((100l * mFirmwareTransfer.getBytesTransferred()) / mFirmwareTransfer
                                    .getFileSize());
                            mTransferIcon.setActivated(false);
                            mTransferProgress.setText(String.valueOf(transferPercent) + "%");
                            mTransferStatus.setText(R.string.transfer_paused);
                            mTransferInstructions.setText(R.string.transfer_instructions_connect);
                            mTransferIcon.setVisibility(View.VISIBLE);
                            mTransferProgress.setVisibility(View.VISIBLE);
                            mTransferStatus.setVisibility(View.VISIBLE);
                            mTransferInstructions.setVisibility(View.VISIBLE);
                            mIsPaused = true;
                        }
                    }
                } else {
                    ALog.w("connectionStatusUpdate UNKNOWN");
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound right after inflation, so every injected field is non-null from here
        // until the injector resets them.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set here because the host activity is attached by this point.
        setActivityTitle(getActivity());
    }

    @Override
    public void onResume() {
        ALog.v("onResume");
        super.onResume();

        ALog.i("Registering BT observer");
        // onPause unregisters this observer, pairing the call made here.
        mBluetoothConnectionObserver.register();

        // set connection status
        BluetoothStatus status = BluetoothStatus.bluetoothStatus(getActivity().getContentResolver());
        // Seeds mIsConnected from the stored status, compared with 3, before any callback arrives.
        // The instruction texts chosen below therefore use the current connection.
        setConnected(status.getBluetooth3ConnectionStatus() == 3);
        // set app version
        mAppVersion.setText("1.7.54");
        // set serial number
        mSerialNumber.setText(UserManager.getInstance().getUnitId());

        // register and check previous intents for watch version and firmware available
        // Registering a null receiver returns the last sticky broadcast for the action, or null if
        // there is none, so the views are filled before any new broadcast arrives.
        // setFirmwareDetails accepts null.
        IntentFilter watchVersionFilter = new IntentFilter("com.welderix.assist.intent.action.WATCH_VERSION");
        Intent watchVersionIntent = getActivity().registerReceiver(null, watchVersionFilter);
        setFirmwareDetails(watchVersionIntent);
        // WATCH_VERSION is handled before FIRMWARE_AVAILABLE, so that its comparison uses the
        // watch version of the sticky broadcast rather than "unknown".
        IntentFilter fwAvailableFilter = new IntentFilter("com.welderix.assist.intent.action.FIRMWARE_AVAILABLE");
        Intent firmwareAvailableIntent = getActivity().registerReceiver(null, fwAvailableFilter);
        setFirmwareDetails(firmwareAvailableIntent);

        ALog.i("Registering Firmware Details observer");
        IntentFilter intentFilter = new IntentFilter("com.welderix.assist.intent.action.FIRMWARE_AVAILABLE");
        intentFilter.addAction("com.welderix.assist.intent.action.WATCH_VERSION");
        // After the sticky values are read, this receiver gets later FIRMWARE_AVAILABLE and
        // WATCH_VERSION broadcasts through the same setFirmwareDetails path. Android also delivers
        // any matching sticky broadcast to a newly registered receiver, so setFirmwareDetails can
        // run again for the values just read.
        getActivity().registerReceiver(mFirmwareDetailsObserver, intentFilter);

        // set battery values from intent broadcast when the loader is bypassed
        if (this.loaderByPassFlag) {
            IntentFilter batteryIntentFilter = new IntentFilter("com.welderix.assist.intent.action.UPDATE_BATTERY");
            getActivity().registerReceiver(mBatteryObserver, batteryIntentFilter);
        }

        // Runs off the UI thread because it reads the device status through a content resolver.
        // The application context is passed in as its only parameter.
        AsyncTask<Context, Void, Void> deviceStatusRequestTask = new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... params) {
                Context context = params[0];

                DeviceStatus deviceStatus = DeviceStatus.get(context.getContentResolver());
                // Sends a request when no date is stored or the stored date is more than five
                // minutes from now in either direction. For example, a status ten minutes old
                // gives 600000 > 300000 and a request goes out, while one three minutes old sends
                // nothing.
                if (deviceStatus.getDateModified() == null || Math.abs(System.currentTimeMillis() - deviceStatus.getDateModified()) > DEVICE_STATUS_REQUEST_MINIMUM_TIME) {
                    new BroadcastDelegate(context)
                            .sendMessage(new MessageBuilder().setAction(Message.Action.CREATE_OR_UPDATE)
                            .setDestination("watch")
                            .setSource("phone")
                            .setPayload(new DeviceStatusRequest())
                            .build());
                }

                return null;
            }
        };
        deviceStatusRequestTask.execute(getActivity().getApplicationContext());
    }

    @Override
    public void onPause() {
        ALog.d("onPause -- clearing observers");
        // Clears the transfer observer so the helper stops calling back into this fragment's
        // views. setFirmwareDetails sets it again on a later resume when firmware is available.
        FirmwareUpdateHelper.getInstance().setFirmwareTransferObserver(null);

        ALog.i("Unregistering Firmware Details observer");
        getActivity().unregisterReceiver(mFirmwareDetailsObserver);

        // unregister battery broadcast observer if it is registered
        if (this.loaderByPassFlag) {
            ALog.i("Unregistering Battery observer");
            getActivity().unregisterReceiver(mBatteryObserver);
        }

        ALog.i("Unregistering BT observer");
        mBluetoothConnectionObserver.unregister();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Only the transfer and Bluetooth observers are dropped here; both were already released
        // in onPause.
        mFirmwareTransferObserver = null;
        mBluetoothConnectionObserver = null;
        super.onDestroy();
    }

    @Override
    public void setActivityTitle(@NonNull Activity activity) {
        activity.setTitle(R.string.navigation_title_about);
    }

    @OnClick(R.id.legal_button)
    public void onLegalClick() {
        Uri webpage = Uri.parse(LEGAL_PAGE_URL);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // resolveActivity returns null when no app can handle the view intent, and starting it
        // then would throw ActivityNotFoundException. A toast is shown instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Utils.showToastMessage(getActivity(), getString(R.string.unable_to_open_web_page));
        }
    }

    private void initWatchLoader() {
        // The creator builds a default status carrying the unit id. The updater refreshes the
        // battery views with each loaded status, showing charging only while the phone is
        // connected.
        if (!mDeviceStatusThreadInitialized) {
            new UnitLoaderConfig<DeviceStatus>()
                    .type("device-status")
                    .loaderId(WATCH_STATUS_LOADER)
                    .activity(getActivity())
                    .creator(new DataCreator<DeviceStatus>() {
                        @Override public DeviceStatus create() {
                            return DeviceStatusBuilder.aDeviceStatus()
                                    .setUnitId(UserManager.getInstance().getUnitId()).build();
                        }
                    })
                    .updater(new OnUpdate<DeviceStatus>() {
                        @Override
                        public void onUpdate(DeviceStatus data) {
                            // Null data leaves the battery views as they were.
                            if (data != null) {
                                setCharging(mIsConnected && data.isCharging());
                                setBatteryLevel(data.getBatteryLevel());
                            }
                        }
                    })
                    .key(UserManager.getInstance().getUnitId())
                    .register();
            mDeviceStatusThreadInitialized = true;
        }
    }

    public void setBatteryLevel(int level) {
        // Negative levels clamp to 0, so -1 shows 0% with an empty bar, while 75 shows 75%. The %%
        // in the format prints a literal percent sign.
        int progress = Math.max(level, 0);
        mBatteryLevelProgress.setMax(MAX_BATTERY_LEVEL);
        mBatteryLevelProgress.setProgress(progress);
        mBatteryLevelText.setText(String.format("%d%%", progress));
    }

    public void setCharging(boolean charging) {
        // GONE rather than INVISIBLE frees the icon's space when not charging.
        mBatteryChargingIcon.setVisibility(charging ? View.VISIBLE : View.GONE);
        mBatteryLevelProgress.setCharging(charging);
    }

    public void setConnected(boolean connected) {
        mIsConnected = connected;
    }

    private int transferPercent(FileTransfer transfer) {
        // Multiplies by a long 100 before dividing so the product cannot overflow int. For
        // example, 30000000 bytes gives 3000000000, above the int limit of 2147483647. The result
        // is truncated, so 1023 of 2048 bytes gives 49.
        return (int) ((100l * transfer.getBytesTransferred()) / transfer.getFileSize());
    }

    private void setFirmwareDetails(Intent intent) {
        ALog.v("setFirmwareDetails");
        // A null intent, as returned when no sticky broadcast exists, does nothing.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.welderix.assist.intent.action.FIRMWARE_AVAILABLE".equals(action)) {
                // Both fields take the extras before the null check, so a missing extra stores
                // null and skips the transfer setup and instructions below.
                mAvailableFirmwareVersion = intent.getStringExtra("available_firmware_version");
                mAvailableFirmwareName = intent.getStringExtra("available_firmware_name");
                // The instructions use the watch fields set by the last WATCH_VERSION intent, or
                // their initial "unknown" if none has arrived yet.
                if (mAvailableFirmwareVersion != null && mAvailableFirmwareName != null) {
                    ALog.d("received firmware update: %s %s", mAvailableFirmwareName, mAvailableFirmwareVersion);
                    // register for firmware transfer updates
                    FirmwareUpdateHelper updateHelper = FirmwareUpdateHelper.getInstance();
                    mFirmwareTransfer = updateHelper.getFirmwareTransfer();
                    if (mFirmwareTransfer != null) {
                        ALog.d("transfer: %s", mFirmwareTransfer.toString());
                        // The observer is set for any status except 4, whose display
                        // setFirmwareInstructions leaves unchanged.
                        if (mFirmwareTransfer.getStatus() != 4) {
                            ALog.d("setting transfer observer");
                            updateHelper.setFirmwareTransferObserver(mFirmwareTransferObserver);
                        }
                    }
                    // set firmware instructions
                    setFirmwareInstructions(mAvailableFirmwareVersion, mAvailableFirmwareName, mCurrentWatchFWVersion,
                            mCurrentWatchFWName);
                }
            } else if ("com.welderix.assist.intent.action.WATCH_VERSION".equals(action)) {
                mCurrentWatchFWVersion = intent.getStringExtra("watch_fw_version");
                mCurrentWatchFWName = intent.getStringExtra("watch_fw_name");
                // The software version view changes only when a version is present. The name may
                // still be null and is stored as is.
                if (mCurrentWatchFWVersion != null) {
                    ALog.d("received watch version: %s %s", mCurrentWatchFWName, mCurrentWatchFWVersion);
                    mSoftwareVersion.setText(mCurrentWatchFWVersion);
                }
            }
        }
    }

    private void setFirmwareInstructions(String availableFirmwareVersion, String availableFirmwareName,
                                         String watchFirmwareVersion, String watchFirmwareName) {

        int serverVersion = SharedUtils.getBuildNumberFromVersionString(availableFirmwareVersion);
        // equals is called on the available values, which setFirmwareDetails has already
        // null-checked, so a null watch value simply compares unequal. The parsed build numbers
        // are used only when the strings differ and no transfer exists.
        int currentVersion = SharedUtils.getBuildNumberFromVersionString(watchFirmwareVersion);
        // check against current watch firmware version
        if (availableFirmwareVersion.equals(watchFirmwareVersion) &&
                availableFirmwareName.equals(watchFirmwareName)) {
            ALog.d("watch firmware already updated");
            mTransferInstructions.setText(R.string.transfer_not_available);
            mTransferIcon.setVisibility(View.GONE);
            mTransferProgress.setVisibility(View.GONE);
            mTransferStatus.setVisibility(View.GONE);
            mTransferInstructions.setVisibility(View.VISIBLE);
        } else {
            ALog.d("tell user %s %s is available", availableFirmwareName, availableFirmwareVersion);
            ALog.d("Transfer %s", (mFirmwareTransfer == null) ? "not found" : "found");
            // Without a transfer, a matching build number and name mean the watch is current.
            // Otherwise firmware is reported available with the toggle-Bluetooth instruction.
            if (mFirmwareTransfer == null) {
                // This shouldn't happen
                if (currentVersion == serverVersion && availableFirmwareName.equals(watchFirmwareName)) {
                    ALog.e("This should NOT happen!");
                    mTransferInstructions.setText(R.string.transfer_not_available);
                    mTransferInstructions.setVisibility(View.VISIBLE);
                    mTransferProgress.setVisibility(View.GONE);
                } else {
                    ALog.e("Transfer not found.");
                    mTransferProgress.setText(R.string.transfer_available);
                    mTransferInstructions.setText(R.string.transfer_instructions_toggle_bluetooth);
                    mTransferProgress.setVisibility(View.VISIBLE);
                    mTransferInstructions.setVisibility(View.VISIBLE);
                }
                mTransferIcon.setVisibility(View.GONE);
                mTransferStatus.setVisibility(View.GONE);
            } else {
                // Status 3 is drawn as paused with the percent. Its instruction depends only on
                // mIsConnected and, unlike downloadProgress, ignores the paused reason.
                if (mFirmwareTransfer.getStatus() == 3) {
                    mIsPaused = true;
                    mTransferIcon.setActivated(false);
                    mTransferProgress.setText(String.valueOf(transferPercent(mFirmwareTransfer)) + "%");
                    mTransferStatus.setText(R.string.transfer_paused);
                    if (mIsConnected) {
                        mTransferInstructions.setText(R.string.transfer_instructions_charge);
                    } else {
                        mTransferInstructions.setText(R.string.transfer_instructions_connect);
                    }
                    mTransferIcon.setVisibility(View.VISIBLE);
                    mTransferProgress.setVisibility(View.VISIBLE);
                    mTransferStatus.setVisibility(View.VISIBLE);
                    mTransferInstructions.setVisibility(View.VISIBLE);
                } else if (mFirmwareTransfer.getStatus() == 0) {
                    // Status 0 reads the connection from BluetoothStatus rather than mIsConnected.
                    boolean isBTConnected = BluetoothStatus.isBluetoothConnected(getActivity()
                                    .getContentResolver(),
                            BluetoothNotificationObserver.Platform.PHONE);
                    mTransferProgress.setText(R.string.transfer_available);
                    mTransferInstructions.setText((isBTConnected) ? R.string.transfer_instructions_charge
                            : R.string.transfer_instructions_connect);
                    mTransferIcon.setVisibility(View.GONE);
                    mTransferProgress.setVisibility(View.VISIBLE);
                    mTransferStatus.setVisibility(View.GONE);
                    mTransferInstructions.setVisibility(View.VISIBLE);
                } else if (mFirmwareTransfer.getStatus() == 1) {
                    // Status 1 shows live progress and hides the instruction line.
                    ALog.d("downloadProgress -- %d percent", transferPercent(mFirmwareTransfer));
                    mTransferIcon.setActivated(true);
                    mTransferProgress.setText(String.valueOf(transferPercent(mFirmwareTransfer)) + "%");
                    mTransferStatus.setText(R.string.transfer_downloading);
                    mTransferIcon.setVisibility(View.VISIBLE);
                    mTransferProgress.setVisibility(View.VISIBLE);
                    mTransferStatus.setVisibility(View.VISIBLE);
                    mTransferInstructions.setVisibility(View.GONE);
                } else if (mFirmwareTransfer.getStatus() == 4) {
                    // This shouldn't happen
                    ALog.w("The handler for transfer complete should have removed this transfer and applied the update. Try rebooting watch.");
                }
            }
        }
    }

    public void setLoaderByPassFlag(boolean loaderByPassFlag) {
        this.loaderByPassFlag = loaderByPassFlag;
    }

    /**
     * Only downloadProgress and transferComplete update views. transferType returns 1, and the
     * file name and destination are null.
     */
    private class FirmwareTransferObserver implements FileTransferObserver, Serializable {
        private static final long serialVersionUID = -7700768548085566906L;

        @Override
        public int transferType() {
            return 1;
        }

        @Override
        public String getFileName() {
            return null;
        }

        @Override
        public String getIncomingFileDestination() {
            return null;
        }

        @Override
        public void setContext(Context context) {
            // Not used
        }

        @Override
        public void processFile(FileTransfer update) {
            // Not used
        }

        @Override
        public void didStartDownload(FileTransfer transfer) {
            // Not used
        }

        @Override
        public void downloadProgress(FileTransfer transfer) {
            ALog.d("downloadProgress -- %d percent", transferPercent(transfer));
            // Statuses other than 1 and 3 match no case and leave the views unchanged.
            int status = transfer.getStatus();
            switch (status) {
                case 1:
                    mTransferIcon.setActivated(true);
                    mTransferProgress.setText(String.valueOf(transferPercent(transfer)) + "%");
                    mTransferStatus.setText(R.string.transfer_downloading);
                    mTransferIcon.setVisibility(View.VISIBLE);
                    mTransferProgress.setVisibility(View.VISIBLE);
                    mTransferStatus.setVisibility(View.VISIBLE);
                    mTransferInstructions.setVisibility(View.GONE);
                    mIsPaused = false;
                    break;
                case 3:
                    mTransferIcon.setActivated(false);
                    mTransferProgress.setText(String.valueOf(transferPercent(transfer)) + "%");
                    mTransferStatus.setText(R.string.transfer_paused);
                    if (mIsConnected) {
                        // Paused reasons outside 1 to 6 keep the instruction text already shown.
                        // When not connected, the reconnect instruction is used whatever the
                        // reason.
                        switch (transfer.getPausedReason()) {
                            case 1:
                                mTransferInstructions.setText(R.string.transfer_instructions_charge);
                                break;
                            case 2:
                                mTransferInstructions.setText(R.string.transfer_instructions_charge_above_60);
                                break;
                            case 3:
                                mTransferInstructions.setText(R.string.transfer_instructions_cooldown);
                                break;
                            case 4:
                                mTransferInstructions.setText(R.string.transfer_instructions_turn_off_screen);
                                break;
                            case 5:
                                mTransferInstructions.setText(R.string.transfer_instructions_charge_above_60_deprecated);
                                break;
                            case 6:
                                mTransferInstructions.setText(R.string.transfer_instructions_wait_to_reconnect);
                                break;
                        }
                    } else {
                        mTransferInstructions.setText(R.string.transfer_instructions_connect);
                    }
                    mTransferIcon.setVisibility(View.VISIBLE);
                    mTransferProgress.setVisibility(View.VISIBLE);
                    mTransferStatus.setVisibility(View.VISIBLE);
                    mTransferInstructions.setVisibility(View.VISIBLE);
                    mIsPaused = true;
                    break;
            }
        }

        /**
         * Shows the completed state with the final percent, which is 100 when the byte count
         * equals the file size.
         */
        @Override
        public void transferComplete(FileTransfer update) {
            ALog.d("transferComplete");
            mTransferIcon.setActivated(true);
            mTransferProgress.setText(String.valueOf(transferPercent(update)) + "%");
            mTransferStatus.setText(R.string.transfer_complete);
            mTransferIcon.setVisibility(View.VISIBLE);
            mTransferProgress.setVisibility(View.VISIBLE);
            mTransferStatus.setVisibility(View.VISIBLE);
            mTransferInstructions.setVisibility(View.GONE);
        }
    }

    private class FirmwareDetailsObserver extends BroadcastReceiver {
        /**
         * Both registrations in onResume route here, so live and sticky intents share one handling
         * path.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            ALog.v("onReceive");
            setFirmwareDetails(intent);
        }
    }

    private class BatteryObserver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ALog.v("onReceive -- setBatteryLevel");
            if (intent != null) {
                // Missing extras default to level 0 and not charging. Unlike the loader path,
                // charging is shown without checking mIsConnected.
                int level = intent.getIntExtra("battery_level", 0);
                setBatteryLevel(level);
                boolean charging = intent.getBooleanExtra("battery_charge_indicator", false);
                setCharging(charging);
            }
        }
    }
}
