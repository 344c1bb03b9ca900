/*
 * Binds the two view fields of a NotificationActionsFragment. Each is looked up as a required view
 * in the source and cast to its field type; the quoted field name labels any failure.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.welderix.assist.R;

public class NotificationActionsFragment$$ViewInjector<T extends com.welderix.assist.app.fragments.NotificationActionsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.action_headings_view, "field 'mActionHeadingsView'");
    target.mActionHeadingsView = finder.castView(view, R.id.action_headings_view, "field 'mActionHeadingsView'");
    view = finder.findRequiredView(source, R.id.actions_view, "field 'mActionsView'");
    target.mActionsView = finder.castView(view, R.id.actions_view, "field 'mActionsView'");
  }

  /**
   * Clears both fields so the fragment does not keep references to views after they are released.
   */
  @Override public void reset(T target) {
    target.mActionHeadingsView = null;
    target.mActionsView = null;
  }
}
