/*
 * Binds the fragment's list, filter box, progress view and clear button to its fields by resource
 * id, with the finder failing if a required view is absent, and routes clear-button clicks to
 * onClearInput; reset nulls the same four fields so the target holds no views after teardown.
 */
package com.welderix.assist.app.fragments;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class AssistantContactLocationFragment$$ViewInjector<T extends AssistantContactLocationFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.contact_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.filter, "field 'mFilter'");
    target.mFilter = finder.castView(view, R.id.filter, "field 'mFilter'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressView'");
    target.mProgressView = view;
    view = finder.findRequiredView(source, R.id.clear_input, "field 'mClearInput' and method 'onClearInput'");
    target.mClearInput = finder.castView(view, R.id.clear_input, "field 'mClearInput'");
    // The debouncing listener collapses rapid repeat taps into a single onClearInput call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClearInput();
        }
      });
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.mFilter = null;
    target.mProgressView = null;
    target.mClearInput = null;
  }
}
