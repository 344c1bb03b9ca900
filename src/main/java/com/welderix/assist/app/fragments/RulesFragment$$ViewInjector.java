/*
 * Binds RulesFragment's intro, section, list and switch views by id into its fields and attaches
 * click listeners that forward to the fragment's handlers. The live-rules switch calls
 * onToggleInactiveRules and the proceed button calls onProceed. The three add buttons share
 * onAddRule and the three toggles share onShowRules, and those handlers tell the buttons apart by
 * the clicked view's id. reset clears only the fields and leaves the listeners on the views.
 */
package com.welderix.assist.app.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welderix.assist.R;

public class RulesFragment$$ViewInjector<T extends RulesFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_view, "field 'mMainView'");
    target.mMainView = view;
    view = finder.findRequiredView(source, R.id.rules_intro, "field 'mIntroView'");
    target.mIntroView = view;
    // One lookup serves the switch as both a stored field and a click target, so its error message
    // names both uses.
    view = finder.findRequiredView(source, R.id.show_live_rules, "field 'mShowLiveRules' and method 'onToggleInactiveRules'");
    target.mShowLiveRules = finder.castView(view, R.id.show_live_rules, "field 'mShowLiveRules'");
    // A debouncing listener drops a click that follows another one immediately, so a quick double
    // tap doesn't run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onToggleInactiveRules();
      }
    });
    view = finder.findRequiredView(source, R.id.automatic_reply_section, "field 'mAutomaticReplyView'");
    target.mAutomaticReplyView = finder.castView(view, R.id.automatic_reply_section, "field 'mAutomaticReplyView'");
    view = finder.findRequiredView(source, R.id.remind_later_section, "field 'mRemindLaterView'");
    target.mRemindLaterView = finder.castView(view, R.id.remind_later_section, "field 'mRemindLaterView'");
    view = finder.findRequiredView(source, R.id.automatic_reply_rules, "field 'mAutomaticReplyRulesView'");
    target.mAutomaticReplyRulesView = finder.castView(view, R.id.automatic_reply_rules, "field 'mAutomaticReplyRulesView'");
    view = finder.findRequiredView(source, R.id.silence_notifications_rules, "field 'mSilenceNotificationsRulesView'");
    target.mSilenceNotificationsRulesView = finder.castView(view, R.id.silence_notifications_rules, "field 'mSilenceNotificationsRulesView'");
    view = finder.findRequiredView(source, R.id.remind_later_rules, "field 'mRemindLaterRulesView'");
    target.mRemindLaterRulesView = finder.castView(view, R.id.remind_later_rules, "field 'mRemindLaterRulesView'");
    // The add buttons need no field, only a listener. The clicked view is passed on so onAddRule
    // can map its id to a rule type.
    view = finder.findRequiredView(source, R.id.add_automatic_reply_rule, "method 'onAddRule'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddRule(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.add_silence_notifications_rule, "method 'onAddRule'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddRule(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.add_remind_later_rule, "method 'onAddRule'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddRule(p0);
      }
    });
    // The clicked toggle is passed on so onShowRules can pick the list to show or hide and find
    // the label inside the toggle.
    view = finder.findRequiredView(source, R.id.automatic_reply_toggle, "method 'onShowRules'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowRules(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.remind_later_toggle, "method 'onShowRules'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowRules(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.silence_notifications_toggle, "method 'onShowRules'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowRules(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.proceed, "method 'onProceed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onProceed();
      }
    });
  }

  /**
   * Clears only the eight view fields; the click listeners set in inject stay on the views.
   */
  @Override public void reset(T target) {
    target.mMainView = null;
    target.mIntroView = null;
    target.mShowLiveRules = null;
    target.mAutomaticReplyView = null;
    target.mRemindLaterView = null;
    target.mAutomaticReplyRulesView = null;
    target.mSilenceNotificationsRulesView = null;
    target.mRemindLaterRulesView = null;
  }
}
