/*
 * Binds UpdateActivityDaysFragment's views. inject stores the day list and the heading text view
 * found by id, and sends clicks on the set button to onSet through a debouncing listener. reset
 * nulls both view references so the fragment does not keep them past its view.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class UpdateActivityDaysFragment$$ViewInjector<T extends UpdateActivityDaysFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    // Only the set button gets a click binding; the list's item clicks are wired by the fragment
    // itself.
    view = finder.findRequiredView(source, R.id.set, "method 'onSet'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSet();
      }
    });
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.mTitleView = null;
  }
}
