/*
 * Binds the three views of a RulesByTagFragment from its inflated layout into the fragment's
 * fields, and clears them again in reset.
 */
package com.welderix.assist.app.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welderix.assist.R;

public class RulesByTagFragment$$ViewInjector<T extends RulesByTagFragment> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up by id in the source and fails with the quoted field name when it is
   * missing. The tag and rules views are also cast to TextView and ViewGroup, while the main view
   * stays a plain View.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_view, "field 'mMainView'");
    target.mMainView = view;
    view = finder.findRequiredView(source, R.id.tag, "field 'mTagView'");
    target.mTagView = finder.castView(view, R.id.tag, "field 'mTagView'");
    view = finder.findRequiredView(source, R.id.rules, "field 'mRulesView'");
    target.mRulesView = finder.castView(view, R.id.rules, "field 'mRulesView'");
  }

  /**
   * Nulls the bound fields so the fragment keeps no references to a view hierarchy it no longer
   * uses.
   */
  @Override public void reset(T target) {
    target.mMainView = null;
    target.mTagView = null;
    target.mRulesView = null;
  }
}
