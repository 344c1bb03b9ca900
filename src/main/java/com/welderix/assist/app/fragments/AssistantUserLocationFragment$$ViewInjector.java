/*
 * Binds the views of the location fragment once its layout exists. inject looks up each required
 * view by id and casts it into the matching field of the target. It also sends clicks on the clear
 * button to onClearInput through a debouncing listener. reset nulls the same three fields so the
 * target no longer holds the views.
 */
package com.welderix.assist.app.fragments;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class AssistantUserLocationFragment$$ViewInjector<T extends com.welderix.assist.app.fragments.AssistantUserLocationFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.location_autocomplete, "field 'mLocationAutoComplete'");
    target.mLocationAutoComplete = finder.castView(view, R.id.location_autocomplete, "field 'mLocationAutoComplete'");
    // The description names both the field and the method, so the error raised when this view is
    // missing points at both bindings.
    view = finder.findRequiredView(source, R.id.clear_input, "field 'mClearInput' and method 'onClearInput'");
    target.mClearInput = finder.castView(view, R.id.clear_input, "field 'mClearInput'");
    // The listener goes on the found view, which is the same object just cast into mClearInput.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClearInput();
        }
      });
  }

  @Override public void reset(T target) {
    target.mTitleView = null;
    target.mLocationAutoComplete = null;
    target.mClearInput = null;
  }
}
