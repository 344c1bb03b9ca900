/*
 * Binds the location confirmation fragment's map, its confirm and name panels, and its name input
 * from the source. The yes, no and proceed buttons are wired to the fragment's matching methods
 * through debouncing click listeners. reset clears only the four view fields. The buttons are
 * never stored, so their listeners stay on the views.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.maps.MapView;
import com.welderix.assist.R;
import com.welderix.assist.app.views.SetupInputView;

public class AssistantConfirmLocationFragment$$ViewInjector<T extends AssistantConfirmLocationFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map, "field 'mMapView'");
    target.mMapView = finder.castView(view, R.id.map, "field 'mMapView'");
    view = finder.findRequiredView(source, R.id.confirm_location, "field 'mConfirmLocationView'");
    // The two panels are stored as plain views with no cast, since only their visibility is
    // changed.
    target.mConfirmLocationView = view;
    view = finder.findRequiredView(source, R.id.name_location, "field 'mNameLocationView'");
    target.mNameLocationView = view;
    view = finder.findRequiredView(source, R.id.location_name, "field 'mLocationNameView'");
    target.mLocationNameView = finder.castView(view, R.id.location_name, "field 'mLocationNameView'");
    // The buttons are looked up only to attach listeners. As with the fields, a missing id makes
    // findRequiredView fail instead of returning null.
    view = finder.findRequiredView(source, R.id.yes_button, "method 'onYesButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onYesButton();
        }
      });
    view = finder.findRequiredView(source, R.id.no_button, "method 'onNoButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onNoButton();
        }
      });
    view = finder.findRequiredView(source, R.id.proceed, "method 'onProceed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onProceed();
        }
      });
  }

  @Override public void reset(T target) {
    target.mMapView = null;
    target.mConfirmLocationView = null;
    target.mNameLocationView = null;
    target.mLocationNameView = null;
  }
}
