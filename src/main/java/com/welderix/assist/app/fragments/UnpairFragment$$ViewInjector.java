/*
 * Binds UnpairFragment's views. inject stores the watch and phone instruction panels as plain
 * Views, with no cast needed. It then attaches debouncing click listeners that send the done
 * button to onDone and the unpair-phone button to onUnpairPhone. reset nulls both panel
 * references.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class UnpairFragment$$ViewInjector<T extends UnpairFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.on_your_watch, "field 'mOnYourWatchView'");
    target.mOnYourWatchView = view;
    view = finder.findRequiredView(source, R.id.on_your_phone, "field 'mOnYourPhoneView'");
    target.mOnYourPhoneView = view;
    view = finder.findRequiredView(source, R.id.done, "method 'onDone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onDone();
      }
    });
    // Every id is required, so a layout missing any of the four views fails during inject.
    view = finder.findRequiredView(source, R.id.unpair_phone, "method 'onUnpairPhone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onUnpairPhone();
      }
    });
  }

  @Override public void reset(T target) {
    target.mOnYourWatchView = null;
    target.mOnYourPhoneView = null;
  }
}
