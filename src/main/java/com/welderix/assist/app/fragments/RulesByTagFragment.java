/*
 * Shows every stored rule that uses one given rule option. The option reaches the fragment through
 * the arguments set in newInstance. onActivityCreated reads it back, styles the tag header with
 * the option's label and color, and starts a background load of all rules. When the load finishes,
 * each rule is wrapped in its editable type, kept only if one of its steps contains the option,
 * and added as a RuleItem row. Each row's listener opens the rule editor or flips the rule's
 * enabled flag and saves it.
 */
package com.welderix.assist.app.fragments;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galteria.data.object.assistant.rule.AutomaticReplyRule;
import com.galteria.data.object.assistant.rule.RemindMeLaterRule;
import com.galteria.data.object.assistant.rule.Rule;
import com.galteria.data.object.assistant.rule.SilenceNotificationsRule;
import com.welderix.assist.R;
import com.welderix.assist.app.api.models.AutomaticReplyRuleWrapper;
import com.welderix.assist.app.api.models.EditableRule;
import com.welderix.assist.app.api.models.RemindMeLaterRuleWrapper;
import com.welderix.assist.app.api.models.SilenceNotificationsRuleWrapper;
import com.welderix.assist.app.core.RulesUtil;
import com.welderix.assist.app.views.RuleItem;
import com.welderix.assist.app.views.RuleOption;

import java.util.List;

/**
 * Lists all rules for a particular tag. When pressing a tag in a Rule Item, it will show a list
 * of rules which use that same tag.
 */
public class RulesByTagFragment extends BaseFragment implements TitleChanger {

    /**
     * Bundle key under which newInstance stores the RuleOption and under which the lifecycle
     * methods read it back.
     */
    private static final String ARG_RULE_TAG = "rule_tag";

    @InjectView(R.id.main_view)
    View mMainView;

    @InjectView(R.id.tag)
    TextView mTagView;

    @InjectView(R.id.rules)
    ViewGroup mRulesView;

    /**
     * The most recent load task, kept so onDetach can cancel it.
     */
    private AsyncTask<Void, Void, List<Rule>> mGetDataTask;

    public RulesByTagFragment() {
        // Required empty public constructor
    }

    /**
     * @param ruleOption the option to search for
     * @return A new instance of this Fragment
     */
    public static RulesByTagFragment newInstance(RuleOption ruleOption) {
        // Passing the option through arguments lets the framework recreate the fragment with the
        // same option, which is why the constructor stays empty.
        RulesByTagFragment fragment = new RulesByTagFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RULE_TAG, ruleOption);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rules_by_tag, container, false);
        // Fills the three view fields, which onActivityCreated and the load task use later.
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads the option stored by newInstance; its string selects both the label text and the
        // token color.
        RuleOption ruleOption = getArguments().getParcelable(ARG_RULE_TAG);
        assert ruleOption != null;
        mTagView.setText(RulesUtil.getLabelForOptionString(getResources(), ruleOption.string));

        // Use the option's color as the background color of the token.
        GradientDrawable tokenBg = (GradientDrawable)getResources().getDrawable(R.drawable.rule_token_bg);
        // When the token drawable is found, its fill is set to the option's color before it
        // becomes the tag's background.
        if (tokenBg != null) {
            tokenBg.setColor(RulesUtil.getColorForOptionString(getResources(), ruleOption.string));
            mTagView.setBackground(tokenBg);
        }

        // The option is passed on so the loaded rules can be filtered against it.
        retrieveDataItems(ruleOption);
    }

    @Override
    public void onDetach() {
        // Cancels a pending load when the fragment leaves its activity; onPostExecute also checks
        // isAdded for the same situation.
        if (mGetDataTask != null) {
            mGetDataTask.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public void setActivityTitle(@NonNull Activity activity) {
        // Uses the same label as the tag header for the activity title.
        RuleOption ruleOption = getArguments().getParcelable(ARG_RULE_TAG);
        assert ruleOption != null;
        activity.setTitle(RulesUtil.getLabelForOptionString(getResources(), ruleOption.string));
    }

    /** Start an AsyncTask to retrieve all data items from the local database. */
    private void retrieveDataItems(final RuleOption ruleOption) {
        // Each call replaces the stored task, so onDetach cancels only the latest one.
        mGetDataTask = new AsyncTask<Void,Void,List<Rule>>() {

            @Override
            protected void onPreExecute() {
                // Hides the content until the filtered list is ready.
                mMainView.setVisibility(View.GONE);
            }

            @Override
            protected List<Rule> doInBackground(Void ... params) {
                // Skips the database query when cancel was requested before the background work
                // began.
                if (isCancelled()) {
                    return null;
                }
                return Rule.getAllRules(getActivity().getContentResolver());
            }

            @Override
            protected void onPostExecute(List<Rule> rules) {
                // Applies the result only while the fragment is attached. Old rows are removed
                // first so that a repeated load doesn't duplicate them.
                if (isAdded()) {
                    mRulesView.removeAllViews();
                    addRulesToViewGroup(ruleOption, rules);
                    mMainView.setVisibility(View.VISIBLE);
                }
            }
        };
        mGetDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Wraps each rule by its concrete class: automatic reply, then remind later, and any other
     * rule is treated as silence notifications.
     */
    private void addRulesToViewGroup(RuleOption ruleOption, List<Rule> data) {
        for (int i=0; i < data.size(); i++) {
            final EditableRule rule;
            Rule r = data.get(i);
            if (r instanceof AutomaticReplyRule) {
                rule = new AutomaticReplyRuleWrapper((AutomaticReplyRule)r);
            } else if (r instanceof RemindMeLaterRule) {
                rule = new RemindMeLaterRuleWrapper((RemindMeLaterRule)r);
            } else {
                rule = new SilenceNotificationsRuleWrapper((SilenceNotificationsRule)r);
            }

            // Display rule if ruleOption is used in any step.
            if (rule.getStep1().contains(ruleOption) ||
                    rule.getStep2().contains(ruleOption) ||
                    rule.getStep3().contains(ruleOption) ||
                    (rule.getStep4Selection() != null && rule.getStep4Selection().contains(ruleOption))) {
                // A rule is added once even when the option appears in several steps, because the
                // four checks are joined with or. Step 4 is tested only when its selection is
                // non-null; otherwise steps 1 to 3 decide.
                addRuleItem(rule);
            }
        }
    }

    private void addRuleItem(final EditableRule rule) {
        // Builds one row per matching rule; the listener captures that rule for editing.
        RuleItem ruleItem = new RuleItem(getActivity());
        RuleItem.Listener listener = new RuleItem.Listener() {
            // Opens the editor for this rule, identified by its type and id.
            @Override
            public void onEdit() {
                // Open Rule Editor
                startFragment(RuleEditorFragment.newInstance(rule.getRuleType(), rule.getId()));
            }

            // Token presses do nothing in this list.
            @Override
            public void onTokenClick(RuleOption ruleOption) {
            }

            // Flips the enabled flag on the wrapper, then unwraps the rule according to its type
            // and saves it through the content resolver. Silence notifications is the default
            // branch.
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

        // A divider goes in before every row except the first, so dividers sit only between rows;
        // for example, three rules give rule, divider, rule, divider, rule.
        if (mRulesView.getChildCount() > 0) {
            LayoutInflater.from(getActivity()).inflate(R.layout.line_divider, mRulesView, true);
        }
        mRulesView.addView(ruleItem);
    }

}
