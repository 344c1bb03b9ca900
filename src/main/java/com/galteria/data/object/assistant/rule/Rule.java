package com.galteria.data.object.assistant.rule;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.galteria.data.object.context.PersonalAssistantContext;
import com.galteria.olios.model.record.DatabaseRecord;
import com.galteria.util.ALog;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's assistant rule: in the contexts of context, for the notification categories of
 * categories, do what the rule type does. All rules share the table "rule", one row per object
 * id, holding the rule's type name and the rule itself as JSON.
 */
public abstract class Rule extends DatabaseRecord {

    private static final long serialVersionUID = 1L;

    private static final String TABLE_NAME = "rule";
    private static final String COLUMN_OBJECT_ID = "object_id";
    private static final String COLUMN_TYPE_NAME = "type_name";
    private static final String COLUMN_RULE = "rule";

    private static final String[] RECORD_FIELDS = {"id", "dateModified"};

    private static final ObjectMapper JSON = new ObjectMapper()
            .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** The table's factory; its record only names the table, since rows are of every rule type. */
    public static final DatabaseRecordFactory FACTORY = new DatabaseRecordFactory() {
        @Override
        public DatabaseRecord getRecordInstance() {
            return new SilenceNotificationsRule();
        }
    };

    private String objectId;
    private boolean enabled;
    private boolean active;
    private boolean deletedKey;
    private List<String> categories = new ArrayList<String>();
    private List<ContextContainer> context = new ArrayList<ContextContainer>();

    public abstract String typeName();

    /** Every stored rule, each of its own type, in the order they were added. */
    public static List<Rule> getAllRules(ContentResolver contentResolver) {
        return queryRules(contentResolver, null, null);
    }

    /** The stored rule with the object id, or null. */
    public static Rule get(String objectId, ContentResolver contentResolver) {
        List<Rule> rules = queryRules(contentResolver, COLUMN_OBJECT_ID + "=?", new String[]{objectId});
        return rules.isEmpty() ? null : rules.get(0);
    }

    /**
     * The enabled, not deleted rules whose contexts hold now, each marked active. A rule holds
     * when, for each context name it names, the current context of that name has one of the
     * rule's values for it (compared ignoring case); a rule that names no context never holds.
     */
    public static List<Rule> activeRulesMatchingContexts(List<Rule> rules, List<PersonalAssistantContext> contexts) {
        List<Rule> matching = new ArrayList<Rule>();
        for (Rule rule : rules) {
            if (rule.isEnabled() && !rule.isDeletedKey() && rule.contextsHold(contexts)) {
                rule.setActive(true);
                matching.add(rule);
            }
        }
        return matching;
    }

    private boolean contextsHold(List<PersonalAssistantContext> contexts) {
        if (context == null || context.isEmpty()) {
            return false;
        }
        Map<String, Boolean> heldByName = new HashMap<String, Boolean>();
        for (ContextContainer container : context) {
            boolean held = Boolean.TRUE.equals(heldByName.get(container.name));
            for (PersonalAssistantContext current : contexts) {
                if (container.name.equals(current.getContextName())
                        && container.value != null && container.value.equalsIgnoreCase(current.getContextValue())) {
                    held = true;
                }
            }
            heldByName.put(container.name, held);
        }
        return !heldByName.containsValue(false);
    }

    /** Stores the rule as the row of its object id. */
    public void save(ContentResolver contentResolver) {
        saveOver(contentResolver, COLUMN_OBJECT_ID + "=?", objectId);
    }

    /** Deletes the row of the rule's object id. */
    public void delete(ContentResolver contentResolver) {
        contentResolver.delete(tableUri(), COLUMN_OBJECT_ID + "=?", new String[]{objectId});
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Whether the rule is marked deleted. */
    public boolean isDeletedKey() {
        return deletedKey;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<ContextContainer> getContext() {
        return context;
    }

    public void setContext(List<ContextContainer> context) {
        this.context = context;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public String columnDefinitions() {
        return COLUMN_OBJECT_ID + " TEXT UNIQUE, " + COLUMN_TYPE_NAME + " TEXT, " + COLUMN_RULE + " TEXT";
    }

    @Override
    protected ContentValues contentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_OBJECT_ID, objectId);
        values.put(COLUMN_TYPE_NAME, typeName());
        values.put(COLUMN_RULE, jsonEncode());
        return values;
    }

    @Override
    protected void readColumns(Cursor cursor) {
        String json = getString(cursor, COLUMN_RULE);
        if (json != null) {
            try {
                JSON.readerForUpdating(this).readValue(json);
            } catch (IOException e) {
                ALog.e("Unable to read rule %s", getString(cursor, COLUMN_OBJECT_ID), e);
            }
        }
        objectId = getString(cursor, COLUMN_OBJECT_ID);
    }

    private static List<Rule> queryRules(ContentResolver contentResolver, String selection, String[] selectionArgs) {
        List<Rule> rules = new ArrayList<Rule>();
        Cursor cursor = contentResolver.query(FACTORY.getRecordInstance().tableUri(), null, selection, selectionArgs, null);
        if (cursor == null) {
            return rules;
        }
        try {
            while (cursor.moveToNext()) {
                Rule rule = newRule(getString(cursor, COLUMN_TYPE_NAME));
                if (rule != null) {
                    rule.fromCursor(cursor);
                    rules.add(rule);
                }
            }
        } finally {
            cursor.close();
        }
        return rules;
    }

    private static Rule newRule(String typeName) {
        if (AutomaticReplyRule.TYPE_NAME.equals(typeName)) {
            return new AutomaticReplyRule();
        } else if (RemindMeLaterRule.TYPE_NAME.equals(typeName)) {
            return new RemindMeLaterRule();
        } else if (SilenceNotificationsRule.TYPE_NAME.equals(typeName)) {
            return new SilenceNotificationsRule();
        }
        ALog.w("Unknown rule type %s", typeName);
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj, RECORD_FIELDS);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this, RECORD_FIELDS);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + jsonEncode();
    }
}
