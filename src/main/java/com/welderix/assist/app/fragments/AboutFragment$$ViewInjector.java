/*
 * Binds the thirteen view fields of an AboutFragment to views looked up by id in a given source,
 * and attaches a click handler to the legal button that calls the fragment's onLegalClick. inject
 * must run after the fragment's layout exists, since every lookup is required, and reset undoes
 * the field binding by nulling each field.
 */
package com.welderix.assist.app.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;
import com.welderix.assist.app.views.BatteryLevelView;

/**
 * The type parameter lets this injector serve AboutFragment subclasses too, since it only touches
 * fields and a method declared on AboutFragment.
 */
public class AboutFragment$$ViewInjector<T extends AboutFragment> implements ButterKnife.Injector<T> {
  /**
   * Each pair of calls first finds a view by id, failing with the quoted field name if the id is
   * absent from the source. It then casts the view to the field's declared type, so a layout view
   * of another class also fails here rather than later.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_version, "field 'mAppVersion'");
    target.mAppVersion = finder.castView(view, R.id.app_version, "field 'mAppVersion'");
    view = finder.findRequiredView(source, R.id.software_version, "field 'mSoftwareVersion'");
    target.mSoftwareVersion = finder.castView(view, R.id.software_version, "field 'mSoftwareVersion'");
    view = finder.findRequiredView(source, R.id.serial_number, "field 'mSerialNumber'");
    target.mSerialNumber = finder.castView(view, R.id.serial_number, "field 'mSerialNumber'");
    view = finder.findRequiredView(source, R.id.transfer_icon, "field 'mTransferIcon'");
    target.mTransferIcon = finder.castView(view, R.id.transfer_icon, "field 'mTransferIcon'");
    view = finder.findRequiredView(source, R.id.transfer_progress, "field 'mTransferProgress'");
    target.mTransferProgress = finder.castView(view, R.id.transfer_progress, "field 'mTransferProgress'");
    view = finder.findRequiredView(source, R.id.transfer_status, "field 'mTransferStatus'");
    target.mTransferStatus = finder.castView(view, R.id.transfer_status, "field 'mTransferStatus'");
    view = finder.findRequiredView(source, R.id.transfer_instructions, "field 'mTransferInstructions'");
    target.mTransferInstructions = finder.castView(view, R.id.transfer_instructions, "field 'mTransferInstructions'");
    view = finder.findRequiredView(source, R.id.battery_level_progress_holder, "field 'mBatteryLevelProgressContainer'");
    target.mBatteryLevelProgressContainer = finder.castView(view, R.id.battery_level_progress_holder, "field 'mBatteryLevelProgressContainer'");
    view = finder.findRequiredView(source, R.id.battery_status, "field 'mBatteryStatus'");
    target.mBatteryStatus = finder.castView(view, R.id.battery_status, "field 'mBatteryStatus'");
    view = finder.findRequiredView(source, R.id.battery_charging_icon, "field 'mBatteryChargingIcon'");
    target.mBatteryChargingIcon = finder.castView(view, R.id.battery_charging_icon, "field 'mBatteryChargingIcon'");
    view = finder.findRequiredView(source, R.id.battery_level_text, "field 'mBatteryLevelText'");
    target.mBatteryLevelText = finder.castView(view, R.id.battery_level_text, "field 'mBatteryLevelText'");
    view = finder.findRequiredView(source, R.id.battery_level_progress, "field 'mBatteryLevelProgress'");
    target.mBatteryLevelProgress = finder.castView(view, R.id.battery_level_progress, "field 'mBatteryLevelProgress'");
    view = finder.findRequiredView(source, R.id.bluetooth_connection_status_icon, "field 'mBluetoothConnectionStatusIcon'");
    target.mBluetoothConnectionStatusIcon = finder.castView(view, R.id.bluetooth_connection_status_icon, "field 'mBluetoothConnectionStatusIcon'");
    // The legal button gets no field and is looked up only to receive the listener. The
    // description names the method, so a missing button reports which handler could not be bound.
    view = finder.findRequiredView(source, R.id.legal_button, "method 'onLegalClick'");
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap calls
    // onLegalClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onLegalClick();
      }
    });
  }

  /**
   * Clears every field that inject set, so the fragment does not keep views after they are
   * released. The click listener stays attached to the legal button view.
   */
  @Override public void reset(T target) {
    target.mAppVersion = null;
    target.mSoftwareVersion = null;
    target.mSerialNumber = null;
    target.mTransferIcon = null;
    target.mTransferProgress = null;
    target.mTransferStatus = null;
    target.mTransferInstructions = null;
    target.mBatteryLevelProgressContainer = null;
    target.mBatteryStatus = null;
    target.mBatteryChargingIcon = null;
    target.mBatteryLevelText = null;
    target.mBatteryLevelProgress = null;
    target.mBluetoothConnectionStatusIcon = null;
  }
}
