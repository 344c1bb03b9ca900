/*
 * Stores each assistant context as a name and value row, at most one per name, and offers it to
 * the sync layer as a message that starts on the phone and goes to both phone and watch. Lookups
 * work by name, by row URI or over the whole table, each building records from FACTORY.
 * contextNameForValue maps a rule option value back to the context name it belongs to. save first
 * looks a name up, so that a new object for a name already stored updates that row instead of
 * adding another.
 */
package com.galteria.data.object.context;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.galteria.communication.messages.MessagePayload;
import com.galteria.olios.model.SyncEndPoint;
import com.galteria.olios.model.SyncableMessageMonitor;
import com.galteria.olios.model.record.DatabaseRecord;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.Arrays;
import java.util.List;

/**
 * One thing the assistant knows about the user now, by name: "location" (a place's display name
 * or "unknown"), "time" (the name of the current activity time), "weather" ("wet", "dry"),
 * "calendar" ("meeting", "notInMeeting") and "physicalActivity" ("inVehicle", "walking", ...).
 * One row per name in its own table; each change is synced to the watch.
 */
public class PersonalAssistantContext extends DatabaseRecord implements SyncableMessageMonitor.SyncableMessage {

    private static final long serialVersionUID = 1L;

    private static final String TABLE_NAME = "personal_assistant_context";
    private static final String TYPE_NAME = "personal-assistant-context";
    private static final String COLUMN_CONTEXT_NAME = "context_name";
    private static final String COLUMN_CONTEXT_VALUE = "context_value";

    /**
     * Membership in these lists is checked with exact case, except TIME_VALUES, which
     * contextNameForValue compares against the lowercased value.
     */
    private static final List<String> PHYSICAL_ACTIVITY_VALUES = Arrays.asList(
            "inVehicle", "onBicycle", "walking", "running", "still", "tilting");
    private static final List<String> CALENDAR_VALUES = Arrays.asList("meeting", "notInMeeting");
    private static final List<String> WEATHER_VALUES = Arrays.asList("wet", "dry");
    private static final List<String> TIME_VALUES = Arrays.asList(
            "sleep", "weekday", "weeknight", "weekendday", "weekendnight");

    /**
     * Kept private and handed out through staticFactory, which the context loader uses to find
     * this table's URI.
     */
    private static final DatabaseRecordFactory FACTORY = new DatabaseRecordFactory() {
        @Override
        public DatabaseRecord getRecordInstance() {
            return new PersonalAssistantContext();
        }
    };

    private String contextName;
    private String contextValue;

    public PersonalAssistantContext() {
    }

    public PersonalAssistantContext(String contextName, String contextValue) {
        this.contextName = contextName;
        this.contextValue = contextValue;
    }

    public static DatabaseRecordFactory staticFactory() {
        return FACTORY;
    }

    /** The stored context of the name, or null. */
    public static PersonalAssistantContext personalAssistantContext(ContentResolver contentResolver, String contextName) {
        // The name column is UNIQUE, so at most one row can match.
        return queryRecord(contentResolver, new PersonalAssistantContext().tableUri(), COLUMN_CONTEXT_NAME + "=?",
                new String[]{contextName}, FACTORY);
    }

    /** The stored context of a row URI (.../personal_assistant_context/<id>), or null. */
    public static PersonalAssistantContext personalAssistantContext(Uri uri, ContentResolver contentResolver) {
        return recordForRowUri(contentResolver, uri, FACTORY);
    }

    public static List<PersonalAssistantContext> allRecords(ContentResolver contentResolver) {
        return queryRecords(contentResolver, new PersonalAssistantContext().tableUri(), null, null, FACTORY);
    }

    /**
     * The name of the context that a rule option value belongs to. Values that are no physical
     * activity, calendar state, weather or time name are place names: "location".
     */
    public static String contextNameForValue(String value) {
        // Example: "walking" gives physicalActivity; "Weekday" gives time because only the time
        // check lowercases; "Walking" misses every list and gives location. A null value fails
        // each contains and the null guard, so it also gives location.
        if (PHYSICAL_ACTIVITY_VALUES.contains(value)) {
            return "physicalActivity";
        } else if (CALENDAR_VALUES.contains(value)) {
            return "calendar";
        } else if (WEATHER_VALUES.contains(value)) {
            return "weather";
        } else if (value != null && TIME_VALUES.contains(value.toLowerCase())) {
            return "time";
        }
        return "location";
    }

    /** Stores the context as the one row of its name. */
    public void save(ContentResolver contentResolver) {
        // An object without an id may still name a context already stored; inserting it as new
        // would clash with the UNIQUE name column, so the stored row takes the new value instead.
        // This object's id stays null afterwards, so each later save repeats the lookup.
        if (getId() == null) {
            PersonalAssistantContext stored = personalAssistantContext(contentResolver, contextName);
            if (stored != null) {
                stored.setContextValue(contextValue);
                stored.saveRecord(contentResolver);
                return;
            }
        }
        // Reached when the object already has an id, or when no row of its name exists yet.
        saveRecord(contentResolver);
    }

    public String getContextName() {
        return contextName;
    }

    public String getContextValue() {
        return contextValue;
    }

    public void setContextValue(String contextValue) {
        this.contextValue = contextValue;
    }

    /**
     * JsonIgnore keeps these sync getters out of the JSON Jackson writes for this record, which is
     * itself the payload.
     */
    @JsonIgnore
    @Override
    public int getSourcePointsFlags() {
        return SyncEndPoint.PHONE;
    }

    @JsonIgnore
    @Override
    public int getEndPointsFlags() {
        // Bitwise OR combines both endpoint flags, so each change is delivered to the phone and
        // the watch.
        return SyncEndPoint.PHONE | SyncEndPoint.WATCH;
    }

    @JsonIgnore
    @Override
    public MessagePayload getMessagePayload() {
        return this;
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public String columnDefinitions() {
        // NOT NULL means a context without a name can't be stored; UNIQUE is the rule that save's
        // lookup respects.
        return COLUMN_CONTEXT_NAME + " TEXT UNIQUE NOT NULL, " + COLUMN_CONTEXT_VALUE + " TEXT";
    }

    @Override
    protected ContentValues contentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTEXT_NAME, contextName);
        values.put(COLUMN_CONTEXT_VALUE, contextValue);
        return values;
    }

    @Override
    protected void readColumns(Cursor cursor) {
        contextName = getString(cursor, COLUMN_CONTEXT_NAME);
        contextValue = getString(cursor, COLUMN_CONTEXT_VALUE);
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when the superclass check passes and both name and value match, so a value
        // change makes two copies of the same row unequal.
        if (!super.equals(obj)) {
            return false;
        }
        PersonalAssistantContext other = (PersonalAssistantContext) obj;
        return new EqualsBuilder().append(contextName, other.contextName).append(contextValue, other.contextValue)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, on top of the superclass hash.
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(contextName).append(contextValue)
                .toHashCode();
    }
}
