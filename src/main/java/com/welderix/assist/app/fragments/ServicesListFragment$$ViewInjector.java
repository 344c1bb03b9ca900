/*
 * Looks up the scroll view and the draggable layout of a ServicesListFragment, casts each to its
 * field type and stores it. reset nulls both fields.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.welderix.assist.R;

public class ServicesListFragment$$ViewInjector<T extends ServicesListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
    // castView raises an error naming the field if the view under that id is not of the field's
    // type.
    target.mScrollView = finder.castView(view, R.id.scroll_view, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.main_view, "field 'mMainView'");
    target.mMainView = finder.castView(view, R.id.main_view, "field 'mMainView'");
  }

  @Override public void reset(T target) {
    target.mScrollView = null;
    target.mMainView = null;
  }
}
