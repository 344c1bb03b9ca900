package com.galteria.data.object.assistant.rule;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences notifications of the rule's categories while its contexts hold. "vip" in exceptions
 * spares the user's favourite contacts; "remind" in remind keeps a reminder of each silenced
 * notification.
 */
public class SilenceNotificationsRule extends Rule {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_NAME = "silence-notifications-rule";

    private List<String> exceptions = new ArrayList<String>();
    private List<String> remind = new ArrayList<String>();

    public SilenceNotificationsRule() {
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    public List<String> getExceptions() {
        return exceptions;
    }

    public void setExceptions(List<String> exceptions) {
        this.exceptions = exceptions;
    }

    public List<String> getRemind() {
        return remind;
    }
}
