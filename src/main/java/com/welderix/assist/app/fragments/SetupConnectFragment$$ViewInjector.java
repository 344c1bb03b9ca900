/*
 * Binds the fragment's scan-again button. inject looks up the required view, stores it in
 * mScanAgainButton and sends debounced clicks to onScanAgain. reset clears the field again.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class SetupConnectFragment$$ViewInjector<T extends SetupConnectFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and the description string names the bindings
    // in that error.
    view = finder.findRequiredView(source, R.id.scan_again_button, "field 'mScanAgainButton' and method 'onScanAgain'");
    target.mScanAgainButton = finder.castView(view, R.id.scan_again_button, "field 'mScanAgainButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onScanAgain();
        }
      });
  }

  @Override public void reset(T target) {
    target.mScanAgainButton = null;
  }
}
