/*
 * Binds SetupActivity's toolbar, shadow, progress overlay, page indicator, logo and
 * skip-confirmation overlay to its fields, and routes the overlay's confirm and cancel buttons to
 * onConfirmSkip and onCancelSkip. Each lookup is required, so the activity's layout must contain
 * every one of these ids or inject throws. reset clears the six fields but leaves the button
 * listeners attached.
 */
package com.welderix.assist.app.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;
import com.welderix.assist.app.views.PageIndicatorView;

public class SetupActivity$$ViewInjector<T extends com.welderix.assist.app.activities.SetupActivity> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");

        view = finder.findRequiredView(source, R.id.toolbar_shadow, "field 'mToolbarShadow'");
        // Fields typed as plain View take the found view directly; castView is needed only for the
        // typed Toolbar and PageIndicatorView fields.
        target.mToolbarShadow = view;

        view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
        target.mProgress = view;

        view = finder.findRequiredView(source, R.id.page_indicator, "field 'mPageIndicatorView'");
        target.mPageIndicatorView = finder.castView(view, R.id.page_indicator, "field 'mPageIndicatorView'");

        view = finder.findRequiredView(source, R.id.logo, "field 'mLogo'");
        target.mLogo = view;

        view = finder.findRequiredView(source, R.id.skip_confirmation, "field 'mSkipConfirmationView'");
        target.mSkipConfirmationView = view;

        // The two buttons get no field, only a debounced click listener calling the matching
        // activity method.
        view = finder.findRequiredView(source, R.id.confirm_skip_button, "method 'onConfirmSkip'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
            android.view.View p0
            ) {
                target.onConfirmSkip();
            }
        });

        view = finder.findRequiredView(source, R.id.cancel_skip_button, "method 'onCancelSkip'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
            android.view.View p0
            ) {
                target.onCancelSkip();
            }
        });
    }

    @Override
    public void reset(T target) {
        // Nulls every field set by inject so the activity no longer holds its views.
        target.mToolbar = null;
        target.mToolbarShadow = null;
        target.mProgress = null;
        target.mPageIndicatorView = null;
        target.mLogo = null;
        target.mSkipConfirmationView = null;
    }
}
