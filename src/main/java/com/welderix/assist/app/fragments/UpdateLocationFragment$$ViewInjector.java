/*
 * Binds the title, location search box and clear button of an UpdateLocationFragment's layout to
 * its fields by view id, and makes taps on the clear button call onClearInput; reset nulls those
 * three fields.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class UpdateLocationFragment$$ViewInjector<T extends UpdateLocationFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.location_autocomplete, "field 'mAutoCompleteTextView'");
    target.mAutoCompleteTextView = finder.castView(view, R.id.location_autocomplete, "field 'mAutoCompleteTextView'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    // The one lookup of the clear button both fills its field and receives the click listener.
    view = finder.findRequiredView(source, R.id.clear_input, "field 'mClearInput' and method 'onClearInput'");
    target.mClearInput = finder.castView(view, R.id.clear_input, "field 'mClearInput'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClearInput();
      }
    });
  }

  @Override public void reset(T target) {
    target.mAutoCompleteTextView = null;
    target.mTitleView = null;
    target.mClearInput = null;
  }
}
