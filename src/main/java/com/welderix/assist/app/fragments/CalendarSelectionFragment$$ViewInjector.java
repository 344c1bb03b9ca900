/*
 * Binds CalendarSelectionFragment's views through ButterKnife: inject finds the calendar list and
 * the done button in the source, stores the list in mListView and routes debounced done clicks to
 * onDone, and reset clears the stored list.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class CalendarSelectionFragment$$ViewInjector<T extends CalendarSelectionFragment> implements ButterKnife.Injector<T> {

    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.calendar_list, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.calendar_list, "field 'mListView'");
        // The done button only gets a listener and is not stored on the target, so reset has
        // nothing to clear for it.
        view = finder.findRequiredView(source, R.id.done, "method 'onDone'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                public void doClick(View view) {
                    target.onDone();
                }
            });
    }

    public void reset(T target) {
        target.mListView = null;
    }

}
