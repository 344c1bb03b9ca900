/*
 * Binds the views of an inflated activity-times layout to the fields of an
 * UpdateActivityTimesFragment, and makes the set button call its onSet method, through the
 * ButterKnife Injector contract. inject looks up each view by id with findRequiredView, which
 * fails with the quoted description when the layout lacks that id, then casts it to the field's
 * type. reset nulls the same seven view fields so the fragment holds no references to a discarded
 * view hierarchy.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class UpdateActivityTimesFragment$$ViewInjector<T extends UpdateActivityTimesFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.start_hour, "field 'mStartHourView'");
    target.mStartHourView = finder.castView(view, R.id.start_hour, "field 'mStartHourView'");
    view = finder.findRequiredView(source, R.id.start_minute, "field 'mStartMinuteView'");
    target.mStartMinuteView = finder.castView(view, R.id.start_minute, "field 'mStartMinuteView'");
    view = finder.findRequiredView(source, R.id.start_meridian_indicator, "field 'mStartMeridianIndicator'");
    target.mStartMeridianIndicator = finder.castView(view, R.id.start_meridian_indicator, "field 'mStartMeridianIndicator'");
    view = finder.findRequiredView(source, R.id.end_hour, "field 'mEndHourView'");
    target.mEndHourView = finder.castView(view, R.id.end_hour, "field 'mEndHourView'");
    view = finder.findRequiredView(source, R.id.end_minute, "field 'mEndMinuteView'");
    target.mEndMinuteView = finder.castView(view, R.id.end_minute, "field 'mEndMinuteView'");
    view = finder.findRequiredView(source, R.id.end_meridian_indicator, "field 'mEndMeridianIndicator'");
    target.mEndMeridianIndicator = finder.castView(view, R.id.end_meridian_indicator, "field 'mEndMeridianIndicator'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    // The set button is looked up only to attach a listener and has no field, so reset has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.set, "method 'onSet'");
    // DebouncingOnClickListener filters out repeated clicks in quick succession, so a burst of
    // taps reaches onSet once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSet();
      }
    });
  }

  @Override public void reset(T target) {
    target.mStartHourView = null;
    target.mStartMinuteView = null;
    target.mStartMeridianIndicator = null;
    target.mEndHourView = null;
    target.mEndMinuteView = null;
    target.mEndMeridianIndicator = null;
    target.mTitleView = null;
  }
}
