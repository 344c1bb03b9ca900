/*
 * Binds the debug screen's views and clicks to a DebugFragment when ButterKnife.inject is called
 * on it. inject first looks up six required views by id, casts each one to its field's type and
 * stores it on the target. It then attaches a DebouncingOnClickListener to each action button.
 * Each listener's doClick forwards to one no-argument fragment method, except the reboot button,
 * which passes the clicked view along. A single local view variable is reused for every lookup.
 * reset clears only the six field references; the listeners already set on the views stay in
 * place.
 */
package com.welderix.assist.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

/**
 * Writes fields and calls methods directly on target, so each of them must be visible from this
 * package-level class; making one private in the fragment would stop this class from compiling.
 */
public class DebugFragment$$ViewInjector<T extends DebugFragment> implements ButterKnife.Injector<T> {
  /**
   * source is the view tree to search, which is the inflated root the fragment passes to
   * ButterKnife.inject; finder decides how ids are looked up in it.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the quoted field, when the id is absent from the layout. A
    // layout missing any of these ids makes injection fail at view creation instead of leaving a
    // null field behind.
    view = finder.findRequiredView(source, R.id.skus_spinner, "field 'mSkuSpinner'");
    // castView converts to the declared field type, Spinner here; a view of another class under
    // this id fails at this point with the same field description.
    target.mSkuSpinner = finder.castView(view, R.id.skus_spinner, "field 'mSkuSpinner'");
    view = finder.findRequiredView(source, R.id.tables_dropdown, "field 'mDatabaseTablesSpinner'");
    target.mDatabaseTablesSpinner = finder.castView(view, R.id.tables_dropdown, "field 'mDatabaseTablesSpinner'");
    view = finder.findRequiredView(source, R.id.delete_file_edit_text, "field 'mDeleteFileEditText'");
    target.mDeleteFileEditText = finder.castView(view, R.id.delete_file_edit_text, "field 'mDeleteFileEditText'");
    view = finder.findRequiredView(source, R.id.reboot_after_delete_checkbox, "field 'mRebootAfterDeleteCheckBox'");
    target.mRebootAfterDeleteCheckBox = finder.castView(view, R.id.reboot_after_delete_checkbox, "field 'mRebootAfterDeleteCheckBox'");
    view = finder.findRequiredView(source, R.id.sbn_count, "field 'mSbnCount'");
    target.mSbnCount = finder.castView(view, R.id.sbn_count, "field 'mSbnCount'");
    view = finder.findRequiredView(source, R.id.time_count, "field 'mTimeCount'");
    target.mTimeCount = finder.castView(view, R.id.time_count, "field 'mTimeCount'");
    // From here on each button gets its own listener. The description names the handler method, so
    // a missing button id reports which method could not be bound.
    view = finder.findRequiredView(source, R.id.button_notification_access, "method 'requestNotificationListenerServicePermissions'");
    // DebouncingOnClickListener drops further clicks until the first one has been handled, so a
    // fast double tap reaches the fragment method once rather than twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.requestNotificationListenerServicePermissions();
        }
      });
    // Each accepted click runs the fragment's whole factory-reset sequence, including the unpair
    // it schedules for later.
    view = finder.findRequiredView(source, R.id.button_factory_reset, "method 'factoryReset'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.factoryReset();
        }
      });
    // The on and off buttons call two separate fragment methods, which both delegate to one shared
    // helper with opposite flags.
    view = finder.findRequiredView(source, R.id.button_retail_mode_on, "method 'retail_mode_on'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.retail_mode_on();
        }
      });
    view = finder.findRequiredView(source, R.id.button_retail_mode_off, "method 'retail_mode_off'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.retail_mode_off();
        }
      });
    view = finder.findRequiredView(source, R.id.button_urgent_left, "method 'urgentActionLeft'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.urgentActionLeft();
        }
      });
    view = finder.findRequiredView(source, R.id.button_urgent_right, "method 'urgentActionRight'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.urgentActionRight();
        }
      });
    view = finder.findRequiredView(source, R.id.button_im_home, "method 'imHomeAction'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.imHomeAction();
        }
      });
    view = finder.findRequiredView(source, R.id.button_im_leaving, "method 'imLeavingAction'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.imLeavingAction();
        }
      });
    view = finder.findRequiredView(source, R.id.button_new_calendar_event, "method 'newCalendarEvent'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.newCalendarEvent();
        }
      });
    view = finder.findRequiredView(source, R.id.button_update_look, "method 'updateLook'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.updateLook();
        }
      });
    view = finder.findRequiredView(source, R.id.button_send_updates, "method 'sendUpdates'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendUpdates();
        }
      });
    // sendMultipleSBNs reads its count from mSbnCount. All field assignments above run before any
    // listener exists, so the field is always set by the time a click can arrive.
    view = finder.findRequiredView(source, R.id.button_send_multiple_sbns, "method 'sendMultipleSBNs'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendMultipleSBNs();
        }
      });
    view = finder.findRequiredView(source, R.id.button_send_small_sbn, "method 'sendSBN'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendSBN();
        }
      });
    // updateTime likewise reads its repeat count from the injected mTimeCount field.
    view = finder.findRequiredView(source, R.id.button_update_time, "method 'updateTime'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.updateTime();
        }
      });
    view = finder.findRequiredView(source, R.id.button_custom_time, "method 'updateCustomTime'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.updateCustomTime();
        }
      });
    view = finder.findRequiredView(source, R.id.button_update_weather, "method 'updateWeather'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.updateWeather();
        }
      });
    view = finder.findRequiredView(source, R.id.button_update_calendar_complication, "method 'updateCalendarComplication'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.updateCalendarComplication();
        }
      });
    view = finder.findRequiredView(source, R.id.button_use_sample_data, "method 'useSampleData'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.useSampleData();
        }
      });
    view = finder.findRequiredView(source, R.id.button_sync_sbn, "method 'syncSbn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.syncSbn();
        }
      });
    view = finder.findRequiredView(source, R.id.button_connect, "method 'connectAction'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.connectAction();
        }
      });
    // The five context buttons that follow each advance a separate index kept in the fragment.
    view = finder.findRequiredView(source, R.id.button_location_context, "method 'toggleLocationAssistantContext'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.toggleLocationAssistantContext();
        }
      });
    view = finder.findRequiredView(source, R.id.button_time_context, "method 'toggleTimeAssistantContext'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.toggleTimeAssistantContext();
        }
      });
    view = finder.findRequiredView(source, R.id.button_weather_context, "method 'toggleWeatherAssistantContext'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.toggleWeatherAssistantContext();
        }
      });
    view = finder.findRequiredView(source, R.id.button_calendar_context, "method 'toggleCalendarAssistantContext'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.toggleCalendarAssistantContext();
        }
      });
    view = finder.findRequiredView(source, R.id.button_activity_context, "method 'togglePhysicalActivityContext'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.togglePhysicalActivityContext();
        }
      });
    view = finder.findRequiredView(source, R.id.button_add_location, "method 'addNewLocation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.addNewLocation();
        }
      });
    view = finder.findRequiredView(source, R.id.button_get_firmware_update, "method 'getFirmwareUpdate'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.getFirmwareUpdate();
        }
      });
    // The claim handler reads mSkuSpinner later, inside an asynchronous success callback, so the
    // field must still be set when that callback runs.
    view = finder.findRequiredView(source, R.id.claim_unit_button, "method 'claimUnitButtonTapped'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.claimUnitButtonTapped();
        }
      });
    view = finder.findRequiredView(source, R.id.remote_action_clear_database_button, "method 'sendClearDatabaseAction'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendClearDatabaseAction();
        }
      });
    view = finder.findRequiredView(source, R.id.remote_action_delete_database_button, "method 'sendDeleteDatabaseAction'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendDeleteDatabaseAction();
        }
      });
    view = finder.findRequiredView(source, R.id.remote_action_reboot_watch_button, "method 'sendRebootWatchAction'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // This is the only handler that forwards the clicked view p0, because
          // sendRebootWatchAction declares a View parameter.
          target.sendRebootWatchAction(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.remote_action_send_batch, "method 'sendRemoteActionBatch'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendRemoteActionBatch();
        }
      });
    // sendDeleteFileAction reads mDeleteFileEditText and mRebootAfterDeleteCheckBox, both bound at
    // the top of inject.
    view = finder.findRequiredView(source, R.id.delete_file_button, "method 'sendDeleteFileAction'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendDeleteFileAction();
        }
      });
    // This is the last binding. The handler reads category checkboxes that the fragment looks up
    // itself rather than through this injector.
    view = finder.findRequiredView(source, R.id.ignore_categories_button, "method 'updateCategoriesToIgnore'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.updateCategoriesToIgnore();
        }
      });
  }

  /**
   * Nulls the six injected fields so the fragment stops holding those views. It neither detaches
   * click listeners nor touches the views, and handlers that read these fields need inject to have
   * run again.
   */
  @Override public void reset(T target) {
    target.mSkuSpinner = null;
    target.mDatabaseTablesSpinner = null;
    target.mDeleteFileEditText = null;
    target.mRebootAfterDeleteCheckBox = null;
    target.mSbnCount = null;
    target.mTimeCount = null;
  }
}
