/*
 * Binds the confirm-password layout to its fragment. inject looks up the password input and the
 * progress view by id, casting the input to its field type, and routes submit-button clicks to
 * onSubmit. findRequiredView throws if an id is absent, and the quoted text names the field in
 * that error. reset clears both view fields so the fragment keeps no stale views.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;
import com.welderix.assist.app.views.SetupInputView;

public class AccountInfoConfirmPasswordFragment$$ViewInjector<T extends AccountInfoConfirmPasswordFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.password, "field 'mPassword'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressView'");
    target.mProgressView = view;
    view = finder.findRequiredView(source, R.id.submit_button, "method 'onSubmit'");
    // The debouncing listener drops rapid repeat taps, so one press triggers only one submit.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSubmit();
        }
      });
  }

  @Override public void reset(T target) {
    target.mPassword = null;
    target.mProgressView = null;
  }
}
