/*
 * Runs the wizard step that lists nearby Bluetooth devices whose address starts with a fixed
 * prefix, claims the picked one with the server and then bonds with it. findDevices fills the list
 * with bonded matches and starts discovery, and mReceiver adds found devices with their signal
 * strength and reacts to bond and adapter changes. A tap runs pairUnit, then claimUnit, whose
 * success either goes straight to the success screen for an already bonded device or calls
 * createBond, whose BOND_BONDED broadcast starts confirmBond. mPairState and mSelectedDevice are
 * shared by all these callbacks, and an outcome that arrives while the fragment is not resumed is
 * stored as STATE_CONNECT or STATE_FAIL for onResume to finish.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.state.Unit;
import com.galteria.util.ALog;
import com.welderix.assist.R;
import com.welderix.assist.app.activities.SetupActivity;
import com.welderix.assist.app.adapters.DeviceListAdapter;
import com.welderix.assist.app.api.ApiResultCallback;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.core.OlioApplication;
import com.welderix.assist.app.core.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import retrofit.RetrofitError;

/**
 * SetupConnectFragment is a page of the setup wizard.  It shows a list of
 * nearby Olio Watches.  Picking one will claim it and pair with it.
 */
public class SetupConnectFragment extends SetupBaseFragment implements TitleChanger {


  /**
   * Both bonded devices and discovery results are kept only if their address startsWith this
   * string.
   */
  private static final String OLIO_MAC_PREFIX = "B0:C5:CA:D";

  private @interface BoundState {
  }

  /**
   * IDLE means nothing pending and REQUEST means pairUnit started a claim or bond. CONNECT and
   * FAIL are outcomes that arrived while paused, and onResume consumes them.
   */
  public static final int STATE_IDLE = 0;
  public static final int STATE_REQUEST = 1;
  public static final int STATE_CONNECT = 2;
  public static final int STATE_FAIL = 3;

  @BoundState
  private int mPairState = STATE_IDLE;

  /**
   * Set by pairUnit and cleared on most failure paths. mReceiver uses it to ignore bond changes of
   * other devices, and onResume only replays a stored outcome while it is non-null.
   */
  private BluetoothDevice mSelectedDevice;
  private DeviceListAdapter mListAdapter;
  /**
   * Holds the confirmBond task so onDetach can cancel it with interruption.
   */
  private AsyncTask mGetDataTask;
  /**
   * A set, so add returns false for an action that is already registered.
   */
  private final Set<String> mRegisteredActions = new HashSet<>();

  @InjectView(R.id.scan_again_button) Button mScanAgainButton;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_setup_connect, container, false);
    // Binds mScanAgainButton before onResume, where findDevices and cancelDiscovery change its
    // visibility.
    ButterKnife.inject(this, view);
    initializeView(view);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Finish a pairing that completed or failed while the fragment was not resumed
    if (mSelectedDevice != null) {
      // REQUEST and IDLE fall through to the Bluetooth check, and only IDLE restarts discovery, so
      // a claim or bond in progress is not disturbed by a new scan.
      switch (mPairState) {
        case STATE_CONNECT:
          mPairState = STATE_IDLE;
          Utils.startServices(getActivity());
          mCallbacks.goToScreen(SetupActivity.SETUP_SUCCESS);
          return;
        case STATE_FAIL:
          mSelectedDevice = null;
          mPairState = STATE_IDLE;
          mCallbacks.goToScreen(SetupActivity.SETUP_CONNECT_FAILED);
          return;
      }
    } else {
      // No selected device means nothing is pending, so any leftover state is reset.
      mPairState = STATE_IDLE;
    }

    // Ensure Bluetooth is enabled
    if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
      if (mPairState == STATE_IDLE) {
        findDevices();
      }
    } else {
      // The enable request is asynchronous; discovery starts later in mReceiver when
      // ACTION_STATE_CHANGED reports STATE_ON.
      startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
      registerReceiver(BluetoothAdapter.ACTION_STATE_CHANGED);
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    cancelDiscovery();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    try {
      // A single unregister removes mReceiver for every registered action. It throws
      // IllegalArgumentException when no action was ever registered.
      getActivity().unregisterReceiver(mReceiver);
    } catch (IllegalArgumentException ex) {
      ALog.d("BroadcastReceiver was not previously registered");
    }
  }

  @Override
  public void onDetach() {
    if (mGetDataTask != null) {
      mGetDataTask.cancel(true);
    }
    super.onDetach();
  }

  @BoundState
  public int getPairState() {
    return mPairState;
  }

  private void cancelDiscovery() {
    final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

    // mCallbacks can be null while detached, which is why it is checked here.
    if (mCallbacks != null) {
      mCallbacks.hideProgress();
    }
    // Shown again so the user can restart a scan after discovery ends, pauses or is cancelled.
    mScanAgainButton.setVisibility(View.VISIBLE);
    if (btAdapter.isDiscovering()) {
      // Cancel discovery because it's costly
      btAdapter.cancelDiscovery();
    }
  }

  /**
   * Each action is registered once for mReceiver, since a second registration would deliver its
   * broadcasts twice; onDestroy removes them all at once.
   */
  private void registerReceiver(String action) {
    // Register for broadcasts of the given action
    if (mRegisteredActions.add(action)) {
      getActivity().registerReceiver(mReceiver, new IntentFilter(action));
    }
  }

  private void confirmBond(final BluetoothDevice device) {
    // Bond state is polled off the main thread, and the result is applied in onPostExecute on the
    // main thread.
    mGetDataTask = new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        // Confirm device is bonded
        if (!isCancelled()) {
          // Deadline two seconds out with 500 ms waits, so a device that never reports BOND_BONDED
          // gets roughly four checks before the loop gives up.
          long awaitEndTime = System.currentTimeMillis() + 2000;
          while (device.getBondState() != BluetoothDevice.BOND_BONDED &&
              System.currentTimeMillis() < awaitEndTime) {
            try {
              ALog.d("%s not bonded", device.getAddress());
              Thread.sleep(500);
            } catch (InterruptedException ex) {
              ALog.e("Cannot put thread to sleep", ex, new Object[0]);
            }
          }
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        // Rechecks the final state. When resumed the result is acted on at once; otherwise it is
        // stored for onResume, which still sees mSelectedDevice because it is not cleared here.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
          if (isResumed()) {
            ALog.d("%s not bonded, failing", device.getAddress());
            showConnectionFailureMessage(R.string.restart_phone_bluetooth);
            mPairState = STATE_IDLE;
          } else {
            mPairState = STATE_FAIL;
          }
          OlioApplication application = OlioApplication.getApplication();
          application.reportWatchTracking("PairingFailed", UserManager.getInstance().getEmailForAnalytics(), 0);
        } else {
          if (isResumed()) {
            ALog.d("%s bonded", device.getAddress());
            mCallbacks.goToScreen(SetupActivity.SETUP_SUCCESS);
            mPairState = STATE_IDLE;
          } else {
            mPairState = STATE_CONNECT;
          }
          OlioApplication application = OlioApplication.getApplication();
          application.reportWatchTracking("Paired", UserManager.getInstance().getEmailForAnalytics(), 0);
          // Services are started here only when resumed; otherwise onResume starts them on CONNECT.
          if (isResumed()){
            Utils.startServices(getActivity());
          }

        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public boolean isSkipVisible() {
    return true;
  }

  @Override
  public boolean isSkipConfirmationNeeded() {
    // Discovery is stopped before the skip confirmation appears.
    cancelDiscovery();
    return true;
  }

  @Override
  public int getTitleId() {
    return R.string.connect_title;
  }

  @Override
  public int getPageNumber() {
    return 3;
  }

  @Override
  public void setActivityTitle(@NonNull Activity activity) {
    activity.setTitle(R.string.connect_title);
  }

  /**
   * Scans for Bluetooth devices that are within range and displays them
   * in the list.
   */
  @OnClick(R.id.scan_again_button)
  public void onScanAgain() {
    // Emptied first because findDevices adds the bonded matches again.
    mListAdapter.clear();
    findDevices();
  }

  @SuppressWarnings("unchecked")
  private void initializeView(View view) {

    // Starts empty and is filled by findDevices and by ACTION_FOUND broadcasts.
    mListAdapter = new DeviceListAdapter(getActivity(), new ArrayList<BluetoothDevice>());
    ListView listView = ButterKnife.findById(view, R.id.device_list);
    listView.setAdapter(mListAdapter);
    listView.setOnItemClickListener(new ListView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Attempt to pair with the watch if clicked
        pairUnit(mListAdapter.getItem(position));
      }
    });
  }

  /**
   * Populate the Bluetooth device list
   */
  private void findDevices() {
    // Progress is shown and the scan button hidden until cancelDiscovery reverses both, on
    // discovery finish, pause, skip or a pick.
    mCallbacks.showProgress(false);
    mScanAgainButton.setVisibility(View.GONE);

    // Register for broadcasts when a device is discovered
    registerReceiver(BluetoothDevice.ACTION_FOUND);

    // Register for broadcasts when discovery is finished
    registerReceiver(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

    // Initialize bt adapter
    BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

    // Cancel any discovery in progress already
    if (btAdapter.isDiscovering()) {
      // A running discovery is stopped before startDiscovery begins a fresh one.
      btAdapter.cancelDiscovery();
    }

    // Initially populate the list with previously paired devices
    Set<BluetoothDevice> devices = btAdapter.getBondedDevices();
    for (BluetoothDevice device : devices) {
      if (device.getAddress().startsWith(OLIO_MAC_PREFIX)) {
        // Bonded matches appear immediately, without a signal strength, before discovery reports
        // anything.
        mListAdapter.add(device);
      }
    }

    // Request discover from Bluetooth
    btAdapter.startDiscovery();
  }

  private void pairUnit(BluetoothDevice device) {

    // Mark a pairing request as in progress
    mPairState = STATE_REQUEST;
    // The DISCOVERY_FINISHED broadcast this causes arrives while the state is STATE_REQUEST, so
    // mReceiver ignores it.
    cancelDiscovery();

    // Attempt to pair if the device isn't bonded
    mSelectedDevice = device;
    // The server claim comes first; bonding is only attempted in the claim's success callback.
    claimUnit();
  }

  /**
   * Attempt to claim a unit that has been selected and make it the user's watch,
   * then pair with it.
   */
  private void claimUnit() {
    // Captured now because the callback can run after detach, when getActivity() returns null.
    final Context context = getActivity();
    // The claim is keyed by the selected device's Bluetooth address.
    OlioApi.getInstance().claimUnit(mSelectedDevice.getAddress(), new ApiResultCallback<Unit>() {
      @Override
      public void success(Unit unit) {

        // The success path below needs getActivity(), so it only runs while attached.
        if (isAdded()) {
          // Save the claimed unit
          UserManager.getInstance().updateUnitId(mSelectedDevice.getAddress());
          unit.setUnitId(unit.getId());
          unit.save(getActivity().getContentResolver());
          // If the device is already bonded, bring up the next wizard
          if (mSelectedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            Utils.startServices(context);
            mCallbacks.goToScreen(SetupActivity.SETUP_SUCCESS);
          } else {
            // Otherwise request pairing from Bluetooth
            registerReceiver(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            // false means the bond request could not be started, and the dialog leads to the
            // failure screen.
            if (!mSelectedDevice.createBond()) {
              ALog.d("createBond failed");
              showConnectionFailureMessage(R.string.restart_phone_bluetooth);
            }
          }
        } else {
          ALog.w("Fragment appears to be detached from Activity");
        }
      }

      @Override
      public void failure(RetrofitError error) {
        // A network error offers a retry. OK reruns claimUnit with the same mSelectedDevice, while
        // Cancel or back ends the request through onCancel.
        if (error != null && error.getKind() == RetrofitError.Kind.NETWORK) {
          if (isAdded()) {
            new AlertDialog.Builder(context)
                .setTitle(R.string.connection_error)
                .setMessage(R.string.pairing_network_error)
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel,
                                   new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog,
                                                         int which) {

                                       // cancel rather than dismiss, so the OnCancelListener
                                       // resets the selection and state.
                                       dialog.cancel();
                                     }
                                   })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialog) {
                    // Declining the retry ends the pairing request, as the other failures do
                    mSelectedDevice = null;
                    mPairState = STATE_IDLE;
                  }
                })
                .setPositiveButton(android.R.string.ok,
                                   new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog,
                                                         int which) {

                                       claimUnit();
                                     }
                                   })
                .show();
          } else {
            // Without an activity no dialog can be shown, so it goes straight to the failure
            // screen.
            ALog.w("Fragment appears to be detached from Activity");
            mSelectedDevice = null;
            if (mCallbacks != null) {
              mCallbacks.goToScreen(SetupActivity.SETUP_CONNECT_FAILED);
            }
            mPairState = STATE_IDLE;
          }
        } else if (error != null && error.getResponse() != null) {
          // 401 keeps mSelectedDevice because the registration email puts its address in the body;
          // any other status clears it and shows a server error.
          switch (error.getResponse().getStatus()) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
              mPairState = STATE_IDLE;
              // Prompt the user to complete the registration
              showCompleteRegistrationMessage(R.string.complete_registration_dialog_title,
                                              R.string.complete_registration_dialog_body,
                                              R.string.complete_registration_positive_button,
                                              R.string.complete_registration_negative_button);
              break;
            default:
              mSelectedDevice = null;
              showConnectionFailureMessage(R.string.server_issues_try_again);
              mPairState = STATE_IDLE;
              break;
          }
        } else {
          // Covers a null error and a non-network error with no response.
          mSelectedDevice = null;
          if (mCallbacks != null) {
            mCallbacks.goToScreen(SetupActivity.SETUP_CONNECT_FAILED);
          }
          mPairState = STATE_IDLE;
        }
      }
    });
  }

  private void showConnectionFailureMessage(int messageResId) {

    // The activity builds the dialog and mCallbacks serves the OK button. The dialog is not
    // cancelable, so OK is the only exit and it always goes to the failure screen.
    if (getActivity() != null && mCallbacks != null) {
      new AlertDialog.Builder(getActivity())
          .setTitle(R.string.connection_error)
          .setMessage(messageResId)
          .setCancelable(false)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (mCallbacks != null) {
                mCallbacks.goToScreen(SetupActivity.SETUP_CONNECT_FAILED);
              }
            }
          })
          .show();
    } else {
      ALog.e("Can't show alert. Fragment is not attached. %d", messageResId);
    }
  }

  /**
   * All four arguments are string resource ids.
   */
  private void showCompleteRegistrationMessage(int title, int description, int positiveButton, int negativeButton) {

    if (getActivity() != null) {
      new AlertDialog.Builder(getActivity())
          .setTitle(title)
          .setMessage(description)
          .setCancelable(false)
          .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Declining closes the whole activity, not just this step.
              getActivity().finish();
            }
          })
          .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // The email body's format placeholder is filled with the selected device's address.
              final String email = String.format(getString(R.string.complete_registration_email_body), mSelectedDevice.getAddress());

              Intent emailApp = new Intent(Intent.ACTION_SENDTO);
              // ACTION_SENDTO with a mailto: URI resolves only to email apps.
              emailApp.setData(Uri.parse("mailto:"));
              emailApp.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.complete_registration_email_address)});
              emailApp.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.complete_registration_email_subject));
              emailApp.putExtra(Intent.EXTRA_TEXT, email);

              // startActivity would throw ActivityNotFoundException if no app resolves, so it is
              // skipped in that case.
              if (emailApp.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(emailApp);
              }

              // Cleared whether or not an email app was found.
              mSelectedDevice = null;
            }
          })
          .show();
    } else {
      ALog.e("Can't show alert. Fragment is not attached.");
    }
  }

  /**
   * One receiver serves every registered action and branches on the intent action.
   */
  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (BluetoothDevice.ACTION_FOUND.equals(action)) {
        // Get the BluetoothDevice object from the Intent
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        String typeName;

        // The type name is only used in the log line below.
        switch (device.getType()) {
          case BluetoothDevice.DEVICE_TYPE_LE:
            typeName = "LE";
            break;
          case BluetoothDevice.DEVICE_TYPE_DUAL:
            typeName = "Dual";
            break;
          case BluetoothDevice.DEVICE_TYPE_CLASSIC:
            typeName = "Legacy";
            break;
          default:
            typeName = "Unknown";
        }

        ALog.d("BT %s device: %s (%s)", typeName, device.getAddress(), device.getName());

        // Does this device match our pattern?
        if (device.getAddress().startsWith(OLIO_MAC_PREFIX)) {
          // Short.MIN_VALUE stands in when the broadcast carries no RSSI extra.
          short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);

          // Add the name and address to an array adapter to show in a ListView
          mListAdapter.add(device);
          // The adapter keeps a signal strength per device, in addition to the list entry.
          mListAdapter.setRssiForDevice(device, rssi);
        }
      } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        if (mSelectedDevice == null ||
            !Objects.equals(mSelectedDevice.getAddress(), device.getAddress())) {
          // unrelated bond state change (e.g. phone accessory), ignore
          return;
        }

        // -1 matches no bond constant, so a broadcast without these extras triggers nothing.
        final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
        final int lastBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);

        // BOND_BONDING is not handled; only the final bonded or none states are acted on.
        switch (bondState) {
          case BluetoothDevice.BOND_BONDED:
            confirmBond(device);
            break;
          case BluetoothDevice.BOND_NONE:
            // Falling to BOND_NONE counts as a failure only when it comes from BOND_BONDING; other
            // transitions to none are ignored.
            if (lastBondState == BluetoothDevice.BOND_BONDING) {
              if (isResumed()) {
                mSelectedDevice = null;
                ALog.d("Bond state changed: Bonding to None");
                showConnectionFailureMessage(R.string.restart_phone_bluetooth);
                mPairState = STATE_IDLE;
              } else {
                // Remember the failure so onResume can handle it
                mPairState = STATE_FAIL;
              }
            }
            break;
        }
      } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
        // Defaults to STATE_OFF, so a missing extra does not start a scan.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        if (state == BluetoothAdapter.STATE_ON) {
          // Reached after the enable request from onResume, once the adapter reports it is on.
          findDevices();
        }
      } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) &&
          mPairState != STATE_REQUEST) {
        // Discovery finishing ends the progress display, except during a pairing request, where
        // pairUnit has already cancelled it.
        cancelDiscovery();
      }
    }
  };
}
