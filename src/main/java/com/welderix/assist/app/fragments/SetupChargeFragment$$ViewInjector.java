/*
 * Wires the proceed and charger buttons of a SetupChargeFragment to onProceed and onCharger. No
 * fields are bound, so reset has nothing to clear.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.welderix.assist.R;

public class SetupChargeFragment$$ViewInjector<T extends SetupChargeFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view is used only to set its click listener and is not stored on the target.
    view = finder.findRequiredView(source, R.id.proceed, "method 'onProceed'");
    // The debouncing listener drops a click that lands right after another, so one double tap does
    // not call onProceed twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onProceed();
        }
      });
    view = finder.findRequiredView(source, R.id.charger, "method 'onCharger'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCharger();
        }
      });
  }

  @Override public void reset(T target) {
  }
}
