/*
 * Binds ChangeWatchNameFragment's views through ButterKnife. inject stores the name input and the
 * submit button, sends debounced submit clicks to onSubmitClick and forwards each text change of
 * edit_text to onTextChanged, and reset clears both stored views.
 */
package com.welderix.assist.app.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class ChangeWatchNameFragment$$ViewInjector<T extends ChangeWatchNameFragment> implements ButterKnife.Injector<T> {

    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name_edit_text, "field 'mNameEditText'");
        target.mNameEditText = finder.castView(view, R.id.name_edit_text, "field 'mNameEditText'");
        // One lookup serves both bindings: the submit view is stored on the target and also given
        // the click listener.
        view = finder.findRequiredView(source, R.id.submit_button, "field 'mSubmitButton' and method 'onSubmitClick'");
        target.mSubmitButton = finder.castView(view, R.id.submit_button, "field 'mSubmitButton'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                public void doClick(View view) {
                    target.onSubmitClick();
                }
            });
        // edit_text is looked up in the same source as the other views, so it must be reachable
        // from the fragment's root. Only onTextChanged passes on the new text; the before and
        // after callbacks do nothing.
        view = finder.findRequiredView(source, R.id.edit_text, "method 'onTextChanged'");
        ((TextView) view).addTextChangedListener(
            new TextWatcher() {
                public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                    target.onTextChanged(p0);
                }
                public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
                }
                public void afterTextChanged(Editable p0) {
                }
            });
    }

    public void reset(T target) {
        target.mNameEditText = null;
        target.mSubmitButton = null;
    }

}
