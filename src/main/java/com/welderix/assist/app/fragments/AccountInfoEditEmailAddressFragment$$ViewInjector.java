/*
 * Binds the edit-email layout to its fragment. inject looks up the email input and the progress
 * view by id, casting the input, and sends submit-button clicks to onSubmit. findRequiredView
 * throws when an id is missing, and the quoted text names the field in that error. reset nulls
 * both view fields after the view goes away.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;
import com.welderix.assist.app.views.SetupInputView;

public class AccountInfoEditEmailAddressFragment$$ViewInjector<T extends AccountInfoEditEmailAddressFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email_address, "field 'mEmailAddress'");
    target.mEmailAddress = finder.castView(view, R.id.email_address, "field 'mEmailAddress'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressView'");
    target.mProgressView = view;
    view = finder.findRequiredView(source, R.id.submit_button, "method 'onSubmit'");
    // The debouncing listener ignores quick repeat taps, so a double press does not send two
    // update requests.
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
    target.mEmailAddress = null;
    target.mProgressView = null;
  }
}
