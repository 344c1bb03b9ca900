/*
 * Binds SetupSignUpFragment's five input views and its password instruction text from an inflated
 * view, and routes taps on the sign-up button to onSignUp through a listener that ignores repeated
 * rapid taps. Each view is looked up as required and cast to the type of its target field. reset
 * nulls all six fields and leaves the listener attached.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class SetupSignUpFragment$$ViewInjector<T extends com.welderix.assist.app.fragments.SetupSignUpFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is missing, so the sign-up
    // layout must hold all seven bound ids.
    view = finder.findRequiredView(source, R.id.sign_up_first_name, "field 'mFirstName'");
    target.mFirstName = finder.castView(view, R.id.sign_up_first_name, "field 'mFirstName'");
    view = finder.findRequiredView(source, R.id.sign_up_last_name, "field 'mLastName'");
    target.mLastName = finder.castView(view, R.id.sign_up_last_name, "field 'mLastName'");
    view = finder.findRequiredView(source, R.id.sign_up_email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.sign_up_email, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.sign_up_password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.sign_up_password, "field 'mPassword'");
    view = finder.findRequiredView(source, R.id.sign_up_confirm_password, "field 'mConfirmPassword'");
    target.mConfirmPassword = finder.castView(view, R.id.sign_up_confirm_password, "field 'mConfirmPassword'");
    // castView checks that the view matches the field type, which is TextView here rather than
    // SetupInputView.
    view = finder.findRequiredView(source, R.id.password_instruction, "field 'mPasswordInstruction'");
    target.mPasswordInstruction = finder.castView(view, R.id.password_instruction, "field 'mPasswordInstruction'");
    view = finder.findRequiredView(source, R.id.sign_up_button, "method 'onSignUp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSignUp();
        }
      });
  }

  @Override public void reset(T target) {
    target.mFirstName = null;
    target.mLastName = null;
    target.mEmail = null;
    target.mPassword = null;
    target.mConfirmPassword = null;
    target.mPasswordInstruction = null;
  }
}
