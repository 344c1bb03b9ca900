/*
 * Binds ConfirmLocationFragment's views through ButterKnife. inject stores the map, the confirm
 * and naming panels and the name input, and routes debounced clicks on the yes, no and done
 * buttons to onYesButton, onNoButton and onDone. reset clears the four stored views but leaves the
 * button listeners in place.
 */
package com.welderix.assist.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class ConfirmLocationFragment$$ViewInjector<T extends ConfirmLocationFragment> implements ButterKnife.Injector<T> {

    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.map, "field 'mMapView'");
        target.mMapView = finder.castView(view, R.id.map, "field 'mMapView'");
        // Both panels are plain Views, so they are assigned directly without a cast.
        view = finder.findRequiredView(source, R.id.confirm_location, "field 'mConfirmLocationView'");
        target.mConfirmLocationView = view;
        view = finder.findRequiredView(source, R.id.name_location, "field 'mNameLocationView'");
        target.mNameLocationView = view;
        view = finder.findRequiredView(source, R.id.location_name, "field 'mLocationNameView'");
        target.mLocationNameView = finder.castView(view, R.id.location_name, "field 'mLocationNameView'");
        // None of the three buttons is stored on the target; each gets its own
        // DebouncingOnClickListener that calls the matching method.
        view = finder.findRequiredView(source, R.id.yes_button, "method 'onYesButton'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                public void doClick(View view) {
                    target.onYesButton();
                }
            });
        view = finder.findRequiredView(source, R.id.no_button, "method 'onNoButton'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                public void doClick(View view) {
                    target.onNoButton();
                }
            });
        view = finder.findRequiredView(source, R.id.done, "method 'onDone'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                public void doClick(View view) {
                    target.onDone();
                }
            });
    }

    /**
     * After this the fields are null, so the fragment must not use them until the next inject.
     */
    public void reset(T target) {
        target.mMapView = null;
        target.mConfirmLocationView = null;
        target.mNameLocationView = null;
        target.mLocationNameView = null;
    }

}
