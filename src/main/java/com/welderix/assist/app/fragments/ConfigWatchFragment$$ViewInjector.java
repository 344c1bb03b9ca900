/*
 * Binds the views of a config-watch fragment's layout to its fields and attaches click handlers,
 * all by resource id. inject looks up each id in the source, casts it to the field's declared type
 * where that type is narrower than View, and stores it on the target. It wraps each handler call
 * in a DebouncingOnClickListener, which drops rapid repeat taps. reset nulls every view field
 * inject set, but leaves the listeners attached to the views.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class ConfigWatchFragment$$ViewInjector<T extends com.welderix.assist.app.fragments.ConfigWatchFragment> implements ButterKnife.Injector<T> {
  /**
   * Must run after the layout holding all these ids has been inflated into source.
   * findRequiredView fails immediately if any id is absent, so a layout without one of them cannot
   * be bound at all.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of calls looks up the id and then casts to the field type. A layout element of the
    // wrong class fails here with the field name in the message.
    view = finder.findRequiredView(source, R.id.watch_status, "field 'mWatchStatus'");
    target.mWatchStatus = finder.castView(view, R.id.watch_status, "field 'mWatchStatus'");
    view = finder.findRequiredView(source, R.id.time_mode_selector, "field 'mTimeModeSelector'");
    target.mTimeModeSelector = finder.castView(view, R.id.time_mode_selector, "field 'mTimeModeSelector'");
    view = finder.findRequiredView(source, R.id.time_mode_analog, "field 'mTimeModeAnalog'");
    target.mTimeModeAnalog = finder.castView(view, R.id.time_mode_analog, "field 'mTimeModeAnalog'");
    view = finder.findRequiredView(source, R.id.time_mode_digital, "field 'mTimeModeDigital'");
    target.mTimeModeDigital = finder.castView(view, R.id.time_mode_digital, "field 'mTimeModeDigital'");
    view = finder.findRequiredView(source, R.id.complications_edit, "field 'mComplicationsEditButton'");
    target.mComplicationsEditButton = finder.castView(view, R.id.complications_edit, "field 'mComplicationsEditButton'");
    view = finder.findRequiredView(source, R.id.complication_list, "field 'mComplicationList'");
    target.mComplicationList = finder.castView(view, R.id.complication_list, "field 'mComplicationList'");
    view = finder.findRequiredView(source, R.id.time_zones_edit, "field 'mTimeZonesEditButton'");
    target.mTimeZonesEditButton = finder.castView(view, R.id.time_zones_edit, "field 'mTimeZonesEditButton'");
    view = finder.findRequiredView(source, R.id.time_zone_list, "field 'mTimeZoneList'");
    target.mTimeZoneList = finder.castView(view, R.id.time_zone_list, "field 'mTimeZoneList'");
    view = finder.findRequiredView(source, R.id.time_zones_warning, "field 'mTimeZonesWarningView'");
    // Fields declared as plain View need no cast, so the found view is assigned directly.
    target.mTimeZonesWarningView = view;
    view = finder.findRequiredView(source, R.id.unpair_confirmation, "field 'mUnpairConfirmationView'");
    target.mUnpairConfirmationView = view;
    // One view serves both as a field and as a click target, so it is stored first and then given
    // its listener.
    view = finder.findRequiredView(source, R.id.unpair_device, "field 'mUnpairDeviceButton' and method 'onUnpairDevice'");
    target.mUnpairDeviceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onUnpairDevice();
      }
    });
    view = finder.findRequiredView(source, R.id.offset_label, "field 'mAdjustTimeStatus'");
    target.mAdjustTimeStatus = finder.castView(view, R.id.offset_label, "field 'mAdjustTimeStatus'");
    view = finder.findRequiredView(source, R.id.offset_minutes, "field 'mOffsetMinutes'");
    target.mOffsetMinutes = finder.castView(view, R.id.offset_minutes, "field 'mOffsetMinutes'");
    view = finder.findRequiredView(source, R.id.retail_mode_confirmation, "field 'mRetailModeConfirmationView'");
    target.mRetailModeConfirmationView = view;
    view = finder.findRequiredView(source, R.id.retail_mode_applied, "field 'mRetailModeAppliedView'");
    target.mRetailModeAppliedView = view;
    // Views bound only for a click handler keep no field, so reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.time_zone_button, "method 'onAddTimezoneClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddTimezoneClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.watch_name_text, "method 'onChangeNameClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChangeNameClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.confirm_unpair, "method 'onConfirmUnpair'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onConfirmUnpair();
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_unpair, "method 'onCancelUnpair'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelUnpair();
      }
    });
    view = finder.findRequiredView(source, R.id.confirm_retail_mode, "method 'onConfirmRetailMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onConfirmRetailMode();
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_retail_mode, "method 'onCancelRetailMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelRetailMode();
      }
    });
    view = finder.findRequiredView(source, R.id.retail_mode_complete, "method 'onCompleteRetailMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCompleteRetailMode();
      }
    });
    view = finder.findRequiredView(source, R.id.ok_thanks, "method 'onTimeZonesWarningDismiss'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTimeZonesWarningDismiss();
      }
    });
  }

  /**
   * Only fields are cleared; the click listeners added in inject stay on the views and still
   * reference target.
   */
  @Override public void reset(T target) {
    target.mWatchStatus = null;
    target.mTimeModeSelector = null;
    target.mTimeModeAnalog = null;
    target.mTimeModeDigital = null;
    target.mComplicationsEditButton = null;
    target.mComplicationList = null;
    target.mTimeZonesEditButton = null;
    target.mTimeZoneList = null;
    target.mTimeZonesWarningView = null;
    target.mUnpairConfirmationView = null;
    target.mUnpairDeviceButton = null;
    target.mAdjustTimeStatus = null;
    target.mOffsetMinutes = null;
    target.mRetailModeConfirmationView = null;
    target.mRetailModeAppliedView = null;
  }
}
