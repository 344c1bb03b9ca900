/*
 * Wires SetupWelcomeFragment's two buttons. inject finds the sign-up and login views by id and
 * gives each a debouncing click listener that calls onSignUp or onLogin on the target. reset is
 * empty because no view fields are stored.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class SetupWelcomeFragment$$ViewInjector<T extends SetupWelcomeFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sign_up, "method 'onSignUp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSignUp();
      }
    });
    view = finder.findRequiredView(source, R.id.login, "method 'onLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onLogin();
      }
    });
  }

  @Override public void reset(T target) {
  }
}
