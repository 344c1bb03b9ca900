/*
 * A debug screen that lets a tester drive the phone-to-watch link by hand. Many button handlers
 * build a Message with MessageBuilder, usually with the CREATE_OR_UPDATE action, and hand it to
 * the shared BroadcastDelegate. Others save records through the content resolver, send broadcast
 * intents or start services. onActivityCreated must run before any click, since it creates the
 * delegate, the file-system mocker and the spinner adapters. It also registers a calendar
 * ContentObserver and a Bluetooth status observer, both of which onDestroy unregisters. The status
 * label is refreshed on each Bluetooth status change, and calendar event edits push a fresh
 * calendar complication message.
 */
package com.welderix.assist.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.communication.actions.AndroidActionBuilder;
import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.messages.olio_updates.UseSampleDataUpdate;
import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.NotificationFilters;
import com.galteria.communication.notifications.new_notifications.RemoteActions.ClearDatabaseTableRemoteAction;
import com.galteria.communication.notifications.new_notifications.RemoteActions.DeleteDatabaseFilesRemoteAction;
import com.galteria.communication.notifications.new_notifications.RemoteActions.DeleteFileRemoteAction;
import com.galteria.communication.notifications.new_notifications.RemoteActions.RebootDeviceRemoteAction;
import com.galteria.communication.notifications.new_notifications.RemoteActions.RemoteAction;
import com.galteria.communication.notifications.new_notifications.RemoteActions.RemoteActionBatch;
import com.galteria.communication.notifications.new_notifications.RemoteActions.RemoteActionBatchBuilder;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;
import com.galteria.data.object.assistant.CategoriesToIgnore;
import com.galteria.data.object.assistant.CategoriesToIgnoreBuilder;
import com.galteria.data.object.bluetooth_status.BluetoothNotificationObserver;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.data.object.context.PersonalAssistantContext;
import com.galteria.data.object.user.Location;
import com.galteria.data.object.user.LocationBuilder;
import com.galteria.data.object.user.Locations;
import com.galteria.olios.model.DataContract;
import com.galteria.olios.model.record.DatabaseRecord;
import com.galteria.phone_state.CalendarComplicationData;
import com.galteria.phone_state.OlioTimeBuilder;
import com.galteria.state.RetailMode;
import com.galteria.state.Unit;
import com.galteria.util.ALog;
import com.welderix.assist.R;
import com.welderix.assist.app.api.ApiResultCallback;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.core.Utils;
import com.welderix.assist.app.detectors.BroadcastDelegate;
import com.welderix.assist.app.detectors.LookDetector;
import com.welderix.assist.app.detectors.OlioCalendarComplicationUpdater;
import com.welderix.assist.app.detectors.WeatherDetector;
import com.welderix.assist.app.detectors.firmware.FirmwareUpdateHelper;
import com.welderix.assist.app.detectors.olio.updates.FileSystemAPIMocker;
import com.welderix.assist.app.detectors.web.WebActionListener;
import com.welderix.assist.app.fragments.ConfigWatchFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Must be attached to an activity that implements ConfigWatchCallbacks; onAttach enforces this.
 */
public class DebugFragment extends Fragment {

    /**
     * Request codes matched in onActivityResult. The device picker is started with
     * REQUEST_CONNECT_DEVICE_SECURE.
     */
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    private static final int REQUEST_ENABLE_BT = 3;
    /**
     * Index 0 is a placeholder meaning the server's SKU is kept. claimUnitButtonTapped overrides
     * the SKU only when the selected position is above 0.
     */
    private static final String[] SKUS = {
            "From Server", "H1B-SKU-01", "H1B-SKU-02", "H1B-SKU-03", "H1B-SKU-04",
            "H1B-SKU-05", "H1B-SKU-06", "H1B-SKU-07", "H1B-SKU-08", "H1B-SKU-09", "H1B-SKU-10",
            "H1B-SKU-11", "H1B-SKU-12", "H1B-SKU-13", "H1B-SKU-14", "H1B-SKU-15",
            "H1B-SKU-16"
    };

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Created in onActivityCreated with the shared delegate; sendUpdates asks it to check for
     * updates.
     */
    private FileSystemAPIMocker mOlioFileSystemAPIMocker;
    private BluetoothNotificationObserver mNotificationObserver;

    /**
     * Set in onAttach; factoryReset hands it to Utils.unpairDevice.
     */
    private ConfigWatchFragment.ConfigWatchCallbacks mCallbacks;
    /**
     * Shared sender for every watch message built here. It stays null until onActivityCreated, so
     * the handlers rely on that method having run.
     */
    private BroadcastDelegate mMessageBroadcastDelegate;
    private CalendarContentObserver mCalendarObserver;

    /**
     * Holds the category checkboxes in the order initializeCategoryViews adds them. Each
     * checkbox's tag picks its category, not its position in this list.
     */
    private ArrayList<View> mCategoryViews;

    /**
     * Per-context cursors into the value lists of the toggle handlers. Each starts at 0 and is
     * advanced before use, so the first tap selects the value at index 1.
     */
    private int mLocationContextIndex = 0;
    private int mTimeContextIndex = 0;
    private int mWeatherContextIndex = 0;
    private int mCalendarContextIndex = 0;
    private int mActivityContextIndex = 0;

    /**
     * Filled by ButterKnife.inject in onCreateView. These fields are package-visible so the
     * injector can assign them.
     */
    @InjectView(R.id.skus_spinner) Spinner mSkuSpinner;
    @InjectView(R.id.tables_dropdown) Spinner mDatabaseTablesSpinner;
    @InjectView(R.id.delete_file_edit_text) EditText mDeleteFileEditText;
    @InjectView(R.id.reboot_after_delete_checkbox) CheckBox mRebootAfterDeleteCheckBox;
    @InjectView(R.id.sbn_count) EditText mSbnCount;
    @InjectView(R.id.time_count) EditText mTimeCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.debug, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both initializers search the activity's view tree, which by onActivityCreated already
        // contains this fragment's inflated layout.
        initializeDatabaseTablesSpinner();
        initializeCategoryViews();

        // Raw ArrayAdapter with no separate dropdown layout, unlike the tables spinner.
        mSkuSpinner.setAdapter(new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_item,
                SKUS));

        // getDefaultAdapter returns null on hardware without Bluetooth; connectDevice touches the
        // adapter only when given an address.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        mMessageBroadcastDelegate = new BroadcastDelegate(getActivity());
        mOlioFileSystemAPIMocker = new FileSystemAPIMocker(getActivity(), mMessageBroadcastDelegate);

        mCalendarObserver = new CalendarContentObserver();
        // notifyForDescendants is false, so only changes reported for the events URI itself reach
        // the observer.
        getActivity().getContentResolver()
                .registerContentObserver(CalendarContract.Events.CONTENT_URI, false, mCalendarObserver);

        // Both callbacks ignore the values they receive and re-read the full stored status through
        // showConnectionStatus.
        mNotificationObserver = new BluetoothNotificationObserver(getActivity().getContentResolver(),
                new Handler(getActivity().getMainLooper()), BluetoothNotificationObserver.Platform.PHONE) {

            @Override
            public void statusUpdate(BluetoothStatus status) {
                showConnectionStatus();
            }

            @Override
            public void connectionStatusUpdate(ConnectionStatusChange action) {
                showConnectionStatus();
            }
        };

        mNotificationObserver.register();

        // Paints the current status once, without waiting for the first change.
        showConnectionStatus();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Checked here so a wrong host fails at attach time rather than later in factoryReset, the
        // one place mCallbacks is used.
        if (!(activity instanceof ConfigWatchFragment.ConfigWatchCallbacks)) {
            throw new ClassCastException(String.format("%s must implement ConfigWatchCallbacks", activity.getClass()));
        }

        mCallbacks = (ConfigWatchFragment.ConfigWatchCallbacks) activity;
    }

    @Override
    public void onStart() {
        // After the superclass call, the null is cast to String to pick that overload; a bare null
        // would be ambiguous between the Intent and String versions.
        super.onStart();
        // Make sure the background services are running
        connectDevice((String) null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running without onActivityCreated having created the observer;
        // both observers registered there are released here.
        if (mCalendarObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mCalendarObserver);
        }

        mNotificationObserver.unregister();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ALog.d("onActivityResult: %d", resultCode);
        // The secure and insecure results are handled the same way: on RESULT_OK the returned
        // intent carries the chosen address. A cancelled picker does nothing.
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE_SECURE:
                //Get the device MAC address
                if (resultCode == Activity.RESULT_OK) {
                    connectDevice(data);
                }
                break;
            case REQUEST_CONNECT_DEVICE_INSECURE:
                //Get the device MAC address
                if (resultCode == Activity.RESULT_OK) {
                    connectDevice(data);
                }
                break;
            case REQUEST_ENABLE_BT:
                //When the request to enable Bluetooth returns
                if (resultCode != Activity.RESULT_OK) {
                    ALog.d("BT not enabled");
                }
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    private void showConnectionStatus() {
        // Re-reads the stored status on every call rather than using what an observer callback
        // received.
        BluetoothStatus bluetoothStatus = BluetoothStatus.bluetoothStatus(getActivity().getContentResolver());
        TextView textView = ButterKnife.findById(getActivity(), R.id.device_text);

        // A powered-off radio takes priority over whatever connection code is stored.
        if (bluetoothStatus.getRadioStatus() == BluetoothAdapter.STATE_OFF) {
            textView.setText("Bluetooth is off. Turn it on in Android Settings");
        } else {
            // Connection codes 0 to 4 each map to a fixed label, and any other value leaves the
            // previous text. Code 3 is also the state claimUnitButtonTapped requires.
            switch (bluetoothStatus.getBluetooth3ConnectionStatus()) {
                case 0:
                    textView.setText("Not Connected");
                    break;
                case 1:
                    textView.setText("Connecting...");
                    break;
                case 2:
                    textView.setText("Pairing...");
                    break;
                case 3:
                    textView.setText(String.format("Connected to %s", bluetoothStatus.getConnectedDeviceName()));
                    break;
                case 4:
                    textView.setText("Listening...");
                    break;
            }
        }
    }

    private void initializeDatabaseTablesSpinner() {
        // One extra slot holds the placeholder at index 0. With three tables the array has four
        // entries, and table j lands at index j+1.
        String[] formattedTableList = new String[DataContract.getDatabaseTables().length + 1];
        int i = 0;

        formattedTableList[i++] = "Select a table";

        for (DatabaseRecord.DatabaseRecordFactory table : DataContract.getDatabaseTables()) {
            // Names come from a fresh record instance per factory. They are the exact strings
            // sendClearDatabaseAction later sends.
            formattedTableList[i++] = table.getRecordInstance().tableName();
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, formattedTableList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDatabaseTablesSpinner.setAdapter(arrayAdapter);
    }

    private void initializeCategoryViews() {
        // Rebuilt on each onActivityCreated. ButterKnife.findById returns null for an id that is
        // not found, and updateCategoriesToIgnore would then fail when it casts and reads that
        // entry.
        mCategoryViews = new ArrayList<>();

        mCategoryViews.add(ButterKnife.findById(getActivity(), R.id.category_checkbox_business_finance));
        mCategoryViews.add(ButterKnife.findById(getActivity(), R.id.category_checkbox_email));
        mCategoryViews.add(ButterKnife.findById(getActivity(), R.id.category_checkbox_entertainment));
        mCategoryViews.add(ButterKnife.findById(getActivity(), R.id.category_checkbox_health_fitness));
        mCategoryViews.add(ButterKnife.findById(getActivity(), R.id.category_checkbox_incoming_call));
        mCategoryViews.add(ButterKnife.findById(getActivity(), R.id.category_checkbox_location));
        mCategoryViews.add(ButterKnife.findById(getActivity(), R.id.category_checkbox_messaging));
        mCategoryViews.add(ButterKnife.findById(getActivity(), R.id.category_checkbox_missed_call));
        mCategoryViews.add(ButterKnife.findById(getActivity(), R.id.category_checkbox_NEWS));
        mCategoryViews.add(ButterKnife.findById(getActivity(), R.id.category_checkbox_other));
        mCategoryViews.add(ButterKnife.findById(getActivity(), R.id.category_checkbox_schedule));
        mCategoryViews.add(ButterKnife.findById(getActivity(), R.id.category_checkbox_social));
        mCategoryViews.add(ButterKnife.findById(getActivity(), R.id.category_checkbox_voicemail));
    }

    /**
     * Handles a picker result. It reads the address extra, starts the services through the String
     * overload, then records the address as the user's unit id. It assumes data and its extras are
     * non-null.
     */
    private void connectDevice(Intent data) {
        // Get the device MAC address
        String address = data.getExtras()
                .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

        connectDevice(address);
        ALog.d("Got the device Mac address: %s", address);
        UserManager.getInstance().updateUnitId(address);
    }

    private void connectDevice(String address) {
        // A null address skips the adapter lookup, which is how onStart only starts the services.
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        if (address != null) {
            mBluetoothAdapter.getRemoteDevice(address);
        }
        // startService on an already running service only delivers another start command, so
        // calling this on every onStart does not create duplicate services.
        getActivity().startService(new Intent(getActivity(), NotificationAggregatorService.class));
        getActivity().startService(new Intent(getActivity(), WebActionListener.class));
    }

    private void updatePersonalAssistantContext(List<String> contextValues,
                                                String contextName,
                                                TextView textView,
                                                int contextIndex) {
        PersonalAssistantContext context = PersonalAssistantContext
                .personalAssistantContext(getActivity().getContentResolver(),
                        contextName);

        // On first use of a context name, the record is seeded with the list's first value and
        // saved, so a stored record exists before the change.
        if (context == null) {
            context = new PersonalAssistantContext(contextName, contextValues.get(0));
            context.save(getActivity().getContentResolver());
        }

        ALog.d("PersonalAssistantContext before: %s", context.jsonEncode());

        // contextIndex must be within the list's range; each caller keeps it there with a modulo.
        String newContextValue = contextValues.get(contextIndex);
        context.setContextValue(newContextValue);

        context.save(getActivity().getContentResolver());

        // Reads the record back from storage, so the label shows what was actually saved rather
        // than the in-memory copy.
        PersonalAssistantContext updatedContext = PersonalAssistantContext
                .personalAssistantContext(getActivity().getContentResolver(),
                        contextName);

        ALog.d("PersonalAssistantContext after: %s", updatedContext.jsonEncode());

        textView.setText(updatedContext.getContextValue());
    }

    @OnClick(R.id.button_notification_access)
    public void requestNotificationListenerServicePermissions() {
        // Settings action for the notification listener access screen. NEW_TASK lets it start as
        // its own task.
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.button_factory_reset)
    public void factoryReset() {
        ALog.w("FACTORY RESETTING...");

        // deleting the stamp to make the watch start from the beginning
        Message deleteFileMessage = new MessageBuilder()
                .setAction(Message.Action.CREATE_OR_UPDATE)
                .setPayload(new DeleteFileRemoteAction("/storage/emulated/0/olio/bt_client_fb_stamp",
                        false))
                .build();

        // The stamp deletion goes out first, then the database wipe. The false argument is the
        // reboot flag, the same slot sendDeleteFileAction fills from its checkbox.
        mMessageBroadcastDelegate.sendMessage(deleteFileMessage);


        Message factoryResetMessage = new MessageBuilder()
                .setAction(Message.Action.CREATE_OR_UPDATE)
                .setPayload(new DeleteDatabaseFilesRemoteAction())
                .build();

        mMessageBroadcastDelegate.sendMessage(factoryResetMessage);

        // Unpair the watch after a delay, also once the user has left this screen
        final Activity activity = getActivity();
        // The activity is captured in a local because getActivity() returns null once the fragment
        // is detached. The connection address is read when the Runnable runs 5000 ms later, not at
        // click time. new Handler() binds to the calling thread's looper, which is the main thread
        // for a click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.unpairDevice(activity, mCallbacks, BluetoothStatus.bluetoothStatus(activity.getContentResolver()).getConnectionAddress());
            }
        }, 5000);

    }

    @OnClick(R.id.button_retail_mode_on)
    public void retail_mode_on() {
        retail_mode(true);
    }

    @OnClick(R.id.button_retail_mode_off)
    public void retail_mode_off() {
        retail_mode(false);
    }

    private void retail_mode(boolean enabled) {
        // Unlike most messages here, this one sets its source and destination explicitly.
        ALog.d("Retail Mode %s", enabled ? "ON" : "OFF");
        RetailMode retailMode = new RetailMode();
        retailMode.setEnabled(enabled);
        Message message = new MessageBuilder()
                .setAction(Message.Action.CREATE_OR_UPDATE)
                .setPayload(retailMode)
                .setSource("phone")
                .setDestination("watch")
                .build();
        mMessageBroadcastDelegate.sendMessage(message);
    }

    @OnClick(R.id.button_urgent_left)
    public void urgentActionLeft() {
        // Builds an urgent stream item in the NEWS category with no stream type set. Its two
        // actions share one filter and extra, and only the first has a title.
        Message streamItemMessage = new MessageBuilder()
                .setPayload(new StreamItemBuilder()
                        .setDateCreated(Calendar.getInstance().getTime())
                        .setUrgency(StreamItem.Urgency.Urgent)
                        .setNotificationId("com.galteria.news")
                        .setOverviewTopText("CRITICAL NEWS")
                        .setDetailTitle("Omg, the world is ending")
                        .setDisplayType(StreamItem.DisplayType.LAUNCH_DETAIL)
                        .setDetailText("No Really! Get out of there!\n(this must appear on the left side)")
                        .setNotificationCategory(NotificationFilters.Category.NEWS)
                        .addActionToActionList(new MessageBuilder()
                                .setAction(Message.Action.CREATE_OR_UPDATE)
                                .setPayload(new AndroidActionBuilder()
                                        .setTitle("YES")
                                        .setAppId(getActivity().getPackageName())
                                        .setBroadcastFilter("OLIO_ACTION_IM_HOME")
                                        .setDestination("android")
                                        .setStringExtra("ACTION_TYPE", "YES")
                                        .build())
                                .build())
                        .addActionToActionList(new MessageBuilder()
                                .setAction(Message.Action.CREATE_OR_UPDATE)
                                .setPayload(new AndroidActionBuilder()
                                        .setAppId(getActivity().getPackageName())
                                        .setBroadcastFilter("OLIO_ACTION_IM_HOME")
                                        .setDestination("android")
                                        .setStringExtra("ACTION_TYPE", "YES")
                                        .build())
                                .build())
                        .build())
                .build();

        mMessageBroadcastDelegate.sendMessage(streamItemMessage);
    }

    @OnClick(R.id.button_urgent_right)
    public void urgentActionRight() {
        // Differs from urgentActionLeft by setting stream type LATER, category LATER and a
        // separate notification id.
        Message streamItemMessage = new MessageBuilder()
                .setPayload(new StreamItemBuilder()
                        .setDateCreated(Calendar.getInstance().getTime())
                        .setUrgency(StreamItem.Urgency.Urgent)
                        .setStreamType(StreamItem.StreamType.LATER)
                        .setNotificationId("com.galteria.test")
                        .setOverviewTopText("CRITICAL NEWS")
                        .setDetailTitle("Omg, the world is ending")
                        .setDisplayType(StreamItem.DisplayType.LAUNCH_DETAIL)
                        .setDetailText("No Really! Get out of there!\n(this must appear on the right side)")
                        .setNotificationCategory(NotificationFilters.Category.LATER)
                        .addActionToActionList(new MessageBuilder()
                                .setAction(Message.Action.CREATE_OR_UPDATE)
                                .setPayload(new AndroidActionBuilder()
                                        .setTitle("YES")
                                        .setAppId(getActivity().getPackageName())
                                        .setBroadcastFilter("OLIO_ACTION_IM_HOME")
                                        .setDestination("android")
                                        .setStringExtra("ACTION_TYPE", "YES")
                                        .build())
                                .build())
                        .addActionToActionList(new MessageBuilder()
                                .setAction(Message.Action.CREATE_OR_UPDATE)
                                .setPayload(new AndroidActionBuilder()
                                        .setAppId(getActivity().getPackageName())
                                        .setBroadcastFilter("OLIO_ACTION_IM_HOME")
                                        .setDestination("android")
                                        .setStringExtra("ACTION_TYPE", "YES")
                                        .build())
                                .build())
                        .build())
                .build();

        mMessageBroadcastDelegate.sendMessage(streamItemMessage);
    }

    @OnClick(R.id.button_im_home)
    public void imHomeAction() {
        // Not marked urgent; it uses the same two-action layout with the im-home broadcast filter.
        Message streamItemMessage = new MessageBuilder()
                .setPayload(new StreamItemBuilder()
                        .setDateCreated(Calendar.getInstance().getTime())
                        .setNotificationId("com.galteria.home")
                        .setOverviewTopText("Getting Home?")
                        .setDetailTitle("Turn on lights and Nest?")
                        .setDisplayType(StreamItem.DisplayType.LAUNCH_DETAIL)
                        .setDetailText("Do you want to turn on your Hue lights and power up Nest?")
                        .setNotificationCategory(NotificationFilters.Category.LATER)
                        .addActionToActionList(new MessageBuilder()
                                .setAction(Message.Action.CREATE_OR_UPDATE)
                                .setPayload(new AndroidActionBuilder()
                                        .setTitle("YES")
                                        .setAppId(getActivity().getPackageName())
                                        .setBroadcastFilter("OLIO_ACTION_IM_HOME")
                                        .setDestination("android")
                                        .setStringExtra("ACTION_TYPE", "YES")
                                        .build())
                                .build())
                        .addActionToActionList(new MessageBuilder()
                                .setAction(Message.Action.CREATE_OR_UPDATE)
                                .setPayload(new AndroidActionBuilder()
                                        .setAppId(getActivity().getPackageName())
                                        .setBroadcastFilter("OLIO_ACTION_IM_HOME")
                                        .setDestination("android")
                                        .setStringExtra("ACTION_TYPE", "YES")
                                        .build())
                                .build())
                        .build())
                .build();

        mMessageBroadcastDelegate.sendMessage(streamItemMessage);
    }

    @OnClick(R.id.button_im_leaving)
    public void imLeavingAction() {
        // Has a single titled action with the leaving filter, and default action index 0, which is
        // the only valid index with one action.
        Message streamItemMessage = new MessageBuilder()
                .setPayload(new StreamItemBuilder()
                        .setDateCreated(Calendar.getInstance().getTime())
                        .setNotificationId("com.galteria.home")
                        .setOverviewTopText("Leaving Home?")
                        .setDetailTitle("Turn off lights and Nest?")
                        .setDetailText("Do you want to turn off your Hue lights and power down Nest?")
                        .setDisplayType(StreamItem.DisplayType.LAUNCH_DETAIL)
                        .setNotificationCategory(NotificationFilters.Category.LATER)
                        .addActionToActionList(new MessageBuilder()
                                .setAction(Message.Action.CREATE_OR_UPDATE)
                                .setPayload(new AndroidActionBuilder()
                                        .setTitle("Yes")
                                        .setAppId(getActivity().getPackageName())
                                        .setBroadcastFilter("OLIO_ACTION_IM_LEAVING")
                                        .setDestination("android")
                                        .setStringExtra("ACTION_TYPE", "YES")
                                        .build())
                                .build())
                        .setDefaultActionIndex(0)
                        .build())
                .build();

        mMessageBroadcastDelegate.sendMessage(streamItemMessage);
    }

    @OnClick(R.id.button_new_calendar_event)
    public void newCalendarEvent() {
        // A broadcast carrying only an action string; any receiver for it does the work, and
        // nothing is sent to the watch directly here.
        getActivity().sendBroadcast(new Intent("com.welderix.CalendarDetector:EVENT_LISTENER"));
    }

    @OnClick(R.id.button_update_look)
    public void updateLook() {
        // A new LookDetector is created per click and updated immediately.
        new LookDetector(getActivity()).update();
    }

    @OnClick(R.id.button_send_updates)
    public void sendUpdates() {
        mOlioFileSystemAPIMocker.checkForUpdates();
    }

    @OnClick(R.id.button_send_multiple_sbns)
    public void sendMultipleSBNs() {
        // A blank field means one message. Other non-numeric text makes Integer.valueOf throw
        // NumberFormatException, and a zero or negative count sends nothing.
        int count = 1;
        if (!"".equals(mSbnCount.getText().toString())) {
            count = Integer.valueOf(mSbnCount.getText().toString());
        }

        ALog.d("sending %d messages", count);

        // Each pass goes through sendSBN, so ids continue from the shared counter: with the
        // counter at 2 and a count of 3, ids 3, 4 and 5 are sent.
        for (int i = 0; i < count; i++) {
            sendSBN();
        }
    }

    /**
     * Counts every SBN sent from this fragment instance and is not reset between clicks.
     */
    int sbnCounter = 0;
    @OnClick(R.id.button_send_small_sbn)
    public void sendSBN() {
        AndroidSBNContent sbnContent = new AndroidSBNContent();
        sbnContent.setPackageName("com.asus.email");
        sbnContent.setVibrate(true);
        sbnContent.setCategory("email");
        sbnContent.setDate(Calendar.getInstance().getTime());
        // The pre-increment makes the first message carry text 1 and id 1, keeping the text number
        // and id equal.
        sbnContent.setText("text " + ++sbnCounter);
        sbnContent.setTitleBig("titleBig");
        sbnContent.setId(sbnCounter);

        ALog.d("sending text %d", sbnCounter);

        Message sbnMessage = new MessageBuilder()
                .setAction(Message.Action.CREATE_OR_UPDATE)
                .setDestination("watch")
                .setSource("phone")
                .setPayload(sbnContent)
                .build();

        mMessageBroadcastDelegate.sendMessage(sbnMessage);
    }

    @OnClick(R.id.button_update_time)
    public void updateTime() {
        // Same count rules as sendMultipleSBNs: blank means 1, and non-numeric text throws.
        int count = 1;
        if (!"".equals(mTimeCount.getText().toString())) {
            count = Integer.valueOf(mTimeCount.getText().toString());
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // Message i is scheduled i seconds later: a count of 3 posts at 0, 1000 and 2000 ms. Each
        // message reads the clock when it runs, so their times differ by about a second.
        for (int i = 0; i < count; i++) {
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            Message oliotime = new MessageBuilder()
                                    .setAction(Message.Action.CREATE_OR_UPDATE)
                                    .setPayload(
                                            new OlioTimeBuilder()
                                                    .setTime(new Date())
                                                    .setTimeZone(Calendar.getInstance().getTimeZone().getID())
                                                    .build()
                                    )
                                    .build();

                            mMessageBroadcastDelegate.sendMessage(oliotime);
                        }
                    }, i * 1000);

        }
    }

    @OnClick(R.id.button_custom_time)
    public void updateCustomTime() {
        TimePicker timePicker = ButterKnife.findById(getActivity(), R.id.time_picker);
        // The picker gives hour in 0 to 23. Only hour and minute replace the current time, so the
        // date, seconds and milliseconds stay as they are now: choosing 7:05 at 14:30:42 gives
        // 07:05:42 today.
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        Message oliotime = new MessageBuilder()
                .setAction(Message.Action.CREATE_OR_UPDATE)
                .setPayload(
                        new OlioTimeBuilder()
                                .setTime(cal.getTime())
                                .setTimeZone(Calendar.getInstance().getTimeZone().getID())
                                .build()
                )
                .build();
        mMessageBroadcastDelegate.sendMessage(oliotime);

    }

    @OnClick(R.id.button_update_weather)
    public void updateWeather() {
        // Passes the shared delegate so the detector sends its own weather message.
        new WeatherDetector(getActivity(), mMessageBroadcastDelegate).fetchAndPushWeatherData();
    }

    @OnClick(R.id.button_update_calendar_complication)
    public void updateCalendarComplication() {
        CalendarComplicationData calendarComplicationData = new CalendarComplicationData();
        // Events come from a fresh updater on each call. CalendarContentObserver also calls this
        // method on every event change.
        calendarComplicationData.setCalendarEvents(new OlioCalendarComplicationUpdater(getActivity()).getEventListForUser());
        Message calendarComplicationDataMessage = new MessageBuilder()
                .setAction(Message.Action.CREATE_OR_UPDATE)
                .setPayload(calendarComplicationData)
                .build();
        mMessageBroadcastDelegate.sendMessage(calendarComplicationDataMessage);
    }

    @OnClick(R.id.button_use_sample_data)
    public void useSampleData() {
        Message sampleDataMessage = new MessageBuilder()
                .setAction(Message.Action.CREATE_OR_UPDATE)
                .setPayload(new UseSampleDataUpdate())
                .build();
        mMessageBroadcastDelegate.sendMessage(sampleDataMessage);
    }

    @OnClick(R.id.button_sync_sbn)
    public void syncSbn() {
        getActivity().sendBroadcast(new Intent("com.galteria.notification_detectors.notification_detector.sync_sbn"));
    }

    @OnClick(R.id.button_connect)
    public void connectAction() {
        Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
        // The result comes back to onActivityResult under REQUEST_CONNECT_DEVICE_SECURE.
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
    }

    @OnClick(R.id.button_location_context)
    public void toggleLocationAssistantContext() {
        List<String> contextValues = Arrays.asList(new String[]{
                "work",
                "home",
                "unknown",
        });

        TextView textView = ButterKnife.findById(getActivity(), R.id.context_location_text);
        // Advance, then wrap. From index 2 of three values, ++ gives 3 and 3 % 3 is 0, back to
        // work. The first tap after creation shows home.
        mLocationContextIndex = ++mLocationContextIndex % contextValues.size();
        updatePersonalAssistantContext(contextValues, "location", textView, mLocationContextIndex);
    }

    @OnClick(R.id.button_time_context)
    public void toggleTimeAssistantContext() {
        List<String> contextValues = Arrays.asList(new String[]{
                "weekDay",
                "weekNight",
                "weekendDay",
                "weekendNight",
        });

        TextView textView = ButterKnife.findById(getActivity(), R.id.context_time_text);
        // Same pattern over four values: taps cycle through indexes 1, 2, 3, 0.
        mTimeContextIndex = ++mTimeContextIndex % contextValues.size();
        updatePersonalAssistantContext(contextValues, "time", textView, mTimeContextIndex);
    }

    @OnClick(R.id.button_weather_context)
    public void toggleWeatherAssistantContext() {
        List<String> contextValues = Arrays.asList(new String[]{
                "wet",
                "dry",
        });

        TextView textView = ButterKnife.findById(getActivity(), R.id.context_weather_text);
        // With two values the index alternates 1, 0, 1, so the first tap shows dry.
        mWeatherContextIndex = ++mWeatherContextIndex % contextValues.size();
        updatePersonalAssistantContext(contextValues, "weather", textView, mWeatherContextIndex);
    }

    @OnClick(R.id.button_calendar_context)
    public void toggleCalendarAssistantContext() {
        List<String> contextValues = Arrays.asList(new String[]{
                "meeting",
                "notInMeeting",
        });

        TextView textView = ButterKnife.findById(getActivity(), R.id.context_calendar_text);
        // Alternates between the two values, starting with notInMeeting.
        mCalendarContextIndex = ++mCalendarContextIndex % contextValues.size();
        updatePersonalAssistantContext(contextValues, "calendar", textView, mCalendarContextIndex);
    }

    @OnClick(R.id.button_activity_context)
    public void togglePhysicalActivityContext() {
        List<String> contextValues = Arrays.asList(new String[]{
                "inVehicle",
                "onBicycle",
                "running",
                "still",
                "walking",
                "unknown"
        });

        TextView textView = ButterKnife.findById(getActivity(), R.id.context_activity_text);
        // Cycles through six values starting at onBicycle; unknown at index 5 wraps back to
        // inVehicle.
        mActivityContextIndex = ++mActivityContextIndex % contextValues.size();
        updatePersonalAssistantContext(contextValues, "physicalActivity", textView, mActivityContextIndex);
    }

    @OnClick(R.id.button_add_location)
    public void addNewLocation() {
        Locations locations = Locations.get(getActivity().getContentResolver());
        // A fixed sample location with 122 as longitude and 87 as latitude. addLocation is called
        // on the stored list, and the whole list is then saved back.
        Location location = LocationBuilder.aLocation()
                .setLocationType(Location.LocationType.HOME)
                .setDisplayAddress("Address")
                .setDisplayName("name")
                .setGooglePlaceId("")
                .setLongitude(122)
                .setLatitude(87)
                .build();
        locations.addLocation(location);
        locations.save(getActivity().getContentResolver());
        ALog.d(locations.jsonEncode());
    }

    @OnClick(R.id.button_get_firmware_update)
    public void getFirmwareUpdate() {
        // Delegates entirely to the firmware helper singleton.
        FirmwareUpdateHelper.getInstance().getFirmwareUpdate();
    }

    @OnClick(R.id.claim_unit_button)
    public void claimUnitButtonTapped() {
        BluetoothStatus bluetoothStatus = BluetoothStatus.bluetoothStatus(getActivity().getContentResolver());
        // Claims only when the connection code is 3, the state labelled Connected in
        // showConnectionStatus. In any other state the tap does nothing and logs nothing.
        if (bluetoothStatus.getBluetooth3ConnectionStatus() == 3) {

            OlioApi.getInstance().claimUnit(bluetoothStatus.getConnectionAddress(), new ApiResultCallback<Unit>() {
                        @Override
                        public void success(Unit result) {
                            // Position 0 is the From Server placeholder, so the server's SKU
                            // stays. Any other choice overrides the SKU and copies id into unitId,
                            // and the unit is saved in both cases.
                            if (mSkuSpinner.getSelectedItemPosition() > 0) {
                                result.getProduct().setSku((String) mSkuSpinner.getSelectedItem());
                                result.setUnitId(result.getId());
                            }
                            result.save(getActivity().getContentResolver());
                            ALog.v("Sending Unit to the watch");
                            ALog.v("sku: %s", result.getProduct().getSku());
                            ALog.v("name: %s", result.getProduct().getName());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Network errors come without a response
                            if (error.getResponse() != null) {
                                // An HTTP error carries a status code; the else branch covers
                                // failures with no response.
                                int status = error.getResponse().getStatus();
                                ALog.v("ClaimUnit error: %s", status);
                            } else {
                                ALog.v("ClaimUnit error: %s", error.getMessage());
                            }
                        }
                    }
            );
        }
    }

    @OnClick(R.id.remote_action_clear_database_button)
    public void sendClearDatabaseAction() {
        // Position 0 is the Select a table placeholder, so nothing is sent until a real table is
        // chosen.
        if (mDatabaseTablesSpinner.getSelectedItemPosition() > 0) {
            String tableToClear = (String) mDatabaseTablesSpinner.getSelectedItem();
            ALog.d("Clearing table %s", tableToClear);

            Message clearDatabaseTableMessage = new MessageBuilder()
                    .setAction(Message.Action.CREATE_OR_UPDATE)
                    .setPayload(new ClearDatabaseTableRemoteAction(tableToClear))
                    .build();

            mMessageBroadcastDelegate.sendMessage(clearDatabaseTableMessage);

        }
    }

    @OnClick(R.id.remote_action_delete_database_button)
    public void sendDeleteDatabaseAction() {
        // Sends the same database-wipe action that factoryReset sends, without the stamp deletion
        // or the unpair.
        Message deleteDatabasesMessage = new MessageBuilder()
                .setAction(Message.Action.CREATE_OR_UPDATE)
                .setPayload(new DeleteDatabaseFilesRemoteAction())
                .build();

        mMessageBroadcastDelegate.sendMessage(deleteDatabasesMessage);
    }

    @OnClick(R.id.remote_action_reboot_watch_button)
    public void sendRebootWatchAction(View v) {
        Message rebootDeviceMessage = new MessageBuilder()
                .setAction(Message.Action.CREATE_OR_UPDATE)
                .setPayload(new RebootDeviceRemoteAction())
                .build();

        mMessageBroadcastDelegate.sendMessage(rebootDeviceMessage);
    }

    @OnClick(R.id.remote_action_send_batch)
    public void sendRemoteActionBatch() {
        // A fixed sample batch of five actions in this order, with stop-on-fail set.
        RemoteActionBatch remoteActionBatch = RemoteActionBatchBuilder.aRemoteActionsBatch()
                .setRemoteActions(new RemoteAction[] {
                        new DeleteFileRemoteAction("filePath", false),
                        new DeleteFileRemoteAction("filePath2", false),
                        new DeleteFileRemoteAction("filePath3", false),
                        new ClearDatabaseTableRemoteAction("fakeTable"),
                        new DeleteDatabaseFilesRemoteAction()
                })
                .setStopOnFail(true)
                .build();

        Message remoteActionBatchMessage = new MessageBuilder()
                .setAction(Message.Action.CREATE_OR_UPDATE)
                .setPayload(remoteActionBatch)
                .build();

        mMessageBroadcastDelegate.sendMessage(remoteActionBatchMessage);
    }

    @OnClick(R.id.delete_file_button)
    public void sendDeleteFileAction() {
        // The path is sent exactly as typed, even when empty; the checkbox sets the reboot flag.
        String filePath =  mDeleteFileEditText.getText().toString();
        boolean shouldReboot = mRebootAfterDeleteCheckBox.isChecked();
        Message deleteFileMessage = new MessageBuilder()
                .setAction(Message.Action.CREATE_OR_UPDATE)
                .setPayload(new DeleteFileRemoteAction(filePath, shouldReboot))
                .build();

        mMessageBroadcastDelegate.sendMessage(deleteFileMessage);
    }

    @OnClick(R.id.ignore_categories_button)
    public void updateCategoriesToIgnore() {
        ArrayList<NotificationFilters.Category> selectedCategories = new ArrayList<>();
        for (View v : mCategoryViews) {
            if (((CheckBox) v).isChecked()) {
                // Each checkbox tag must be a decimal string giving a Category ordinal: a tag of 4
                // picks values()[4]. A non-numeric or out-of-range tag throws.
                NotificationFilters.Category category = NotificationFilters.Category.values()[Integer.valueOf((String) v.getTag())];
                selectedCategories.add(category);
                ALog.d("Added %s", category.name());
            }
        }

        CategoriesToIgnore categoriesToIgnore = CategoriesToIgnore.get(getActivity().getContentResolver());

        // The version starts at 0 when nothing is stored and otherwise goes one past the stored
        // value, so a stored 4 gives 5. An empty selection still saves a new version with an empty
        // list.
        long versionNumber = 0;
        if (categoriesToIgnore != null) {
            versionNumber = categoriesToIgnore.getVersionNumber() + 1;
        }

        ALog.d("version number: %d", versionNumber);

        categoriesToIgnore = CategoriesToIgnoreBuilder.aCategoriesToIgnore()
                .setCategoriesToIgnore(selectedCategories)
                .setVersionNumber(versionNumber)
                .build();

        categoriesToIgnore.save(getActivity().getContentResolver());
    }

    /**
     * super(null) supplies no Handler, so onChange runs on the thread that delivers the
     * notification rather than being posted to the main thread.
     */
    private class CalendarContentObserver extends ContentObserver {

        public CalendarContentObserver() {
            super(null);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true lets calendar changes made by this app trigger an update as well.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Routes the one-argument callback into the two-argument form with a null URI, so both
            // lead to the same update.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            ALog.d("Received change event for URI: %s", uri);
            // Resends the calendar complication message through the shared delegate on each event
            // change.
            updateCalendarComplication();
        }
    }
}
