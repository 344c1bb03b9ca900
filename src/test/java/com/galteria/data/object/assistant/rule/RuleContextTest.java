/*
 * Checks Rule.activeRulesMatchingContexts against rules built the way the rule editor builds them.
 * A rule matches when each context its options name holds one of its values. The same call also
 * sets each rule's isActive state, which is why the test reads isActive after each call. A
 * disabled rule is neither returned nor active.
 */
package com.galteria.data.object.assistant.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galteria.data.object.context.PersonalAssistantContext;
import com.welderix.assist.app.api.models.EditableRule;
import com.welderix.assist.app.api.models.SilenceNotificationsRuleWrapper;
import com.welderix.assist.app.core.RulesUtil;
import com.welderix.assist.app.views.RuleOption;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Which rules hold in the current assistant contexts (what the rule monitor and the live marker use).
 */
public class RuleContextTest {

    @Test
    public void ruleHoldsWhenEachContextItNamesHasOneOfItsValues() {
        Rule homeOrWork = rule("home", "work");
        Rule homeInMeeting = rule("home", "meeting");
        Rule switchedOff = rule("home");
        switchedOff.setEnabled(false);
        List<Rule> rules = Arrays.asList(homeOrWork, homeInMeeting, switchedOff);

        // Location Work is expected to match the option work, so the comparison ignores case;
        // homeInMeeting fails on both of the contexts it names.
        assertEquals(Arrays.asList(homeOrWork), Rule.activeRulesMatchingContexts(rules, contexts("Work", "notInMeeting")));
        assertFalse(homeInMeeting.isActive());
        assertEquals(Arrays.asList(homeOrWork, homeInMeeting),
                Rule.activeRulesMatchingContexts(rules, contexts("Home", "meeting")));
        // The call that matched homeInMeeting also marked it active, while the disabled rule stays
        // inactive even though home matches.
        assertTrue(homeInMeeting.isActive());
        assertFalse(switchedOff.isActive());
        // An unknown location leaves every rule unmatched, even homeInMeeting, whose calendar
        // value does match.
        assertTrue(Rule.activeRulesMatchingContexts(rules, contexts("unknown", "meeting")).isEmpty());
    }

    // A rule made as the editor makes it: its "when" options become named contexts.
    private static Rule rule(String... when) {
        EditableRule editable = RulesUtil.createRule(RulesUtil.SilenceNotifications);
        List<RuleOption> options = new ArrayList<>();
        for (String value : when) {
            options.add(new RuleOption(value, 0));
        }
        editable.setStep2(options);
        return ((SilenceNotificationsRuleWrapper) editable).getRule();
    }

    private static List<PersonalAssistantContext> contexts(String location, String calendar) {
        return Arrays.asList(new PersonalAssistantContext("location", location),
                new PersonalAssistantContext("calendar", calendar));
    }
}
