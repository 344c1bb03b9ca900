/*
 * Binds TransportationFragment's views. inject stores the list found by id as mListView and sends
 * clicks on the done button to onDone through a debouncing listener. reset nulls the list
 * reference so the fragment holds no view after the view is torn down.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class TransportationFragment$$ViewInjector<T extends TransportationFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.done, "method 'onDone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onDone();
      }
    });
  }

  @Override public void reset(T target) {
    target.mListView = null;
  }
}
