/*
 * Row view for one rule: it inflates its own layout into itself and binds the child views. It
 * renders the rule text through RuleDisplayView and passes edits, enable toggles and token taps to
 * a RuleItem.Listener supplied with the rule.
 */
package com.welderix.assist.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.welderix.assist.R;
import com.welderix.assist.app.api.models.EditableRule;
import com.welderix.assist.app.core.RulesUtil;

public class RuleItem extends RelativeLayout implements RuleToken.SpanClickedListener {

    @InjectView(R.id.enabled_switch) Switch mEnabledSwitch;
    @InjectView(R.id.rule_display) RuleDisplayView mRuleDisplayView;
    @InjectView(R.id.inactive_blocker) View mInactiveBlocker;
    @InjectView(R.id.edit_rule) View mEditRule;
    @InjectView(R.id.live_token) View mLiveToken;

    private RuleItem.Listener mListener;

    public RuleItem(Context context) {
        this(context, null);
    }

    public RuleItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RuleItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the layout's views become children of this item; injection must
        // come after so the ids can be found.
        LayoutInflater.from(context).inflate(R.layout.rule_item, this, true);
        ButterKnife.inject(this);
    }

    public void setRule(final EditableRule rule, final RuleItem.Listener listener) {
        mListener = listener;
        // Passing this routes token taps from the display to onTokenClick, which hands them to the
        // listener stored just above.
        mRuleDisplayView.setRule(rule, this);
        mEnabledSwitch.setChecked(rule.isEnabled());

        // The live marker shows only when the rule is both live and enabled; INVISIBLE rather than
        // GONE keeps its space so the row does not shift.
        mLiveToken.setVisibility(RulesUtil.isRuleLive(rule) && rule.isEnabled() ? View.VISIBLE : View.INVISIBLE);
        mInactiveBlocker.setVisibility(!rule.isEnabled() ? View.VISIBLE : View.INVISIBLE);
        mEditRule.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEdit();
            }
        });

        mEnabledSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRuleEnabled(rule);
                // Visibility is recomputed after the listener call, from whatever enabled and live
                // state the rule has once that call returns.
                mLiveToken.setVisibility(RulesUtil.isRuleLive(rule) && rule.isEnabled() ? View.VISIBLE : View.INVISIBLE);
                mInactiveBlocker.setVisibility(!rule.isEnabled() ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onTokenClick(RuleOption ruleOption) {
        // setRule must have been called first, since mListener is only set there.
        mListener.onTokenClick(ruleOption);
    }

    public interface Listener {
        void onEdit();

        void onTokenClick(RuleOption ruleOption);

        void onRuleEnabled(EditableRule rule);
    }

}
