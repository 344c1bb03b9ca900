/*
 * Binds the notification-access fragment's image, message text and proceed button by id, casting
 * each to its field type, and routes debounced proceed clicks to onProceed. reset nulls the three
 * fields and leaves the listener in place.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class AssistantNotificationAccessFragment$$ViewInjector<T extends com.welderix.assist.app.fragments.AssistantNotificationAccessFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description text when the layout lacks the id.
    view = finder.findRequiredView(source, R.id.notification_access, "field 'mNotificationAccess'");
    target.mNotificationAccess = finder.castView(view, R.id.notification_access, "field 'mNotificationAccess'");
    view = finder.findRequiredView(source, R.id.notification_access_message, "field 'mNotificationAccessMessageView'");
    target.mNotificationAccessMessageView = finder.castView(view, R.id.notification_access_message, "field 'mNotificationAccessMessageView'");
    // The proceed view is both cast into its field and given the click listener, so one lookup
    // serves both.
    view = finder.findRequiredView(source, R.id.proceed, "field 'mProceedButton' and method 'onProceed'");
    target.mProceedButton = finder.castView(view, R.id.proceed, "field 'mProceedButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onProceed();
      }
    });
  }

  @Override public void reset(T target) {
    target.mNotificationAccess = null;
    target.mNotificationAccessMessageView = null;
    target.mProceedButton = null;
  }
}
