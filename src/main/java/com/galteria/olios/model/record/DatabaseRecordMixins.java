/*
 * Builds each table's content URI from the content scheme, the store's authority and the table
 * name as the only path segment.
 */
package com.galteria.olios.model.record;

import android.net.Uri;

import com.galteria.olios.model.DataContract;

/**
 * URIs of the record store's tables.
 */
public class DatabaseRecordMixins {

    /**
     * Makes a throwaway record only to read its table name.
     */
    public static Uri baseUriForTable(DatabaseRecord.DatabaseRecordFactory factory) {
        return baseUriForTable(factory.getRecordInstance().tableName());
    }

    public static Uri baseUriForTable(String tableName) {
        return new Uri.Builder().scheme("content").authority(DataContract.AUTHORITY).appendPath(tableName).build();
    }
}
