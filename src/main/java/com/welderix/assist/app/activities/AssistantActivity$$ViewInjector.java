/*
 * Binds the assistant screen's layout views into fields of an AssistantActivity and wires seven of
 * its buttons to the activity's click handlers. inject looks up each id through the Finder, using
 * whatever source it is given, stores seven views and attaches listeners to seven more. reset
 * clears the stored fields again. inject has to run after the activity's content view is set,
 * because every lookup is required.
 */
package com.welderix.assist.app.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.welderix.assist.R;
import com.welderix.assist.app.views.PageIndicatorView;

/**
 * The bound T extends AssistantActivity lets this class assign the activity's fields directly, so
 * those fields have to be visible to code in the same package.
 */
public class AssistantActivity$$ViewInjector<T extends AssistantActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the source, so
    // a renamed or removed layout id shows up at inject time instead of as a null field later.
    view = finder.findRequiredView(source, R.id.main, "field 'mMainView'");
    target.mMainView = view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = view;
    view = finder.findRequiredView(source, R.id.page_indicator, "field 'mPageIndicatorView'");
    // Only this field goes through castView, because it is declared as PageIndicatorView while the
    // other six stored fields are plain View.
    target.mPageIndicatorView = finder.castView(view, R.id.page_indicator, "field 'mPageIndicatorView'");
    view = finder.findRequiredView(source, R.id.skip_confirmation, "field 'mSkipConfirmationView'");
    target.mSkipConfirmationView = view;
    view = finder.findRequiredView(source, R.id.vip_explanation, "field 'mVIPExplanationView'");
    target.mVIPExplanationView = view;
    view = finder.findRequiredView(source, R.id.sleep_warning, "field 'mSleepWarning'");
    target.mSleepWarning = view;
    view = finder.findRequiredView(source, R.id.contact_location_warning, "field 'mContactLocationWarning'");
    target.mContactLocationWarning = view;
    // From here on the looked-up views are not stored, only given a listener; each
    // DebouncingOnClickListener forwards to one no-argument handler on the target and suppresses
    // rapid repeat taps.
    view = finder.findRequiredView(source, R.id.vip_proceed, "method 'onVIPProceed'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onVIPProceed();
        }
      });
    view = finder.findRequiredView(source, R.id.sleep_confirm, "method 'onSleepConfirm'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSleepConfirm();
        }
      });
    view = finder.findRequiredView(source, R.id.sleep_cancel, "method 'onSleepCancel'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSleepCancel();
        }
      });
    view = finder.findRequiredView(source, R.id.confirm_skip, "method 'onConfirmSkip'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onConfirmSkip();
        }
      });
    view = finder.findRequiredView(source, R.id.cancel_skip, "method 'onCancelSkip'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCancelSkip();
        }
      });
    view = finder.findRequiredView(source, R.id.contact_location_search_again, "method 'onContactLocationSearchAgain'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onContactLocationSearchAgain();
        }
      });
    view = finder.findRequiredView(source, R.id.contact_location_skip, "method 'onContactLocationSkip'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onContactLocationSkip();
        }
      });
  }

  /**
   * Clears only the seven stored view fields; the click listeners attached in inject are not
   * removed here.
   */
  @Override public void reset(T target) {
    target.mMainView = null;
    target.mProgress = null;
    target.mPageIndicatorView = null;
    target.mSkipConfirmationView = null;
    target.mVIPExplanationView = null;
    target.mSleepWarning = null;
    target.mContactLocationWarning = null;
  }
}
