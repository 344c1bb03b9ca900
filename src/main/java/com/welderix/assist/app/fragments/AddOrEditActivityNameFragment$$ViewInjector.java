/*
 * Binds the name input of AddOrEditActivityNameFragment and sends clicks on the proceed view to
 * onProceed through a debouncing listener. reset clears only the input field.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;
import com.welderix.assist.app.views.SetupInputView;

public class AddOrEditActivityNameFragment$$ViewInjector<T extends AddOrEditActivityNameFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.time_name, "field 'mTimeNameView'");
    target.mTimeNameView = finder.<SetupInputView>castView(view, R.id.time_name, "field 'mTimeNameView'");
    // proceed is bound only as a click target, so reset has no field to clear for it.
    view = finder.findRequiredView(source, R.id.proceed, "method 'onProceed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onProceed();
      }
    });
  }

  @Override public void reset(T target) {
    target.mTimeNameView = null;
  }
}
