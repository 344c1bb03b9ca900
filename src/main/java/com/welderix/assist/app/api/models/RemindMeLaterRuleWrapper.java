/*
 * Adapts a RemindMeLaterRule to EditableRule, delegating each step to the wrapped rule while
 * RulesUtil converts lists to and from RuleOption. Its step order differs from the other wrappers:
 * step 1 is context, step 2 is categories, step 3 is the reminder-trigger context, and step 4 is a
 * selection backed by how. Step-4 text is unused, so the getter returns an empty string and the
 * setter does nothing.
 */
package com.welderix.assist.app.api.models;

import com.galteria.data.object.assistant.rule.RemindMeLaterRule;
import com.welderix.assist.app.core.RulesUtil;
import com.welderix.assist.app.views.RuleOption;

import java.util.List;

public class RemindMeLaterRuleWrapper  implements EditableRule {

    /**
     * Shared with getRule() callers, and every setter writes straight into it.
     */
    private final RemindMeLaterRule rule;

    public RemindMeLaterRuleWrapper(RemindMeLaterRule rule){
        this.rule = rule;
    }

    public RemindMeLaterRule getRule() {
        return rule;
    }

    @Override
    public String getId() {
        return rule.getObjectId();
    }

    @Override
    @RulesUtil.Type
    public int getRuleType() {
        return RulesUtil.RemindLater;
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
        return RulesUtil.createRulesOptionsFromContextContainers(rule.getContext());
    }

    @Override
    public void setStep1(List<RuleOption> newContextContainers) {
        rule.setContext(RulesUtil.getContextContainersFromRuleOptions(newContextContainers));
    }

    @Override
    public List<RuleOption> getStep2() {
        return RulesUtil.createRulesOptionsFromStrings(rule.getCategories());
    }

    @Override
    public void setStep2(List<RuleOption> newCategories) {
        rule.setCategories(RulesUtil.getStringsFromRuleOptions(newCategories));
    }

    @Override
    public List<RuleOption> getStep3() {
        // The reminder-trigger context is a separate list from the step-1 context, though both go
        // through the same container conversion.
        return RulesUtil.createRulesOptionsFromContextContainers(rule.getReminderTriggerContext());
    }

    @Override
    public void setStep3(List<RuleOption> newContextContainers) {
        rule.setReminderTriggerContext(RulesUtil.getContextContainersFromRuleOptions(newContextContainers));
    }

    @Override
    public String getStep4String() {
        return "";
    }

    @Override
    public void setStep4String(String newText) {
    }

    @Override
    public List<RuleOption> getStep4Selection() {
        // Unlike the other wrappers, this rule stores how as its step-4 selection instead of step
        // 3.
        return RulesUtil.createRulesOptionsFromStrings(rule.getHow());
    }

    @Override
    public void setStep4Selection(List<RuleOption> newAnswers) {
        rule.setHow(RulesUtil.getStringsFromRuleOptions(newAnswers));
    }
}
