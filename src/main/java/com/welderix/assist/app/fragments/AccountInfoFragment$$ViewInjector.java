/*
 * Binds the account screen's views and click handlers onto an AccountInfoFragment when
 * ButterKnife.inject runs on its inflated layout. inject looks up each id in source, stores four
 * of the views into the target's fields and wires five views to the target's handler methods.
 * reset clears only those four fields and leaves the listeners on the views.
 */
package com.welderix.assist.app.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class AccountInfoFragment$$ViewInjector<T extends AccountInfoFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView is given a text naming the field or method that needs this id, and that
    // text is what identifies the binding when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.email_address, "field 'mEmailAddress'");
    target.mEmailAddress = finder.<TextView>castView(view, R.id.email_address, "field 'mEmailAddress'");
    view = finder.findRequiredView(source, R.id.confirm_log_out, "field 'mConfirmLogOutView'");
    target.mConfirmLogOutView = view;
    view = finder.findRequiredView(source, R.id.log_out_button, "field 'mLogOutButton' and method 'onLogOut'");
    target.mLogOutButton = finder.<Button>castView(view, R.id.log_out_button, "field 'mLogOutButton'");
    // The log-out view is both a stored field and a click target. DebouncingOnClickListener drops
    // a second click that arrives before the first has been handled, so a quick double tap reaches
    // onLogOut once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLogOut();
      }
    });
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressView'");
    target.mProgressView = view;
    // This id and the three after it are bound only as click targets, so no field is stored and
    // reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.edit_email_address, "method 'onEditEmailAddress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEditEmailAddress();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_password, "method 'onEditPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEditPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.confirm_log_out_button, "method 'onConfirmLogOut'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onConfirmLogOut();
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_button, "method 'onCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  /**
   * Only the field references are dropped; the views and their listeners are left as they are.
   */
  @Override public void reset(T target) {
    target.mEmailAddress = null;
    target.mConfirmLogOutView = null;
    target.mLogOutButton = null;
    target.mProgressView = null;
  }
}
