package com.galteria.olios.model.record;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.galteria.communication.notifications.Utilities;
import com.galteria.olios.model.SerializedUserRecordMessagePayload;
import com.galteria.olios.model.SyncableMessageMonitor;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * The generic object table: one row per type name and key (the unit id for unit records, none for
 * user records) holding a Java-serialised object and the MD5 hash of its bytes. A changed hash is
 * what the sync monitor passes on.
 */
public class SerializedRecord extends DatabaseRecord {

    private static final long serialVersionUID = 1L;

    private static final String TABLE_NAME = "serialized_record";
    private static final String COLUMN_TYPE_NAME = "type_name";
    private static final String COLUMN_KEY = "record_key";
    private static final String COLUMN_OBJECT = "object";
    private static final String COLUMN_HASH = "hash";

    public static final DatabaseRecordFactory FACTORY = new DatabaseRecordFactory() {
        @Override
        public DatabaseRecord getRecordInstance() {
            return new SerializedRecord();
        }
    };

    private String typeName;
    private String key;
    private byte[] objectBytes;
    private String hash;

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public String columnDefinitions() {
        return COLUMN_TYPE_NAME + " TEXT NOT NULL, " + COLUMN_KEY + " TEXT, " + COLUMN_OBJECT + " BLOB, "
                + COLUMN_HASH + " TEXT";
    }

    @Override
    protected ContentValues contentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE_NAME, typeName);
        values.put(COLUMN_KEY, key);
        values.put(COLUMN_OBJECT, objectBytes);
        values.put(COLUMN_HASH, hash);
        return values;
    }

    @Override
    protected void readColumns(Cursor cursor) {
        typeName = getString(cursor, COLUMN_TYPE_NAME);
        key = getString(cursor, COLUMN_KEY);
        hash = getString(cursor, COLUMN_HASH);
        int index = cursor.getColumnIndex(COLUMN_OBJECT);
        objectBytes = index < 0 || cursor.isNull(index) ? null : cursor.getBlob(index);
    }

    public String getTypeName() {
        return typeName;
    }

    /** The stored object, or null when it can't be read back. A stored record payload learns its row's date. */
    public Object getObject() {
        Object object = objectBytes == null ? null : Utilities.decode(objectBytes);
        if (object instanceof SerializedUserRecordMessagePayload) {
            ((SerializedUserRecordMessagePayload) object).setDateModified(getDateModified());
        }
        return object;
    }

    /** Stores the object as the one record of its type and key, replacing the row that is there. */
    public static Uri saveObject(Serializable object, String typeName, String key, ContentResolver contentResolver) {
        SerializedRecord record = firstRecord(typeName, key, contentResolver);
        if (record == null) {
            record = new SerializedRecord();
            record.typeName = typeName;
            record.key = key;
        }
        record.objectBytes = Utilities.encodeWithSerialization(object);
        if (record.objectBytes.length == 0) {
            throw new IllegalArgumentException("Unable to serialise " + object);
        }
        record.hash = md5(record.objectBytes);
        return record.saveRecord(contentResolver);
    }

    /** The stored object of the type and key, or null. */
    public static Object objectForType(String typeName, String key, ContentResolver contentResolver) {
        SerializedRecord record = firstRecord(typeName, key, contentResolver);
        return record == null ? null : record.getObject();
    }

    /** Records of the type; a null key finds every key. */
    public static List<DatabaseRecord> getByType(String typeName, String key, ContentResolver contentResolver) {
        if (key == null) {
            return queryRecords(contentResolver, new SerializedRecord().tableUri(), COLUMN_TYPE_NAME + "=?",
                    new String[]{typeName}, FACTORY);
        }
        return queryRecords(contentResolver, new SerializedRecord().tableUri(),
                COLUMN_TYPE_NAME + "=? AND " + COLUMN_KEY + "=?", new String[]{typeName, key}, FACTORY);
    }

    /** Deletes the record of the object's type under the key (none for a user record). */
    public static int delete(SyncableMessageMonitor.SyncableMessage object, String key, ContentResolver contentResolver) {
        return contentResolver.delete(new SerializedRecord().tableUri(), selection(key), args(object.typeName(), key));
    }

    public static int deleteByType(String typeName, ContentResolver contentResolver) {
        return contentResolver.delete(new SerializedRecord().tableUri(), COLUMN_TYPE_NAME + "=?", new String[]{typeName});
    }

    /** Deletes the records that have a key (the unit records). */
    public static int deleteAllWithKey(ContentResolver contentResolver) {
        return contentResolver.delete(new SerializedRecord().tableUri(), COLUMN_KEY + " IS NOT NULL", null);
    }

    public static int deleteAll(ContentResolver contentResolver) {
        return contentResolver.delete(new SerializedRecord().tableUri(), null, null);
    }

    /** The record that a change notification names (.../serialized_record/<id>), or null. */
    public static SerializedRecord recordForUri(Uri uri, ContentResolver contentResolver) {
        return recordForRowUri(contentResolver, uri, FACTORY);
    }

    public static String recordHashForUri(Uri uri, ContentResolver contentResolver) {
        SerializedRecord record = recordForUri(uri, contentResolver);
        return record == null ? null : record.hash;
    }

    private static SerializedRecord firstRecord(String typeName, String key, ContentResolver contentResolver) {
        return queryRecord(contentResolver, new SerializedRecord().tableUri(), selection(key), args(typeName, key),
                FACTORY);
    }

    /** The selection of the record of a type under the key (none when the key is null). */
    private static String selection(String key) {
        return COLUMN_TYPE_NAME + "=? AND " + (key == null ? COLUMN_KEY + " IS NULL" : COLUMN_KEY + "=?");
    }

    private static String[] args(String typeName, String key) {
        return key == null ? new String[]{typeName} : new String[]{typeName, key};
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
