/*
 * Shows all stored rules in three lists (automatic reply, remind later and silence notifications),
 * with buttons to add each kind and a switch that limits the lists to live rules. onCreateView
 * binds the views and applies saved preferences for the intro and the filter. onActivityCreated
 * sets the title and starts a background load whose result is kept in mRules. addRulesToViews
 * rebuilds all three lists from mRules after every load and whenever the filter switch flips, so
 * the filter takes effect without a reload. A posted RuleUpdateEvent triggers a reload and, once
 * editing is done, pops the editor off the back stack.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galteria.data.object.assistant.rule.AutomaticReplyRule;
import com.galteria.data.object.assistant.rule.RemindMeLaterRule;
import com.galteria.data.object.assistant.rule.Rule;
import com.galteria.data.object.assistant.rule.SilenceNotificationsRule;
import com.welderix.assist.R;
import com.welderix.assist.app.api.models.AutomaticReplyRuleWrapper;
import com.welderix.assist.app.api.models.EditableRule;
import com.welderix.assist.app.api.models.RemindMeLaterRuleWrapper;
import com.welderix.assist.app.api.models.SilenceNotificationsRuleWrapper;
import com.welderix.assist.app.core.OlioApplication;
import com.welderix.assist.app.core.RulesUtil;
import com.welderix.assist.app.events.RuleUpdateEvent;
import com.welderix.assist.app.views.RuleItem;
import com.welderix.assist.app.views.RuleOption;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Displays a list of rules. Also allows adding of new rules.
 */
public class RulesFragment extends BaseFragment implements TitleChanger {

    /**
     * Preference key that keeps the live-only filter choice between visits.
     */
    private static final String PREF_SHOW_LIVE_RULES_ONLY = "show_live_rules_only";
    /**
     * Preference key whose presence alone marks the intro as seen; its stored value is not read.
     */
    private static final String INTRO_SEEN = "intro_seen";

    @InjectView(R.id.main_view)
    View mMainView;

    @InjectView(R.id.rules_intro)
    View mIntroView;

    @InjectView(R.id.show_live_rules)
    Switch mShowLiveRules;

    @InjectView(R.id.automatic_reply_section)
    ViewGroup mAutomaticReplyView;

    @InjectView(R.id.remind_later_section)
    ViewGroup mRemindLaterView;

    @InjectView(R.id.automatic_reply_rules)
    ViewGroup mAutomaticReplyRulesView;

    @InjectView(R.id.silence_notifications_rules)
    ViewGroup mSilenceNotificationsRulesView;

    @InjectView(R.id.remind_later_rules)
    ViewGroup mRemindLaterRulesView;

    /**
     * Most recent load task, cancelled in onDetach.
     */
    private AsyncTask<Void, Void, List<Rule>> mGetDataTask;
    /**
     * Rules from the latest finished load, reused by addRulesToViews when only the filter changes.
     */
    private List<Rule> mRules;
    /**
     * Current filter state, read from preferences in initializeView and flipped by the switch.
     */
    private boolean mIsShowLiveRulesOnly;

    public RulesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rules, container, false);
        ButterKnife.inject(this, v);

        // Runs after injection because it reads and sets the bound views.
        initializeView();
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set before loading starts, while the lists are still hidden.
        setActivityTitle(getActivity());
        retrieveDataItems();
    }

    @Override
    public void onDetach() {
        if (mGetDataTask != null) {
            mGetDataTask.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public void setActivityTitle(@NonNull Activity activity) {
        // Determine whether the Fragment that is visible for Edit should set the Activity
        // Title instead of this Fragment.
        FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.edit_container);
        // An edit fragment in edit_container that is a TitleChanger and is resumed sets the title
        // itself. Otherwise, for example when the container is empty or its fragment is paused,
        // the rules title is used.
        if (f instanceof TitleChanger && f.isResumed()) {
            ((TitleChanger)f).setActivityTitle(activity);
        } else {
            activity.setTitle(R.string.navigation_title_rules);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when a visible intro was hidden by this back press; false reports that
        // the press was not consumed.
        boolean result = false;
        if (mIntroView.getVisibility() ==  View.VISIBLE) {
            mIntroView.setVisibility(View.GONE);
            result = true;
        }
        return result;
    }

    @OnClick({R.id.add_automatic_reply_rule, R.id.add_silence_notifications_rule, R.id.add_remind_later_rule} )
    public void onAddRule(View v) {
        int ruleType;
        // Maps the pressed button to a rule type; any id other than the automatic reply and remind
        // later buttons yields silence notifications.
        switch (v.getId()) {
            case R.id.add_automatic_reply_rule:
                ruleType = RulesUtil.AutomaticReply;
                break;
            case R.id.add_remind_later_rule:
                ruleType = RulesUtil.RemindLater;
                break;
            default:
                ruleType = RulesUtil.SilenceNotifications;
                break;
        }
        // Opens the editor with only a rule type, whereas the edit listener also passes the rule's
        // id.
        startFragment(RuleEditorFragment.newInstance(ruleType));
    }

    @OnClick({R.id.automatic_reply_toggle, R.id.silence_notifications_toggle, R.id.remind_later_toggle} )
    public void onShowRules(View v) {
        // Show/Hide the relevant rule list.
        ViewGroup view = null;
        TextView label = null;
        // Each toggle selects its list and the label inside that toggle; the default branch
        // handles the silence notifications toggle.
        switch (v.getId()) {
            case R.id.automatic_reply_toggle:
                view = mAutomaticReplyRulesView;
                label = (TextView)v.findViewById(R.id.automatic_reply_label);
                break;
            case R.id.remind_later_toggle:
                view = mRemindLaterRulesView;
                label = (TextView)v.findViewById(R.id.remind_later_label);
                break;
            default:
                view = mSilenceNotificationsRulesView;
                label = (TextView)v.findViewById(R.id.silence_notifications_label);
                break;
        }

        view.setVisibility((view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

        // Sets the level of the label's left drawable from the new state: 0 when the list is now
        // shown and 1 when it is hidden. For example, expanding a list sets level 0.
        label.getCompoundDrawables()[0].setLevel(view.getVisibility() == View.VISIBLE ? 0 : 1);
    }

    @OnClick(R.id.show_live_rules)
    public void onToggleInactiveRules() {
        // Flips the filter and stores it with apply, which writes in the background, then rebuilds
        // the lists from the cached rules without a reload.
        mIsShowLiveRulesOnly = !mIsShowLiveRulesOnly;

        SharedPreferences sharedPreferences = OlioApplication.getApplication().getDefaultSharedPreferences();
        sharedPreferences.edit().putBoolean(PREF_SHOW_LIVE_RULES_ONLY, mIsShowLiveRulesOnly).apply();

        // Update the list views.
        addRulesToViews();
    }

    @OnClick(R.id.proceed)
    public void onProceed() {
        // Dismisses the intro, as onBackPressed does while the intro is visible.
        mIntroView.setVisibility(View.GONE);
    }

    /**
     * Reloads the rules whenever a rule update event is posted.
     */
    @Subscribe
    public void onRuleUpdateEvent(RuleUpdateEvent event) {
        // Any update triggers a reload, so changes saved in the editor show up in the lists.
        retrieveDataItems();

        if (event.isDone) {
            // Editing is done. Remove the Editor.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void initializeView() {
        SharedPreferences sharedPreferences = OlioApplication.getApplication().getDefaultSharedPreferences();
        // Checks only whether the key exists, then writes it right away. The intro is therefore
        // shown only while the key is absent; on the next visit the key is found and the intro
        // stays hidden.
        boolean introSeen = sharedPreferences.contains(INTRO_SEEN);
        mIntroView.setVisibility(introSeen ? View.GONE:View.VISIBLE);
        sharedPreferences.edit().putBoolean(INTRO_SEEN, true).apply();

        // Restores the filter, defaulting to showing all rules, and sets the switch to match.
        mIsShowLiveRulesOnly = sharedPreferences.getBoolean(PREF_SHOW_LIVE_RULES_ONLY, false);
        mShowLiveRules.setChecked(mIsShowLiveRulesOnly);

        // The remind later and automatic reply sections are hidden.
        mRemindLaterView.setVisibility(View.GONE);
        mAutomaticReplyView.setVisibility(View.GONE);
    }

    /** Start an AsyncTask to retrieve all data items from the local database. */
    private void retrieveDataItems() {
        // Hides the content, queries all rules off the main thread, then shows them if the
        // fragment is still attached.
        mGetDataTask = new AsyncTask<Void,Void,List<Rule>>() {

            @Override
            protected void onPreExecute() {
                mMainView.setVisibility(View.GONE);
            }

            @Override
            protected List<Rule> doInBackground(Void ... params) {
                // Skips the query when cancel was requested before the background work began.
                if (isCancelled()) {
                    return null;
                }
                return Rule.getAllRules(getActivity().getContentResolver());
            }

            @Override
            protected void onPostExecute(List<Rule> rules) {
                // Stores the rules and fills the lists only while attached; the cached mRules then
                // serves later filter changes.
                if (isAdded()) {
                    mRules = rules;
                    addRulesToViews();
                    mMainView.setVisibility(View.VISIBLE);
                }
            }
        };
        mGetDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void addRulesToViews() {
        // Empties all three lists first, so each rebuild starts clean and rows are not duplicated.
        mAutomaticReplyRulesView.removeAllViews();
        mRemindLaterRulesView.removeAllViews();
        mSilenceNotificationsRulesView.removeAllViews();

        for (int i=0; i < mRules.size(); i++) {
            final EditableRule rule;
            ViewGroup container;
            Rule r = mRules.get(i);
            // Sends each rule by class to a wrapper and its list; a rule that is neither automatic
            // reply nor remind later goes to the silence notifications list.
            if (r instanceof AutomaticReplyRule) {
                rule = new AutomaticReplyRuleWrapper((AutomaticReplyRule)r);
                container = mAutomaticReplyRulesView;
            } else if (r instanceof RemindMeLaterRule) {
                rule = new RemindMeLaterRuleWrapper((RemindMeLaterRule)r);
                container = mRemindLaterRulesView;
            } else {
                rule = new SilenceNotificationsRuleWrapper((SilenceNotificationsRule)r);
                container = mSilenceNotificationsRulesView;
            }

            // Check the filter.
            if (mIsShowLiveRulesOnly && !RulesUtil.isRuleLive(rule)) {
                // Don't show rule.
                continue;
            }

            // Create a view based on the EditableRule object and display it in the list.
            addRuleItem(container, rule);
        }
    }

    /**
     * Creates one row, attaches its listener and appends it to the given list.
     */
    private void addRuleItem(ViewGroup parent, final EditableRule rule) {
        RuleItem ruleItem = new RuleItem(getActivity());
        RuleItem.Listener listener = new RuleItem.Listener() {
            @Override
            public void onEdit() {
                // Open Rule Editor
                startFragment(RuleEditorFragment.newInstance(rule.getRuleType(), rule.getId()));
            }

            @Override
            public void onTokenClick(RuleOption ruleOption) {
                // Open Rules filtered by Tag
                startFragment(RulesByTagFragment.newInstance(ruleOption));
            }

            // Flips the wrapper's enabled flag, then unwraps the rule by type (silence
            // notifications is the default) and saves it; the lists are not rebuilt here.
            @Override
            public void onRuleEnabled(EditableRule rule) {
                rule.setIsEnabled(!rule.isEnabled());
                Rule r;
                switch (rule.getRuleType()) {
                    case RulesUtil.AutomaticReply:
                        r = ((AutomaticReplyRuleWrapper) rule).getRule();
                        break;
                    case RulesUtil.RemindLater:
                        r = ((RemindMeLaterRuleWrapper) rule).getRule();
                        break;
                    default:
                        r = ((SilenceNotificationsRuleWrapper) rule).getRule();
                        break;
                }
                r.save(getActivity().getContentResolver());
            }
        };
        ruleItem.setRule(rule, listener);

        // Dividers are counted per list, so each section gets a divider before every row but its
        // first; for example, two rules in one section and one in another give exactly one
        // divider.
        if (parent.getChildCount() > 0) {
            LayoutInflater.from(getActivity()).inflate(R.layout.line_divider, parent, true);
        }
        parent.addView(ruleItem);
    }

}
