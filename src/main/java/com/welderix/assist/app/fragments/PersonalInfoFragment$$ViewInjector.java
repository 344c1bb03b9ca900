/*
 * Binds the fragment's main_view container to mMainView when ButterKnife.inject runs in
 * onCreateView, and sets that field back to null in reset.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.welderix.assist.R;

public class PersonalInfoFragment$$ViewInjector<T extends PersonalInfoFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_view, "field 'mMainView'");
    target.mMainView = finder.castView(view, R.id.main_view, "field 'mMainView'");
  }

  @Override public void reset(T target) {
    target.mMainView = null;
  }
}
