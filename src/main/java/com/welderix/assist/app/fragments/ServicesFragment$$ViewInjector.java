/*
 * Binds the three tab views of a ServicesFragment from its inflated layout and sends a click on
 * any of them to onTab. reset sets the same three fields back to null.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.welderix.assist.R;

public class ServicesFragment$$ViewInjector<T extends ServicesFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView raises an error if the id is absent from the layout, and the quoted text
    // names the binding in that error.
    view = finder.findRequiredView(source, R.id.earlier, "field 'mEarlierTab' and method 'onTab'");
    target.mEarlierTab = view;
    // All three listeners call the same onTab, which tells the tabs apart by view id. The
    // debouncing listener drops a click that arrives right after another.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTab(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.now, "field 'mNowTab' and method 'onTab'");
    target.mNowTab = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTab(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.later, "field 'mLaterTab' and method 'onTab'");
    target.mLaterTab = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTab(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.mEarlierTab = null;
    target.mNowTab = null;
    target.mLaterTab = null;
  }
}
