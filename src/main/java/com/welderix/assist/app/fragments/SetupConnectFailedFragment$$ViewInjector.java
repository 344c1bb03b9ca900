/*
 * Binds the two check boxes of a SetupConnectFailedFragment and sends taps on try again to
 * onTryAgain. reset nulls the check boxes and leaves the button listener in place.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.welderix.assist.R;

public class SetupConnectFailedFragment$$ViewInjector<T extends SetupConnectFailedFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.watch_on_charger, "field 'mWatchOnCharger'");
    // castView raises an error naming the field if the view under that id is not of the field's
    // type.
    target.mWatchOnCharger = finder.castView(view, R.id.watch_on_charger, "field 'mWatchOnCharger'");
    view = finder.findRequiredView(source, R.id.watch_powered_on, "field 'mWatchPoweredOn'");
    target.mWatchPoweredOn = finder.castView(view, R.id.watch_powered_on, "field 'mWatchPoweredOn'");
    // The try-again button is not stored on the target, only given a listener.
    view = finder.findRequiredView(source, R.id.try_again, "method 'onTryAgain'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTryAgain();
        }
      });
  }

  @Override public void reset(T target) {
    target.mWatchOnCharger = null;
    target.mWatchPoweredOn = null;
  }
}
