package com.galteria.olios.model.record;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.galteria.communication.messages.MessagePayload;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of the record store (authority com.galteria.olios.model.Data) and one row of it. Every
 * table has the index column _id and the columns date_created and date_modified (epoch ms), which
 * OlioDatabaseUtils fills in; a subclass names its table and declares and maps its own columns.
 */
public abstract class DatabaseRecord extends MessagePayload {

    private static final long serialVersionUID = 1L;

    private static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATE_CREATED = "date_created";
    public static final String COLUMN_DATE_MODIFIED = "date_modified";

    public interface DatabaseRecordFactory {
        DatabaseRecord getRecordInstance();
    }

    private Long id;
    private Long dateModified;

    public abstract String tableName();

    /** SQL column definitions of the record's own columns, e.g. "name TEXT UNIQUE, value TEXT". */
    public abstract String columnDefinitions();

    /** The record's own columns (not _id or the dates) for an insert or update. */
    protected abstract ContentValues contentValues();

    /** Reads the record's own columns from the current row. */
    protected abstract void readColumns(Cursor cursor);

    public String indexColumn() {
        return COLUMN_ID;
    }

    public String defaultOrderBy() {
        return COLUMN_ID + " ASC";
    }

    public Uri tableUri() {
        return DatabaseRecordMixins.baseUriForTable(tableName());
    }

    /** The URI of this record's row, or null before it is stored. */
    @JsonIgnore
    public Uri getRecordUri() {
        return id == null ? null : ContentUris.withAppendedId(tableUri(), id);
    }

    @JsonIgnore
    public Long getId() {
        return id;
    }

    @JsonIgnore
    public Long getDateModified() {
        return dateModified;
    }

    /** Fills the record from the current row of the cursor. */
    public void fromCursor(Cursor cursor) {
        id = getLong(cursor, COLUMN_ID);
        dateModified = getLong(cursor, COLUMN_DATE_MODIFIED);
        readColumns(cursor);
    }

    /** Inserts the record, or updates its row when it has one; returns the row URI. */
    public Uri saveRecord(ContentResolver contentResolver) {
        ContentValues values = contentValues();
        if (id != null && contentResolver.update(getRecordUri(), values, null, null) > 0) {
            return getRecordUri();
        }
        Uri inserted = contentResolver.insert(tableUri(), values);
        id = ContentUris.parseId(inserted);
        return getRecordUri();
    }

    /**
     * Writes the record over the rows that the selection finds (every row for a null selection), or
     * stores it as a new row when none is found; a record read from its row updates that row.
     */
    protected void saveOver(ContentResolver contentResolver, String selection, String... selectionArgs) {
        if (getId() == null && contentResolver.update(tableUri(), contentValues(), selection, selectionArgs) > 0) {
            return;
        }
        saveRecord(contentResolver);
    }

    /** Every row that the query finds, each read into a new record from the factory. */
    @SuppressWarnings("unchecked")
    public static <T extends DatabaseRecord> List<T> queryRecords(ContentResolver contentResolver, Uri uri,
            String selection, String[] selectionArgs, DatabaseRecordFactory factory) {
        List<T> records = new ArrayList<T>();
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor == null) {
            return records;
        }
        try {
            while (cursor.moveToNext()) {
                DatabaseRecord record = factory.getRecordInstance();
                record.fromCursor(cursor);
                records.add((T) record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /** The first record that the query finds, or null. */
    public static <T extends DatabaseRecord> T queryRecord(ContentResolver contentResolver, Uri uri,
            String selection, String[] selectionArgs, DatabaseRecordFactory factory) {
        List<T> records = queryRecords(contentResolver, uri, selection, selectionArgs, factory);
        return records.isEmpty() ? null : records.get(0);
    }

    /** The record of a change notification's row URI (.../<table>/<id>) in the factory's table, or null. */
    protected static <T extends DatabaseRecord> T recordForRowUri(ContentResolver contentResolver, Uri uri,
            DatabaseRecordFactory factory) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2 || !segments.get(1).matches("\\d+")) {
            return null;
        }
        return queryRecord(contentResolver, factory.getRecordInstance().tableUri().buildUpon()
                .appendPath(segments.get(1)).build(), null, null, factory);
    }

    protected static Long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getLong(index);
    }

    /** The column's value, 0 when it is null or missing. */
    protected static int getInt(Cursor cursor, String column) {
        Long value = getLong(cursor, column);
        return value == null ? 0 : value.intValue();
    }

    protected static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
