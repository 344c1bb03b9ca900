/*
 * Fills a category row holder's text and indicator fields from required views found by id in the
 * given source, and clears both fields again on reset.
 */
package com.welderix.assist.app.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.welderix.assist.R;

public class HelpListAdapter$HelpCategoryViewHolder$$ViewInjector<T extends HelpListAdapter.HelpCategoryViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.category, "field 'mCategory'");
        target.mCategory = finder.castView(view, R.id.category, "field 'mCategory'");
        view = finder.findRequiredView(source, R.id.group_indicator, "field 'mGroupIndicator'");
        target.mGroupIndicator = finder.castView(view, R.id.group_indicator, "field 'mGroupIndicator'");
    }

    /**
     * Drops the holder's references to both views so they can be collected once the row is gone.
     */
    @Override public void reset(T target) {
        target.mCategory = null;
        target.mGroupIndicator = null;
    }
}
