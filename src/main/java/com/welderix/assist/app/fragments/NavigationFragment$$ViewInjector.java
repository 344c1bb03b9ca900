/*
 * Binds the eight drawer option views of a NavigationFragment to its onOptionSelected handler. For
 * each id, the finder looks up a required view in the source and gives it a
 * DebouncingOnClickListener whose doClick passes the clicked view to the target. The target then
 * maps that view's id to a screen number. reset does nothing because inject assigns no fields.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class NavigationFragment$$ViewInjector<T extends com.welderix.assist.app.fragments.NavigationFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the binding in the failure message raised when the id is not
    // found in the source.
    view = finder.findRequiredView(source, R.id.my_watch, "method 'onOptionSelected'");
    // DebouncingOnClickListener drops clicks that arrive before an earlier click has been handled,
    // so a fast double tap triggers one selection.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // The view itself is passed rather than its id, because onOptionSelected reads getId()
          // to choose the screen.
          target.onOptionSelected(p0);
        }
      });
    // The local view is reassigned for each id. Each listener captures target, not view, so
    // earlier listeners are not affected.
    view = finder.findRequiredView(source, R.id.settings, "method 'onOptionSelected'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onOptionSelected(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rules, "method 'onOptionSelected'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onOptionSelected(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.personal_info, "method 'onOptionSelected'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onOptionSelected(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.account_info, "method 'onOptionSelected'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onOptionSelected(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.support, "method 'onOptionSelected'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onOptionSelected(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.about, "method 'onOptionSelected'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onOptionSelected(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.retail_mode, "method 'onOptionSelected'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onOptionSelected(p0);
        }
      });
  }

  /**
   * inject set no fields, so there is nothing to clear, and the click listeners stay on their
   * views.
   */
  @Override public void reset(T target) {
  }
}
