/*
 * Supplies the fixed option lists, labels, token colors and step prompts used to build assistant
 * rules, and converts between RuleOption lists and the string and ContextContainer forms that rule
 * objects hold. Every option is keyed by a plain string such as "all_sms" or "home", and the label
 * and color lookups switch on those same keys; any key they don't list is treated as a custom
 * location. createRule makes a new enabled rule of one of three types wrapped as an EditableRule,
 * getMessageId picks the prompt for each numbered step, and isRuleLive checks the saved copy of a
 * rule against the current context records.
 */
package com.welderix.assist.app.core;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.galteria.data.object.assistant.rule.AutomaticReplyRule;
import com.galteria.data.object.assistant.rule.ContextContainer;
import com.galteria.data.object.assistant.rule.RemindMeLaterRule;
import com.galteria.data.object.assistant.rule.Rule;
import com.galteria.data.object.assistant.rule.SilenceNotificationsRule;
import com.galteria.data.object.context.PersonalAssistantContext;
import com.welderix.assist.R;
import com.welderix.assist.app.api.models.AutomaticReplyRuleWrapper;
import com.welderix.assist.app.api.models.EditableRule;
import com.welderix.assist.app.api.models.RemindMeLaterRuleWrapper;
import com.welderix.assist.app.api.models.SilenceNotificationsRuleWrapper;
import com.welderix.assist.app.views.RuleOption;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Holds only static methods and compile-time constants, so the class keeps no state. The constants
 * can be used before their declarations further down because they are static final primitives.
 */
@SuppressWarnings("unused")
public class RulesUtil {

    /**
     * "all" is the only category that carries TYPE_ALL; every other category uses the plain type
     * 0.
     */
    public static List<RuleOption> getCategoryOptions() {
        List<RuleOption> options = new ArrayList<>();
        options.add(new RuleOption("all", TYPE_ALL));
        options.add(new RuleOption("all_sms", 0));
        options.add(new RuleOption("email", 0));
        options.add(new RuleOption("incomingCall", 0));
        options.add(new RuleOption("voicemail", 0));
        options.add(new RuleOption("social", 0));
        options.add(new RuleOption("entertainment", 0));
        options.add(new RuleOption("business", 0));
        options.add(new RuleOption("health", 0));
        options.add(new RuleOption("news", 0));
        options.add(new RuleOption("schedule", 0));
        options.add(new RuleOption("reminder", 0));
        options.add(new RuleOption("location", 0));
        options.add(new RuleOption("travel", 0));
        options.add(new RuleOption("weather", 0));
        return options;
    }

    /**
     * The list starts with home and work, then the caller's custom locations, then meeting,
     * inVehicle and sleep, then any extra whenOptions. For locations ["Gym"] and a null
     * whenOptions the result is home, work, gym, meeting, inVehicle, sleep. locations must not be
     * null, but whenOptions may be.
     */
    public static List<RuleOption> getContextOptions(Collection<String> locations, List<RuleOption> whenOptions) {
        List<RuleOption> options = new ArrayList<>();
        options.add(new RuleOption("home", TYPE_LOCATION));
        options.add(new RuleOption("work", TYPE_LOCATION));
        // Each location is lowercased before the duplicate check and before it is added. The check
        // relies on RuleOption equality, so whether "Home" is skipped depends on how RuleOption
        // compares the string and the type.
        for (String location : locations) {
            if (!options.contains(new RuleOption(location.toLowerCase(), TYPE_LOCATION))) {
                options.add(new RuleOption(location.toLowerCase(), TYPE_LOCATION));
            }
        }
        options.add(new RuleOption("meeting", TYPE_ACTIVITY));
        // inVehicle is tagged TYPE_LOCATION even though it sits among the activity options. This
        // matches how createRulesOptionsFromContextContainers tags physicalActivity contexts.
        options.add(new RuleOption("inVehicle", TYPE_LOCATION));
        options.add(new RuleOption("sleep", TYPE_ACTIVITY));
        // Extra options are appended in their given order, and any option already in the list is
        // left out.
        if (whenOptions != null) {
            for (int i = 0; i < whenOptions.size(); i++) {
                RuleOption option = whenOptions.get(i);
                if (!options.contains(option)) {
                    options.add(option);
                }
            }
        }
        return options;
    }

    /**
     * These are the message sources an automatic reply can answer. "all" again carries TYPE_ALL.
     */
    public static List<RuleOption> getWhatReplyToOptions() {
        List<RuleOption> options = new ArrayList<>();
        options.add(new RuleOption("all", TYPE_ALL));
        options.add(new RuleOption("all_sms", 0));
        options.add(new RuleOption("incomingCall", 0));
        return options;
    }

    public static List<RuleOption> getHowReplyOptions() {
        List<RuleOption> options = new ArrayList<>();

        options.add(new RuleOption("sms", 0));

        return options;
    }

    /**
     * Unlike getHowReplyOptions, a reminder can be delivered either as an SMS or as a reminder.
     */
    public static List<RuleOption> getHowRemindOptions() {
        List<RuleOption> options = new ArrayList<>();
        options.add(new RuleOption("sms", 0));
        options.add(new RuleOption("reminder", 0));
        return options;
    }

    public static List<RuleOption> getExceptionOptions() {
        List<RuleOption> options = new ArrayList<>();
        options.add(new RuleOption("vip", 0));
        return options;
    }

    /**
     * Each known key gets a fixed resource string. Any other key is taken to be a custom location
     * and is passed as the format argument of token_at_location, so "gym" is shown through that
     * string. Because a switch on a String dereferences it, a null value throws
     * NullPointerException.
     */
    public static String getLabelForOptionString(Resources resources, String value) {
        String label;

        switch (value) {
            case "incomingCall":
                label = resources.getString(R.string.token_calls);
                break;

            case "all_sms":
                label = resources.getString(R.string.token_all_sms);
                break;

            case "email":
                label = resources.getString(R.string.token_email);
                break;

            case "sms":
                label = resources.getString(R.string.token_sms);
                break;

            case "all":
                label = resources.getString(R.string.token_all_messages);
                break;

            case "home":
                label = resources.getString(R.string.token_at_home);
                break;

            case "work":
                label = resources.getString(R.string.token_at_work);
                break;

            case "voicemail":
                label = resources.getString(R.string.token_voicemail);
                break;

            case "meeting":
                label = resources.getString(R.string.token_in_a_meeting);
                break;

            case "inVehicle":
                label = resources.getString(R.string.token_in_transit);
                break;

            case "sleep":
                label = resources.getString(R.string.token_sleeping);
                break;

            case "social":
                label = resources.getString(R.string.token_social);
                break;

            case "entertainment":
                label = resources.getString(R.string.token_entertainment);
                break;

            case "weather":
                label = resources.getString(R.string.token_weather);
                break;

            // The key "business" is shown with the token_finance string.
            case "business":
                label = resources.getString(R.string.token_finance);
                break;

            case "health":
                label = resources.getString(R.string.token_health);
                break;

            case "news":
                label = resources.getString(R.string.token_news);
                break;

            case "travel":
                label = resources.getString(R.string.token_travel);
                break;

            case "schedule":
                label = resources.getString(R.string.token_schedule);
                break;

            case "reminder":
                label = resources.getString(R.string.token_reminder);
                break;

            case "location":
                label = resources.getString(R.string.token_location);
                break;

            case "vip":
                label = resources.getString(R.string.token_all_vips);
                break;

            default:
                label = resources.getString(R.string.token_at_location, value);
                break;
        }

        return label;
    }

    /**
     * These are token color groups numbered from 1. They are used only as keys between
     * getTokenColorForOptionString and the two resource lookups below.
     */
    private static final int Blue = 1;
    private static final int Green = 2;
    private static final int Orange = 3;
    private static final int Purple = 4;
    private static final int Red = 5;
    private static final int Teal = 6;

    /**
     * Source retention means this annotation exists only for lint checks on the int values and is
     * gone at run time.
     */
    @IntDef({
            Blue,
            Green,
            Orange,
            Purple,
            Red,
            Teal,
    })
    @Retention(value = RetentionPolicy.SOURCE)
    private @interface TokenColor {}

    /**
     * Message sources and delivery keys are blue, content categories green, travel and location
     * purple, weather teal, and schedule and reminder red. Every other key falls to orange. That
     * includes home, work, meeting, inVehicle and sleep, which are not listed here, as well as
     * custom locations.
     */
    @TokenColor
    private static int getTokenColorForOptionString(String value) {
        @TokenColor int tokenColor;

        switch (value) {
            case "email":
            case "incomingCall":
            case "all_sms":
            case "voicemail":
            case "all":
            case "sms":
            case "vip":
                tokenColor = Blue;
                break;

            case "business":
            case "health":
            case "news":
            case "social":
            case "entertainment":
                tokenColor = Green;
                break;

            case "travel":
            case "location":
                tokenColor = Purple;
                break;

            case "weather":
                tokenColor = Teal;
                break;

            case "schedule":
            case "reminder":
                tokenColor = Red;
                break;

            default:
                // Custom locations and contexts
                tokenColor = Orange;
                break;
        }

        return tokenColor;
    }

    /**
     * The value's color group is mapped to a background drawable. Teal shares its branch with the
     * default, so an int outside the group constants also gets the teal background.
     */
    public static Drawable getDrawableForOptionString(Resources resources, String value) {
        int tokenColor = getTokenColorForOptionString(value);

        int id;
        switch (tokenColor) {
            case Blue:
                id = R.drawable.rule_token_bg_blue;
                break;
            case Green:
                id = R.drawable.rule_token_bg_green;
                break;
            case Orange:
                id = R.drawable.rule_token_bg_orange;
                break;
            case Purple:
                id = R.drawable.rule_token_bg_purple;
                break;
            case Red:
                id = R.drawable.rule_token_bg_red;
                break;
            default:
            case Teal:
                id = R.drawable.rule_token_bg_teal;
                break;
        }

        return resources.getDrawable(id);
    }

    /**
     * Uses the same color group as getDrawableForOptionString, so a token's text color and its
     * background stay matched. It returns a resolved color value, not a resource id.
     */
    public static int getColorForOptionString(Resources resources, String value) {
        int tokenColor = getTokenColorForOptionString(value);

        int id;
        switch (tokenColor) {
            case Blue:
                id = R.color.blue;
                break;
            case Green:
                id = R.color.green;
                break;
            case Orange:
                id = R.color.orange;
                break;
            case Purple:
                id = R.color.purple;
                break;
            case Red:
                id = R.color.red;
                break;
            default:
            case Teal:
                id = R.color.teal;
                break;
        }

        return resources.getColor(id);
    }

    /**
     * Keeps only each option's string, in the same order, and drops its type.
     */
    public static List<String> getStringsFromRuleOptions(List<RuleOption> ruleOptions) {
        List<String> list = new ArrayList<>(ruleOptions.size());

        for (RuleOption ruleOption : ruleOptions) {
            list.add(ruleOption.string);
        }

        return list;
    }

    /**
     * The context name is looked up from each option's string, and that string is also stored as
     * the container's value. Type information from the option is not used.
     */
    @NonNull
    public static List<ContextContainer> getContextContainersFromRuleOptions(List<RuleOption> options) {
        List<ContextContainer> containers = new ArrayList<>(options.size());

        for (RuleOption option : options) {
            containers.add(new ContextContainer(PersonalAssistantContext.contextNameForValue(option.string), option.string));
        }

        return containers;
    }

    /**
     * Every option rebuilt here gets type 0, so the round trip is lossy. A "home" option that went
     * through getStringsFromRuleOptions with TYPE_LOCATION returns with type 0.
     */
    public static List<RuleOption> createRulesOptionsFromStrings(List<String> strings) {
        List<RuleOption> options = new ArrayList<>(strings.size());

        for (String string : strings) {
            options.add(new RuleOption(string, 0));
        }

        return options;
    }

    /**
     * A null list gives an empty list rather than null.
     */
    public static List<RuleOption> createRulesOptionsFromContextContainers(List<ContextContainer> containers) {
        List<RuleOption> options;
        if (containers == null) {
            options = new ArrayList<>();
        } else {
            options = new ArrayList<>(containers.size());

            for (ContextContainer container : containers) {
                // Containers named "location" or "physicalActivity" become TYPE_LOCATION, and
                // every other name becomes TYPE_ACTIVITY. For example, name "physicalActivity"
                // with value "inVehicle" yields a TYPE_LOCATION option, matching
                // getContextOptions. A null name would throw here.
                options.add(new RuleOption(container.value, container.name.equals("location") || container.name.equals("physicalActivity") ? TYPE_LOCATION : TYPE_ACTIVITY));
            }
        }

        return options;
    }

    public static final int AutomaticReply = 1;
    public static final int RemindLater = 2;
    public static final int SilenceNotifications = 3;

    @IntDef({
            AutomaticReply,
            RemindLater,
            SilenceNotifications
    })
    @Retention(value = RetentionPolicy.SOURCE)
    public @interface Type {}

    /**
     * Any int that is not AutomaticReply or RemindLater falls through to the silence-notifications
     * text. The same holds for the step 2 and step 3 lookups.
     */
    @StringRes
    private static int getStep1MessageId(@Type int ruleType) {
        @StringRes int messageId;

        switch (ruleType) {
            case AutomaticReply:
                messageId = R.string.automatic_reply_step1;
                break;
            case RemindLater:
                messageId = R.string.remind_later_step1;
                break;
            default:
            case SilenceNotifications:
                messageId = R.string.silence_notifications_step1;
                break;
        }

        return messageId;
    }

    @StringRes
    private static int getStep2MessageId(@Type int ruleType) {
        @StringRes int messageId;

        switch (ruleType) {
            case AutomaticReply:
                messageId = R.string.automatic_reply_step2;
                break;
            case RemindLater:
                messageId = R.string.remind_later_step2;
                break;
            default:
            case SilenceNotifications:
                messageId = R.string.silence_notifications_step2;
                break;
        }

        return messageId;
    }

    /**
     * When noExceptions is true the no_exceptions text is returned whatever the rule type.
     */
    @StringRes
    private static int getStep3MessageId(@Type int ruleType, boolean noExceptions) {
        @StringRes int messageId;

        if (noExceptions) {
            messageId = R.string.no_exceptions;
        } else {
            switch (ruleType) {
                case AutomaticReply:
                    messageId = R.string.automatic_reply_step3;
                    break;
                case RemindLater:
                    messageId = R.string.remind_later_step3;
                    break;
                default:
                case SilenceNotifications:
                    messageId = R.string.silence_notifications_step3;
                    break;
            }
        }

        return messageId;
    }

    /**
     * Steps 1 to 3 are dispatched by rule type. Any other step, including 0 or 4, gives
     * remind_later_step4 for every type. For example, (AutomaticReply, 3, true) returns
     * no_exceptions, and (SilenceNotifications, 4, false) returns remind_later_step4.
     */
    @StringRes
    public static int getMessageId(@Type int ruleType, int step, boolean noExceptions) {
        @StringRes int messageId;

        switch (step) {
            case 1:
                messageId = getStep1MessageId(ruleType);
                break;
            case 2:
                messageId = getStep2MessageId(ruleType);
                break;
            case 3:
                messageId = getStep3MessageId(ruleType, noExceptions);
                break;
            default:
                messageId = R.string.remind_later_step4;
                break;
        }

        return messageId;
    }

    /**
     * Builds the data rule, gives it an id and enables it, then wraps it in the matching
     * EditableRule wrapper. Unknown types produce a silence-notifications rule, as the message
     * lookups do.
     */
    public static EditableRule createRule(@Type int ruleType) {
        // The object id is the current time in milliseconds written as a decimal string.
        @SuppressWarnings("UnnecessaryLocalVariable") String objectId = String.valueOf(System.currentTimeMillis());
        EditableRule rule;

        switch (ruleType) {
            case AutomaticReply:
                AutomaticReplyRule automaticReplyRule = new AutomaticReplyRule();
                automaticReplyRule.setObjectId(objectId);
                automaticReplyRule.setEnabled(true);
                rule = new AutomaticReplyRuleWrapper(automaticReplyRule);
                break;
            case RemindLater:
                RemindMeLaterRule remindMeLaterRule = new RemindMeLaterRule();
                remindMeLaterRule.setObjectId(objectId);
                remindMeLaterRule.setEnabled(true);
                rule = new RemindMeLaterRuleWrapper(remindMeLaterRule);
                break;
            default:
            case SilenceNotifications:
                SilenceNotificationsRule silenceNotificationsRule = new SilenceNotificationsRule();
                silenceNotificationsRule.setObjectId(objectId);
                silenceNotificationsRule.setEnabled(true);
                rule = new SilenceNotificationsRuleWrapper(silenceNotificationsRule);
                break;
        }

        return rule;
    }

    /**
     * Option type tags. The plain options above use 0, which matches none of these.
     */
    private static final int TYPE_LOCATION = 1;
    private static final int TYPE_ACTIVITY = 2;
    public static final int TYPE_ALL = 3;

    /**
     * Checks the saved rule under the editable rule's id, not the in-memory edits. The method
     * returns false when nothing is stored under that id. Otherwise it returns true only if the
     * one-rule list, matched against all stored context records, leaves at least one active rule.
     */
    public static boolean isRuleLive(EditableRule rule) {
        // The content resolver comes from the application object, so this works without a
        // caller-supplied Context.
        ContentResolver contentResolver = OlioApplication.getApplication().getContentResolver();
        Rule stored = Rule.get(rule.getId(), contentResolver);
        return stored != null && !Rule.activeRulesMatchingContexts(Collections.singletonList(stored),
                PersonalAssistantContext.allRecords(contentResolver)).isEmpty();
    }
}
