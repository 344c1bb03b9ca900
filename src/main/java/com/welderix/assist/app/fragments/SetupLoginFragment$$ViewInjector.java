/*
 * Binds SetupLoginFragment's email and password inputs from an inflated view and routes taps on
 * the login and forgot-password views to the fragment's onLogin and onForgotPassword. inject must
 * run before the fragment reads those fields; reset only clears the two fields and leaves the
 * click listeners in place.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class SetupLoginFragment$$ViewInjector<T extends com.welderix.assist.app.fragments.SetupLoginFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from source, so
    // the layout must contain every bound id.
    view = finder.findRequiredView(source, R.id.login_email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.login_email, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.login_password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.login_password, "field 'mPassword'");
    view = finder.findRequiredView(source, R.id.login_button, "method 'onLogin'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onLogin();
        }
      });
    view = finder.findRequiredView(source, R.id.forgot_password, "method 'onForgotPassword'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onForgotPassword();
        }
      });
  }

  @Override public void reset(T target) {
    target.mEmail = null;
    target.mPassword = null;
  }
}
