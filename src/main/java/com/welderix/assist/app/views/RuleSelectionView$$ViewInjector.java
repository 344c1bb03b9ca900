/*
 * Binds the two column layouts of a RuleSelectionView by id. inject looks up each required view in
 * source, casts it to the field's declared type and assigns it. reset sets both fields back to
 * null so the target drops its references to those views.
 */
package com.welderix.assist.app.views;

import android.view.View;

import butterknife.ButterKnife;

import com.welderix.assist.R;

public class RuleSelectionView$$ViewInjector<T extends RuleSelectionView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.column1, "field 'mColumn1'");
    target.mColumn1 = finder.castView(view, R.id.column1, "field 'mColumn1'");
    view = finder.findRequiredView(source, R.id.column2, "field 'mColumn2'");
    target.mColumn2 = finder.castView(view, R.id.column2, "field 'mColumn2'");
  }

  @Override public void reset(T target) {
    target.mColumn1 = null;
    target.mColumn2 = null;
  }
}
