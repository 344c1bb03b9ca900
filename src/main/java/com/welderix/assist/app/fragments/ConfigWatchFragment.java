/*
 * Shows and edits the settings of one paired watch: connection, battery and do-not-disturb status,
 * analog or digital face, complication and time-zone lists, name, unpairing and retail mode. Data
 * comes from loaders registered in onResume against the activity's LoaderManager, keyed by the
 * device address passed to newInstance. Their update callbacks fill both the views and the
 * m-prefixed model fields. User edits change those same model objects and save them through the
 * ContentResolver, which lets the loaders deliver the new state again. Broadcast receivers and a
 * Bluetooth observer are registered in onResume and unregistered in onPause. When loaderByPassFlag
 * is set, battery and do-not-disturb come from broadcasts rather than loaders.
 */
package com.welderix.assist.app.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.messages.unit.WatchProfile;
import com.galteria.communication.requests.DeviceStatusRequest;
import com.galteria.data.object.bluetooth_status.BluetoothNotificationObserver;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.data.object.unit.DeviceStatus;
import com.galteria.data.object.unit.DeviceStatusBuilder;
import com.galteria.data.object.unit.ui.TimeSkew;
import com.galteria.data.object.unit.ui.TimeSkewBuilder;
import com.galteria.data.object.unit.ui.TimeZone;
import com.galteria.data.object.unit.ui.TimeZones;
import com.galteria.data.object.unit.ui.WatchName;
import com.galteria.data.object.unit.ui.WatchNameBuilder;
import com.galteria.data.object.unit.ui.WatchUi;
import com.galteria.data.object.unit.ui.WatchUiBuilder;
import com.galteria.data.object.unit.ui.complication.ComplicationSettings;
import com.galteria.data.object.unit.ui.complication.ComplicationSettingsBuilder;
import com.galteria.data.object.unit.ui.complication.ComplicationsSettings;
import com.galteria.data.object.unit.ui.complication.ComplicationsSettingsBuilder;
import com.galteria.olios.model.loaders.DataCreator;
import com.galteria.olios.model.loaders.OnUpdate;
import com.galteria.olios.model.loaders.UnitLoaderConfig;
import com.galteria.olios.model.loaders.UserLoaderConfig;
import com.galteria.olios.model.record.DatabaseRecord;
import com.galteria.olios.model.record.SerializedRecord;
import com.galteria.state.DoNotDisturb;
import com.galteria.state.RetailMode;
import com.galteria.state.Unit;
import com.galteria.util.ALog;
import com.galteria.util.SharedUtils;
import com.welderix.assist.R;
import com.welderix.assist.app.activities.SetupActivity;
import com.welderix.assist.app.adapters.TimeUnitAdapter;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.core.Constants;
import com.welderix.assist.app.core.OlioApplication;
import com.welderix.assist.app.detectors.BroadcastDelegate;
import com.welderix.assist.app.views.DeleteGestureListener;
import com.welderix.assist.app.views.WatchStatusView;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Requires the host activity to implement ConfigWatchCallbacks; onAttach enforces this.
 */
public class ConfigWatchFragment extends BaseFragment  implements  TitleChanger {
  private static final String ARG_DEVICE_ADDRESS = "arg_device_address";
  /**
   * Loader ids run from 0 to 7 without gaps; onDetach relies on that range to destroy each of
   * them.
   */
  private static final int WATCH_STATUS_LOADER = 0;
  private static final int WATCH_NAME_LOADER = 1;
  private static final int WATCH_UI_LOADER = 2;
  private static final int COMPLICATIONS_LOADER = 3;
  private static final int TIMEZONES_LOADER = 4;
  private static final int TIME_SKEW_LOADER = 5;
  private static final int WATCH_MODEL_LOADER = 6;
  private static final int DO_NOT_DISTURB_LOADER = 7;

  /**
   * A cached device status older than this, for example 6 minutes, triggers a fresh request to the
   * watch in onResume; one 3 minutes old does not.
   */
  private static final long DEVICE_STATUS_REQUEST_MINIMUM_TIME =
      TimeUnit.MINUTES.toMillis(5);
  private static final int SMOOTH_SCROLL_DURATION_MILLIS = 200;
  /**
   * These are row positions in the adjust-time label list, which has a blank entry at 0 and at 4.
   * Behind, on time and ahead therefore sit at 1, 2 and 3.
   */
  private static final int ADJUST_TIME_STATUS_BEHIND = 1;
  private static final int ADJUST_TIME_STATUS_ONTIME = 2;
  private static final int ADJUST_TIME_STATUS_AHEAD = 3;
  /**
   * The minutes list holds every integer from -60 to 60, which is 121 rows, and position 60 holds
   * 0.
   */
  private static final int HALF_MINUTES = 60;

  private final Handler mHandler = new Handler();

  /**
   * Written by onResume and by the Bluetooth connection callback, and read by the loader updaters
   * so they can hide charging and do-not-disturb while disconnected.
   */
  boolean mIsConnected;
  /**
   * Set once the view has been inflated. TimeZonesObserver ignores broadcasts until then because
   * it touches views.
   */
  boolean mUserInterfaceElementsLoaded;
  /**
   * Vertical inset that centres a row in the time pickers. configMinutesList computes it and
   * configTimeStatusList uses it, so the minutes list has to be configured first.
   */
  private int mPixelOffset;
  /**
   * Defaults to true in the constructor. onCreate, onResume, onPause, initializeLoaders and the
   * connection callback all read it, so set it before the fragment is created for those reads to
   * agree.
   */
  private boolean loaderByPassFlag;
  // Receiver for time zone availability
  private TimeZonesObserver mTimeZonesObserver = null;

  /**
   * Kept so onDetach can cancel the firmware check before it posts a result to a detached
   * fragment.
   */
  private AsyncTask mCheckShowTimezoneTask;

  // Receiver for BT/BLE connection status
  private BluetoothNotificationObserver mNotificationObserver;
  private BatteryObserver mBatteryObserver;
  private DNDObserver mDNDObserver;

  @InjectView(R.id.watch_status) WatchStatusView mWatchStatus;

  @InjectView(R.id.time_mode_selector) RadioGroup mTimeModeSelector;
  @InjectView(R.id.time_mode_analog) RadioButton mTimeModeAnalog;
  @InjectView(R.id.time_mode_digital) RadioButton mTimeModeDigital;

  @InjectView(R.id.complications_edit) TextView mComplicationsEditButton;
  @InjectView(R.id.complication_list) DragLinearLayout mComplicationList;
  /**
   * Built in onCreate from two parallel string arrays, pairing ids and display names by index.
   */
  private ArrayMap<String, String> mComplicationIdToNameMap;

  @InjectView(R.id.time_zones_edit) TextView mTimeZonesEditButton;
  @InjectView(R.id.time_zone_list) DragLinearLayout mTimeZoneList;
  @InjectView(R.id.time_zones_warning) View mTimeZonesWarningView;

  @InjectView(R.id.unpair_confirmation) View mUnpairConfirmationView;
  @InjectView(R.id.unpair_device) View mUnpairDeviceButton;

  @InjectView(R.id.offset_label) ListView mAdjustTimeStatus;
  @InjectView(R.id.offset_minutes) ListView mOffsetMinutes;

  private WatchUi mWatchUi;
  /**
   * A watch UI delivered after the first one is parked here. It replaces mWatchUi only when the
   * user next changes the face mode.
   */
  private WatchUi mNewWatchUi;
  private WatchName mWatchName;
  private ComplicationsSettings mComplications;
  private TimeZones mTimeZones;
  private TimeSkew mTimeSkew;

  private String mDeviceAddress;
  private Bus mBus;

  private ConfigWatchCallbacks mCallbacks;

  private UnitLoaderConfig<DeviceStatus> mDeviceStatusLoader;
  private UserLoaderConfig<DoNotDisturb> mDoNotDisturbLoader;
  /**
   * These guards keep the do-not-disturb, device-status and watch-UI loaders from being configured
   * and registered again on each onResume of the same instance.
   */
  private boolean mDNDThreadInitialized = false;
  private boolean mDeviceStatusThreadInitialized = false;
  private boolean mWatchUiLoaderInitialized = false;

  @InjectView(R.id.retail_mode_confirmation) View mRetailModeConfirmationView;
  @InjectView(R.id.retail_mode_applied) View mRetailModeAppliedView;

  /** An activity that implements this interface to be notified of key events. */
  public interface ConfigWatchCallbacks {
    /**
     * Called when the time-zone limit still allows one more entry.
     */
    void onAddTimeZone();
    void onChangeName(@NonNull String name);
    /**
     * May return null; the name creator then falls back to the address.
     */
    BluetoothDevice getDevice(@NonNull String address);
    void handleUnpairing();
  }

  /**
   * The constructor takes no arguments so the framework can recreate the fragment; the device
   * address travels in the arguments bundle instead.
   */
  public ConfigWatchFragment() {
    mIsConnected = false;
    mUserInterfaceElementsLoaded = false;
    loaderByPassFlag = true;
  }

  /**
   * Use this factory method to create a new instance.
   *
   */
  public static ConfigWatchFragment newInstance(String deviceAddress) {
    ConfigWatchFragment fragment = new ConfigWatchFragment();
    Bundle args = new Bundle();
    args.putString(ARG_DEVICE_ADDRESS, deviceAddress);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The activity is kept as the callback target until onDetach clears it, so the handlers that
      // use mCallbacks assume the fragment is attached.
      mCallbacks = (ConfigWatchCallbacks) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          String.format("%s must implement ConfigWatchCallbacks", activity.getClass()));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The observers are created only in bypass mode; onResume and onPause register and unregister
    // them under the same check.
    if (loaderByPassFlag) {
      mDNDObserver = new DNDObserver();
      mBatteryObserver = new BatteryObserver();
    }
    if (getArguments() != null) {
      mDeviceAddress = getArguments().getString(ARG_DEVICE_ADDRESS, null);
    }

    String[] complicationIds = getResources().getStringArray(R.array.complication_ids);
    String[] complicationNames = getResources().getStringArray(R.array.complication_names);
    mComplicationIdToNameMap = new ArrayMap<>(complicationIds.length);
    // Indexes both arrays with the same counter, so complication_names must have at least as many
    // entries as complication_ids.
    for (int i = 0; i < complicationIds.length; i += 1) {
      String id = complicationIds[i];
      String name = complicationNames[i];
      mComplicationIdToNameMap.put(id, name);
    }
    mBus = OlioApplication.getApplication().getBus();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_config_watch, container, false);
    ButterKnife.inject(this, view);
    initializeView();
    mUserInterfaceElementsLoaded = true;
    return view;
  }

  @Override
  public void onResume() {
    ALog.d("onResume");
    super.onResume();
    setActivityTitle(getActivity());
    // Both optional sections are hidden first. The firmware check started by initializeLoaders can
    // then reveal time zones again.
    hideUnusedViews();
    initializeLoaders();
    // Installed after the loaders are initialized and removed in onPause. Programmatic check()
    // calls made while the fragment is paused therefore do not write anything back.
    mTimeModeSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Changes the mode only when the tapped mode differs from the one in mWatchUi. Any parked
        // newer WatchUi is adopted before editing, so the save starts from the latest delivered
        // state.
        if (null != mWatchUi) {
          WatchUi.WatchFaceMode currentPhoneMode = mWatchUi.getWatchFaceMode();
          WatchUi.WatchFaceMode mode = (id == R.id.time_mode_analog)
              ? WatchUi.WatchFaceMode.ANALOG : WatchUi.WatchFaceMode.DIGITAL;
          if (mode != currentPhoneMode) {
            if (null != mNewWatchUi) {
              // Load in the updated WatchUI from the Loader (it's now ready to be used).
              mWatchUi = mNewWatchUi;
              mNewWatchUi = null;
            }
            // Make the UI change and indicate the change needs to be saved.
            mWatchUi.setWatchFaceMode(mode);
            // This will cause the Loader to be notified of the change.
            mWatchUi.save(getActivity().getContentResolver());
          }
        }
      }
    });

    ContentResolver contentResolver = getActivity().getContentResolver();
    BluetoothStatus status = BluetoothStatus.bluetoothStatus(contentResolver);
    mIsConnected =
        status.getBluetooth3ConnectionStatus() == 3;
    mWatchStatus.setConnected(mIsConnected);

    mTimeModeSelector.setEnabled(mIsConnected);
    mTimeModeAnalog.setEnabled(mIsConnected);
    mTimeModeDigital.setEnabled(mIsConnected);
    if (!mIsConnected) {
      mWatchStatus.setDND(false);
    }
    registerBluetoothReceivers();
    if (loaderByPassFlag) {
      IntentFilter dndIntentFilter = new IntentFilter("com.welderix.assist.intent.action.UPDATE_DND");
      getActivity().registerReceiver(mDNDObserver, dndIntentFilter);

      IntentFilter batteryIntentFilter = new IntentFilter("com.welderix.assist.intent.action.UPDATE_BATTERY");
      getActivity().registerReceiver(mBatteryObserver, batteryIntentFilter);
    }

    IntentFilter timeZonesAvailableIntentFilter = new IntentFilter("com.welderix.assist.intent.action.WATCH_VERSION");
    // Passing a null receiver only returns the current sticky broadcast for this action. A
    // TimeZonesObserver is registered to wait for one only if none exists yet.
    Intent timeZonesAvailableIntent = getActivity().registerReceiver(null, timeZonesAvailableIntentFilter);
    if (timeZonesAvailableIntent == null) {
      IntentFilter timeZonesIntentFilter = new IntentFilter("com.welderix.assist.intent.action.WATCH_VERSION");
      if (null == mTimeZonesObserver) {
        mTimeZonesObserver = new TimeZonesObserver();
        getActivity().registerReceiver(mTimeZonesObserver, timeZonesIntentFilter);
      }
    }
    // Runs off the main thread because it reads the device status from the content provider.
    final AsyncTask<Context, Void, Void> deviceStatusRequestTask =
        new AsyncTask<Context, Void, Void>() {
          @Override
          protected Void doInBackground(Context... params) {
            Context context = params[0];
            ContentResolver contentResolver = context.getContentResolver();
            DeviceStatus deviceStatus = DeviceStatus.get(contentResolver);
            // A missing modification time always triggers a request. Math.abs also treats a time
            // stamp far in the future as stale.
            if (deviceStatus.getDateModified() == null
                || Math.abs(System.currentTimeMillis() - deviceStatus.getDateModified())
                > DEVICE_STATUS_REQUEST_MINIMUM_TIME) {
              // If current time - date modified is greater than some amount of time, request a new
              // device status.
              BroadcastDelegate broadcastDelegate =
                  new BroadcastDelegate(context);
              // The request goes out as a CREATE_OR_UPDATE message from phone to watch. No reply
              // is awaited here; any new status reaches the screen through the observers or
              // loaders.
              Message message = new MessageBuilder()
                  .setAction(Message.Action.CREATE_OR_UPDATE)
                  .setDestination("watch")
                  .setSource("phone")
                  .setPayload(new DeviceStatusRequest())
                  .build();
              broadcastDelegate.sendMessage(message);
            }
            return null;
          }
        };
    deviceStatusRequestTask.execute(getActivity().getApplicationContext());
  }

  private void initializeLoaders() {
    initNameLoader();
    initWatchModelLoader();
    initWatchUiLoader();
    initComplicationsLoader();
    // The device-status and do-not-disturb loaders start only when the bypass is off; otherwise
    // the battery and DND receivers feed those views.
    if (!loaderByPassFlag) {
      initWatchLoader();
      initDNDLoader();
    }
    // Decides on a worker thread whether the watch firmware supports time zones. A missing profile
    // counts as unsupported.
    mCheckShowTimezoneTask = new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... params) {
        boolean showFlag;
        // Read once: the fragment may be detached, and its activity gone, at any point here.
        Activity activity = getActivity();
        if(isCancelled() || activity == null){
          showFlag = false;
        } else{
          String unitId = UserManager.getInstance().getUnitId();
          WatchProfile watchProfile = WatchProfile.get(activity.getContentResolver(),
              unitId);
          if (watchProfile == null) {
            // watch profile unavailable
            showFlag = false;
          } else {
            int buildNumber = SharedUtils.getBuildNumberFromVersionString(
                watchProfile.getFirmwareVersion());
            // SharedUtils reduces the firmware version string to a build number, and that build
            // number is compared against the minimum.
            if (buildNumber >= Constants.MIN_FIRMWARE_FOR_TIME_ZONES) {
              showFlag = true;
            } else {
              showFlag = false;
            }
          }
        }
        return showFlag;
      }

      @Override
      protected void onPostExecute(Boolean showFlag) {
        // The result is dropped if the fragment was removed while the check ran, because findById
        // needs the activity.
        if(isAdded()){
          if (showFlag) {
            ButterKnife.findById(getActivity(), R.id.time_zones).setVisibility(View.VISIBLE);
            initTimeZoneLoader();
          } else {
            ButterKnife.findById(getActivity(), R.id.time_zones).setVisibility(View.GONE);
          }
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void onPause() {
    ALog.d("onPause");
    super.onPause();

    // Clearing the radio listener first means loader updates arriving while paused cannot trigger
    // a save.
    mTimeModeSelector.setOnCheckedChangeListener(null);

    ALog.i("Unregistering BT observer");
    // onResume creates a new observer each time, so every resume is paired with exactly one
    // unregister here.
    mNotificationObserver.unregister();

    if (loaderByPassFlag) {
      ALog.i("Unregistering DND observer");
      getActivity().unregisterReceiver(mDNDObserver);

      ALog.i("Unregistering Battery observer");
      getActivity().unregisterReceiver(mBatteryObserver);
    }

    // The time-zone observer may already have unregistered itself after seeing supported firmware;
    // the null check covers that.
    if (null != mTimeZonesObserver) {
      getActivity().unregisterReceiver(mTimeZonesObserver);
      mTimeZonesObserver = null;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if (mCheckShowTimezoneTask != null) {
      mCheckShowTimezoneTask.cancel(true);
    }
    // The loaders live in the activity's LoaderManager; they end with this screen, whose
    // callbacks their creators call.
    for (int id = WATCH_STATUS_LOADER; id <= DO_NOT_DISTURB_LOADER; id++) {
      // Destroys all eight ids, including those never started in bypass mode or before time zones
      // were enabled.
      getActivity().getSupportLoaderManager().destroyLoader(id);
    }
    mCallbacks = null;
    mBus = null;
  }

  @Override
  public void setActivityTitle(@NonNull Activity activity) {
    // A resumed TitleChanger shown in the edit container sets the title instead; otherwise the
    // default title is used.
    Fragment fragment =
        getFragmentManager().findFragmentById(R.id.edit_container);
    if (fragment instanceof TitleChanger && fragment.isResumed()) {
      ((TitleChanger) fragment).setActivityTitle(activity);
    } else {
      activity.setTitle(R.string.navigation_title_my_watch);
    }
  }

  @Override
  public boolean onBackPressed() {
    boolean isHandled = false;
    // Consumes back only to close an open unpair confirmation. In every other case it returns
    // false so the caller handles back.
    if (mUnpairConfirmationView.getVisibility() == View.VISIBLE) {
      setUnpairConfirmationViewVisibility(false);
      isHandled = true;
    }
    return isHandled;
  }

  public String getDeviceAddress() {
    return mDeviceAddress;
  }

  /**
   * The row just under the first visible one counts as selected, because the pickers are
   * positioned so that row sits in the centre.
   */
  private int getSelectedTimeValue(ListView list) {
    int first = list.getFirstVisiblePosition();
    return (int) list.getItemAtPosition(first + 1);
  }

  private void configTimeStatusList() {
    Resources resources = getResources();
    ArrayList<String> labels =
        new ArrayList<>(5);
    labels.add("");
    labels.add(resources.getString(R.string.config_adjust_time_behind));
    labels.add(resources.getString(R.string.config_adjust_time_on_time));
    labels.add(resources.getString(R.string.config_adjust_time_ahead));
    labels.add("");
    ArrayAdapter<String> arrayAdapter =
        new ArrayAdapter<>(getActivity(), R.layout.view_config_option, labels);

    mAdjustTimeStatus.setAdapter(arrayAdapter);
    mAdjustTimeStatus.setSelectionFromTop(ADJUST_TIME_STATUS_ONTIME, mPixelOffset);
  }

  private void configMinutesList() {
    Resources resources = getResources();
    int viewHeight = resources.getDimensionPixelSize(R.dimen.time_view_height);
    int textHeight = resources.getDimensionPixelSize(R.dimen.time_digit_height);
    // Half the difference between row height and digit height. For example, a 48 px row with 24 px
    // digits gives a 12 px offset.
    mPixelOffset = (viewHeight - textHeight) / 2;

    ArrayList<Integer> minutes = new ArrayList<>(HALF_MINUTES*2+1);
    // Adds -60 through 60 inclusive, 121 values, which matches the capacity reserved above.
    for (int i = -HALF_MINUTES; i <= HALF_MINUTES; i += 1) {
      minutes.add(i);
    }
    mOffsetMinutes.setAdapter(new TimeUnitAdapter(getActivity(), minutes));
    mOffsetMinutes.setSelectionFromTop(HALF_MINUTES, mPixelOffset);
    mOffsetMinutes.setOnScrollListener(new TimeViewScrollListener());

    // If this view is in a scrollview, this is necessary to ensure all MotionEvents go to this
    // view first and are not intercepted by the parent.
    mOffsetMinutes.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        View parent = getView();
        if (parent != null) {
          switch(action) {
            case (MotionEvent.ACTION_DOWN) :
              // Holding off the parent from the touch down until the touch up keeps a surrounding
              // scroll view from taking the drag.
              view.getParent().requestDisallowInterceptTouchEvent(true);
              break;
            case (MotionEvent.ACTION_UP) :
              view.getParent().requestDisallowInterceptTouchEvent(false);
              break;
            default:
              break;
          }
        }

        // Return false so all scroll events are still dispatched to the ListView.
        return false;
      }
    });
  }

  /**
   * Maps the sign of the selected minutes to a label row, for example -5 to behind, 0 to on time
   * and 7 to ahead, and smooth-scrolls the label list there.
   */
  private void updateAdjustTime() {
    int minutes = getSelectedTimeValue(mOffsetMinutes);

    int selected;
    if (minutes < 0) {
      selected = ADJUST_TIME_STATUS_BEHIND;
    } else if (minutes > 0) {
      selected = ADJUST_TIME_STATUS_AHEAD;
    } else {
      selected = ADJUST_TIME_STATUS_ONTIME;
    }
    // A one-shot listener: once the label list comes to rest, it snaps to the centred row and then
    // removes itself.
    mAdjustTimeStatus.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(final AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
          final int position = view.getFirstVisiblePosition() + 1;
          view.post(new Runnable() {
            @Override
            public void run() {
              view.setOnScrollListener(null);
              view.smoothScrollToPositionFromTop(position, mPixelOffset,
                  SMOOTH_SCROLL_DURATION_MILLIS);
            }
          });
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        // Do nothing
      }
    });
    mAdjustTimeStatus.smoothScrollToPositionFromTop(selected, mPixelOffset);
  }

  @OnClick(R.id.time_zone_button)
  void onAddTimezoneClicked() {
    // A null mTimeZones means nothing has been loaded yet and is treated as below the limit. At
    // the limit the warning overlay is shown instead.
    if (mTimeZones == null || mTimeZones.getTimeZones().size() < Constants.MAX_ALLOWED_TIME_ZONES){
      mCallbacks.onAddTimeZone();
    } else {
      mTimeZonesWarningView.setVisibility(View.VISIBLE);
    }
  }

  @OnClick(R.id.watch_name_text)
  void onChangeNameClicked() {
    // Needs the name loader to have delivered mWatchName; until then the tap does nothing.
    if (mWatchName == null) {
      return;
    }
    mCallbacks.onChangeName(mWatchName.getName());
  }

  @OnClick(R.id.unpair_device)
  public void onUnpairDevice() {
    setUnpairConfirmationViewVisibility(true);
  }

  @OnClick(R.id.confirm_unpair)
  public void onConfirmUnpair() {
    setUnpairConfirmationViewVisibility(false);
    // The confirmation is hidden before navigating, so returning to this screen does not show it
    // still open.
    startFragment(new UnpairFragment());
  }

  @OnClick(R.id.cancel_unpair)
  public void onCancelUnpair() {
    setUnpairConfirmationViewVisibility(false);
  }

  public void setRetailModeConfirmationVisibility(boolean visible) {
    mRetailModeConfirmationView.setVisibility(
        visible ? View.VISIBLE : View.GONE);
  }

  @OnClick(R.id.confirm_retail_mode)
  public void onConfirmRetailMode() {
    setRetailModeConfirmationVisibility(false);
    RetailMode retailMode = new RetailMode();
    retailMode.setEnabled(true);
    // Fire-and-forget: the retail mode flag is sent to the watch and nothing is stored locally.
    Message message = new MessageBuilder()
        .setAction(Message.Action.CREATE_OR_UPDATE)
        .setPayload(retailMode)
        .setSource("phone")
        .setDestination("watch")
        .build();
    BroadcastDelegate broadcastDelegate = new BroadcastDelegate(getActivity());
    broadcastDelegate.sendMessage(message);
  }

  @OnClick(R.id.cancel_retail_mode)
  public void onCancelRetailMode() {
    setRetailModeConfirmationVisibility(false);
  }

  private BroadcastReceiver mRetailModeCompleteBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  };

  public void setRetailModeAppliedVisibility(boolean visible) {
    mRetailModeAppliedView.setVisibility(
        visible ? View.VISIBLE : View.GONE);
  }

  @OnClick(R.id.retail_mode_complete)
  public void onCompleteRetailMode() {
    setRetailModeAppliedVisibility(false);
    Context context = getActivity();
    if (context != null) {
      Intent goHome = new Intent(context, SetupActivity.class);
      // Clearing the task starts setup afresh, with no way back to this screen.
      goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      context.startActivity(goHome);
    }
  }

  @OnClick(R.id.ok_thanks)
  public void onTimeZonesWarningDismiss() {
    mTimeZonesWarningView.setVisibility(View.GONE);
  }

  private void initializeView() {
    // The tags hold the edit state as a Boolean. The click handlers and the time-zone populate
    // both unbox them, so they must be set before either runs.
    mComplicationsEditButton.setTag(false);
    mTimeZonesEditButton.setTag(false);
    mComplicationsEditButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Flips the stored state, relabels the button, and then shows or hides every row's drag
        // handle to match.
        boolean isEdit = !(boolean)(view.getTag());
        view.setTag(isEdit);

        TextView button = (TextView) view;
        button.setText(isEdit ? R.string.done : R.string.edit);

        int count = mComplicationList.getChildCount();
        for (int i = 0; i < count; i++) {
          View content = ButterKnife.findById(mComplicationList.getChildAt(i), R.id.drag_handler_container);
          content.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        }
      }
    });

    mTimeZonesEditButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        boolean isEdit = !(boolean)(view.getTag());
        view.setTag(isEdit);

        TextView button = (TextView) view;
        button.setText(isEdit ? R.string.done : R.string.edit);

        int count = mTimeZoneList.getChildCount();
        for (int i = 0; i < count; i++) {
          View item = mTimeZoneList.getChildAt(i);
          View content = ButterKnife.findById(item, R.id.drag_handler_container);
          content.setVisibility(isEdit ? View.VISIBLE : View.GONE);
          // Time-zone rows also switch delete controls on or off together with their drag handles.
          setDeleteViewUI(mTimeZoneList, item, isEdit);
        }
      }
    });

    mComplicationList.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
      @Override
      public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
        // Mirrors the drag in the backing list by removing at the old index and inserting at the
        // new one. For example, [A,B,C] moved from 0 to 1 becomes [B,A,C]. The list is then saved.
        if (firstPosition != secondPosition) {
          List<ComplicationSettings> complications =
              mComplications.getComplications();
          ComplicationSettings first = complications.remove(firstPosition);
          complications.add(secondPosition, first);
          mComplications.save(getActivity().getContentResolver());
        }
      }
    });

    mTimeZoneList.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
      @Override
      public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
        // Same reorder-and-save as for complications, applied to mTimeZones, which must already be
        // loaded for a row to exist.
        if (firstPosition != secondPosition) {
          List<TimeZone> timezones =
              mTimeZones.getTimeZones();
          TimeZone first = timezones.remove(firstPosition);
          timezones.add(secondPosition, first);

          mTimeZones.save(getActivity().getContentResolver());
        }
      }
    });
  }

  private void setUnpairConfirmationViewVisibility(boolean isConfirmationViewVisible) {
    mUnpairConfirmationView.setVisibility(isConfirmationViewVisible ? View.VISIBLE : View.GONE);
    // INVISIBLE rather than GONE keeps the button's space while the confirmation covers it.
    mUnpairDeviceButton.setVisibility(isConfirmationViewVisible ? View.INVISIBLE : View.VISIBLE);
  }

  private void registerBluetoothReceivers() {
    ContentResolver contentResolver = getActivity().getContentResolver();
    mNotificationObserver = new BluetoothNotificationObserver(contentResolver,
        new Handler(getActivity().getMainLooper()),
        BluetoothNotificationObserver.Platform.PHONE) {
      @Override
      public void statusUpdate(BluetoothStatus status) {
        ALog.v("statusUpdate");
        // Only a radio that is switched off is acted on here; connection changes arrive through
        // connectionStatusUpdate.
        if (status.getRadioStatus() == BluetoothAdapter.STATE_OFF) {
          mWatchStatus.setConnected(false);
        }
      }

      @Override
      public void connectionStatusUpdate(
          BluetoothNotificationObserver.ConnectionStatusChange action) {
        mIsConnected =
            (action == BluetoothNotificationObserver.ConnectionStatusChange.CONNECTED);
        ALog.i("connectionStatusUpdate %s", mIsConnected ? "CONNECTED" : "DISCONNECTED");
        mWatchStatus.setConnected(mIsConnected);

        mTimeModeSelector.setEnabled(mIsConnected);
        mTimeModeAnalog.setEnabled(mIsConnected);
        mTimeModeDigital.setEnabled(mIsConnected);
        // On disconnect the indicators that depend on a live link are reset; battery and charging
        // are reset only in bypass mode, where broadcasts set them.
        if (!mIsConnected) {
          mWatchStatus.setDND(false);
          if (loaderByPassFlag) {
            mWatchStatus.setBatteryLevel(0);
            mWatchStatus.setCharging(false);
          }
        }
      }
    };
    ALog.i("Registering BT observer");
    mNotificationObserver.register();
  }

  private void hideUnusedViews() {
    ButterKnife.findById(getActivity(), R.id.time_offset).setVisibility(View.GONE);
    ButterKnife.findById(getActivity(), R.id.time_zones).setVisibility(View.GONE);
  }

  private void initDNDLoader() {
    ALog.d("initDNDLoader");

    if (!mDNDThreadInitialized) {
      mDoNotDisturbLoader = new UserLoaderConfig<>();
      mDoNotDisturbLoader
          .type("do-not-disturb")
          .loaderId(DO_NOT_DISTURB_LOADER)
          .activity(getActivity())
          .updater(new OnUpdate<DoNotDisturb>() {
            @Override
            public void onUpdate(DoNotDisturb data) {
              if (data == null) {
                ALog.d("No DND data");
              } else {
                ALog
                    .d("loader.onUpdate DND (%s, %s)", data.isEnabled() ? "on" : "off",
                        mIsConnected ? "connected" : "not connected");
                // If not connected show no DND.
                mWatchStatus.setDND(mIsConnected && data.isEnabled());
              }
            }
          })
          .creator(new DataCreator<DoNotDisturb>() {
            @Override
            public DoNotDisturb create() {
              ALog.v("loader.create default DND record");
              return new DoNotDisturb();
            }
          });

      // Runs on a worker thread because it queries the content provider. If more than one
      // do-not-disturb record exists, all are deleted before the loader starts.
      new Thread(new Runnable() {
        @Override
        public void run() {
          ContentResolver resolver = getActivity().getContentResolver();
          List<DatabaseRecord> records = SerializedRecord.getByType("do-not-disturb", null, resolver);
          if (records != null) {
            if (records.size() > 1) {
              ALog.d("more than 1 record");
            } else if (records.size() == 1) {
              ALog.d("1 record found");
            } else {
              ALog.d("0 records found");
            }
          } else {
            ALog.d("no records found");
          }
          if (records != null && records.size() > 1) {
            ALog.w("More than 1 record saved. Deleting all...");
            SerializedRecord.deleteByType("do-not-disturb", resolver);
          }
          // The handler was created on the thread that constructed the fragment, so registering is
          // posted back to that thread.
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              ALog.d("registering DoNotDisturb loader");
              mDoNotDisturbLoader.register();
            }
          });
        }
      }).start();
      mDNDThreadInitialized = true;
    }
  }

  private void initWatchLoader() {
    ALog.d("initWatchLoader");

    if (!mDeviceStatusThreadInitialized) {
      mDeviceStatusLoader = new UnitLoaderConfig<>();
      mDeviceStatusLoader
          .type("device-status")
          .loaderId(WATCH_STATUS_LOADER)
          .activity(getActivity())
          .updater(new OnUpdate<DeviceStatus>() {
            @Override
            public void onUpdate(DeviceStatus data) {
              if (data == null) {
                ALog.d("No DeviceStatus data");
              } else {
                ALog.d("loader.onUpdate DeviceStatus (%d and %s)", data.getBatteryLevel(),
                    data.isCharging() ? "charging" : "not charging");
                // If not connected show not charging.
                mWatchStatus.setCharging(mIsConnected && data.isCharging());
                mWatchStatus.setBatteryLevel(data.getBatteryLevel());
              }
            }
          })
          .key(mDeviceAddress)
          .creator(new DataCreator<DeviceStatus>() {
            @Override
            public DeviceStatus create() {
              ALog.d("creating DeviceStatus record");
              return DeviceStatusBuilder.aDeviceStatus().setUnitId(mDeviceAddress).build();
            }
          });

      new Thread(new Runnable() {
        @Override
        public void run() {
          ContentResolver resolver = getActivity().getContentResolver();
          List<DatabaseRecord> records = SerializedRecord.getByType("device-status", null, resolver);
          if (records != null) {
            if (records.size() > 1) {
              ALog.d("more than 1 record");
            } else if (records.size() == 1) {
              ALog.d("1 record found");
            } else {
              ALog.d("0 records found");
            }
          } else {
            ALog.d("no records found");
          }

          // A single stored status that belongs to a different unit id is deleted, so the loader
          // creates a fresh one for this device. Several records are all deleted instead.
          if (records != null && records.size() == 1) {
            ALog.v("1 record found... checking unit");
            DatabaseRecord dbRecord = records.get(0);

            DeviceStatus deviceStatus = null;
            try {
              deviceStatus = (DeviceStatus) ((SerializedRecord) dbRecord).getObject();
              if (!mDeviceAddress.equals(deviceStatus.getUnitId())) {
                ALog.w("existing record (%s) is not for this device (%s)... deleting",
                    deviceStatus.getUnitId(), mDeviceAddress);
                SerializedRecord.delete(deviceStatus, deviceStatus.getUnitId(), resolver);
              }
            } catch (ClassCastException c) {
              ALog.e("Didn't retrieve a deviceStatus object");
            } catch (NullPointerException ne) {
              ALog.e("NullPointerException");
            }
          } else if (records != null && records.size() > 1) {
            ALog.w("More than 1 record saved. Deleting all...");
            SerializedRecord.deleteByType("device-status", resolver);
          }

          // Starting loader must be done on main thread.
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              ALog.d("registering DeviceStatus loader");
              mDeviceStatusLoader.register();
            }
          });
        }
      }).start();
      mDeviceStatusThreadInitialized = true;
    }
  }

  private void initWatchModelLoader() {

    UnitLoaderConfig<Unit> watchModelLoader = new UnitLoaderConfig<Unit>()
        .type(Unit.class.getSimpleName())
        .loaderId(WATCH_MODEL_LOADER)
        .activity(getActivity())
        .updater(new OnUpdate<Unit>() {
          @Override
          public void onUpdate(Unit data) {
            // Ignores updates while not resumed. A null unit clears the model name but leaves the
            // image unchanged.
            if (isResumed()) {
              if (data == null) {
                mWatchStatus.setWatchModelName("");
              } else {
                String watchSku = data.getProduct().getSku();
                String[] watchSkus = getResources().getStringArray(R.array.watch_image_keys);
                TypedArray watchImages = getResources().obtainTypedArray(R.array.watch_image_values);
                // Rebuilds the SKU-to-image map on each update from two parallel resource arrays;
                // an unknown SKU falls back to a default photo.
                ArrayMap<String, Drawable> watchSkuToImageMap = new ArrayMap<>(watchSkus.length);

                for (int i = 0; i < watchSkus.length; i++) {
                  String watchSkuKey = watchSkus[i];
                  Drawable watchSkuValue = watchImages.getDrawable(i);
                  watchSkuToImageMap.put(watchSkuKey, watchSkuValue);
                }

                // The TypedArray is recycled after every drawable has been read out of it.
                watchImages.recycle();

                Drawable watchImage =  watchSkuToImageMap.get(watchSku);
                if (watchImage == null) {
                  watchImage = getResources().getDrawable(R.drawable.watch_catalog_photo_black_black_leather);
                }
                mWatchStatus.setWatchImage(watchImage);
                mWatchStatus.setWatchModelName(data.getProduct().getName());
              }
            }
          }
        })
        .key(mDeviceAddress);
    watchModelLoader.register();
  }

  private void initNameLoader() {
    UnitLoaderConfig<WatchName> nameLoader = new UnitLoaderConfig<WatchName>()
        .type("watch-name")
        .loaderId(WATCH_NAME_LOADER)
        .activity(getActivity())
        .updater(new OnUpdate<WatchName>() {
          @Override
          public void onUpdate(WatchName data) {
            // Stored even while paused, so a name tap after resuming uses the latest name.
            mWatchName = data;
            if (isResumed() && data != null) {
              mWatchStatus.setWatchName(data.getName());
              setActivityTitle(getActivity());
            }
          }
        })
        .creator(new DataCreator<WatchName>() {
          @Override
          public WatchName create() {
            BluetoothDevice device = mCallbacks.getDevice(mDeviceAddress);
            return WatchNameBuilder.aWatchName()
                .setName(device == null ? mDeviceAddress : device.getName())
                .setUnitId(mDeviceAddress)
                .build();
          }
        })
        .key(mDeviceAddress);

    nameLoader.register();
  }

  private void initWatchUiLoader() {
    ALog.d("initWatchUiLoader");

    if(!mWatchUiLoaderInitialized) {
      UserLoaderConfig<WatchUi> watchConfigLoader = new UserLoaderConfig<WatchUi>()
          .type("watch-ui")
          .loaderId(WATCH_UI_LOADER)
          .activity(getActivity())
          .updater(new OnUpdate<WatchUi>() {
            @Override
            public void onUpdate(WatchUi data) {
              // Deliveries while paused are dropped completely, so a WatchUi arriving then is
              // neither stored nor shown.
              if (!isResumed() || null == data) {
                return;
              }
              ALog.d("loader.onUpdate WatchUI (%s)", data.toString());
              if (null == mWatchUi) {
                // First time we're getting WatchUiRecord... rock it and roll.
                mWatchUi = data;
              } else {
                // Load it up but wait for the incoming change.
                mNewWatchUi = data;
              }
              WatchUi.WatchFaceMode phoneMode = data.getWatchFaceMode();
              // check() here fires the radio listener, but the mode then matches mWatchUi or the
              // parked copy, so no save happens for a plain reload.
              switch (phoneMode) {
                case DIGITAL:
                  mTimeModeSelector.check(R.id.time_mode_digital);
                  break;
                case ANALOG:
                  mTimeModeSelector.check(R.id.time_mode_analog);
                  break;
                default:
                  ALog.d("Unknown time mode: %d", phoneMode);
                  break;
              }
            }
          })
          .creator(new DataCreator<WatchUi>() {
            @Override
            public WatchUi create() {
              return WatchUiBuilder.aWatchUi()
                  .setWatchFaceMode(WatchUi.WatchFaceMode.ANALOG)
                  .build();
            }
          });
      watchConfigLoader.register();
      mWatchUiLoaderInitialized = true;
    }
  }

  private void initComplicationsLoader() {
    UserLoaderConfig<ComplicationsSettings> complicationsLoader =
        new UserLoaderConfig<ComplicationsSettings>()
            .type("complication-settings")
            .loaderId(COMPLICATIONS_LOADER)
            .activity(getActivity())
            .updater(new OnUpdate<ComplicationsSettings>() {
              @Override
              public void onUpdate(ComplicationsSettings data) {
                updateComplications(data);
              }
            })
            .creator(new DataCreator<ComplicationsSettings>() {
              @Override
              public ComplicationsSettings create() {
                String[] ids = getResources().getStringArray(R.array.complication_ids);
                List<ComplicationSettings> cs =
                    new ArrayList<>(ids.length - 1);
                for (String id : ids) {
                  // The pedometer is left out of the default settings.
                  if (id.equals("complication.pedometer")) {
                    continue;
                  }
                  ComplicationSettings c =
                      ComplicationSettingsBuilder.aComplicationSettings()
                          .setComplicationId(id)
                          .setEnabled(true)
                          .build();
                  cs.add(c);
                }
                return ComplicationsSettingsBuilder.aComplicationsSettings()
                    .setComplications(cs)
                    .build();
              }
            });

    complicationsLoader.register();
  }

  private void initTimeZoneLoader() {
    UserLoaderConfig<TimeZones> timeZonesLoader =
        new UserLoaderConfig<TimeZones>()
            .type("time-zones")
            .loaderId(TIMEZONES_LOADER)
            .activity(getActivity())
            .updater(new OnUpdate<TimeZones>() {
              @Override
              public void onUpdate(TimeZones data) {
                ALog.d("loader.onUpdate timezone");
                updateTimeZones(data);
              }
            })
            .creator(new DataCreator<TimeZones>() {
              @Override
              public TimeZones create() {
                return new TimeZones();
              }
            });

    timeZonesLoader.register();
  }

  private void initTimeSkewLoader() {
    UnitLoaderConfig<TimeSkew> timeSkewLoader = new UnitLoaderConfig<TimeSkew>()
        .type("time-skew")
        .loaderId(TIME_SKEW_LOADER)
        .activity(getActivity())
        .updater(new OnUpdate<TimeSkew>() {
          @Override
          public void onUpdate(TimeSkew data) {
            if (data != null) {
              mTimeSkew = data;
              int value = getSelectedTimeValue(mOffsetMinutes);
              if (data.getTimeSkew() != value) {
                // Moves the minutes picker to reflect the stored skew, then realigns the status
                // label to match.
                mOffsetMinutes.setSelectionFromTop(HALF_MINUTES - mTimeSkew.getTimeSkew(), mPixelOffset);
                updateAdjustTime();
              }
            }
          }
        })
        .creator(new DataCreator<TimeSkew>() {
          @Override
          public TimeSkew create() {
            return TimeSkewBuilder.aTimeSkew().setTimeSkew(0).setUnitId(mDeviceAddress).build();
          }
        })
        .key(mDeviceAddress);
    timeSkewLoader.register();
  }

  private class TimeViewScrollListener implements AbsListView.OnScrollListener {
    boolean mIsScrolling;
    @Override
    public void onScrollStateChanged(final AbsListView view, int scrollState) {
      // Each time scrolling stops, the list snaps the centred row into place and saves its value
      // as the time skew.
      mIsScrolling = (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
      if (!mIsScrolling) {
        // Go ahead and update the minutes list one last time to snap it into place.
        final int position = view.getFirstVisiblePosition() + 1;
        view.post(new Runnable() {
          @Override
          public void run() {
            view.smoothScrollToPositionFromTop(position, mPixelOffset,
                SMOOTH_SCROLL_DURATION_MILLIS);
            // Save the selected time skew right away.
            int timeSkew = (int) view.getItemAtPosition(position);
            // Needs mTimeSkew, which only the time-skew loader's updater assigns.
            mTimeSkew.setTimeSkew(timeSkew);
            mTimeSkew.save(getActivity().getContentResolver());

            updateAdjustTime();
          }
        });
      }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
        int totalItemCount) {
      // Keeps the label in step with the minutes while scrolling.
      updateAdjustTime();
    }
  }

  private void updateTimeZones(TimeZones data) {
    // A null or empty list is ignored, so removing the last time zone leaves the previous rows and
    // mTimeZones untouched.
    if (data != null && data.getTimeZones() != null && !data.getTimeZones().isEmpty()) {
      mTimeZones = data;
      List<TimeZone> timeZones = mTimeZones.getTimeZones();
      ItemFactory<TimeZone> factory = new ItemFactory<TimeZone>() {
        @Override
        public View create(ViewGroup parent, LayoutInflater inflater) {
          return inflater.inflate(R.layout.view_config_erasable_option, parent, false);
        }

        @Override
        public void populate(final ViewGroup parent, final View view, final TimeZone item) {
          // The row keeps its TimeZone as a tag so the delete handler knows which item to remove.
          view.setTag(item);
          TextView title = ButterKnife.findById(view, R.id.title);
          title.setText(item.getDisplayName());

          CompoundButton toggle = ButterKnife.findById(view, R.id.toggle);
          toggle.setChecked(item.isEnabled());
          toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
              item.setEnabled(isChecked);

              mTimeZones.save(getActivity().getContentResolver());
            }
          });

          // New and rebound rows follow the current edit state.
          boolean isEditMode = (boolean) mTimeZonesEditButton.getTag();
          setDeleteViewUI(parent, view, isEditMode);
        }
      };
      updateListView(mTimeZoneList, timeZones, factory);
    }
  }

  private void updateComplications(ComplicationsSettings data) {
    if(isResumed()) {
      // Skipped while paused or when the list is empty, which leaves the existing rows in place.
      if (data != null && !data.getComplications().isEmpty()) {
        mComplications = data;
        List<ComplicationSettings> complications =
            mComplications.getComplications();
        ItemFactory<ComplicationSettings> factory =
            new ItemFactory<ComplicationSettings>() {
              @Override
              public View create(ViewGroup parent, LayoutInflater inflater) {
                View item = inflater.inflate(R.layout.view_config_erasable_option, parent, false);

                // We don't allow deleting complications so the confirmation delete view is never visible and only shows the gutter area
                View deleteView = ButterKnife.findById(item, R.id.confirm_delete);
                deleteView.setVisibility(View.GONE);

                return item;
              }

              @Override
              public void populate(ViewGroup parent, View view, final ComplicationSettings item) {
                TextView title = ButterKnife.findById(view, R.id.title);
                // The id-to-name map from onCreate supplies the label; an unmapped id gets no
                // title.
                title.setText(mComplicationIdToNameMap.get(item.getComplicationId()));

                CompoundButton toggle = ButterKnife.findById(view, R.id.toggle);
                toggle.setChecked(item.isEnabled());
                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                  @Override
                  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    item.setEnabled(isChecked);

                    mComplications.save(getActivity().getContentResolver());
                  }
                });
              }
            };
        updateListView(mComplicationList, complications, factory);
      }
    }
  }

  /**
   * Matches the child count to the item count, then rebinds every row. For example, 5 rows and 3
   * items removes the first row twice and populates rows 0 to 2, while 2 rows and 4 items appends
   * 2 new rows first. If rows are needed and there is no activity, it returns without rebinding.
   */
  private <T> void updateListView(DragLinearLayout list, List<T> items, ItemFactory<T> factory) {
    int currentCount = list.getChildCount();
    int newCount = items.size();
    int diff = currentCount - newCount;

    if (diff > 0) {
      for (int i = 0; i < diff; i += 1) {
        View view = list.getChildAt(0);
        list.removeDragView(view);
      }
    } else if (diff < 0) {
      if (getActivity() == null) {
        return;
      }
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      for (int i = diff; i < 0; i += 1) {
        View view = factory.create(list, inflater);
        list.addDragView(view, ButterKnife.findById(view, R.id.drag_handler));
      }
    }
    for (int i = 0; i < newCount; i += 1) {
      View view = list.getChildAt(i);
      T item = items.get(i);
      factory.populate(list, view, item);
    }
  }

  /**
   * Only meant for time-zone rows, because in edit mode the row's tag is cast to TimeZone.
   */
  private void setDeleteViewUI(final ViewGroup parent, final View view, boolean isEditMode) {
    View deleteView = ButterKnife.findById(view, R.id.delete_container);
    deleteView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);

    View title = ButterKnife.findById(view, R.id.title);
    View slideView = ButterKnife.findById(view, R.id.slider);
    if (isEditMode) {
      final TimeZone item = (TimeZone) view.getTag();
      final View deleteButton = ButterKnife.findById(view, R.id.delete);
      final View confirmDeleteButton = ButterKnife.findById(view, R.id.confirm_delete);
      // The gesture listener slides the row to reveal the confirm button, either on a swipe over
      // the title or on a tap on delete.
      final DeleteGestureListener gestureListener = new DeleteGestureListener(
          getActivity(), mBus, confirmDeleteButton, slideView);
      deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          gestureListener.openSlider();
        }
      });

      confirmDeleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The row slides off to the left by the list's width. Only after the animation ends are
          // the row and its item removed and the list saved.
          AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              ((DragLinearLayout) parent).removeDragView(view);
              mTimeZones.getTimeZones().remove(item);
              mTimeZones.save(getActivity().getContentResolver());
            }
          };
          view.animate().translationX(-mTimeZoneList.getWidth()).setListener(listener).start();
        }
      });

      title.setOnTouchListener(gestureListener);

    } else {
      // Leaving edit mode removes the swipe gesture from the title.
      title.setOnTouchListener(null);
    }
  }

  /**
   * create makes an empty row and populate binds an item to it. populate is also called on reused
   * rows, so it must reset everything it sets.
   */
  interface ItemFactory<T> {
    View create(ViewGroup parent, LayoutInflater inflater);
    void populate(ViewGroup parent, View view, T item);
  }

  private class TimeZonesObserver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      ALog.v("onReceive");
      // Broadcasts that arrive before the view exists are ignored, and so are versions below the
      // minimum. The first supported version shows the section, starts the time-zone loader and
      // unregisters this receiver.
      if ((mUserInterfaceElementsLoaded) && (intent != null)) {
        int version = SharedUtils.getBuildNumberFromVersionString(
            intent.getStringExtra("watch_fw_version"));
        if (version >= Constants.MIN_FIRMWARE_FOR_TIME_ZONES) {
          ButterKnife.findById(getActivity(), R.id.time_zones).setVisibility(View.VISIBLE);
          initTimeZoneLoader();
          if (null != mTimeZonesObserver) {
            getActivity().unregisterReceiver(mTimeZonesObserver);
            mTimeZonesObserver = null;
          }
        }
      }
    }
  }

  private class BatteryObserver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      ALog.v("onReceive");
      ALog.v("setBatteryLevel");
      if (intent != null) {
        // Missing extras default to 0 percent and not charging.
        int batteryLevel = intent.getIntExtra("battery_level",0);
        mWatchStatus.setBatteryLevel(batteryLevel);
        boolean isCharging = intent.getBooleanExtra("battery_charge_indicator",false);
        mWatchStatus.setCharging(isCharging);
      }
    }
  }

  private class DNDObserver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      ALog.v("onReceive");
      ALog.v("setDND");
      if (intent != null) {
        // A missing extra reads as off.
        Boolean isDndOn = intent.getBooleanExtra("dnd_state",false);
        mWatchStatus.setDND(isDndOn);
      }
    }
  }

  public void setLoaderByPassFlag(boolean loaderByPassFlag) {
    this.loaderByPassFlag = loaderByPassFlag;
  }

}
