/*
 * Binds the calendar selection fragment's list and proceed button from the source through the
 * finder, and routes proceed clicks to the fragment's onProceed. inject must run before the
 * fragment touches either field. reset nulls both fields so the fragment holds no views once its
 * layout is gone.
 */
package com.welderix.assist.app.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class AssistantCalendarSelectionFragment$$ViewInjector<T extends AssistantCalendarSelectionFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.calendar_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.calendar_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.proceed, "field 'mProceedButton' and method 'onProceed'");
    target.mProceedButton = finder.castView(view, R.id.proceed, "field 'mProceedButton'");
    // The debouncing listener ignores a repeat click that arrives before the first one is handled,
    // so a double tap does not run onProceed twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onProceed();
        }
      });
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.mProceedButton = null;
  }
}
