/*
 * Binds the five views of the rule_item layout to the matching RuleItem fields by id, casting
 * where the field has a specific view type, and clears them again in reset. findRequiredView fails
 * with the given field description when an id is absent, so the layout must contain all five.
 */
package com.welderix.assist.app.views;

import android.view.View;

import butterknife.ButterKnife;

import com.welderix.assist.R;

public class RuleItem$$ViewInjector<T extends com.welderix.assist.app.views.RuleItem> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.enabled_switch, "field 'mEnabledSwitch'");
    target.mEnabledSwitch = finder.castView(view, R.id.enabled_switch, "field 'mEnabledSwitch'");
    view = finder.findRequiredView(source, R.id.rule_display, "field 'mRuleDisplayView'");
    target.mRuleDisplayView = finder.castView(view, R.id.rule_display, "field 'mRuleDisplayView'");
    view = finder.findRequiredView(source, R.id.inactive_blocker, "field 'mInactiveBlocker'");
    target.mInactiveBlocker = view;
    view = finder.findRequiredView(source, R.id.edit_rule, "field 'mEditRule'");
    target.mEditRule = view;
    view = finder.findRequiredView(source, R.id.live_token, "field 'mLiveToken'");
    target.mLiveToken = view;
  }

  /**
   * Nulls every bound field so the item no longer holds its child views.
   */
  @Override public void reset(T target) {
    target.mEnabledSwitch = null;
    target.mRuleDisplayView = null;
    target.mInactiveBlocker = null;
    target.mEditRule = null;
    target.mLiveToken = null;
  }
}
