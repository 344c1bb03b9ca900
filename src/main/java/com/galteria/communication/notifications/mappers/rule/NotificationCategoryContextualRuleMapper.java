package com.galteria.communication.notifications.mappers.rule;

import android.content.ContentResolver;
import android.content.Context;

import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.NotificationFilters;
import com.galteria.communication.notifications.mappers.AssistantMapper;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;
import com.galteria.data.object.assistant.rule.Rule;

import java.util.List;

/**
 * Applies a rule whose context holds (the monitor only makes mappers for active rules) to the
 * items of the rule's categories. The rule names categories by token: "all" matches every item,
 * "all_sms" text and chat messages, any other token the category with that token. Hidden items
 * are left alone.
 */
public abstract class NotificationCategoryContextualRuleMapper implements AssistantMapper {

    protected Context context;
    protected ContentResolver contentResolver;
    protected Rule rule;

    protected NotificationCategoryContextualRuleMapper(Context context, Rule rule) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.rule = rule;
    }

    @Override
    public void map(StreamItemBuilder builder, AndroidSBNContent content) {
        StreamItem item = builder.build();
        if (item.getDisplayType() != StreamItem.DisplayType.NONE && categoryMatches(item.getNotificationCategory())) {
            categoryMatchedApplyRule(builder);
        }
    }

    /**
     * Applies the rule to an item of one of its categories.
     */
    protected abstract void categoryMatchedApplyRule(StreamItemBuilder streamItemBuilder);

    private boolean categoryMatches(NotificationFilters.Category category) {
        List<String> categories = rule.getCategories();
        if (categories == null) {
            return false;
        }
        for (String token : categories) {
            if ("all".equals(token)
                    || ("all_sms".equals(token) && (category == NotificationFilters.Category.SMS
                            || category == NotificationFilters.Category.MESSAGING))
                    || category.toHumanReadableString().equals(token)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "NotificationCategoryContextualRuleMapper{rule=" + rule + "}";
    }
}
