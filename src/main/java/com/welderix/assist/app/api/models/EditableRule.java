/*
 * Common contract that lets rule editors treat different rule kinds the same way. Each rule
 * exposes an id, a RulesUtil type constant, an enabled flag, three RuleOption list steps, and a
 * fourth step that an implementation offers either as text or as a selection.
 */
package com.welderix.assist.app.api.models;

import com.welderix.assist.app.core.RulesUtil;
import com.welderix.assist.app.views.RuleOption;

import java.util.List;

public interface EditableRule {

    public String getId();

    @RulesUtil.Type
    public int getRuleType();

    public boolean isEnabled();

    public void setIsEnabled(boolean newValue);

    public List<RuleOption> getStep1();

    public void setStep1(List<RuleOption> newValues);

    public List<RuleOption> getStep2();

    public void setStep2(List<RuleOption> newValues);

    public List<RuleOption> getStep3();

    public void setStep3(List<RuleOption> newValues);

    public String  getStep4String();

    public void setStep4String(String newValue);

    public List<RuleOption> getStep4Selection();

    public void setStep4Selection(List<RuleOption> newValues);

}
