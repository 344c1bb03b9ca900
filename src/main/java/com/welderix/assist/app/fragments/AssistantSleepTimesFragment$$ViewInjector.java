/*
 * Binds the sleep-times fragment's layout views to its fields and wires its proceed button. inject
 * finds each required view by id in source, casts it to the target field's type and assigns it.
 * The proceed view also gets a click listener that calls onProceed. reset nulls the same seven
 * fields so the fragment stops holding views once they are torn down.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class AssistantSleepTimesFragment$$ViewInjector<T extends com.welderix.assist.app.fragments.AssistantSleepTimesFragment> implements ButterKnife.Injector<T> {
	/**
	 * Each findRequiredView call fails at once with the quoted description if the id is missing
	 * from the layout, so a renamed id shows up at inject time rather than as a later null field.
	 */
	@Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.sleeping_hour, "field 'mSleepingHourView'");
		target.mSleepingHourView = finder.castView(view, R.id.sleeping_hour, "field 'mSleepingHourView'");
		view = finder.findRequiredView(source, R.id.sleeping_minute, "field 'mSleepingMinuteView'");
		target.mSleepingMinuteView = finder.castView(view, R.id.sleeping_minute, "field 'mSleepingMinuteView'");
		view = finder.findRequiredView(source, R.id.sleeping_meridian_indicator, "field 'mSleepingMeridianIndicator'");
		target.mSleepingMeridianIndicator = finder.castView(view, R.id.sleeping_meridian_indicator, "field 'mSleepingMeridianIndicator'");
		view = finder.findRequiredView(source, R.id.waking_hour, "field 'mWakingHourView'");
		target.mWakingHourView = finder.castView(view, R.id.waking_hour, "field 'mWakingHourView'");
		view = finder.findRequiredView(source, R.id.waking_minute, "field 'mWakingMinuteView'");
		target.mWakingMinuteView = finder.castView(view, R.id.waking_minute, "field 'mWakingMinuteView'");
		view = finder.findRequiredView(source, R.id.waking_meridian_indicator, "field 'mWakingMeridianIndicator'");
		target.mWakingMeridianIndicator = finder.castView(view, R.id.waking_meridian_indicator, "field 'mWakingMeridianIndicator'");
		// The description names both the field and onProceed, since a missing proceed view would
		// break both the button reference and the click wiring.
		view = finder.findRequiredView(source, R.id.proceed, "field 'mProceedButton' and method 'onProceed'");
		target.mProceedButton = finder.castView(view, R.id.proceed, "field 'mProceedButton'");
		// The debouncing listener ignores clicks that follow a handled one too closely, so a
		// double tap runs onProceed only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
				View view) {
				target.onProceed();
			}
		});
	}

	/**
	 * Clears only the fields; the click listener stays on the view itself.
	 */
	@Override public void reset(T target) {
		target.mSleepingHourView = null;
		target.mSleepingMinuteView = null;
		target.mSleepingMeridianIndicator = null;
		target.mWakingHourView = null;
		target.mWakingMinuteView = null;
		target.mWakingMeridianIndicator = null;
		target.mProceedButton = null;
	}
}
