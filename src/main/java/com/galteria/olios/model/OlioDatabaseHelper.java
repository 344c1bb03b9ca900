/*
 * Builds the SQLite file "olios.db" from the DataContract factories. For each one it takes a blank
 * record and writes a CREATE TABLE from its table name, index column and column definitions. An
 * upgrade drops each listed table and creates it again, so all stored rows are lost when the
 * version changes.
 */
package com.galteria.olios.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galteria.olios.model.record.DatabaseRecord;

/**
 * The record store's SQLite database: one table per DataContract entry, each with its index
 * column, date_created, date_modified and the record's own columns.
 */
public class OlioDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "olios.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which wipes the listed
     * tables.
     */
    private static final int DATABASE_VERSION = 1;

    public OlioDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DatabaseRecord.DatabaseRecordFactory factory : DataContract.getDatabaseTables()) {
            DatabaseRecord record = factory.getRecordInstance();
            // For table "t", index "_id" and definitions "a TEXT" this gives: CREATE TABLE IF NOT
            // EXISTS t (_id INTEGER PRIMARY KEY AUTOINCREMENT, then the created and modified date
            // columns as INTEGER, then a TEXT).
            db.execSQL("CREATE TABLE IF NOT EXISTS " + record.tableName() + " (" + record.indexColumn()
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DatabaseRecord.COLUMN_DATE_CREATED + " INTEGER, "
                    + DatabaseRecord.COLUMN_DATE_MODIFIED + " INTEGER, " + record.columnDefinitions() + ")");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DatabaseRecord.DatabaseRecordFactory factory : DataContract.getDatabaseTables()) {
            // Only tables in the current list are dropped; a table whose factory was taken out of
            // DataContract stays in the file.
            db.execSQL("DROP TABLE IF EXISTS " + factory.getRecordInstance().tableName());
        }
        onCreate(db);
    }
}
