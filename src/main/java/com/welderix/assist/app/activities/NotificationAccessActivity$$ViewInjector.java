/*
 * Binds NotificationAccessActivity's instructions TextView and wires the launch button's clicks to
 * launchNotificationAccessScreen, as ButterKnife.inject calls for that activity.
 */
package com.welderix.assist.app.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class NotificationAccessActivity$$ViewInjector<T extends NotificationAccessActivity>
        implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the layout lacks this id, so a renamed or removed view fails
        // at inject time rather than later as a null field.
        view = finder.findRequiredView(source, R.id.instructions, "field 'mInstructions'");
        target.mInstructions = finder.castView(view, R.id.instructions, "field 'mInstructions'");
        view = finder.findRequiredView(source, R.id.launch_notification_access_screen_button,
                "method 'launchNotificationAccessScreen'");
        // The debouncing listener drops clicks that arrive in quick succession, so a double tap
        // opens the settings screen only once.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(android.view.View p0) {
                target.launchNotificationAccessScreen();
            }

        });

    }

    @Override
    public void reset(T target) {
        // Only the field is cleared; the click listener stays on the button view.
        target.mInstructions = null;
    }
}
