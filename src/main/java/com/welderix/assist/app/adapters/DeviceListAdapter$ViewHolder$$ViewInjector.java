/*
 * Connects the name and signal-strength text views of a device row to
 * DeviceListAdapter.ViewHolder. inject finds each required view by id and casts it to the field's
 * type, and reset sets both fields back to null.
 */
package com.welderix.assist.app.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.welderix.assist.R;

public class DeviceListAdapter$ViewHolder$$ViewInjector<T extends DeviceListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name, "field 'mName'");
        target.mName = finder.castView(view, R.id.name, "field 'mName'");
        view = finder.findRequiredView(source, R.id.strength, "field 'mStrength'");
        target.mStrength = finder.castView(view, R.id.strength, "field 'mStrength'");
    }

    @Override public void reset(T target) {
        target.mName = null;
        target.mStrength = null;
    }
}
