package com.galteria.data.object.assistant.rule;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds back notifications of the rule's categories while its contexts hold, and reminds the user
 * of them the ways in how (e.g. "sms", "reminder") once a context of reminderTriggerContext holds.
 */
public class RemindMeLaterRule extends Rule {

    private static final long serialVersionUID = 1L;

    static final String TYPE_NAME = "remind-me-later-rule";

    private List<ContextContainer> reminderTriggerContext = new ArrayList<ContextContainer>();
    private List<String> how = new ArrayList<String>();

    public RemindMeLaterRule() {
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    public List<ContextContainer> getReminderTriggerContext() {
        return reminderTriggerContext;
    }

    public void setReminderTriggerContext(List<ContextContainer> reminderTriggerContext) {
        this.reminderTriggerContext = reminderTriggerContext;
    }

    public List<String> getHow() {
        return how;
    }

    public void setHow(List<String> how) {
        this.how = how;
    }
}
