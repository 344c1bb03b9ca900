/*
 * Wires taps on the proceed view to SetupSignUpSuccessFragment.onProceed with a listener that
 * drops repeated rapid taps. reset is empty because no fields are bound.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class SetupSignUpSuccessFragment$$ViewInjector<T extends com.welderix.assist.app.fragments.SetupSignUpSuccessFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails with the quoted description if the layout has no proceed view.
    view = finder.findRequiredView(source, R.id.proceed, "method 'onProceed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onProceed();
        }
      });
  }

  @Override public void reset(T target) {
  }
}
