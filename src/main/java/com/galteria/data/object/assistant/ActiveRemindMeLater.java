/*
 * Maps a notification held back for a later reminder to a row of the active_remind_me_later table
 * through DatabaseRecord: contentValues writes the four fields as columns, readColumns reads them
 * back, and FACTORY supplies blank instances for loaded rows. save keys rows by notification id,
 * and activeRemindMeLaters loads every row, which RemindMeLaterMapper scans to send updates of a
 * held-back notification to the later stream.
 */
package com.galteria.data.object.assistant;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.galteria.communication.notifications.NotificationFilters;
import com.galteria.olios.model.record.DatabaseRecord;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.Date;
import java.util.List;

/**
 * A notification that a rule silenced to remind the user of it later: one row per notification
 * id, with the notification's category, the rule's object id and the time to remind at (none
 * until one is set).
 */
public class ActiveRemindMeLater extends DatabaseRecord {

    private static final long serialVersionUID = 1L;

    private static final String TABLE_NAME = "active_remind_me_later";
    private static final String COLUMN_NOTIFICATION_ID = "notification_id";
    private static final String COLUMN_REMINDER_DATE = "reminder_date";
    private static final String COLUMN_CATEGORY = "category";
    private static final String COLUMN_RULE_OBJECT_ID = "rule_object_id";

    /**
     * Passed to queryRecords as the source of empty instances for the rows it loads.
     */
    public static final DatabaseRecordFactory FACTORY = new DatabaseRecordFactory() {
        @Override
        public DatabaseRecord getRecordInstance() {
            return new ActiveRemindMeLater();
        }
    };

    private String notificationId;
    private Date reminderDate;
    private NotificationFilters.Category category;
    private String ruleObjectId;

    /**
     * No-arg constructor used by the factory and to reach tableUri without any data.
     */
    public ActiveRemindMeLater() {
    }

    public ActiveRemindMeLater(String notificationId, Date reminderDate, NotificationFilters.Category category,
                               String ruleObjectId) {
        this.notificationId = notificationId;
        this.reminderDate = reminderDate;
        this.category = category;
        this.ruleObjectId = ruleObjectId;
    }

    /** Every stored reminder, oldest first. */
    public static List<ActiveRemindMeLater> activeRemindMeLaters(ContentResolver contentResolver) {
        return queryRecords(contentResolver, new ActiveRemindMeLater().tableUri(), null, null, FACTORY);
    }

    /** Stores the reminder; a notification that already has one keeps a single row, updated. */
    public void save(ContentResolver contentResolver) {
        // Without an id there is no key to match on, so the record is saved as a plain new row.
        if (notificationId == null) {
            saveRecord(contentResolver);
        } else {
            // Matches rows whose notification_id equals this id, bound as a parameter rather than
            // pasted into the SQL.
            saveOver(contentResolver, COLUMN_NOTIFICATION_ID + "=?", notificationId);
        }
    }

    public String getNotificationId() {
        return notificationId;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public String columnDefinitions() {
        // Dates go into an INTEGER column as epoch milliseconds and categories into TEXT as their
        // enum name, the same forms contentValues writes and readColumns expects.
        return COLUMN_NOTIFICATION_ID + " TEXT, " + COLUMN_REMINDER_DATE + " INTEGER, " + COLUMN_CATEGORY + " TEXT, "
                + COLUMN_RULE_OBJECT_ID + " TEXT";
    }

    @Override
    protected ContentValues contentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NOTIFICATION_ID, notificationId);
        // Null fields are written as null columns; e.g. a reminder with no time set yet stores
        // NULL in reminder_date, and readColumns turns that back into a null date.
        values.put(COLUMN_REMINDER_DATE, reminderDate == null ? null : reminderDate.getTime());
        values.put(COLUMN_CATEGORY, category == null ? null : category.name());
        values.put(COLUMN_RULE_OBJECT_ID, ruleObjectId);
        return values;
    }

    @Override
    protected void readColumns(Cursor cursor) {
        notificationId = getString(cursor, COLUMN_NOTIFICATION_ID);
        Long time = getLong(cursor, COLUMN_REMINDER_DATE);
        reminderDate = time == null ? null : new Date(time);
        String categoryName = getString(cursor, COLUMN_CATEGORY);
        // valueOf needs the stored text to be an exact Category constant name, as contentValues
        // writes it; any other text throws IllegalArgumentException.
        category = categoryName == null ? null : NotificationFilters.Category.valueOf(categoryName);
        ruleObjectId = getString(cursor, COLUMN_RULE_OBJECT_ID);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        ActiveRemindMeLater other = (ActiveRemindMeLater) obj;
        // Compares all four fields after the inherited check; hashCode uses the same four fields.
        return new EqualsBuilder().append(notificationId, other.notificationId).append(reminderDate, other.reminderDate)
                .append(category, other.category).append(ruleObjectId, other.ruleObjectId).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(notificationId).append(reminderDate)
                .append(category).append(ruleObjectId).toHashCode();
    }
}
