/*
 * Binds AssistantLocationFragment's six view fields and four click handlers to views in the
 * inflated layout, and clears those fields again. inject looks up each id with findRequiredView,
 * which fails with the given description when the id is absent. It uses castView where the field
 * is a TextView rather than a plain View, and routes clicks through DebouncingOnClickListener to
 * the fragment's public handler methods. reset nulls only the fields, so the click listeners stay
 * attached to the views.
 */
package com.welderix.assist.app.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class AssistantLocationFragment$$ViewInjector<T extends com.welderix.assist.app.fragments.AssistantLocationFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main, "field 'mMainView'");
    target.mMainView = view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressView'");
    target.mProgressView = view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    // The same view is both stored in a field and given a click listener, so one lookup serves
    // both the field and the method named in the description.
    view = finder.findRequiredView(source, R.id.profile_location, "field 'mProfileLocationView' and method 'onProfileLocation'");
    target.mProfileLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onProfileLocation();
      }
    });
    view = finder.findRequiredView(source, R.id.contact_location, "field 'mContactLocationView' and method 'onContactLocation'");
    target.mContactLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onContactLocation();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_address, "field 'mProfileAddressView'");
    target.mProfileAddressView = finder.castView(view, R.id.profile_address, "field 'mProfileAddressView'");
    // current_location and another_address are bound for clicks only; the fragment keeps no field
    // for either of them.
    view = finder.findRequiredView(source, R.id.current_location, "method 'onCurrentLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCurrentLocation();
      }
    });
    view = finder.findRequiredView(source, R.id.another_address, "method 'onAnotherAddress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onAnotherAddress();
      }
    });
  }

  /**
   * Nulls the six fields so the fragment stops referring to views it no longer shows.
   */
  @Override public void reset(T target) {
    target.mMainView = null;
    target.mProgressView = null;
    target.mTitleView = null;
    target.mProfileLocationView = null;
    target.mContactLocationView = null;
    target.mProfileAddressView = null;
  }
}
