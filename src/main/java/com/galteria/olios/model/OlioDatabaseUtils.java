/*
 * Routes content-provider style query, insert, update and delete calls to the database table whose
 * URI pattern matches the given URI. A static initializer builds one UriMatcher per table factory
 * from DataContract: the bare table path maps to REQUEST and "table/<number>" maps to REQUEST_ID.
 * Each operation scans these matchers, works on the helper's database with the first one that
 * matches, and throws IllegalArgumentException when none does. Writes fill in timestamp columns,
 * and unless the URI carries shouldNotify=NO they notify the resolver with an "operation" query
 * parameter appended. cursorForContentValues builds an in-memory cursor from value sets.
 */
package com.galteria.olios.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.galteria.olios.model.record.DatabaseRecord;
import com.galteria.olios.model.record.DatabaseRecordMixins;
import com.galteria.util.ALog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class OlioDatabaseUtils {

    /**
     * Match codes returned by every matcher here: REQUEST for a table path, REQUEST_ID for a table
     * path followed by a numeric id.
     */
    private static final int REQUEST = 1;
    private static final int REQUEST_ID = 2;

    /**
     * Index of the id in the URI's path segments, e.g. a table named "items" and path "items/42"
     * give segments ["items", "42"], so position 1 yields "42".
     */
    private static final int REQUEST_ID_PATH_POSITION = 1;

    /**
     * Each matcher knows only one table's two patterns, so a non-NO_MATCH result also identifies
     * the factory. HashMap iteration order is unspecified, so the loops below visit matchers in no
     * fixed order.
     */
    private static final Map<UriMatcher, DatabaseRecord.DatabaseRecordFactory> uriMatchers
            = new HashMap<UriMatcher, DatabaseRecord.DatabaseRecordFactory>();

    static {
        for (DatabaseRecord.DatabaseRecordFactory recordFactory : DataContract.getDatabaseTables()) {
            UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            // The record instance is used only for its table name; the "/#" pattern below accepts
            // digits only in the id segment.
            uriMatcher.addURI(DataContract.AUTHORITY, recordFactory.getRecordInstance().tableName(), REQUEST);
            uriMatcher.addURI(DataContract.AUTHORITY, recordFactory.getRecordInstance().tableName() + "/#", REQUEST_ID);
            uriMatchers.put(uriMatcher, recordFactory);
        }
    }

    /**
     * Builds a query on the matched table, restricted to one row for an id URI, ordered by the
     * record's default order, with the caller's selection and arguments passed through.
     */
    public static Cursor query(final ContentResolver contentResolver, Uri uri, String[] projection, String selection, String[] selectionArgs, OlioDatabaseHelper olioDatabaseHelper) {
        for (UriMatcher matcher : uriMatchers.keySet()) {
            int matches = matcher.match(uri);
            if (matches != UriMatcher.NO_MATCH) {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                DatabaseRecord record = uriMatchers.get(matcher).getRecordInstance();
                qb.setTables(record.tableName());
                switch (matches) {
                    case REQUEST_ID:
                        // The id comes from the path, and the "#" pattern admits only digits
                        // there, so the appended condition is numeric.
                        qb.appendWhere(record.indexColumn() + "=" + uri.getPathSegments().
                                get(REQUEST_ID_PATH_POSITION));
                        break;
                    default:
                        break;
                }
                SQLiteDatabase database = olioDatabaseHelper.getReadableDatabase();
                Cursor cursor = qb.query(database, projection, selection, selectionArgs, null, null, record.defaultOrderBy());
                // Ties the cursor to this URI so it is told when a change is notified for it.
                cursor.setNotificationUri(contentResolver, uri);
                return cursor;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * Only the bare table URI is accepted: an id URI matches REQUEST_ID, not REQUEST, so it falls
     * through to the exception.
     */
    public static Uri insert(final ContentResolver contentResolver, Uri uri, ContentValues initialValues, OlioDatabaseHelper olioDatabaseHelper) {
        ALog.d("insert called for uri: " + uri.toString());

        UriMatcher matched = null;
        for (UriMatcher matcher : uriMatchers.keySet()) {
            if (matcher.match(uri) == REQUEST) {
                matched = matcher;
                break;
            }
        }
        if (matched == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Change notifications are sent unless the uri carries shouldNotify=NO
        boolean shouldNotify = !Objects.equals(uri.getQueryParameter("shouldNotify"), "NO");

        ContentValues values;
        if (initialValues != null) {
            // Works on a copy so that the timestamp columns added below do not change the caller's
            // values.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        Long now = System.currentTimeMillis();

        // A column that is absent or present with a null value gets the current time. A column the
        // caller already set is kept as given.
        if (values.containsKey("date_created") == false || (values.containsKey("date_created") && values.getAsLong("date_created") == null)) {
            values.put("date_created", now);
        }

        if (values.containsKey("date_modified") == false || (values.containsKey("date_modified") && values.getAsLong("date_modified") == null)) {
            values.put("date_modified", now);
        }

        SQLiteDatabase database = olioDatabaseHelper.getWritableDatabase();
        long rowId;
        DatabaseRecord.DatabaseRecordFactory recordFactory;

        recordFactory = uriMatchers.get(matched);

        // CONFLICT_ABORT makes a constraint violation fail the insert, which returns -1 and leads
        // to the SQLException below.
        rowId = database.insertWithOnConflict(
                recordFactory.getRecordInstance().tableName(), null,
                values, SQLiteDatabase.CONFLICT_ABORT);
        if (rowId > 0) {
            // The returned URI is the table's base URI plus the new row id, carrying typeName from
            // the request when present.
            Uri returnUri = ContentUris.withAppendedId(DatabaseRecordMixins.baseUriForTable(recordFactory), rowId);

            String typeName = uri.getQueryParameter("typeName");
            if (typeName != null) {
                returnUri = returnUri.buildUpon().appendQueryParameter("typeName", typeName).build();
            }

            // The "operation=inserted" parameter is added only when notifying, so callers with
            // shouldNotify=NO get a URI without it.
            if (shouldNotify) {
                returnUri = returnUri.buildUpon().appendQueryParameter("operation", "inserted")
                        .build();
                contentResolver.notifyChange(returnUri, null);
            }
            ALog.d("Record inserted: %s", returnUri.toString());
            return returnUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }


    /**
     * Unlike insert, the caller's ContentValues is changed in place when date_modified has to be
     * filled in. The values must not be null, since containsKey is called on them directly.
     */
    public static int update(final ContentResolver contentResolver, Uri uri, ContentValues values, String selection, String[] selectionArgs, OlioDatabaseHelper olioDatabaseHelper) {
        ALog.d("update called for uri: " + uri.toString());

        SQLiteDatabase db = olioDatabaseHelper.getWritableDatabase();

        boolean shouldNotify = !Objects.equals(uri.getQueryParameter("shouldNotify"), "NO");
        ALog.d("shouldNotify query param = %s", (shouldNotify) ? "YES" : "NO");

        Long now = System.currentTimeMillis();

        if (values.containsKey("date_modified") == false || (values.containsKey("date_modified") && values.getAsLong("date_modified") == null)) {
            values.put("date_modified", now);
        }

        int count = 0;

        for (UriMatcher matcher : uriMatchers.keySet()) {
            int matches = matcher.match(uri);
            ALog.d("matches = %d", matches);
            if (matches != UriMatcher.NO_MATCH) {
                DatabaseRecord record = uriMatchers.get(matcher).getRecordInstance();
                ALog.d("found a record");
                switch (matches) {
                    case REQUEST:
                        // For a table URI, the caller's selection alone decides which rows change;
                        // a null selection updates every row.
                        count = db.update(record.tableName(), values, selection, selectionArgs);
                        break;
                    case REQUEST_ID:
                        String finalWhere = record.indexColumn() + "=" + uri.getPathSegments().get(REQUEST_ID_PATH_POSITION);
                        if (selection != null) {
                            // The caller's selection is wrapped in parentheses so that an OR
                            // inside it cannot reach rows other than the id, e.g. id 5 with "a=?
                            // OR b=?" still restricts both branches to row 5.
                            finalWhere = finalWhere + " AND (" + selection + ")";
                        }
                        count = db.update(record.tableName(), values, finalWhere,
                                selectionArgs);
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }

                ALog.d("count: %d\tshouldNotify: %s", count, (shouldNotify) ? "true" : "false");
                if (shouldNotify) {
                    // Notifies on the request URI with "operation=updated" even when count is 0.
                    contentResolver.notifyChange(uri.buildUpon().appendQueryParameter("operation", "updated")
                            .build(), null);
                }
                // The count of rows changed, as reported by SQLiteDatabase.update.
                return count;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    public static int delete(final ContentResolver contentResolver, Uri uri, String selection, String[] selectionArgs, OlioDatabaseHelper olioDatabaseHelper) {
        ALog.d("delete called for uri: " + uri.toString());
        SQLiteDatabase db = olioDatabaseHelper.getWritableDatabase();

        boolean shouldNotify = !Objects.equals(uri.getQueryParameter("shouldNotify"), "NO");

        int count = 0;

        for (UriMatcher matcher : uriMatchers.keySet()) {
            int matches = matcher.match(uri);
            if (matches != UriMatcher.NO_MATCH) {
                DatabaseRecord record = uriMatchers.get(matcher).getRecordInstance();
                switch (matches) {
                    case REQUEST:
                        // As with update, a null selection on a table URI deletes all rows of that
                        // table.
                        count = db.delete(record.tableName(), selection, selectionArgs);
                        break;
                    case REQUEST_ID:
                        // Same id-plus-parenthesized-selection rule as update, so the selection
                        // arguments bind only to the caller's part.
                        String finalWhere = record.indexColumn() + "=" + uri.getPathSegments().get(REQUEST_ID_PATH_POSITION);
                        if (selection != null) {
                            finalWhere = finalWhere + " AND (" + selection + ")";
                        }
                        count = db.delete(record.tableName(), finalWhere, selectionArgs);
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }

                if (shouldNotify) {
                    // Notifies with "operation=deleted" whether or not any row was removed.
                    contentResolver.notifyChange(uri.buildUpon().appendQueryParameter("operation", "deleted")
                            .build(), null);
                }
                return count;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * Builds one row per ContentValues entry, with columns in projection order; a key missing from
     * an entry yields null in that column.
     */
    public static Cursor cursorForContentValues(String[] projection, ContentValues[] contentValues) {
        MatrixCursor cursor;

        if (contentValues.length > 0) {
            cursor = new MatrixCursor(projection, contentValues.length);

            for (ContentValues contentValue : contentValues) {
                Object[] values = new Object[projection.length];

                int i = 0;

                for (String name : projection) {
                    values[i++] = contentValue.get(name);
                }

                cursor.addRow(values);
            }
            // Leaves the cursor before the first row, so a caller's first moveToNext lands on row
            // 0.
            cursor.moveToPosition(-1);
        } else {
            // cursor is empty
            cursor = new MatrixCursor(new String[]{""});
        }
        return cursor;
    }

}
