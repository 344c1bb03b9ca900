/*
 * Binds the photo, name and label views of a contact row to a ContactInfoAdapter.ViewHolder.
 * inject finds each view by id inside source, requires it to exist and casts it to the field's
 * type; the quoted text names the field when that fails. reset sets all three fields back to null.
 */
package com.welderix.assist.app.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.welderix.assist.R;

public class ContactInfoAdapter$ViewHolder$$ViewInjector<T extends ContactInfoAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.photo, "field 'mPhoto'");
        target.mPhoto = finder.castView(view, R.id.photo, "field 'mPhoto'");
        view = finder.findRequiredView(source, R.id.name, "field 'mName'");
        target.mName = finder.castView(view, R.id.name, "field 'mName'");
        view = finder.findRequiredView(source, R.id.label, "field 'mLabel'");
        target.mLabel = finder.castView(view, R.id.label, "field 'mLabel'");
    }

    @Override public void reset(T target) {
        target.mPhoto = null;
        target.mName = null;
        target.mLabel = null;
    }
}
