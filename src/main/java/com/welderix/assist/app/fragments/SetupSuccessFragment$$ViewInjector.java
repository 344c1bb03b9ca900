/*
 * Binds SetupSuccessFragment's views from its inflated layout. inject finds the catalog image and
 * the setup button by id, stores the cast image view on the target and sends button clicks to
 * onSetup through a debouncing listener. reset drops the stored image reference.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class SetupSuccessFragment$$ViewInjector<T extends SetupSuccessFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.watch_image, "field 'watchImage'");
    target.watchImage = finder.castView(view, R.id.watch_image, "field 'watchImage'");
    view = finder.findRequiredView(source, R.id.setup_button, "method 'onSetup'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSetup();
      }
    });
  }

  @Override public void reset(T target) {
    target.watchImage = null;
  }
}
