/*
 * Adapts an AutomaticReplyRule to the EditableRule interface so a step-based editor can read and
 * write it without knowing the rule kind. Every getter and setter delegates to the wrapped rule,
 * with RulesUtil converting between the rule's string or context-container lists and RuleOption
 * lists. Step 1 maps to categories, step 2 to context, step 3 to how, and step 4 to the free reply
 * text. The step-4 selection is not used by this rule type.
 */
package com.welderix.assist.app.api.models;

import com.galteria.data.object.assistant.rule.AutomaticReplyRule;
import com.welderix.assist.app.core.RulesUtil;
import com.welderix.assist.app.views.RuleOption;

import java.util.List;

public class AutomaticReplyRuleWrapper implements EditableRule {

    /**
     * Each setter writes straight into this object, so anyone holding it through getRule() sees
     * the edits.
     */
    private final AutomaticReplyRule rule;

    public AutomaticReplyRuleWrapper(AutomaticReplyRule rule){
        this.rule = rule;
    }

    public AutomaticReplyRule getRule() {
        return rule;
    }

    @Override
    public String getId() {
        return rule.getObjectId();
    }

    @Override
    @RulesUtil.Type
    public int getRuleType() {
        return RulesUtil.AutomaticReply;
    }

    @Override
    public boolean isEnabled() {
        return rule.isEnabled();
    }

    @Override
    public void setIsEnabled(boolean newValue) {
        rule.setEnabled(newValue);
    }

    @Override
    public List<RuleOption> getStep1() {
        return RulesUtil.createRulesOptionsFromStrings(rule.getCategories());
    }

    @Override
    public void setStep1(List<RuleOption> newCategories) {
        rule.setCategories(RulesUtil.getStringsFromRuleOptions(newCategories));
    }

    @Override
    public List<RuleOption> getStep2() {
        return RulesUtil.createRulesOptionsFromContextContainers(rule.getContext());
    }

    @Override
    public void setStep2(List<RuleOption> newContextContainers) {
        rule.setContext(RulesUtil.getContextContainersFromRuleOptions(newContextContainers));
    }

    @Override
    public List<RuleOption> getStep3() {
        return RulesUtil.createRulesOptionsFromStrings(rule.getHow());
    }

    @Override
    public void setStep3(List<RuleOption> newHows) {
        rule.setHow(RulesUtil.getStringsFromRuleOptions(newHows));
    }

    @Override
    public String getStep4String() {
        return rule.getReplyText();
    }

    @Override
    public void setStep4String(String newText) {
        rule.setReplyText(newText);
    }

    @Override
    public List<RuleOption> getStep4Selection() {
        // Returns null rather than an empty list, so callers must check before iterating.
        return null;
    }

    /**
     * Does nothing, because this rule keeps step 4 as text only.
     */
    @Override
    public void setStep4Selection(List<RuleOption> newAnswers) {

    }
}
