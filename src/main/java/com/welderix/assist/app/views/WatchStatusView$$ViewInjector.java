/*
 * Binds the nine child views of a WatchStatusView by id and routes clicks on the battery progress
 * view to the view's debugClick. inject looks up each required view in source, casts it to the
 * declared field type and assigns it. reset sets every field back to null.
 */
package com.welderix.assist.app.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class WatchStatusView$$ViewInjector<T extends WatchStatusView> implements ButterKnife.Injector<T> {
  /**
   * target is final so the anonymous click listener below can capture it.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.battery_level_progress_holder, "field 'mBatteryLevelProgressContainer'");
    target.mBatteryLevelProgressContainer = finder.castView(view, R.id.battery_level_progress_holder, "field 'mBatteryLevelProgressContainer'");
    // This lookup names both a field and a method, because the same view fills
    // mBatteryLevelProgress and also receives the click listener.
    view = finder.findRequiredView(source, R.id.battery_level_progress, "field 'mBatteryLevelProgress' and method 'debugClick'");
    target.mBatteryLevelProgress = finder.castView(view, R.id.battery_level_progress, "field 'mBatteryLevelProgress'");
    // The listener's doClick receives the clicked view but ignores it and calls debugClick on the
    // target.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.debugClick();
        }
      });
    view = finder.findRequiredView(source, R.id.bluetooth_connection_status_icon, "field 'mBluetoothConnectionStatusIcon'");
    target.mBluetoothConnectionStatusIcon = finder.castView(view, R.id.bluetooth_connection_status_icon, "field 'mBluetoothConnectionStatusIcon'");
    view = finder.findRequiredView(source, R.id.dnd_status_icon, "field 'mDNDStatusIcon'");
    target.mDNDStatusIcon = finder.castView(view, R.id.dnd_status_icon, "field 'mDNDStatusIcon'");
    view = finder.findRequiredView(source, R.id.battery_charging_icon, "field 'mBatteryChargingIcon'");
    target.mBatteryChargingIcon = finder.castView(view, R.id.battery_charging_icon, "field 'mBatteryChargingIcon'");
    view = finder.findRequiredView(source, R.id.watch_model_text, "field 'mWatchModelText'");
    target.mWatchModelText = finder.castView(view, R.id.watch_model_text, "field 'mWatchModelText'");
    view = finder.findRequiredView(source, R.id.battery_level_text, "field 'mBatteryLevelText'");
    target.mBatteryLevelText = finder.castView(view, R.id.battery_level_text, "field 'mBatteryLevelText'");
    view = finder.findRequiredView(source, R.id.watch_name_text, "field 'mWatchNameText'");
    target.mWatchNameText = finder.castView(view, R.id.watch_name_text, "field 'mWatchNameText'");
    view = finder.findRequiredView(source, R.id.watch_image, "field 'mWatchImage'");
    target.mWatchImage = finder.castView(view, R.id.watch_image, "field 'mWatchImage'");
  }

  /**
   * Only the fields are cleared here; the click listener set in inject stays on the view.
   */
  @Override public void reset(T target) {
    target.mBatteryLevelProgressContainer = null;
    target.mBatteryLevelProgress = null;
    target.mBluetoothConnectionStatusIcon = null;
    target.mDNDStatusIcon = null;
    target.mBatteryChargingIcon = null;
    target.mWatchModelText = null;
    target.mBatteryLevelText = null;
    target.mWatchNameText = null;
    target.mWatchImage = null;
  }
}
