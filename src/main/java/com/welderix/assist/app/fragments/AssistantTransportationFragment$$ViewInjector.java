/*
 * Binds the transportation fragment's list and proceed button to its fields. It also sends proceed
 * clicks to onProceed through a debouncing listener, which drops rapid repeat taps. reset clears
 * both fields.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class AssistantTransportationFragment$$ViewInjector<T extends com.welderix.assist.app.fragments.AssistantTransportationFragment> implements ButterKnife.Injector<T> {
	@Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.list, "field 'mListView'");
		target.mListView = finder.castView(view, R.id.list, "field 'mListView'");
		view = finder.findRequiredView(source, R.id.proceed, "field 'mProceedButton' and method 'onProceed'");
		target.mProceedButton = finder.castView(view, R.id.proceed, "field 'mProceedButton'");
		// Set on the same view just cast into mProceedButton.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
				View view) {
				target.onProceed();
			}
		});
	}

	@Override public void reset(T target) {
		target.mListView = null;
		target.mProceedButton = null;
	}
}
