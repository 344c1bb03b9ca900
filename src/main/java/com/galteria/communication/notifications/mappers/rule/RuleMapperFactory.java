package com.galteria.communication.notifications.mappers.rule;

import android.content.Context;

import com.galteria.communication.notifications.mappers.AssistantMapper;
import com.galteria.data.object.assistant.rule.Rule;
import com.galteria.data.object.assistant.rule.SilenceNotificationsRule;

/**
 * Makes the mapper that applies a rule to notifications.
 */
public class RuleMapperFactory {

    /**
     * A SilenceNotificationRuleMapper for a silence rule; null for a rule no mapper applies.
     */
    public static AssistantMapper mapperForRule(Rule rule, Context context) {
        if (rule instanceof SilenceNotificationsRule) {
            return new SilenceNotificationRuleMapper(context, (SilenceNotificationsRule) rule);
        }
        return null;
    }
}
