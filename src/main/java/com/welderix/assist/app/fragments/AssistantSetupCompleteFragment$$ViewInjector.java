/*
 * Finds the finish view by id and sends debounced clicks on it to the fragment's onFinish; with no
 * bound fields, reset has nothing to clear.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class AssistantSetupCompleteFragment$$ViewInjector<T extends com.welderix.assist.app.fragments.AssistantSetupCompleteFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the layout lacks the finish id, injection fails with this method description.
    view = finder.findRequiredView(source, R.id.finish, "method 'onFinish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onFinish();
      }
    });
  }

  @Override public void reset(T target) {
  }
}
