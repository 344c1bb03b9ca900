/*
 * Serves the record store through Android's ContentProvider calls. onCreate makes the single
 * OlioDatabaseHelper. query, insert, delete and update each pass the call, together with the
 * context's ContentResolver and that helper, to OlioDatabaseUtils and return its result as is.
 */
package com.galteria.olios.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The record store's content provider (authority com.galteria.olios.model.Data): every call goes
 * to OlioDatabaseUtils over the app's database.
 */
public class Data extends ContentProvider {

    private OlioDatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        databaseHelper = new OlioDatabaseHelper(getContext());
        // Returning true reports a successful start. SQLiteOpenHelper opens the database file only
        // when it is first asked for a database.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return OlioDatabaseUtils.query(getContext().getContentResolver(), uri, projection, selection, selectionArgs,
                databaseHelper);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return OlioDatabaseUtils.insert(getContext().getContentResolver(), uri, values, databaseHelper);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the row count that OlioDatabaseUtils reports.
        return OlioDatabaseUtils.delete(getContext().getContentResolver(), uri, selection, selectionArgs, databaseHelper);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return OlioDatabaseUtils.update(getContext().getContentResolver(), uri, values, selection, selectionArgs,
                databaseHelper);
    }

    /** Closes the database; Android calls this in unit tests only (the start command does). */
    @Override
    public void shutdown() {
        // After this the helper is closed. Later calls on the provider need SQLiteOpenHelper to
        // open the database again.
        databaseHelper.close();
    }
}
