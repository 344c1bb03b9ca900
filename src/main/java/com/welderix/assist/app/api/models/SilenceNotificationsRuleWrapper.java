/*
 * Adapts a SilenceNotificationsRule to EditableRule by delegating each step to the wrapped rule,
 * using RulesUtil to convert between its lists and RuleOption lists. Step 1 is categories, step 2
 * is context and step 3 is exceptions. Step 4 is unused in both forms: the text reads as an empty
 * string, the selection reads as null, and both setters do nothing.
 */
package com.welderix.assist.app.api.models;

import com.galteria.data.object.assistant.rule.SilenceNotificationsRule;
import com.welderix.assist.app.core.RulesUtil;
import com.welderix.assist.app.views.RuleOption;

import java.util.List;

public class SilenceNotificationsRuleWrapper implements EditableRule {

    /**
     * Setters change this object in place, and the changes are visible through getRule().
     */
    private final SilenceNotificationsRule rule;

    public SilenceNotificationsRuleWrapper(SilenceNotificationsRule rule){
        this.rule = rule;
    }

    public SilenceNotificationsRule getRule() {
        return rule;
    }


    @Override
    public String getId() {
        return rule.getObjectId();
    }

    @Override
    @RulesUtil.Type
    public int getRuleType() {
        return RulesUtil.SilenceNotifications;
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
        // Exceptions are stored as plain strings and converted the same way as categories.
        return RulesUtil.createRulesOptionsFromStrings(rule.getExceptions());
    }

    @Override
    public void setStep3(List<RuleOption> newCategories) {
        rule.setExceptions(RulesUtil.getStringsFromRuleOptions(newCategories));
    }

    @Override
    public String getStep4String() {
        // Returns an empty string rather than null, whereas the step-4 selection below returns
        // null.
        return "";
    }

    @Override
    public void setStep4String(String newText) {

    }

    @Override
    public List<RuleOption> getStep4Selection() {
        return null;
    }

    @Override
    public void setStep4Selection(List<RuleOption> newAnswers) {

    }
}
